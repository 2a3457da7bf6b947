/*
 * Immutable display row for a carb record. Its only constructor sets all seven strings and only
 * getters follow, so a changed row must be rebuilt rather than edited.
 */
package xin.yue.ailslet.bean;

/**
 * Display row of a carb record.
 */
public class CWaterRecordBean {
    private String time;
    private String title;
    private String cwater;
    private String fat;
    private String ltime;
    private String protein;
    private String remarks;

    /**
     * Argument order is time, title, cwater, fat, ltime, protein, remarks; since every argument is
     * a String, swapping two still compiles.
     */
    public CWaterRecordBean(String time, String title, String cwater, String fat, String ltime, String protein, String remarks) {
        this.time = time;
        this.title = title;
        this.cwater = cwater;
        this.fat = fat;
        this.ltime = ltime;
        this.protein = protein;
        this.remarks = remarks;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getCwater() {
        return cwater;
    }

    public String getFat() {
        return fat;
    }

    public String getLtime() {
        return ltime;
    }

    public String getProtein() {
        return protein;
    }

    public String getRemarks() {
        return remarks;
    }
}
