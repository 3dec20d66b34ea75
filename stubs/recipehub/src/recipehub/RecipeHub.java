// Stand-in for the recipe server that the app's URLs name (http://recipehub.example/), which can't
// be reached from here. A small program on the JDK's HttpServer: it answers the category pages from
// recipes.tsv beside this folder and serves the photos in photos/. The app's JVM reaches it through
// http.proxyHost=127.0.0.1 and http.proxyPort=<its port> (18765 in pom.xml).
package recipehub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeHub {

    static final int PAGE_SIZE = 30;
    static final String GRID = "/commoncodes/deeplinkgrid.php";
    static final Path DIR = Paths.get("stubs", "recipehub");

    private final HttpServer server;
    /** Rows of recipes.tsv: language, category, id, source photo, qsource photo. */
    private final List<String[]> recipes = new ArrayList<>();

    private RecipeHub(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("recipes.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                recipes.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static RecipeHub start(int port) throws IOException {
        return new RecipeHub(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path photo = path.contains("/photos/") ? DIR.resolve("photos").resolve(Paths.get(path).getFileName()) : null;
        if (path.endsWith(GRID)) {
            String photos = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.length() - GRID.length()) + "/photos/";
            byte[] body = page(query(exchange.getRequestURI().getRawQuery()), photos).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, body);
        } else if (photo != null && Files.isRegularFile(photo)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(photo));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /**
     * The category's recipes in that language, PAGE_SIZE a page from page 1, each with its photo
     * URLs. Every answer ends with one empty object, which the app's loops never read.
     */
    private String page(Map<String, String> query, String photos) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<String[]> matches = new ArrayList<>();
        for (String[] recipe : recipes) {
            if (recipe[0].equals(query.get("lang")) && recipe[1].equals(query.get("category"))) {
                matches.add(recipe);
            }
        }
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matches.size(), page * PAGE_SIZE); i++) {
            String[] recipe = matches.get(i);
            json.append("{\"source\":").append(quote(photos + recipe[3]))
                    .append(",\"qsource\":").append(quote(photos + recipe[4]))
                    .append(",\"id\":").append(quote(recipe[2])).append("},");
        }
        return json.append("{}]}").toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("recipehub stand-in listening on 127.0.0.1:" + port);
    }
}
