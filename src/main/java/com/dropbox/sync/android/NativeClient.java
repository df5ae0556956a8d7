/*
 * Wraps one native sync client, identified by a handle, and gives Java callers checked access to
 * its folder, file, sync-status and share-link calls. A constructed client is initialized: every
 * public operation first calls checkInitialized, which after deinitialize throws the stored deinit
 * exception instead of reaching native code. Native code calls back into the private callback
 * methods, which look up Java listeners under the client's lock and run them outside it, and into
 * the nested builders, which turn raw native values into DbxFileStatus and DbxFileInfo objects.
 * The native client is freed in finalize, and only after deinitialize has run.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NativeClient
{
    // Flags for opening files. Thumbnail size and format are packed into
    // the bits covered by their masks.
    public static final int FILE_OPEN_CREATE = 1;

    /**
     * Value 3 is FILE_OPEN_CREATE (1) with the bit of value 2 added, so an exclusive create also
     * carries the plain create bit.
     */
    public static int FILE_OPEN_CREATE_EXCL = 3;

    public static final String TEMP_FILE_EXT = ".dbxtmp";

    /**
     * Thumbnail sizes are the multiples of 8 from 8 to 40, so they all fit in bits 3 to 5, which
     * FILE_OPEN_THUMB_SIZE_MASK (56 = 8+16+32) covers.
     */
    public static int FILE_OPEN_THUMB_XS = 8;
    public static int FILE_OPEN_THUMB_S = 16;
    public static int FILE_OPEN_THUMB_M = 24;
    public static int FILE_OPEN_THUMB_L = 32;
    public static int FILE_OPEN_THUMB_XL = 40;
    public static int FILE_OPEN_THUMB_SIZE_MASK = 56;

    /**
     * JPG is the zero value of the format bit, so it cannot be told apart from "no format flag";
     * only PNG (64) sets a bit.
     */
    public static int FILE_OPEN_THUMB_JPG = 0;
    public static int FILE_OPEN_THUMB_PNG = 64;
    public static int FILE_OPEN_THUMB_FORMAT_MASK = 64;

    public static final int FILE_OPEN_PREFER_LATEST = 4;

    /**
     * File handles equal to this value are rejected by checkFileHandle before any native call.
     */
    public static final long INVALID_FILE_HANDLE = -1;

    // The following variables *must* be accessed under a lock on NativeClient.
    private SyncStatusListener mSyncStatusListener = null;
    /**
     * Keyed by PathListenerKey; a key is present exactly when the native side was told a callback
     * is set for that path and mode.
     */
    private final Map mPathListeners = new HashMap();
    /**
     * Keyed by the boxed Long file handle, both on insert in setFileListener and on lookup in
     * fileCallback, so the two always use the same key type.
     */
    private final Map mFileListeners = new HashMap();
    /**
     * Set to true in the constructor and back to false only once, by the first deinitialize call;
     * finalize reads it to decide whether to free the native client.
     */
    private boolean mIsInitialized = false;
    /**
     * Stays null until deinitialize; after that it is thrown by checkInitialized and, for shutdown
     * errors, by throwNativeException.
     */
    private NativeException mDeinitException = null;

    final CoreLogger mLog;
    private final NativeThreads mNativeThreads;
    private final Config mConfig;

    /** Handle to the native client. */
    private final long mCliHandle;
    /**
     * Kept so that temp files can be placed in the app's native library temp directory.
     */
    private final NativeApp mApp;

    /**
     * Tag for debugging
     */
    static final String TAG = NativeClient.class.getName();

    static {
        // The library has to be loaded first, because nativeClassInit is itself a native method.
        NativeLib.ensureLoaded();
        nativeClassInit();
    }

    /**
     * Throws NativeException when the cache directory or native client cannot be set up; in that
     * case mIsInitialized stays false and mDeinitException stays null, so finalize frees nothing.
     */
    NativeClient(NativeApp app, File cacheRoot, long maxCacheSizeBytes)
        throws NativeException
    {
        // Created first because doInitialize logs through mLog.
        mLog = new CoreLogger(app.getEnv());

        mConfig = new Config(cacheRoot, maxCacheSizeBytes);
        mApp = app;

        // mNativeThreads depends on this handle, so native init has to succeed before the threads
        // object is built.
        mCliHandle = doInitialize(mApp, mConfig);
        mNativeThreads = new NativeThreads(
                "NativeClient", nativeGetRunFuncs(), mCliHandle, mLog);
        // Set before initThreads so that the catch block's deinitialize call gets past its early
        // return and actually records the exception.
        mIsInitialized = true;

        try {
            mNativeThreads.initThreads();
        } catch (Throwable e) {
            // If the threads fail to start, the client is deinitialized before the error is
            // rethrown, so finalize frees it.
            deinitialize(new NativeException("initThreads", DbxError.INTERNAL,
                                             "Native threads failed to start."));
            throw e;
        }
    }

    /**
     * Prepares the cache directory before nativeInit so the native client starts with its cache
     * directory in place; a zero handle is treated as failure.
     */
    private long doInitialize(NativeApp app, Config config)
        throws NativeException
    {
        // Make sure that the cache directories are ready.
        CoreFileUtil.prepCacheDirectory(new File(config.cacheRoot));
        mLog.d(TAG, "Prepared cache dir '" + config.cacheRoot + "'.");

        long nativeClient = nativeInit(app.getNativeHandle(), config);
        if (0 == nativeClient) {
            throw new NativeException("nativeInit", DbxError.INTERNAL,
                                      "Invalid native client handle.");
        }

        return nativeClient;
    }

    /**
     * Deinitializes this client, setting the client to reject all
     * future calls with the given exception; the underlying native
     * client is freed later, on finalization.
     *
     * This method is safe to call more than once, however the
     * specific exception provided does not replace a prior
     * exception, if there already was one.  That is, the deinitializing
     * exception from the first such call is the one that is kept.
     *
     * @param deinitException what to set as the de-init exception; must not be <code>null</code>
     */
    public void deinitialize(NativeException deinitException) {
        // Checked before taking the lock so a null argument fails at once and never becomes the
        // stored exception that checkInitialized would throw.
        if (deinitException == null) {
            // This is a programming error.
            throw new IllegalArgumentException("deinitException shouldn't be null.");
        }

        synchronized (this) {
            // Later calls return here, so threads are interrupted and nativeDeinit is run at most
            // once per client.
            if (! mIsInitialized) {
                return;
            }

            mIsInitialized = false;
            mDeinitException = deinitException;

            // Clearing the listeners means callbacks that arrive after this point find nothing and
            // do nothing.
            mSyncStatusListener = null;
            mPathListeners.clear();
            mFileListeners.clear();
        }

        // Called without holding the lock on this client.
        mNativeThreads.interruptThreads();
        nativeDeinit(mCliHandle);
    }

    /**
     * Three cases: still initialized means deinitialize was never called and only an error is
     * logged; not initialized with no stored exception means the constructor failed before setting
     * the flag; otherwise threads are joined and the native client freed.
     */
    @Override protected void finalize() {
        if (mIsInitialized) {
            mLog.e(TAG, "NativeClient finalized without being deinitialized.");
        } else if (mDeinitException == null) {
            // Never deinitialized; nothing to free.
        } else {
            // Only join the threads and free once deinitialized.
            mNativeThreads.joinThreads();
            nativeFree(mCliHandle);
        }
    }

    public boolean isInitialized() {
        synchronized (this) {
            return mIsInitialized;
        }
    }

    public NativeApp getApp() {
        return mApp;
    }

    /**
     * Creates a temporary file in the native library's temporary directory.
     */
    public File createTempFile(String prefix) throws IOException {
        // Builds the name as prefix, random part and ".dbxtmp"; File.createTempFile throws
        // IllegalArgumentException if the prefix is shorter than three characters.
        return File.createTempFile(prefix, TEMP_FILE_EXT,
                                   mApp.getNativeLib().getTempDir());
    }

    /**
     * After deinitialize this does nothing, so a listener set then is never stored or registered
     * natively.
     */
    public synchronized void setSyncStatusListener(SyncStatusListener listener) {
        if (mIsInitialized) {
            mSyncStatusListener = listener;
            // The native side only needs to know whether a listener is set.
            nativeSetOrClearSyncStatusCallback(mCliHandle, listener != null);
        }
    }

    public synchronized void setPathListener(PathListenerKey key, PathListener listener) {
        if (mIsInitialized) {
            // Null removes the listener and counts as a change only if one was there; non-null
            // counts as a change only when no listener was stored before, so replacing a listener
            // swaps the Java object without another native call.
            boolean changed =
                (listener == null) ?
                (mPathListeners.remove(key) != null) :
                (mPathListeners.put(key, listener) == null);

            if (changed) {
                // The native side only needs to know whether a listener is set.
                nativeSetOrClearPathCallback(mCliHandle,
                                             key.path.getNativeHandle(),
                                             key.nativeMode,
                                             listener != null);
            }
        }
    }

    /**
     * Like most public operations below, this checks initialization first, so after deinitialize
     * it throws the stored deinit exception without touching the native handle.
     */
    public boolean hasSynced() throws NativeException {
        checkInitialized();
        return nativeHasSynced(mCliHandle);
    }

    public void awaitFirstSync() throws NativeException {
        checkInitialized();
        nativeAwaitFirstSync(mCliHandle);
    }

    public void syncNowAndWait() throws NativeException {
        checkInitialized();
        nativeSyncNowAndWait(mCliHandle);
    }

    public DbxSyncStatus getSyncStatus() throws NativeException {
        checkInitialized();
        return nativeGetSyncStatus(mCliHandle, new SyncStatusBuilder(this));
    }

    public List listFolder(DbxPath path) throws NativeException {
        checkInitialized();
        MetadataBuilder builder = new MetadataBuilder(this);
        nativeListFolder(mCliHandle, path.getNativeHandle(), builder);
        // Returns whatever the native call appended to the builder through addMetadata; an empty
        // list is returned if nothing was added.
        return builder.mMetadata;
    }

    public DbxFileInfo getFileInfo(DbxPath path) throws NativeException {
        checkInitialized();
        return nativeGetFileInfoFromPath(mCliHandle, path.getNativeHandle(),
                                         new MetadataBuilder(this));
    }

    /**
     * @param fileHandle handle of file to get status for
     * @throws NativeException if unable to get status.
     */
    public DbxFileStatus getFileStatus(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        // Passes false for requireNewStatus, which getNewerFileStatus sets to true.
        return nativeGetFileStatus(mCliHandle, fileHandle,
                                   new FileStatusBuilder(this),
                                   false);
    }

    /**
     * Like {@link #getFileStatus(long)}, but asks for newer status.
     *
     * @param fileHandle handle of file to get status for
     * @throws NativeException if unable to get status.
     */
    public DbxFileStatus getNewerFileStatus(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        return nativeGetFileStatus(mCliHandle, fileHandle,
                                   new FileStatusBuilder(this),
                                   true);
    }

    public synchronized void setFileListener(long fileHandle, FileListener listener) {
        if (mIsInitialized) {
            // An invalid handle throws IllegalArgumentException even though the method otherwise
            // ignores calls after deinitialize.
            checkFileHandle(fileHandle);

            // Same set-or-clear rule as setPathListener: the native callback is only switched when
            // a listener appears or disappears, not when one is replaced.
            boolean changed =
                (listener == null) ?
                (mFileListeners.remove(fileHandle) != null) :
                (mFileListeners.put(fileHandle, listener) == null);

            if (changed) {
                // The native side only needs to know whether a listener is set.
                nativeSetOrClearFileCallback(mCliHandle, fileHandle, listener != null);
            }
        }
    }

    /**
     * True when any thumbnail size or the PNG bit is set; for example THUMB_S (16) gives 16 & 120
     * = 16, so true, while FILE_OPEN_CREATE (1) gives 0, so false, and THUMB_JPG alone also gives
     * false since it is zero.
     */
    static boolean isOpenThumbFlags(int openFlags) {
        return (openFlags & (FILE_OPEN_THUMB_SIZE_MASK |
                             FILE_OPEN_THUMB_FORMAT_MASK)) != 0;
    }

    /**
     * No handle check here because the handle comes back from the native open.
     */
    public long openFileHandle(DbxPath path, int nativeFlags) throws NativeException {
        checkInitialized();
        return nativeOpenFile(mCliHandle, path.getNativeHandle(), nativeFlags);
    }

    public void closeFileHandle(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        nativeCloseFile(mCliHandle, fileHandle);
    }

    public boolean updateFileHandle(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        return nativeUpdateFile(mCliHandle, fileHandle);
    }

    public DbxFileInfo getFileInfo(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        return nativeGetFileInfoFromHandle(mCliHandle, fileHandle,
                                           new MetadataBuilder(this));
    }

    public void awaitFileReady(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        nativeAwaitFileReady(mCliHandle, fileHandle);
    }

    public File getReadFile(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        // The native call returns a path string, which is wrapped in a File for the caller.
        return new File(nativeReadFile(mCliHandle, fileHandle));
    }

    public void closeReadFile(long fileHandle) throws NativeException {
        checkInitialized();
        checkFileHandle(fileHandle);
        nativeReadFileRelease(mCliHandle, fileHandle);
    }

    public void writeFile(long fileHandle, File realFile, boolean gulp)
        throws NativeException
    {
        checkInitialized();
        checkFileHandle(fileHandle);
        // Only the path of realFile is passed on; the native side reads the file itself.
        nativeWriteFile(mCliHandle, fileHandle,
                        realFile.getPath(), gulp);
    }

    public void createFolders(DbxPath path) throws NativeException {
        checkInitialized();
        nativeCreateFolders(mCliHandle, path.getNativeHandle());
    }

    public void recursiveDelete(DbxPath path) throws NativeException {
        checkInitialized();
        nativeRecursiveDelete(mCliHandle, path.getNativeHandle());
    }

    public void recursiveMove(DbxPath src, DbxPath dst) throws NativeException {
        checkInitialized();
        nativeRecursiveMove(mCliHandle, src.getNativeHandle(), dst.getNativeHandle());
    }

    public URL fetchShareLink(DbxPath path, boolean authenticate)
        throws NativeException
    {
        checkInitialized();
        String urlAsString =
            nativeFetchShareLink(mCliHandle, path.getNativeHandle(), authenticate);
        // A string that java.net.URL cannot parse is reported as a SERVER-category NativeException
        // carrying the bad string.
        try {
            return new URL(urlAsString);
        } catch (MalformedURLException ex) {
            throw new NativeException("fetchShareLink", DbxError.SERVER,
                                      "Server returned illegal URL: " + urlAsString);
        }
    }

    /**
     * Synchronized so the flag and the stored exception are read together with the state that
     * deinitialize writes under the same lock.
     */
    synchronized void checkInitialized() throws NativeException {
        if (!mIsInitialized) {
            throw mDeinitException;
        }
    }

    /**
     * Throws an unchecked IllegalArgumentException rather than NativeException, so a bad handle is
     * reported differently from a native failure.
     */
    private static void checkFileHandle(long fileHandle) {
        if (INVALID_FILE_HANDLE == fileHandle) {
            throw new IllegalArgumentException("Invalid file handle.");
        }
    }

    private native static void nativeClassInit();
    private native long nativeInit(long app, Config config);
    private native void nativeDeinit(long client);
    private native void nativeFree(long client);

    // --------------------------------------------------------------------------------
    // Callbacks

    private void syncStatusCallback() {
        // Reads the listener under the lock but calls it outside, so the listener code runs
        // without holding this client's lock; RuntimeExceptions and Errors are handed to
        // CoreAssert and not passed back to native code.
        try {
            SyncStatusListener listener;
            synchronized (this) {
                listener = mSyncStatusListener;
            }
            if (listener != null) {
                listener.onSyncStatusChange();
            }
        } catch (RuntimeException e) {
            CoreAssert.uncaughtExceptionInCallback(e, mLog, TAG);
        } catch (Error e) {
            CoreAssert.uncaughtExceptionInCallback(e, mLog, TAG);
        }
    }

    private void pathCallback(long nativePath, int nativeMode) {
        try {
            // A fresh key is built from the native path and mode; the HashMap lookup finds a
            // listener only if this key is equal, by equals and hashCode, to the key that
            // setPathListener stored.
            DbxPath dbxPath = new DbxPath(nativePath);
            PathListenerKey key = new PathListenerKey(dbxPath, nativeMode);
            PathListener listener;
            synchronized (this) {
                listener = (PathListener)mPathListeners.get(key);
            }
            if (listener != null) {
                listener.onPathChange(key);
            }
        } catch (RuntimeException e) {
            CoreAssert.uncaughtExceptionInCallback(e, mLog, TAG);
        } catch (Error e) {
            CoreAssert.uncaughtExceptionInCallback(e, mLog, TAG);
        }
    }

    private void fileCallback(long fileHandle) {
        try {
            FileListener listener;
            synchronized (this) {
                // The long handle is boxed to a Long for the lookup, matching how setFileListener
                // stored it.
                listener = (FileListener)mFileListeners.get(fileHandle);
            }
            if (listener != null) {
                listener.onFileChange();
            }
        } catch (RuntimeException e) {
            CoreAssert.uncaughtExceptionInCallback(e, mLog, TAG);
        } catch (Error e) {
            CoreAssert.uncaughtExceptionInCallback(e, mLog, TAG);
        }
    }

    /**
     * Called only by the native code.
     */
    private synchronized void throwNativeException(
        String function, int errorCode, String errorMessage) throws NativeException {

        // Just throw the de-init exception if the error is "shutdown" and we
        // have a de-init exception.
        if (DbxError.SHUTDOWN.getNativeCode() == errorCode &&
            mDeinitException != null) {
            // After deinitialize, a native shutdown error is replaced by the exception given to
            // deinitialize, so callers see the reason the client was shut down rather than a
            // generic shutdown.
            throw mDeinitException;
        }

        // Any other error, or a shutdown before deinitialize, becomes a new NativeException built
        // from the native function name, code and message.
        throw new NativeException(function, errorCode, errorMessage);
    }

    // Native Functions

    private native long nativeGetRunFuncs();
    private native boolean nativeHasSynced(long client);
    private native void nativeAwaitFirstSync(long client);
    private native void nativeSyncNowAndWait(long client);
    private native DbxSyncStatus nativeGetSyncStatus(long client, SyncStatusBuilder builder);
    private native void nativeListFolder(long client, long path, MetadataBuilder builder);
    private native DbxFileInfo nativeGetFileInfoFromPath(long client, long path, MetadataBuilder builder);
    private native DbxFileInfo nativeGetFileInfoFromHandle(long client, long handle, MetadataBuilder builder);
    private native DbxFileStatus nativeGetFileStatus(long client, long handle, FileStatusBuilder builder, boolean requireNewStatus);
    private native long nativeOpenFile(long client, long path, int nativeFlags);
    private native void nativeCloseFile(long client, long handle);
    private native void nativeWriteFile(long client, long handle, String path, boolean gulp);
    private native void nativeAwaitFileReady(long client, long handle);
    private native String nativeReadFile(long client, long handle);
    private native void nativeReadFileRelease(long client, long handle);
    private native boolean nativeUpdateFile(long client, long handle);
    private native void nativeCreateFolders(long client, long path);
    private native void nativeRecursiveDelete(long client, long path);
    private native void nativeRecursiveMove(long client, long fromPath, long toPath);
    private native void nativeSetOrClearSyncStatusCallback(long client, boolean set);
    private native void nativeSetOrClearPathCallback(long client, long path, int nativeMode, boolean set);
    private native void nativeSetOrClearFileCallback(long client, long handle, boolean set);
    private native String nativeFetchShareLink(long appHandle, long path, boolean log_in);

    /**
     * Object passed into the native code for putting together file
     * status.  This is only to construct a DbxFileStatus.
     */
    static class FileStatusBuilder
    {
        // Pending operation codes reported by the native code.
        private static final int NATIVE_OP_IDLE = 0;
        /**
         * These codes are mapped by xlateOp; any other value from native code makes it throw.
         */
        private static final int NATIVE_OP_DOWNLOAD = 1;
        private static final int NATIVE_OP_UPLOAD = 2;

        final NativeClient client;

        public FileStatusBuilder(NativeClient client)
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
                // is wrapped in a NativeException and converted by DbxException.from.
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
                // Logged through CoreAssert and then rethrown, so the failure still propagates out
                // of this builder method.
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

        private DbxFileStatus.PendingOperation xlateOp(int pendingOpState)
        {
            DbxFileStatus.PendingOperation result;
            switch (pendingOpState)
            {
            case NATIVE_OP_IDLE:
                result = DbxFileStatus.PendingOperation.NONE;
                break;

            case NATIVE_OP_DOWNLOAD:
                result = DbxFileStatus.PendingOperation.DOWNLOAD;
                break;

            case NATIVE_OP_UPLOAD:
                result = DbxFileStatus.PendingOperation.UPLOAD;
                break;

            // An unknown op code is logged and thrown as a RuntimeException; createStatus then
            // catches it, logs it through CoreAssert and rethrows it.
            default:
                throw CoreLogger.getGlobal().logAndThrow(
                        NativeClient.TAG,
                        new RuntimeException("Unhandled native pending op state: " +
                                        pendingOpState));
            }

            return result;
        }
    }

    /**
     * Called by the native code to build up metadata objects.
     */
    static class MetadataBuilder
    {
        final NativeClient client;

        /**
         * Filled by addMetadata and returned directly by listFolder; each builder is created fresh
         * per call, so entries from separate calls do not mix.
         */
        public final ArrayList mMetadata;

        public MetadataBuilder(NativeClient client)
        {
            this.client = client;
            mMetadata = new ArrayList();
        }

        public void addMetadata(long pathHandle,
                                boolean isFolder,
                                long contentSize,
                                long folderMtimeSeconds,
                                long contentMtimeSeconds,
                                boolean isDeleted,
                                String contentType)
        {
            try
            {
                // addMetadata goes through createMetadata, so a failure is handed to CoreAssert in
                // createMetadata and again here before it is rethrown.
                mMetadata.add(
                        createMetadata(pathHandle, isFolder,
                                contentSize, folderMtimeSeconds,
                                contentMtimeSeconds, isDeleted, contentType));
            }
            catch (RuntimeException e)
            {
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

        public DbxFileInfo createMetadata(long pathHandle,
                                              boolean isFolder,
                                              long filesize,
                                              long folderMtimeSeconds,
                                              long contentMtimeSeconds,
                                              boolean isDeleted,
                                              String contentType)
        {
            try
            {
                // Also used directly, apart from addMetadata, to return a single DbxFileInfo from
                // the getFileInfo calls.
                return doCreate(pathHandle, isFolder, filesize,
                                     folderMtimeSeconds,
                                     contentMtimeSeconds, isDeleted,
                                     contentType);
            }
            catch (RuntimeException e)
            {
                CoreAssert.uncaughtExceptionInCallback(e,
                        client.mLog, NativeClient.TAG);
                throw e;
            }
            catch (Error e)
            {
                CoreAssert.uncaughtExceptionInCallback(e,
                        client.mLog, NativeClient.TAG);
                throw e;
            }
        }

        private DbxFileInfo doCreate(long pathHandle,
                                         boolean isFolder,
                                         long contentSize,
                                         long folderMtimeSeconds,
                                         long contentMtimeSeconds,
                                         boolean isDeleted,
                                         String contentType)
        {
            // Folders take their time from folderMtimeSeconds and files from contentMtimeSeconds;
            // the other value is ignored.
            long contentMtimeSecs = isFolder ? folderMtimeSeconds
                                   : contentMtimeSeconds;
            // Seconds are turned into the milliseconds Date expects; for example 1500 seconds
            // becomes new Date(1500000).
            return new DbxFileInfo(new DbxPath(pathHandle),
                                            isFolder,
                                            contentSize,
                                            new Date(contentMtimeSecs * 1000),
                                            isDeleted,
                                            contentType);
        }
    }
}
