/*
 * Mutable holder of four calibration fields, all strings, with one getter and one setter per
 * field. One instance can therefore be filled from a load answer, edited field by field and handed
 * on. The no-argument constructor starts every field as null.
 */
package xin.yue.ailslet.bean;

/**
 * Meter calibration (ADJUST_LOAD / adjustSave keys, adjustvalule as spelled there).
 */
public class BloodAdjustBean {
    private String adjustvalule;
    private String adjuststate;
    private String adjustbrand;
    private String adjustdiff;

    public BloodAdjustBean() {
    }

    public String getAdjustvalule() {
        return adjustvalule;
    }

    public String getAdjuststate() {
        return adjuststate;
    }

    public String getAdjustbrand() {
        return adjustbrand;
    }

    public String getAdjustdiff() {
        return adjustdiff;
    }

    /**
     * The field name matches the key's spelling, so renaming the field alone would break that
     * match.
     */
    public void setAdjustvalule(String adjustvalule) {
        this.adjustvalule = adjustvalule;
    }

    public void setAdjuststate(String adjuststate) {
        this.adjuststate = adjuststate;
    }

    public void setAdjustbrand(String adjustbrand) {
        this.adjustbrand = adjustbrand;
    }

    public void setAdjustdiff(String adjustdiff) {
        this.adjustdiff = adjustdiff;
    }
}
