/*
 * Holds one server answer: the body as a string and the response headers wrapped in ResponseInfo,
 * as built by UserWeave.fetch.
 */
package org.norrevia.android.weave.client;

import org.apache.http.Header;

/**
 * A server's answer: its body and its headers.
 */
public class WeaveResponse {
    public final ResponseInfo responseInfo;
    public final String body;

    /**
     * Wraps the headers array; the constructor stores the given array without copying it.
     */
    public static class ResponseInfo {
        public final Header[] headers;

        public ResponseInfo(Header[] headers) {
            this.headers = headers;
        }
    }

    public WeaveResponse(Header[] headers, String body) {
        this.responseInfo = new ResponseInfo(headers);
        this.body = body;
    }
}
