/*
 * Tokens issued here stay valid at /info until stop(), whatever expires_in says; Yandex's own
 * tokens do expire after that time.
 */
package app.core;

/*
 * Stand-in for Yandex's sign-in service (the OAuth authorize page and login.yandex.ru/info, which
 * tells who holds a token), which can't be had here. A test starts it on 127.0.0.1; it sets the
 * system property "yandex.login.url" that YandexConnection.fetchUserInfo takes its address from.
 * signIn() is the authorize page's answer to a user who signs in: the redirect carrying a new
 * access token; refuse() its answer to a user who declines. /info answers with the one user it
 * knows for a token it issued, and 401 for any other.
 */

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class YandexLoginServer {
    private static final String PROPERTY = "yandex.login.url";
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();

    public YandexLoginServer(String id, String email, String name) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("login", name);
        user.addProperty("default_email", email);
        user.addProperty("display_name", name);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/info", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String token = query.substring(query.indexOf("oauth_token=") + 12).split("&")[0];
            boolean known;
            synchronized (tokens) {
                known = tokens.contains(token);
            }
            byte[] body = (known ? user.toString() : "{\"error\":\"invalid token\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(known ? 200 : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The redirect after a user signed in and allowed the app: a new token in the fragment. */
    public String signIn(String redirectUri) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.add(token);
        }
        return redirectUri + "#access_token=" + token + "&token_type=bearer&expires_in=31536000";
    }

    /** The redirect after a user declined. */
    public static String refuse(String redirectUri) {
        return redirectUri + "#error=access_denied&error_description=User%20denied%20access";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(PROPERTY);
    }
}
