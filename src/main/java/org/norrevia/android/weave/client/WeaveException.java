/*
 * A checked exception for weave client failures that can wrap a cause; its nested enum lists
 * general and backoff kinds.
 */
package org.norrevia.android.weave.client;

public class WeaveException extends Exception {

    public enum ExceptionType {
        GENERAL,
        BACKOFF
    }

    public WeaveException() {
    }

    public WeaveException(Throwable cause) {
        super(cause);
    }
}
