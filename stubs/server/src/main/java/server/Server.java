/*
 * Stand-in for the app's backend server, which can't be had: the HTTP API that
 * com.bratetix.iddzb's NetConfig.HOST points at (accounts and tokens, SMS codes, start-up config,
 * file upload and download, ...), and, through the areas that register with it, the room WebSocket
 * server at NetConfig.ROOM_SERVER. One Java process on this machine, state in memory, uploaded files
 * under target/data/. Start: mvn -q -f stubs/server/pom.xml compile exec:java
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.Executors;

/**
 * Main: reads the settings, builds the state from the seed file, lets every {@link Area} named in
 * META-INF/services/server.Area register its paths, then listens at the {@code host} setting.
 */
public final class Server {

    private Server() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Settings settings = Settings.load();
        State state = new State(settings, Seed.load());

        List<Area> areas = new ArrayList<>();
        for (Area area : ServiceLoader.load(Area.class)) {
            area.register(state);
            areas.add(area);
            log("area " + area.getClass().getSimpleName() + " registered");
        }

        HttpServer http = HttpServer.create(new InetSocketAddress(settings.hostName, settings.httpPort), 64);
        http.createContext("/", new Api.Dispatcher(state));
        http.setExecutor(Executors.newFixedThreadPool(16));
        http.start();
        log("HTTP API listening on " + settings.host + " (data in " + settings.dataDir + ")");

        for (Area area : areas) {
            area.start(state);
        }
        log("ready");
    }

    /** One line to standard output, prefixed so the log is easy to grep. */
    public static void log(String line) {
        System.out.println("[server] " + line);
        System.out.flush();
    }
}
