/*
 * Carries a reading batch and its type, 1 or 2, so a listener can tell whether to append the new
 * points or replace everything it has.
 */
package xin.yue.ailslet.event;

import java.util.List;

import xin.yue.ailslet.bean.bubble.GlucoseData;

/**
 * CGM readings: type 1 = new points, 2 = the whole history.
 */
public class Per5MinuteDataEvent {

    private int type;
    private List<GlucoseData> mData;

    public Per5MinuteDataEvent(int type, List<GlucoseData> mData) {
        this.type = type;
        this.mData = mData;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the list as given, so a listener's changes reach every other holder of the same
     * list.
     */
    public List<GlucoseData> getmData() {
        return mData;
    }
}
