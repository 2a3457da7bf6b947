/*
 * Reads each field from the wrapped JSON at call time; a missing key yields 0, 0 or "NONE" rather
 * than throwing.
 */
package com.pelnevio.core.data;

import org.json.JSONObject;

/** A sensor reading as JSON: mgdl, mills, direction. */
public class NSSgv {
    private final JSONObject data;

    public NSSgv(JSONObject data) {
        this.data = data;
    }

    public double getMgdl() {
        return data.optDouble("mgdl", 0);
    }

    public long getMills() {
        return data.optLong("mills", 0);
    }

    public String getDirection() {
        return data.optString("direction", "NONE");
    }
}
