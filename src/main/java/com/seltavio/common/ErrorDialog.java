package com.seltavio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.seltavio.situps.R;

/**
 * Tells the user that the screen or the data could not be loaded.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context) {
        super(context);
        setTitle(R.string.app_name);
        setMessage(context.getString(R.string.error_dialog_msg));
        // With a null listener the OK button only closes the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
    }
}
