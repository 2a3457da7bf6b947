/*
 * A plain serializable holder for a user's lifestyle answers, such as eating habits, smoking,
 * drinking, activity and digestive illness, each kept as free text. Getters and setters pass
 * values through unchanged, so an unset field reads as null and callers must handle that.
 */
package xin.yue.ailslet.bean;

import java.io.Serializable;

public class HealthInfoBean implements Serializable {
    private String digestion;//是否消化系统疾病
    private String drink;//饮酒情况
    /**
     * Stored as text, not as a number, so any count comes back as whatever string was set.
     */
    private String eatnum;//进食餐数
    private String flavour;//口味偏好
    private String physical;//平时体力活动状况
    private String place;//吃饭地点
    private String smoke;//吸烟情况
    private String staplefood;//主食种类

    public String getStaplefood() {
        return staplefood;
    }

    public void setStaplefood(String staplefood) {
        this.staplefood = staplefood;
    }

    public String getPhysical() {
        return physical;
    }

    public void setPhysical(String physical) {
        this.physical = physical;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public String getDrink() {
        return drink;
    }

    public void setDrink(String drink) {
        this.drink = drink;
    }

    public String getFlavour() {
        return flavour;
    }

    public void setFlavour(String flavour) {
        this.flavour = flavour;
    }

    public String getEatnum() {
        return eatnum;
    }

    public void setEatnum(String eatnum) {
        this.eatnum = eatnum;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDigestion() {
        return digestion;
    }

    public void setDigestion(String digestion) {
        this.digestion = digestion;
    }
}
