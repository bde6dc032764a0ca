package util;

import android.util.Log;

/** Message building and debug logging helpers, and the pixel index of the image filters. */
public class LogHelper {

    /** The index of pixel ({@code x}, {@code y + dy}) in a row-major array {@code width} wide. */
    public static int getPixelIndex(int y, int dy, int width, int x) {
        return (y + dy) * width + x;
    }

    /** A builder that starts with {@code text}. */
    public static StringBuilder q(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return q(text);
    }

    public static StringBuilder prefixed(String text) {
        return q(text);
    }

    public static StringBuilder startMessage(String text) {
        return q(text);
    }

    public static StringBuffer newBuffer(String text) {
        return new StringBuffer(text);
    }

    /** Logs {@code builder} + {@code text} under {@code tag}. */
    public static void logMessage(StringBuilder builder, String text, String tag) {
        Log.d(tag, builder.append(text).toString());
    }

    public static void appendAndLog(StringBuilder builder, String text, String tag) {
        logMessage(builder, text, tag);
    }

    /** Logs {@code builder} + {@code id} + {@code text} under {@code tag}. */
    public static void logDebug(StringBuilder builder, String id, String text, String tag) {
        logMessage(builder.append(id), text, tag);
    }

    public static void logValue(String text, int value, String tag) {
        Log.d(tag, text + value);
    }
}
