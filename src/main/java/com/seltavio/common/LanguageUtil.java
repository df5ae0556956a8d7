package com.seltavio.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the options (an index into LOCALES; -1 follows the system).
 */
public class LanguageUtil {

    /**
     * The order sets the stored language index; inserting a locale shifts every saved choice after
     * it.
     */
    public static final Locale[] LOCALES = {Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH,
            new Locale("es"), Locale.ITALIAN, new Locale("pt"), new Locale("ru"), Locale.JAPANESE,
            Locale.KOREAN, Locale.SIMPLIFIED_CHINESE};

    public static void setLanguage(Context context, int index) {
        // Any index outside the table, -1 included, takes the system's first locale.
        Locale locale = index >= 0 && index < LOCALES.length ? LOCALES[index]
                : Resources.getSystem().getConfiguration().getLocales().get(0);
        Resources resources = context.getResources();
        // A copy, so the resources' own configuration is not changed in place.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes only this context's resources; screens already built keep their text.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
