/*
 * Stores app settings, progress counters and sync bookkeeping in the default SharedPreferences
 * through static get/set pairs, each keyed by a fixed string. Every method shares one cached
 * SharedPreferences instance, which ensurePrefs creates from the first context passed in. getAll
 * reads that cache without creating it, so another method must run first. Nearly every setter
 * writes synchronously with commit; saveLong and its callers use apply instead. setRecord and
 * setTodayRecord copy the old value into a backup key before overwriting it, resetAll zeroes the
 * progress keys, and getAll/restoreAll take a snapshot of the store and write selected keys back.
 */
package com.seltavio.situps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class AppPrefs {

    /**
     * Cached preferences instance used by every method. It stays null until ensurePrefs runs, then
     * lives for the rest of the process.
     */
    private static SharedPreferences prefs;

    /**
     * Creates the cache only on the first call. Contexts passed on later calls are ignored because
     * the cached instance is reused.
     */
    private static void ensurePrefs(Context context){
        if ( prefs == null ){
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

    }

    public static void saveLong(Context context,String key,long value){
        ensurePrefs(context);
        // apply queues the disk write and returns at once, unlike the commit calls used by most
        // setters here. The in-memory value is visible to loadLong immediately.
        prefs.edit().putLong(key,value).apply();
    }

    public static long loadLong(Context context,String key,long defaultValue){
        ensurePrefs(context);
        return prefs.getLong(key,defaultValue);
    }

    public static boolean isFirst(Context context) {
        ensurePrefs(context);
        // Returns true until clearFirst stores false. No method in this class sets the flag back
        // to true.
        return prefs.getBoolean("first", true);
    }

    public static void clearFirst(Context context) {
        ensurePrefs(context);
        // commit writes to disk on the calling thread and returns only when done, so the flag is
        // persisted before this method returns.
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("first", false);
        localEditor.commit();
    }

    public static boolean isFirstRemind(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("firstRemind", true);
    }

    public static void clearFirstRemind(Context context) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("firstRemind", false);
        localEditor.commit();
    }

    public static int getRepeat(Context context) {
        ensurePrefs(context);
        // Defaults to 0. restoreAll also forces this key to 0 whatever the snapshot holds.
        return prefs.getInt("repeat", 0);
    }

    public static void setRepeat(Context context, int repeat) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("repeat", repeat);
        localEditor.commit();
    }

    public static boolean isSound(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("Sound", true);
    }

    public static void setSound(Context context, boolean sound) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("Sound", sound);
        localEditor.commit();
    }

    /**
     * The caller chooses the default, so different callers can see different values until a level
     * has been saved.
     */
    public static int getLevel(Context context, int defvalue) {
        ensurePrefs(context);
        return prefs.getInt("level", defvalue);
    }

    public static void setLevel(Context context, int level) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("level", level);
        localEditor.commit();
    }

    public static boolean isAlarmW(Context context) {
        ensurePrefs(context);
        // The key string is spelled the same in getter, setter and saved data. Changing it in one
        // place would make previously stored values unreachable.
        return prefs.getBoolean("alamr_w", true);
    }

    public static void setAlarmW(Context context, boolean alarm_w) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("alamr_w", alarm_w);
        localEditor.commit();
    }

    public static boolean isAlarmT(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("alamr_t", true);
    }
    public static void setAlarmT(Context context, boolean alarm_t) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("alamr_t", alarm_t);
        localEditor.commit();
    }


    public static int getLanguage(Context context) {
        ensurePrefs(context);
        // Returns -1 when no language value has ever been saved.
        return prefs.getInt("language", -1);
    }

    public static void setLanguage(Context context, int i) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("language", i);
        localEditor.commit();
    }

    /**
     * Stores an absolute count. To increment, a caller must read with getAccessCount, add, and
     * write back with setAccessCount.
     */
    public static int getAccessCount(Context context) {
        ensurePrefs(context);
        return prefs.getInt("ACCESS_COUNT", 0);
    }

    public static void setAccessCount(Context context, int count) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("ACCESS_COUNT", count);
        localEditor.commit();
    }

    public static int getRecord(Context context) {
        ensurePrefs(context);
        return prefs.getInt("Record", 0);
    }

    public static void setRecord(Context context, int record) {
        ensurePrefs(context);
        // The previous Record is saved to RecordBackUp in its own commit before the new value is
        // written. Example: Record is 10, setRecord(12) leaves RecordBackUp 10 and Record 12.
        // Calling setRecord(12) again makes both 12, so only one step of history is kept.
        setRecordBackUp(context, getRecord(context));
        Editor localEditor = prefs.edit();
        localEditor.putInt("Record", record);
        localEditor.commit();
    }

    public static int getRecordBackUp(Context context){
        ensurePrefs(context);
        return prefs.getInt("RecordBackUp",0);
    }

    public static void setRecordBackUp(Context context,int record){
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("RecordBackUp", record);
        localEditor.commit();
    }


    public static int getTodayRecord(Context context) {
        ensurePrefs(context);
        return prefs.getInt("TodayRecord", 0);
    }

    public static void setTodayRecord(Context context, int record) {
        ensurePrefs(context);
        // Same backup step as setRecord. The current TodayRecord is copied to TodayRecordBackUp
        // before the new value is committed.
        setTodayRecordBackUp(context,getTodayRecord(context));
        Editor localEditor = prefs.edit();
        localEditor.putInt("TodayRecord", record);
        localEditor.commit();
    }

    public static int getTodayRecordBackUp(Context context){
        ensurePrefs(context);
        return prefs.getInt("TodayRecordBackUp",0);
    }

    public static void setTodayRecordBackUp(Context context,int record){
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("TodayRecordBackUp", record);
        localEditor.commit();
    }

    public static int getLockScreen(Context context) {
        ensurePrefs(context);
        return prefs.getInt("LockScreen", 0);
    }

    public static void setLockScreen(Context context, int count) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("LockScreen", count);
        localEditor.commit();
    }

    public static boolean isFirstPopup(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("FirstPopup", true);
    }

    public static void clearFirstPopup(Context context) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("FirstPopup", false);
        localEditor.commit();
    }

    public static void setFinishDiff(Context context, int finishDiff) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("FinishDiff", finishDiff);
        localEditor.commit();
    }

    public static int getFinishDiff(Context context) {
        ensurePrefs(context);
        return prefs.getInt("FinishDiff", 0);
    }

    public static boolean isFirstFinish(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("firstFinish",true);
    }

    /**
     * Only ever writes false. The setter is private, and resetAll is the only caller that writes
     * true.
     */
    public static void resetFirstFinish(Context context) {
        setFirstFinish(context, false);
    }

    private static void setFirstFinish(Context context, boolean isFirstFinish) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("firstFinish", isFirstFinish);
        localEditor.commit();
    }

    public static boolean isFirstSlide(Context context) {
        ensurePrefs(context);
        // The key starts with a space. restoreAll uses the same spaced key, so both places must
        // change together if it is renamed.
        return prefs.getBoolean(" FirstSlide", true);
    }

    public static void clearFirstSlide(Context context) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean(" FirstSlide", false);
        localEditor.commit();
    }

    public static void setBackground(Context context, boolean isBack) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("Background", isBack);
        localEditor.commit();
    }

    public static boolean isBackground(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("Background", false);
    }

    public static void setTimeCount(Context context, int time) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("time_count", time);
        localEditor.commit();
    }

    public static int getTimeCount(Context context) {
        ensurePrefs(context);
        // Defaults to 60 when nothing has been saved.
        return prefs.getInt("time_count", 60);
    }

    public static boolean isFcl(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("FCL", true);
    }

    public static void clearFcl(Context context) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putBoolean("FCL", false);
        localEditor.commit();
    }

    public static int getRc(Context context) {
        ensurePrefs(context);
        // Defaults to 2 when nothing has been saved. resetAll sets it to 0, not back to this
        // default.
        return prefs.getInt("RC", 2);
    }

    public static void setRc(Context context, int limit) {
        ensurePrefs(context);
        Editor localEditor = prefs.edit();
        localEditor.putInt("RC", limit);
        localEditor.commit();
    }

    /**
     * When isStand is true, adds 1 to 3, because nextInt(3) yields 0..2. Otherwise subtracts 1 to
     * 2, because nextInt(2) yields 0..1, then floors the result at 0. Example: RC 1, subtract 2
     * gives -1, which is clamped to 0. There is no upper bound on increases. A new Random is
     * created on every call.
     */
    public static void adjustRandomCount(Context context ,boolean isStand) {
        Random random = new Random();
        int count = AppPrefs.getRc(context);
        if (isStand) {
            count += random.nextInt(3) + 1;
        } else {
            count -= random.nextInt(2) + 1;
            if ( count < 0){
                count = 0;
            }
        }
        // Logs the adjusted value under the tag "PERFERS" before it is stored.
        Log.d("PERFERS","random count:"+count);
        AppPrefs.setRc(context, count);
    }

    /**
     * Each setter commits separately, so the reset is not a single atomic write. setRecord(0)
     * first copies the old Record into RecordBackUp, and the following setRecordBackUp(0)
     * overwrites that, so both end at 0; TodayRecord behaves the same way. firstFinish returns to
     * true. Sound, language, alarms and sync keys are left unchanged.
     */
    public static void resetAll(Context context) {
        setRecord(context, 0);
        setRecordBackUp(context,0);
        setTodayRecord(context, 0);
        setTodayRecordBackUp(context,0);
        setLevel(context, 0);
        setRepeat(context, 0);
        setFinishDiff(context, 0);
        setRc(context, 0);
        setFirstFinish(context, true);
    }

    /**
     * Does not call ensurePrefs. If no other method has run yet, prefs is still null and this call
     * throws a NullPointerException.
     */
    public static Map<String, ?> getAll(){
        return prefs.getAll();
    }

    /**
     * Returns false without writing anything when the map is null. Otherwise it copies each listed
     * key that is present into one editor and commits once. Keys not handled here, such as Sound
     * or language, keep their current values. The casts throw if a value has a different type. A
     * key mapped to null throws on unboxing for the Integer, Long and Boolean keys.
     */
    public static boolean restoreAll(Context context, Map<String, ?> mapList){
        if ( mapList == null ){
            return false;
        }

        ensurePrefs(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (mapList.containsKey("Record")){
            prefsEditor.putInt("Record", (Integer)mapList.get("Record"));
        }
        if (mapList.containsKey("RecordBackUp")){
            prefsEditor.putInt("RecordBackUp", (Integer)mapList.get("RecordBackUp"));}
        if (mapList.containsKey("TodayRecord")){
            prefsEditor.putInt("TodayRecord", (Integer)mapList.get("TodayRecord"));}
        if (mapList.containsKey("TodayRecordBackUp")){
            prefsEditor.putInt("TodayRecordBackUp", (Integer)mapList.get("TodayRecordBackUp"));}

        if (mapList.containsKey("level")){
            prefsEditor.putInt("level", (Integer)mapList.get("level"));
        }
        // Written unconditionally, so a restore always sets repeat to 0 even when the snapshot has
        // another value.
        prefsEditor.putInt("repeat", 0);

        if (mapList.containsKey("FinishDiff")){
            prefsEditor.putInt("FinishDiff", (Integer)mapList.get("FinishDiff"));
        }

        if (mapList.containsKey("RC")){
            prefsEditor.putInt("RC", (Integer)mapList.get("RC"));
        }

        if (mapList.containsKey("firstFinish")){
            prefsEditor.putBoolean("firstFinish", (Boolean)mapList.get("firstFinish"));
        }

        if (mapList.containsKey("DataVersion")){
            prefsEditor.putInt("DataVersion", (Integer)mapList.get("DataVersion"));
        }

        if (mapList.containsKey(" FirstSlide")){
            prefsEditor.putBoolean(" FirstSlide", (Boolean)mapList.get(" FirstSlide"));
        }

        if (mapList.containsKey("FCL")){
            prefsEditor.putBoolean("FCL", (Boolean)mapList.get("FCL"));
        }

        if (mapList.containsKey("ClearData")){
            prefsEditor.putBoolean("ClearData", (Boolean)mapList.get("ClearData"));
        }

        if (mapList.containsKey("dropbox_last_backup_time")){
            prefsEditor.putLong("dropbox_last_backup_time", (Long)mapList.get("dropbox_last_backup_time"));
        }

        if ( mapList.containsKey("FirstDropbox")){
            prefsEditor.putBoolean("FirstDropbox",(Boolean)mapList.get("FirstDropbox"));
        }

        if ( mapList.containsKey("setting_touched")){
            prefsEditor.putBoolean("setting_touched",(Boolean)mapList.get("setting_touched"));
        }

        if ( mapList.containsKey("dropbox_used")){
            prefsEditor.putBoolean("dropbox_used",(Boolean)mapList.get("dropbox_used"));
        }

        if (mapList.containsKey("dropbox_last_backup_time")){
            prefsEditor.putLong("dropbox_last_backup_time", (Long)mapList.get("dropbox_last_backup_time"));
        }

        if ( mapList.containsKey("FirstDropbox")){
            prefsEditor.putBoolean("FirstDropbox",(Boolean)mapList.get("FirstDropbox"));
        }

        if ( mapList.containsKey("setting_touched")){
            prefsEditor.putBoolean("setting_touched",(Boolean)mapList.get("setting_touched"));
        }

        if ( mapList.containsKey("dropbox_used")){
            prefsEditor.putBoolean("dropbox_used",(Boolean)mapList.get("dropbox_used"));
        }

        if ( mapList.containsKey("WST")){
            prefsEditor.putLong("WST",(Long)mapList.get("WST"));
        }

        if ( mapList.containsKey("WET")){
            prefsEditor.putLong("WET",(Long)mapList.get("WET"));
        }

        if ( mapList.containsKey("GoogleAccount")){
            prefsEditor.putString("GoogleAccount",(String)mapList.get("GoogleAccount"));
        }

        if ( mapList.containsKey("googlefit_sync_time")){
            prefsEditor.putLong("googlefit_sync_time",(Long)mapList.get("googlefit_sync_time"));
        }
        if ( mapList.containsKey("FirstGoogleFit")){
            prefsEditor.putBoolean("FirstGoogleFit",(Boolean)mapList.get("FirstGoogleFit"));
        }
        if ( mapList.containsKey("google_fit_touched")){
            prefsEditor.putBoolean("google_fit_touched",(Boolean)mapList.get("google_fit_touched"));
        }
        if ( mapList.containsKey("sync_google_fit")){
            prefsEditor.putBoolean("sync_google_fit",(Boolean)mapList.get("sync_google_fit"));
        }
        // The boolean result of commit is ignored, so true only means the map was non-null.
        prefsEditor.commit();
        return true;
    }

    public static void setDropboxLastBackupTime(Context context,long time){
        ensurePrefs(context);
        Editor editor = prefs.edit();
        editor.putLong("dropbox_last_backup_time",time);
        editor.commit();
    }

    public static long getDropboxLastBackupTime(Context context){
        ensurePrefs(context);
        return prefs.getLong("dropbox_last_backup_time",0);
    }

    public static void setDropboxLastRestoreTime(Context context,long time){
        ensurePrefs(context);
        Editor editor = prefs.edit();
        editor.putLong("dropbox_last_restore_time",time);
        editor.commit();
    }

    public static long getDropboxLastRestoreTime(Context context){
        ensurePrefs(context);
        return prefs.getLong("dropbox_last_restore_time",0);
    }

    public static void markDropboxUsed(Context context){
        ensurePrefs(context);
        Editor editor = prefs.edit();
        editor.putBoolean("dropbox_used",true);
        editor.commit();
    }

    public static void markSettingTouched(Context context){
        ensurePrefs(context);
        Editor editor = prefs.edit();
        editor.putBoolean("setting_touched",true);
        editor.commit();
    }

    public static boolean isHaveDropbox(Context context){
        ensurePrefs(context);
        // Defaults to true. This class never writes this key, so it reads true unless something
        // else stores it.
        return prefs.getBoolean("have_dropbox", true);
    }

    public static void setDataVersion(Context context,int version){
        ensurePrefs(context);
        prefs.edit().putInt("DataVersion",version).commit();
    }

    public static int getDataVersion(Context context){
        ensurePrefs(context);
        return prefs.getInt("DataVersion",0);
    }

    public static void setClearData(Context context,boolean value){
        ensurePrefs(context);
        prefs.edit().putBoolean("ClearData",value).commit();
    }

    public static boolean isClearData(Context context){
        ensurePrefs(context);
        return prefs.getBoolean("ClearData",false);
    }

    public static long getWindowStartTime(Context context){
        ensurePrefs(context);
        // With nothing saved, the default is the current time at each call, so repeated reads
        // return different values until setWindowStartTime stores one.
        return prefs.getLong("WST",Calendar.getInstance().getTimeInMillis());
    }

    public static void setWindowStartTime(Context context,long time){
        ensurePrefs(context);
        prefs.edit().putLong("WST",time).commit();
    }

    public static long getWindowEndTime(Context context){
        ensurePrefs(context);
        // Same as the start time: the default is the current time when no end time has been
        // stored.
        return prefs.getLong("WET",Calendar.getInstance().getTimeInMillis());
    }

    public static void setWindowEndTime(Context context,long time){
        ensurePrefs(context);
        prefs.edit().putLong("WET",time).commit();
    }

    public static void setGoogleAccount(Context context,String account){
        ensurePrefs(context);
        prefs.edit().putString("GoogleAccount",account).commit();
    }

    public static long getGoogleFitSyncTime(Context context){
        ensurePrefs(context);
        return prefs.getLong("googlefit_sync_time",0);
    }

    public static void setGoogleFitSyncTime(Context context,long time){
        ensurePrefs(context);
        prefs.edit().putLong("googlefit_sync_time", time).commit();
    }

    public static boolean isGoogleFitTouched(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("google_fit_touched", false);
    }

    public static void markGoogleFitTouched(Context context){
        ensurePrefs(context);
        // Only ever sets the flag to true. A restore is the only path here that can write false.
        prefs.edit().putBoolean("google_fit_touched", true).commit();
    }

    public static boolean isSyncGoogleFit(Context context){
        ensurePrefs(context);
        return prefs.getBoolean("sync_google_fit", false);
    }

    public static void setSyncGoogleFit(Context context,boolean sync){
        ensurePrefs(context);
        prefs.edit().putBoolean("sync_google_fit",sync).commit();
    }

    public static void saveSplashAdShowTime(Context context,long time){
        // Goes through saveLong, so this write uses apply rather than commit.
        saveLong(context,"last_splash_ad_show_time",time);
    }

    public static long getSplashAdShowTime(Context context){
        // Returns 0 when no show time has been recorded.
        return loadLong(context,"last_splash_ad_show_time",0);
    }
}
