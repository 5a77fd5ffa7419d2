// Stand-in for the game's server, which can't be had here: it gives players their ids and prints
// each report it gets. Start it with: java stubs/server/gameserver/GameServer.java [port]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
    private static final String DIR = "/1/SendInfo/";

    private final Map<String, Integer> idsByUuid = new HashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game server on " + server.getAddress());
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", game::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println(path + " " + fields);
        String answer = null;
        if (path.equals(DIR + "AddUser.php")) {
            answer = String.valueOf(idFor(fields.get("UUID")));
        } else if (path.equals(DIR + "SaveScore.php") || path.equals(DIR + "BeginBuyCoins.php")
                || path.equals(DIR + "EndBuyCoins.php")) {
            String id = fields.getOrDefault("Id", "-1");
            answer = id.equals("-1") ? String.valueOf(idFor(fields.get("UUID"))) : id;
        }
        byte[] body = (answer != null ? answer : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The id given to this UUID, or the next one. */
    private synchronized int idFor(String uuid) {
        Integer id = idsByUuid.get(uuid);
        if (id == null) {
            id = nextId++;
            idsByUuid.put(uuid, id);
        }
        return id;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
