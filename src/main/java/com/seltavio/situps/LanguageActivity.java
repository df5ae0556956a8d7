package com.seltavio.situps;

/**
 * Base of the full-screen pages: the language, ad and dialog handling of AppCompatLanguageActivity.
 */
public abstract class LanguageActivity extends AppCompatLanguageActivity {
}
