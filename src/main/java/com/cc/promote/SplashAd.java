package com.cc.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.cc.promote.splash.AdDecisionManager;
import com.cc.promote.util.AdEventLogger;

public abstract class SplashAd extends AppCompatActivity {

    private boolean finished = false;
    /**
     * Message 0 ends the splash; the finished flag makes only the first delivery act.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (finished)
                    return;
                finished = true;
                // Ad state is checked again at timeout because it may have changed while waiting.
                if (shouldShowAd() && (AdDecisionManager.getInstance().isAdEnabled(SplashAd.this)
                        && AdDecisionManager.getInstance().isAdReady(SplashAd.this))) {
                    Log.e("splash ads", "check has ad - show");
                    AdEventLogger.getInstance().log(SplashAd.this, "check has ad - show");
                    onSplashResult(true);
                    // The next screen is started before the ad is shown, so the ad appears over
                    // it.
                    jumpToNext();
                    AdDecisionManager.getInstance().showAd(SplashAd.this);
                } else {
                    onSplashResult(false);
                    jumpToNext();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdDecisionManager.getInstance().isSplashEnabled(this)) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            setContentView(getLayoutId());

            if (shouldShowAd() && AdDecisionManager.getInstance().isAdEnabled(this)) {
                if (AdDecisionManager.getInstance().isAdReady(this)) {
                    Log.e("splash ads", "check has ad");
                    AdEventLogger.getInstance().log(this, "check has ad");
                    // A ready ad still waits 1000 ms before the timeout handler shows it.
                    timeoutHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Log.e("splash ads", "check no ad - load");
                    AdEventLogger.getInstance().log(this, "check no ad - load");
                    AdDecisionManager.getInstance().loadAd(this, getPlacementId());
                    // Whether or not loading finishes, the handler decides once this delay
                    // expires.
                    timeoutHandler.sendEmptyMessageDelayed(0, AdDecisionManager.getInstance().getLoadTimeout(this));
                }
            } else {
                timeoutHandler.sendEmptyMessageDelayed(0, AdDecisionManager.getInstance().getLoadTimeout(this));
            }
        } else {
            // Marked finished so any later handler message does nothing.
            finished = true;
            jumpToNext();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its timeout drops the pending message with it.
        timeoutHandler.removeMessages(0);
        super.onDestroy();
    }

    private synchronized void jumpToNext() {
        startActivity(getNextIntent());
        finish();
    }

    public abstract boolean shouldShowAd();

    public abstract void onSplashResult(boolean hasAd);

    public abstract Intent getNextIntent();

    public abstract int getLayoutId();

    public abstract String getPlacementId();

}
