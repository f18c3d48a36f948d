/*
 * Non-cancelable progress dialog with its own layout; the message text is copied into the layout
 * in onCreate, so setMessage must be called before the dialog is first shown.
 */
package com.fenrano.fenrano.mapping;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrano.fenrano.R;

public class ProgressMessageDialog extends ProgressDialog {

    String message;
    public ProgressMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        setContentView(R.layout.dialog_progress);

        TextView textMessage = (TextView) findViewById(R.id.tx_message_progress);

        textMessage.setText(message);


    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);

        // Keeps a String copy for onCreate; the message passed in must not be null.
        this.message = message.toString();
    }
}
