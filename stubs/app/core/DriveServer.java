/*
 * Unlike Drive, every list and changes page always comes back whole, whatever pageSize asks.
 * Parameters such as fields are ignored, so every reply carries the same full set of properties.
 */
package app.core;

/*
 * Stand-in for Google Drive's server (the Drive API v3), which can't be had here. A test starts it on
 * 127.0.0.1 over a local folder; it sets the system property "drive.root.url" that DriveConnection
 * builds its client and upload sessions with. The folder holds "My Drive" and "Shared drives/<name>",
 * one folder per shared drive. It answers the calls the app makes: about, files list (q: parent,
 * name, folders only; shared-with-me and starred find nothing here), get (metadata, or alt=media with
 * a byte range), create (folders), update (trashed or removed from its parent: deleted here; PATCH
 * arrives as POST with X-HTTP-Method-Override), delete, resumable uploads (new files and new
 * content), changes (a page token counts the changes it has seen; it looks over the folder before
 * each call) and drives list. A file's id is its path in the folder, base64url. Only the one user it knows, by
 * the token the GoogleAccountCredential stand-in makes, is let in; others get 401. Bodies may come
 * gzipped, as the client sends them.
 */

import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer {
    private static final String PROPERTY = "drive.root.url";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern NAME = Pattern.compile("name = '((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern RANGE = Pattern.compile("bytes[ =](\\d+)-(\\d+)");
    private final HttpServer server;
    private final File store;
    private final File myDrive;
    private final File sharedDrives;
    private final String email;
    private final String name;
    private final String url;
    private final Map<String, String> seen = new HashMap<>();
    private final List<String> changes = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();

    /** An upload session: where the content goes and the bytes received so far. */
    private static final class Upload {
        final File target;
        final String modifiedTime;
        final byte[] content;
        int received;

        Upload(File target, String modifiedTime, int length) {
            this.target = target;
            this.modifiedTime = modifiedTime;
            this.content = new byte[length];
        }
    }

    public DriveServer(File store, String email, String name) throws IOException {
        this.store = store;
        this.email = email;
        this.name = name;
        myDrive = new File(store, "My Drive");
        sharedDrives = new File(store, "Shared drives");
        myDrive.mkdirs();
        look(myDrive, seen);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, url);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(PROPERTY);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            InputStream in = exchange.getRequestBody();
            byte[] body = ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
            if (!("Bearer stand-in:" + email).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                error(exchange, 401, "authError", "Invalid Credentials");
                return;
            }
            noteChanges();
            if (path.startsWith("/upload/drive/v3/files")) {
                upload(exchange, method, path, query, body);
                return;
            }
            String[] parts = path.substring(Math.min(path.length(), "/drive/v3/".length())).split("/");
            File file = parts.length > 1 ? fileOf(parts[1]) : null;
            if (parts.length > 1 && parts[0].equals("files") && (file == null || !file.exists())) {
                error(exchange, 404, "notFound", "File not found: " + parts[1] + ".");
            } else if (path.equals("/drive/v3/about")) {
                JsonObject user = new JsonObject();
                user.addProperty("displayName", name);
                user.addProperty("emailAddress", email);
                JsonObject quota = new JsonObject();
                // The quota limit is one fixed number here, whatever the account, and usage counts
                // only My Drive. Drive reports the account's own figures.
                quota.addProperty("limit", "16106127360");
                quota.addProperty("usage", String.valueOf(usage(myDrive)));
                JsonObject about = new JsonObject();
                about.add("user", user);
                about.add("storageQuota", quota);
                send(exchange, 200, about);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                send(exchange, 200, list(query.get("q")));
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                // Every create makes a folder, whatever mimeType the metadata names. When the name
                // is already taken in the parent, the item already there comes back with its id,
                // where Drive would add a second item with that name.
                JsonObject metadata = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                File parent = fileOf(metadata.getAsJsonArray("parents").get(0).getAsString());
                File folder = new File(parent, metadata.get("name").getAsString());
                folder.mkdir();
                send(exchange, 200, metadata(folder));
            } else if (parts[0].equals("files") && method.equals("GET") && "media".equals(query.get("alt"))) {
                download(exchange, file);
            } else if (parts[0].equals("files") && method.equals("GET")) {
                send(exchange, 200, metadata(file));
            } else if (parts[0].equals("files") && method.equals("PATCH")) {
                JsonObject metadata = metadata(file);
                // A new name or added parents in the update are ignored here, and the old metadata
                // comes back, while Drive would rename or move the file.
                JsonObject update = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (update.has("trashed") && update.get("trashed").getAsBoolean() || query.containsKey("removeParents")) {
                    delete(file);
                    metadata.addProperty("trashed", true);
                }
                send(exchange, 200, metadata);
            } else if (parts[0].equals("files") && method.equals("DELETE")) {
                delete(file);
                exchange.sendResponseHeaders(204, -1);
            } else if (path.equals("/drive/v3/changes/startPageToken")) {
                JsonObject token = new JsonObject();
                token.addProperty("startPageToken", String.valueOf(changes.size()));
                send(exchange, 200, token);
            } else if (path.equals("/drive/v3/changes")) {
                JsonArray list = new JsonArray();
                // Shared-drive items are listed here whatever includeItemsFromAllDrives says,
                // while Drive lists them only when it is true.
                for (String id : changes.subList(Integer.parseInt(query.get("pageToken")), changes.size())) {
                    JsonObject change = new JsonObject();
                    File changed = fileOf(id);
                    change.addProperty("fileId", id);
                    change.addProperty("removed", !changed.exists());
                    if (changed.exists()) change.add("file", metadata(changed));
                    list.add(change);
                }
                JsonObject page = new JsonObject();
                page.add("changes", list);
                page.addProperty("newStartPageToken", String.valueOf(changes.size()));
                send(exchange, 200, page);
            } else if (path.equals("/drive/v3/drives")) {
                JsonArray drives = new JsonArray();
                for (File drive : children(sharedDrives)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", idOf(drive));
                    entry.addProperty("name", drive.getName());
                    drives.add(entry);
                }
                JsonObject page = new JsonObject();
                page.add("drives", drives);
                send(exchange, 200, page);
            } else {
                error(exchange, 404, "notFound", "No such call: " + method + " " + path);
            }
        } catch (Exception e) {
            error(exchange, 500, "backendError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** files.list: the children of the folder in q, by name, folders only when q asks. */
    private JsonObject list(String q) throws Exception {
        JsonArray files = new JsonArray();
        Matcher parent = PARENT.matcher(q);
        Matcher named = NAME.matcher(q);
        String wanted = named.find() ? named.group(1).replaceAll("\\\\(.)", "$1") : null;
        // A q with no parent clause finds nothing here, where Drive would list every file the user
        // can reach.
        for (File child : parent.find() ? children(fileOf(parent.group(1))) : new File[0]) {
            // Any mention of the folder type in q keeps folders only, even mimeType != folder, for
            // which Drive would give the files that are not folders.
            if ((wanted == null || wanted.equals(child.getName())) && (!q.contains(FOLDER) || child.isDirectory())) {
                files.add(metadata(child));
            }
        }
        JsonObject page = new JsonObject();
        page.add("files", files);
        return page;
    }

    private void download(HttpExchange exchange, File file) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.find()) {
            int from = Integer.parseInt(m.group(1));
            int to = Math.min(content.length - 1, Integer.parseInt(m.group(2)));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            content = Arrays.copyOfRange(content, from, to + 1);
            exchange.sendResponseHeaders(206, content.length);
        } else {
            exchange.sendResponseHeaders(200, content.length);
        }
        exchange.getResponseBody().write(content);
    }

    /**
     * A session is opened by POST (a new file: name and parents in the metadata) or PATCH (new
     * content for a file) and answered with its address; PUTs to it bring the content, in parts.
     */
    private void upload(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws Exception {
        if (!method.equals("PUT")) {
            JsonObject metadata = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            // A POST naming a file that already exists in the parent overwrites it once the upload
            // completes, where Drive would create a second file with that name.
            File target = method.equals("POST")
                    ? new File(fileOf(metadata.getAsJsonArray("parents").get(0).getAsString()), metadata.get("name").getAsString())
                    : fileOf(path.substring(path.lastIndexOf('/') + 1));
            // The length header is required here, and without it the session fails with 500, while
            // Drive lets a resumable upload leave its total size unknown.
            int length = Integer.parseInt(exchange.getRequestHeaders().getFirst("X-Upload-Content-Length"));
            uploads.add(new Upload(target, metadata.has("modifiedTime") ? metadata.get("modifiedTime").getAsString() : null, length));
            exchange.getResponseHeaders().set("Location", url + "upload/drive/v3/files?uploadType=resumable&upload_id=" + (uploads.size() - 1));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        Upload upload = uploads.get(Integer.parseInt(query.get("upload_id")));
        String contentRange = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = contentRange == null ? null : RANGE.matcher(contentRange);
        int from = m != null && m.find() ? Integer.parseInt(m.group(1)) : 0;
        System.arraycopy(body, 0, upload.content, from, body.length);
        upload.received = Math.max(upload.received, from + body.length);
        if (upload.received < upload.content.length) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received - 1));
            exchange.sendResponseHeaders(308, -1);
            return;
        }
        Files.write(upload.target.toPath(), upload.content);
        if (upload.modifiedTime != null) upload.target.setLastModified(DateTime.parseRfc3339(upload.modifiedTime).getValue());
        send(exchange, 200, metadata(upload.target));
    }

    private JsonObject metadata(File file) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("id", idOf(file));
        json.addProperty("name", file.getName());
        // Every file is reported as application/octet-stream, whatever type it was uploaded with,
        // while Drive keeps the type it was given or detects one.
        json.addProperty("mimeType", file.isDirectory() ? FOLDER : "application/octet-stream");
        // ownedByMe is true for everything here, shared-drive items included, which Drive leaves
        // unset because a shared drive owns them.
        json.addProperty("ownedByMe", true);
        json.addProperty("trashed", false);
        json.addProperty("modifiedTime", new DateTime(file.lastModified()).toStringRfc3339());
        if (!file.equals(myDrive) && !file.getParentFile().equals(sharedDrives)) {
            JsonArray parents = new JsonArray();
            parents.add(idOf(file.getParentFile()));
            json.add("parents", parents);
        }
        if (file.isFile()) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            json.addProperty("size", String.valueOf(file.length()));
            json.addProperty("md5Checksum", String.format("%032x", new java.math.BigInteger(1, md5)));
            json.addProperty("webContentLink", url + "download?id=" + idOf(file));
        }
        return json;
    }

    private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Drive's error body: {"error": {"code", "message", "errors": [{"domain", "reason", "message"}]}}. */
    private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, code, body);
    }

    private String idOf(File file) {
        String relative = store.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        return "i" + Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private File fileOf(String id) {
        if (id.equals("root")) return myDrive;
        try {
            return new File(store, new String(Base64.getUrlDecoder().decode(id.substring(1)), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    private static File[] children(File folder) {
        File[] children = folder.listFiles();
        if (children == null) return new File[0];
        Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
        return children;
    }

    private static long usage(File folder) {
        long sum = 0;
        for (File child : children(folder)) sum += child.isDirectory() ? usage(child) : child.length();
        return sum;
    }

    private static void delete(File file) {
        for (File child : children(file)) delete(child);
        file.delete();
    }

    /** Notes every file added, changed or gone since the last look as a change. */
    private void noteChanges() {
        Map<String, String> now = new HashMap<>();
        look(myDrive, now);
        look(sharedDrives, now);
        for (Map.Entry<String, String> entry : now.entrySet()) {
            if (!entry.getValue().equals(seen.get(entry.getKey()))) changes.add(entry.getKey());
        }
        for (String id : seen.keySet()) {
            if (!now.containsKey(id)) changes.add(id);
        }
        seen.clear();
        seen.putAll(now);
    }

    private void look(File folder, Map<String, String> found) {
        for (File child : children(folder)) {
            found.put(idOf(child), child.isDirectory() ? "folder" : child.length() + ":" + child.lastModified());
            if (child.isDirectory()) look(child, found);
        }
    }
}
