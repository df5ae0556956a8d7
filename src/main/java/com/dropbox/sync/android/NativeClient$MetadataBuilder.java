package com.dropbox.sync.android;

import java.util.ArrayList;
import java.util.Date;

/**
 * Called by the native code to build up metadata objects.
 */
class NativeClient$MetadataBuilder
{
    final NativeClient client;

    /**
     * Filled by addMetadata as the native code lists a folder; listFolder returns this same list.
     */
    public final ArrayList mMetadata;

    public NativeClient$MetadataBuilder(NativeClient client)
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
            // Each entry is appended in the order the native code sends it.
            mMetadata.add(
                    createMetadata(pathHandle, isFolder,
                            contentSize, folderMtimeSeconds,
                            contentMtimeSeconds, isDeleted, contentType));
        }
        catch (RuntimeException e)
        {
            // Logged at this callback boundary and then rethrown, so the native side sees the
            // failure.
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
            // Called by addMetadata and also directly from native code, which is why it has its
            // own logging around doCreate.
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
        // Folders use the folder mtime and files the content mtime; the other value is ignored.
        long contentMtimeSecs = isFolder ? folderMtimeSeconds
                               : contentMtimeSeconds;
        return new DbxFileInfo(new DbxPath(pathHandle),
                                        isFolder,
                                        contentSize,
                                        new Date(contentMtimeSecs * 1000),
                                        isDeleted,
                                        contentType);
    }
}
