/*
 * Describes one hardware slot and derives its icon and Chinese label from type alone. Being
 * Serializable, an instance can be put into an Intent or Bundle.
 */
package xin.yue.ailslet.bean;

import java.io.Serializable;

import xin.yue.ailslet.R;

/**
 * Hardware slot. type 1 = CGM, 2 = insulin pump, 3 = fingertip meter; state 1 = unbound, 2 = bound.
 */
public class DeviceBean implements Serializable {
    private int type;
    private int state;
    private String brandName;
    private String modelName;
    private String bindTime;

    /**
     * Leaves state at 0, which is neither 1 nor 2, and leaves brand, model and bind time null.
     */
    public DeviceBean(int type) {
        this.type = type;
    }

    public DeviceBean(int type, int state, String brandName, String modelName, String bindTime) {
        this.type = type;
        this.state = state;
        this.brandName = brandName;
        this.modelName = modelName;
        this.bindTime = bindTime;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    /**
     * Any type other than 1 or 2, including 3 and unknown values, falls through to the
     * fingertip-meter icon.
     */
    public int getIcon() {
        if (type == 1) {
            return R.mipmap.icon_xuetang;
        } else if (type == 2) {
            return R.mipmap.icon_yidaosu;
        }
        return R.mipmap.icon_zhixue;
    }

    /**
     * Uses the same branching as getIcon, so an unknown type is labelled as a fingertip meter.
     */
    public String getDeviceName() {
        if (type == 1) {
            return "动态血糖仪";
        } else if (type == 2) {
            return "胰岛素泵";
        }
        return "指尖血糖仪";
    }

    /**
     * Returns a fixed label that is the same for every instance; the real brand comes from
     * getBrandName.
     */
    public String getDeviceBrand() {
        return "品牌";
    }

    public String getDeviceModel() {
        return "型号";
    }

    public String getBrandName() {
        return brandName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getBindTime() {
        return bindTime;
    }
}
