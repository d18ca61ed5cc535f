/*
 * Stand-in for the app's REST backend: the JDK's HTTP server on this machine, answering at
 * CONST.SERVER_URL (the base-URL call) and at baseurl + CONST.METHOD_* with replies Gson makes,
 * from one in-memory Store. Tests start it in-process; main() runs it alone.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.util.CONST;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One endpoint: its return value is sent as JSON (Maps/Lists through Gson), a String as-is. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static final URI SERVER = URI.create(CONST.SERVER_URL);
    public static final String ROOT = "http://" + SERVER.getHost() + ":" + SERVER.getPort();
    /** baseurl of the base-URL reply: the app calls baseurl + CONST.METHOD_X. */
    public static final String BASE_URL = ROOT + "/api/";
    /** Image URL prefixes of the base-URL reply; every upload is served under each of them. */
    public static final String IMAGES = "/images/";
    public static final String USER_IMAGE_URL = ROOT + IMAGES + "user/";
    public static final String LICENSE_IMAGE_URL = ROOT + IMAGES + "license/";
    public static final String USERID_IMAGE_URL = ROOT + IMAGES + "userid/";
    /** CONST.FACEBOOK_PICTURE_PATH: the picture of the account the Facebook stand-in signs in
     *  (facebook.id), the image file that facebook.picture names. */
    public static final String FACEBOOK = "/facebook/";

    /** Endpoints by CONST.METHOD_* value; groups add theirs in their register(StubServer). */
    public final Map<String, Handler> handlers = new HashMap<>();
    public final Store store = new Store();
    public final SmsOutbox sms = new SmsOutbox();
    public final MailOutbox mail = new MailOutbox();
    public final File uploadDir;
    /** stubs/server/data, found from the project dir (-Dstubserver.dir, else the working dir). */
    public final File dataDir = new File(System.getProperty("stubserver.dir", System.getProperty("user.dir")),
            "stubs/server/data");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;

    public StubServer() throws IOException {
        uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
        store.places.addAll(gson.<List<Map<String, Object>>>fromJson(data("places.json"),
                new TypeToken<List<Map<String, Object>>>() {}.getType()));
        UrlCall.register(this);
        AccountCalls.register(this);
        BookingCalls.register(this);
        ChatCalls.register(this);
        NearCalls.register(this);
        CardCalls.register(this);
        WalletCalls.register(this);
        AddressCalls.register(this);
        NotificationCalls.register(this);
        TrainerCalls.register(this);
        MemberBookingCalls.register(this);
        EarningsCalls.register(this);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", SERVER.getPort()), 0);
        http.createContext("/", this::serve);
        http.start();
        log("listening at " + ROOT + ", base-URL call " + CONST.SERVER_URL);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StubServer().start();
    }

    public static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    /** The text of a file in the data dir. */
    public String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** A reply with success ("1", "0" or "2") and a message; callers put more keys in it. */
    public static Map<String, Object> reply(String success, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        return m;
    }

    /** A map of the given keys and values, in that order: map("id", "1", "name", "Ann"). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith(IMAGES) || path.startsWith(FACEBOOK)) {
                File f = path.startsWith(IMAGES) ? new File(uploadDir, path.substring(path.lastIndexOf('/') + 1))
                        : new File(path.equals(FACEBOOK + System.getProperty("facebook.id") + "/picture")
                        ? System.getProperty("facebook.picture", "") : "");
                if (f.isFile()) {
                    String t = URLConnection.guessContentTypeFromName(f.getName());
                    type = t == null ? "application/octet-stream" : t;
                    body = Files.readAllBytes(f.toPath());
                } else {
                    status = 404;
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Req r = new Req(ex, uploadDir);
                String key = path.equals(SERVER.getPath()) ? path : path.replaceFirst("^/api/", "");
                Handler h = handlers.get(key);
                log(ex.getRequestMethod() + " " + path + " " + r.params.keySet() + (r.files.isEmpty() ? "" : " files " + r.files));
                Object out;
                if (h == null) {
                    status = 404;
                    out = CONST.SERVER_ERROR + ": no such method " + path;
                } else {
                    out = h.handle(r);
                }
                if (out instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = ((String) out).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/html; charset=utf-8";
            body = (CONST.SERVER_ERROR + ": " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
