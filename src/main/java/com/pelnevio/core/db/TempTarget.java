/*
 * Describes a temp target with fluent setters that each assign one field and return this, so a row
 * can be built in one chained expression.
 */
package com.pelnevio.core.db;

/** A temporary glucose target (mg/dl) from date (ms) for duration (min). */
public class TempTarget {
    public long date;
    public int durationInMinutes;
    public String reason;
    public int source;
    public double low;
    public double high;

    public TempTarget date(long date) {
        this.date = date;
        return this;
    }

    public TempTarget duration(int duration) {
        this.durationInMinutes = duration;
        return this;
    }

    public TempTarget reason(String reason) {
        this.reason = reason;
        return this;
    }

    public TempTarget source(int source) {
        this.source = source;
        return this;
    }

    public TempTarget low(double low) {
        this.low = low;
        return this;
    }

    public TempTarget high(double high) {
        this.high = high;
        return this;
    }

    public long end() {
        // Multiplies by the long 60_000L so the minutes widen to long before the product; for
        // example, date 0 with 30 min gives 1,800,000 ms.
        return date + durationInMinutes * 60_000L;
    }
}
