/*
 * Stand-in for the online high-score server, which can't be had here. It listens on 127.0.0.1 at
 * the given port and answers POST /Phone/topscores.asp with the ten best scores that the data file
 * holds for the posted game id, best first, as lines that alternate a name and its score. An
 * unknown game id gets HTTP 404.
 *
 * Run: java stubs/ScoreServer.java PORT [DATA_FILE]   (DATA_FILE defaults to stubs/scores.txt,
 * whose lines read "gameId name score"). The game reaches it through the proxy setting
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        List<String[]> scores = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/scores.txt"))) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 3) {
                scores.add(entry);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Phone/topscores.asp", exchange -> {
            String gameId = null;
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                if (field.startsWith("gameid=")) {
                    gameId = URLDecoder.decode(field.substring(7), StandardCharsets.UTF_8);
                }
            }
            StringBuilder reply = new StringBuilder();
            List<String[]> game = new ArrayList<>();
            for (String[] entry : scores) {
                if (entry[0].equals(gameId)) {
                    game.add(entry);
                }
            }
            game.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
            for (String[] entry : game.subList(0, Math.min(10, game.size()))) {
                reply.append(entry[1]).append('\n').append(entry[2]).append('\n');
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(game.isEmpty() ? 404 : 200, game.isEmpty() ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Score server on 127.0.0.1:" + port);
    }
}
