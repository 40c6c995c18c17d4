/*
 * Stand-in for Alibaba Cloud OSS Android SDK's OSSClient. A put stores the file on the backend
 * stand-in: an HTTP PUT (okhttp3) of the file's bytes to <base>uploads/<objectKey>, where <base>
 * is the endpoint given here when it is an http(s) URL on this machine, else the "host" setting
 * (JVM system property "host", else the "host" key of the netconfig.properties resource, as the
 * app's NetConfig reads it). The bucket name is not part of the address.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * The SDK's client signs each request with its credential provider, but this stub never uses the
 * provider and sends every upload unsigned.
 */
public class OSSClient implements OSS {

    private static final String SETTINGS_RESOURCE = "netconfig.properties";
    private static final String HOST_KEY = "host";
    private static final long CHUNK = 32 * 1024;

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "oss-put-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    /**
     * The SDK's asyncPutObject returns an OSSAsyncTask that can be cancelled or waited on; this
     * stub returns nothing, so the caller gets no handle on the upload.
     */
    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                PutObjectResult result;
                try {
                    result = putObject(request);
                } catch (ClientException e) {
                    if (completedCallback != null) {
                        completedCallback.onFailure(request, e, null);
                    }
                    return;
                } catch (ServiceException e) {
                    if (completedCallback != null) {
                        completedCallback.onFailure(request, null, e);
                    }
                    return;
                }
                if (completedCallback != null) {
                    completedCallback.onSuccess(request, result);
                }
            }
        });
    }

    private PutObjectResult putObject(final PutObjectRequest request) throws ClientException, ServiceException {
        String objectKey = request.getObjectKey();
        // Only the object key and the file are checked here; the SDK also rejects an invalid
        // bucket name.
        if (objectKey == null || objectKey.isEmpty()) {
            throw new ClientException("The object key is empty");
        }
        if (request.getUploadFilePath() == null) {
            throw new ClientException("No file to upload");
        }
        final File file = new File(request.getUploadFilePath());
        if (!file.isFile() || !file.canRead()) {
            throw new ClientException("Can't read the file to upload: " + file);
        }

        HttpUrl url = baseUrl().newBuilder()
                .addPathSegment("uploads")
                .addPathSegments(objectKey.startsWith("/") ? objectKey.substring(1) : objectKey)
                .build();

        String type = URLConnection.guessContentTypeFromName(file.getName());
        final MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        final OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long sent = 0;
                Source source = Okio.source(file);
                try {
                    Buffer buffer = new Buffer();
                    long read;
                    while ((read = source.read(buffer, CHUNK)) != -1) {
                        sink.write(buffer, read);
                        sink.flush();
                        sent += read;
                        if (progress != null) {
                            progress.onProgress(request, sent, total);
                        }
                    }
                } finally {
                    source.close();
                }
            }
        };

        Response response;
        try {
            response = HTTP.newCall(new Request.Builder().url(url).put(body).build()).execute();
        } catch (IOException e) {
            throw new ClientException("Upload to " + url + " failed: " + e, e);
        }
        try {
            if (response.isSuccessful()) {
                return new PutObjectResult(response.code(), response.header("ETag"));
            }
            String raw = "";
            try {
                raw = response.body() != null ? response.body().string() : "";
            } catch (IOException ignored) {
                // The status alone says what went wrong.
            }
            String errorCode = String.valueOf(response.code());
            String message = response.message();
            // The error code and message come from the api_code and api_msg fields of a JSON body,
            // whereas the SDK reads them from the XML error document that OSS sends.
            try {
                JSONObject answer = new JSONObject(raw);
                errorCode = answer.optString("api_code", errorCode);
                message = answer.optString("api_msg", message);
            } catch (Exception ignored) {
                // Not a JSON answer: keep the HTTP status and reason.
            }
            String requestId = response.header("x-oss-request-id");
            if (requestId == null) {
                requestId = response.header("X-Request-Id");
            }
            // The host id passed on is the upload URL's host, not a HostId field read from an
            // error body as in the SDK.
            throw new ServiceException(response.code(), message, errorCode, requestId, url.host(), raw);
        } finally {
            response.close();
        }
    }

    /** The address uploads go under, ending with "/". */
    private HttpUrl baseUrl() throws ClientException {
        String base = null;
        if (endpoint != null && isHttpUrlOnThisMachine(endpoint.trim())) {
            base = endpoint.trim();
        } else {
            String host = setting(HOST_KEY);
            if (host != null) {
                base = host;
            }
        }
        if (base == null) {
            throw new ClientException("No upload host: the endpoint " + endpoint
                    + " is not on this machine and the \"" + HOST_KEY + "\" setting is missing");
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpUrl url = HttpUrl.parse(base);
        if (url == null) {
            throw new ClientException("The upload host is not an http URL: " + base);
        }
        return url;
    }

    private static boolean isHttpUrlOnThisMachine(String s) {
        HttpUrl url = HttpUrl.parse(s);
        if (url == null) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(url.host());
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** A JVM system property of the name, else the key in the netconfig.properties resource. */
    private static String setting(String key) {
        String value = System.getProperty(key);
        if (value != null && !value.trim().isEmpty()) {
            return value.trim();
        }
        InputStream in = OSSClient.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
        if (in == null) {
            return null;
        }
        try {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
            value = properties.getProperty(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // Nothing left to read.
            }
        }
    }
}
