/*
 * Reads interstitial limits from the JSON config in PromoteConfig, and tracks the last show time
 * and a per-day show count in PromoteConfig's preferences. The limits are cached in fields on
 * first use. The count is stored as JSON pairing a date with a number, so it resets by comparing
 * dates rather than by being cleared. Callers must call saveLastShowTime and incrementShowCount
 * after each show, or InterstitialManager's checks will not see it.
 */
package com.cc.promote.d;

import android.content.Context;

import com.cc.promote.config.PromoteConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class InterstitialStats {
    private static InterstitialStats instance;

    /**
     * -1 marks a limit as not yet loaded, and the getters reload the config whenever the cached
     * value is -1, so a configured -1 makes every call read the config again.
     */
    private int interstitialType = -1;
    private int maxCount = -1;
    private int updateInterval = -1;

    public static synchronized InterstitialStats getInstance(){
        if(instance == null){
            instance = new InterstitialStats();
        }
        return instance;
    }

    public int getMaxCount(Context context){
        if(maxCount == -1){
            loadConfig(context);
        }
        return maxCount;
    }

    public int getUpdateInterval(Context context){
        if(updateInterval == -1){
            loadConfig(context);
        }
        return updateInterval;
    }

    /**
     * Missing, empty or unreadable config means no limit: unlimited count and zero minutes between
     * shows.
     */
    public void loadConfig(Context context){
        String configJson = PromoteConfig.getConfigJson(context);
        if(configJson == null || configJson.equals("")){
            interstitialType = 0;
            maxCount = Integer.MAX_VALUE;
            updateInterval = 0;
        }else{
            try {
                JSONObject jsonObject = new JSONObject(configJson);

                // optInt falls back key by key, so a partial config such as
                // {"interstitialad_count":3} gives a cap of 3, an interval of 0 and a type of 0.
                interstitialType = jsonObject.optInt("interstitialad_type", 0);
                maxCount = jsonObject.optInt("interstitialad_count", Integer.MAX_VALUE);
                updateInterval = jsonObject.optInt("interstitialad_update_interval", 0);
            }catch (Exception e){
                e.printStackTrace();
                interstitialType = 0;
                maxCount = Integer.MAX_VALUE;
                updateInterval = 0;
            }
        }
    }

    public long getLastShowTime(Context context) {
        // Returns 0 when nothing has been saved, so the first interval check sees a very large
        // elapsed time and passes.
        return PromoteConfig.getPrefs(context).getLong("last_interstitial_ad_show_time", 0);
    }

    public void saveLastShowTime(Context context) {
        PromoteConfig.getPrefs(context).edit()
                .putLong("last_interstitial_ad_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * Read-modify-write of the stored time/count JSON: a record dated today gains one, while a
     * missing record or one from another date starts again at 1 with today's date.
     */
    public void incrementShowCount(Context context){
        JSONObject jsonObject = new JSONObject();

        String data = PromoteConfig.getPrefs(context)
                .getString("interstitialad_show_count", "");
        try{
            if(!data.equals("")){
                JSONObject timeCountObject = new JSONObject(data);
                // Dates are compared as yyyy-MM-dd strings. Example: a stored count of 2 for today
                // becomes 3, but a count of 5 from yesterday becomes 1.
                if(timeCountObject.getString("time").equals(
                        formatDate(getTodayStartMillis()))){
                    jsonObject.put("time", timeCountObject.getString("time"));
                    jsonObject.put("count", timeCountObject.getInt("count") + 1);
                }else{
                    jsonObject.put("time", formatDate(getTodayStartMillis()));
                    jsonObject.put("count", 1);
                }
            }else{
                jsonObject.put("time", formatDate(getTodayStartMillis()));
                jsonObject.put("count", 1);
            }
        }catch (Exception e){
            // On a parse failure the exception is printed, and whatever jsonObject holds at that
            // point is still written back below.
            e.printStackTrace();
        }
        PromoteConfig.getPrefs(context).edit()
                .putString("interstitialad_show_count", jsonObject.toString()).apply();
    }

    /**
     * Returns the stored count only when its date is today, and 0 otherwise, so missing,
     * unreadable or stale records all count as no shows; this is how the cap resets at local
     * midnight.
     */
    public int getShowCountToday(Context context){
        String data = PromoteConfig.getPrefs(context)
                .getString("interstitialad_show_count", "");
        if(!data.equals("")){
            try{
                JSONObject timeCountObject = new JSONObject(data);
                if(timeCountObject.getString("time").equals(
                        formatDate(getTodayStartMillis()))){
                    return timeCountObject.getInt("count");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Gives local midnight of the current day in Calendar's default time zone; milliseconds are
     * cleared separately because the six-argument set leaves them unchanged.
     */
    private long getTodayStartMillis(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private String formatDate(long mills){
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so stored and freshly
        // computed date keys stay comparable.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(mills);
        return dateFormat.format(date);
    }
}
