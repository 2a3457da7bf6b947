/*
 * Keeps one Bluetooth serial link per process: connect starts a worker thread that opens an RFCOMM
 * socket to the given address, then reads bytes in a loop and hands each chunk to the callback.
 * The outer class and the worker share mState, mAddress and mThread. connect sets state 0x03 when
 * a worker starts, the worker sets 0x02 once both streams are open, 0x01 when its read loop ends,
 * and 0x00 when connecting or opening streams fails. write only goes through in state 0x02.
 */
package com.zenlator.library.service.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenlator.library.entity.EntityMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class PeripheralBluetooth extends PeripheralBase {

    /**
     * onStateChange and onReadDone run on the worker thread, while onWriteDone runs on whichever
     * thread called write.
     */
    public interface Callback {

        public abstract void onStateChange(String address, int state);

        public abstract void onReadDone(String address, byte[] data);

        public abstract void onWriteDone(String address);

    }

    private final static UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Only the listener passed to the first getInstance call is kept; later calls return the same
     * object and ignore their argument.
     */
    private static PeripheralBluetooth sInstance = null;

    private int mState = 0x00;
    private String mAddress = null;

    private BluetoothAdapter mAdapter = null;
    private BluetoothThread mThread = null;

    private Callback mCallback = null;

    private PeripheralBluetooth(EntityMessage.Listener listener) {
        super(listener);

        mLog.Debug(getClass(), "Initialization");

        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public static synchronized PeripheralBluetooth getInstance(EntityMessage.Listener listener) {
        if (sInstance == null) {
            sInstance = new PeripheralBluetooth(listener);
        }

        return sInstance;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returning true means a worker was started, not that the link is up; the outcome arrives
     * later through onStateChange. For example, calling connect("A") again while the state is 0x03
     * or 0x02 returns true at once and starts no second thread.
     */
    public synchronized boolean connect(String address) {
        if (address == null || !mAdapter.isEnabled()) {
            return false;
        }

        if (address.equals(mAddress) &&
                (mState == 0x02 || mState == 0x03)) {
            return true;
        }

        // Any earlier worker is closed first, so its blocked connect or read fails and its run
        // ends.
        if (mThread != null) {
            mThread.close();
        }

        mThread = new BluetoothThread(address);

        try {
            mThread.start();

            mState = 0x03;
            mAddress = address;

            return true;
        } catch (IllegalThreadStateException ex) {
            mState = 0x00;
            mAddress = null;

            return false;
        }
    }

    /**
     * In state 0x00 or 0x01 there is no live link, so nothing is closed; otherwise closing the
     * socket ends the worker's blocking call.
     */
    public synchronized void disconnect() {
        if (mState == 0x00 || mState == 0x01) {
            return;
        }

        if (mThread != null) {
            mThread.close();
        }

        mThread = null;
    }

    /**
     * The write runs on the caller's thread, inside this object's lock.
     */
    public synchronized boolean write(byte[] data) {
        if (mState != 0x02 || mThread == null) {
            return false;
        }

        return mThread.write(data);
    }

    /**
     * True only when an adapter exists, is enabled and is not already discovering.
     */
    public boolean isScannable() {
        if (mAdapter == null) {
            return false;
        }

        if (!mAdapter.isEnabled()) {
            return false;
        }

        return !mAdapter.isDiscovering();
    }

    private class BluetoothThread extends Thread {

        private BluetoothSocket mBluetoothSocket = null;

        private OutputStream mOutputStream = null;

        /**
         * On a bad address or socket error the socket stays null, and run() then fails as a
         * connect does.
         */
        public BluetoothThread(String address) {
            try {
                BluetoothDevice device = mAdapter.getRemoteDevice(address);

                try {
                    mBluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } catch (IOException ex) {
                    mLog.Debug(getClass(), "Create socket fail");
                }
            } catch (IllegalArgumentException ex) {
                mLog.Debug(getClass(), "Get bluetooth device fail");
            }
        }

        @Override
        public void run() {
            // The buffer is reused for every read, so each chunk is copied out before it is passed
            // on; a read of 5 bytes yields a new 5-byte array.
            byte[] buffer = new byte[1024];
            int length = 0;

            setName(getClass().getSimpleName());

            try {
                if (mBluetoothSocket == null) {
                    throw new IOException("No socket");
                }

                // Wait until discovery has finished before connecting
                while (mAdapter.isDiscovering()) {
                }

                mBluetoothSocket.connect();
            } catch (IOException ex) {
                mLog.Debug(getClass(), "Socket connect fail");

                close();

                // Clearing the worker and state lets the next connect build a fresh thread. A
                // worker that a later connect has replaced leaves both to its successor.
                synchronized (PeripheralBluetooth.this) {
                    // A null mThread here means disconnect has already cleared the worker.
                    if (mThread != this && mThread != null) {
                        return;
                    }
                    mThread = null;
                    mState = 0x00;
                }

                if (mCallback != null) {
                    mCallback.onStateChange(mAddress, mState);
                }

                return;
            }

            InputStream inputStream;

            try {
                inputStream = mBluetoothSocket.getInputStream();
                mOutputStream = mBluetoothSocket.getOutputStream();

                // This is the state write checks, so writes are refused until both streams are
                // open.
                mState = 0x02;

                if (mCallback != null) {
                    mCallback.onStateChange(mAddress, mState);
                }
            } catch (IOException ex) {
                mLog.Debug(getClass(), "Get stream fail");

                close();

                mThread = null;
                mState = 0x00;

                if (mCallback != null) {
                    mCallback.onStateChange(mAddress, mState);
                }

                return;
            }

            try {
                while (true) {
                    // The read blocks until data arrives or the socket is closed. A length of zero
                    // or less is skipped.
                    length = inputStream.read(buffer);

                    if (length > 0 && mCallback != null) {
                        byte[] data = new byte[length];

                        System.arraycopy(buffer, 0, data, 0, length);

                        mCallback.onReadDone(mAddress, data);
                    }
                }
            } catch (IOException ex) {
                mLog.Debug(getClass(), "Socket close");

                // State 0x01 lets a later connect to the same address start a new worker, because
                // connect's early return covers only 0x02 and 0x03.
                mState = 0x01;

                if (mCallback != null) {
                    mCallback.onStateChange(mAddress, mState);
                }
            }
        }

        /**
         * Returns false before the output stream is open, and onWriteDone fires only when the
         * write throws nothing.
         */
        public boolean write(byte[] data) {
            if (mOutputStream == null) {
                return false;
            }

            try {
                mOutputStream.write(data);

                if (mCallback != null) {
                    mCallback.onWriteDone(mAddress);
                }

                return true;
            } catch (IOException ex) {
                mLog.Debug(getClass(), "Write data fail");
            }

            return false;
        }

        /**
         * Called from connect and disconnect on the caller's thread, and from run on the worker's
         * own failure paths.
         */
        public void close() {
            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }

                if (mBluetoothSocket != null) {
                    mBluetoothSocket.close();
                }
            } catch (IOException ex) {
                mLog.Debug(getClass(), "Close socket fail");
            }
        }

    }

}
