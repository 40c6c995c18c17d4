package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * The addresses the app is built to call, read from the app's setting file
 * src/main/resources/netconfig.properties (keys host, room_server, chat_server, share_release; a JVM
 * system property of the same name overrides a key), with the contract's defaults when the file or
 * a key is missing. -Dnetconfig=PATH names another setting file, -Dserver.data=DIR the data folder.
 */
public final class Settings {

    /** API base, ends with '/', e.g. http://localhost:8088/ */
    public final String host;
    /** Room WebSocket URI, e.g. ws://localhost:8089 */
    public final String roomServer;
    /** XMPP host. */
    public final String chatServer;
    /** Share page base. */
    public final String shareRelease;
    /** Host name and port the HTTP API binds to (from {@link #host}). */
    public final String hostName;
    public final int httpPort;
    /** Host name and port of the room server (from {@link #roomServer}). */
    public final String roomHostName;
    public final int roomPort;
    /** This module's folder (stubs/server) and the folder of stored files and state (target/data). */
    public final File baseDir;
    public final File dataDir;

    private Settings(Properties p, File baseDir) {
        this.baseDir = baseDir;
        String h = value(p, "host", "http://localhost:8088/");
        this.host = h.endsWith("/") ? h : h + "/";
        this.roomServer = value(p, "room_server", "ws://localhost:8089");
        this.chatServer = value(p, "chat_server", "localhost");
        this.shareRelease = value(p, "share_release", this.host + "share");
        URI hu = URI.create(this.host);
        this.hostName = hu.getHost() == null ? "localhost" : hu.getHost();
        this.httpPort = hu.getPort() > 0 ? hu.getPort() : 80;
        URI ru = URI.create(this.roomServer);
        this.roomHostName = ru.getHost() == null ? "localhost" : ru.getHost();
        this.roomPort = ru.getPort() > 0 ? ru.getPort() : 80;
        String data = System.getProperty("server.data");
        this.dataDir = data != null ? new File(data) : new File(baseDir, "target/data");
    }

    private static String value(Properties p, String key, String def) {
        String v = System.getProperty(key);
        if (v == null || v.trim().isEmpty()) {
            v = p.getProperty(key);
        }
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    static Settings load() throws Exception {
        File baseDir;
        String bd = System.getProperty("server.basedir");
        if (bd != null) {
            baseDir = new File(bd);
        } else if (new File("stubs/server/pom.xml").isFile()) {
            baseDir = new File("stubs/server");
        } else {
            baseDir = new File(".");
        }
        baseDir = baseDir.getCanonicalFile();
        Properties p = new Properties();
        String path = System.getProperty("netconfig");
        File f = path != null ? new File(path) : new File(baseDir, "../../src/main/resources/netconfig.properties");
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
            Server.log("settings from " + f.getCanonicalPath());
        } else {
            Server.log("no setting file at " + f.getPath() + ", defaults used");
        }
        return new Settings(p, baseDir);
    }

    /** HOST + path, for answers that carry a full URL. A path that already starts with http is kept. */
    public String url(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return host + (path.startsWith("/") ? path.substring(1) : path);
    }
}
