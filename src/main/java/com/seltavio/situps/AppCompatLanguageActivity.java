/*
 * Base activity that applies the stored language, then creates an ad helper and a lifecycle
 * tracker for each screen. A failed setContentView sets layoutFailed instead of crashing and shows
 * an error dialog. Subclasses must check that flag straight after setContentView. onResume and
 * onPause here also skip their work when it is set.
 */
package com.seltavio.situps;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.promote.mobvista.MobvistaUtils;
import com.seltavio.ads.AdsManager;
import com.seltavio.common.ErrorDialog;
import com.seltavio.common.LanguageUtil;
import com.seltavio.common.LifecycleTracker;
import com.seltavio.situps.utils.AppPrefs;

public abstract class AppCompatLanguageActivity extends AppCompatActivity {

    protected AdsManager adHelper;
    protected boolean layoutFailed;
    private LifecycleTracker lifecycleTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any subclass calls setContentView, so layouts inflate with the chosen
        // locale.
        LanguageUtil.setLanguage(this, AppPrefs.getLanguage(this));

        if (usesAdHelper()) {
            // adHelper stays null when a subclass returns false from usesAdHelper, so every use
            // must sit behind that same check.
            adHelper = new AdsManager(this);
        }
        lifecycleTracker = new LifecycleTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker's resume and pause are skipped together on a failed layout, so the two calls
        // stay paired.
        if (layoutFailed) {
            return;
        }
        if (usesAdHelper()) {
            adHelper.scheduleLoad();
        }
        lifecycleTracker.onResume();
        MobvistaUtils.preload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (layoutFailed) {
            return;
        }
        lifecycleTracker.onPause();
    }

    @Override
    public void setContentView(int layoutResId) {
        try {
            super.setContentView(layoutResId);
        } catch (Exception e) {
            e.printStackTrace();
            // Subclasses return early from onCreate on this flag, leaving their view fields
            // unbound.
            layoutFailed = true;
            new ErrorDialog(this).show();
        }
    }

    protected void trackDialog(Dialog dialog) {
        lifecycleTracker.addDialog(dialog);
    }

    protected boolean usesAdHelper() {
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // A null intent becomes an empty Intent, and any launch exception is swallowed, so the
            // caller gets no result and no crash.
            if (intent == null) {
                intent = new Intent();
            }
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }


}
