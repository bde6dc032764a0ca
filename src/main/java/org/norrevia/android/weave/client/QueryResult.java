/*
 * Wraps a value together with its response. The constructor also looks for the server timestamp
 * header and parses it as seconds, but it does not keep the result.
 */
package org.norrevia.android.weave.client;

import java.util.Date;
import java.util.Objects;

import org.apache.http.Header;

public class QueryResult<T> {
    public T value;

    public QueryResult(WeaveResponse weaveResponse, T value) {
        // A null response fails here, before any header is read.
        Objects.requireNonNull(weaveResponse);
        Header[] headers = weaveResponse.responseInfo.headers;
        String timestamp = null;
        for (Header header : headers) {
            // The header name match is case-sensitive, and the first match wins.
            if ("X-Weave-Timestamp".equals(header.getName())) {
                timestamp = header.getValue();
                break;
            }
        }
        // the server timestamp is parsed but not kept
        if (timestamp != null) {
            System.currentTimeMillis();
            try {
                // Fractional seconds become milliseconds, so "1.5" gives 1500.
                long millis = Math.round(Double.parseDouble(timestamp) * 1000.0);
                new Date(millis);
            } catch (Exception e) {
                new Date();
            }
        }
        this.value = value;
    }
}
