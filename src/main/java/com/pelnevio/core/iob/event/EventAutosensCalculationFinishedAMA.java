package com.pelnevio.core.iob.event;

/** IOB/COB are computed for a new reading (AMA variant); cause is what started it. */
public class EventAutosensCalculationFinishedAMA {
    public final Object cause;

    public EventAutosensCalculationFinishedAMA(Object cause) {
        this.cause = cause;
    }
}
