/* Stand-in for the app's update service (not available): a small HTTP server on 127.0.0.1 over a
 * folder of update packages (patch zips / APKs). The folder's packages.txt lists them, one a line:
 *   <file> <version> <method> <completeTrigger> <networkRequire> <updateHints...>
 * (method 0 force / 1 notify / 2 silent; completeTrigger 0 next start / 1 now; networkRequire
 * 0 any / 1 Wi-Fi / 2 mobile; a .zip is a Weex patch, anything else a native package).
 * POST .../checkUpdate {"version":...} answers the newest package newer than that version (URL,
 * MD5 of the file, fields) or isUpdated:false; POST .../getVersionInfoList answers every package,
 * newest first; GET /files/<file> serves a package. Plain JDK, so it also runs on its own:
 *   java stubs/updateserver/UpdateServer.java <folder> <port> */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private final File folder;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        UpdateServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Update server on " + server.url() + " serving " + server.folder.getAbsolutePath());
    }

    /** Starts the server over folder on 127.0.0.1:port (0 = a free port). */
    public static UpdateServer start(File folder, int port) throws IOException {
        return new UpdateServer(folder, port);
    }

    private UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the app (system property mcc.update.server). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (!file.isFile() || !file.getParentFile().equals(folder)) {
                    answer(exchange, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String[]> packages = packages();
            String data;
            if (path.endsWith("/checkUpdate")) {
                Matcher asked = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
                String version = asked.find() ? asked.group(1) : "";
                String[] newest = packages.isEmpty() || compare(packages.get(0)[1], version) <= 0 ? null : packages.get(0);
                data = newest == null ? "{\"isUpdated\":false}" : describe(newest, base);
            } else if (path.endsWith("/getVersionInfoList")) {
                List<String> list = new ArrayList<>();
                for (String[] p : packages) {
                    list.add(describe(p, base));
                }
                data = "[" + String.join(",", list) + "]";
            } else {
                answer(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}";
            answer(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The packages of packages.txt whose file exists, newest first. */
    private List<String[]> packages() throws IOException {
        List<String[]> packages = new ArrayList<>();
        for (String line : Files.readAllLines(new File(folder, "packages.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.trim().split("\\s+", 6);
            if (p.length >= 5 && !p[0].startsWith("#") && new File(folder, p[0]).isFile()) {
                packages.add(p);
            }
        }
        packages.sort((a, b) -> compare(b[1], a[1]));
        return packages;
    }

    private String describe(String[] p, String base) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(folder, p[0]).toPath()));
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest) {
            md5.append(String.format("%02x", b));
        }
        return "{\"isUpdated\":true,\"isPatch\":" + p[0].endsWith(".zip") + ",\"version\":" + quote(p[1])
                + ",\"appUrl\":" + quote(base + p[0]) + ",\"pkgMD5\":\"" + md5 + "\",\"method\":" + Integer.parseInt(p[2])
                + ",\"completeTrigger\":" + Integer.parseInt(p[3]) + ",\"networkRequire\":" + Integer.parseInt(p[4])
                + ",\"updateHints\":" + quote(p.length > 5 ? p[5] : "") + "}";
    }

    /** Dotted versions, part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String part) {
        return part.matches("\\d+") ? Long.parseLong(part) : 0;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
