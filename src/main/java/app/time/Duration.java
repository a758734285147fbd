/*
 * Durations are packed into one long: the low bit picks nanoseconds or milliseconds and the other
 * bits hold the magnitude, with two fixed sentinel values meaning positive and negative infinity.
 * Instances hold no state, so equality, hashing, ordering and text give the same answer for every
 * instance.
 */
package app.time;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;

public final class Duration implements Comparable {

    static {
        int initValue = DurationConstants.INIT_VALUE;
        INFINITE = Long.MAX_VALUE;
        NEG_INFINITE = -9223372036854775805L;
    }

    public static final boolean isInfinite(long rawValue) {
        return rawValue == INFINITE || rawValue == NEG_INFINITE;
    }

    /**
     * Example: rawValue 7 has its low bit set, so the arithmetic shift gives 3 milliseconds, and a
     * NANOSECONDS target returns 3000000; negative magnitudes keep their sign through the shift.
     */
    public static final long toLong(long rawValue, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(targetUnit, "unit");
        if (rawValue == INFINITE) {
            return Long.MAX_VALUE;
        }
        if (rawValue == NEG_INFINITE) {
            return Long.MIN_VALUE;
        }
        long value = rawValue >> 1;
        // Lowest bit clear: nanoseconds, set: milliseconds
        DurationUnit sourceUnit = ((((int) rawValue) & 1) == 0) ? DurationUnit.NANOSECONDS : DurationUnit.MILLISECONDS;
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        // TimeUnit.convert clamps a result that would overflow to Long.MIN_VALUE or
        // Long.MAX_VALUE.
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }

    @Override
    public final int compareTo(Object other) {
        // The cast throws ClassCastException for a non-Duration argument and requireNonNull throws
        // on null, before the fixed 0 is returned.
        Objects.requireNonNull((Duration) other);
        return compareZero();
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Duration;
    }

    @Override
    public final int hashCode() {
        return ((int) 0) / 2; // Simple hashCode for zero
    }

    @Override
    public final String toString() {
        return "0s";
    }

    public static int compareZero() {
        long zero = 0;
        if ((((int) zero) & 1) == 0) {
            return 0;
        } else {
            return ((int) zero & 1) - ((int) zero & 1);
        }
    }

    public static final Companion Companion = new Companion();
    public static final long INFINITE;
    public static final long NEG_INFINITE;

    public static final class Companion {
    }
}
