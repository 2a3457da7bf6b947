/*
 * Checks that dealWithIobArray fills in per-minute points between two IOB samples taken five
 * minutes apart.
 */
package com.pelnevio.core.utils;

import static org.junit.Assert.assertEquals;

import com.pelnevio.core.data.InsulinTrendData;
import com.pelnevio.core.data.IobTotal;

import org.junit.Test;

import java.util.List;

public class IobUtilTest {
    @Test
    public void risingIobIsInterpolatedTowardsTheNextValue() {
        IobTotal a = new IobTotal(0);
        a.iob = 0.5;
        IobTotal b = new IobTotal(5 * 60_000L);
        b.iob = 1.0;
        List<InsulinTrendData> list = IobUtil.dealWithIobArray(new IobTotal[]{a, b});
        // (1.0 − 0.5) / 5 min gives 0.1 U per minute, so there are six points from 0.5 to 1.0
        // inclusive.
        double[] expected = {0.5, 0.6, 0.7, 0.8, 0.9, 1.0};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], list.get(i).getIob(), 1e-9);
    }
}
