package com.seltavio.common;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the dialogs a screen tracks, hides those still open when the screen pauses and shows them
 * again when it resumes.
 */
public class LifecycleTracker {

    private final List<Dialog> dialogs = new ArrayList<>();

    /**
     * The same dialog added twice is listed twice.
     */
    public void addDialog(Dialog dialog) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialogs.add(dialog);
    }

    /**
     * Dialogs the user closed are dropped; only those hidden here are kept.
     */
    public void onPause() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                // hide keeps the dialog alive, unlike dismiss, so onResume can show it again.
                dialog.hide();
                open.add(dialog);
            }
        }
        dialogs.retainAll(open);
    }

    public void onResume() {
        for (Dialog dialog : dialogs) {
            dialog.show();
        }
    }
}
