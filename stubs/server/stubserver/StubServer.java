// Stand-in for the app's own backend (cannot be had): a small loopback HTTP server answering the
// app's routes from <dataDir>/<app id>.json (read fresh each request) and keeping in memory what
// clients send (devices, logged-in devices, mailing-list emails, read pushes).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern APP_ROUTE = Pattern.compile("/apps/(\\d+)/(json|devices|login|logout|facebook|promo|push)");

    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    public final Map<String, String> loggedIn = new ConcurrentHashMap<String, String>();
    public final List<String> emails = new CopyOnWriteArrayList<String>();
    public final List<String> pushReads = new CopyOnWriteArrayList<String>();

    private final int port;
    private final File dataDir;
    private int counter;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException { serve(exchange); }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), body;
        int status = 200;
        byte[] bytes = null;
        // Uploads (such as images) are the files under <dataDir>/uploads.
        File upload = new File(dataDir, path);
        try {
            if (path.startsWith("/uploads/") && !path.contains("..") && upload.isFile()) {
                bytes = Files.readAllBytes(upload.toPath());
                body = "";
            } else {
                body = route(method, path, readForm(ex));
            }
            if (body == null) { status = 404; body = "Not found"; }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        System.out.println(method + " " + path + " " + status);
        if (bytes == null) bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer body, or null for 404. */
    private String route(String method, String path, Map<String, String> form) throws IOException, JSONException {
        boolean get = "GET".equals(method), post = "POST".equals(method);
        if (path.equals("/mailing") && post) { emails.add(String.valueOf(form.get("email"))); return "1"; }
        Matcher m = APP_ROUTE.matcher(path);
        if (!m.matches()) return null;
        String route = m.group(2), id = form.get("appsbuilderid");
        JSONObject data = readData(m.group(1));
        JSONArray users = data.optJSONArray("users");
        if (get && route.equals("json")) {
            JSONObject app = data.optJSONObject("app");
            return app == null ? null : app.toString();
        }
        if (get && route.equals("promo")) return new JSONObject().put("message", data.optString("promo", "")).toString();
        if (!post) return null;
        if (route.equals("devices")) {
            String device = form.get("device"), given;
            synchronized (this) {
                given = device == null ? null : devices.get(device);
                if (given == null) {
                    given = "ab" + (++counter);
                    if (device != null) devices.put(device, given);
                }
            }
            return new JSONObject().put("appsbuilderid", given).toString();
        }
        if (route.equals("login")) {
            String username = form.get("username"), password = form.get("password"), code = form.get("code");
            JSONObject user = null;
            if ((username != null && password != null) || code != null) {
                for (int i = 0; users != null && i < users.length() && user == null; i++) {
                    JSONObject u = users.optJSONObject(i);
                    if (u != null && ((username != null && password != null && username.equals(u.optString("username", null))
                            && password.equals(u.optString("password", null))) || (code != null && code.equals(u.optString("code", null))))) user = u;
                }
                if (user != null && id != null) loggedIn.put(id, user.optString("username", ""));
            } else if (id != null && loggedIn.containsKey(id)) {
                user = findUser(users, "username", loggedIn.get(id));
                if (user == null) user = new JSONObject();
            }
            return user == null ? "0" : new JSONObject().put("logged_in", true).put("user_profile", profile(user)).toString();
        }
        if (route.equals("logout")) {
            if (id != null) loggedIn.remove(id);
            return "1";
        }
        if (route.equals("facebook")) {
            JSONObject user = findUser(users, "facebook_token", form.get("token"));
            return user == null ? "0" : new JSONObject().put("user_profile", profile(user)).toString();
        }
        if (route.equals("push")) {
            pushReads.add(id + ":" + form.get("id"));
            return "1";
        }
        return null;
    }

    private static JSONObject findUser(JSONArray users, String key, String value) {
        for (int i = 0; value != null && users != null && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null && value.equals(u.optString(key, null))) return u;
        }
        return null;
    }

    private static JSONObject profile(JSONObject user) {
        JSONObject p = user.optJSONObject("profile");
        return p == null ? new JSONObject() : p;
    }

    /** The app's data file, or an empty object when there is none. */
    private JSONObject readData(String appId) throws IOException, JSONException {
        File file = new File(dataDir, appId + ".json");
        if (!file.isFile()) return new JSONObject();
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        new StubServer(port, dir).start();
        System.out.println("StubServer on 127.0.0.1:" + port + " serving " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
