/* Stand-in for the maker's lib.glide.OkhttpModelLoader, which can't be had: a Glide 3 model loader that reads a URL through an okhttp3.Call. */
package lib.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads a URL (String) for Glide 3 through the OkHttp {@link Call} that its {@link Listener}
 * hands out, so the app's client (its interceptors, progress reporting) serves the images:
 * {@code Glide.with(x).using(new OkhttpModelLoader(url -> HttpUtils.getInstance().getLoadCall(url, l))).load(url)}.
 * A non-2xx answer is an IOException (Glide then reports its failure). Glide caches by the URL.
 */
public class OkhttpModelLoader implements StreamModelLoader<String> {

    /** Makes the (not yet run) call that fetches one URL. */
    public interface Listener {
        Call getCall(String url);
    }

    private final Listener listener;

    public OkhttpModelLoader(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        return new OkhttpFetcher(model, listener);
    }

    private static final class OkhttpFetcher implements DataFetcher<InputStream> {
        private final String url;
        private final Listener listener;
        private volatile Call call;
        private volatile boolean cancelled;
        private ResponseBody body;
        private InputStream stream;

        OkhttpFetcher(String url, Listener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            if (url == null || url.length() == 0) {
                throw new IOException("no url");
            }
            Call c = listener.getCall(url);
            if (c == null) {
                throw new IOException("no call for " + url);
            }
            call = c;
            if (cancelled) {
                c.cancel();
                return null;
            }
            Response response = c.execute();
            body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            stream = body.byteStream();
            return stream;
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // Nothing more to release.
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public String getId() {
            return url;
        }

        @Override
        public void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}
