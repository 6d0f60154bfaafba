// Stand-in for the game's API server, for the start and the tests (not in the app): a small HTTP
// server on 127.0.0.1 that answers the two requests the app makes.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    public final HttpServer http;
    /** The /v1/getGameUrl answer, so that a test that took the path off can put it back. */
    public final HttpHandler gameUrl = exchange -> {
        String gameId = form(exchange).get("game_id");
        reply(exchange, gameId == null
                ? "{\"ret\":0,\"msg\":\"game_id is missing\"}"
                : "{\"ret\":1,\"msg\":\"ok\",\"content\":{\"game_url\":\"" + url() + "/h5/" + gameId + "/index.html\"}}");
    };
    /** Whether /v1/game/mobileModel tells the app to use X5; off by default. */
    public volatile boolean x5;

    public GameServer() throws IOException {
        x5 = Boolean.getBoolean("gameserver.x5");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v1/getGameUrl", gameUrl);
        http.createContext("/v1/game/mobileModel", exchange -> reply(exchange,
                x5 ? "{\"ret\":1,\"msg\":\"ok\",\"content\":{}}" : "{\"ret\":0,\"msg\":\"x5 is off\"}"));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
