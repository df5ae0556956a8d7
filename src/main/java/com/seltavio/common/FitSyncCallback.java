package com.seltavio.common;

/**
 * Told how a Google Fit sync went.
 */
public interface FitSyncCallback {
    void onStart();
    void onSyncSucceeded();
    /**
     * Gets ActivityResultHelper.ERROR_INSERT.
     */
    void onSyncFailed(int errorCode);
    /**
     * Gets the activity result code that was not RESULT_OK.
     */
    void onError(int errorCode);
}
