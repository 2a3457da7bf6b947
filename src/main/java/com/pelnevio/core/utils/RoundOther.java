package com.pelnevio.core.utils;

import java.math.BigDecimal;

/** Rounds to the nearest multiple of a step (0.83456 by 0.001 gives 0.835). */
public class RoundOther {
    public static final RoundOther INSTANCE = new RoundOther();

    public double roundTo(double x, double step) {
        return BigDecimal.valueOf(Math.round(x / step)).multiply(BigDecimal.valueOf(step)).doubleValue();
    }
}
