/*
 * Synchronous JSON-over-HTTP client bound to one base URL. get, post, put and delete each call
 * request with an executor that sets the method and body. request opens a connection carrying the
 * shared headers and timeouts, runs the executor, reads the status and passes the parsed body to a
 * ResponseHandler: statuses below 400 are parsed as the requested type, the rest as the error type
 * given to the constructor. Headers from pushCredentials and setIfModifiedSince ride on later
 * requests, and cookies the server sets are kept in cookieManager for getCookie.
 */
package pl.talrotro.androidcommons.utils;

import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class JsonAPIClient<E> {
    private static final String TAG = JsonAPIClient.class.getSimpleName();
    /**
     * 60 seconds, or 60000 ms, for both connecting and reading; a stalled step ends in
     * TIMEOUT_OCCURRED.
     */
    private static final int CONNECTION_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(60);
    private static final int READ_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(60);
    private static final String IF_MODIFIED_SINCE = "If-Modified-Since";

    private final URL baseUrl;
    private final CookieManager cookieManager;
    private final Gson gson;
    /**
     * Copied onto every connection this client opens, so a value set here applies to all later
     * requests until removed.
     */
    private final Map<String, String> headers;
    private final Type errorType;
    /**
     * Formats HTTP dates in GMT with English day and month names, which is why the locale and zone
     * are fixed.
     */
    private final SimpleDateFormat dateFormatter;
    private final StackingAuthenticator authenticator;

    public enum ConnectionErrorType {
        SERVER_UNAVAILABLE,
        TIMEOUT_OCCURRED
    }

    /**
     * Receives the outcome of one request; R is the parsed success type and E the error type.
     */
    public interface ResponseHandler<R, E> {
        /**
         * Asked with the status before the body is read; returning false leaves the result null
         * and only logs the body text.
         */
        boolean shouldDeserializeResponse(int status);

        /**
         * lastModified is the Last-Modified header in epoch milliseconds, or 0 when the server
         * sent none.
         */
        void onSuccess(int status, R result, long lastModified);

        void onError(int status, E error);

        void onConnectionError(ConnectionErrorType type);
    }

    /**
     * Adjusts a freshly opened connection before its response is read; EMPTY keeps the defaults,
     * so the request goes out as GET.
     */
    private interface RequestExecutor {
        RequestExecutor EMPTY = new RequestExecutor() {
            @Override
            public void execute(HttpURLConnection connection) throws IOException {
            }
        };

        void execute(HttpURLConnection connection) throws IOException;
    }

    public JsonAPIClient(String baseUrl, Type errorType) {
        this(baseUrl, errorType, false);
    }

    /**
     * A malformed base URL surfaces as a RuntimeException.
     */
    public JsonAPIClient(String baseUrl, Type errorType, boolean trustAllHostnames) {
        try {
            this.baseUrl = new URL(baseUrl);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
        cookieManager = new CookieManager();
        this.errorType = errorType;
        // This pattern is used for Date fields both in request bodies written and in responses
        // read.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        authenticator = new StackingAuthenticator();
        headers = new HashMap<>();
        dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Both defaults are process-wide, so the most recently constructed client's authenticator
        // and cookie manager serve every HttpURLConnection in the app.
        Authenticator.setDefault(authenticator);
        CookieHandler.setDefault(cookieManager);

        if (trustAllHostnames) {
            try {
                enableUntrustedCertificates();
            } catch (NoSuchAlgorithmException | KeyManagementException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private void enableUntrustedCertificates() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * Returns the value of the first cookie with this name stored for the base URL, or null when
     * there is none.
     */
    public String getCookie(String name) {
        try {
            for (HttpCookie cookie : cookieManager.getCookieStore().get(baseUrl.toURI())) {
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        } catch (final URISyntaxException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    public void setCookie(String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setPath(baseUrl.getPath());
        cookie.setDomain(baseUrl.getHost());

        try {
            cookieManager.getCookieStore().add(new URI(baseUrl.getHost()), cookie);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encodes "username:password" in Base64 without line breaks; a null argument leaves the
     * headers unchanged. The header is sent with the next request only, so call this before each
     * request that needs it.
     */
    public void pushCredentials(String username, String password) {
        if (username == null || password == null)
            return;

        headers.put("Authorization", "basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
    }

    /**
     * A null timestamp clears the header; a set one stays on every later request until cleared.
     */
    public void setIfModifiedSince(Date timestamp) {
        if (timestamp != null)
            headers.put(IF_MODIFIED_SINCE, dateFormatter.format(timestamp));
        else
            headers.remove(IF_MODIFIED_SINCE);
    }

    public String formatDate(Date date) {
        return dateFormatter.format(date);
    }

    private HttpURLConnection openConnection(String subpath) throws IOException {
        // The subpath is resolved against the base URL: with base path "/api/", "items" gives
        // "/api/items", but with "/api" it gives "/items", and a leading slash replaces the whole
        // path.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl, subpath).openConnection();
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);

        // Headers must be set here, before connecting, since request properties cannot change once
        // the connection is open.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        if (headers.containsKey("Authorization")) {
            //Clear credentials after each request
            headers.remove("Authorization");
        }

        return connection;
    }

    public <T> void get(String subpath, Type resultType, ResponseHandler<T, E> handler) {
        request(subpath, RequestExecutor.EMPTY, resultType, handler);
    }

    /**
     * writeData enables output, which makes HttpURLConnection send POST when no method is set.
     */
    public <T> void post(String subpath, final Object data, Type resultType, ResponseHandler<T, E> handler) {
        request(subpath, new RequestExecutor() {
            @Override
            public void execute(HttpURLConnection connection) throws IOException {
                writeData(data, connection);
            }
        }, resultType, handler);
    }

    public <T> void put(String subpath, final Object data, Type resultType, ResponseHandler<T, E> handler) {
        request(subpath, new RequestExecutor() {
            @Override
            public void execute(HttpURLConnection connection) throws IOException {
                // The method is set before writeData opens the output stream, after which it can
                // no longer change.
                connection.setRequestMethod("PUT");
                writeData(data, connection);
            }
        }, resultType, handler);
    }

    public void delete(String subpath, ResponseHandler<Void, E> handler) {
        request(subpath, new RequestExecutor() {
            @Override
            public void execute(HttpURLConnection connection) throws IOException {
                connection.setRequestMethod("DELETE");
            }
        }, void.class, handler);
    }

    /**
     * Runs on the caller's thread and returns only after the handler was called; the connection is
     * closed whatever the outcome.
     */
    public void request(String subpath, RequestExecutor request, Type resultType, ResponseHandler<?, E> handler) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(subpath);
            request.execute(connection);

            handleResponse(resultType, handler, connection);
        } catch (SocketTimeoutException e) {
            handler.onConnectionError(ConnectionErrorType.TIMEOUT_OCCURRED);
        } catch (IOException e) {
            e.printStackTrace();
            handler.onConnectionError(ConnectionErrorType.SERVER_UNAVAILABLE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeData(Object data, HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
        gson.toJson(data, writer);
        writer.close();
    }

    private <T> void handleResponse(Type resultType, ResponseHandler<T, E> handler, HttpURLConnection connection) throws IOException {
        // Sends the request if it has not gone out yet and blocks until the status arrives.
        int status = connection.getResponseCode();
        Log.d(TAG, "Status=" + status);

        boolean shouldDeserialize = handler.shouldDeserializeResponse(status);

        // For example 304 counts as success, while 404 goes to onError with the body parsed as
        // errorType.
        if (status < 400) {
            handler.onSuccess(status, readResult(connection.getInputStream(), resultType, shouldDeserialize), connection.getLastModified());
        } else {
            handler.onError(status, readResult(connection.getErrorStream(), errorType, shouldDeserialize));
        }
    }

    @Nullable
    private <T> T readResult(InputStream input, Type resultType, boolean shouldDeserialize) throws IOException {
        // An error answer without a body has no error stream, and so no result.
        if (input == null)
            return null;
        InputStreamReader reader = new InputStreamReader(input);

        // The \A delimiter matches only the start of input, so next returns the whole stream as
        // one token; an empty stream leaves text as "".
        Scanner scanner = new Scanner(reader).useDelimiter("\\A");
        String text = "";
        if (scanner.hasNext())
            text = scanner.next();

        try {
            T deserialized = null;
            if (shouldDeserialize) {
                deserialized = gson.fromJson(text, resultType);
            } else {
                Log.d(TAG, "Ignoring response: " + text);
            }

            return deserialized;
        } catch (final JsonSyntaxException e) {
            Log.e(getClass().getSimpleName(), "Invalid response: " + text + "\nExpected " + resultType.toString() +
                    " type\n\n" + e.getMessage());
            return null;
        }
    }
}
