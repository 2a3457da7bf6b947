package com.pelnevio.core.db;

import com.pelnevio.core.interfaces.Interval;

/** An extended bolus: insulin at a rate (U/h) from date (ms) for durationInMinutes. */
public class ExtendedBolus implements Interval {
    public long date;
    public double insulin;
    public int durationInMinutes;

    public ExtendedBolus(long date, double insulin, int durationInMinutes) {
        this.date = date;
        this.insulin = insulin;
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
