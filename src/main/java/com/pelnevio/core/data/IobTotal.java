package com.pelnevio.core.data;

/** Insulin on board (U) at a time (ms). */
public class IobTotal {
    public double iob;
    public long time;

    public IobTotal(long time) {
        this.time = time;
    }
}
