package com.pelnevio.core.db;

import com.pelnevio.core.interfaces.Interval;

/** A temp basal set on the virtual pump: absoluteRate (U/h) from date (ms) for durationInMinutes. */
public class TemporaryBasal implements Interval {
    public long date;
    public double absoluteRate;
    public int durationInMinutes;

    public TemporaryBasal(long date, double absoluteRate, int durationInMinutes) {
        this.date = date;
        this.absoluteRate = absoluteRate;
        this.durationInMinutes = durationInMinutes;
    }

    @Override
    public long start() {
        return date;
    }

    @Override
    public long end() {
        return date + durationInMinutes * 60_000L;
    }

    @Override
    public void cutEndTo(long time) {
        durationInMinutes = (int) Math.max(0, (time - date) / 60_000L);
    }
}
