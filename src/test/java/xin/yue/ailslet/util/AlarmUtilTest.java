/*
 * Exercises AlarmUtil's pump alarms, collecting each AlarmEvent message through this class's
 * EventBus subscriber. In the first test it also collects each alarm sent to the server by teeing
 * System.out. The pump-error test runs an InfusionRig, raises and clears events on its pump, and
 * changes the saved bengerror delay to decide when the next status alarms. The pump-lost test
 * calls bengLoss and bengConnect directly for a saved user. setUp clears AlarmUtil before
 * registering; end restores System.out and closes the rig only when they were set, then closes the
 * host.
 */
package xin.yue.ailslet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Host;
import xin.yue.ailslet.activity.IntelligentHardwareActivity;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.bean.AlarmBean;
import xin.yue.ailslet.bean.ModeConfBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.event.AlarmEvent;
import xin.yue.ailslet.fragment.InfusionRig;

/** I4 the pump-error alarm from the pump's status, I5 the pump-lost alarm methods. */
@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {
    private final Host host = new Host();
    /**
     * The list is synchronized because events can be posted from threads other than the test's
     * while the test reads it.
     */
    private final List<String> alarms = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Holds the real System.out, and stays null until captureServer runs.
     */
    private PrintStream console;
    private InfusionRig rig;

    @Subscribe
    public void on(AlarmEvent event) {
        alarms.add(event.getMsg());
    }

    @Before
    public void setUp() {
        // Cleared before registering, so AlarmUtil state from an earlier test does not carry over.
        AlarmUtil.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void end() {
        EventBus.getDefault().unregister(this);
        if (console != null) {
            System.setOut(console);
        }
        if (rig != null) {
            rig.close();
        }
        host.close();
    }

    /** The pump-error delay in minutes, saved as the alarm settings screen saves it. */
    private void delay(int minutes) {
        // Reads the saved alarm settings, changes only the pump-error delay, and writes them back
        // inside the user record.
        AlarmBean alarm = AlarmUtil.getAlarm();
        alarm.setBengerrorDuration(minutes);
        UserDataBean user = MMKUtils.getUserdata();
        user.setAlarmBean(alarm);
        MMKUtils.setUserData(user);
    }

    /** Keeps what the server stand-in logs (it logs each alarm it is sent). */
    private void captureServer() throws UnsupportedEncodingException {
        console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte goes both to the real console and into printed; the lock matches the
                // one in server(), which reads printed from the test thread.
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true, "UTF-8"));
    }

    private String server() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pumpErrorAlarmsAfterItsDelayReportedAndResetByBlankStatus() throws Exception {
        rig = new InfusionRig("13900001531", 1);
        // PumpUtil gets the launched activity as its context; power above 0 shows the pump link
        // has started reporting status.
        PumpUtil.getInstance(rig.host.launch(IntelligentHardwareActivity.class, null)).initDelivery();
        rig.until(() -> PumpUtil.getInstance(null).getPower() > 0, 30000);
        captureServer();
        delay(1);

        rig.pump.raiseEvent(4, 2, 2, 0); // occlusion, in every status from now on
        rig.host.run(3000);
        assertEquals(0, alarms.size()); // within the minute
        delay(0); // the delay now passed: the next status alarms
        rig.until(() -> alarms.size() == 1, 5000);
        assertTrue(alarms.get(0), alarms.get(0).startsWith("报警提示：泵异常：检测到输注堵塞，"));
        // (?s) lets .* span line breaks in the log; the alarm must carry both the occlusion text
        // and the insulinpumpstate kind.
        rig.until(() -> server().matches("(?s).*\\{\"devstate\":\"检测到输注堵塞\",.*\"kind\":\"insulinpumpstate\".*"), 5000);
        rig.host.run(2000);
        assertEquals(1, alarms.size()); // at most once an hour

        rig.pump.clearEvent(); // blank statuses reset the hourly limit
        rig.host.run(2000);
        // A different error right after the reset alarms without waiting out the hour.
        rig.pump.raiseEvent(5, 0, 2, 0);
        rig.until(() -> alarms.size() == 2, 5000);
        assertTrue(alarms.get(1), alarms.get(1).startsWith("报警提示：泵异常：泵体电池已耗尽，"));
    }

    @Test
    public void pumpLostAlarmsOncePerHourUntilConnected() {
        UserDataBean user = ServerLogin.login(host, "13900001532");
        user.setModeconf(new ModeConfBean());
        user.setDevice2("微泰_MTM-1_2026-12-17_Equil-1B2C_5C:F8:21:0A:1B:2C");
        MMKUtils.setUserData(user);
        lost(); // the first call starts the delay, a later one alarms
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).startsWith("报警提示：泵失联,"));
        lost();
        // The second loss within the hour adds nothing.
        assertEquals(1, alarms.size());
        // bengConnect ends the hourly limit, so the next loss alarms again.
        AlarmUtil.bengConnect();
        lost();
        assertEquals(2, alarms.size());

        UserDataBean unbound = MMKUtils.getUserdata();
        unbound.setDevice2("");
        MMKUtils.setUserData(unbound);
        // With device2 empty, no loss alarm is raised, even after bengConnect.
        AlarmUtil.bengConnect();
        lost();
        assertEquals(2, alarms.size());
    }

    /** Two calls, on the app's clock (the wall clock) apart. */
    private void lost() {
        AlarmUtil.bengLoss();
        host.run(100);
        AlarmUtil.bengLoss();
    }
}
