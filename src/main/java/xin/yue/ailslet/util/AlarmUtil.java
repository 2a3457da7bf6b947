/*
 * Raises glucose and device alarms from static state. triggerAlarm stores the latest reading and
 * checks it against the high and low thresholds in the user's AlarmBean. dtaiLoss, bengLoss and
 * bengErrorLoss alarm once a loss has lasted the configured minutes, then at most once an hour;
 * each matching *Connect method resets that timing. play picks a sound and vibration, posts an
 * AlarmEvent text and for most types reports to the server. getAlarm saves default settings the
 * first time user data has none, and clear zeroes every timer.
 */
package xin.yue.ailslet.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.zenlator.library.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.bean.AlarmBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.AlarmEvent;
import xin.yue.ailslet.mode.InterfaceMode;

public class AlarmUtil {
    /**
     * Last reading given to triggerAlarm; play builds the high and low texts from this field, not
     * from the checked argument.
     */
    private static double value;
    /**
     * Time of the last high alarm; 0 lets the next high reading alarm at once, since now minus 0
     * exceeds 30 minutes.
     */
    private static long highFirst;
    /**
     * Start time of the current dynamic-data loss, 0 when none is being tracked; the beng fields
     * below follow the same scheme.
     */
    private static long dtaiFirsttrigger;
    /**
     * Time the dynamic-loss sound last played, 0 before the first one.
     */
    private static long dtaiFirstsound;
    private static long bengFirsttrigger;
    private static long bengFirstsound;
    private static long bengErrorFirsttrigger;
    private static long bengErrorFirstsound;
    /**
     * Text of the last pump error, read by play for type 5; it is set before any check, so it
     * updates even when no alarm sounds.
     */
    private static String mContent;

    public static void triggerAlarm(double value) {
        AlarmUtil.value = value;
        triggerHigh(value);
        triggerLow(value);
    }

    //高血糖启动高血糖报警
    //1.高低血糖报警功能打开，血糖超过上报警值时，启动报警。
    //2.只要高血糖正在报警，无论什么原因导致的血糖再次高于设定值，只在两次血糖超过设定值的间隔时间为30分钟时，才再次触发报警提醒，血糖仍高于设定值但间隔不足30分钟时，继续监测。
    private static void triggerHigh(double glucose) {
        AlarmBean alarm = getAlarm();
        if (alarm == null) {
            return;
        }
        if (!alarm.isHighOpne()) {
            return;
        }
        // The threshold is stored as text; with the default "11.1", a reading of exactly 11.1
        // alarms. A value that is not a number throws NumberFormatException.
        if (glucose >= Double.parseDouble(alarm.getHighVaule())) {
            // 1800000 ms is 30 minutes. Example: alarm at 10:00, a high reading at 10:20 is
            // skipped, one at 10:31 alarms and restarts the window.
            if (System.currentTimeMillis() - highFirst > 1800000) {
                highFirst = System.currentTimeMillis();
                play(1, alarm.getHighMusic());
            }
        }
    }

    private static void triggerLow(double glucose) {
        AlarmBean alarm = getAlarm();
        if (alarm == null) {
            return;
        }
        if (!alarm.isLowOpne()) {
            return;
        }
        // No interval is kept here, so every reading at or below the threshold plays a sound.
        if (glucose <= Double.parseDouble(alarm.getLowVaule())) {
            play(2, alarm.getLowMusic());
        }
    }

    //动态失联：达到设定时长后报警，之后每60分钟最多报警一次
    public static void dtaiLoss() {
        boolean checkDt = ApsUtil.checkDt();
        if (!checkDt) {
            return;
        }
        AlarmBean alarm = getAlarm();
        if (alarm == null) {
            return;
        }
        if (!alarm.isDtaiOpne()) {
            return;
        }
        // The first call of a loss records its start; later calls keep it until dtaiConnect.
        if (dtaiFirsttrigger == 0) {
            dtaiFirsttrigger = System.currentTimeMillis();
        }

        // 60 * 1000 * 60 is 3600000 ms. Example: duration 15 and loss from 10:00: calls before
        // 10:15 are silent, a call at 10:16 sounds, the next sound comes at 11:16 or later.
        if (System.currentTimeMillis() > dtaiFirstsound + 60 * 1000 * 60) {
            // With the default duration 0 the first call records now and usually fails the strict
            // greater-than, so the sound comes on the next call.
            if (System.currentTimeMillis() > dtaiFirsttrigger + alarm.getDtaiDuration() * 60 * 1000) {
                play(3, alarm.getDtaiMusic());
                dtaiFirstsound = System.currentTimeMillis();
            }
        }
    }

