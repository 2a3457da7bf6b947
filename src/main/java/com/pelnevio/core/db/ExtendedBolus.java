package com.pelnevio.core.db;

/** An extended bolus: insulin at a rate (U/h) from date (ms) for durationInMinutes. */
public class ExtendedBolus extends TimedDose {
    public double insulin;

    public ExtendedBolus(long date, double insulin, int durationInMinutes) {
        super(date, durationInMinutes);
        this.insulin = insulin;
    }
}
