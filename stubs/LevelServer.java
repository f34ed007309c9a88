// A stand-in for the game's level server, which is not here: it answers the online level list
// on this machine. Run: java stubs/LevelServer.java FOLDER [PORT] (port 8080 by default).
// It serves the .lvl files of FOLDER:
//   /levels2.php?page=N&sort=S  page N (from 1) of at most ten names, each followed by <hr>;
//                               sort=name orders by name, sort=down by the downloads counted
//                               below. sort=rate: this stand-in has no ratings to go on and
//                               keeps the name order.
//   /load.php?fl=NAME           counts a download of NAME
//   /lvl/NAME                   the file's bytes, whatever the request's method
// The game reaches it through a proxy setting of its run (http.proxyHost, http.proxyPort), so
// the request line holds the game's own address; only its path and query are read here.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LevelServer {

static File dir;
static Map<String, Integer> downs = new ConcurrentHashMap<>();

public static void main(String[] a) throws Exception {
    dir = new File(a[0]);
    int port = a.length > 1 ? Integer.parseInt(a[1]) : 8080;
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.createContext("/", LevelServer::handle);
    s.start();
    System.out.println("level server on 127.0.0.1:" + port + " serving " + dir);
}

static String param(String query, String key) throws Exception {
    if (query != null) {
        for (String p : query.split("&")) {
            if (p.startsWith(key + "=")) return URLDecoder.decode(p.substring(key.length() + 1), "UTF-8");
        }
    }
    return "";
}

static void handle(HttpExchange x) {
    try {
        String path = x.getRequestURI().getPath();
        String query = x.getRequestURI().getRawQuery();
        x.getRequestBody().readAllBytes();
        byte[] body;
        int code = 200;
        if (path.equals("/levels2.php")) {
            List<String> names = new ArrayList<>();
            String[] files = dir.list((d, n) -> n.endsWith(".lvl"));
            if (files != null) names.addAll(Arrays.asList(files));
            names.sort(null);
            if (param(query, "sort").equals("down")) {
                names.sort((p, q) -> downs.getOrDefault(q, 0) - downs.getOrDefault(p, 0));
            }
            int page = Math.max(1, Integer.parseInt("0" + param(query, "page").replaceAll("\\D", "")));
            StringBuilder sb = new StringBuilder();
            for (int i = (page - 1) * 10; i < Math.min(names.size(), page * 10); i++) {
                sb.append(names.get(i)).append("<hr>");
            }
            body = sb.toString().getBytes("UTF-8");
        } else if (path.equals("/load.php")) {
            downs.merge(param(query, "fl"), 1, Integer::sum);
            body = "ok".getBytes("UTF-8");
        } else if (path.startsWith("/lvl/") && new File(dir, new File(path.substring(5)).getName()).isFile()) {
            body = Files.readAllBytes(new File(dir, new File(path.substring(5)).getName()).toPath());
        } else {
            code = 404;
            body = "not found".getBytes("UTF-8");
        }
        x.sendResponseHeaders(code, body.length);
        OutputStream os = x.getResponseBody();
        os.write(body);
        os.close();
    } catch (Exception e) {
        e.printStackTrace();
        x.close();
    }
}
}
