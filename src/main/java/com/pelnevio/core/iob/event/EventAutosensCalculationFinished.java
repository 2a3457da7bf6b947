package com.pelnevio.core.iob.event;

/** IOB/COB are computed for a new reading (SMB variant); cause is what started it. */
public class EventAutosensCalculationFinished {
    public final Object cause;

    public EventAutosensCalculationFinished(Object cause) {
        this.cause = cause;
    }
}
