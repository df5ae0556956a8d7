/*
 * Keeps the Dropbox access token, the account's display name and the pending link type in the
 * app-private shared preferences file named Dropbox, behind a lazily created singleton. Writes use
 * apply, so they reach memory at once and disk in the background.
 */
package com.seltavio.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

public class DropboxPrefs {
    public static  DropboxPrefs getInstance(){
        return  InstanceHolder.instance;
    }

    private static class InstanceHolder{
        public static DropboxPrefs instance = new DropboxPrefs();
    }

    private SharedPreferences prefs(Context context){
        return  context.getSharedPreferences("Dropbox", Context.MODE_PRIVATE);
    }

    private String Key_AccessToken = "AccessToken";
    /**
     * Returns null when no token was ever stored and an empty string after unlink; callers treat
     * both as unlinked through TextUtils.isEmpty.
     */
    public String getAccessToken(Context context) {
        return prefs(context).getString(Key_AccessToken, null);
    }

    public void setAccessToken(Context context,String accessToken){
        prefs(context).edit().putString(Key_AccessToken,accessToken).apply();
    }

    private String Key_CurrentUser = "CurrentUser";
    public String getCurrentUser(Context context) {
        return prefs(context).getString(Key_CurrentUser, null);
    }

    public void setCurrentUser(Context context, String name){
        prefs(context).edit().putString(Key_CurrentUser,name).apply();
    }

    private String Key_LinkType = "LinkType";
    public int getLinkType(Context context) {
        return prefs(context).getInt(Key_LinkType, 0);
    }

    public void setLinkType(Context context, int code){
        prefs(context).edit().putInt(Key_LinkType,code).apply();
    }

}
