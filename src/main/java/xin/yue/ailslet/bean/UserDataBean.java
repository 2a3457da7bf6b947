/*
 * Carries one user's account and therapy state. This covers profile, family contact, device slots,
 * a list of InfusionCoverBean, diabetes history, the current mode with its ModeConfBean, and
 * adjustment and alarm settings. Every accessor reads or writes its field directly with no
 * defaults or checks. Unset reference fields come back null, while int, long and boolean fields
 * start at 0 or false. Unlike the other beans here, this class does not implement Serializable, so
 * it cannot go through Java serialization the way they can.
 */
package xin.yue.ailslet.bean;

import java.util.List;

public class UserDataBean {
    /**
     * assoman and assomobile are stored separately, and nothing here ties them together.
     */
    private String assoman;//家属名称
    private String assomobile;//家属电话
    private String controlleduser;//受控人昵称
    /**
     * Stored as given; no URL check happens here.
     */
    private String avatar;//头像url
    private String nickname;//昵称
    /**
     * Gender, birthday, height and weight are all text, so any date or number parsing is done by
     * callers.
     */
    private String gender;//性别
    private String birthday;//出生日期
    private String height;//身高
    private String weight;//体重
    private String injectpwd;//注射密码
    private String phone;
    private String unit;

    /**
     * Three fixed device slots kept as separate strings rather than a list; an unused slot is
     * simply null.
     */
    private String device1;
    private String device2;
    private String device3;

    /**
     * The getter returns the same list that was set, so changes made through its result change
     * this object.
     */
    private List<InfusionCoverBean> infusionCoverList;
    /**
     * False until setEatfront is called. It is read through isEatfront, following the getter
     * convention for booleans.
     */
    private boolean eatfront;

    //糖尿病相关数据
    private String diabetestype;
    /**
     * The diabetes fields are all free text; diagdate is a string, not a parsed date.
     */
    private String diagdate;
    private String saccharify;
    private String cpeptide;
    private String treatmentmethod;
    private String complication;
    private String medicalhistory;
    private String diabeteshistory;
    private String currentsymptoms;

    //模式数据
    private int modestate;
    /**
     * Mode state is spread over the int modestate (0 until set), the String pumpstate, modeconf
     * and moderange. Each has its own setter, and none is derived from another.
     */
    private String pumpstate;
    /**
     * The nested configuration. Its own getters give "" for some null strings, but this getter
     * returns null when modeconf itself was never set.
     */
    private ModeConfBean modeconf;
    private String moderange;

    /**
     * Starts at 0, so a bean built without a mode still reads a defined value.
     */
    private int modekind = 0;//当前模式

    /**
     * The field name is capitalised, so setInfusionTime assigns it without "this.", because the
     * parameter name differs in case.
     */
    private long InfusionTime = 0;//注射时间

    /**
     * Held as a single string; any structure inside it is left to callers.
     */
    private String healthinfo;
    /**
     * The adjustment and alarm settings both stay null until their setters are called.
     */
    private BloodAdjustBean adjustBean;
    private AlarmBean alarmBean;

    public AlarmBean getAlarmBean() {
        return alarmBean;
    }

    public void setAlarmBean(AlarmBean alarmBean) {
        this.alarmBean = alarmBean;
    }

    public BloodAdjustBean getAdjustBean() {
        return adjustBean;
    }

    public void setAdjustBean(BloodAdjustBean adjustBean) {
        this.adjustBean = adjustBean;
    }

    public long getInfusionTime() {
        return InfusionTime;
    }

    public void setInfusionTime(long infusionTime) {
        InfusionTime = infusionTime;
    }

    public String getHealthinfo() {
        return healthinfo;
    }

    public void setHealthinfo(String healthinfo) {
        this.healthinfo = healthinfo;
    }

    public String getModerange() {
        return moderange;
    }

    public void setModerange(String moderange) {
        this.moderange = moderange;
    }

    public String getControlleduser() {
        return controlleduser;
    }

    public void setControlleduser(String controlleduser) {
        this.controlleduser = controlleduser;
    }

    public String getAssomobile() {
        return assomobile;
    }

    public void setAssomobile(String assomobile) {
        this.assomobile = assomobile;
    }

    public String getAssoman() {
        return assoman;
    }

    public void setAssoman(String assoman) {
        this.assoman = assoman;
    }

    public String getInjectpwd() {
        return injectpwd;
    }

    public void setInjectpwd(String injectpwd) {
        this.injectpwd = injectpwd;
    }

    public List<InfusionCoverBean> getInfusionCoverList() {
        return infusionCoverList;
    }

    public void setInfusionCoverList(List<InfusionCoverBean> infusionCoverList) {
        this.infusionCoverList = infusionCoverList;
    }

    public boolean isEatfront() {
        return eatfront;
    }

    public void setEatfront(boolean eatfront) {
        this.eatfront = eatfront;
    }

    public String getDiabetestype() {
        return diabetestype;
    }

    public void setDiabetestype(String diabetestype) {
        this.diabetestype = diabetestype;
    }

    public String getDiagdate() {
        return diagdate;
    }

    public void setDiagdate(String diagdate) {
        this.diagdate = diagdate;
    }

    public String getSaccharify() {
        return saccharify;
    }

    public void setSaccharify(String saccharify) {
        this.saccharify = saccharify;
    }

    public String getCpeptide() {
        return cpeptide;
    }

    public void setCpeptide(String cpeptide) {
        this.cpeptide = cpeptide;
    }

    public String getTreatmentmethod() {
        return treatmentmethod;
    }

    public void setTreatmentmethod(String treatmentmethod) {
        this.treatmentmethod = treatmentmethod;
    }

    public String getComplication() {
        return complication;
    }

    public void setComplication(String complication) {
        this.complication = complication;
    }

    public String getMedicalhistory() {
        return medicalhistory;
    }

    public void setMedicalhistory(String medicalhistory) {
        this.medicalhistory = medicalhistory;
    }

    public String getDiabeteshistory() {
        return diabeteshistory;
    }

    public void setDiabeteshistory(String diabeteshistory) {
        this.diabeteshistory = diabeteshistory;
    }

    public String getCurrentsymptoms() {
        return currentsymptoms;
    }

    public void setCurrentsymptoms(String currentsymptoms) {
        this.currentsymptoms = currentsymptoms;
    }

    public int getModestate() {
        return modestate;
    }

    public void setModestate(int modestate) {
        this.modestate = modestate;
    }

    public String getPumpstate() {
        return pumpstate;
    }

    public void setPumpstate(String pumpstate) {
        this.pumpstate = pumpstate;
    }

    public ModeConfBean getModeconf() {
        return modeconf;
    }

    public void setModeconf(ModeConfBean modeconf) {
        this.modeconf = modeconf;
    }

    public String getDevice1() {
        return device1;
    }

    public void setDevice1(String device1) {
        this.device1 = device1;
    }

    public String getDevice2() {
        return device2;
    }

    public void setDevice2(String device2) {
        this.device2 = device2;
    }

    public String getDevice3() {
        return device3;
    }

    public void setDevice3(String device3) {
        this.device3 = device3;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns 0 when no mode was ever set, from the field's initializer.
     */
    public int getModekind() {
        return modekind;
    }

    public void setModekind(int modekind) {
        this.modekind = modekind;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
