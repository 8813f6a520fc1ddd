// Stand-in for Box's upload server (upload.box.com; Box can't be had here): the chunked upload
// sessions the app sends over HTTP, answered on 127.0.0.1 and stored through the local Box store
// (BoxLocalStore). A test starts it; start() sets the "box.upload.url" system property the app's
// uploader reads, stop() clears it. The part size is Box's 8 MiB.
package com.box.androidsdk.content;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.utils.BoxDateFormat;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BoxUploadServer {
    private static final String PREFIX = "/api/2.0/files/";
    private static final long PART_SIZE = 8388608L;
    private final BoxLocalStore store;
    private final File tmp;
    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** One open upload: where the file goes, and the parts received so far in a temporary file. */
    private static final class Session {
        String user;
        String folderId;
        String fileId;
        String fileName;
        long fileSize;
        File data;
        final JsonArray parts = new JsonArray();
    }

    private BoxUploadServer(Context context) throws IOException {
        store = BoxLocalStore.of(context);
        tmp = new File(context.getCacheDir(), "box-upload");
        tmp.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
        System.setProperty("box.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/2.0");
    }

    public static BoxUploadServer start(Context context) throws IOException {
        return new BoxUploadServer(context);
    }

    public void stop() {
        System.clearProperty("box.upload.url");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String user = store.userOf(new BoxAuthenticationInfo(token, null, null));
            String rest = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String method = exchange.getRequestMethod();
            if (rest.equals("upload_sessions") && method.equals("POST")) {
                reply(exchange, 201, open(user, null, body(exchange)));
            } else if (rest.endsWith("/upload_sessions") && method.equals("POST")) {
                reply(exchange, 201, open(user, rest.substring(0, rest.length() - "/upload_sessions".length()), body(exchange)));
            } else if (rest.startsWith("upload_sessions/")) {
                String[] parts = rest.substring("upload_sessions/".length()).split("/");
                Session session = sessions.get(parts[0]);
                if (session == null || !session.user.equals(user)) {
                    throw new BoxException("Not Found", 404, "not_found");
                }
                // Unlike Box, which requires a Digest header with the SHA-1 of each part, this
                // stub reads no digest and checks no hash. It also does not hold a part to
                // part_size unless it is the last one, and the part it returns has no sha1 field.
                if (parts.length == 1 && method.equals("PUT")) {
                    reply(exchange, 200, new JsonObject().add("part", part(session, exchange)));
                } else if (parts.length == 2 && parts[1].equals("parts")) {
                    // The whole parts list comes back at once, for any HTTP method, without the
                    // limit and offset paging that Box's list-parts call applies.
                    reply(exchange, 200, new JsonObject().add("entries", session.parts).add("total_count", session.parts.size()));
                } else if (parts.length == 2 && parts[1].equals("commit") && method.equals("POST")) {
                    BoxItem item = commit(session, body(exchange));
                    sessions.remove(parts[0]);
                    reply(exchange, 201, new JsonObject().add("total_count", 1).add("entries", new JsonArray().add(item.toJsonObject())));
                } else {
                    // A DELETE on a session ends up here and gets 404, and the session and its
                    // temporary file remain. Box instead takes DELETE to abort an upload session.
                    throw new BoxException("Not Found", 404, "not_found");
                }
            } else {
                throw new BoxException("Not Found", 404, "not_found");
            }
        } catch (BoxException e) {
            reply(exchange, e.getResponseCode() == 0 ? 500 : e.getResponseCode(), new JsonObject().add("type", "error")
                    .add("status", e.getResponseCode()).add("code", String.valueOf(e.getErrorType())).add("message", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /** A session for a new file in a folder (fileId null) or for a new version of fileId. */
    private JsonObject open(String user, String fileId, JsonObject args) {
        Session session = new Session();
        session.user = user;
        session.fileId = fileId;
        session.folderId = args.getString("folder_id", null);
        session.fileName = args.getString("file_name", null);
        session.fileSize = args.get("file_size").asLong();
        String id = UUID.randomUUID().toString().replace("-", "");
        session.data = new File(tmp, id);
        sessions.put(id, session);
        // Box's session response also carries fields such as session_endpoints and
        // session_expires_at, and these are not sent here. The part size here never changes with
        // the file size.
        return new JsonObject().add("id", id).add("type", "upload_session").add("part_size", PART_SIZE)
                .add("total_parts", (int) ((session.fileSize + PART_SIZE - 1) / PART_SIZE));
    }

    /** Writes the body at the offset its Content-Range names ("bytes 0-8388607/20000001"). */
    private JsonObject part(Session session, HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String[] bounds = range == null ? new String[0] : range.replace("bytes ", "").split("[-/]");
        if (bounds.length != 3 || Long.parseLong(bounds[2]) != session.fileSize) {
            throw new BoxException("Content-Range does not fit the session", 416, "range_not_satisfiable");
        }
        long offset = Long.parseLong(bounds[0]);
        long size = Long.parseLong(bounds[1]) - offset + 1;
        long written = 0;
        try (InputStream in = exchange.getRequestBody(); RandomAccessFile out = new RandomAccessFile(session.data, "rw")) {
            out.seek(offset);
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; written += n) {
                out.write(buffer, 0, n);
            }
        }
        if (written != size) {
            throw new BoxException("Part body does not fit its Content-Range", 416, "range_not_satisfiable");
        }
        JsonObject part = new JsonObject().add("part_id", UUID.randomUUID().toString().substring(0, 8))
                .add("offset", offset).add("size", size);
        session.parts.add(part);
        return part;
    }

    /** Stores the file once the parts listed in the commit cover it. */
    private BoxItem commit(Session session, JsonObject body) throws BoxException {
        long covered = 0;
        for (JsonValue part : body.get("parts").asArray()) {
            covered += part.asObject().get("size").asLong();
        }
        if (covered != session.fileSize || session.data.length() != session.fileSize) {
            throw new BoxException("The parts do not cover the file", 400, "parts_mismatch");
        }
        JsonValue attributes = body.get("attributes");
        String modified = attributes == null ? null : attributes.asObject().getString("content_modified_at", null);
        try (InputStream in = new FileInputStream(session.data)) {
            return store.upload(session.user, in, session.fileName, session.folderId, session.fileId,
                    modified == null ? null : BoxDateFormat.parse(modified));
        } catch (IOException | java.text.ParseException e) {
            throw new BoxException("Commit failed: " + e.getMessage(), e);
        } finally {
            session.data.delete();
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonObject.readFrom(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
