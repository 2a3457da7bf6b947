/*
 * Carries the glucose forecast readings from the code that computes them to whoever receives the
 * event.
 */
package com.pelnevio.core.MA;

import com.pelnevio.core.db.BgReading;

import java.util.ArrayList;

/** The glucose forecasts, each point flagged isIOBPrediction or isCOBPrediction. */
public class BgReadingTrendDataEvent {
    private final ArrayList<BgReading> bgReadingArrayList;

    public BgReadingTrendDataEvent(ArrayList<BgReading> bgReadingArrayList) {
        // Keeps the caller's list itself, not a copy, so later changes to it show through the
        // getter.
        this.bgReadingArrayList = bgReadingArrayList;
    }

    public ArrayList<BgReading> getBgReadingArrayList() {
        return bgReadingArrayList;
    }
}
