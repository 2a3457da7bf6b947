package com.pelnevio.core.db;

/** A temp basal set on the virtual pump: absoluteRate (U/h) from date (ms) for durationInMinutes. */
public class TemporaryBasal extends TimedDose {
    public double absoluteRate;

    public TemporaryBasal(long date, double absoluteRate, int durationInMinutes) {
        super(date, durationInMinutes);
        this.absoluteRate = absoluteRate;
    }
}
