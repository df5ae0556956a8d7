/*
 * Callbacks for link, upload and download results, each with a success and a failure method.
 */
package com.seltavio.dropbox;

public interface DropboxListener {
    void onUploadSuccess();
    void onUploadFailure(DropboxException e);
    void onLinkSuccess(int linkType);
    void onLinkFailure(int linkType, DropboxException e);
    void onDownloadSuccess();
    void onDownloadFailure(DropboxException e);
}
