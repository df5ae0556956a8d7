package com.cc.promote.link;

import android.content.Context;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a promotion URL's redirects in the background until it reaches a store page, then hands
 * that link to the listener on the main thread (through the given view).
 */
public class LinkLoader {

    /**
     * Called on the main thread, through View.post.
     */
    public interface LoadListener {
        void onLinkLoaded(StoreLink link);
    }

    private LoadListener listener;
    private volatile boolean cancelled;

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * A load already running still resolves, but its result is dropped.
     */
    public void reset() {
        cancelled = true;
        listener = null;
    }

    /**
     * The listener is read now, so a later setListener does not change where this result goes.
     */
    public void load(Context context, final String url, final View view) {
        cancelled = false;
        final LoadListener target = listener;
        new Thread(() -> {
            StoreLink link = resolve(url);
            // Nothing is posted once reset was called or without a view; a null link is still
            // delivered.
            if (!cancelled && target != null && view != null) {
                view.post(() -> target.onLinkLoaded(link));
            }
        }).start();
    }

    private static StoreLink resolve(String url) {
        try {
            // At most 10 hops; a response without Location ends the chain and gives null.
            for (int i = 0; i < 10 && url != null; i++) {
                if (url.startsWith("market://") || url.contains("play.google.com/store")) {
                    return new StoreLink(url);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are read by hand so each hop can be checked for a store link.
                connection.setInstanceFollowRedirects(false);
                String next = connection.getHeaderField("Location");
                connection.disconnect();
                // A relative Location is resolved against the URL it came from.
                url = next == null ? null : new URL(new URL(url), next).toString();
            }
        } catch (Exception e) {
            // Any network or URL failure gives null.
            e.printStackTrace();
        }
        return null;
    }
}
