// Stand-in for the app's backend API: a small HTTP server that answers POST /api (form or
// multipart), GET /code.txt and GET /files/... from the data in ApiStore.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dispatches POST /api on the "module" and "function" fields to the handlers the area classes
 * register (SiteApi, AnimeApi, EpisodeApi, NewsApi, MemberApi). To add a call, write a method in
 * the area class and register it there with {@code server.on(module, function, this::method)}.
 */
public class ApiServer {

    /** One backend function: computes the JSON reply from the store and the request. */
    public interface Handler {
        JsonObject handle(ApiRequest request);
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ApiStore store;
    private final ApiFiles files;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ApiServer(int port, ApiStore store) throws IOException {
        this.store = store;
        this.files = new ApiFiles(store);
        new SiteApi(store).register(this);
        new AnimeApi(store).register(this);
        new EpisodeApi(store).register(this);
        new NewsApi(store).register(this);
        new MemberApi(store).register(this);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api", this::serveApi);
        http.createContext("/code.txt", this::serveVersionCode);
        http.createContext("/files/", this::serveFile);
        http.setExecutor(executor);
    }

    /** Starts a server with the seed data on the port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port, ApiStore.fromSeed());
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public ApiStore store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler; function "" serves calls whose function field is empty. */
    public void on(String module, String function, Handler handler) {
        handlers.put(module + "/" + function, handler);
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ApiRequest request = ApiRequest.parse(exchange, exchange.getRequestBody().readAllBytes());
            Handler handler = handlers.get(request.module + "/" + request.function);
            if (handler == null) {
                sendJson(exchange, 404, Reply.error("Unknown function " + request.module + "/" + request.function));
                return;
            }
            JsonObject reply;
            synchronized (store) {
                reply = handler.handle(request);
            }
            sendJson(exchange, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, Reply.error(String.valueOf(e)));
        }
    }

    private void serveVersionCode(HttpExchange exchange) throws IOException {
        String code;
        synchronized (store) {
            code = String.valueOf(store.versionCode);
        }
        send(exchange, 200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        String query = exchange.getRequestURI().getQuery();
        ApiFiles.Content content;
        synchronized (store) {
            content = files.get(path, query, ApiRequest.baseUrl(exchange));
        }
        if (content == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            if (content.cookie != null) exchange.getResponseHeaders().add("Set-Cookie", content.cookie);
            send(exchange, 200, content.type, content.bytes);
        }
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // One request per connection: the JDK server can lose a request that reaches a kept-alive
        // connection just as it turns idle, and the client then waits out its read timeout.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in listening on http://localhost:" + server.port() + "/");
        Thread.currentThread().join();
    }
}