    //连接成功，数值重置
    public static void dtaiConnect() {
        // Zeroing both fields makes the next loss start a new delay and lets its first alarm sound
        // at once.
        dtaiFirsttrigger = 0;
        dtaiFirstsound = 0;
    }

    //泵数据中断,未连接则不报警
    public static void bengLoss() {
        // Uses ApsUtil.check, while dtaiLoss uses ApsUtil.checkDt.
        boolean check = ApsUtil.check();
        if (!check) {
            return;
        }

        AlarmBean alarm = getAlarm();
        if (alarm == null) {
            return;
        }
        if (!alarm.isBengOpne()) {
            return;
        }
        if (bengFirsttrigger == 0) {
            bengFirsttrigger = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() > bengFirstsound + 60 * 1000 * 60) {
            if (System.currentTimeMillis() > bengFirsttrigger + alarm.getBengDuration() * 60 * 1000) {
                play(4, alarm.getBengMusic());
                bengFirstsound = System.currentTimeMillis();
            }
        }
    }

    //胰岛素泵连接成功回调
    public static void bengConnect() {
        bengFirsttrigger = 0;
        bengFirstsound = 0;
    }

    //泵异常中断,未连接则不报警
    public static void bengErrorLoss(String content) {
        // Stored before the checks so play can show this text for type 5.
        AlarmUtil.mContent = content;
        boolean check = ApsUtil.check();
        if (!check) {
            return;
        }
        AlarmBean alarm = getAlarm();
        if (alarm == null) {
            return;
        }
        if (!alarm.isBengerrorOpne()) {
            return;
        }
        if (bengErrorFirsttrigger == 0) {
            bengErrorFirsttrigger = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() > bengErrorFirstsound + 60 * 1000 * 60) {
            if (System.currentTimeMillis() > bengErrorFirsttrigger + alarm.getBengerrorDuration() * 60 * 1000) {
                play(5, alarm.getBengerrorMusic());
                bengErrorFirstsound = System.currentTimeMillis();
            }
        }
    }


    //胰岛素泵连接成功回调
    public static void bengErrorConnect() {
        bengErrorFirsttrigger = 0;
        bengErrorFirstsound = 0;
    }

    /**
     * Returns null when there is no user data. Otherwise, when settings are missing, it builds
     * defaults (all alarms on, sound 1, high 11.1, low 4.4, durations 0) and saves them, so later
     * calls read the saved bean.
     */
    public static AlarmBean getAlarm() {
        UserDataBean userdata = MMKUtils.getUserdata();
        if (userdata == null) {
            return null;
        }

        if (userdata.getAlarmBean() == null) {
            AlarmBean alarmBean = new AlarmBean();
            alarmBean.setHighOpne(true);
            alarmBean.setHighMusic(1);
            alarmBean.setHighVaule("11.1");

            alarmBean.setLowOpne(true);
            alarmBean.setLowMusic(1);
            alarmBean.setLowVaule("4.4");

            alarmBean.setDtaiOpne(true);
            alarmBean.setDtaiMusic(1);
            alarmBean.setDtaiDuration(0);

            alarmBean.setBengOpne(true);
            alarmBean.setBengMusic(1);
            alarmBean.setBengDuration(0);

            alarmBean.setBengerrorOpne(true);
            alarmBean.setBengerrorMusic(1);
            alarmBean.setBengerrorDuration(0);

            userdata.setAlarmBean(alarmBean);
            MMKUtils.setUserData(userdata);
            return alarmBean;
        } else {
            return userdata.getAlarmBean();
        }
    }

