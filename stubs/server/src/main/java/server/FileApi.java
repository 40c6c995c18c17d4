package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Files: upload (POST multipart to v2/upload, the config's upload_file_api_address), the object-store
 * stand-in's PUT to uploads/KEY, and GET (or HEAD) of every stored file at uploads/..., the URLs that
 * NetConfig's helpers build (getImageUrl, getAvatar, getGift, getCover, getCostumTag, ...).
 * At start it draws a small PNG for every image path the seed names (uploads/...png|jpg), so gift
 * icons, level images, tag icons and launcher images can be downloaded.
 */
public final class FileApi implements Area {

    private final AtomicLong counter = new AtomicLong();

    @Override
    public void register(State state) throws Exception {
        Api.register("v2/upload", this::upload);
        Api.register("uploads", this::file);
        int n = drawSeedImages(state, state.seed, null);
        Server.log(n + " seed images drawn");
    }

    /** Walks the seed: each string "uploads/....png|jpg" gets a PNG, sized by the object's width/height (scaled to 320 px at most). */
    private static int drawSeedImages(State s, JsonElement e, JsonObject parent) throws Exception {
        int n = 0;
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                n += drawSeedImages(s, en.getValue(), o);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                n += drawSeedImages(s, x, parent);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String p = e.getAsString();
            String lower = p.toLowerCase();
            if (p.startsWith("uploads/") && (lower.endsWith(".png") || lower.endsWith(".jpg")) && !s.files.exists(p)) {
                long w = Seed.num(parent, "width", 64);
                long h = Seed.num(parent, "height", 64);
                double scale = Math.min(1.0, 320.0 / Math.max(w, h));
                s.files.writePng(p, (int) Math.max(1, w * scale), (int) Math.max(1, h * scale), p);
                n++;
            }
        }
        return n;
    }

    /**
     * v2/upload (POST, multipart): the part "file" (or the first file part), optional "dir" (default:
     * image, video or file by its type). Needs a login (token). Answers
     * {"api_code":"200","url":"uploads/DIR/NAME","file":same,"http_address":HOST+same}.
     */
    private Object upload(Req req) throws Exception {
        State s = req.state;
        User u = req.user();
        Req.Upload up = req.file("file");
        if (up == null && !req.files().isEmpty()) {
            up = req.files().values().iterator().next();
        }
        if (up == null || up.data.length == 0) {
            throw ApiError.bad("没有文件");
        }
        String ext = extension(up.filename, up.contentType);
        String dir = req.param("dir", null);
        if (dir == null) {
            String t = up.contentType == null ? "" : up.contentType;
            dir = t.startsWith("image/") || ext.matches("\\.(png|jpg|jpeg|gif|webp)") ? "image"
                    : t.startsWith("video/") || ext.matches("\\.(mp4|3gp|mov)") ? "video" : "file";
        }
        dir = Api.normalize(dir);
        if (!dir.matches("[A-Za-z0-9_\\-/]+") || dir.startsWith("avatar") || dir.startsWith("verify")) {
            throw ApiError.bad("目录不正确");
        }
        String path = "uploads/" + dir + "/" + u.id + "_" + System.currentTimeMillis() + "_" + counter.incrementAndGet() + ext;
        s.files.write(path, up.data);
        Server.log("stored " + path + " (" + up.data.length + " bytes) for user " + u.id);
        return Obj.ok().with("url", path).with("file", path).with("http_address", s.settings.url(path));
    }

    /** GET/HEAD uploads/PATH: the stored file (the query string, e.g. ?t=, is ignored); PUT uploads/KEY stores the body. */
    private Object file(Req req) throws Exception {
        State s = req.state;
        String path = "uploads/" + req.suffix;
        if (req.suffix.isEmpty()) {
            return Reply.text(404, "not found");
        }
        if ("PUT".equals(req.method) || "POST".equals(req.method)) {
            if (req.suffix.startsWith("avatar/") || req.suffix.startsWith("verify/")) {
                return Reply.text(403, "not writable: " + path);
            }
            byte[] data = req.body;
            if ("POST".equals(req.method) && !req.files().isEmpty()) {
                data = req.files().values().iterator().next().data;
            }
            s.files.write(path, data);
            Server.log("stored " + path + " (" + data.length + " bytes)");
            return Obj.ok().with("url", path).with("file", path).with("http_address", s.settings.url(path));
        }
        if (req.suffix.startsWith("verify/")) {
            return Reply.text(403, "private");
        }
        byte[] data = s.files.read(path);
        if (data == null) {
            return Reply.text(404, "not found: " + path);
        }
        return new Reply(200, FileStore.contentType(path), data);
    }

    /** ".png" etc. from a file name, else from a content type; ".bin" when neither tells. */
    static String extension(String filename, String contentType) {
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            if (dot >= 0 && dot < filename.length() - 1) {
                String e = filename.substring(dot).toLowerCase();
                if (e.matches("\\.[a-z0-9]{1,5}")) {
                    return e;
                }
            }
        }
        String t = contentType == null ? "" : contentType.toLowerCase();
        if (t.contains("png")) {
            return ".png";
        } else if (t.contains("jpeg") || t.contains("jpg")) {
            return ".jpg";
        } else if (t.contains("gif")) {
            return ".gif";
        } else if (t.contains("mp4")) {
            return ".mp4";
        }
        return ".bin";
    }
}
