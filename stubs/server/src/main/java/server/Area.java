package server;

/**
 * One area of the server (accounts, files, start-up, live rooms, shop, ...). Each is found through
 * META-INF/services/server.Area (one class name a line), made with its no-argument constructor.
 */
public interface Area {

    /** Registers this area's paths with {@link Api#register}. Called once, before the server listens. */
    void register(State state) throws Exception;

    /** Called once the HTTP API listens; starts any other listener of the area (e.g. a WebSocket server). */
    default void start(State state) throws Exception {
    }
}
