package com.seltavio.situps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.seltavio.situps.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void restoreAllCopiesListedKeysAndResetsRepeat() {
        AppPrefs.setRepeat(context, 3);
        AppPrefs.setLanguage(context, 2);
        Map<String, Object> map = new HashMap<>();
        map.put("Record", 55);
        map.put("level", 4);
        // This key holds a long.
        map.put("googlefit_sync_time", 1234L);
        map.put("language", 7);

        assertTrue(AppPrefs.restoreAll(context, map));
        assertEquals(55, AppPrefs.getRecord(context));
        assertEquals(4, AppPrefs.getLevel(context, 1));
        assertEquals(1234L, AppPrefs.getGoogleFitSyncTime(context));
        // Repeat goes to 0 even though the map does not list it.
        assertEquals(0, AppPrefs.getRepeat(context));
        // language is not among the copied keys, so 7 is ignored.
        assertEquals(2, AppPrefs.getLanguage(context));
    }

    @Test
    public void restoreAllWithAWrongTypeCommitsNothing() {
        AppPrefs.setLevel(context, 2);
        Map<String, Object> map = new HashMap<>();
        map.put("level", 5);
        // A String under the int key RC throws, and level keeps 2, so the 5 read beside it is not
        // committed.
        map.put("RC", "not a number");
        try {
            AppPrefs.restoreAll(context, map);
            fail("a String under an int key must throw");
        } catch (ClassCastException expected) {
        }
        assertEquals(2, AppPrefs.getLevel(context, 1));
    }
}
