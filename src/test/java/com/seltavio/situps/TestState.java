package com.seltavio.situps;

import com.seltavio.situps.utils.AppPrefs;

import java.lang.reflect.Field;

/** Clears the static state that SitUpsDatabase and AppPrefs keep for the life of a process. */
public final class TestState {

    public static void reset() throws Exception {
        set(SitUpsDatabase.class, "dbHelper");
        set(SitUpsDatabase.class, "database");
        set(AppPrefs.class, "prefs");
    }

    private static void set(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
