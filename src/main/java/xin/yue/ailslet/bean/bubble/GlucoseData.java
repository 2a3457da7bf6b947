/*
 * Holds one glucose reading as a plain mutable record: public fields, each also reachable through
 * a matching getter and setter, for a timestamp, sensor time, real and smoothed levels in both
 * plain and raw form, flags, temperature, the source of the reading and a display string.
 * Instances sort newest first by realDate, so Collections.sort on a list of them puts the latest
 * reading at index 0. Being Serializable, every field, including the nested enum value, goes
 * through standard Java serialization.
 */
package xin.yue.ailslet.bean.bubble;

import java.io.Serializable;

public class GlucoseData implements Comparable<GlucoseData>, Serializable {
    /**
     * The only field compareTo reads, so two readings with equal realDate compare as 0 even when
     * every other field differs.
     */
    public long realDate;// Creat GlucoseData timestamp

    public int sensorTime;

    public int glucoseLevel;// the real real glucose value

    public int glucoseLevelSmoothed;// the one smoothed glucose value

    public int glucoseLevelRaw;// the real real raw glucose value

    public int glucoseLevelRawSmoothed;// the smoothed raw glucose value

    public int flags;

    public int temp;

    public DataSource source;// enum with FRAM/BLE sources

    public String bgValueStr;

    /**
     * Only these three levels start at -1; glucoseLevelRawSmoothed, sensorTime, flags and temp
     * keep Java's default 0, and source stays null rather than NOT_SET until it is assigned.
     */
    public GlucoseData() {
        this.glucoseLevel = -1;
        this.glucoseLevelSmoothed = -1;
        this.glucoseLevelRaw = -1;
    }

    public long getRealDate() {
        return realDate;
    }

    public void setRealDate(long realDate) {
        this.realDate = realDate;
    }

    public int getSensorTime() {
        return sensorTime;
    }

    public void setSensorTime(int sensorTime) {
        this.sensorTime = sensorTime;
    }

    public int getGlucoseLevel() {
        return glucoseLevel;
    }

    public void setGlucoseLevel(int glucoseLevel) {
        this.glucoseLevel = glucoseLevel;
    }

    public int getGlucoseLevelSmoothed() {
        return glucoseLevelSmoothed;
    }

    public void setGlucoseLevelSmoothed(int glucoseLevelSmoothed) {
        this.glucoseLevelSmoothed = glucoseLevelSmoothed;
    }

    public int getGlucoseLevelRaw() {
        return glucoseLevelRaw;
    }

    public void setGlucoseLevelRaw(int glucoseLevelRaw) {
        this.glucoseLevelRaw = glucoseLevelRaw;
    }

    public int getGlucoseLevelRawSmoothed() {
        return glucoseLevelRawSmoothed;
    }

    public void setGlucoseLevelRawSmoothed(int glucoseLevelRawSmoothed) {
        this.glucoseLevelRawSmoothed = glucoseLevelRawSmoothed;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public DataSource getSource() {
        return source;
    }

    public void setSource(DataSource source) {
        this.source = source;
    }

    public String getBgValueStr() {
        return bgValueStr;
    }

    public void setBgValueStr(String bgValueStr) {
        this.bgValueStr = bgValueStr;
    }

    /**
     * order by realDate desc
     */
    @Override
    public int compareTo(GlucoseData data) {
        // The arguments are swapped to reverse natural order: with this.realDate 100 and
        // data.realDate 200, Long.compare(200, 100) returns 1, so this sorts after the newer
        // reading. Long.compare also avoids the overflow that subtracting two longs could cause.
        return Long.compare(data.realDate, this.realDate);
    }


    /**
     * Prints every field, with bgValueStr in single quotes, so a null string shows as 'null'.
     */
    @Override
    public String toString() {
        return "GlucoseData{" +
                "realDate=" + realDate +
                ", sensorTime=" + sensorTime +
                ", glucoseLevel=" + glucoseLevel +
                ", glucoseLevelSmoothed=" + glucoseLevelSmoothed +
                ", glucoseLevelRaw=" + glucoseLevelRaw +
                ", glucoseLevelRawSmoothed=" + glucoseLevelRawSmoothed +
                ", flags=" + flags +
                ", temp=" + temp +
                ", source=" + source +
                ", bgValueStr='" + bgValueStr + '\'' +
                '}';
    }

    public enum DataSource {
        NOT_SET,
        FRAM,
        BLE
    }
}
