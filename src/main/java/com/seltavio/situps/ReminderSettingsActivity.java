/*
 * Lets the user edit the single reminder record. onCreate loads an AlarmSettings from
 * SitUpsDatabase and fills in a missing ringtone and time. It then backs a five-row list whose
 * adapter rereads that same object on every redraw. Row taps change the object in memory and call
 * refreshList. On devices with notification channels, the on/off, ringtone and vibrate rows open
 * the system channel screen instead, and onResume copies the channel's state back. Nothing is
 * written until onPause sees the activity finishing; it then saves the record and asks
 * AlarmScheduler to schedule. Back and the action-bar home button both lead to OptionsActivity.
 */
package com.seltavio.situps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.seltavio.common.Analytics;
import com.seltavio.situps.alarm.AlarmScheduler;
import com.seltavio.situps.utils.NotificationChannelHelper;

import java.util.Calendar;

/**
 * Edits the reminder settings loaded from the database.
 */
public class ReminderSettingsActivity extends AppCompatLanguageActivity {

    private ListView listView;
    /**
     * The one settings object shared by the list adapter, the dialogs, the channel sync and
     * saveSettings; every edit lands here before it is stored.
     */
    private AlarmSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reminder);
        if (layoutFailed) {
            return;
        }
        // Settings must be loaded and given defaults before setupListView, because the adapter
        // reads settings as soon as the list draws.
        this.settings = this.loadSettings();
        this.initAlarmDefaults();

        getSupportActionBar().setTitle(R.string.page02alarm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setupListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layoutFailed) {
            return;
        }
        // Runs on every resume, so changes made in the system channel screen appear when the user
        // comes back. It is skipped after a failed layout, because settings and listView were
        // never set.
        syncChannelState();
    }

    private void syncChannelState() {
        // Below Android O there are no channels, and the stored values are used as loaded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationChannel channel = NotificationChannelHelper.getInstance().getChannel(this, "com.seltavio.situps.CHANNEL_ID_PUSHUP");
        if (channel != null) {
            // Vibrate follows the channel's flag, and the alarm counts as on unless the channel
            // importance is NONE. The channel sound becomes the ringtone path, and no sound is
            // stored as "", which the list shows as Silent.
            settings.setVibrate(channel.shouldVibrate() ? 1 : 0); // update vibrate
            settings.setTurnOn(channel.getImportance()!= NotificationManager.IMPORTANCE_NONE ? 1 : 0); // update alarm enabled
            applyRingtone(channel.getSound());

            refreshList();
        } else {
            // With no channel found, createChannel is called with the app name, and settings stay
            // as loaded.
            NotificationChannelHelper.getInstance().createChannel(this, getString(R.string.app_name), "com.seltavio.situps.CHANNEL_ID_PUSHUP");
        }
    }

    private void initAlarmDefaults() {
        // A ringtone path of "#" means no ringtone has been chosen; saveSettings refuses an
        // enabled alarm with it. The default notification sound is filled in here, and if that
        // default is null the "#" stays.
        if (settings.getRingtonePath().equals("#")) {
            this.setDefaultRingtone();
        }
        // An unset hour (AlarmSettings.NONE) is replaced by the current time so the time picker
        // has a starting value; at 14:05 this stores hour 14 and minute 5.
        if (settings.getHour() == AlarmSettings.NONE) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            settings.setHour(hour);
            settings.setMinute(minute);
        }
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.listView1);
        SettingsAdapter adapter = new SettingsAdapter(this);
        // Rows by position are 0 on/off, 1 days in advance, 2 time, 3 ringtone and 4 vibrate. This
        // count must match the cases in getView and in the click switch below.
        adapter.setItemCount(5);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        // Where channels are supported, on/off, ringtone and vibrate belong to the
                        // channel. These rows therefore open its settings, and the values return
                        // through syncChannelState on resume.
                        if (NotificationChannelHelper.getInstance().supportsChannels()) {
                            NotificationChannelHelper.getInstance().openChannelSettings(ReminderSettingsActivity.this, "com.seltavio.situps.CHANNEL_ID_PUSHUP");
                        } else {
                            toggleAlarm();
                            refreshList();
                        }
                        break;
                    case 1:
                        showDaysPicker();
                        break;
                    case 2:
                        showTimePicker();
                        break;
                    case 3:
                        if (NotificationChannelHelper.getInstance().supportsChannels()) {
                            NotificationChannelHelper.getInstance().openChannelSettings(ReminderSettingsActivity.this, "com.seltavio.situps.CHANNEL_ID_PUSHUP");
                        } else {
                            pickRingtone();
                        }
                        break;
                    case 4:
                        if (NotificationChannelHelper.getInstance().supportsChannels()) {
                            NotificationChannelHelper.getInstance().openChannelSettings(ReminderSettingsActivity.this, "com.seltavio.situps.CHANNEL_ID_PUSHUP");
                        } else {
                            toggleVibrate();
                            refreshList();
                        }
                        break;
                }
            }
        });
    }

    protected void toggleVibrate() {
        // Any value other than 1 becomes 1, and 1 becomes 0; 2, for example, turns into 1.
        boolean vibrate = settings.getVibrate() != 1;
        settings.setVibrate(vibrate ? 1 : 0);
    }

    protected void refreshList() {
        // notifyDataSetChanged makes the list call getView again, which rereads settings for
        // texts, checkboxes and enabled colors.
        SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    protected void toggleAlarm() {
        boolean alarm = settings.getTurnOn() != 1;
        settings.setTurnOn(alarm ? 1 : 0);
    }

    private void setDefaultRingtone() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getDefaultUri may return null; in that case the path is left as it was.
        if (ringtoneUri != null) {
            String ringtoneUriString = ringtoneUri.toString();
            settings.setRingtonePath(ringtoneUriString);
        }
    }

    private void pickRingtone() {
        // Request code 1 is sent, and onActivityResult does not look at the request code, so any
        // OK result carrying a picked URI sets the ringtone. The current path is passed so the
        // picker can preselect it.
        Intent picker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        picker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                Uri.parse(settings.getRingtonePath()));
        startActivityForResult(picker, 1);
    }

    private AlarmSettings loadSettings() {
        AlarmSettings alarm = SitUpsDatabase.getInstance().getAlarmSettings(
                this);
        return alarm;
    }

    private void showDaysPicker() {
        NumberPickerDialog.OnNumberSetListener dialogListener = new NumberPickerDialog.OnNumberSetListener() {
            @Override
            public void onNumberSet(int number) {
                settings.setAdvancedDays(number);
                refreshList();
            }
        };
        // The dialog opens at the stored advanced-days value; the chosen number replaces it and
        // the list is redrawn.
        new NumberPickerDialog(this, dialogListener, settings.getAdvancedDays()).show();
    }

    private void saveSettings() {
        // An enabled alarm whose path is still "#" is neither saved nor scheduled; only the toast
        // is shown, and the in-memory edits go when the activity finishes.
        if (settings.getTurnOn() == 1 && "#".equals(settings.getRingtonePath())) {
            Toast.makeText(this, R.string.plz_choose_a_ringtone,
                    Toast.LENGTH_LONG).show();
            return;
        }

        SitUpsDatabase.getInstance().saveAlarmSettings(this, settings);
        // Scheduling runs after the save. The confirmation toast needs the alarm on, the scheduler
        // reporting it scheduled, and the activity finishing, which is already true whenever
        // onPause makes this call.
        AlarmScheduler.getInstance().scheduleAlarm(this);
        if (settings.getTurnOn() == 1
                && AlarmScheduler.getInstance().isScheduled(this)) {
            if (isFinishing()) {
                Toast.makeText(this, R.string.alarm_set, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void exitToOptions() {
        // Finishing first removes this screen before OptionsActivity opens, and that finish is
        // what lets onPause save.
        this.finish();
        startActivity(new Intent(this, OptionsActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the path unchanged. An OK result without a URI stores ""
        // through applyRingtone.
        if (resultCode == RESULT_OK) {
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            applyRingtone(uri);
            refreshList();
        }
    }

    private void applyRingtone(Uri uri) {
        // An empty path is how silence is stored; getRingtoneTitle shows it as "Silent".
        if (uri != null) {
            String uriString = uri.toString();
            settings.setRingtonePath(uriString);
        } else {
            settings.setRingtonePath("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and routed through exitToOptions, so the finish-triggered save
                // in onPause still happens.
                exitToOptions();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(this, "ReminderSettingsActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (layoutFailed) {
            return;
        }
        // Saving only when finishing skips pauses caused by the ringtone picker or the channel
        // settings screen, so the record is written once, on leaving.
        if (isFinishing()) {
            this.saveSettings();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow exits the same way Back does; super still receives the item afterwards.
        if (item.getItemId() == android.R.id.home) {
            exitToOptions();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener dialogListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker,
                                  int hour, int minute) {
                settings.setHour(hour);
                settings.setMinute(minute);
                refreshList();
            }
        };
        // Uses 24-hour mode, starting at the stored hour and minute. The dialog is handed to
        // trackDialog rather than shown here.
        TimePickerDialog dialog = new TimePickerDialog(this, dialogListener,
                this.settings.getHour(), this.settings
                .getMinute(), true);
        this.trackDialog(dialog);
    }

    private String getRingtoneTitle() {
        String ringtone = "";
        // An empty path, or one RingtoneManager cannot resolve, shows "Silent"; a tone whose title
        // is null shows an empty string.
        if ("".equals(this.settings.getRingtonePath())) {
            ringtone = "Silent";
        } else {
            Ringtone tone = RingtoneManager.getRingtone(this, Uri
                    .parse(settings.getRingtonePath()));
            if (tone != null) {
                ringtone = tone.getTitle(this);
                if (ringtone == null) {
                    ringtone = "";
                }
            } else {
                ringtone = "Silent";
            }

        }
        return ringtone;
    }

    /**
     * Holds no data of its own and reads the enclosing activity's settings on every call; its row
     * count comes from setItemCount.
     */
    private class SettingsAdapter extends BaseAdapter {

        private Context context;
        private int itemCount;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        public void setItemCount(int count) {
            this.itemCount = count;
        }

        @Override
        public int getCount() {
            return this.itemCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // The on/off row is always clickable; the other rows are disabled while turnOn is 0.
            if (position == 0) {
                return true;
            }
            return settings.getTurnOn() != 0 ? true : false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated by view type, and their children are cached in a ViewHolder tag,
            // so a recycled view keeps the widgets of its type. checkBox is set only for type 1
            // rows.
            if (convertView == null) {
                holder = new ViewHolder();
                if (getItemViewType(position) == 0) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.list_item_subtitle, null);

                    TextView title = convertView
                            .findViewById(R.id.title_text);
                    TextView detail = convertView
                            .findViewById(R.id.detail_text);
                    ImageView image = (ImageView) convertView
                            .findViewById(R.id.list_item_image);
                    image.setVisibility(View.GONE);
                    ImageView newFeature = convertView.findViewById(R.id.new_feature);
                    newFeature.setVisibility(View.GONE);
                    holder.titleText = title;
                    holder.detailText = detail;
                } else if (getItemViewType(position) == 1) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.list_item_checkbox, null);

                    TextView title = (TextView) convertView
                            .findViewById(R.id.list_item_title);
                    TextView detail = (TextView) convertView
                            .findViewById(R.id.list_item_subtitle);
                    ImageView image = (ImageView) convertView
                            .findViewById(R.id.list_item_image);
                    image.setVisibility(View.GONE);
                    ImageView newFeature = convertView.findViewById(R.id.new_feature);
                    newFeature.setVisibility(View.GONE);
                    CheckBox check = (CheckBox) convertView
                            .findViewById(R.id.list_item_checkbox);
                    holder.titleText = title;
                    holder.detailText = detail;
                    holder.checkBox = check;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row sets its texts, visibility and colors on each call, because a recycled
            // view may still hold another row's state.
            switch (position) {
                case 0:
                    holder.titleText.setText(getString(R.string.turn_alarm_on));
                    holder.detailText
                            .setText(getString(R.string.turn_alarm_on_tip));
                    holder.checkBox.setChecked(settings.getTurnOn() == 1 ? true
                            : false);
                    break;
                case 1:
                    String days = String.format(
                            getString(R.string.days_advanced), settings.getAdvancedDays());
                    holder.titleText.setText(days);
                    // Row 1 hides the detail line and shares view type 0 with rows 2 and 3, which
                    // is why those rows make it visible again.
                    holder.detailText.setVisibility(View.GONE);

                    // Text turns disabled_text while the alarm is off, matching isEnabled.
                    if (settings.getTurnOn() == 1) {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.title_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.subtitle_text));
                    } else {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                    }
                    break;
                case 2:
                    holder.titleText.setText(context.getString(R.string.time));
                    holder.detailText.setText(this
                            .formatTime(settings.getHour(), settings.getMinute()));
                    holder.detailText.setVisibility(View.VISIBLE);

                    if (settings.getTurnOn() == 1) {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.title_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.subtitle_text));
                    } else {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                    }
                    break;
                case 3:
                    holder.titleText.setText(context.getString(R.string.ringtone));
                    holder.detailText.setText(getRingtoneTitle());
                    holder.detailText.setVisibility(View.VISIBLE);

                    if (settings.getTurnOn() == 1) {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.title_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.subtitle_text));
                    } else {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                    }

                    break;
                case 4:
                    holder.titleText.setText(context.getString(R.string.vibrate));
                    // Row 4 uses the checkbox layout. Its detail line is hidden, and the box
                    // mirrors the vibrate flag.
                    holder.detailText.setVisibility(View.GONE);
                    holder.checkBox.setChecked(settings.getVibrate() == 1 ? true : false);

                    if (settings.getTurnOn() == 1) {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.title_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.subtitle_text));
                    } else {
                        holder.titleText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                        holder.detailText.setTextColor(context.getResources()
                                .getColor(R.color.disabled_text));
                    }

                    break;
            }
            return convertView;
        }

        /**
         * Pads hour and minute to two digits each: 9 and 5 give "09:05", while 14 and 30 give
         * "14:30".
         */
        public String formatTime(int hour, int minute) {
            StringBuilder builder = new StringBuilder();
            if (hour < 10) {
                builder.append(0);
            }
            builder.append(hour);
            builder.append(":");

            if (minute < 10) {
                builder.append(0);
            }
            builder.append(minute);

            return builder.toString();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows 0 and 4 use the checkbox layout (type 1), and the others the subtitle layout
            // (type 0). getViewTypeCount must return 2 to cover both.
            if (position == 0 || position == 4) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Cached child views of one row; checkBox stays null in type 0 rows.
         */
        private class ViewHolder {
            TextView titleText, detailText;
            CheckBox checkBox;
        }
    }
}
