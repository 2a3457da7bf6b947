/*
 * Plain mutable holder with no logic. A new instance has every switch off, every music number and
 * duration 0 and both thresholds null, so code reading it must cope with those defaults before
 * using them.
 */
package xin.yue.ailslet.bean;

/**
 * Alarm settings kept inside UserDataBean. Music 1..8 picks R.raw.alarm1..8, Vaule is mmol/L,
 * durations are minutes ("dtai" = CGM lost, "beng" = pump lost, "bengerror" = pump fault).
 */
public class AlarmBean {
    private boolean highOpne;
    private int highMusic;
    /**
     * Threshold kept as text, so whoever uses it parses it; null until set.
     */
    private String highVaule;
    private boolean lowOpne;
    private int lowMusic;
    private String lowVaule;
    private boolean dtaiOpne;
    private int dtaiMusic;
    /**
     * 0 until set; nothing here requires a positive value.
     */
    private int dtaiDuration;
    private boolean bengOpne;
    private int bengMusic;
    /**
     * Like dtaiDuration: 0 until set and unchecked.
     */
    private int bengDuration;
    private boolean bengerrorOpne;
    private int bengerrorMusic;
    private int bengerrorDuration;

    public AlarmBean() {
    }

    public boolean isHighOpne() {
        return highOpne;
    }

    public int getHighMusic() {
        return highMusic;
    }

    public String getHighVaule() {
        return highVaule;
    }

    public boolean isLowOpne() {
        return lowOpne;
    }

    public int getLowMusic() {
        return lowMusic;
    }

    public String getLowVaule() {
        return lowVaule;
    }

    public boolean isDtaiOpne() {
        return dtaiOpne;
    }

    public int getDtaiMusic() {
        return dtaiMusic;
    }

    public int getDtaiDuration() {
        return dtaiDuration;
    }

    public boolean isBengOpne() {
        return bengOpne;
    }

    public int getBengMusic() {
        return bengMusic;
    }

    public int getBengDuration() {
        return bengDuration;
    }

    public boolean isBengerrorOpne() {
        return bengerrorOpne;
    }

    public int getBengerrorMusic() {
        return bengerrorMusic;
    }

    public int getBengerrorDuration() {
        return bengerrorDuration;
    }

    public void setHighOpne(boolean highOpne) {
        this.highOpne = highOpne;
    }

    /**
     * Any int is accepted; nothing here keeps it within 1..8.
     */
    public void setHighMusic(int highMusic) {
        this.highMusic = highMusic;
    }

    /**
     * Stored as given, with no parsing, trimming or range check, so "abc" is kept too.
     */
    public void setHighVaule(String highVaule) {
        this.highVaule = highVaule;
    }

    public void setLowOpne(boolean lowOpne) {
        this.lowOpne = lowOpne;
    }

    public void setLowMusic(int lowMusic) {
        this.lowMusic = lowMusic;
    }

    /**
     * Same as the high threshold: the text is kept unchecked.
     */
    public void setLowVaule(String lowVaule) {
        this.lowVaule = lowVaule;
    }

    public void setDtaiOpne(boolean dtaiOpne) {
        this.dtaiOpne = dtaiOpne;
    }

    public void setDtaiMusic(int dtaiMusic) {
        this.dtaiMusic = dtaiMusic;
    }

    /**
     * Zero or negative values are kept unchanged.
     */
    public void setDtaiDuration(int dtaiDuration) {
        this.dtaiDuration = dtaiDuration;
    }

    public void setBengOpne(boolean bengOpne) {
        this.bengOpne = bengOpne;
    }

    public void setBengMusic(int bengMusic) {
        this.bengMusic = bengMusic;
    }

    /**
     * Stored unchecked, like the other two durations.
     */
    public void setBengDuration(int bengDuration) {
        this.bengDuration = bengDuration;
    }

    public void setBengerrorOpne(boolean bengerrorOpne) {
        this.bengerrorOpne = bengerrorOpne;
    }

    public void setBengerrorMusic(int bengerrorMusic) {
        this.bengerrorMusic = bengerrorMusic;
    }

    /**
     * The last of the three durations; all three take raw values with no check.
     */
    public void setBengerrorDuration(int bengerrorDuration) {
        this.bengerrorDuration = bengerrorDuration;
    }
}
