/*
 * Calls a listener's onTick about once a second, through a Handler bound to the Looper of the
 * thread that built the timer, until pause is called.
 */
package com.seltavio.situps;

import android.os.Handler;

public class TickTimer {
    private TickListener listener;
    private Handler handler;
    private Runnable tickRunnable;
    private boolean paused;

    public TickTimer(TickListener listener){
        this.listener = listener;
        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // A paused run returns without reposting, which ends the loop until start posts it
                // again.
                if(paused){
                    return;
                }
                long startTime = System.currentTimeMillis();
                if(TickTimer.this.listener != null){
                    TickTimer.this.listener.onTick();
                }
                long endTime = System.currentTimeMillis();
                // The listener's run time is subtracted so that ticks stay about one second apart:
                // an onTick that takes 150 ms schedules the next run in 850 ms.
                handler.postDelayed(this, 1000 - (endTime - startTime));
            }
        };
    }

    public void start(){
        paused = false;
        // A run still queued from before is dropped, so only one loop runs.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);
    }

    public void pause(){
        paused = true;
    }

    public interface TickListener {
        void onTick();
    }
}
