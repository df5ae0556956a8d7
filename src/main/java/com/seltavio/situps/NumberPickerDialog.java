/*
 * Wraps a NumberPicker in an AlertDialog that starts at a given value. Pressing the set button
 * reports the chosen number to an OnNumberSetListener, while cancel closes the dialog without a
 * report.
 */
package com.seltavio.situps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class NumberPickerDialog extends AlertDialog {
    public interface OnNumberSetListener{
        void onNumberSet(int number);
    }

    private NumberPicker picker;
    private OnNumberSetListener listener;

    protected NumberPickerDialog(Context context, OnNumberSetListener listener, int current){
        super(context);
        this.listener = listener;
        this.setTitle(R.string.number_input_title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.number_picker_dialog, null);
        picker = (NumberPicker)view.findViewById(R.id.number_picker);
        picker.setCurrent(current);
        this.setView(view);
        this.setButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyNumber();
                dialog.cancel();
            }
        });
        // setButton2 adds the second button, which only cancels.
        this.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    private void applyNumber(){
        // commitInput runs before getCurrent so that a value still being typed into the picker is
        // included in what the listener receives.
        picker.commitInput();
        this.listener.onNumberSet(picker.getCurrent());
    }
}
