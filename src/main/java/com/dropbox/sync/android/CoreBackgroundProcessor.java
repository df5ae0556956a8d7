package com.dropbox.sync.android;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs background tasks for core on a single thread that is shared
 * by the whole app, across all Dropbox accounts.
 */
class CoreBackgroundProcessor
{
    /**
     * Tag for debugging & errors
     */
    static final String TAG = CoreBackgroundProcessor.class.getName();

    /**
     * Guards lazy creation in getInstance so concurrent first callers all get the same instance.
     */
    private static final Object sInitLock = new Object();

    /**
     * Singleton object.
     */
    private static CoreBackgroundProcessor sInstance;

    final ScheduledExecutorService mSched;
    int mTaskCount = 0;
    private Context mContext;
    private DbxSyncService.ActivityTracker mActivityTracker;

    /**
     * One thread means queued tasks run one at a time, in the order they were queued.
     */
    private static final int NUM_THREADS = 1;

    public static CoreBackgroundProcessor getInstance()
    {
        synchronized(sInitLock)
        {
            if (sInstance == null)
            {
                sInstance = new CoreBackgroundProcessor();
            }

            return sInstance;
        }
    }

    private CoreBackgroundProcessor()
    {
        mSched = Executors.newScheduledThreadPool(
            NUM_THREADS, new BackgroundThreadFactory());
    }

    /**
     * Hooks for activity tracking.  Before these hooks are called
     * (during app startup), we silently ignore any activity counting.
     */
    synchronized void setContext(Context context)
    {
        // Only the first context is kept; later calls are ignored so the tracker is never
        // replaced.
        if (mContext == null)
        {
            mContext = context;
            mActivityTracker = new DbxSyncService.ActivityTracker(mContext);
        }
    }

    /**
     * Queues a task that tells the server the given account was unlinked locally.
     * @param acct The account; must already be unlinked.
     */
    void notifyServerOfLocalUnlink(DbxAccount acct)
    {
        CoreAssert.isTrue(!acct.isLinked());
        executeTask(new RunNotifyServerOfLocalUnlink(this, acct));
    }

    /**
     * Queues a task that handles an unlink initiated by the server.
     * @param acct The account.
     */
    void processServerInitiatedUnlink(DbxAccount acct)
    {
        executeTask(new RunServerInitiatedUnlink(this, acct));
    }

    void updateAccountInfo(DbxAccount acct)
    {
        executeTask(new RunAccountInfoUpdate(this, acct));
    }

    /**
     * Executes the given task at some point in the future.
     * @param task The task to execute.
     */
    private void executeTask(Runnable task)
    {
        // The count is raised before queuing so the tracker reports activity before the task can
        // start; each queued task must call decTaskCount exactly once when done.
        incTaskCount();
        mSched.execute(task);
    }

    /**
     * Any pending task moves the tracker to FOREGROUND; before setContext has run, only the count
     * changes.
     */
    final synchronized void incTaskCount()
    {
        mTaskCount++;

        if (mActivityTracker != null)
        {
            mActivityTracker.setState(DbxSyncService.ActivityTracker.State.FOREGROUND);
        }
    }

    /**
     * The tracker goes IDLE only when the last outstanding task finishes; a call with no
     * outstanding tasks fails the assertion.
     */
    final synchronized void decTaskCount()
    {
        CoreAssert.isTrue(mTaskCount > 0);

        mTaskCount--;

        if (mActivityTracker != null && mTaskCount == 0)
        {
            mActivityTracker.setState(DbxSyncService.ActivityTracker.State.IDLE);
        }
    }
}
