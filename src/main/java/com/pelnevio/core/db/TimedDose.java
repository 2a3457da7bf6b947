package com.pelnevio.core.db;

import com.pelnevio.core.interfaces.Interval;

/** A dose running from date (ms) for durationInMinutes: the part ExtendedBolus and TemporaryBasal share. */
abstract class TimedDose implements Interval {
    public long date;
    public int durationInMinutes;

    TimedDose(long date, int durationInMinutes) {
        this.date = date;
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