    private static void play(int type, int music) {
        // Music values outside 2 to 8 fall back to alarm1.
        int resId = R.raw.alarm1;
        if (music == 2) {
            resId = R.raw.alarm2;
        } else if (music == 3) {
            resId = R.raw.alarm3;
        } else if (music == 4) {
            resId = R.raw.alarm4;
        } else if (music == 5) {
            resId = R.raw.alarm5;
        } else if (music == 6) {
            resId = R.raw.alarm6;
        } else if (music == 7) {
            resId = R.raw.alarm7;
        } else if (music == 8) {
            resId = R.raw.alarm8;
        }
        int finalResId = resId;
        // Only sound and vibration go through runOnMain; the event post and server call below run
        // on the caller's thread.
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                playSound(finalResId);
                setVibrator();
            }
        });
        if (type == 1) {
            //高血糖
            String alarmText = "报警提示：高血糖报警，血糖值" + value + "mmol/L，" + TimeUtils.getNowTimeString();
            EventBus.getDefault().post(new AlarmEvent(alarmText));
            InterfaceMode interfaceMode = new InterfaceMode(null);
            interfaceMode.alarmHighsugar(value + "", null);

        } else if (type == 2) {
            //低血糖
            String alarmText = "报警提示：低血糖报警，血糖值" + value + "mmol/L," + TimeUtils.getNowTimeString();
            EventBus.getDefault().post(new AlarmEvent(alarmText));
            InterfaceMode interfaceMode = new InterfaceMode(null);
            interfaceMode.alarmLowsugar(value + "", null);
        } else if (type == 3) {
            AlarmBean alarmBean = getAlarm();
            // A configured duration of 0 is reported as 1: 0 sends "1", 20 sends "20".
            int dtaiDuration = 1;
            if (alarmBean.getDtaiDuration() != 0) {
                dtaiDuration = alarmBean.getDtaiDuration();
            }
            String alarmText = "报警提示：动态失联," + TimeUtils.getNowTimeString();
            EventBus.getDefault().post(new AlarmEvent(alarmText));
            InterfaceMode interfaceMode = new InterfaceMode(null);
            interfaceMode.alarmDongtai(dtaiDuration + "", null);
        } else if (type == 4) {
            AlarmBean alarmBean = getAlarm();
            int bengDuration = 1;
            if (alarmBean.getBengDuration() != 0) {
                bengDuration = alarmBean.getBengDuration();
            }
            String alarmText = "报警提示：泵失联," + TimeUtils.getNowTimeString();
            // Lost pump data only posts the event; no server call is made for this type.
            EventBus.getDefault().post(new AlarmEvent(alarmText));

        } else if (type == 5) {
            String alarmText = "报警提示：泵异常：" + mContent + "，" + TimeUtils.getNowTimeString();
            EventBus.getDefault().post(new AlarmEvent(alarmText));
            InterfaceMode interfaceMode = new InterfaceMode(null);
            // Sends the latest error text, possibly null if bengErrorLoss got null.
            interfaceMode.alarmBengError(mContent, null);
        }
    }

    /**
     * Builds a new one-stream SoundPool on each alarm.
     */
    private static void playSound(int resId) {
        SoundPool soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             * 第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }

        // The sample loads asynchronously; playback starts from the listener, not here.
        soundPool.load(AILsletApp.getAppContext(), resId, 1);
        // In a fresh pool the first loaded sample gets id 1, which the listener plays with loop
        // -1, repeating until stopped.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                /**
                 * 第一个参数：int soundID 声音资源
                 * 第二个参数：float leftVolume 左侧音量
                 * 第三个参数：float rightVolume 右侧音量
                 * 第四个参数：int priority 流的优先级，值越大优先级高，影响当前播放音量
                 * 第五个参数：int loop 循环播放次数，0为不循环，-1为循环
                 * 第六个参数：float rate 播放的速度，范围0.5-2.0(0.5为一半速率，1.0为正常速率，2.0为两倍速率)
                 */
                soundPool.play(1, 1, 1, 0, -1, 1);
            }
        });

        // new Handler() uses the calling thread's looper, so playSound has to run on a looper
        // thread. After 4000 ms the pool is stopped and released, ending the loop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.stop(1);
                soundPool.release();
            }
        }, 4000);
    }

    private static void setVibrator() {
        Vibrator vibrator = (Vibrator) AILsletApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // One vibration of 3000 ms, ending before the 4 s sound stops.
        vibrator.vibrate(3000);
    }

    /**
     * Resets every timer but keeps value and mContent; the next high reading or loss alarms
     * without waiting.
     */
    public static void clear() {
        highFirst = 0;
        dtaiFirsttrigger = 0;
        dtaiFirstsound = 0;
        bengFirsttrigger = 0;
        bengFirstsound = 0;
        bengErrorFirsttrigger = 0;
        bengErrorFirstsound = 0;
    }


}
