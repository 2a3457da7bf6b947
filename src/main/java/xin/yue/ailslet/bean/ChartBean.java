package xin.yue.ailslet.bean;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart input: y range, x labels and entries. The lists are handed out as given, since the charts
 * change the entries in place.
 */
public class ChartBean {
    private int maxValueY;
    private int minValueY;
    private List<String> xTimeLableList;
    private List<Entry> entryListFst;

    public ChartBean(int maxValueY, int minValueY, List<String> xTimeLableList, List<Entry> entryListFst) {
        this.maxValueY = maxValueY;
        this.minValueY = minValueY;
        this.xTimeLableList = xTimeLableList;
        this.entryListFst = entryListFst;
    }

    public ChartBean(List<String> xTimeLableList, List<Entry> entryListFst) {
        this.xTimeLableList = xTimeLableList;
        this.entryListFst = entryListFst;
    }

    public int getMaxValueY() {
        return maxValueY;
    }

    public int getMinValueY() {
        return minValueY;
    }

    public List<String> getxTimeLableList() {
        return xTimeLableList;
    }

    public List<Entry> getEntryListFst() {
        return entryListFst;
    }
}
