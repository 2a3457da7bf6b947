/*
 * Unpairs a Bluetooth device by looking up removeBond through reflection and invoking it. It
 * returns true only when the call returns Boolean.TRUE, and false on any exception, including when
 * the method is absent.
 */
package xin.yue.ailslet.util;

import android.bluetooth.BluetoothDevice;

public class UtilityBluetooth {

    /**
     * Unpairs the device through the hidden BluetoothDevice.removeBond().
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            Object result = device.getClass().getMethod("removeBond").invoke(device);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }
}
