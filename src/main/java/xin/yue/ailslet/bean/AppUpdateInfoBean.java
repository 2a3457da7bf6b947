/*
 * Holds the version string of an update-check answer, read only through its getter.
 */
package xin.yue.ailslet.bean;

/**
 * Answer of CHECK_UPDATE_APP.
 */
public class AppUpdateInfoBean {
    private String version;

    public AppUpdateInfoBean() {
    }

    public String getVersion() {
        return version;
    }
}
