/*
 * Every request goes through handle, which serves the content/ and upload/ paths first, then
 * checks the bearer token, then routes by the path after /v1.0/ to the drive, site, root-by-path
 * and items handlers; item turns a local file into Graph-shaped JSON. Ids are the file path in
 * base64url without padding, so idOf and fileOf convert both ways without a table, and driveOf
 * finds a file's drive by folder prefix. Delta tokens are indexes into snapshots, so a deltaLink
 * only works while this server instance runs.
 */
package app.core;

/*
 * Stand-in for Microsoft Graph's OneDrive endpoints (graph.microsoft.com), which can't be had here.
 * Serves the user's drive (personal, or business with SharePoint sites whose drives are further local
 * folders) on 127.0.0.1, and sets the system property "onedrive.graph.url" that
 * MsalAuth.getGraphBaseUrl reads. It answers the calls OneDriveApi and
 * FileUploader make: me/drive (owner and quota), shared-with-me (empty), sites and their drives,
 * drive roots and items by path, children listings, folder deltas, folder creation, simple uploads and upload sessions, item
 * updates (file system time, name), delete (into the recycle bin, the folder "<drive folder>.recycle")
 * and permanent delete, and content download. Item ids are the
 * item's local path. A business drive's files carry their QuickXorHash as the connection computes it. Requests without a bearer token get 401.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Locale;
import java.util.TimeZone;

public final class GraphServer {
    private static final String PROPERTY = "onedrive.graph.url";
    private static final String DRIVE = "d0c1e2a3b4";
    private final HttpServer server;
    private final File root;
    private final boolean business;
    private final Map<String, File> drives = new LinkedHashMap<>();
    private final String userId;
    private final String userName;
    private final long total;
    private final String base;
    private final List<Set<String>> snapshots = new CopyOnWriteArrayList<>();

    public GraphServer(File root, String userId, String userName, long total, boolean business) throws IOException {
        this.root = root;
        this.business = business;
        drives.put(DRIVE, root);
        this.userId = userId;
        this.userName = userName;
        this.total = total;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error(e.toString()));
            }
        });
        server.start();
        System.setProperty(PROPERTY, base + "/v1.0");
    }

    /** A SharePoint site with one document library, kept in folder. */
    public void addSite(String name, File folder) {
        drives.put("site-" + name, folder);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(PROPERTY);
    }

    private void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/content/")) {   // download URLs need no token, as Graph's pre-authenticated ones
            File file = fileOf(path.substring(9));
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
            return;
        }
        if (path.startsWith("/upload/")) {
            uploadChunk(ex, path.substring(8));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Any bearer value except the literal "null" is accepted, unlike Graph, which validates
        // the token and rejects made-up or expired ones.
        if (auth == null || !auth.startsWith("Bearer ") || auth.equals("Bearer null")) {
            send(ex, 401, error("InvalidAuthenticationToken"));
            return;
        }
        path = path.substring("/v1.0/".length());
        if (path.equals("me/drive")) {
            send(ex, 200, drive());
        } else if (path.equals("me/drive/sharedWithMe")) {
            send(ex, 200, page(new JsonArray()));
        } else if (path.equals("sites")) {
            JsonArray value = new JsonArray();
            for (String drive : drives.keySet()) {
                if (!drive.startsWith("site-")) continue;
                JsonObject site = new JsonObject();
                site.addProperty("id", drive.substring(5));
                site.addProperty("name", drive.substring(5));
                value.add(site);
            }
            send(ex, 200, page(value));
        } else if (path.startsWith("sites/")) {   // sites/{site-id}/drives: its document library
            JsonObject drive = new JsonObject();
            drive.addProperty("id", "site-" + path.split("/")[1]);
            drive.addProperty("name", "Documents");
            JsonArray value = new JsonArray();
            value.add(drive);
            send(ex, 200, page(value));
        } else if (path.startsWith("drives/") && drives.containsKey(path.split("/")[1])) {
            String drive = path.split("/")[1];
            String rest = path.substring(("drives/" + drive + "/").length());
            if (rest.startsWith("items/")) {
                items(ex, method, rest.substring(6));
            } else if (rest.equals("root/delta")) {
                delta(ex, drives.get(drive), idOf(drives.get(drive)));
            } else {   // root, or root:{path}
                File file = new File(drives.get(drive), rest.substring(4).replaceFirst("^:", ""));
                send(ex, file.exists() ? 200 : 404, file.exists() ? item(file) : error("itemNotFound"));
            }
        } else {
            send(ex, 400, error("invalidRequest"));
        }
    }

    private void items(HttpExchange ex, String method, String rest) throws Exception {
        int colon = rest.indexOf(":/");
        if (colon > 0 && !rest.endsWith(":/content") && !rest.endsWith(":/createUploadSession")) {   // {folder-id}:{path}
            File file = new File(fileOf(rest.substring(0, colon)), rest.substring(colon + 1));
            send(ex, file.exists() ? 200 : 404, file.exists() ? item(file) : error("itemNotFound"));
            return;
        }
        if (colon > 0) {   // {parent-id}:/{name}:/content or :/createUploadSession
            String name = rest.substring(colon + 2, rest.lastIndexOf(":/"));
            File file = new File(fileOf(rest.substring(0, colon)), name);
            if (rest.endsWith(":/content")) {
                try (InputStream in = ex.getRequestBody()) {
                    Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                send(ex, 201, item(file));
            } else {
                JsonObject session = new JsonObject();
                session.addProperty("uploadUrl", base + "/upload/" + idOf(file));
                session.addProperty("expirationDateTime", date(System.currentTimeMillis() + 3600000));
                send(ex, 200, session);
            }
            return;
        }
        String[] parts = rest.split("/");
        File file = fileOf(parts[0]);
        String action = parts.length > 1 ? parts[1] : "";
        if (action.equals("delta")) {
            delta(ex, file, parts[0]);
        } else if (action.equals("children") && method.equals("GET")) {
            JsonArray value = new JsonArray();
            File[] children = file.listFiles();
            for (File child : children == null ? new File[0] : children) value.add(item(child));
            // The whole listing comes as one page with no @odata.nextLink, unlike Graph, which
            // splits large folders into pages the client must follow.
            send(ex, file.isDirectory() ? 200 : 404, page(value));
        } else if (action.equals("children")) {
            JsonObject body = read(ex);
            File folder = new File(file, body.get("name").getAsString());
            send(ex, folder.mkdir() ? 201 : 409, folder.isDirectory() ? item(folder) : error("nameAlreadyExists"));
        } else if (method.equals("PATCH")) {
            JsonObject body = read(ex);
            if (body.has("fileSystemInfo")) {
                String time = body.getAsJsonObject("fileSystemInfo").get("lastModifiedDateTime").getAsString();
                file.setLastModified(format().parse(time).getTime());
            }
            if (body.has("name")) {
                File renamed = new File(file.getParentFile(), body.get("name").getAsString());
                file = file.renameTo(renamed) ? renamed : file;
            }
            send(ex, 200, item(file));
        } else if (method.equals("DELETE")) {   // into the recycle bin: <drive folder>.recycle
            File bin = new File(drives.get(driveOf(file)).getPath() + ".recycle");
            bin.mkdirs();
            Files.move(file.toPath(), new File(bin, file.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else if (action.equals("permanentDelete")) {
            deleteTree(file);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else {
            send(ex, 400, error("invalidRequest"));
        }
    }

    /**
     * A folder's delta: the folder and everything below it, and, for the deltaLink of an earlier
     * answer, the items it held that are gone (with a deleted facet).
     */
    private void delta(HttpExchange ex, File folder, String id) throws Exception {
        String query = ex.getRequestURI().getQuery();
        // Every call returns the whole tree again, plus deleted entries when a token is given,
        // whereas Graph's deltaLink returns only what changed since it was issued; a token never
        // handed out throws here and becomes a 500.
        Set<String> before = query != null && query.startsWith("token=") ? snapshots.get(Integer.parseInt(query.substring(6))) : null;
        Set<String> now = new HashSet<>();
        JsonArray value = new JsonArray();
        addTree(folder, value, now);
        if (before != null) {
            for (String gone : before) {
                if (now.contains(gone)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", gone);
                JsonObject deleted = new JsonObject();
                deleted.addProperty("state", "deleted");
                item.add("deleted", deleted);
                value.add(item);
            }
        }
        snapshots.add(now);
        JsonObject page = page(value);
        page.addProperty("@odata.deltaLink", base + "/v1.0/drives/" + driveOf(folder) + "/items/" + id + "/delta?token=" + (snapshots.size() - 1));
        send(ex, 200, page);
    }

    private void addTree(File file, JsonArray value, Set<String> ids) throws Exception {
        value.add(item(file));
        ids.add(idOf(file));
        File[] children = file.listFiles();
        if (children != null) for (File child : children) addTree(child, value, ids);
    }

    /** One PUT of an upload session: the bytes go in at the Content-Range offset. */
    private void uploadChunk(HttpExchange ex, String id) throws Exception {
        File file = fileOf(id);
        String[] range = ex.getRequestHeaders().getFirst("Content-Range").replace("bytes ", "").split("[-/]");
        long end = Long.parseLong(range[1]);
        long size = Long.parseLong(range[2]);
        File part = new File(file.getPath() + ".upload");
        try (RandomAccessFile out = new RandomAccessFile(part, "rw"); InputStream in = ex.getRequestBody()) {
            out.seek(Long.parseLong(range[0]));
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        if (end + 1 < size) {
            JsonObject session = new JsonObject();
            JsonArray next = new JsonArray();
            next.add((end + 1) + "-");
            session.add("nextExpectedRanges", next);
            send(ex, 202, session);
            return;
        }
        Files.move(part.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        send(ex, 201, item(file));
    }

    private JsonObject drive() {
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("displayName", userName);
        JsonObject owner = new JsonObject();
        owner.add("user", user);
        JsonObject quota = new JsonObject();
        quota.addProperty("total", total);
        quota.addProperty("used", used(root));
        quota.addProperty("remaining", total - used(root));
        JsonObject drive = new JsonObject();
        drive.addProperty("id", DRIVE);
        drive.addProperty("driveType", business ? "business" : "personal");
        drive.add("owner", owner);
        drive.add("quota", quota);
        return drive;
    }

    private JsonObject item(File file) throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("id", idOf(file));
        String drive = driveOf(file);
        boolean isRoot = drives.get(drive).equals(file);
        item.addProperty("name", isRoot ? "root" : file.getName());
        item.addProperty("size", file.isDirectory() ? used(file) : file.length());
        item.addProperty("lastModifiedDateTime", date(file.lastModified()));
        JsonObject times = new JsonObject();
        // The creation time repeats the modification time, unlike Graph, which reports when the
        // item was created.
        times.addProperty("createdDateTime", date(file.lastModified()));
        times.addProperty("lastModifiedDateTime", date(file.lastModified()));
        item.add("fileSystemInfo", times);
        JsonObject parent = new JsonObject();
        parent.addProperty("driveId", drive);
        parent.addProperty("driveType", business ? "business" : "personal");
        if (!isRoot) parent.addProperty("id", idOf(file.getParentFile()));
        item.add("parentReference", parent);
        if (file.isDirectory()) {
            JsonObject folder = new JsonObject();
            String[] children = file.list();
            folder.addProperty("childCount", children == null ? 0 : children.length);
            item.add("folder", folder);
            return item;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        JsonObject hashes = new JsonObject();
        hashes.addProperty("sha1Hash", HexEncoder.encode(sha1.digest(Files.readAllBytes(file.toPath()))).toUpperCase(Locale.ROOT));
        if (business) hashes.addProperty("quickXorHash", HexEncoder.encode(new QuickXorHasher().digest(Files.readAllBytes(file.toPath()))));
        JsonObject facet = new JsonObject();
        // The MIME type is fixed, unlike Graph, which reports the type detected for each file.
        facet.addProperty("mimeType", "application/octet-stream");
        facet.add("hashes", hashes);
        item.add("file", facet);
        item.addProperty("@microsoft.graph.downloadUrl", base + "/content/" + idOf(file));
        return item;
    }

    private static String idOf(File file) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(file.getPath().getBytes(StandardCharsets.UTF_8));
    }

    private static File fileOf(String id) {
        return new File(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
    }

    private String driveOf(File file) {
        for (Map.Entry<String, File> drive : drives.entrySet()) {
            if (file.toPath().startsWith(drive.getValue().toPath())) return drive.getKey();
        }
        return DRIVE;
    }

    private static long used(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long sum = 0;
        for (File child : children) sum += used(child);
        return sum;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String date(long time) {
        return format().format(new Date(time));
    }

    private static JsonObject page(JsonArray value) {
        JsonObject page = new JsonObject();
        page.add("value", value);
        return page;
    }

    private static JsonObject error(String code) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return error;
    }

    private static JsonObject read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
