// Stand-in for the store's server (not part of the game; the real one can't be had). A small HTTP server
// on 127.0.0.1 that answers the protocol GameStoreScreen parses, computing every answer from the catalogue
// in stubs/store/catalogue.txt and its pictures in stubs/store/img/.
// Run: java -cp target/test-classes store.StoreServer [port] [folder of catalogue.txt]
package store;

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
import java.util.stream.Collectors;

public class StoreServer {
    static final String F = "\u0014", R = "\u0015";

    final List<String[]> tabs = new ArrayList<>();   // cid, name
    final List<String[]> games = new ArrayList<>();  // the game line's fields, from cid on
    final Path folder;
    final HttpServer server;

    public StoreServer(int port, Path folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(folder.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("tab")) {
                tabs.add(new String[] {f[1], f[2]});
            } else if (f[0].equals("game")) {
                games.add(java.util.Arrays.copyOfRange(f, 1, f.length));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store", this::store);
        server.createContext("/img/", this::image);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    String[] game(String id) {
        return games.stream().filter(g -> g[1].equals(id)).findFirst().orElse(null);
    }

    void store(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String ctrl = q.getOrDefault("ctrl", ""), answer;
        String[] g = game(q.getOrDefault("id", ""));
        if (ctrl.equals("ListGameStore") && !q.containsKey("cid") && !q.containsKey("key")) {
            answer = "OK " + tabs.stream().map(t -> t[0] + F + t[1]).collect(Collectors.joining(R));
        } else if (ctrl.equals("ListGameStore")) {
            String key = q.getOrDefault("key", "").toLowerCase();
            List<String[]> found = games.stream().filter(x -> q.containsKey("key")
                ? x[2].toLowerCase().contains(key) : x[0].equals(q.get("cid"))).collect(Collectors.toList());
            int perPage = Integer.parseInt(q.getOrDefault("perpage", "8"));
            int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * perPage;
            StringBuilder sb = new StringBuilder("OK ");
            for (String[] x : found.subList(Math.min(from, found.size()), Math.min(from + perPage, found.size()))) {
                sb.append(x[2]).append(F).append("/?ctrl=Detail&id=").append(x[1]).append(F).append("/?ctrl=Sms&id=").append(x[1])
                    .append(F).append("/?ctrl=Scores&id=").append(x[1]).append(F).append(x[5]).append(F).append(x[3])
                    .append(F).append(host).append("/img/").append(x[9]).append(".gif?id=").append(x[1]).append(R);
            }
            answer = found.size() <= from ? "R:0" : sb.append('\n').append(found.size()).toString();
        } else if (ctrl.equals("Detail") && g != null) {
            answer = "OK " + g[4] + F + g[6] + F + "|" + java.util.Arrays.stream(g[10].split(","))
                .map(s -> host + "/img/" + s + ".png").collect(Collectors.joining("|")) + "|";
        } else if (ctrl.equals("Scores") && g != null && !g[11].isEmpty()) {
            answer = "OK " + java.util.Arrays.stream(g[11].split(",")).map(s -> s.split(":"))
                .sorted((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]))
                .map(s -> s[0] + "," + s[1]).collect(Collectors.joining(F));
        } else if (ctrl.equals("Sms") && g != null) {
            answer = "M:" + g[7] + F + g[8];
        } else {
            answer = "R:0";
        }
        send(ex, answer.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length()).replaceAll("\\..*$", "");
        Path file = folder.resolve("img").resolve(name + ".png");
        if (!name.matches("[A-Za-z0-9_]+") || !Files.exists(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, Files.readAllBytes(file), "image/png");
    }

    static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StoreServer s = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
            Paths.get(args.length > 1 ? args[1] : "stubs/store"));
        System.out.println("store stand-in on http://127.0.0.1:" + s.port() + "/store");
    }
}
