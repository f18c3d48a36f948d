package com.fenrano.fenrano.mapping;

import android.content.Context;

public class ProgressDialogHelper {
    /**
     * One dialog is shared by the whole app and keeps the context it was created with.
     */
    private static ProgressMessageDialog progressDialog;

    /**
     * Shows the progress, or dismisses it if it is already present.
     *
     * @param context the context
     * @param text the message
     */
    public static void showProgress(Context context, String text) {

        try {
        // This toggles: a call while a dialog exists dismisses it and ignores text.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            progressDialog = new ProgressMessageDialog(context);
            progressDialog.setMessage(text);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
        } catch (Exception e){
            // A dialog that could not be shown is not kept, so the next call shows one again.
            progressDialog = null;
        }
    }

    /**
     * Dismiss progress.
     */
    public static void dismissProgress(){
        try {
        // Errors are swallowed, for example when dismissing after the window is gone. A dialog
        // that is no longer showing is dropped too, so the next showProgress shows a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        } catch (Exception e){}
        progressDialog = null;
    }
}
