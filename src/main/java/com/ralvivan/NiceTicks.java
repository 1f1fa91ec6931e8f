/*
 * Computes axis tick values for charts. rangeOf finds the extremes of a list. niceTicks asks
 * niceRange for a rounded step, chosen by niceStep, and for both ends snapped inward onto
 * multiples of that step. It then lists every step from start to end, rounded to five fraction
 * digits.
 */
package com.ralvivan;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NiceTicks {
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
    /**
     * Same value as Double.MAX_VALUE.
     */
    public static final double MAX_DOUBLE = 1.7976931348623157E308D;
    private NiceTicks() {
    }
    /**
     * An empty list yields {0, 0}; otherwise one pass keeps the running minimum and maximum.
     */
    public static double[] rangeOf(List<Double> values) {
        if (values.size() == 0) {
            return new double[2];
        }
        double min = values.get(0);
        double max = min;
        int length = values.size();
        for (int i = 1; i < length; i++) {
            double current = values.get(i);
            min = Math.min(min, current);
            max = Math.max(max, current);
        }
        return new double[] { min, max };
    }

    public static List<Double> niceTicks(double min, double max, int tickCount) {
        List<Double> result = new ArrayList<Double>();
        if (tickCount <= 0) {
            return result;
        }
        // The shared formatter rounds each tick, so 0.30000000000000004 formats and parses back as
        // 0.3.
        NUMBER_FORMAT.setMaximumFractionDigits(5);
        double[] minMax = niceRange(min, max, tickCount);
        double nearestMinTick = minMax[0];
        double niceMax = minMax[1];
        // Example: niceTicks(0, 37, 5) gives step 10 and ends 0 and 30, so (30 - 0) / 10 + 1 = 4
        // ticks: 0, 10, 20, 30. A zero step makes 0 / 0 = NaN, which casts to 0, giving a single
        // tick.
        int tickCounts = (int) ((niceMax - nearestMinTick) / minMax[2]) + 1;
        for (int j = 0; j < tickCounts; j++) {
            double tick = nearestMinTick + (j * minMax[2]);
            try {
                tick = NUMBER_FORMAT.parse(NUMBER_FORMAT.format(tick)).doubleValue();
            } catch (ParseException e) {
            }
            result.add(tick);
        }
        return result;
    }
    /**
     * Returns {start, end, step}. When min exceeds max the ends are swapped back and the step is
     * negated, so (37, 0, 5) gives {30, 0, -10} and the ticks descend.
     */
    private static double[] niceRange(double min, double max, int maxInteriorTicks) {
        if (Math.abs(min - max) < 0.0000001F) {
            return new double[] { min, min, 0 };
        }
        boolean negative = false;
        if (min > max) {
            double temp = min;
            min = max;
            max = temp;
            negative = true;
        }
        double tickRange = niceStep(Math.abs(min - max) / maxInteriorTicks);
        double niceMin = Math.ceil(min / tickRange) * tickRange;
        double niceMax = Math.floor(max / tickRange) * tickRange;
        if (negative) {
            return new double[] { niceMax, niceMin, tickRange * -1 };
        } else {
            return new double[] { niceMin, niceMax, tickRange };
        }
    }
    /**
     * Scales range into [1, 10) and rounds up to 1, 2, 5 or 10 of that power; for 0.034 the
     * exponent is -2 and 3.4 becomes 5, giving 0.05.
     */
    private static double niceStep(double range) {
        int exponent = (int) Math.floor(Math.log10(range));
        double nicenum = range * Math.pow(10, -exponent);
        if (nicenum > 5) {
            nicenum = 10;
        } else if (nicenum > 2) {
            nicenum = 5;
        } else if (nicenum > 1) {
            nicenum = 2;
        }
        return nicenum * Math.pow(10, exponent);
    }
}
