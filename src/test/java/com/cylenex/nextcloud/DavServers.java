/*
 * Runs the WebDAV servers the Nextcloud and WebDAV tests connect to. The constructor starts rclone
 * on a free local port and blocks until that port accepts connections. nextcloudUrl lazily starts
 * an in-process HttpServer that answers status.php and the OCS user call itself and relays every
 * request under the WebDAV path to rclone, so both account types read and write the same root
 * folder. stop must be called to end both the rclone process and the relay.
 */
package com.cylenex.nextcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Servers on 127.0.0.1 for the WebDAV and Nextcloud tests: a real WebDAV server (rclone serving a
 * folder to user "u" with password "p", listing it afresh on each request, as the tests change it
 * on disk), and a stand-in for a Nextcloud server's own endpoints
 * (status.php, the OCS user with its quota) that hands its WebDAV path on to rclone.
 */
public final class DavServers {
    /**
     * Total quota the OCS answer reports, 1,000,000,000 bytes; free is this minus the bytes found
     * on disk under root.
     */
    public static final long QUOTA = 1_000_000_000L;
    private final File root;
    private final Process rclone;
    /**
     * Port rclone listens on, used both by webdavUrl and by the relay.
     */
    private final int davPort;
    /**
     * Null until nextcloudUrl is first called, and stop checks for that.
     */
    private HttpServer nextcloud;

    public DavServers(File root) throws Exception {
        this.root = root;
        davPort = freePort();
        // rclone's base URL is the same path Nextcloud serves WebDAV under, so a relayed path
        // needs no rewriting; its output goes to rclone.log beside the root so that an unread pipe
        // cannot fill up and block it.
        rclone = new ProcessBuilder("rclone", "serve", "webdav", root.getPath(), "--addr", "127.0.0.1:" + davPort,
                "--user", "u", "--pass", "p", "--baseurl", "/remote.php/webdav", "--dir-cache-time", "0s").redirectErrorStream(true)
                .redirectOutput(new File(root.getParentFile(), "rclone.log")).start();
        // Tries to connect up to 100 times, 100 ms apart, about 10 s in all; the first connection
        // that succeeds means rclone is listening and the constructor returns.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", davPort)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("rclone serve webdav did not start");
    }

    /** The URL a WebDAV user types. */
    public String webdavUrl() {
        return "http://127.0.0.1:" + davPort + "/remote.php/webdav";
    }

    /** The URL a Nextcloud user types; starts the stand-in on first use. */
    public String nextcloudUrl() throws IOException {
        if (nextcloud == null) {
            // Port 0 lets the system pick a free port, which is read back from the server's
            // address.
            nextcloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            nextcloud.createContext("/", this::handle);
            nextcloud.start();
        }
        return "http://127.0.0.1:" + nextcloud.getAddress().getPort();
    }

    public void stop() {
        // The relay may never have been started, hence the null check; 0 means stop without
        // waiting for open exchanges.
        if (nextcloud != null) nextcloud.stop(0);
        rclone.destroy();
    }

    private static int freePort() throws IOException {
        // Binds port 0 to learn a free port, then closes the socket so rclone can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // Any path that starts with the WebDAV base goes to rclone, whatever follows it.
            if (path.startsWith("/remote.php/webdav")) {
                forward(exchange);
            } else if (path.equals("/status.php")) {
                reply(exchange, 200, "{\"installed\":true,\"maintenance\":false,\"version\":\"27.1.0.0\",\"productname\":\"Nextcloud\"}");
            } else if (path.equals("/ocs/v1.php/cloud/user")) {
                // Only the credentials u:p are accepted, compared as the exact Basic header; any
                // other or missing header gets a 401 with no body.
                String basic = "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8));
                if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, "");
                    return;
                }
                long used;
                // Used space is summed from the sizes of all regular files under root at the
                // moment of the call, so it follows what the tests write: one 10000-byte file
                // gives used 10000 and free 999990000.
                try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
                    used = files.map(java.nio.file.Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
                }
                reply(exchange, 200, "{\"ocs\":{\"data\":{\"id\":\"u\",\"display-name\":\"U\",\"email\":\"u@example.com\","
                        + "\"quota\":{\"free\":" + (QUOTA - used) + ",\"used\":" + used + ",\"total\":" + QUOTA + "}}}}");
            } else {
                reply(exchange, 404, "");
            }
        } catch (Exception e) {
            // Any failure, one from rclone during relaying included, is answered with a 500
            // carrying the exception text.
            reply(exchange, 500, e.toString());
        }
    }

    /**
     * Request headers passed on to rclone, in lower case since names are compared after
     * toLowerCase; every other header, Host among them, is dropped.
     */
    private static final Set<String> KEPT = Set.of("authorization", "depth", "overwrite", "content-type", "x-oc-mtime");

    /** Hands a WebDAV request on to rclone, with its Destination pointed at rclone as well. */
    private void forward(HttpExchange exchange) throws Exception {
        // getRawPath keeps the percent-encoding as received, so names with spaces reach rclone
        // unchanged; the whole request body is read into memory first.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + davPort + exchange.getRequestURI().getRawPath()))
                .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes()));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase();
            if (KEPT.contains(name)) request.header(name, header.getValue().get(0));
            // MOVE and COPY name their target as a full URL on the relay; replacing that prefix
            // with rclone's address makes rclone see the target as its own.
            if (name.equals("destination")) request.header(name, header.getValue().get(0).replace(nextcloudUrl(), "http://127.0.0.1:" + davPort));
        }
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        // Only the content type is copied back; other response headers from rclone are dropped.
        response.headers().firstValue("content-type").ifPresent(type -> exchange.getResponseHeaders().set("Content-Type", type));
        byte[] body = response.body();
        // HttpServer takes -1 as no body, while 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(response.statusCode(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // Every direct answer is labelled JSON, the empty 401 and 404 included.
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
