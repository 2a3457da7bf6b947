package com.pelnevio.core.db;

import com.pelnevio.core.data.NSSgv;

/** A glucose reading (value in mg/dl) or, when flagged, a forecast point. */
public class BgReading {
    public long date;
    public double value;
    public double raw;
    public String direction;
    public boolean isIOBPrediction;
    public boolean isCOBPrediction;

    public BgReading() {
    }

    public BgReading(NSSgv sgv) {
        date = sgv.getMills();
        value = sgv.getMgdl();
        raw = value;
        direction = sgv.getDirection();
    }

    @Override
    public String toString() {
        return "BgReading{date=" + date + ", value=" + value + "}";
    }
}
