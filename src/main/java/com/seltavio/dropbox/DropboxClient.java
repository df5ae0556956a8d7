/*
 * Wraps a Dropbox v2 client built from a stored access token, identifying requests by the app's
 * package name and the device's default locale, and exposes its files and users route groups.
 */
package com.seltavio.dropbox;

import android.content.Context;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxFiles;
import com.dropbox.core.v2.DbxUsers;

import java.util.Locale;

public class DropboxClient {

    private DbxClientV2 client;

    public DropboxClient(Context context, String accessToken) {
        String locale = Locale.getDefault().toString();
        DbxRequestConfig config = new DbxRequestConfig(context.getPackageName(), locale, StandardHttpRequestor.Instance);
        // DbxHost.Default points at the public Dropbox API servers.
        client = new DbxClientV2(config,accessToken, DbxHost.Default);
    }
    public  DbxFiles getFiles()
    {
        return client == null ? null:client.files;
    }
    public  DbxUsers getUsers()
    {
        return  client == null ? null:client.users;
    }
}
