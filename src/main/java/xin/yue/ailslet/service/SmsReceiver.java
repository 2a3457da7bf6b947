/*
 * Turns incoming SMS texts into server refreshes that can drive the pump. Each message part is
 * searched for two phrases. One fetches the infusion list and, when the newest record is under two
 * minutes old, posts a PumpCommandEvent. The other fetches user info, saves it, and sets the pump
 * mode only when the server's pumpstate matches the state the text names. Any exception while
 * reading the broadcast is swallowed.
 */
package xin.yue.ailslet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.bean.InfusionLongBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.PumpCommandEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.JsonSaveUtil;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.util.TimeUtils;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action or a missing pdus extra throws inside the try and is dropped, so the
            // receiver never crashes on odd broadcasts.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object pdu : pdus) {
                    // Each PDU is decoded separately, so a long message split into parts is
                    // matched part by part, and a phrase split across parts is not found.
                    String sms = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
                    // The two checks are independent; one body with both phrases starts both
                    // requests.
                    if (sms.contains("秒：输注单位")) {
                        getInfusionList();
                    }
                    if (sms.contains("胰岛素泵已")) {
                        // Any sender can text these words: the pump follows the server's state
                        // when it agrees with the text.
                        if (sms.contains("开启")) {
                            // Text with 开启 passes "1" and text with 关闭 passes "0"; these are the
                            // only values later given to parseInt.
                            getInfo("1");
                        } else if(sms.contains("关闭")) {
                            getInfo("0");
                        } else {
                            // null still refreshes and saves user data, but the mode-setting
                            // condition can never hold.
                            getInfo(null);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    private void getInfo(String pumpstate) {

        InterfaceMode interfaceMode = new InterfaceMode(null);
        interfaceMode.getInfo(new StringErrorCallback() {
            @Override
            protected void onSuccess(String jsonString) {
                // May return null; the equality check below guards against it.
                UserDataBean userDataBean = JsonSaveUtil.saveUserInfoJson(null, jsonString);
                // Example: the text says "1" and the server's pumpstate is "1", so setMode(1)
                // runs; if the server says "0", the mode is left alone.
                if (pumpstate != null && userDataBean != null && pumpstate.equals(userDataBean.getPumpstate())) {
                    PumpUtil.getInstance(null).setMode(Integer.parseInt(pumpstate));
                }
                // The bean is stored whether or not the states matched, and even when it is null.
                MMKUtils.setUserData(userDataBean);
            }

            @Override
            protected void onFailed(String result) {
            }
        });
    }

    private void getInfusionList() {
        InterfaceMode interfaceMode = new InterfaceMode(null);
        interfaceMode.getInfusionList(new StringCallback() {

            @Override
            protected void onSuccess(String jsonString) {
                // An empty response ends here, before Gson is called.
                if (CommonUtils.isEmpty(jsonString)) {
                    return;
                }
                List<InfusionLongBean> viewBeans = GsonUtil.jsonToArrayList(jsonString, new TypeToken<List<InfusionLongBean>>() {
                }.getType());
                if (viewBeans != null && viewBeans.size() > 0) {
                    // Only the last element of the list is checked.
                    InfusionLongBean infusionLongViewBean = viewBeans.get(viewBeans.size() - 1);
                    long mills = TimeUtils.string2Millis(infusionLongViewBean.getInserttime());
                    // 1000 * 60 * 2 is 120000 ms. Example: at 12:00:00 the cutoff is 11:58:00; a
                    // record inserted at 11:59 posts a command, one from 11:57 does not.
                    if (mills > System.currentTimeMillis() - 1000 * 60 * 2) {
                        // Carries the record's amount and id, with null as the second argument.
                        EventBus.getDefault().post(new PumpCommandEvent(infusionLongViewBean.getAmount(), null, infusionLongViewBean.getId()));
                    }
                }
            }

        });
    }

}
