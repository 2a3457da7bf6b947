/*
 * Runs the app's periodic background work on one shared java.util.Timer and rebuilds the
 * LocalProfile the APS core reads, from the cached user configuration. LoadData schedules three
 * repeating tasks; the ten-second one calls LoadCoverageData, which finds the active infusion
 * cover via getPosition, posts a CoverReshEvent and, when that index changed, rewrites carb ratio,
 * sensitivity, targets and basal in LocalProfile from either the normal schedule or the cover. The
 * same task rechecks extended boluses while ApsCore.isStopCircleByExtendBolus is set. Other
 * methods start and stop a reconnect broadcast, check bound devices, and delete a temp target.
 */
package xin.yue.ailslet.util;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.Intervals;
import com.pelnevio.core.data.NonOverlappingIntervals;
import com.pelnevio.core.data.ProfileInputData;
import com.pelnevio.core.db.ExtendedBolus;
import com.pelnevio.core.db.TempTarget;
import com.pelnevio.core.event.AddCobEvent;
import com.pelnevio.core.utils.DateUtil;
import com.pelnevio.core.utils.LocalProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.bean.InfusionCoverBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.CoverReshEvent;
import xin.yue.ailslet.event.ReBubbleConnectEvent;
import xin.yue.ailslet.event.RefreshCarbViewEvent;
import xin.yue.ailslet.mode.InterfaceMode;

public class ApsUtil {
    /**
     * Every task here runs in turn on this timer's single background thread, so a slow task delays
     * the others, and an exception escaping a task stops the timer and all its tasks.
     */
    public static Timer timer=new Timer();
    /**
     * 存储ExtendedBolus的本次加载数据
     **/
    private final static Intervals<ExtendedBolus> extendedBoluses = new NonOverlappingIntervals<>();
    /**定时任务:
     * 加载覆盖数据
     * 上传血糖仪数据
     * 刷新碳水视图
     **/
    public static void LoadData() {
        // Each LoadData call schedules a new set of three tasks on the shared timer, so calling it
        // again adds a second set rather than replacing the first.
        TimerTask coverageTask =new TimerTask() {
            @Override
            public void run() {
                // 加载覆盖数据 -> 更新LocalProfile
                LoadCoverageData(1);

                // Extended boluses are rechecked only while the flag is set; once
                // checkExtendBolusStatus clears it, this task stops rechecking until the flag is
                // set again elsewhere.
                if (ApsCore.isStopCircleByExtendBolus) {
                    checkExtendBolusStatus();
                }

            }
        };
        // First run after 1 s, then every 10 s.
        timer.schedule(coverageTask, 1000,10000);

        TimerTask BloodDogTask =new TimerTask() {
            @Override
            public void run() {
                // The glucometer upload runs only once a sensor time and a serial other than "-"
                // are known; the task fires after 1 s and then hourly.
                if((BubbleUtil.Sensor_Time!=0) && (!BubbleUtil.Sensor_Sn.equals("-")))
                {
                    new InterfaceMode(null).glucometerSave();
                }
            }
        };
        timer.schedule(BloodDogTask, 1000,60*60*1000);
        TimerTask carbFactorTask =new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RefreshCarbViewEvent());

            }
        };
        // Posts a carb view refresh after one minute, then every five minutes.
        timer.schedule(carbFactorTask, 1000*60,1000*60*5);

    }


/**
* 加载 当前时间-(DIA+24)小时 以来的ExtendedBolus -> 用于当前状态检测
*/
public static void checkExtendBolusStatus() {
    long now = DateUtil.now();
    double dia = LocalProfile.getDefaultProfile().getDia();
    // The window reaches DIA plus 24 hours back: with a DIA of 5 hours that is 29 hours,
    // 104,400,000 ms before now.
    long start = (long)(System.currentTimeMillis() - (dia + 24.0) * 60 * 60 * 1000);
    synchronized(extendedBoluses) {
        extendedBoluses.reset().add(ApsCore.getDbHelper().getExtendedBolusDataFromTime( start,  now,  false));
    }
    // No extended boluses in the window clears the stop flag.
    if( extendedBoluses.size()<=0 ){
        ApsCore.isStopCircleByExtendBolus = false;
        return;
    }
    // The flag is rewritten for every interval, so after the loop it reflects only whether the
    // last interval in the list ends after now.
    for (int index = 0; index < extendedBoluses.size(); index++) {
        if( extendedBoluses.get(index).end() > now  ){
            ApsCore.isStopCircleByExtendBolus = true;
        } else {
            ApsCore.isStopCircleByExtendBolus = false;
        }
    }
}


/**
 * Held so ReConnectBubble can skip scheduling when a task already exists and StopReConnectBubble
 * can cancel it.
 */
