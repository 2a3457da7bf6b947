package com.pelnevio.core.data;

/** One schedule entry as the app hands it to LocalProfile (JSON: time, timeAsSeconds, value). */
public class ProfileInputData {
    private String time;
    private long timeAsSeconds;
    private double value;

    public ProfileInputData(String time, long timeAsSeconds, double value) {
        this.time = time;
        this.timeAsSeconds = timeAsSeconds;
        this.value = value;
    }
}
