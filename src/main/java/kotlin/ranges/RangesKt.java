/*
 * Clamps a long to a closed range, or to only a lower or only an upper bound.
 */
package kotlin.ranges;

public final class RangesKt extends RangesKt___RangesKt {
    public static long c(long value, long min, long max) {
        // For example, c(9, 0, 7) returns 7, while an inverted range such as min 5 and max 2
        // throws instead of returning.
        if (min <= max) {
            return value < min ? min : value > max ? max : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max
                + " is less than minimum " + min + ".");
    }

    public static long a(long value, long min) {
        return value < min ? min : value;
    }

    public static long b(long value, long max) {
        return value > max ? max : value;
    }
}
