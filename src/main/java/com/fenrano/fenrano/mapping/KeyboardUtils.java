package com.fenrano.fenrano.mapping;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard shown for the focused view; does nothing without a focused view.
     */
    public static void hideKeyboard(Activity activity, View focusedView) {
        if (focusedView != null) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
