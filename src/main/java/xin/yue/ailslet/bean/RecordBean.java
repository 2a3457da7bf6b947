/*
 * Maps a record type number to three things for that record kind: the add-button label, the list
 * title and the mipmap icon. Only types 1 to 7 are known. All three getters share the same
 * numbering, so a new type needs a branch in each of them.
 */
package xin.yue.ailslet.bean;

import java.io.Serializable;

import xin.yue.ailslet.R;

public class RecordBean implements Serializable {
    private int type;

    /**
     * There is no range check. An unknown type such as 8 is stored and then gives "", "" and 0
     * from the three getters.
     */
    public RecordBean(int type) {
        this.type = type;
    }

    /**
     * Type 3 gives "添加运动", while every other known type gives just the name. For example type 5
     * gives "胰岛素".
     */
    public String getAddName() {
        if (type == 1) {
            return "碳水";
        }
        if (type == 2) {
            return "饮食";
        }
        if (type == 3) {
            return "添加运动";
        }
        if (type == 4) {
            return "口服药";
        }
        if (type == 5) {
            return "胰岛素";
        }
        if (type == 6) {
            return "指尖血糖";
        }
        if (type == 7) {
            return "情绪";
        }
        return "";
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        if (type == 1) {
            return "碳水记录";
        }
        if (type == 2) {
            return "饮食记录";
        }
        if (type == 3) {
            return "运动记录";
        }
        if (type == 4) {
            return "口服药记录";
        }
        if (type == 5) {
            return "胰岛素记录";
        }
        if (type == 6) {
            return "指尖血糖记录";
        }
        if (type == 7) {
            return "情绪记录";
        }
        return "";
    }

    /**
     * Type 5 returns icon_yidaosu. An unmatched type returns 0, which is never a real resource id.
     */
    public int getIcon() {
        if (type == 1) {
            return R.mipmap.icon_tsjl;
        }
        if (type == 2) {
            return R.mipmap.icon_ysjl;
        }
        if (type == 3) {
            return R.mipmap.icon_yundong;
        }
        if (type == 4) {
            return R.mipmap.icon_koufuyao;
        }
        if (type == 5) {
            return R.mipmap.icon_yidaosu;
        }
        if (type == 6) {
            return R.mipmap.icon_xuetang;
        }
        if (type == 7) {
            return R.mipmap.icon_qingxu;
        }
        return 0;
    }
}
