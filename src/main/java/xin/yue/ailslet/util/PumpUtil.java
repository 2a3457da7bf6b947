/*
 * Drives an insulin pump through the zenlator PresenterDelivery and PresenterMonitor presenters
 * and turns their events back into app state. initDelivery registers one shared listener on both
 * presenters and syncs the pump clock, then sends rate limits, a 48-slot basal profile and the run
 * mode on staggered delays. Each command method keeps its last arguments in fields so onRemoteFail
 * can resend it after delay_retry, with a per-command counter capped by retry_size.
 * onPresenterEvent caches the latest EntityHistory, whose status values feed the power, insulin
 * and rate getters, zeroes counters on success, finishes the stop-then-set temporary basal
 * sequence and posts EventBus events. All callers share a static singleton and a static activity
 * context, and initDelivery must run before the methods that use the presenters without a null
 * check.
 */
package xin.yue.ailslet.util;

import android.os.Handler;
import android.util.Log;

import com.pelnevio.core.utils.RoundOther;
import com.luck.picture.lib.tools.ToastUtils;
import com.zenlator.library.Logger;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityDateTime;
import com.zenlator.library.entity.EntityHistory;
import com.zenlator.library.presenter.PresenterDelivery;
import com.zenlator.library.presenter.PresenterMonitor;
import com.zenlator.library.utility.EventDispatcher;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogMaker;
import xin.yue.ailslet.event.InfusionPumpEvent;
import xin.yue.ailslet.event.PumpEvent;
import xin.yue.ailslet.event.TabSwitchEvent;

/**
 * 泵操作工具
 */
public class PumpUtil {
    //设置失败后重试的延迟
    private static final long delay_retry = 5 * 1000;
    /**
     * Created lazily by getInstance; configurePump calls its helpers through this shared instance.
     */
    private static PumpUtil pumpUtil;
    /**
     * Static, so the last non-null activity passed to the constructor or getInstance supplies
     * toasts and presenter callbacks for every caller.
     */
    private static BaseActivity mContext;
    private PresenterDelivery mPresenterDelivery = null;
    private PresenterMonitor mPresenterMonitor = null;
    /**
     * Replaced on each event_on_information_updated. Until the first one arrives, power and
     * insulin read 0 and the rate getters return "".
     */
    private EntityHistory mHistory = null;
    /**
     * True while the zero-rate stop command is outstanding. The temporary-profile event then sends
     * the real rate, and a temporary basal failure retries the stop instead of the rate.
     */
    private boolean isStopTemporaryBasal = false;
    private EventDispatcher.EventListener mEventListener = null;
    /**
     * One cap shared by all the retry counters below.
     */
    private int retry_size = 5;
    /**
     * Each counter is increased by a delayed retry in onRemoteFail. It is zeroed by resetting(),
     * by its success event where one is handled, or when it reaches retry_size.
     */
    private int setRewinding = 0;
    private int setPriming = 0;
    private int setMode = 0;
    private int setBasal = 0;
    private int setTemporaryBasal = 0;
    private int setBolus = 0;
    private int setDateTime = 0;

