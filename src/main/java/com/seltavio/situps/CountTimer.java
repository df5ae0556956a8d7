package com.seltavio.situps;

import android.content.Context;

/**
 * Holds the count of a counting screen and whether counting is running; callback is the screen's
 * update that runs after each counted sit-up.
 */
public class CountTimer {

    public final Runnable callback;
    private int count;
    private boolean running;

    public CountTimer(Context context, Runnable callback) {
        this.callback = callback;
    }

    /**
     * Clears both the count and the running state.
     */
    public void init() {
        count = 0;
        running = false;
    }

    public void start() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    /**
     * Same as pause here: only the running state is cleared, the count stays.
     */
    public void stop() {
        running = false;
    }

    /**
     * Clears the count but leaves counting running or paused.
     */
    public void reset() {
        count = 0;
    }

    public boolean isRunning() {
        return running;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
