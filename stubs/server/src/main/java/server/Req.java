package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One call: method, path, the parameters of the query string and of a form body
 * (application/x-www-form-urlencoded or multipart/form-data, whose file parts become {@link Upload}s),
 * the raw body (for PUT), and the caller's session.
 */
public final class Req {

    /** A file part of a multipart body. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** Normalized path, e.g. "v2/users/detail/123". */
    public final String path;
    /** What follows the registered path ("123" for "v2/users/detail" called as above), else "". */
    public String suffix = "";
    public final Headers headers;
    /** The raw body (empty for GET). */
    public final byte[] body;
    public final State state;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();

    private Req(String method, String path, Headers headers, byte[] body, State state) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.state = state;
    }

    static Req parse(HttpExchange ex, State state, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Req r = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders(), body, state);
        r.addForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                r.addForm(new String(body, StandardCharsets.ISO_8859_1));
            } else if (lower.startsWith("multipart/form-data")) {
                r.addMultipart(type, body);
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private void addMultipart(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!bm.find()) {
            return;
        }
        byte[] first = ("--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return;
        }
        int start = pos + first.length;
        while (true) {
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String disposition = null;
                String partType = null;
                for (String line : head.split("\r\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) {
                        continue;
                    }
                    String hn = line.substring(0, c).trim().toLowerCase();
                    if (hn.equals("content-disposition")) {
                        disposition = line.substring(c + 1).trim();
                    } else if (hn.equals("content-type")) {
                        partType = line.substring(c + 1).trim();
                    }
                }
                if (disposition != null) {
                    Matcher nm = NAME.matcher(disposition);
                    Matcher fm = FILENAME.matcher(disposition);
                    String name = nm.find() ? nm.group(1) : "";
                    byte[] data = new byte[next - (headEnd + 4)];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                    if (fm.find()) {
                        files.put(name, new Upload(name, fm.group(1), partType, data));
                    } else {
                        add(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            start = next + delim.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The first value of a parameter (query or form), or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** The first value of a parameter, trimmed, or def when missing or empty. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    /** The first value, trimmed; refuses the call (api_code 400, reason {@code what}) when missing or empty. */
    public String need(String name, String what) {
        String v = param(name, null);
        if (v == null) {
            throw ApiError.bad(what);
        }
        return v;
    }

    /** Every value of a parameter, in order (query first, then body). */
    public List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? Collections.emptyList() : Collections.unmodifiableList(v);
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A file part by its field name, or null. */
    public Upload file(String field) {
        return files.get(field);
    }

    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    /** Every value that could carry the session token: header token, Authorization, cookie token, parameters token. */
    public List<String> tokenCandidates() {
        List<String> c = new ArrayList<>();
        String h = headers.getFirst("token");
        if (h != null) {
            c.add(h.trim());
        }
        String auth = headers.getFirst("Authorization");
        if (auth != null) {
            c.add(auth.replaceFirst("(?i)^bearer\\s+", "").trim());
        }
        String cookie = headers.getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("token=")) {
                    c.add(p.substring(6));
                }
            }
        }
        for (String v : params("token")) {
            c.add(v.trim());
        }
        return c;
    }

    /** The logged-in caller, or null. */
    public User optUser() {
        return state.userByToken(tokenCandidates());
    }

    /** The logged-in caller; refuses the call with api_code 401 without a valid token. */
    public User user() {
        User u = optUser();
        if (u == null) {
            throw new ApiError("401", "请先登录");
        }
        return u;
    }
}
