import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Stand-in for the game's online score server (Java SE, not part of the MIDlet suite).
// Keeps the submitted names and scores in memory, in the order they came.
//   GET /submit?name=NAME&score=N  stores the score and answers with a line of plain text
//   GET /scores                    answers with one line "NAME N" a stored score
// Run: java stubs/ScoreServer.java [port], port 8765 by default (the .jad's Score-Server).
public class ScoreServer {

    static final List<String> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", exchange -> {
            StringBuilder text = new StringBuilder();
            synchronized (scores) {
                for (String line : scores) {
                    text.append(line).append('\n');
                }
            }
            answer(exchange, 200, text.toString());
        });
        server.createContext("/submit", exchange -> {
            String name = "";
            String score = "0";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                if (parts[0].equals("name")) {
                    name = value;
                } else if (parts[0].equals("score")) {
                    score = value;
                }
            }
            synchronized (scores) {
                scores.add(name + " " + score);
            }
            answer(exchange, 200, name + " " + score + " submitted\n");
        });
        server.start();
        System.out.println("Score server on port " + port);
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
