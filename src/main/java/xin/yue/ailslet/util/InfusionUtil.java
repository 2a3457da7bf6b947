package xin.yue.ailslet.util;

import com.zenlator.library.Logger;

import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.mode.InfusionModel;

/**
 * Reports a delivered bolus: the server record, the remote plan it came from (if any) as done,
 * and the loop core's insulin on board.
 */
public class InfusionUtil {

    public static void startInfusion(String value, String duration, String in_id) {
        Logger.e("InfusionUtil", "输注完成：" + value + "U，时长：" + duration);
        InfusionModel.InfusionSave(value);
        if (!CommonUtils.isEmpty(in_id)) {
            InfusionModel.InfusionDone(in_id, "1");
        }
        InfusionModel.insertAPSCoreIOB(AILsletApp.getAppContext(), value);
    }
}
