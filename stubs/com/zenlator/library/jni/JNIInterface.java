// Stand-in for the maker's native pump-protocol library behind JNIInterface (no native code here).
// Same Java surface; the framing below is this stand-in's own:
//   command frame: 0x7E 0x01 sourcePort targetPort mode operation param(2, LE) length(2, LE) data… checksum
//   event frame:   0x7E 0x02 flow pipe event checksum
// checksum = sum of the bytes before it, low 8 bits. A request sent with mode 0 waits for the
// device's acknowledge event frame; without it a timeout event is reported after TIMEOUT_MS.
package com.zenlator.library.jni;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class JNIInterface {

    public interface Callback {
        int onHandleEvent(int address, int flow, int pipe, int event);

        int onHandleCommand(int address, int sourcePort, int targetPort, int mode, int operation,
                int parameter, byte[] data);

        int writeDevice(int address, byte[] data);
    }

    /** A decoded frame; event frames have kind KIND_EVENT and use flow/pipe/event. */
    public static class Frame {
        public static final int KIND_COMMAND = 1;
        public static final int KIND_EVENT = 2;
        public int kind;
        public int sourcePort, targetPort, mode, operation, parameter;
        public int flow, pipe, event;
        public byte[] data;

        public static byte[] command(int sourcePort, int targetPort, int mode, int operation,
                int parameter, byte[] data) {
            int length = data == null ? 0 : data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(START);
            out.write(KIND_COMMAND);
            out.write(sourcePort);
            out.write(targetPort);
            out.write(mode);
            out.write(operation);
            out.write(parameter);
            out.write(parameter >> 8);
            out.write(length);
            out.write(length >> 8);
            if (length > 0) {
                out.write(data, 0, length);
            }
            return seal(out);
        }

        public static byte[] event(int flow, int pipe, int event) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(START);
            out.write(KIND_EVENT);
            out.write(flow);
            out.write(pipe);
            out.write(event);
            return seal(out);
        }

        private static byte[] seal(ByteArrayOutputStream out) {
            int sum = 0;
            for (byte b : out.toByteArray()) {
                sum += b & 0xFF;
            }
            out.write(sum);
            return out.toByteArray();
        }

        /**
         * Takes the first whole frame off the front of buffer[0..length): returns the frame and
         * writes the bytes consumed to used[0]. Returns null (used[0] = bytes to drop) for an
         * incomplete frame (used 0) or leading garbage / a bad checksum.
         */
        public static Frame parse(byte[] buffer, int length, int[] used) {
            used[0] = 0;
            if (length == 0) {
                return null;
            }
            if (buffer[0] != START) {
                used[0] = 1;
                return null;
            }
            if (length < 2) {
                return null;
            }
            int size = buffer[1] == KIND_EVENT ? 6 : 11;
            if (length < size) {
                return null;
            }
            if (buffer[1] == KIND_COMMAND) {
                size += (buffer[8] & 0xFF) | ((buffer[9] & 0xFF) << 8);
                if (length < size) {
                    return null;
                }
            } else if (buffer[1] != KIND_EVENT) {
                used[0] = 1;
                return null;
            }
            int sum = 0;
            for (int i = 0; i < size - 1; i++) {
                sum += buffer[i] & 0xFF;
            }
            if ((byte) sum != buffer[size - 1]) {
                used[0] = 1;
                return null;
            }
            used[0] = size;
            Frame frame = new Frame();
            frame.kind = buffer[1];
            if (frame.kind == KIND_EVENT) {
                frame.flow = buffer[2];
                frame.pipe = buffer[3];
                frame.event = buffer[4];
            } else {
                frame.sourcePort = buffer[2];
                frame.targetPort = buffer[3];
                frame.mode = buffer[4];
                frame.operation = buffer[5];
                frame.parameter = (short) ((buffer[6] & 0xFF) | ((buffer[7] & 0xFF) << 8));
                frame.data = size > 11 ? Arrays.copyOfRange(buffer, 10, size - 1) : null;
            }
            return frame;
        }
    }

    private static final byte START = 0x7E;
    private static final int SLOTS = 7;
    public static final long TIMEOUT_MS = 3000;

    private static JNIInterface sInstance;
    private static Callback sCallback;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final byte[][] mBuffer = new byte[SLOTS][];
    private final int[] mBufferLength = new int[SLOTS];
    private final Runnable[] mPending = new Runnable[SLOTS];
    private final boolean[] mLinked = new boolean[SLOTS];

    public static synchronized JNIInterface getInstance() {
        if (sInstance == null) {
            sInstance = new JNIInterface();
        }
        return sInstance;
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    private JNIInterface() {
        Arrays.fill(mLinked, true);
    }

    /** Frames the message and writes it to the device once this call has returned. */
    public int send(final int address, final int sourcePort, final int targetPort, final int mode,
            final int operation, final int parameter, byte[] data) {
        if (address < 0 || address >= SLOTS) {
            return 0;
        }
        final byte[] frame = Frame.command(sourcePort, targetPort, mode, operation, parameter, data);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (mPending[address] == this) {
                    mPending[address] = null;
                    sCallback.onHandleEvent(address, targetPort, sourcePort, 2);
                }
            }
        };
        if (mode == 0) {
            mPending[address] = timeout;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean written = mLinked[address] && sCallback != null
                        && sCallback.writeDevice(address, frame) == 1;
                if (mode != 0) {
                    if (written) {
                        sCallback.onHandleEvent(address, targetPort, sourcePort, 0);
                    }
                } else if (written) {
                    mHandler.postDelayed(timeout, TIMEOUT_MS);
                } else {
                    timeout.run();
                }
            }
        });
        return 1;
    }

    /** 1 when no request of this slot waits for its acknowledge. */
    public int query(int address) {
        return address >= 0 && address < SLOTS && mPending[address] == null ? 1 : 0;
    }

    /** Bytes read from the device: each whole frame becomes an event or a command callback. */
    public int receive(final int address, byte[] data) {
        if (address < 0 || address >= SLOTS || data == null) {
            return 0;
        }
        byte[] buffer = mBuffer[address];
        int length = mBufferLength[address];
        if (buffer == null || buffer.length < length + data.length) {
            buffer = Arrays.copyOf(buffer == null ? new byte[0] : buffer, Math.max(256, 2 * (length + data.length)));
            mBuffer[address] = buffer;
        }
        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;
        int[] used = new int[1];
        while (length > 0) {
            Frame frame = Frame.parse(buffer, length, used);
            if (used[0] == 0) {
                break;
            }
            System.arraycopy(buffer, used[0], buffer, 0, length - used[0]);
            length -= used[0];
            if (frame != null) {
                deliver(address, frame);
            }
        }
        mBufferLength[address] = length;
        return 1;
    }

    private void deliver(final int address, final Frame frame) {
        if (frame.kind == Frame.KIND_EVENT) {
            if (frame.event == 1 && mPending[address] != null) {
                mHandler.removeCallbacks(mPending[address]);
                mPending[address] = null;
            }
        } else if (frame.mode == 0) {
            // the device asked for a link acknowledge
            sCallback.writeDevice(address, Frame.event(frame.targetPort, frame.sourcePort, 1));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (frame.kind == Frame.KIND_EVENT) {
                    sCallback.onHandleEvent(address, frame.flow, frame.pipe, frame.event);
                } else {
                    sCallback.onHandleCommand(address, frame.sourcePort, frame.targetPort,
                            frame.mode, frame.operation, frame.parameter, frame.data);
                }
            }
        });
    }

    /** Framing is always on in this stand-in; switching it resets the slot's receive buffer. */
    public int switchFrame(int address, int on) {
        if (address >= 0 && address < SLOTS) {
            mBufferLength[address] = 0;
        }
        return 1;
    }

    /** Link off drops the slot's pending request and buffered bytes; on lets it send again. */
    public int switchLink(int address, int on) {
        if (address < 0 || address >= SLOTS) {
            return 0;
        }
        mLinked[address] = on != 0;
        if (on == 0) {
            if (mPending[address] != null) {
                mHandler.removeCallbacks(mPending[address]);
                mPending[address] = null;
            }
            mBufferLength[address] = 0;
        }
        return 1;
    }
}
