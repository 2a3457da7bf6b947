// The start: runs the app on the host (Robolectric) against the server stand-in and writes a PNG of each
// screen it reaches to target/screens/, with the pump and transmitter stand-ins in range. Not a test of its
// own; README gives the command.
package standin;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.cgm.TransmitterStandIn;
import standin.pump.PumpStandIn;
import xin.yue.ailslet.activity.StartupPageActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() {
        Host.startServer();
        Host host = new Host();
        // the devices in range: the binding screen's scan finds them
        PumpStandIn pump = new PumpStandIn();
        TransmitterStandIn transmitter = new TransmitterStandIn();
        Activity shown = host.open(StartupPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println("[host] screen: " + host.screenshot(shown.getClass().getSimpleName()));
        long ms = Long.getLong("launcher.ms", 8000);
        for (long t = 0; t < ms; t += 500) {
            host.run(500);
            Activity top = host.top();
            if (top != null && top != shown) {
                shown = top;
                System.out.println("[host] screen: " + host.screenshot(top.getClass().getSimpleName()));
            }
        }
        host.close();
        pump.stop();
        transmitter.stop();
    }
}
