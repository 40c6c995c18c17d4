/* Stand-in for the maker's lib.okhttp.simple.HttpListener, which can't be had: the callback of one HttpUtils request. */
package lib.okhttp.simple;

import android.util.Log;

/**
 * The callback of one request made through the app's HttpUtils. Every hook does nothing by
 * default (onException logs), so a caller overrides only the ones it needs and may call
 * {@code super}; {@code new HttpListener()} is a listener that ignores the outcome.
 * <p>
 * When each hook is called (HttpUtils posts every hook to the main thread, so each may touch
 * views):
 * <ul>
 * <li>{@link #onHttpSuccess(String)}: a {@code get}/{@code post} got an answer: an HTTP 2xx, or an
 * API answer carrying the server's JSON whatever its status. The argument is the whole body as
 * text; whether its {@code api_code} says success is for the caller to read.</li>
 * <li>{@link #onException(Throwable)}: the request failed: no connection, an I/O error, a non-2xx
 * status without the API's JSON, or a download that could not be written. Called at most once
 * per request, and then neither onHttpSuccess nor onLoadFileDone follows.</li>
 * <li>{@link #onRequestProgress(long, long, boolean)}: while a {@code post} body (a form or an
 * upload) is sent: bytes written so far, the total (-1 if unknown), done = true on the last
 * call.</li>
 * <li>{@link #onResponseProgress(long, long, boolean)}: while a download ({@code load},
 * {@code executeLoad}, or an image read through {@code getLoadCall}) is read: bytes read so far,
 * the total (-1 if unknown), done = true on the last call.</li>
 * <li>{@link #onLoadFileDone(String)}: a download to a file ({@code load}/{@code executeLoad})
 * is complete; the argument is the file's path.</li>
 * </ul>
 * The blocking calls ({@code executeGet}/{@code executeLoad}) return their result to the calling
 * thread and still post these hooks to the main thread.
 */
public class HttpListener {

    private static final String TAG = "HttpListener";

    public HttpListener() {
    }

    /** The answer body of a request (see the class comment). */
    public void onHttpSuccess(String result) {
    }

    /** The request failed; see the class comment. Logs the error by default. */
    public void onException(Throwable e) {
        Log.w(TAG, "request failed: " + e);
    }

    /** Upload progress: {@code current} of {@code total} bytes sent ({@code total} -1 if unknown). */
    public void onRequestProgress(long current, long total, boolean done) {
    }

    /** Download progress: {@code current} of {@code total} bytes read ({@code total} -1 if unknown). */
    public void onResponseProgress(long current, long total, boolean done) {
    }

    /** A download to a file is complete; {@code path} is the file written. */
    public void onLoadFileDone(String path) {
    }
}
