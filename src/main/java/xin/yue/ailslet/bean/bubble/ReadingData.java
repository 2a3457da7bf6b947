/*
 * Pairs a trend list and a history list of GlucoseData by storing the references passed in;
 * raw_data starts null and is only filled by direct assignment.
 */
package xin.yue.ailslet.bean.bubble;

import java.util.List;

public class ReadingData {
    private static final String TAG = "ReadingData";
    public List<GlucoseData> trend;
    public List<GlucoseData> history;
    public byte[] raw_data;

    public ReadingData(List<GlucoseData> trend, List<GlucoseData> history) {
        this.trend = trend;
        this.history = history;
    }
}
