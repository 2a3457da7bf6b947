package xin.yue.ailslet.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;
import xin.yue.ailslet.activity.ServerLogin;
import xin.yue.ailslet.fragment.InfusionRig;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.MMKUtils;

/** G13 remote infusion and pump switching by SMS, through the manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private InfusionRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    /** A GSM SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x71, 0, 0, 0, 0};
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        o.write(head, 0, head.length);
        o.write(body.length);
        o.write(body, 0, body.length);
        return o.toByteArray();
    }

    private void sms(String text) {
        rig.host.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(text)}));
        rig.host.pump();
    }

    @Test
    public void remoteInfusionTextStartsThePendingTaskAndReportsItDone() {
        rig = new InfusionRig("13900000151", 0);
        rig.start();
        StandinServer.addInfusionTask("13900000151", "0.5");
        sms("您的家人10秒：输注单位0.5U");

        rig.until(() -> rig.pump.getLastBolus() == 500, 20000);
        // 0.5 U at 180 U/h: 10 s, then the task is reported done
        rig.until(() -> !ServerLogin.call(rig.host, cb -> new InterfaceMode(null).getInfusionList(cb)).contains("0.5"), 30000);
    }

    @Test
    public void pumpOffAndOnTexts() {
        rig = new InfusionRig("13900000152", 0);
        rig.start();
        // the carer switched it on the server, which texts the phone
        ServerLogin.call(rig.host, cb -> new InterfaceMode(null).pumpSave("0", cb));
        sms("胰岛素泵已关闭");
        rig.until(() -> rig.pump.getMode() == 0, 10000);
        rig.host.run(1000); // the user data read back from the server
        assertEquals("0", MMKUtils.getUserdata().getPumpstate());

        ServerLogin.call(rig.host, cb -> new InterfaceMode(null).pumpSave("1", cb));
        sms("胰岛素泵已开启");
        rig.until(() -> rig.pump.getMode() == 1, 10000);
        rig.host.run(1000);
        assertEquals("1", MMKUtils.getUserdata().getPumpstate());

        // a friend asks by text; the server still has the pump on
        sms("你的胰岛素泵已关闭了吗？");
        rig.host.run(3000);
        assertEquals(1, rig.pump.getMode());
        assertEquals("1", MMKUtils.getUserdata().getPumpstate());
    }
}
