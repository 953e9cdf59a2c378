package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the news web API that MessageActivity reads and FeedbackActivity posts to
 * (http://apps.lightco.example/api/..., a Drupal-services style node API), which cannot be
 * reached here. It keeps one JSON file per node in a data folder ("<nid>.json", the fields in the
 * und/value shape MessageActivity parses) and answers:
 * <ul>
 * <li>GET /api/node.json?parameters[type]=T&amp;page=P&amp;pagesize=N: the index of the stored nodes of
 * type T, newest (highest nid) first, page P of N entries, as [{"nid": "..", "uri": "http://host/api/node/nid.json"}];</li>
 * <li>GET /api/node/&lt;nid&gt;.json: that node's JSON;</li>
 * <li>POST /api/node.json with a JSON node: stores it as a new file, answers {"nid": "..", "uri": ".."};</li>
 * <li>GET /files/&lt;name&gt;: a file of the data folder's files/ (the nodes' icons).</li>
 * </ul>
 * It listens on 127.0.0.1. The app reaches it through the JVM proxy settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=&lt;port&gt;; the uris it returns name the host the
 * request was sent to, so they go through the same proxy.
 * Start alone: java -cp &lt;test-classes&gt;:&lt;gson.jar&gt; newsserver.NewsServer &lt;dataDir&gt; &lt;port&gt;
 */
public class NewsServer {
    private static final Pattern NODE_PATH = Pattern.compile("/api/node/(\\d+)\\.json");
    private static final Pattern NODE_FILE = Pattern.compile("(\\d+)\\.json");

    private final File dataDir;
    private final HttpServer server;

    private NewsServer(File dataDir, HttpServer server) {
        this.dataDir = dataDir;
        this.server = server;
    }

    public static NewsServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final NewsServer news = new NewsServer(dataDir, server);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    news.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return news;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: NewsServer <dataDir> [port, default 8080]");
            System.exit(2);
        }
        NewsServer news = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("News server on 127.0.0.1:" + news.port() + ", data in " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String method = exchange.getRequestMethod();
        Matcher node = NODE_PATH.matcher(path);
        if (path.equals("/api/node.json") && method.equals("GET")) {
            sendJson(exchange, 200, index(exchange, query(uri.getRawQuery())));
        } else if (path.equals("/api/node.json") && method.equals("POST")) {
            JsonElement body;
            try {
                body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null || !body.isJsonObject()) {
                sendJson(exchange, 400, "[\"The body must be a JSON node\"]");
                return;
            }
            int nid = store(body.getAsJsonObject());
            JsonObject answer = new JsonObject();
            answer.addProperty("nid", String.valueOf(nid));
            answer.addProperty("uri", nodeUri(exchange, nid));
            sendJson(exchange, 200, answer.toString());
        } else if (node.matches() && method.equals("GET") && new File(dataDir, node.group(1) + ".json").isFile()) {
            send(exchange, 200, "application/json; charset=utf-8",
                    Files.readAllBytes(new File(dataDir, node.group(1) + ".json").toPath()));
        } else if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && !path.contains("..")
                && new File(dataDir, path.substring(1)).isFile()) {
            String type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(new File(dataDir, path.substring(1)).toPath()));
        } else {
            sendJson(exchange, 404, "[\"Not found: " + method + " " + path + "\"]");
        }
    }

    /** The stored nodes of the requested type, newest first, cut to the requested page. */
    private String index(HttpExchange exchange, Map<String, String> params) throws IOException {
        String type = params.get("parameters[type]");
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;
        int pageSize = params.containsKey("pagesize") ? Integer.parseInt(params.get("pagesize")) : 20;
        List<Integer> nids = nids();
        Collections.sort(nids, Collections.<Integer>reverseOrder());
        JsonArray result = new JsonArray();
        int skip = page * pageSize;
        for (int nid : nids) {
            JsonObject stored = JsonParser.parseString(new String(
                    Files.readAllBytes(new File(dataDir, nid + ".json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (type != null && (!stored.has("type") || !type.equals(stored.get("type").getAsString()))) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            if (result.size() == pageSize) {
                break;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("nid", String.valueOf(nid));
            entry.addProperty("uri", nodeUri(exchange, nid));
            result.add(entry);
        }
        return result.toString();
    }

    private synchronized int store(JsonObject node) throws IOException {
        int nid = 1;
        for (int n : nids()) {
            nid = Math.max(nid, n + 1);
        }
        node.addProperty("nid", String.valueOf(nid));
        if (!node.has("revision_timestamp")) {
            node.addProperty("revision_timestamp", System.currentTimeMillis() / 1000);
        }
        dataDir.mkdirs();
        Files.write(new File(dataDir, nid + ".json").toPath(), node.toString().getBytes(StandardCharsets.UTF_8));
        return nid;
    }

    private List<Integer> nids() {
        List<Integer> nids = new ArrayList<Integer>();
        String[] names = dataDir.list();
        if (names != null) {
            for (String name : names) {
                Matcher m = NODE_FILE.matcher(name);
                if (m.matches()) {
                    nids.add(Integer.valueOf(m.group(1)));
                }
            }
        }
        return nids;
    }

    /** The node's address on the host the client asked for (through a proxy the URI is absolute). */
    private static String nodeUri(HttpExchange exchange, int nid) {
        String host = exchange.getRequestURI().getRawAuthority();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        return "http://" + host + "/api/node/" + nid + ".json";
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
