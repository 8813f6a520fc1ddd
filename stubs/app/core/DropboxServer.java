/*
 * A local HTTP server whose handle() splits requests between the token endpoint and the API
 * routes. The token endpoint trades a code from signIn() or a refresh token for an access token.
 * The API routes need a bearer token and act on files under root or home. Tokens, cursor snapshots
 * and upload sessions are kept in maps on the instance, and cursors and session ids share one
 * counter.
 */
package app.core;

/*
 * Stand-in for Dropbox's servers (api and content endpoints, and the token endpoint of its
 * OAuth sign-in), which can't be had here. It keeps the account's files in a local folder and
 * answers, over HTTP on 127.0.0.1, the calls the served dropbox-core-sdk makes for the code.
 * A test starts it; it sets the system property "dropbox.server.url", which DropboxConnection
 * reads to send the SDK's requests there. The sign-in page is signIn(): it answers the SDK's web
 * sign-in address, for the user who signs in, with the redirect the app receives; the token
 * endpoint gives tokens only for the codes it issued, and the account is that user's.
 * A team account keeps its team space in the folder and the user's home in "Home" inside it.
 */

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DropboxServer {
    private static final String PROPERTY = "dropbox.server.url";
    private final HttpServer server;
    private final File root;
    private final File home;
    private final boolean team;
    private final Gson gson = new Gson();
    // codes, access and refresh tokens, each with the user it was given to: {name, email}
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> snapshots = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> sessions = new HashMap<>();
    private int counter;

    public DropboxServer(File root, boolean team) throws IOException {
        this.root = root;
        this.home = team ? new File(root, "Home") : root;
        this.home.mkdirs();
        this.team = team;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(PROPERTY);
    }

    /** Refresh tokens given out so far stop working, as when the user revokes the app. */
    public void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** Cursors given out so far are refused with a reset error, as the server may do at any time. */
    public void resetCursors() {
        snapshots.clear();
    }

    /** The sign-in page: the redirect the app receives for the answer of the user (name, email) to the page at url. */
    public Uri signIn(Uri url, String name, String email, boolean allow) {
        String redirect = "db-" + url.getQueryParameter("k") + "://1/connect?state=" + Uri.encode(url.getQueryParameter("state"));
        if (!allow) return Uri.parse(redirect + "&error=access_denied");
        String code = "code-" + UUID.randomUUID();
        codes.put(code, new String[] {name, email});
        return Uri.parse(redirect + "&oauth_token=oauth2code:&oauth_token_secret=" + code + "&uid=1");
    }

    private void handle(HttpExchange exchange) throws Exception {
        String route = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (route.equals("/oauth2/token")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String refresh = form.get("refresh_token");
            // a code is good once, for the user who signed in with it
            String[] user = refresh != null ? refreshTokens.get(refresh) : codes.remove(String.valueOf(form.get("code")));
            if (user == null) {
                json(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\""
                        + (refresh != null ? "refresh token is invalid or revoked" : "code doesn't exist or has expired") + "\"}");
                return;
            }
            String access = "access-" + UUID.randomUUID();
            accessTokens.put(access, user);
            JsonObject token = object("access_token", access, "token_type", "bearer", "expires_in", 14400);
            if (refresh == null) {
                refresh = "refresh-" + UUID.randomUUID();
                refreshTokens.put(refresh, user);
                token = object("access_token", access, "token_type", "bearer", "expires_in", 14400, "refresh_token", refresh,
                        "uid", "1", "account_id", accountId(user[1]), "scope", "files.content.write");
            }
            json(exchange, 200, token.toString());
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] user = auth == null ? null : accessTokens.get(auth.substring("Bearer ".length()));
        if (user == null) {
            json(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            return;
        }
        String argHeader = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String argText = argHeader != null ? argHeader : new String(body, StandardCharsets.UTF_8);
        JsonObject arg = argText.isEmpty() || argText.equals("null") ? new JsonObject() : JsonParser.parseString(argText).getAsJsonObject();
        String pathRoot = exchange.getRequestHeaders().getFirst("Dropbox-API-Path-Root");
        // Only a quoted "1" anywhere in the Dropbox-API-Path-Root header is checked for, and
        // anything else falls back to home, whereas Dropbox checks the namespace given and answers
        // one the user can't use with an error.
        File base = pathRoot != null && pathRoot.contains("\"1\"") ? root : home;
        String path = arg.has("path") ? arg.get("path").getAsString() : null;
        File file = path == null ? null : new File(base, path);
        switch (route) {
            case "/2/users/get_current_account":
                String[] names = (user[0] + " ").split(" ", 2);
                JsonObject name = object("given_name", names[0], "surname", names[1].trim(), "familiar_name", names[0],
                        "display_name", user[0], "abbreviated_name", names[0].substring(0, 1));
                JsonObject rootInfo = team ? object(".tag", "team", "root_namespace_id", "1", "home_namespace_id", "2", "home_path", "/Home")
                        : object(".tag", "user", "root_namespace_id", "2", "home_namespace_id", "2");
                JsonObject account = object("account_id", accountId(user[1]), "email", user[1], "email_verified", true,
                        "disabled", false, "locale", "en", "referral_link", "https://www.dropbox.com/referrals/test", "is_paired", false);
                account.add("name", name);
                account.add("account_type", object(".tag", "basic"));
                account.add("root_info", rootInfo);
                json(exchange, 200, account.toString());
                return;
            case "/2/users/get_space_usage":
                long used = 0;
                for (File f : walk(root, true)) {
                    used += f.isFile() ? f.length() : 0;
                }
                JsonObject usage = object("used", used);
                // The allocation is always 2147483648 bytes, whatever the account, whereas Dropbox
                // reports the account's own quota.
                usage.add("allocation", object(".tag", "individual", "allocated", 2147483648L));
                json(exchange, 200, usage.toString());
                return;
            case "/2/files/get_metadata":
                if (!file.exists()) {
                    error(exchange, "path", object(".tag", "not_found"));
                    return;
                }
                json(exchange, 200, metadata(base, file).toString());
                return;
            case "/2/files/list_folder":
            case "/2/files/list_folder/continue":
                String cursor = arg.has("cursor") ? arg.get("cursor").getAsString() : null;
                Map<String, String> before = cursor == null ? new HashMap<>() : snapshots.get(cursor);
                if (cursor != null) {
                    String[] parts = cursor.split("\\|", 4);
                    if (before == null) {
                        error(exchange, "reset", null);
                        return;
                    }
                    base = parts[1].equals("1") ? root : home;
                    path = parts[3];
                    file = new File(base, path);
                }
                // A path that names a file gives not_found here, where Dropbox answers with a
                // not_folder error.
                if (!file.isDirectory()) {
                    error(exchange, "path", object(".tag", "not_found"));
                    return;
                }
                boolean recursive = cursor != null ? cursor.split("\\|")[2].equals("r") : arg.has("recursive") && arg.get("recursive").getAsBoolean();
                Map<String, String> now = new HashMap<>();
                List<JsonObject> entries = new ArrayList<>();
                for (File f : walk(file, recursive)) {
                    if (f.equals(file) && (path.isEmpty() || !recursive)) {
                        continue;
                    }
                    String lower = display(base, f).toLowerCase(Locale.ROOT);
                    now.put(lower, f.isDirectory() ? "d" : f.length() + ":" + f.lastModified());
                    if (!now.get(lower).equals(before.get(lower))) {
                        entries.add(metadata(base, f));
                    }
                }
                for (String gone : before.keySet()) {
                    if (!now.containsKey(gone)) {
                        entries.add(object(".tag", "deleted", "name", new File(gone).getName(), "path_lower", gone, "path_display", gone));
                    }
                }
                String next = (++counter) + "|" + (base == root && team ? "1" : "2") + "|" + (recursive ? "r" : "f") + "|" + path;
                snapshots.put(next, now);
                // The whole listing comes in one reply with has_more false, whereas Dropbox may
                // split a large listing into pages that the client fetches through
                // list_folder/continue.
                JsonObject result = object("cursor", next, "has_more", false);
                result.add("entries", gson.toJsonTree(entries));
                json(exchange, 200, result.toString());
                return;
            case "/2/files/create_folder_v2":
                if (file.exists()) {
                    JsonObject conflict = object(".tag", "conflict");
                    conflict.add("conflict", object(".tag", "folder"));
                    error(exchange, "path", conflict);
                    return;
                }
                file.mkdirs();
                json(exchange, 200, "{\"metadata\":" + metadata(base, file) + "}");
                return;
            case "/2/files/delete":
                if (!file.exists()) {
                    error(exchange, "path_lookup", object(".tag", "not_found"));
                    return;
                }
                JsonObject deleted = metadata(base, file);
                for (File f : walk(file, true)) {
                    f.delete();
                }
                json(exchange, 200, deleted.toString());
                return;
            case "/2/files/copy_v2":
                File to = new File(base, arg.get("to_path").getAsString());
                // Copies a single file only, and a destination that already exists throws and
                // becomes the 500 reply, whereas Dropbox copies folders too and answers a taken
                // destination with a 409 conflict error.
                Files.copy(new File(base, arg.get("from_path").getAsString()).toPath(), to.toPath());
                json(exchange, 200, "{\"metadata\":" + metadata(base, to) + "}");
                return;
            case "/2/files/upload_session/start":
            case "/2/files/upload_session/append_v2":
            case "/2/files/upload_session/finish":
                JsonObject sessionCursor = arg.has("cursor") ? arg.getAsJsonObject("cursor") : null;
                String session = sessionCursor == null ? "session-" + (++counter) : sessionCursor.get("session_id").getAsString();
                sessions.putIfAbsent(session, new ByteArrayOutputStream());
                sessions.get(session).write(body);
                if (!route.endsWith("finish")) {
                    json(exchange, 200, sessionCursor == null ? "{\"session_id\":\"" + session + "\"}" : "null");
                    return;
                }
                arg = arg.getAsJsonObject("commit");
                file = new File(base, arg.get("path").getAsString());
                body = sessions.remove(session).toByteArray();
                // fall through: the session's bytes are stored like an upload's
            case "/2/files/upload":
                file.getParentFile().mkdirs();
                // The upload's write mode is ignored and an existing file is always overwritten,
                // unlike Dropbox, whose default add mode reports a conflict.
                Files.write(file.toPath(), body);
                if (arg.has("client_modified")) {
                    file.setLastModified(format().parse(arg.get("client_modified").getAsString()).getTime());
                }
                json(exchange, 200, metadata(base, file).toString());
                return;
            case "/2/files/download":
                if (!file.isFile()) {
                    error(exchange, "path", object(".tag", "not_found"));
                    return;
                }
                exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(base, file).toString());
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            default:
                reply(exchange, 404, "text/plain", ("Unknown route " + route).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String accountId(String email) {
        return "dbid:" + String.format("%-35s", email).replace(' ', '0').substring(0, 35);
    }

    private static String display(File base, File f) {
        String path = f.getPath().substring(base.getPath().length());
        return path.replace(File.separatorChar, '/');
    }

    private JsonObject metadata(File base, File f) throws Exception {
        String display = display(base, f);
        JsonObject entry = object(".tag", f.isDirectory() ? "folder" : "file", "name", f.getName(),
                "id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()),
                "path_lower", display.toLowerCase(Locale.ROOT), "path_display", display);
        if (f.isFile()) {
            String modified = format().format(new Date(f.lastModified()));
            entry.addProperty("client_modified", modified);
            entry.addProperty("server_modified", modified);
            entry.addProperty("rev", String.format("%09x", f.lastModified() / 1000 * 31 + f.length()));
            entry.addProperty("size", f.length());
            entry.addProperty("content_hash", contentHash(f));
        }
        return entry;
    }

    /** Dropbox's content hash: SHA-256 over the SHA-256 of each 4 MiB block. */
    private static String contentHash(File f) throws Exception {
        MessageDigest overall = MessageDigest.getInstance("SHA-256");
        byte[] data = Files.readAllBytes(f.toPath());
        for (int offset = 0; offset < data.length; offset += 4 << 20) {
            MessageDigest block = MessageDigest.getInstance("SHA-256");
            block.update(data, offset, Math.min(4 << 20, data.length - offset));
            overall.update(block.digest());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : overall.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The folder and what is below it (children before their folder, so deletes can go in order). */
    private static List<File> walk(File folder, boolean recursive) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (recursive && child.isDirectory()) {
                files.addAll(walk(child, true));
            } else {
                files.add(child);
            }
        }
        files.add(folder);
        return files;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty((String) pairs[i], (Boolean) value);
            } else {
                object.addProperty((String) pairs[i], (String) value);
            }
        }
        return object;
    }

    /** An endpoint's error (HTTP 409): a tag, and its reason when it has one. */
    private void error(HttpExchange exchange, String tag, JsonObject reason) throws IOException {
        JsonObject error = object(".tag", tag);
        if (reason != null) {
            error.add(tag, reason);
        }
        json(exchange, 409, "{\"error_summary\":\"" + tag + "/\",\"error\":" + error + "}");
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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
