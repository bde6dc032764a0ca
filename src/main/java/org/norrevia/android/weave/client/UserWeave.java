/*
 * Sends authenticated GET requests to a user's storage area. buildUri turns an API path into a
 * full URI, and fetch sends it with a User-Agent and a Basic Authorization header. fetch returns
 * the headers and the decoded body as a WeaveResponse. Every IO failure and every non-200 status
 * reaches callers as a WeaveException.
 */
package org.norrevia.android.weave.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A user's account on a storage server: the paths of the storage API sit under
 * {@code <server>1.0/<username>}, and requests go out with basic authentication.
 */
public class UserWeave {
    public final URI server;
    public final String username;
    private final String password;

    /** {@code server} ends in a slash, e.g. http://127.0.0.1:8080/. */
    public UserWeave(URI server, String username, String password) {
        this.server = server;
        this.username = username;
        this.password = password;
    }

    public URI buildUri(String path) {
        // The relative reference is resolved against server: with a trailing slash, path
        // "/storage/x" becomes <server>1.0/<username>/storage/x; without one, the server's last
        // path segment would be replaced.
        return server.resolve("1.0/" + username + path);
    }

    public WeaveResponse fetch(URI uri) throws WeaveException {
        try {
            HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setRequestProperty("User-Agent", WeaveConstants.userAgent);
            // The credentials are sent as "username:password" in base64 with every request, not
            // after a challenge.
            conn.setRequestProperty("Authorization", "Basic "
                    + java.util.Base64.getEncoder().encodeToString(WeaveUtil.toBytes(username + ":" + password)));
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, fails before the body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeaveException(new IOException("HTTP " + status + " for " + uri));
            }
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                for (String value : field.getValue()) {
                    // HttpURLConnection lists the status line under a null key; it is skipped so
                    // every Header has a name.
                    if (field.getKey() != null) {
                        headers.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // The body is read in 4 KB chunks until the stream ends.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return new WeaveResponse(headers.toArray(new Header[0]), WeaveUtil.bytesToString(body.toByteArray()));
        } catch (IOException e) {
            // Wrapping IOException means callers handle a single exception type.
            throw new WeaveException(e);
        }
    }
}
