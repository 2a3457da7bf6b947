/*
 * Tests `PresenterCallback` in three directions. An incoming message is handed to every listener
 * registered on its target port, on the main thread. An outgoing message becomes a `startService`
 * intent for `ServiceRemote` that carries the message as extras. Byte-array settings are written
 * by one instance and read back by another. A plain `Application` is configured, so the callback
 * runs against a bare context.
 */
package xin.yue.ailslet.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.service.ServiceRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresenterCallbackTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** Records each message it gets and whether that was on the main thread. */
    private static class Recorder implements EntityMessage.Listener {
        final List<EntityMessage> got = new ArrayList<>();
        /**
         * Starts true and is ANDed with each delivery, so a single delivery off the main thread
         * leaves it false for good.
         */
        boolean onMain = true;

        @Override
        public void onReceive(EntityMessage message) {
            got.add(message);
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void replyReachesEveryListenerOfItsPortOnMainThread() throws Exception {
        PresenterCallback callback = new PresenterCallback(app);
        // Two listeners share port 4 to check fan-out; `other` sits on port 5 to check that other
        // ports are left alone.
        Recorder a = new Recorder(), b = new Recorder(), other = new Recorder();
        callback.registerPort(4, a);
        callback.registerPort(4, b);
        callback.registerPort(5, other);
        // The fourth argument is the target port, as the second test reads back (0 →
        // `getTargetAddress`, 4 → `getTargetPort`, 2 → `getParameter`), so this reply is addressed
        // to port 4.
        final EntityMessage reply = new EntityMessage(8, 9, 1, 4, EntityMessage.OPERATION_NOTIFY, 3, new byte[]{1});

        // Delivered from a background thread and joined; only idling the main looper afterwards
        // runs the deliveries posted to it, so the assertions come after the idle.
        Thread service = new Thread(() -> callback.onReceive(reply));
        service.start();
        service.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, a.got.size());
        assertEquals(1, b.got.size());
        assertTrue(a.onMain && b.onMain);
        assertEquals(0, other.got.size());
    }

    @Test
    public void outgoingMessageStartsServiceRemoteWithItsExtras() {
        new PresenterCallback(app).handleMessage(new EntityMessage(9, 0, 1, 4, EntityMessage.OPERATION_GET, 2, new byte[]{7}));

        // Robolectric records each `startService` intent, and this reads back the one the callback
        // issued.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRemote.class.getName(), intent.getComponent().getClassName());
        EntityMessage sent = new EntityMessage();
        // Rebuilds a message from the intent extras with `setAll`, so each field checked below
        // came through the intent.
        sent.setAll(intent.getExtras());
        assertEquals(0, sent.getTargetAddress());
        assertEquals(4, sent.getTargetPort());
        assertEquals(2, sent.getParameter());
        assertEquals(7, sent.getData()[0]);
    }

    @Test
    public void byteSettingsSurviveAndDefaultWhenAbsent() {
        // A key never saved returns the passed default, here null.
        assertNull(new PresenterCallback(app).loadSetting("PresenterDelivery_bolus", (byte[]) null));
        new PresenterCallback(app).saveSetting("PresenterDelivery_basal", new byte[]{1, -2, 3});

        // A third, separate instance loads the value, so it has to come from stored settings
        // rather than from a field. The -2 checks that a negative byte survives, and the length
        // checks that no byte was added or lost.
        byte[] back = new PresenterCallback(app).loadSetting("PresenterDelivery_basal", (byte[]) null);
        assertEquals(-2, back[1]);
        assertEquals(3, back.length);
    }
}
