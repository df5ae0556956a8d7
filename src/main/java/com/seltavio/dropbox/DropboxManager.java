/*
 * Links a Dropbox account through the SDK's OAuth flow and uploads or downloads single files,
 * reporting each outcome to a DropboxListener. Its state lives in DropboxPrefs, so the token,
 * account name and pending link type outlive this object and the process. Network calls run on new
 * threads and post a message to MessageHandler, which calls the listener on the thread that
 * created the manager and then clears the link type. Callers call startLink, then checkAuthResult
 * once the authentication screen returns. Without a token the client is null, and uploadFile or
 * downloadFile report failure 10011.
 */
package com.seltavio.dropbox;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxFiles;
import com.dropbox.core.v2.DbxUsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class DropboxManager {

    private DropboxClient client;
    private Context context;
    private DropboxListener listener;
    /**
     * 0 means no link is in progress; startLink sets it and every handled message clears it.
     */
    private int linkType;
    private String appKey;
    private File localFile;

    /**
     * Handler() binds to the Looper of the constructing thread, so the manager must be created on
     * a thread that has one, normally the main thread.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private static class MessageHandler extends Handler{
        /**
         * Held weakly so that pending messages do not keep the manager alive; once it is
         * collected, messages are dropped.
         */
        private WeakReference<DropboxManager> manager;

        public  MessageHandler(DropboxManager manager){
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DropboxManager m = this.manager.get();
            if(m == null){
                return;
            }

            // what codes: 0 link success, 1 link failure, 2 upload success, 3 upload failure, 4
            // download success, 5 download failure. On failures arg1 carries the error code and
            // obj an optional message.
            switch (msg.what){
                case 0:
                    if (m.listener != null) {
                        m.listener.onLinkSuccess(m.getLinkType());
                    }
                    break;
                case 1:
                    // A failure without a message still reaches the listener, with an empty text.
                    String msgStr ="";
                    if (msg.obj!= null){
                        msgStr =(String)msg.obj;
                        Log.d("DropboxManager","Dropbox Link failed:" + msg.obj);
                    }
                    if(m.listener != null){
                        m.listener.onLinkFailure(m.getLinkType(),new DropboxException(msgStr,msg.arg1));
                    }
                    break;

                case 2:
                    if(m.listener != null){
                        m.listener.onUploadSuccess();
                    }
                    break;
                case 3:
                    msgStr ="";
                    if (msg.obj!= null){
                        msgStr =(String)msg.obj;
                        Log.d("DropboxManager","Dropbox Upload failed:" + msg.obj);
                    }
                    if(m.listener != null){
                        m.listener.onUploadFailure(new DropboxException(msgStr,msg.arg1));
                    }
                    break;
                case 4:
                    if(m.listener != null){
                        m.listener.onDownloadSuccess();
                    }
                    break;
                case 5:
                    msgStr ="";
                    if (msg.obj!= null){
                        msgStr =(String)msg.obj;
                        Log.d("DropboxManager","Dropbox Download failed:" + msg.obj);
                    }
                    if(m.listener != null){
                        m.listener.onDownloadFailure(new DropboxException(msgStr,msg.arg1));
                    }
                    break;
            }
            // Runs after every message, uploads and downloads included, so the link type is always
            // read before it is cleared.
            m.resetLinkType();
        }
    }

    public DropboxManager(Context context,String appKey){
        this.context = context;
        this.appKey  = appKey;
        Log.d("DropboxManager","init dropbox sync manager");
        // An already stored token builds the client at once; otherwise the client is built after
        // checkAuthResult obtains a token.
        if(isLinked()) {
            initClient();
        }
    }

    private void initClient(){
        Log.d("DropboxManager","init dropbox whith access token");
        client = new DropboxClient(context,DropboxPrefs.getInstance().getAccessToken(context));
    }

    public void setListener(DropboxListener listener){
        this.listener = listener;
    }

    public void startLink(int typeCode)
    {
        linkType = typeCode;
        // Persisted because the OAuth screen may outlive this process; getLinkType reads it back.
        DropboxPrefs.getInstance().setLinkType(context,linkType);
        Log.d("DropboxManager", "Start dropbox oauth");

        // With a token already stored, no new authentication is started; the account is fetched
        // again, which reports link success or failure.
        if(TextUtils.isEmpty(DropboxPrefs.getInstance().getAccessToken(context))){
            Auth.startOAuth2Authentication(context, appKey);
        }
        else{
            fetchCurrentUser();
        }
    }

    public int getLinkType(){
        // An in-memory 0 falls back to the stored value, for example when a fresh manager is made
        // while OAuth was in progress.
        if(linkType == 0){
            linkType = DropboxPrefs.getInstance().getLinkType(context);
        }
        return linkType;
    }

    public void resetLinkType(){
        linkType = 0;
        DropboxPrefs.getInstance().setLinkType(context,0);
    }

    public void unlink(){
        Log.d("DropboxManager", "Unlink dropbox account");
        // Cleared with empty strings rather than removed, which hasAccessToken treats as no token.
        DropboxPrefs.getInstance().setAccessToken(context,"");
        DropboxPrefs.getInstance().setCurrentUser(context, "");
        DropboxPrefs.getInstance().setLinkType(context,0);
    }

    public boolean isLinked(){
        return hasAccessToken();
    }

    public boolean hasAccessToken(){
        return !TextUtils.isEmpty(DropboxPrefs.getInstance().getAccessToken(context));
    }

    public String getCurrentUser(){
        return DropboxPrefs.getInstance().getCurrentUser(context);
    }


    public void checkAuthResult(){
        // Once a token is stored this returns at once, so calling it again after linking has no
        // effect.
        if(hasAccessToken()){
            return;
        }
        Log.d("DropboxManager","Check dropbox auth result");
        String accessToken = Auth.getOAuth2Token();

        // A null token after a started link, e.g. when the user cancelled, reports code 10001
        // directly on the caller's thread, once.
        if(accessToken ==null){
            if(listener != null && getLinkType() != 0){
                Log.d("DropboxManager","dropbox auth failed");
                listener.onLinkFailure(getLinkType(),new DropboxException("Get access token failed.", 10001));
                resetLinkType();
            }
        }else{
            Log.d("DropboxManager","Get access token");
            DropboxPrefs.getInstance().setAccessToken(context,accessToken);
            restoreSession();
        }
    }

    private void restoreSession(){
        // initClient must come first, since fetchCurrentUser reads the client field from its
        // thread.
        initClient();
        fetchCurrentUser();
    }

    private void fetchCurrentUser(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Log.d("DropboxManager", "Get dropbox current user...");
                        DbxUsers.FullAccount account = client.getUsers().getCurrentAccount();
                        // The name is stored before message 0 is sent, so listeners can read it
                        // through getCurrentUser.
                        DropboxPrefs.getInstance().setCurrentUser(context, account.name.displayName);
                        Log.d("DropboxManager","link type:"+linkType);
                        handler.sendEmptyMessage(0);
                        Log.d("DropboxManager", "Get dropbox current user success:" + account.name.displayName);
                    }
                    catch (DbxException e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = 10002;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);

                        // A rejected token is cleared so that the next startLink restarts OAuth
                        // instead of reusing it; this happens after the failure is posted.
                        if(e.getMessage().contains("invalid_access_token")) {
                            DropboxPrefs.getInstance().setAccessToken(context, "");
                            DropboxPrefs.getInstance().setCurrentUser(context, "");
                        }
                    }
                }
            }).start();
    }

    public void uploadFile(final File localFile,final String remotePath){
        this.localFile = localFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream inputStream = null;
                try{
                    Log.d("DropboxManager", "backup file to  dropbox");
                    inputStream = new FileInputStream(localFile);
                    // Remote paths are made absolute by a leading slash, so remotePath backup.zip
                    // becomes /backup.zip; overwrite mode replaces any file already there.
                    client.getFiles().uploadBuilder("/"+remotePath)
                            .mode(DbxFiles.WriteMode.overwrite)
                            .run(inputStream);

                    handler.sendEmptyMessage(2);
                    Log.d("DropboxManager", "backup file to  dropbox success.");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    msg.arg1 = 10011;
                    handler.sendMessage(msg);
                    Log.d("DropboxManager", "backup file to  dropbox failed");
                }
                finally {
                    if(inputStream != null){
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public void downloadFile(File localFile,final String remotePath){
        this.localFile = localFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                try{
                    // A path naming a folder returns folder metadata, fails this cast and is
                    // reported as code 10011 by the catch below.
                    DbxFiles.FileMetadata metadata = (DbxFiles.FileMetadata)client.getFiles().getMetadata("/"+remotePath);
                    if(metadata == null){
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.obj = "File not exist on dropbox";
                        msg.arg1 = 10021;
                        handler.sendMessage(msg);
                        return;
                    }
                    // The local file is opened only once the remote one is found.
                    outputStream = new FileOutputStream(localFile);
                    // rev pins the download to the revision the metadata just reported.
                    client.getFiles().downloadBuilder("/"+remotePath).rev(metadata.rev).run(outputStream);
                    handler.sendEmptyMessage(4);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = e.getMessage();
                    // Codes: 10021 when no metadata came back, 10011 for every thrown exception.
                    msg.arg1 = 10011;
                    handler.sendMessage(msg);
                }
                finally {
                    if(outputStream != null){
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

}
