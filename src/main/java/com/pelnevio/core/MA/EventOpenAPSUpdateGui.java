package com.pelnevio.core.MA;

/** The loop's temp basal: rate (U/h) and duration (min; 0 cancels, -1 leaves the pump as it is). */
public class EventOpenAPSUpdateGui {
    private final double rate;
    private final int duration;

    public EventOpenAPSUpdateGui(double rate, int duration) {
        this.rate = rate;
        this.duration = duration;
    }

    public double getRate() {
        return rate;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "EventOpenAPSUpdateGui{rate=" + rate + ", duration=" + duration + "}";
    }
}
