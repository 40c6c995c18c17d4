package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The router. Areas register handlers for paths; the dispatcher parses each call into a {@link Req},
 * finds its handler and writes what it returns: an {@link Obj} (or any object) as JSON, a
 * {@link Reply} as it is, null as {"api_code":"200"}. An {@link ApiError} becomes
 * {"api_code":code,"api_msg":reason}. Handlers run one at a time under the state's lock
 * ({@code synchronized (state)}), so they may read and change the state freely.
 */
public final class Api {

    /** Answers one call. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Map<String, Map<String, Handler>> ACTIONS = new HashMap<>();

    private Api() {
    }

    /**
     * Registers a handler. {@code path} is what follows NetConfig.HOST, e.g. "v2/users/login?" (a
     * leading '/', a trailing '?' or '/' and doubled '/' don't matter), or, for the PHP-style entry
     * point that picks its job by the {@code action} parameter, "iumobile/apis/index.php?action=avatar".
     * A path also answers longer paths under it: "v2/users/detail" answers "v2/users/detail/123",
     * with {@link Req#suffix} "123"; the longest registered path wins.
     *
     * @return the handler registered before under the same key, or null (so an area can wrap another's)
     */
    public static synchronized Handler register(String path, Handler handler) {
        int q = path.indexOf('?');
        if (q >= 0 && path.indexOf("action=", q) > q) {
            String action = path.substring(path.indexOf("action=", q) + 7);
            int amp = action.indexOf('&');
            if (amp >= 0) {
                action = action.substring(0, amp);
            }
            String p = normalize(path.substring(0, q));
            return ACTIONS.computeIfAbsent(p, k -> new HashMap<>()).put(action, handler);
        }
        return ROUTES.put(normalize(path), handler);
    }

    /** "/v2//users/login/?" -> "v2/users/login". */
    public static String normalize(String path) {
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** The handler for a path (and action), with the suffix past the registered path; null if none. */
    static synchronized Object[] find(String path, String action) {
        Map<String, Handler> actions = ACTIONS.get(path);
        if (actions != null && action != null && actions.containsKey(action)) {
            return new Object[]{actions.get(action), ""};
        }
        Handler exact = ROUTES.get(path);
        if (exact != null) {
            return new Object[]{exact, ""};
        }
        if (actions != null) {
            return new Object[]{null, action == null ? "" : action};
        }
        String best = null;
        for (String key : ROUTES.keySet()) {
            if ((key.isEmpty() || path.startsWith(key + "/")) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        if (best == null) {
            return null;
        }
        return new Object[]{ROUTES.get(best), best.isEmpty() ? path : path.substring(best.length() + 1)};
    }

    /** The one HttpHandler of the server. */
    static final class Dispatcher implements HttpHandler {
        private final State state;

        Dispatcher(State state) {
            this.state = state;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String method = ex.getRequestMethod();
            String path = normalize(URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8));
            Object result;
            int status = 200;
            Req req = null;
            try {
                req = Req.parse(ex, state, path);
                Object[] found = find(path, req.param("action"));
                if (found == null) {
                    status = 404;
                    result = Obj.fail("404", "no such api: " + path);
                } else if (found[0] == null) {
                    result = Obj.fail("404", "unknown action: " + found[1]);
                } else {
                    req.suffix = (String) found[1];
                    synchronized (state) {
                        result = ((Handler) found[0]).handle(req);
                    }
                    if (result == null) {
                        result = Obj.ok();
                    }
                }
            } catch (ApiError e) {
                result = Obj.fail(e.code, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace(System.out);
                status = 500;
                result = Obj.fail("500", "server error: " + e);
            }
            byte[] body;
            String type;
            if (result instanceof Reply) {
                Reply r = (Reply) result;
                status = r.status;
                body = r.body;
                type = r.contentType;
            } else {
                body = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            String code = result instanceof Map ? String.valueOf(((Map<?, ?>) result).get("api_code")) : null;
            Server.log(method + " " + path + (req != null && req.param("action") != null ? " action=" + req.param("action") : "")
                    + " -> " + status + (code != null && !"null".equals(code) ? " api_code " + code : "")
                    + (code != null && !"200".equals(code) && result instanceof Map ? " (" + ((Map<?, ?>) result).get("api_msg") + ")" : ""));
            ex.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(status, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
