// Stands in for the app's backend (the /calc-api/ service) and for the two OpenAI-compatible
// chat-model services (vision OCR and reasoning) on this machine: one HTTP server on 127.0.0.1.
// Backend answers come from Backend, chat answers from ChatModel.
//
// System properties: stub.port (default 8787; 0 = any free port), stub.dataDir (folder holding
// cities.txt, default "stubs/server"), stub.latestVersionCode / stub.latestVersionName /
// stub.updateMessage / stub.updateRequired / stub.downloadUrl (version check, see Backend).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService executor;

    private StubServer() {}

    /** An answer with an HTTP error status; the message goes into the error body. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.getInteger("stub.port", 8787));
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
        new CountDownLatch(1).await();
    }

    /** Starts the server in the background on 127.0.0.1 (port 0 = any free port); returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean chat = path.endsWith("/v1/chat/completions");
        try {
            if (chat) {
                requireMethod(ex, "POST");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                // Any non-blank key is accepted here. The real OpenAI-compatible services also
                // check the key itself and answer 401 for one they do not know.
                if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || auth.substring(7).isBlank()) {
                    throw new HttpError(401, "Missing or invalid API key (Authorization: Bearer <key>)");
                }
                JsonObject req = readJsonBody(ex);
                String content = ChatModel.answer(req);
                send(ex, 200, ChatModel.completion(req, content));
            } else if (path.startsWith("/calc-api/")) {
                String route = path.substring("/calc-api/".length()).replaceAll("/+$", "");
                Object data = Backend.route(route, ex.getRequestMethod(), query(ex),
                        () -> readJsonBody(ex));
                send(ex, 200, envelope(0, "success", data));
            } else {
                throw new HttpError(404, "Not found: " + path);
            }
        } catch (HttpError e) {
            // the app reads a backend's message from a successful body only: a bad request to the
            // backend is answered HTTP 200 with its non-zero code; other errors keep their status
            int status = !chat && e.status == 400 ? 200 : e.status;
            send(ex, status, chat ? chatError(e) : envelope(e.status, e.getMessage(), null));
        } catch (IllegalStateException | UnsupportedOperationException e) {
            // Gson's getAs* on a JSON value of the wrong shape: a bad request body
            HttpError bad = new HttpError(400, "Bad request body: " + e.getMessage());
            send(ex, chat ? 400 : 200, chat ? chatError(bad) : envelope(400, bad.getMessage(), null));
        } catch (RuntimeException e) {
            String msg = "Internal error: " + e;
            send(ex, 500, chat ? chatError(new HttpError(500, msg)) : envelope(500, msg, null));
        } finally {
            ex.close();
        }
    }

    static void requireMethod(HttpExchange ex, String method) {
        if (!ex.getRequestMethod().equalsIgnoreCase(method)) {
            throw new HttpError(405, "Method " + ex.getRequestMethod() + " not allowed, use " + method);
        }
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    /** OpenAI-style error body, as the real chat services return it. */
    private static Map<String, Object> chatError(HttpError e) {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("message", e.getMessage());
        err.put("type", e.status == 401 ? "authentication_error" : "invalid_request_error");
        err.put("code", e.status);
        return Map.of("error", err);
    }

    private static JsonObject readJsonBody(HttpExchange ex) {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HttpError(400, "Cannot read request body: " + e.getMessage());
        }
        try {
            JsonElement el = JsonParser.parseString(body);
            if (el.isJsonObject()) return el.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the 400 below
        }
        throw new HttpError(400, "Request body must be a JSON object");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
