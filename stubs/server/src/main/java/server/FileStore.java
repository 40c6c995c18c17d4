/*
 * Keeps the server's stored files on disk under one root folder, keyed by the path after HOST. The
 * constructor wipes the root, so files last only as long as the process. Every read, write and
 * existence check goes through resolve, which normalizes the path and refuses a bad one with a 400
 * ApiError. It also draws placeholder PNGs and picks a response content type by file extension.
 */
package server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stored files under target/data/files, by the path the app's URLs carry after HOST
 * (e.g. "uploads/avatar/10001.png"). Emptied at each start, like the in-memory state.
 */
public final class FileStore {

    private final File root;

    FileStore(File root) {
        this.root = root;
        if (root.exists()) {
            try (Stream<Path> walk = Files.walk(root.toPath())) {
                // Reverse order visits deeper paths before their parents, so each folder is
                // already empty when its own delete comes.
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                Server.log("could not empty " + root + ": " + e);
            }
        }
        root.mkdirs();
    }

    /** The file for a stored path; refuses paths that leave the store. */
    public File resolve(String path) {
        // normalize drops the query and stray slashes, so "/uploads//a.png?t=1" becomes
        // "uploads/a.png".
        String p = Api.normalize(path == null ? "" : path);
        // Any "..", even inside a name such as "a..png", is refused, as are backslashes, colons
        // and an empty path.
        if (p.isEmpty() || p.contains("..") || p.contains("\\") || p.contains(":")) {
            throw ApiError.bad("bad file path: " + path);
        }
        return new File(root, p);
    }

    public boolean exists(String path) {
        return resolve(path).isFile();
    }

    public void write(String path, byte[] data) throws IOException {
        File f = resolve(path);
        // Creates missing parent folders so nested paths such as "uploads/image/x.png" can be
        // written straight away.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** The bytes of a stored file, or null. */
    public byte[] read(String path) throws IOException {
        File f = resolve(path);
        // A missing path and a folder both give null.
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Writes a small generated PNG: a colour field with a disc, both colours from the key. */
    public void writePng(String path, int w, int h, String key) throws IOException {
        write(path, png(w, h, key));
    }

    public static byte[] png(int w, int h, String key) throws IOException {
        int hash = key.hashCode();
        // String.hashCode is fixed for a given string, so the same key always gives the same
        // colours; 16 bits of the hash divided by 65536 give a hue in [0, 1).
        float hue = ((hash >>> 8) & 0xffff) / 65536f;
        Color bg = Color.getHSBColor(hue, 0.45f, 0.85f);
        // The disc's hue is half a turn from the background's.
        Color fg = Color.getHSBColor((hue + 0.5f) % 1f, 0.35f, 0.98f);
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        // For 64×40, d = 24 and the disc sits at (20, 8); the inner disc has d2 = 8.
        int d = Math.min(w, h) * 3 / 5;
        g.setColor(fg);
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.setColor(bg.darker());
        int d2 = d / 3;
        g.fillOval((w - d2) / 2, (h - d2) / 2, d2, d2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Content type by file name. */
    public static String contentType(String path) {
        // Lowercasing makes ".PNG" match; any other extension gives application/octet-stream.
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".webp")) {
            return "image/webp";
        } else if (p.endsWith(".mp4")) {
            return "video/mp4";
        } else if (p.endsWith(".zip")) {
            return "application/zip";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (p.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (p.endsWith(".html") || p.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (p.endsWith(".txt") || p.endsWith(".ini")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
