/*
 * Builds the query string for a request. It always carries the full flag and newest-first sorting,
 * and adds a newer filter only when newerThan is set.
 */
package org.norrevia.android.weave.client;

import util.LogHelper;

import java.util.Date;

public class QueryParams {
    public Date newerThan;
    public boolean full = true;

    public String buildQuery() {
        StringBuffer buffer = LogHelper.newBuffer("?full=");
        buffer.append(this.full ? "1" : "0");
        buffer.append("&sort=");
        buffer.append("newest");
        // For example, with full true and no date, the result is "?full=1&sort=newest".
        if (this.newerThan != null) {
            buffer.append("&newer=");
            buffer.append(WeaveUtil.formatDate(this.newerThan));
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        // Returning the query lets an instance be concatenated straight into a URL string.
        return buildQuery();
    }
}
