/*
 * Each request goes through answer under one lock. The dl/ path sends a file by id with no token
 * check. Other paths merge query and form parameters, replace the method name with an empty one
 * when the bearer token was not issued by signIn, and pick the target from path or
 * folderid/fileid. Ids are positions in the ids list, which grows as entry and id meet new paths
 * and never shrinks, so a deleted path keeps its id.
 */
package app.core;

/*
 * Stand-in for pCloud's API server and its sign-in page, which can't be had here. A test starts it
 * over a local folder (the account's files). The SDK's ApiClient speaks only https to its apiHost,
 * so it answers over HTTPS on 127.0.0.1 with the key of the trust store the test JVM is given
 * (javax.net.ssl.trustStore, set in pom.xml before any TLS client is made). signIn() is the authorize
 * page's answer to a user who signs in: the redirect carrying a new token and the API host
 * (hostname=127.0.0.1:<port>), which PCloudAuthActivity hands to the account; refuse() its answer
 * to a user who declines. It answers the calls PCloudConnection makes (userinfo, listfolder,
 * createfolder, uploadfile, getfilelink and the download its link names, deletefile,
 * deletefolderrecursive); a token it did not issue gets error 2094. Entry ids are indexes into the
 * paths it has handed out.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PCloudServer {
    private final File root;
    private final long userId;
    private final String email;
    private final long quota;
    private final HttpsServer server;
    private final String host;
    private final Set<String> tokens = new HashSet<>();
    // an entry's id is its index here (0 = the root folder), kept for the server's life
    private final List<String> ids = new ArrayList<>();

    public PCloudServer(File root, long userId, String email, long quota) throws Exception {
        this.root = root;
        this.userId = userId;
        this.email = email;
        this.quota = quota;
        ids.add("");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::answer);
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The redirect after a user signed in and allowed the app, for the state the app sent. */
    public String signIn(String redirectUri, String state) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.add(token);
        }
        return redirectUri + "#access_token=" + token + "&token_type=bearer&uid=" + userId + "&state=" + state
                + "&locationid=1&hostname=" + host;
    }

    /** The redirect after a user declined. */
    public static String refuse(String redirectUri, String state) {
        return redirectUri + "#error=access_denied&state=" + state;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (method.startsWith("dl/")) {
            send(exchange, Files.readAllBytes(file(Integer.parseInt(method.substring(3))).toPath()));
            return;
        }
        Map<String, String> params = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        parse(exchange.getRequestURI().getRawQuery(), params);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JsonObject result = new JsonObject();
        synchronized (tokens) {
            if (!tokens.contains(authorization.replace("Bearer ", ""))) method = "";
        }
        File target = params.containsKey("path") ? new File(root, params.get("path"))
                : file(Integer.parseInt(params.getOrDefault("folderid", params.getOrDefault("fileid", "0"))));
        switch (method) {
            case "userinfo":
                result.addProperty("userid", userId);
                result.addProperty("email", email);
                result.addProperty("emailverified", true);
                result.addProperty("quota", quota);
                result.addProperty("usedquota", used(root));
                break;
            case "listfolder":
                if (!target.isDirectory()) {
                    error(exchange, 2005, "Directory does not exist.");
                    return;
                }
                // Only one level is listed and recursive is ignored, unlike pCloud, which returns
                // the whole subtree when recursive=1 is given.
                result.add("metadata", entry(target, !params.containsKey("nofiles")));
                break;
            case "createfolder":
                File folder = new File(target, params.get("name"));
                folder.mkdir();
                result.add("metadata", entry(folder, false));
                break;
            case "uploadfile":
                File uploaded = upload(target, body, contentType);
                // mtime is required here, and a missing one throws so the request fails, whereas
                // pCloud's uploadfile treats it as optional.
                uploaded.setLastModified(Long.parseLong(params.get("mtime")) * 1000);
                JsonArray metadata = new JsonArray();
                metadata.add(entry(uploaded, false));
                result.add("metadata", metadata);
                break;
            case "deletefile":
                result.add("metadata", entry(target, false));
                target.delete();
                break;
            case "deletefolderrecursive":
                delete(target);
                break;
            case "getfilelink":
                // the SDK joins a host and this path into https://<host><path> (port 443): the port leads the path
                result.addProperty("path", ":" + server.getAddress().getPort() + "/dl/" + id(target));
                result.addProperty("expires", System.currentTimeMillis() / 1000 + 3600);
                JsonArray hosts = new JsonArray();
                hosts.add("127.0.0.1");
                result.add("hosts", hosts);
                break;
            default:
                error(exchange, 2094, "Invalid 'access_token' provided.");
                return;
        }
        result.addProperty("result", 0);
        send(exchange, result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The one part of a multipart/form-data body: its file name and data. */
    private static File upload(File folder, byte[] body, String contentType) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        int headersEnd = text.indexOf("\r\n\r\n");
        String headers = text.substring(0, headersEnd);
        String name = headers.substring(headers.indexOf("filename=\"") + 10);
        name = new String(name.substring(0, name.indexOf('"')).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int dataEnd = text.lastIndexOf("\r\n--" + boundary + "--");
        File file = new File(folder, name);
        Files.write(file.toPath(), text.substring(headersEnd + 4, dataEnd).getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private File file(int id) {
        return new File(root, ids.get(id));
    }

    private int id(File file) {
        String path = root.toPath().relativize(file.toPath()).toString();
        if (!ids.contains(path)) ids.add(path);
        return ids.indexOf(path);
    }

    private JsonObject entry(File file, boolean contents) {
        JsonObject entry = new JsonObject();
        int id = id(file);
        boolean folder = file.isDirectory();
        entry.addProperty("id", (folder ? "d" : "f") + id);
        entry.addProperty(folder ? "folderid" : "fileid", id);
        entry.addProperty("parentfolderid", id == 0 ? 0 : id(file.getParentFile()));
        entry.addProperty("name", id == 0 ? "/" : file.getName());
        entry.addProperty("isfolder", folder);
        entry.addProperty("ismine", true);
        entry.addProperty("modified", file.lastModified() / 1000);
        // created repeats the modification time, unlike pCloud, which keeps a file's creation time
        // separately.
        entry.addProperty("created", file.lastModified() / 1000);
        if (!folder) {
            entry.addProperty("size", file.length());
            // The hash comes from length and modification time, not content, unlike pCloud's
            // content hash, so touching a file changes it and two files with the same bytes get
            // different hashes.
            entry.addProperty("hash", Long.toString(file.length() * 31 + file.lastModified()));
            entry.addProperty("contenttype", "application/octet-stream");
        } else if (contents) {
            JsonArray children = new JsonArray();
            File[] files = file.listFiles();
            java.util.Arrays.sort(files);
            for (File child : files) children.add(entry(child, false));
            entry.add("contents", children);
        }
        return entry;
    }

    private static long used(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        for (File child : file.listFiles()) size += used(child);
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File child : files) delete(child);
        file.delete();
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("result", code);
        result.addProperty("error", message);
        send(exchange, result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
