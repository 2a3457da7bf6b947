/*
 * Holds one insulin-on-board point, a value and its time, sortable by time.
 */
package com.pelnevio.core.data;

/** One point of the insulin-on-board curve; ordered by time. */
public class InsulinTrendData implements Comparable<InsulinTrendData> {
    private double iob;
    private long time;

    public double getIob() {
        return iob;
    }

    public void setIob(double iob) {
        this.iob = iob;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int compareTo(InsulinTrendData o) {
        // Long.compare orders by time alone, without the overflow a subtraction could give; points
        // with equal times compare as 0 whatever their IOB.
        return Long.compare(time, o.time);
    }
}
