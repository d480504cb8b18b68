package com.privenex.games.namnunmario;

/**
 * Small numeric helpers of the engine.
 */
public final class Utils {
    private static final float EPSILON = 0.0001f;

    /**
     * -1, 0 or 1 as value is negative, zero or positive.
     */
    public static float sign(float value) {
        if (value > 0) {
            return 1.0f;
        }
        return value < 0 ? -1.0f : 0.0f;
    }

    public static boolean close(float a, float b) {
        return close(a, b, EPSILON);
    }

    public static boolean close(float a, float b, float epsilon) {
        return Math.abs(a - b) < epsilon;
    }

    /**
     * Writes the decimal digits of a non-negative value into digits, most significant first,
     * followed by -1 when there is room left. A value with more digits than the array keeps its
     * lowest ones.
     */
    public static void intToDigitArray(int value, int[] digits) {
        int count = 1;
        // The count starts at 1, so zero still takes one digit: 0 gives 1 and 4071 gives 4.
        for (int rest = value / 10; rest > 0; rest /= 10) {
            count++;
        }
        // Capping the count makes the fill start at the last slot, so only the lowest digits fit.
        // For example, 4071 in three slots gives 0, 7, 1.
        count = Math.min(count, digits.length);
        int rest = value;
        for (int x = count - 1; x >= 0; x--) {
            digits[x] = rest % 10;
            rest /= 10;
        }
        // The -1 end mark is written only when the digits do not fill the array.
        if (count < digits.length) {
            digits[count] = -1;
        }
    }
}
