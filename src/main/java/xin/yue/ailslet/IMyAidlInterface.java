package xin.yue.ailslet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MyService and MyService2, which bind each other only to notice when the
 * other dies (in-process, no proxy).
 */
public interface IMyAidlInterface extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    abstract class Stub extends Binder implements IMyAidlInterface {
        private static final String DESCRIPTOR = "xin.yue.ailslet.IMyAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
