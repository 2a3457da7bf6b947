package com.pelnevio.core.interfaces;

/** A time span in ms. */
public interface Interval {
    long start();

    long end();

    /** Shortens the span so that it ends at the given time. */
    void cutEndTo(long time);
}
