/*
 * Stand-in for the online high-score server, which can't be had here. It listens on 127.0.0.1 at
 * the given port and answers POST /Phone/topscores.asp with the ten best scores that the data file
 * holds for the posted game id, best first, as lines that alternate a name and its score. An
 * unknown game id or path gets HTTP 404.
 *
 * Run: java stubs/ScoreServer.java PORT [DATA_FILE]   (DATA_FILE defaults to stubs/scores.txt,
 * whose lines read "gameId name score"). The game reaches it through the proxy setting
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        List<String[]> scores = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/scores.txt"))) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 3) {
                scores.add(entry);
            }
        }
        scores.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Score server on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    // the request line holds the whole URL when it comes through a proxy
                    String path = in.readLine().split(" ")[1].replaceFirst("^[a-z]+://[^/]*", "");
                    int length = 0;
                    for (String header; !(header = in.readLine()).isEmpty(); ) {
                        if (header.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(header.substring(15).trim());
                        }
                    }
                    char[] body = new char[length];
                    for (int read = 0; read < length; ) {
                        read += in.read(body, read, length - read);
                    }
                    String gameId = null;
                    for (String field : new String(body).split("&")) {
                        if (field.startsWith("gameid=")) {
                            gameId = URLDecoder.decode(field.substring(7), StandardCharsets.UTF_8);
                        }
                    }
                    StringBuilder reply = new StringBuilder();
                    int count = 0;
                    for (String[] entry : scores) {
                        if (entry[0].equals(gameId) && count++ < 10) {
                            reply.append(entry[1]).append('\n').append(entry[2]).append('\n');
                        }
                    }
                    if (!path.equals("/Phone/topscores.asp")) {
                        reply.setLength(0);
                    }
                    byte[] text = reply.toString().getBytes(StandardCharsets.UTF_8);
                    String head = "HTTP/1.0 " + (text.length > 0 ? "200 OK" : "404 Not Found")
                            + "\r\nContent-Type: text/plain\r\nContent-Length: " + text.length + "\r\nConnection: close\r\n\r\n";
                    byte[] answer = (head + reply).getBytes(StandardCharsets.UTF_8);
                    client.getOutputStream().write(answer);
                }
            }
        }
    }
}