    public PumpUtil(BaseActivity context) {
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * The context is replaced even when the singleton already exists, so the latest non-null
     * activity wins. A null first call leaves mContext null, and initDelivery then stops after
     * resetting the counters.
     */
    public static PumpUtil getInstance(BaseActivity context) {
        if (context != null) {
            mContext = context;
        }
        if (pumpUtil == null) {
            pumpUtil = new PumpUtil(context);
        }
        return pumpUtil;
    }

    /**
     * Read by the occlusion and priming handlers: -1 ignores both events, 1 re-queries occlusion
     * after each priming, and 2 primes again after each priming.
     */
    public static int pumptype = -1;

    /**
     * Refreshed on every status update, so readers can tell how recently the pump reported.
     */
    public static long bengconnect = System.currentTimeMillis();

    /**
     * The bolus request stored by configurePump; the bolus-changed handler uses these values to
     * announce the infusion.
     */
    private String value;
    private String duration;
    private String in_id;


    /**
     * Checks run in a fixed order: non-empty value, pump bound, pumpstate not "0", nonzero amount,
     * power at least 1, enough insulin, no bolus running, mode 1. Each failed check shows a toast
     * and returns, except the zero amount, which returns silently.
     */
    public void configurePump(String value, String duration, String in_id) {
        if (CommonUtils.isEmpty(value)) {
            ToastUtils.s(mContext, "数据异常");
            return;
        }
        // These are stored before the checks, so a rejected request still leaves them set for the
        // bolus-changed handler.
        this.value = value;
        this.duration = duration;
        this.in_id = in_id;
        if (check() == false) {
            ToastUtils.s(mContext, "还未绑定胰岛素泵");
            return;
        }
        if (MMKUtils.getUserdata().getPumpstate().equals("0")) {
            ToastUtils.s(mContext, "泵已关闭，请先打开泵开关");
            return;
        }
        // A value that is not a number throws NumberFormatException here, after the fields were
        // already stored.
        if (Float.parseFloat(value) == 0) {
            return;
        }
        pumpUtil.getDeviceInfoLog();
        if (getPower() < 1) {
            ToastUtils.s(mContext, "胰岛素泵电量过低或设备正在初始化请稍后重试");
            return;
        }
        // Compares the unsigned status byte (0–255) with the requested units; for example, a
        // surplus of 12 rejects a value of "12.5".
        if (getInsulinSurplus() < Float.parseFloat(value)) {
            ToastUtils.s(mContext, "药液不足或推杆已回退，请到我的-硬件设备进行换药操作");
            return;
        }
        // A nonzero current bolus rate from the cached status means the previous bolus is still
        // delivering.
        if (Float.parseFloat(getBolusRate()) != 0) {
            ToastUtils.s(mContext, "上次输注还未执行完");
            return;
        }
        if (getMode() != 1) {
            ToastUtils.s(mContext, "当前泵为停止模式，请完成换药操作");
            return;
        }
        // setBolus checks the mode again before it scales the amount to thousandths.
        setBolus(Float.parseFloat(value), duration);
    }

    /**
     * Only starts the query. The answer arrives as presenter_delivery_event_on_occlusion_updated,
     * which primes or posts PumpEvent(1) depending on pumptype.
     */
    public void Onposition() {
        checkOcclusion();
        Logger.e("泵操作：", "推杆定位" );
    }

    /**
     * Sends a zero standard bolus. Because value is "0", the bolus-changed handler posts no
     * infusion events.
     */
    public void stopInfusion() {
        this.value = "0";
        this.duration = "0";
        setBolus(Float.parseFloat("0"), duration);
    }


    /**
     * The pump counts as bound when the stored user data has a non-empty device2.
     */
    public boolean check() {
        UserDataBean user = MMKUtils.getUserdata();
        if (user == null || user.getDevice2() == null || user.getDevice2().equals("")) {
            Log.e("akuy_pump", "泵未绑定" );
            return false;
        } else {
            return true;
        }
    }

    /**
     * The counters are cleared first, so each re-initialisation starts with a full retry budget.
     */
    public void initDelivery() {
        resetting();
        if (mContext == null) {
            return;
        }
        try {
            // Both presenters receive the same listener from getEventListener, so every event
            // reaches onPresenterEvent whichever presenter raised it.
            mPresenterDelivery = PresenterDelivery.getInstance(mContext.getPresenterCallback());
            mPresenterDelivery.registerEvent("event_on_remote_fail", getEventListener());
            mPresenterDelivery.registerEvent("event_start_loading", getEventListener());
            mPresenterDelivery.registerEvent("event_stop_loading", getEventListener());
            mPresenterDelivery.registerEvent("event_on_bolus_profile_changed", getEventListener());
            mPresenterDelivery.registerEvent("event_on_mode_changed", getEventListener());
            mPresenterDelivery.registerEvent("event_on_temporary_profile_changed", getEventListener());
            mPresenterDelivery.registerEvent("presenter_delivery_event_on_occlusion_updated", getEventListener());
            mPresenterDelivery.registerEvent("event_on_priming_changed", getEventListener());
            //----Monitor 包含获取历史命令以及时区设定
            mPresenterMonitor = PresenterMonitor.getInstance(mContext.getPresenterCallback());
            mPresenterMonitor.registerEvent("event_on_remote_fail", getEventListener());
            mPresenterMonitor.registerEvent("event_start_loading", getEventListener());
            mPresenterMonitor.registerEvent("event_stop_loading", getEventListener());
            // Only the monitor registers this event, and it is the only source of mHistory.
            mPresenterMonitor.registerEvent("event_on_information_updated", getEventListener());
            mPresenterMonitor.registerEvent("event_on_bolus_profile_changed", getEventListener());
            mPresenterMonitor.registerEvent("event_on_mode_changed", getEventListener());
            mPresenterMonitor.registerEvent("event_on_temporary_profile_changed", getEventListener());
            mPresenterMonitor.registerEvent("presenter_delivery_event_on_occlusion_updated", getEventListener());
            mPresenterMonitor.registerEvent("event_on_priming_changed", getEventListener());
            // 同步泵时间
            mPresenterMonitor.setDateTime(new EntityDateTime(Calendar.getInstance()));
            // Without ApsUtil.check, the limits, basal profile and mode are not sent.
            if (!ApsUtil.check()) {
                return;
            }
            UserDataBean userdata = MMKUtils.getUserdata();
            if (userdata != null && userdata.getModeconf() != null) {
                ModeConfBean.InfusionBean infusion = userdata.getModeconf().getInfusion();
                // The delays of 500, 1000, 1500 and 2000 ms issue the basal limit, bolus limit,
                // basal profile and mode in that order, one after another.
                if (userdata != null && userdata.getModeconf() != null && userdata.getModeconf().getInfusion() != null && infusion.getInfusionRestriction() != null) {
                    ModeConfBean.InfusionBean.InfusionRestrictionBean infusionRest = infusion.getInfusionRestriction();
                    // 设置 最大基础率
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!CommonUtils.isEmpty(infusionRest.getMaximumBaseRate())) {
                                // The limit is in units; setBasalLimit multiplies it by 1000.
                                setBasalLimit(Float.parseFloat(infusionRest.getMaximumBaseRate()));
                            } else {
                                ToastUtils.s(mContext, "数据异常");
                            }

                        }

                    }, 500);
                    // 设置 最大推注量
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!CommonUtils.isEmpty(infusionRest.getMaximumInfusionVolume())) {
                                setBolusLimit(Float.parseFloat(infusionRest.getMaximumInfusionVolume()));
                            } else {
                                ToastUtils.s(mContext, "数据异常");
                            }
                        }
                    }, 1000);
                    // 设置基础胰岛素率 Key为时间(HH:mm)，Value是胰岛素率(u)*1000
                    Map<String, Integer> mImmediateProfile = new HashMap<>();
                    // Each rate is scaled by 1000 with truncation, so "0.85" becomes 850. An entry
                    // with an empty rate is skipped with a toast.
                    for (ModeConfBean.InfusionBean.BasicInsulinRateBean item : infusion.getBasicInsulinRate()) {
                        if (!CommonUtils.isEmpty(item.getRate())) {
                            mImmediateProfile.put(item.getTime(), (int) (Float.parseFloat(item.getRate()) * 1000));
                        } else {
                            ToastUtils.s(mContext, "数据异常");
                        }
                    }
                    // 48个半小时时段的基础率，未配置的时段沿用上一时段
                    int[] basalProfile = new int[48];
                    int lastValue = 0;
                    for (int i = 0; i < 48; i++) {
                        // Slot i starts at i*30 minutes. For example, i=3 gives hour 1, minute 30
                        // and key "01:30", and i=20 gives "10:00".
                        int hour = i * 30 / 60;
                        int minute = i * 30 % 60;
                        // 判断时间是否要补零
                        String key = (hour < 10 ? "0" : "") + hour + ":" + (minute * 60 == 0 ? "00" : "30");
                        if (mImmediateProfile.containsKey(key)) {
                            lastValue = mImmediateProfile.get(key);
                        } else {
                            // Slots before the first configured time stay at 0. For example, if
                            // only "06:00"=800 is configured, slots 0–11 are 0 and slots 12–47 are
                            // 800.
                            if (i == 0) {
                                lastValue = 0;
                            } else {
                                lastValue = basalProfile[i - 1];
                            }
                        }
                        basalProfile[i] = lastValue;
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            setBasal(basalProfile);
                        }

                    }, 1500);
                    // 模式设置
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // 设置模式
                            if (userdata.getPumpstate().equals("1")) {
                                setMode(1);
                            } else {
                                setMode(0);
                            }
                            DialogMaker.dismissProgressDialog();
                        }
                    }, 2000);
                }
            }

        } catch (Exception e) {
            // This catches only errors raised while posting. The delayed runnables run later,
            // outside this try block.
            Logger.e("泵操作：", "initDelivery方法里报错：" + e.getMessage());
        }
    }


    //获取电池电量，无法主动获取，只能看是否获得HISTORY
    public int getPower() {
        // Without a status snapshot the result is 0, which configurePump reports as low power or
        // still initialising.
        if (mHistory == null) {
            return 0;
        }
        // The first status byte is masked to 0–255 and returned with no further scaling.
        return mHistory.getStatus().getByteValue1() & 0xFF;
    }

    public void getDeviceInfoLog() {
        Logger.e("泵操作：", "剩余电量=" + getPower() + "%" + "胰岛素剩余量=" + getInsulinSurplus() + "基础率速率=" + getBaseRate() + "大剂量速率=" + getBolusRate());
    }


    //获取剩余胰岛素
    public int getInsulinSurplus() {
        if (mHistory == null) {
            return 0;
        }
        // The second status byte, unsigned 0–255, is compared directly with the requested units in
        // configurePump.
        return mHistory.getStatus().getByteValue2() & 0xFF;
    }

    //堵塞查询结果
    public int getOcclusion() {
        // The presenter's last occlusion reading; the occlusion handler compares it with 500.
        return mPresenterDelivery.getOcclusion();
    }

    //主动查询胰岛素泵堵塞值
    public void checkOcclusion() {
        if (mPresenterDelivery != null) {
            mPresenterDelivery.checkOcclusion();
        }
    }

    //获取当前的基础率
    public String getBaseRate() {
        if (mHistory != null && mPresenterDelivery != null) {
            // The presenter turns the raw status short into insulin text; this is logged and
            // returned.
            String baseRate = mPresenterDelivery.getInsulinValue(mHistory.getStatus().getShortValue1());
            Logger.e("AMA算法", "保存基础率：" + baseRate);
            return baseRate;
        } else {
            return "";
        }
    }

    //获取当前的大剂量速率
    public String getBolusRate() {
        if (mHistory != null && mPresenterDelivery != null) {
            return mPresenterDelivery.getInsulinValue(mHistory.getStatus().getShortValue2());
        } else {
            return "";
        }
    }

    /**
     * Sends a fixed rewinding amount. No success event resets its retry counter, only resetting()
     * or reaching the cap.
     */
    public void setRewinding() {
        if (mPresenterDelivery != null) {
            Logger.e("泵操作：", "推杆回退" + "200000");
            mPresenterDelivery.setRewinding(Integer.parseInt("200000"));
        }
    }

    /**
     * Sends a fixed priming amount. Completion arrives as event_on_priming_changed, which chains
     * further steps by pumptype.
     */
    public void setPriming() {
        if (mPresenterDelivery != null) {
            mPresenterDelivery.setPriming(Integer.parseInt("750"));
        }
    }

    /**
     * The last requested mode, resent by onRemoteFail when a mode command fails.
     */
    private int MODE;

    /**
     * The label is used only for logging; any int is stored and passed through. MODE is stored
     * even when the presenter is null.
     */
    public void setMode(int mode) {
        this.MODE = mode;
        String modeS = "未知";
        if (mode == 0) {
            modeS = "暂停";
        } else if (mode == 1) {
            modeS = "输注";
        } else if (mode == 2) {
            modeS = "停止";
        }
        if (mPresenterDelivery != null) {
            Logger.e("泵操作：", "设置了模式：" + mode + "——" + modeS);
            mPresenterDelivery.setMode(mode);
        }
    }

    public int getMode() {
        return mPresenterDelivery.getMode();
    }

    /**
     * 将全部48个时段的基础率设为0
     */
    public void setBasalZero() {
        // All 48 slots are zero, and BASALPROFILE is not updated, so a basal failure retry resends
        // the profile last given to setBasal.
        int[] BasalProfile = new int[48];
        int inda = 0;
        for (int i = 0; i < 48; i++) {
            BasalProfile[i] = inda;
        }
        mPresenterDelivery.setBasalProfile(BasalProfile);
    }

    /**
     * The last profile given to setBasal, resent when a basal command fails.
     */
    private int BASALPROFILE[];

    public void setBasal(int BasalProfile[]) {
        this.BASALPROFILE = BasalProfile;
        Logger.e("泵操作：", "设置了基础率：" + Arrays.toString(BasalProfile));
        mPresenterDelivery.setBasalProfile(BasalProfile);
    }

    //返回设置基础率的BasalProfile
    public int getBasal(int position) {
        // position indexes the presenter's stored profile; the values are in the same thousandths
        // that setBasal sends.
        return mPresenterDelivery.getBasalProfile().getAmount(position);
    }

    /**
     * The target rate and duration saved by setTemporaryBasal and applied once the stop succeeds.
     */
    private String BASAL_RATE;
    private int BASAL_DURATION;

    /**
     * 先停止上一次临时基础率，停止成功后再设置新的临时基础率
     */
    public void setTemporaryBasal(String rate, int duration, boolean isTemporaryStop) {
        // First stage of a two-stage change: it sends a zero temporary profile, and the
        // temporary-profile-changed handler, seeing isStopTemporaryBasal, calls
        // setTemporaryBasalReal with the stored target.
        if (getMode() != 1) {
            ToastUtils.s(mContext, "当前泵为停止模式，请完成换药操作");
            return;
        }
        retryBolusAndBasalLimit();
        // Only a true flag replaces the stored target. The retry path passes false so the pending
        // rate and duration survive.
        if (isTemporaryStop) {
            this.BASAL_RATE = rate;
            this.BASAL_DURATION = duration;
        }

        Logger.e("LE蓝牙连接：", "停止上一次临时基础率后，设置临时基础率：" + rate + "u" + "/h" + "duration=" + duration);
        this.isStopTemporaryBasal = true;
        mPresenterDelivery.setTemporaryProfile(0, 0, false);
    }

    public void setTemporaryBasalReal(String rate, int duration) {
        if (getMode() != 1) {
            ToastUtils.s(mContext, "当前泵为停止模式，请完成换药操作");
            return;
        }
        retryBolusAndBasalLimit();
        // Cleared so the next temporary-profile event counts as final success and a failure
        // retries this call.
        this.isStopTemporaryBasal = false;
        // The rate is rounded to 0.001 U/h before scaling, so "1.2346" becomes 1.235 and then
        // 1235. An empty or non-numeric rate throws.
        double roundTo = RoundOther.INSTANCE.roundTo(Double.parseDouble(rate), 0.001);
        int amount = (int) (roundTo * 1000);
        Logger.e("LE蓝牙连接：", "设置临时基础率：" + rate + "u" + "/h" + "duration=" + duration + "=步频=" + amount);
        mPresenterDelivery.setTemporaryProfile(amount, duration, false);
    }

    /**
     * duration 单位为小时，换算为分钟下发
     */
    public void setPercentBasal(String percent, String duration) {
        // The percentage is sent unscaled and the hours become minutes, so "2" becomes 120. The
        // final true differs from the absolute-rate calls, which pass false.
        int per = Integer.parseInt(percent);
        int du = Integer.parseInt(duration) * 60;
        mPresenterDelivery.setTemporaryProfile(per, du, true);
    }


    private float BOLUS_BOLUE;
    private String BOLUS_DURATION;

    /**
     * The mode check comes first. The arguments are then stored so a bolus failure can resend the
     * same request.
     */
    public void setBolus(float bolus, String duration) {
        if (getMode() != 1) {
            ToastUtils.s(mContext, "当前泵为停止模式，请完成换药操作");
            return;
        }
        retryBolusAndBasalLimit();
        this.BOLUS_BOLUE = bolus;
        this.BOLUS_DURATION = duration;
        if (mPresenterDelivery != null) {
            // 需要进行1000倍转换，1000=1U
            int amount = (int) (bolus * 1000);
            int bolous, durous;
            // A nonzero duration in hours makes an extended bolus: 2.5 U over "2" sends (2500,
            // 2500, 120). Otherwise it sends (2500, 0, 0).
            if (duration != null && !duration.equals("0")) {
                durous = Integer.parseInt(duration) * 60;
                Logger.e("泵操作：", "方波大剂量：" + amount + "u时长：" + duration);
                bolous = amount;
            } else {
                bolous = Integer.parseInt("0");
                durous = Integer.parseInt("0");
                Logger.e("泵操作：", "常规大剂量" + amount);
            }
            mPresenterDelivery.setBolusProfile(amount, bolous, durous);
        }
    }

    /**
     * Uses a per-phone flag that a port 4, parameter 5 failure clears. The next bolus or temporary
     * basal call sets the flag again and resends the last stored limits, which are 0 if never set
     * in this instance.
     */
    private void retryBolusAndBasalLimit() {
        if (!SPUtils.getPumpLimit(MMKUtils.getUserdata().getPhone())) {
            SPUtils.setPumpLimit(MMKUtils.getUserdata().getPhone(), true);
            setBolusLimit(BolusLimit);
            setBasalLimit(BasalLimit);
        }
    }


    /**
     * The last bolus limit in units, resent by retryBolusAndBasalLimit.
     */
    private float BolusLimit;

    public void setBolusLimit(float bolus) {
        this.BolusLimit = bolus;

        if (mPresenterDelivery != null) {

            int amount = (int) (bolus * 1000);
            Logger.e("泵操作：", "设置了最大大剂量：" + amount);
            // The limit is sent in thousandths, so 10 U becomes 10000.
            mPresenterDelivery.setSetting(PresenterDelivery.SETTING_INDEX_BOLUS_AMOUNT_LIMIT, amount);
        }
    }

    /**
     * The last basal limit in units, resent by retryBolusAndBasalLimit.
     */
    private float BasalLimit;

    public void setBasalLimit(float basal) {
        this.BasalLimit = basal;

        if (mPresenterDelivery != null) {

            int amount = (int) (basal * 1000);
            Logger.e("泵操作：", "设置了最大基础率：" + amount);
            mPresenterDelivery.setSetting(PresenterDelivery.SETTING_INDEX_BASAL_RATE_LIMIT, amount);
        }
    }


    public EventDispatcher.EventListener getEventListener() {
        // Created once, so every registration in initDelivery shares the same listener instance.
        if (mEventListener == null) {
            mEventListener = new EventDispatcher.EventListener() {
                @Override
                public void onEvent(String event, EntityBundle bundle) {
                    onPresenterEvent(event, bundle);
                }
            };
        }
        return mEventListener;
    }

    protected void onPresenterEvent(String event, EntityBundle bundle) {
        if (event.equals("event_on_information_updated")) {
            // Each status update refreshes the timestamp and snapshot. It raises an alarm with the
            // mapped text, or calls bengErrorConnect when the event maps to no text.
            bengconnect = System.currentTimeMillis();
            mHistory = new EntityHistory(bundle.getAll());
            String content = getEventContent(mHistory.getEvent());
            if (!content.trim().equals("")) {
                AlarmUtil.bengErrorLoss(content);
            } else {
                AlarmUtil.bengErrorConnect();
            }
        }
        if (event.equals("event_on_mode_changed")) {
            // Success events zero the matching retry counter so later failures get a fresh budget.
            setMode = 0;
        }
        if (event.equals("event_on_bolus_profile_changed")) {
            setBolus = 0;
            // Stop requests leave value "0", so only real boluses switch the tab, save the
            // infusion time and post InfusionPumpEvent.
            if (!value.equals("0")) {
                EventBus.getDefault().post(new TabSwitchEvent(0));
                Log.e("akuy_pumputil", "输注开始：" + value + "U");
                UserDataBean userdata = MMKUtils.getUserdata();
                userdata.setInfusionTime(System.currentTimeMillis());
                MMKUtils.setUserData(userdata);
                EventBus.getDefault().post(new InfusionPumpEvent(value, duration, in_id));
            }
        }
        if (event.equals("event_on_temporary_profile_changed")) {
            setTemporaryBasal = 0;
            // True means the stop just succeeded, so the saved target is sent now; false means the
            // real rate was applied.
            if (isStopTemporaryBasal) {
                //停止成功后设置真正的临时基础率
                Logger.e("泵操作：", "设置停止临时临时基础率成功，设置临时基础率");
                setTemporaryBasalReal(BASAL_RATE, BASAL_DURATION);
            } else {
                Logger.e("泵操作：", "设置临时基础率成功");
            }
        }

        if (event.equals("presenter_delivery_event_on_occlusion_updated")) {
            Logger.e("泵操作：", "查询堵塞值：" + getOcclusion());
            // With pumptype -1, occlusion updates are only logged.
            if (pumptype == -1) {//不走此方法接口
                return;
            }
            // A reading below 500 primes again; otherwise PumpEvent(1) is posted.
            if (getOcclusion() < 500) {
                setPriming();
            } else {
                EventBus.getDefault().post(new PumpEvent(1));//点击定位
            }
        }

        if (event.equals("event_on_priming_changed")) {
            setPriming = 0;
            //定位完成后按泵操作类型继续查询堵塞值或再次定位
            if (pumptype == -1) {
                return;
            }
            // After a short 100 ms delay, type 1 re-queries occlusion, which feeds back into the
            // occlusion handler above.
            if (pumptype == 1) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        checkOcclusion();
                    }
                }, 100);

            }
            if (pumptype == 2) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setPriming();
                    }
                }, 100);
            }
        }


        // The failure event goes to the retry logic. A loading event only shows its bundle comment
        // as a toast.
        if (event.equals("event_on_remote_fail")) {
            onRemoteFail(
                    bundle.getInt("data_type"),
                    bundle.getInt("data_address"),
                    bundle.getInt("data_port"),
                    bundle.getInt("data_parameter"),
                    bundle.getString("data_comment"));
        } else if (event.equals("event_start_loading")) {
            if (bundle != null && mContext != null) {
                ToastUtils.s(mContext, bundle.getString("data_comment"));
            }
        }
    }

    /**
     * 设置失败，延迟后重试，最多重试retry_size次
     */
    protected void onRemoteFail(int type, int address, int port, int parameter, String comment) {
        // When ApsUtil.check fails, failures are dropped with no retry and no toast.
        if (!ApsUtil.check()) {
            return;
        }
        Logger.e("LE蓝牙连接", "On remote fail, type: " + type + ", address: " + address + ", port: " + port + ", parameter: " + parameter + ",comment:" + comment);
        if (port == 4 && parameter == 6) {
            //推杆回退
            if (setRewinding >= retry_size) {
                setRewinding = 0;
                Logger.e("LE蓝牙连接", "泵推杆回退设置失败" + setRewinding);
                ToastUtils.s(mContext, "泵推杆回退设置失败");
                return;
            } else {
                // The counter rises inside the delayed task, after the resend. With retry_size 5,
                // failures one to five each schedule a resend after 5 s, and a sixth failure gives
                // up and resets. Two failures less than 5 s apart both see the old count.
                new Handler().postDelayed(() -> {
                    setRewinding();
                    setRewinding++;
                }, delay_retry);
            }
        } else if (port == 4 && parameter == 7) {
            //推杆定位
            if (setPriming >= retry_size) {
                setPriming = 0;
                Logger.e("LE蓝牙连接", "泵推杆定位设置失败" + setPriming);
                ToastUtils.s(mContext, "泵推杆定位设置失败");
                return;
            } else {
                new Handler().postDelayed(() -> {
                    setPriming();
                    setPriming++;
                }, delay_retry);
            }
        } else if (port == 4 && parameter == 0) {
            //模式设置
            if (setMode >= retry_size) {
                setMode = 0;
                Logger.e("LE蓝牙连接", "泵模式设置失败" + setMode);
                ToastUtils.s(mContext, "泵模式设置失败");
                return;
            } else {
                new Handler().postDelayed(() -> {
                    // Resends MODE, the last requested mode.
                    setMode(MODE);
                    setMode++;
                }, delay_retry);
            }
        } else if (port == 4 && parameter == 2) {
            //基础率设置
            if (setBasal >= retry_size) {
                setBasal = 0;
                Logger.e("LE蓝牙连接", "泵基础率设置失败" + setBasal);
                ToastUtils.s(mContext, "泵基础率设置失败");
                return;
            } else {
                new Handler().postDelayed(() -> {
                    setBasal(BASALPROFILE);
                    setBasal++;
                }, delay_retry);
            }
        } else if (port == 4 && parameter == 4) {
            //临时基础率设置
            if (setTemporaryBasal >= retry_size) {
                Logger.e("LE蓝牙连接", "泵临时基础率设置失败" + setTemporaryBasal);
                setTemporaryBasal = 0;
                ToastUtils.s(mContext, "泵临时基础率设置失败");
                return;
            } else {
                new Handler().postDelayed(() -> {
                    // The flag shows which stage failed: the zero-rate stop or the real rate.
                    if (isStopTemporaryBasal) {
                        Logger.e("LE蓝牙连接：", "重试设置停止临时基础率" + setTemporaryBasal);
                        // Passing false keeps the saved target rate and duration for after the
                        // stop succeeds.
                        setTemporaryBasal("0", 0, false);
                    } else {
                        Logger.e("LE蓝牙连接：", "重试设置临时基础率" + setTemporaryBasal);
                        setTemporaryBasalReal(BASAL_RATE, BASAL_DURATION);
                    }
                    setTemporaryBasal++;
                }, delay_retry);
            }
        } else if (port == 4 && parameter == 3) {
            //大剂量设置
            if (setBolus >= retry_size) {
                Logger.e("LE蓝牙连接", "泵大剂量设置失败:" + setBolus);
                setBolus = 0;
                ToastUtils.s(mContext, "泵大剂量设置失败");
                return;
            } else {
                new Handler().postDelayed(() -> {
                    setBolus(BOLUS_BOLUE, BOLUS_DURATION);
                    setBolus++;
                }, delay_retry);
            }
        } else if (port == 4 && parameter == 5) {
            //限量失败
            Logger.e("LE蓝牙连接", "设置最大大剂量失败");
            // No retry here. The cleared flag makes the next bolus or temporary basal call resend
            // both limits first.
            SPUtils.setPumpLimit(MMKUtils.getUserdata().getPhone(), false);
        } else if (port == 5 && parameter == 0) {
            //时间设置
            if (setDateTime >= retry_size) {
                Logger.e("LE蓝牙连接", "泵时间设置失败:" + setDateTime);
                setDateTime = 0;
                ToastUtils.s(mContext, "泵时间设置失败");
                return;
            } else {
                new Handler().postDelayed(() -> {
                    // Resends the current time, not the time of the failed attempt.
                    mPresenterMonitor.setDateTime(new EntityDateTime(Calendar.getInstance()));
                    setDateTime++;
                }, delay_retry);
            }
        } else {
            // Any other port and parameter pair gets only a toast.
            Logger.e("LE蓝牙连接", "与泵通讯失败请重试");
            ToastUtils.s(mContext, "与泵通讯失败请重试");
        }

    }

    /**
     * Called from initDelivery only.
     */
    private void resetting() {
        setRewinding = 0;
        setPriming = 0;
        setMode = 0;
        setBasal = 0;
        setTemporaryBasal = 0;
        setBolus = 0;
        setDateTime = 0;
    }


    /**
     * 判断是否是错误 错误内容
     */
    private String getEventContent(EntityHistory.Event event) {
        // Urgency 2 and urgency 1 are mapped separately, and urgency 0 only for port 4, event 5.
        // Any unmatched combination returns "", which onPresenterEvent handles with
        // bengErrorConnect.
        String result = "";
        // 紧急错误提示
        if (event.getUrgency() == 2) {
            switch (event.getPort()) {
                case 4:
                    switch (event.getEvent()) {
                        case 6:
                            result = "泵体已经自动关机";
                            break;
                        case 1:
                            result = "储药器药液已用完";
                            break;
                        case 2:
                            result = "检测到输注堵塞";
                            break;
                        case 3:
                            result = "检测到泵电机故障";
                            break;
                        case 4:
                            result = "泵体使用期限已过";
                            break;
                    }
                    break;
                case 5:
                    switch (event.getEvent()) {
                        case 0:
                            result = "泵体电池已耗尽";
                            break;
                        case 1:
                            result = "非正常输注停止";
                            break;
                    }
                    break;
            }
        }
        // 电量、药量、使用期限等提醒
        if (event.getUrgency() == 1) {
            switch (event.getPort()) {
                case 4:
                    switch (event.getEvent()) {
                        case 6:
                            result = "泵15分钟后自动关机";
                            break;
                        case 1:
                            result = "储药器剩余药量低";
                            break;
                        case 4:
                            // The event value picks the days-left message. Other values leave the
                            // result empty.
                            switch (event.getValue()) {
                                case 0:
                                    result = "泵7天后过期";
                                    break;
                                case 1:
                                    result = "泵3天后过期";
                                    break;
                                case 2:
                                    result = "泵1天后过期";
                                    break;
                            }
                            break;
                        case 5:
                            result = "输注已经暂停";
                            break;
                    }
                    break;
                case 5:
                    switch (event.getEvent()) {
                        case 0:
                            result = "泵体电池电量低";
                            break;
                    }
                    break;
            }

        }

        // Urgency 0 produces the same paused message as urgency 1 for port 4, event 5.
        if (event.getUrgency() == 0 && event.getPort() == 4 && event.getEvent() == 5) {
            result = "输注已经暂停";
        }
        return result;
    }

}
