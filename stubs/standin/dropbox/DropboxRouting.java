package standin.dropbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in network route for Dropbox (its hosts cannot be reached here): the JVM's https handler
 * sends the SDK's requests for api.dropbox.com and api-content.dropbox.com to the stand-in server
 * on this machine, whose port the system property dropbox.standin.port gives. No other https host
 * is reachable.
 */
public final class DropboxRouting {

    private DropboxRouting() {
    }

    static void install(int port) {
        System.setProperty("dropbox.standin.port", String.valueOf(port));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadyInstalled) {
            // Set by an earlier start in this JVM; it reads the port from the property.
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            if (!url.getHost().endsWith("dropbox.com")) {
                throw new IOException("No route to " + url.getHost() + " from here");
            }
            URL target = new URL("http", "127.0.0.1", Integer.getInteger("dropbox.standin.port"), url.getFile());
            return new RoutedConnection(url, (HttpURLConnection) target.openConnection());
        }
    }

    /** An https connection as the SDK expects it, carried over plain http to the stand-in. */
    private static final class RoutedConnection extends HttpsURLConnection {
        private final HttpURLConnection target;

        RoutedConnection(URL url, HttpURLConnection target) {
            super(url);
            this.target = target;
        }

        @Override public void connect() throws IOException { target.connect(); }
        @Override public void disconnect() { target.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { target.setRequestMethod(method); }
        @Override public void setDoOutput(boolean doOutput) { target.setDoOutput(doOutput); }
        @Override public void setConnectTimeout(int timeout) { target.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { target.setReadTimeout(timeout); }
        @Override public void setUseCaches(boolean useCaches) { target.setUseCaches(useCaches); }
        @Override public void setAllowUserInteraction(boolean allow) { target.setAllowUserInteraction(allow); }
        @Override public void addRequestProperty(String key, String value) { target.addRequestProperty(key, value); }
        @Override public void setRequestProperty(String key, String value) { target.setRequestProperty(key, value); }
        @Override public void setChunkedStreamingMode(int chunkLength) { target.setChunkedStreamingMode(chunkLength); }
        @Override public void setFixedLengthStreamingMode(int length) { target.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { target.setFixedLengthStreamingMode(length); }
        @Override public OutputStream getOutputStream() throws IOException { return target.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return target.getInputStream(); }
        @Override public InputStream getErrorStream() { return target.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return target.getResponseCode(); }
        @Override public String getHeaderField(String name) { return target.getHeaderField(name); }
        /** Header names in lower case, as Dropbox sends them (the local server capitalises them). */
        @Override public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : target.getHeaderFields().entrySet()) {
                headers.put(header.getKey() == null ? null : header.getKey().toLowerCase(Locale.ROOT), header.getValue());
            }
            return headers;
        }
        /**
         * Gives a fixed name and no certificates, even before connect(). A real https connection
         * throws when asked before connecting, and otherwise gives the negotiated suite and the
         * server's chain.
         */
        @Override public String getCipherSuite() { return "stand-in"; }
        @Override public Certificate[] getLocalCertificates() { return new Certificate[0]; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
    }
}
