// Stand-in for Instagram's post pages, for trying the app here: a small web server on localhost.
// Run: java stubs/PostServer.java PORT DIR
// GET .../p/<code>/ answers a page whose og:image and og:video name DIR's <code>.jpg and
// <code>.mp4, each only where that file exists (404 where neither does); GET /media/<file>
// serves that file of DIR.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostServer {

    private static final Pattern POST = Pattern.compile(".*/p/([^/]+)/$");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher post = POST.matcher(path);
            if (path.startsWith("/media/")) {
                Path file = dir.resolve(path.substring("/media/".length()));
                if (Files.isRegularFile(file)) {
                    answer(exchange, 200, Files.readAllBytes(file));
                    return;
                }
            } else if (post.matches()) {
                String code = post.group(1);
                String page = meta("og:image", dir, code + ".jpg", port) + meta("og:video", dir, code + ".mp4", port);
                if (!page.isEmpty()) {
                    answer(exchange, 200, ("<!DOCTYPE html><html><head><title>" + code + "</title>\n" + page
                            + "</head><body></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            answer(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Serving " + dir.toAbsolutePath() + " on http://localhost:" + port + "/instagram.com/p/<code>/");
    }

    private static String meta(String property, Path dir, String file, int port) {
        return Files.isRegularFile(dir.resolve(file))
                ? "<meta property=\"" + property + "\" content=\"http://localhost:" + port + "/media/" + file + "\" />\n"
                : "";
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
