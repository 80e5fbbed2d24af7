// Stand-in for the app-download site that gh.cloneconf.apkpurer.api.Apkpurer reads, which can't be
// reached here. Every reply is computed from stubs/catalog.tsv and the request; images are the PNG
// files in stubs/img. Start it from the project's root: java stubs/Site.java 8080
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public final class Site {

    public static void main(String[] args) throws IOException {
        System.out.println("http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    /** Serves the catalog on 127.0.0.1 at port, or at a free port when port is 0. */
    public static HttpServer start(int port) throws IOException {
        // id, name, developer, size, screenshots, download link (yes/no/none), description
        List<String[]> catalog = Files.readAllLines(Path.of("stubs/catalog.tsv")).stream()
                .filter(line -> !line.startsWith("#")).map(line -> line.split("\t")).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                serve(exchange, catalog);
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, List<String[]> catalog) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String q = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
        List<String[]> matches = catalog.stream()
                .filter(app -> app[1].toLowerCase().contains(q.toLowerCase())).collect(Collectors.toList());
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".apk", "");
        String[] app = catalog.stream().filter(a -> a[0].equals(id)).findFirst().orElse(null);
        String type = "text/html", body;
        if (path.equals("/suggest")) {
            type = "application/json";
            body = matches.stream().map(a -> '"' + a[1] + '"').collect(Collectors.joining(",", "[", "]"));
        } else if (path.equals("/search")) {
            body = matches.isEmpty() ? "<p>No results</p>" : matches.stream()
                    .map(a -> "<div class=\"app\" data-id=\"" + a[0] + "\"><img src=\"/img/logo.png?app=" + a[0]
                            + "\"><b class=\"name\">" + a[1] + "</b> <i class=\"dev\">" + a[2] + "</i></div>")
                    .collect(Collectors.joining());
        } else if (path.startsWith("/img/") && Files.isRegularFile(Path.of("stubs", path))) {
            byte[] png = Files.readAllBytes(Path.of("stubs", path));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            return;
        } else if (app == null || !path.startsWith("/app/") && (app[5].equals("no") || !path.matches("/(download|files)/.*"))) {
            exchange.sendResponseHeaders(404, -1);
            return;
        } else if (path.startsWith("/app/")) {
            body = "<img id=\"logo\" src=\"/img/logo.png?app=" + id + "\"><h1>" + app[1] + "</h1><p>" + app[2]
                    + "</p><span id=\"size\">" + app[3] + "</span><div id=\"desc\">" + app[6] + "</div>"
                    + (!app[5].equals("no") ? "<a id=\"download\" href=\"/download/" + id + "\">Download</a>" : "");
            for (int n = 1; n <= Integer.parseInt(app[4]); n++) {
                body += "<a class=\"shot\" href=\"/img/original.png?n=" + n + "\"><img src=\"/img/thumb.png?n=" + n + "\"></a>";
            }
        } else if (path.startsWith("/download/")) {
            body = app[5].equals("none") ? "<p>No file</p>" : "<iframe id=\"iframe_download\" src=\"http://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/files/" + id + ".apk\"></iframe>";
        } else {
            type = "application/vnd.android.package-archive";
            body = "stand-in package of " + id;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
