package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the servers the code talks to (analytics endpoint, ad server, image and video hosts,
 * tracking URLs): a JDK HttpServer on 127.0.0.1. GET serves files from the given folder; POST
 * prints the body (gunzipped when it is gzip) and answers with the file at that path when there is
 * one, else 200. A status can be set for a path.
 */
public class LocalServer {
    private final File root;
    private final HttpServer server;
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** Each request as "METHOD path body". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public LocalServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void setStatus(String path, int status) {
        statuses.put(path, status);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        String line = exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8);
        System.out.println("server: " + line);
        received.add(line);
        File file = new File(root, path);
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        int status = statuses.getOrDefault(path, file.isFile() || exchange.getRequestMethod().equals("POST") ? 200 : 404);
        exchange.sendResponseHeaders(status, status == 204 || answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 204) out.write(answer);
        }
    }
}
