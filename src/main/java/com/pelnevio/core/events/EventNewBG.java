package com.pelnevio.core.events;

import com.pelnevio.core.db.BgReading;

/** Posted when a new reading has been stored. */
public class EventNewBG {
    public final BgReading bgReading;

    public EventNewBG(BgReading bgReading) {
        this.bgReading = bgReading;
    }
}
