/*
 * Sends one HTTPS request per call and gathers the answer into an HttpResponse: the status code,
 * the headers with case-insensitive names, and the body as UTF-8 text, or a failed flag when no
 * answer could be read. sendSimpleRequest is sendRequest with caching turned off. getCookieError
 * only scans Set-Cookie values that are already in the headers map, so it needs a response that
 * sendRequest filled, or one filled by hand.
 */
package app.syrotro;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.crash.IoUtils;

/**
 * HTTPS requests to the gateway. Redirects are not followed: the callers read 302 and Location.
 */
public class HttpConnection {

    public static class HttpResponse {
        /** No answer: the connection or TLS failed. */
        public boolean failed;
        public int statusCode;
        public String body;
        /** Header names are matched ignoring case, as HTTP has them. */
        public Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Returns the first value of a repeated header, and null when the header is absent or has
         * no values.
         */
        public String getHeader(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The number in the AN_msg_id cookie of a failed login, or 0. */
        public int getCookieError() {
            // Each Set-Cookie value is split at ';', so a token after the name=value pair, such as
            // Path, never matches. The first AN_msg_id token ends the search. For example,
            // "AN_msg_id=805; Path=/" gives 805, but "AN_msg_id=x" gives 0 and does not go on to
            // later cookies.
            List<String> cookies = headers.get("Set-Cookie");
            for (int i = 0; cookies != null && i < cookies.size(); i++) {
                for (String token : cookies.get(i).split(";")) {
                    token = token.trim();
                    if (token.startsWith("AN_msg_id=")) {
                        try {
                            return Integer.parseInt(token.substring("AN_msg_id=".length()).trim());
                        } catch (NumberFormatException e) {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Sends the same request with useCaches set to false.
     */
    public HttpResponse sendSimpleRequest(String address, String method, String path, String body,
            List<String> headers, String cookie, boolean followRedirects) {
        return sendRequest(address, method, path, body, headers, cookie, followRedirects, false);
    }

    /**
     * Sends the request to the host part of the address (with or without a scheme) plus the path.
     * headers holds names and values in turn; a POST body is form-encoded.
     */
    public HttpResponse sendRequest(String address, String method, String path, String body,
            List<String> headers, String cookie, boolean followRedirects, boolean useCaches) {
        HttpResponse response = new HttpResponse();
        String host = address.contains("://") ? address.substring(address.indexOf("://") + 3) : address;
        if (host.indexOf('/') > -1) {
            host = host.substring(0, host.indexOf('/'));
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL("https://" + host + path).openConnection();
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setUseCaches(useCaches);
            // Reads names and values two at a time. A trailing name with no value is skipped, and
            // a null list adds no headers.
            for (int i = 0; headers != null && i + 1 < headers.size(); i += 2) {
                connection.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // A null body sends nothing. Any other body, even an empty one, opens the output
            // stream and sets the form content type, which replaces any Content-Type passed in
            // headers.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Reading the code sends the request and waits for the reply. For 400 and above the
            // body comes from the error stream, which can be null; in that case the body stays an
            // empty string.
            response.statusCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key. The case-insensitive
                // TreeMap throws on a null key, so that entry is left out.
                if (header.getKey() != null) {
                    response.headers.put(header.getKey(), header.getValue());
                }
            }
            in = response.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            response.body = content.toString("UTF-8");
        } catch (Exception e) {
            // Any exception, such as an unknown host or a TLS failure, is logged with the method
            // and path and marks the response failed. statusCode may already be set, and body
            // stays null.
            Log.e("HttpConnection", method + " " + path + " " + e);
            response.failed = true;
        } finally {
            // Both are closed on every path, including after a failure partway through.
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
