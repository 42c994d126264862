/*
 * Stand-in for the servers the project talks to (ITSM, open API, tech API, business admin, OSS object
 * store, YiTu SaaS): one small loopback HTTP server, started in-process by tests and examples on a free
 * port. System property tseal.server (its base URL) points the SDK's ITSM URLs at it; its getAPIInfo
 * answer points every other URL and OSS_HOST at it too. Each signed route checks the request's
 * signature with the project secret (HMAC-SHA256) or the RSA public key it was started with.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class StandInServer {

    /** A JSON route: the request's body and query in, the answer out. */
    public interface Route {
        JSONObject answer(Request request) throws Exception;
    }

    public static class Request {
        public String path;
        public Map<String, String> query = new HashMap<>();
        public JSONObject body;
        public byte[] raw;
        public HttpExchange exchange;
    }

    public final String projectId;
    public final String projectSecret;
    /** Verifies requests signed with EnumAlgorithm.rsa; null refuses them. */
    public PublicKey rsaPublicKey;
    /** The token the business routes accept. */
    public String token;
    /** The API version getInterfaceVersion and getAPIInfo answer. */
    public int apiVersion = 1;
    public final String bucket = "esign-oss-release";

    /** Objects stored by the OSS routes, by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Records of the face-auth routes, by serviceId. */
    public final Map<String, JSONObject> records = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> signed = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    public StandInServer(String projectId, String projectSecret) throws IOException {
        this.projectId = projectId;
        this.projectSecret = projectSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        ItsmRoutes.register(this);
        SdkRoutes.register(this);
        SaasRoutes.register(this);
        JunYuRoutes.register(this);
        OcrRoutes.register(this);
    }

    /** Starts a server and points the SDK's ITSM URLs and the SaaS client at it (tseal.server, yitu.saas). */
    public static StandInServer start(String projectId, String projectSecret) throws IOException {
        StandInServer s = new StandInServer(projectId, projectSecret);
        s.server.start();
        System.setProperty("tseal.server", s.url());
        System.setProperty("yitu.saas", s.url());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a JSON route for an exact path; a signed one refuses a request whose signature fails. */
    public void route(String path, boolean checkSignature, Route route) {
        routes.put(path, route);
        signed.put(path, checkSignature);
    }

    /** Adds a handler for every path under prefix (for non-JSON routes such as OSS objects). */
    public void context(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** How many requests reached path. */
    public int calls(String path) {
        AtomicInteger n = calls.get(path);
        return n == null ? 0 : n.get();
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("errCode", 0).put("msg", "成功").put("success", true);
    }

    public static JSONObject error(int errCode, String msg) {
        Map<String, Object> error = new HashMap<>();
        error.put("errCode", errCode);
        error.put("msg", msg);
        error.put("success", false);
        error.put("errShow", true);
        return new JSONObject(error);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
        exchange.close();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        JSONObject answer;
        try {
            Request request = new Request();
            request.path = path;
            request.exchange = exchange;
            request.raw = readAll(exchange.getRequestBody());
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null)
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0)
                        request.query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            String text = new String(request.raw, StandardCharsets.UTF_8).trim();
            request.body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Route route = routes.get(path);
            if (route == null)
                answer = error(404, "没有该接口:" + path);
            else if (Boolean.TRUE.equals(signed.get(path)) && !signatureValid(exchange, request.raw))
                answer = error(10004, "签名验证失败");
            else
                answer = route.answer(request);
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private boolean signatureValid(HttpExchange exchange, byte[] body) {
        try {
            String id = exchange.getRequestHeaders().getFirst("X-Project-Id");
            String algorithm = exchange.getRequestHeaders().getFirst("X-Signature-Algorithm");
            String signature = exchange.getRequestHeaders().getFirst("X-Signature");
            if (!projectId.equals(id) || signature == null)
                return false;
            if ("rsa".equals(algorithm)) {
                if (rsaPublicKey == null)
                    return false;
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(rsaPublicKey);
                verifier.update(body);
                return verifier.verify(Base64.getDecoder().decode(signature));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(projectSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body))
                hex.append(String.format("%02x", b));
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }
}
