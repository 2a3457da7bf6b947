/*
 * Carries an insulin-on-board forecast as one event that holds its own list.
 */
package com.pelnevio.core.MA;

import com.pelnevio.core.data.InsulinTrendData;

import java.util.ArrayList;
import java.util.List;

/** The insulin-on-board forecast, in time order. */
public class InsulinTrendDataEvent {
    private final ArrayList<InsulinTrendData> insulinTrendData;

    public InsulinTrendDataEvent(List<InsulinTrendData> insulinTrendData) {
        // Copies the given list into a new ArrayList, so later changes to the caller's list do not
        // reach the event.
        this.insulinTrendData = new ArrayList<>(insulinTrendData);
    }

    public ArrayList<InsulinTrendData> getInsulinTrendData() {
        return insulinTrendData;
    }
}