private static TimerTask ReConnectBubbleTask=null;
    //发送数据搜索设备（每隔一分钟）
    public static void ReConnectBubble(){
        // Scheduling only when no task is held keeps a single reconnect broadcast, posting
        // ReBubbleConnectEvent after 1 s and then every minute.
        if(    ReConnectBubbleTask==null   ){
        ReConnectBubbleTask= new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ReBubbleConnectEvent());
            }
        };
        timer.schedule(ReConnectBubbleTask, 1000,60*1000);
        }
    }
    public static void StopReConnectBubble(){
        if(    ReConnectBubbleTask!=null  ){
            // A cancelled TimerTask can't be scheduled again, so the field is cleared and the next
            // ReConnectBubble call builds a new task.
            ReConnectBubbleTask.cancel();
            ReConnectBubbleTask=null;
        }
    }
    /**
     * Last cover index applied to LocalProfile; the start value -2 differs from -1 (no cover) and
     * from every list index, so the first LoadInfusionData call always rebuilds the profile.
     */
    public static int POSITION=-2;
    /**
     * IsNewPump is only passed through in the CoverReshEvent, which is posted on every call even
     * when LoadInfusionData then skips because the position is unchanged.
     */
    public static void LoadCoverageData(int IsNewPump) {
        // 加载当前覆盖
        int position = getPosition();
        EventBus.getDefault().post(new CoverReshEvent(position, IsNewPump));
        LoadInfusionData(position);
    }

    /**
     * Returns -1 when there is no user data, no cover list, or no cover active now.
     */
    public static int getPosition(){
        UserDataBean mUserdata = MMKUtils.getUserdata();
        //判空
        if (mUserdata == null) return -1;
        List<InfusionCoverBean> list= mUserdata.getInfusionCoverList();
        int position =-1;
        //查找当前生效的覆盖
        if(list != null && list.size() > 0) {
            // Later matches overwrite earlier ones, so the last active cover in the list wins.
            for (int i = 0; i < list.size(); i++) {
                InfusionCoverBean cover = list.get(i);
                long starttime = TimeUtils.string2Millis(cover.getStarttime());
                // Duration is in minutes: a cover starting at 10:00 with duration "90" ends at
                // 11:30.
                long endtime = Integer.parseInt(cover.getDuration()) * 60 * 1000 + starttime;
                long nowTime = TimeUtils.getNowTimeMills();
                // A cover whose consis is not "true" is active strictly between start and end;
                // with "true" it stays active from its start onward and its duration is ignored.
                if (!cover.getConsis().equals("true")) {
                    if (nowTime > starttime && nowTime < endtime) {
                        position = i;
                    }
                }else {
                if (nowTime > starttime) {
                    position = i;
                }
                }
            }
        }
        return  position;
    }
    private static void LoadInfusionData(int position) {
        //加载胰岛素数据
        UserDataBean mUserdata = MMKUtils.getUserdata();
        // Nothing is loaded when there is no user data or modestate is 0.
        if(mUserdata == null) return   ;
        if( mUserdata.getModestate()==0) return ;
        // The profile is rebuilt only when the active cover index differs from the last one
        // applied, so a changed config with the same index doesn't reach LocalProfile here.
        if (POSITION==position)return;
        POSITION=position;
        // Today's date anchors each schedule time, so "07:30" becomes today's 07:30:00 in millis.
        String  Data=TimeUtils.getNowTimeString("yyyy-MM-dd");
        LocalProfile localProfile = LocalProfile.getInstance();
        if (mUserdata == null) return   ;
        ModeConfBean modeconf = mUserdata.getModeconf();

        if (mUserdata.getModeconf() == null)return;
        if (mUserdata.getModeconf() != null) {
            ModeConfBean.SugarControlBean sugarControl = modeconf.getSugarControl();
            if ( sugarControl!=null&&sugarControl.getCarbFactor() != null) {
                if ( modeconf.getInfusion()!=null&&modeconf.getInfusion().getInsulinSensitivityCoefficient() != null) {
                    // SMB is on only for the algorithm value "autohighdose"; any other or empty
                    // value turns it off.
                    if(!CommonUtils.isEmpty(modeconf.getAlgorithm())&&modeconf.getAlgorithm().equals("autohighdose")) {
                        LocalProfile.isSMB = true;
                    }else{
                        LocalProfile.isSMB = false;
                    }
                    if(check()){
                        LocalProfile.isBindingPump=true;
                    }else {
                        LocalProfile.isBindingPump=false;
                    }
                    //用于APS计算提醒的数值
                    LocalProfile.max_iob = modeconf.getInfusion().getInfusionRestriction().getMaximumInfusionVolume();
                    // The infusion restriction is read without a null check, so it must be present
                    // whenever the carb factor and sensitivity lists are.
                    LocalProfile.max_basal = modeconf.getInfusion().getInfusionRestriction().getMaximumBaseRate();
                    List<ModeConfBean.SugarControlBean.CarbFactorBean> carbFactor = modeconf.getSugarControl().getCarbFactor();
                    List<ProfileInputData> data = new ArrayList<>();
                    // Entries with an empty factor are skipped; the rest are stamped with today's
                    // time and serialized to JSON, and a non-numeric factor throws
                    // NumberFormatException.
                    for (ModeConfBean.SugarControlBean.CarbFactorBean cf : carbFactor) {
                        if (!CommonUtils.isEmpty(cf.getFactor())) {
                            data.add(new ProfileInputData(cf.getTime(), TimeUtils.string2Millis(Data+" "+cf.getTime()+":00"), Double.parseDouble(cf.getFactor())));
                        }
                    }
                    localProfile.setIC(GsonUtil.getJson(data));
                    List<ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean> list = modeconf.getInfusion().getInsulinSensitivityCoefficient();
                    data = new ArrayList<>();
                    for (ModeConfBean.InfusionBean.InsulinSensitivityCoefficientBean cf : list) {
                        if (!CommonUtils.isEmpty(cf.getCoefficient())) {
                            data.add(new ProfileInputData(cf.getTime(), TimeUtils.string2Millis(Data+" "+cf.getTime()+":00"), Double.parseDouble(cf.getCoefficient())));
                        }
                    }
                    localProfile.setIsf(GsonUtil.getJson(data));
                    // -1 means no cover is active, so targets and basal come from the normal
                    // schedule.
                    if(position==-1) {
                        // Before a meal the target schedule is replaced by a single low/high pair
                        // from the preprandial bounds, stamped with the current time.
                        if (mUserdata.isEatfront()) {
                            //餐前模式调整
                            List<ProfileInputData> dataLow = new ArrayList<>();
                            List<ProfileInputData> dataHigh = new ArrayList<>();
                            String nowTime = TimeUtils.getNowTimeString("HH:mm");

                            ModeConfBean.SugarControlBean.PreprandialBloodGlucoseBean bean = mUserdata.getModeconf().getSugarControl().getPreprandialBloodGlucose();
                            ProfileInputData low = new ProfileInputData(
                                    nowTime,
                                    System.currentTimeMillis(),
                                    Double.parseDouble(bean.getLower()));

                            ProfileInputData high = new ProfileInputData(
                                    nowTime,
                                    System.currentTimeMillis(),
                                    Double.parseDouble(bean.getUpper()));
                            dataLow.add(low);
                            dataHigh.add(high);
                            localProfile.setTargetLow(GsonUtil.getJson(dataLow));
                            localProfile.setTargetHigh(GsonUtil.getJson(dataHigh));
                            //非餐前模式
                        } else {
                            //目标血糖
                            List<ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean> m_targetBloodGlucoseList = modeconf.getSugarControl().getTargetBloodGlucoseRange();
                            List<ProfileInputData> dataLow = new ArrayList<>();
                            List<ProfileInputData> dataHigh = new ArrayList<>();
                            // Only ranges with both bounds set are used; each bound goes to its
                            // own list with the same time stamp.
                            for (ModeConfBean.SugarControlBean.TargetBloodGlucoseRangeBean cf : m_targetBloodGlucoseList) {
                                if (!CommonUtils.isEmpty(cf.getLower()) && !CommonUtils.isEmpty(cf.getUpper())) {
                                    ProfileInputData low = new ProfileInputData(
                                            cf.getTime(),
                                            TimeUtils.string2Millis(Data+" "+cf.getTime()+":00"),
                                            Double.parseDouble(cf.getLower()));

                                    ProfileInputData high = new ProfileInputData(
                                            cf.getTime(),
                                            TimeUtils.string2Millis(Data+" "+cf.getTime()+":00"),
                                            Double.parseDouble(cf.getUpper()));
                                    dataLow.add(low);
                                    dataHigh.add(high);
                                }
                            }
                            localProfile.setTargetLow(GsonUtil.getJson(dataLow));
                            localProfile.setTargetHigh(GsonUtil.getJson(dataHigh));
                        }
                        //基础率
                        List<ModeConfBean.InfusionBean.BasicInsulinRateBean> basicInsulinRate = modeconf.getInfusion().getBasicInsulinRate();
                        List<ProfileInputData> basalRateData = new ArrayList<>();
                        // The whole basal schedule is copied, skipping empty rates.
                        for (ModeConfBean.InfusionBean.BasicInsulinRateBean cf : basicInsulinRate) {
                            if (!CommonUtils.isEmpty(cf.getRate())) {
                                basalRateData.add(new ProfileInputData(cf.getTime(), TimeUtils.string2Millis(Data+" "+cf.getTime()+":00"),
                                        Double.parseDouble(cf.getRate())));
                            }
                        }
                        localProfile.setBasal(GsonUtil.getJson(basalRateData));

                    } else {
                        //当前生效的覆盖
                        InfusionCoverBean infusionCoverBean = mUserdata.getInfusionCoverList().get(position);
                        List<ProfileInputData> targetLow = new ArrayList<>();
                        List<ProfileInputData> targetHigh = new ArrayList<>();
                        // Takes the HH:mm of the start time, for example "10:00" from "10:00:00".
                        String substring = infusionCoverBean.getStarttime().split(" ")[1].substring(0, 5);
                        // When the cover has no lower bound, both target lists are written empty.
                        if (!CommonUtils.isEmpty(infusionCoverBean.getLower())) {
                            ProfileInputData low = new ProfileInputData(
                                    substring,
                                    TimeUtils.string2Millis(infusionCoverBean.getStarttime()),
                                    Double.parseDouble(infusionCoverBean.getLower()));

                            ProfileInputData high = new ProfileInputData(
                                    substring,
                                    TimeUtils.string2Millis(infusionCoverBean.getStarttime()),
                                    Double.parseDouble(infusionCoverBean.getLower()));
                            targetLow.add(low);
                            targetHigh.add(high);
                        }
                        localProfile.setTargetLow(GsonUtil.getJson(targetLow));
                        localProfile.setTargetHigh(GsonUtil.getJson(targetHigh));
                        // 基础胰岛素
                        ModeConfBean.InfusionBean infusionBean = mUserdata.getModeconf().getInfusion();
                        // Times are compared as HH:mm digits, so 07:30 becomes 730; the last
                        // schedule entry at or before now is picked, which assumes ascending
                        // order, and index 0 is used when now is before every entry.
                        int timenow = Integer.parseInt(TimeUtils.getNowTimeString("HH:mm").replace(":",""));
                        int rateIndex=0;
                        for ( int i=0;i<infusionBean.getBasicInsulinRate().size();i++){
                            int time=Integer.parseInt(
                                    infusionBean
                                            .getBasicInsulinRate()
                                            .get(i)
                                            .getTime().replace(":",""));
                            if(timenow>=time) {
                                rateIndex=i;
                            }
                        }

                        List<ProfileInputData> basalRateData = new ArrayList<>();
                        // The chosen basal rate is scaled by the cover's percent in double
                        // arithmetic: 1.2 at 150 percent gives 1.8.
                        basalRateData.add(new ProfileInputData(
                                substring,
                                TimeUtils.string2Millis(infusionCoverBean.getStarttime()),
                                Double.parseDouble(infusionBean.getBasicInsulinRate().get(
                                          rateIndex).getRate()
                                ) * Integer.parseInt(infusionCoverBean.getPercent()) / 100));
                        localProfile.setBasal(GsonUtil.getJson(basalRateData));
                    }
                }
            }
        }
    }
    //判断是否有设备1
    public static boolean checkDt() {
        // True only when device1 is non-null and non-empty.
        UserDataBean mUserdata = MMKUtils.getUserdata();
        if (mUserdata == null){
            return  false;
        }
        if (mUserdata.getDevice1() == null) {
            return  false;
        }
        if ( mUserdata.getDevice1().equals( "")) {
            return  false;
        }
        return  true;
    }
    //判断是否有设备2
    public static boolean check() {
        // True only when device2 is present and non-empty. LoadInfusionData sets
        // LocalProfile.isBindingPump from the result.
        UserDataBean mUserdata = MMKUtils.getUserdata();
        if (mUserdata == null){
            return  false;
        }
        if (mUserdata.getDevice2() == null) {
            return  false;
        }
        if ( mUserdata.getDevice2().equals( "")) {
            return  false;
        }
        return  true;
    }

    //删除指定时间的TempTarget
    public static void deleteCwData(String start) {
        // The temp target is looked up by the exact millis parsed from start; if none exists
        // nothing is deleted or posted.
        long starttime=TimeUtils.string2Millis(start);
        TempTarget temp = ApsCore.getDbHelper().getTempTargetDataByTime(starttime);
        if (temp != null) {
            ApsCore.getDbHelper().delete(temp);
            // AddCobEvent is posted from a new thread after 500 ms, so the caller isn't blocked by
            // the wait.
            new Thread(() -> {
                try {
                    // 延迟后通知刷新
                    Thread.sleep(500);
                    EventBus.getDefault().post(new AddCobEvent());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
