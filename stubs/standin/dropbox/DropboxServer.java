package standin.dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for Dropbox's API server (Dropbox cannot be reached here), on 127.0.0.1: it answers
 * the v2 calls the app makes (current account, upload, metadata, download) for the accounts it
 * signed in, and really stores and returns the uploaded bytes. Requests reach it through
 * DropboxRouting.
 */
public class DropboxServer {

    private static DropboxServer instance;

    private final HttpServer server;
    private final Map<String, String> accountsByToken = new HashMap<>();
    // Keyed by account name and lower-case path.
    private final Map<String, StoredFile> files = new HashMap<>();
    private int revisions;

    private static final class StoredFile {
        final String name;
        final byte[] content;
        final String rev;
        final Date modified;

        StoredFile(String name, byte[] content, String rev, Date modified) {
            this.name = name;
            this.content = content;
            this.rev = rev;
            this.modified = modified;
        }
    }

    /** Starts the server once and routes the SDK's Dropbox hosts to it. */
    public static synchronized DropboxServer start() throws IOException {
        if (instance == null) {
            instance = new DropboxServer();
            DropboxRouting.install(instance.getPort());
        }
        return instance;
    }

    private DropboxServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The sign-in: makes an account with this display name and returns its access token. */
    public synchronized String signIn(String displayName) {
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, displayName);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String account = auth == null ? null : accountsByToken.get(auth.replaceFirst("^Bearer ", ""));
            byte[] body = readAll(exchange.getRequestBody());
            if (account == null) {
                send(exchange, 401, "{\"error_summary\": \"invalid_access_token/\", "
                        + "\"error\": {\".tag\": \"invalid_access_token\"}}");
                return;
            }
            String route = exchange.getRequestURI().getPath().replaceFirst("^/2-beta-2/", "");
            switch (route) {
                case "users/get_current_account":
                    send(exchange, 200, accountJson(account).toString());
                    break;
                case "files/upload": {
                    String path = arg(exchange).getString("path");
                    StoredFile file = new StoredFile(path.substring(path.lastIndexOf('/') + 1), body,
                            String.format("%09x", ++revisions), new Date());
                    // Always replaces a file at the same path, whatever mode the argument names.
                    // Dropbox honours the mode, and its default add mode does not overwrite a
                    // different file.
                    files.put(account + path.toLowerCase(Locale.ROOT), file);
                    send(exchange, 200, metadataJson(path, file).toString());
                    break;
                }
                case "files/get_metadata": {
                    String path = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("path");
                    StoredFile file = files.get(account + path.toLowerCase(Locale.ROOT));
                    if (file == null) {
                        notFound(exchange);
                    } else {
                        send(exchange, 200, metadataJson(path, file).toString());
                    }
                    break;
                }
                case "files/download": {
                    JSONObject arg = arg(exchange);
                    String path = arg.getString("path");
                    StoredFile file = files.get(account + path.toLowerCase(Locale.ROOT));
                    if (file == null || (arg.has("rev") && !arg.getString("rev").equals(file.rev))) {
                        notFound(exchange);
                    } else {
                        exchange.getResponseHeaders().add("Dropbox-API-Result", metadataJson(path, file).toString());
                        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                        exchange.sendResponseHeaders(200, file.content.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(file.content);
                        }
                    }
                    break;
                }
                default:
                    send(exchange, 400, "Unknown route: " + route);
            }
        } catch (JSONException e) {
            send(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private static JSONObject arg(HttpExchange exchange) throws JSONException {
        return new JSONObject(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
    }

    private static JSONObject accountJson(String displayName) throws JSONException {
        JSONObject name = new JSONObject().put("given_name", displayName).put("surname", "")
                .put("familiar_name", displayName).put("display_name", displayName);
        return new JSONObject().put("account_id", String.format("dbid:%035x", displayName.hashCode()))
                .put("name", name).put("email", "user@localhost").put("locale", "en")
                .put("referral_link", "https://localhost/referral").put("is_paired", false)
                .put("account_type", new JSONObject().put(".tag", "basic")).put("country", "US");
    }

    private static JSONObject metadataJson(String path, StoredFile file) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Here the id changes with every upload, and both times are the upload time. At Dropbox, a
        // file id stays the same across revisions, and client_modified can come from the upload
        // argument.
        return new JSONObject().put(".tag", "file").put("name", file.name)
                .put("path_lower", path.toLowerCase(Locale.ROOT)).put("id", "id:" + file.rev)
                .put("client_modified", format.format(file.modified))
                .put("server_modified", format.format(file.modified))
                .put("rev", file.rev).put("size", file.content.length);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 409, "{\"error_summary\": \"path/not_found/\", "
                + "\"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
