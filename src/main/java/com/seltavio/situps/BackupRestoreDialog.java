/*
 * Shows a dialog that lets the user choose where to restore workout data from: Dropbox or local
 * storage. onCreate inflates the layout, binds the views, then sets the title and click handlers.
 * Tapping either row sends an analytics event, hands the restore to the BackupManager passed in,
 * and dismisses the dialog. refreshDropboxStatus reads the link state and user name from that
 * manager's Dropbox manager and the last restore time from AppPrefs; when linked, the status icon
 * opens a logout confirmation.
 */
package com.seltavio.situps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavio.common.Analytics;
import com.seltavio.common.BackupManager;
import com.seltavio.situps.utils.AppPrefs;

public class BackupRestoreDialog extends Dialog {
    private RelativeLayout dropboxLayout;
    private RelativeLayout localLayout;

    private TextView titleView;
    /**
     * Receives the restore and unlink requests and supplies the Dropbox manager. onCreate reaches
     * it through refreshDropboxStatus, so the dialog must be built with the two-argument
     * constructor before it is shown.
     */
    private BackupManager listener;

    private TextView dropboxAccountView;
    private LinearLayout dropboxTimeLayout;
    private TextView dropboxTimeView;
    private TextView dropboxTimeTipView;
    private ImageView dropboxStatusIcon;

    public BackupRestoreDialog(Context context) {
        super(context, R.style.dialog);
    }

    public BackupRestoreDialog(Context context, BackupManager listener){
        this(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_backup_restore_dialog);
        bindViews();
        // bindViews must run first, because setupListeners and refreshDropboxStatus use the view
        // fields it fills.
        setupListeners();
    }

    private void bindViews(){
        dropboxLayout = (RelativeLayout)this.findViewById(R.id.dropbox_layout);
        localLayout = (RelativeLayout)this.findViewById(R.id.local_layout);
        titleView = (TextView)this.findViewById(R.id.backup_restore_title);
        dropboxAccountView = (TextView)findViewById(R.id.dropbox_account_name);
        dropboxTimeLayout = (LinearLayout)findViewById(R.id.dropbox_time_layout);
        dropboxTimeView = (TextView)findViewById(R.id.dropbox_time);
        dropboxTimeTipView = (TextView)findViewById(R.id.dropbox_time_tip);
        dropboxStatusIcon = (ImageView)findViewById(R.id.dropbox_auth_status);
    }

    private void setupListeners(){
        titleView.setText(getContext().getString(R.string.restore_from));
        refreshDropboxStatus();
        dropboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendEvent(getContext(), "Setting", "RestoreItem", "Dropbox", 0L);
                listener.restoreFromDropbox();
                dismiss();
            }
        });

        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendEvent(getContext(), "Setting", "RestoreItem", "Local", 0L);
                listener.restoreLocal();
                dismiss();
            }
        });
    }

    public void refreshDropboxStatus(){
        // The dialog treats Dropbox as disconnected when the account is not linked or no current
        // user name is available. In either case the account line is removed and the time row is
        // hidden.
        if(!listener.getDropboxManager().isLinked() || listener.getDropboxManager().getCurrentUser() == null){
            dropboxAccountView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the time row's space in the layout.
            dropboxTimeLayout.setVisibility(View.INVISIBLE);
            dropboxStatusIcon.setImageResource(R.drawable.icon_disconnect);
        }else{
            dropboxAccountView.setText(listener.getDropboxManager().getCurrentUser());
            dropboxAccountView.setVisibility(View.VISIBLE);
            dropboxTimeTipView.setText(getContext().getString(R.string.last_dropbox_restore_time));
            long time = AppPrefs.getDropboxLastRestoreTime(getContext());
            // A stored value of 0 means no restore time was recorded, so the time row stays
            // hidden.
            if(time != 0){
                // FORMAT_NUMERIC_DATE renders only the date, in the device's numeric style.
                String timeStr = DateUtils.formatDateTime(getContext(), time,
                        DateUtils.FORMAT_NUMERIC_DATE);
                dropboxTimeView.setText(timeStr);
                dropboxTimeLayout.setVisibility(View.VISIBLE);
            }else{
                dropboxTimeLayout.setVisibility(View.INVISIBLE);
            }
            dropboxStatusIcon.setImageResource(R.drawable.icon_connected);
            // Tapping the connected icon opens the logout confirmation and closes this dialog. The
            // confirmation is a separate AlertDialog, so it stays on screen after this dismiss.
            dropboxStatusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmLogout();
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        try{
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Analytics.sendException(getContext(), "BackupDialog", e, true);
        }
    }

    private void confirmLogout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.logout_tip));
        // The current Dropbox user name fills the placeholder in the logout message.
        builder.setMessage(getContext().getString(R.string.dropbox_logout_tip, listener.getDropboxManager().getCurrentUser()));
        builder.setPositiveButton(getContext().getString(R.string.log_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlinking starts only from the positive button. The negative button has no
                // listener and just closes the alert.
                listener.unlinkDropboxInBackground();
                Analytics.sendEvent(getContext(), "dropbox unlink");
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), null);
        builder.create();
        builder.show();
    }
}
