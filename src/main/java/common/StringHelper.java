package common;

/** String joining helpers. */
public class StringHelper {

    /** A builder holding {@code first} followed by {@code second}. */
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
