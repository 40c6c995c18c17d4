package com.bratetix.iddzb.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.CancelAccountEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lib.okhttp.simple.HttpListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * The app's HTTP client over OkHttp.
 * <ul>
 * <li>get / post / load run in the background and answer through the HttpListener on the main
 * thread: onHttpSuccess(body) for an answer, onException(t) for a failure, onRequestProgress while
 * a post body is sent, onResponseProgress while a file is downloaded, onLoadFileDone(path) when
 * it is complete. The caller parses the body (the server's JSON) itself.</li>
 * <li>executeGet / executeLoad block the calling thread (never call them on the main thread) and
 * return their result; listener hooks are still posted to the main thread.</li>
 * <li>A call to the API (a URL under NetConfig.HOST) made while a user is signed in carries that
 * user's token as the parameter "token", unless the caller already set one (as a parameter or in
 * the URL); a caller's own "token" parameter (the SMS code, as the verification and binding screens
 * send it) leaves the user's token to the header "token". An API answer with api_code "401" while a
 * user is signed in means the token is no longer valid (signed in elsewhere): a CancelAccountEvent
 * is posted, which the screens answer by asking the user to sign in again; the answer itself still
 * goes to the caller.</li>
 * </ul>
 */
public class HttpUtils {
    private static final String CODE_SUCCESS = "200";
    private static final String CODE_NOT_SIGNED_IN = "401";
    private static final String PARAM_TOKEN = "token";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Progress is reported at most this often (plus the final report).
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private static volatile HttpUtils instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OkHttpClient mClient;

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Called once from App.onCreate. Builds the shared client; calls made before init build it on
     * first use.
     */
    public void init(Context context) {
        getClient();
    }

    private OkHttpClient getClient() {
        if (mClient == null) {
            synchronized (this) {
                if (mClient == null) {
                    mClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return mClient;
    }

    // ------------------------------------------------------------------ asynchronous calls

    /**
     * GET url with the parameters in the query string (params may be null). The url may end with
     * "?" or already hold a query.
     */
    public void get(String url, RequestParam params, HttpListener listener) {
        final RequestParam all = withToken(url, params);
        Request request;
        try {
            request = builder(url, params).url(buildGetUrl(url, all)).get().build();
        } catch (IllegalArgumentException e) {
            deliverException(listener, e);
            return;
        }
        getClient().newCall(request).enqueue(new TextCallback(url, listener));
    }

    /**
     * POST url with the parameters as the body: a url-encoded form, or multipart/form-data when a
     * parameter is a File (the file goes as a file part named after its key). onRequestProgress
     * follows the body being sent.
     */
    public void post(String url, RequestParam params, HttpListener listener) {
        final RequestParam all = withToken(url, params);
        Request request;
        try {
            RequestBody body = new ProgressRequestBody(buildPostBody(all), listener);
            request = builder(url, params).url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            deliverException(listener, e);
            return;
        }
        getClient().newCall(request).enqueue(new TextCallback(url, listener));
    }

    /**
     * Downloads url into the file at path (its folders are created). The file appears at path only
     * once complete (it is written as path + ".part" and renamed), so an existing file is a whole
     * one. onResponseProgress follows the download; onLoadFileDone(path) ends it, or
     * onException.
     */
    public void load(final String url, final String path, final HttpListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            deliverException(listener, e);
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverException(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    saveToFile(response, path, listener);
                    deliverFileDone(listener, path);
                } catch (IOException e) {
                    deliverException(listener, e);
                }
            }
        });
    }

    // ------------------------------------------------------------------ synchronous calls

    /**
     * GET on the calling thread (not the main thread). Returns the response, whatever its status,
     * for the caller to read and close; null when the call failed (onException is then posted).
     */
    public Response executeGet(String url, RequestParam params, HttpListener listener) {
        RequestParam all = withToken(url, params);
        try {
            Request request = builder(url, params).url(buildGetUrl(url, all)).get().build();
            Response response = getClient().newCall(request).execute();
            if (isApi(url)) {
                try {
                    checkSignedIn(response.peekBody(64 * 1024).string());
                } catch (IOException e) {
                    // The caller reads the body itself and sees the same problem.
                }
            }
            return response;
        } catch (IOException | IllegalArgumentException e) {
            deliverException(listener, e);
            return null;
        }
    }

