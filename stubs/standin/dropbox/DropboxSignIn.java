package standin.dropbox;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import java.io.IOException;

/**
 * Stand-in for Dropbox's sign-in page (it cannot be reached here): the stand-in server signs the
 * user in and the token is handed back to the SDK's AuthActivity result, as the real page's
 * redirect does.
 */
public final class DropboxSignIn {

    private DropboxSignIn() {
    }

    public static void signIn(String displayName) throws IOException {
        String token = DropboxServer.start().signIn(displayName);
        Intent result = new Intent();
        result.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
        result.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token);
        result.putExtra(AuthActivity.EXTRA_UID, Integer.toHexString(token.hashCode()));
        AuthActivity.result = result;
    }
}
