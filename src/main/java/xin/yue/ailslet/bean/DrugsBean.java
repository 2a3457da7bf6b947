/*
 * Editable two- or three-string row. The setters let a list edit drugs and usage in place, while
 * cwater is set only at construction.
 */
package xin.yue.ailslet.bean;

/**
 * Editable row: oral drug and its usage, or food name, grams and their carbs.
 */
public class DrugsBean {
    private String drugs;
    private String usage;
    private String cwater;

    /**
     * Leaves cwater null, which suits the oral-drug use where no carb value applies.
     */
    public DrugsBean(String drugs, String usage) {
        this.drugs = drugs;
        this.usage = usage;
    }

    public DrugsBean(String drugs, String usage, String cwater) {
        this.drugs = drugs;
        this.usage = usage;
        this.cwater = cwater;
    }

    public String getDrugs() {
        return drugs;
    }

    public String getUsage() {
        return usage;
    }

    public String getCwater() {
        return cwater;
    }

    /**
     * Only drugs and usage have setters, so cwater cannot change after construction.
     */
    public void setDrugs(String drugs) {
        this.drugs = drugs;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
}
