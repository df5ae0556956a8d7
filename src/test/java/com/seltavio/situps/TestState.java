package com.seltavio.situps;

import android.database.sqlite.SQLiteDatabase;

import com.cc.promote.d.InterstitialStats;
import com.seltavio.ads.PromoManager;
import com.seltavio.situps.utils.AppPrefs;

import java.lang.reflect.Field;

/** Clears the static state that the database, preferences and ad managers keep for the life of a process. */
public final class TestState {

    public static void reset() throws Exception {
        Field database = SitUpsDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        // Closes the open handle before its reference is dropped; nulling the field alone would
        // leave the connection open.
        if (database.get(null) != null) {
            ((SQLiteDatabase) database.get(null)).close();
        }
        set(SitUpsDatabase.class, "dbHelper");
        set(SitUpsDatabase.class, "database");
        set(AppPrefs.class, "prefs");
        set(InterstitialStats.class, "instance");
        // The PromoManager instance itself survives; only its promoAds field is cleared.
        Field promoAds = PromoManager.class.getDeclaredField("promoAds");
        promoAds.setAccessible(true);
        promoAds.set(PromoManager.getInstance(), null);
    }

    /**
     * Nulls a static field by name; a renamed field throws NoSuchFieldException.
     */
    private static void set(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
