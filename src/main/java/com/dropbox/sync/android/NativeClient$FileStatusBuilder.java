package com.dropbox.sync.android;

/**
 * Object passed into the native code for putting together file
 * status.  This is only to construct a DbxFileStatus.
 */
class NativeClient$FileStatusBuilder
{
    // Pending operation codes reported by the native code.
    private static final int NATIVE_OP_IDLE = 0;
    /**
     * These codes must match the pending-op values the native code sends; any other value makes
     * xlateOp throw.
     */
    private static final int NATIVE_OP_DOWNLOAD = 1;
    private static final int NATIVE_OP_UPLOAD = 2;

    final NativeClient client;

    public NativeClient$FileStatusBuilder(NativeClient client)
    {
        this.client = client;
    }

    public DbxFileStatus createStatus(boolean isCached,
                                      boolean isStale,
                                      int pendingOpState,
                                      int lastErrorCode,
                                      String lastErrorMsg,
                                      long downloadedBytes,
                                      long totalDownloadBytes)
    {
        try
        {
            // A lastErrorCode of 0 means no error and gives a null exception; any other code
            // becomes a DbxException.
            return new DbxFileStatus(isCached,
                                     isStale,
                                     xlateOp(pendingOpState),
                                     (0 != lastErrorCode)
                                     ? DbxException.from(new NativeException("download status",
                                                                             lastErrorCode,
                                                                             lastErrorMsg))
                                     : null,
                                     downloadedBytes,
                                     totalDownloadBytes);
        }
        catch (RuntimeException e)
        {
            // The failure is logged here, then rethrown so the native caller also sees it.
            CoreAssert.uncaughtExceptionInCallback(e,
                                                   client.mLog,
                                                   NativeClient.TAG);
            throw e;
        }
        catch (Error e)
        {
            CoreAssert.uncaughtExceptionInCallback(e,
                                                   client.mLog,
                                                   NativeClient.TAG);
            throw e;
        }
    }

    private DbxFileStatus$PendingOperation xlateOp(int pendingOpState)
    {
        DbxFileStatus$PendingOperation result;
        switch (pendingOpState)
        {
        case NATIVE_OP_IDLE:
            result = DbxFileStatus$PendingOperation.NONE;
            break;

        case NATIVE_OP_DOWNLOAD:
            result = DbxFileStatus$PendingOperation.DOWNLOAD;
            break;

        case NATIVE_OP_UPLOAD:
            result = DbxFileStatus$PendingOperation.UPLOAD;
            break;

        default:
            // logAndThrow returns the exception, so the throw keeps result definitely assigned for
            // the compiler.
            throw CoreLogger.getGlobal().logAndThrow(
                    NativeClient.TAG,
                    new RuntimeException("Unhandled native pending op state: " +
                                    pendingOpState));
        }

        return result;
    }
}