    /**
     * Downloads url into the file at path on the calling thread (not the main thread), as load
     * does. Returns true when the whole file is at path; false otherwise (nothing is left at path,
     * onException is posted).
     */
    public boolean executeLoad(String url, String path, HttpListener listener) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            Response response = getClient().newCall(request).execute();
            saveToFile(response, path, listener);
            deliverFileDone(listener, path);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            deliverException(listener, e);
            return false;
        }
    }

    /**
     * A GET call of url, not yet run, for an image loader to execute. With a listener, reading the
     * answer's body reports onResponseProgress on the main thread.
     */
    public Call getLoadCall(String url, final HttpListener listener) {
        Request request = new Request.Builder().url(url).get().build();
        if (listener == null) {
            return getClient().newCall(request);
        }
        OkHttpClient client = getClient().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (response.body() == null) {
                            return response;
                        }
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
        return client.newCall(request);
    }

    // ------------------------------------------------------------------ answers

    /**
     * True when the answer is a JSON object whose api_code is "200" (or the number 200).
     */
    public static boolean isSuccess(String json) {
        return CODE_SUCCESS.equals(apiCode(json));
    }

    /**
     * The api_code of a JSON answer as text, or null when the text is no JSON object or has none.
     */
    private static String apiCode(String json) {
        if (json == null) {
            return null;
        }
        String text = json.trim();
        if (!text.startsWith("{")) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement code = object.get("api_code");
            if (code == null || code.isJsonNull() || !code.isJsonPrimitive()) {
                return null;
            }
            return code.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private class TextCallback implements Callback {
        private final String url;
        private final HttpListener listener;

        TextCallback(String url, HttpListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            deliverException(listener, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String body;
            try {
                ResponseBody responseBody = response.body();
                body = responseBody == null ? "" : responseBody.string();
            } catch (IOException e) {
                deliverException(listener, e);
                return;
            } finally {
                response.close();
            }
            boolean api = isApi(url);
            // A non-2xx status still counts as an answer when it carries the API's JSON (the
            // caller shows its api_msg); otherwise it is a failure.
            if (response.isSuccessful() || (api && apiCode(body) != null)) {
                if (api) {
                    checkSignedIn(body);
                }
                deliverSuccess(listener, body);
            } else {
                deliverException(listener, new HttpStatusException(response.code(), response.message()));
            }
        }
    }

    /**
     * The error of an answer with a failing HTTP status and no API JSON.
     */
    public static class HttpStatusException extends IOException {
        private final int code;

        public HttpStatusException(int code, String message) {
            super("HTTP " + code + (TextUtils.isEmpty(message) ? "" : " " + message));
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Posts CancelAccountEvent when an API answer says the signed-in user's token is not valid.
     */
    private void checkSignedIn(String body) {
        if (CODE_NOT_SIGNED_IN.equals(apiCode(body)) && !TextUtils.isEmpty(currentToken())) {
            EventBus.getDefault().post(new CancelAccountEvent());
        }
    }

    // ------------------------------------------------------------------ requests

    private static boolean isApi(String url) {
        return url != null && url.startsWith(NetConfig.HOST);
    }

    /**
     * The token of the signed-in user, or null.
     */
    private static String currentToken() {
        App app = App.getApp();
        if (app == null) {
            return null;
        }
        UserInfo userInfo = app.getUserInfo();
        return userInfo == null ? null : userInfo.getToken();
    }

    /**
     * The caller's parameters plus the signed-in user's token for an API call that sets none. The
     * caller's object is not changed.
     */
    private static RequestParam withToken(String url, RequestParam params) {
        RequestParam all = new RequestParam();
        if (params != null) {
            all.params.putAll(params.params);
        }
        if (isApi(url) && !all.params.containsKey(PARAM_TOKEN) && !hasQueryParam(url, PARAM_TOKEN)) {
            String token = currentToken();
            if (!TextUtils.isEmpty(token)) {
                all.add(PARAM_TOKEN, token);
            }
        }
        return all;
    }

    /**
     * A request for url; an API call whose caller set its own "token" parameter carries the signed-in
     * user's token as the header "token".
     */
    private static Request.Builder builder(String url, RequestParam params) {
        Request.Builder builder = new Request.Builder();
        String token = currentToken();
        if (isApi(url) && params != null && params.params.containsKey(PARAM_TOKEN) && !TextUtils.isEmpty(token)) {
            builder.header(PARAM_TOKEN, token);
        }
        return builder;
    }

    private static boolean hasQueryParam(String url, String name) {
        int q = url.indexOf('?');
        if (q < 0) {
            return false;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.equals(name) || pair.startsWith(name + "=")) {
                return true;
            }
        }
        return false;
    }

    /**
     * url + the parameters as a query: after "?" when the url has none, directly after a trailing
     * "?" or "&", else after "&". File parameters can't go in a query and are left out.
     */
    static String buildGetUrl(String url, RequestParam params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(entry.getKey())).append('=').append(encode(text(entry.getValue())));
            }
        }
        if (query.length() == 0) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    private static RequestBody buildPostBody(RequestParam params) {
        boolean hasFile = false;
        for (Object value : params.params.values()) {
            if (value instanceof File) {
                hasFile = true;
                break;
            }
        }
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.params.entrySet()) {
                form.add(entry.getKey(), text(entry.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(mediaTypeOf(file), file));
            } else {
                multipart.addFormDataPart(entry.getKey(), text(value));
            }
        }
        return multipart.build();
    }

    private static MediaType mediaTypeOf(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        return mediaType == null ? OCTET_STREAM : mediaType;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ downloads

    /**
     * Writes a successful answer's body to path + ".part", then renames it to path. Throws on a
     * failing status or any I/O error, leaving nothing at path.
     */
    private void saveToFile(Response response, String path, HttpListener listener) throws IOException {
        File target = new File(path);
        File part = new File(path + ".part");
        try {
            if (!response.isSuccessful()) {
                throw new HttpStatusException(response.code(), response.message());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty answer from " + response.request().url());
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
                throw new IOException("can't create folder " + parent);
            }
            long total = body.contentLength();
            long done = 0;
            ProgressReporter reporter = new ProgressReporter(listener, false);
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    reporter.report(done, total, false);
                }
            } finally {
                out.close();
                in.close();
            }
            reporter.report(done, total < 0 ? done : total, true);
            if (target.exists() && !target.delete()) {
                throw new IOException("can't replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("can't move the download to " + target);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            response.close();
        }
    }

    // ------------------------------------------------------------------ delivery on the main thread

    private void deliverSuccess(final HttpListener listener, final String body) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHttpSuccess(body);
            }
        });
    }

    private void deliverException(final HttpListener listener, final Throwable t) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onException(t);
            }
        });
    }

    private void deliverFileDone(final HttpListener listener, final String path) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFileDone(path);
            }
        });
    }

    /**
     * Posts progress to the main thread, at most every PROGRESS_INTERVAL_MS, always the final one.
     */
    private class ProgressReporter {
        private final HttpListener listener;
        private final boolean request;
        private long lastTime;

        ProgressReporter(HttpListener listener, boolean request) {
            this.listener = listener;
            this.request = request;
        }

        void report(final long current, final long total, final boolean done) {
            if (listener == null) {
                return;
            }
            long now = System.currentTimeMillis();
            if (!done && now - lastTime < PROGRESS_INTERVAL_MS) {
                return;
            }
            lastTime = now;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request) {
                        listener.onRequestProgress(current, total, done);
                    } else {
                        listener.onResponseProgress(current, total, done);
                    }
                }
            });
        }
    }

    /**
     * A request body that reports how much of it has been written.
     */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final HttpListener listener;

        ProgressRequestBody(RequestBody delegate, HttpListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final ProgressReporter reporter = new ProgressReporter(listener, true);
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    reporter.report(written, total, total >= 0 && written >= total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }

    /**
     * A response body that reports how much of it has been read.
     */
    private class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final HttpListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody delegate, HttpListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                final long total = contentLength();
                final ProgressReporter reporter = new ProgressReporter(listener, false);
                Source counting = new ForwardingSource(delegate.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        if (n != -1) {
                            read += n;
                        }
                        reporter.report(read, total < 0 && n == -1 ? read : total, n == -1);
                        return n;
                    }
                };
                source = Okio.buffer(counting);
            }
            return source;
        }
    }

    // ------------------------------------------------------------------ parameters

    /**
     * The parameters of a call, in the order they were added; adding a name again replaces its
     * value. A File value makes a post multipart.
     */
    public static class RequestParam {
        private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        public RequestParam add(String name, String value) {
            params.put(name, value);
            return this;
        }

        public RequestParam add(String name, File file) {
            params.put(name, file);
            return this;
        }

        /**
         * The "action" parameter that selects the operation of iumobile/apis/index.php.
         */
        public RequestParam action(String action) {
            return add("action", action);
        }
    }
}
