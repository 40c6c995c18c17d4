package server;

/**
 * Thrown by a handler to refuse a call: the router answers {"api_code": code, "api_msg": message}
 * (HTTP 200, so the app reads the reason and shows it).
 * Codes used: 400 bad or missing parameter, 401 no valid token, 403 refused (wrong password, wrong
 * code, not allowed), 404 no such thing, 409 already exists/used, 402 balance too low.
 */
public class ApiError extends RuntimeException {

    public final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError bad(String msg) {
        return new ApiError("400", msg);
    }

    public static ApiError refused(String msg) {
        return new ApiError("403", msg);
    }

    public static ApiError notFound(String msg) {
        return new ApiError("404", msg);
    }
}
