/*
 * The stand-in server for runs and tests (the real services can't be reached here): one HTTPS
 * server on 127.0.0.1:443 (and plain HTTP on port 80, for the names the app calls over http) that
 * answers for every fixed service name the app uses, routed by the Host header, with its state in
 * memory. stubs/hosts points the names at this machine and the
 * build makes its key (target/stand-in/); the app's URLs stay as they are. The names in the
 * system property standin.down (blank-separated) drop each connection unanswered, as a network
 * failure would.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** One service: answers a request with a status and a body. */
    public interface Service {
        Reply handle(Call call) throws Exception;
    }

    /** A request: its method, path, query and form parameters, headers (lower-case names) and raw body. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> params;
        public Map<String, String> headers;
        public byte[] body;
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Reply json(Object body) {
            return new Reply(200, "application/json; charset=utf-8", body.toString());
        }
    }

    static final Map<String, Service> services = new HashMap<String, Service>();
    private static HttpsServer server;

    /** Starts the server once a JVM (a test sandbox may load this class again). */
    public static synchronized void start() throws Exception {
        if (server != null || System.getProperty("standin.started") != null) return;
        services.put("api.norratia.example", new VideoService());
        services.put("api.offerwall.example", new OfferwallService());
        LoginService login = new LoginService();
        for (String host : new String[]{"auth", "authdev", "api", "apidev"}) services.put(host + ".loginservice.example", login);
        services.put("service-portal.example", new PortalService(login));
        services.put("dev.service-portal.example", services.get("service-portal.example"));
        services.put("graph.facebook.com", new FacebookGraphService());
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stand-in/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        plain.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        plain.start();
        System.setProperty("standin.started", "true");
    }

    static void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            if ((" " + System.getProperty("standin.down", "") + " ").contains(" " + host + " ")) {
                exchange.close();
                return;
            }
            Service service = services.get(host);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) params.putAll(parse(body.toString(StandardCharsets.UTF_8)));
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            call.params = params;
            call.body = body.toByteArray();
            call.headers = new HashMap<String, String>();
            for (String name : exchange.getRequestHeaders().keySet()) call.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            reply = service == null ? new Reply(404, "text/plain", "no service at " + host) : service.handle(call);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            else params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8);
    }
}
