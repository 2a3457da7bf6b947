/*
 * Holds one temporary profile slot, an amount and an interval, in the inherited key-value store.
 * Non-negative amounts are stored scaled by 4/25, rounded up, and read back by 25/4, while
 * negative amounts are kept unscaled. getRate derives a rate from the stored amount and interval.
 * The binary form is the raw amount and interval as two 4-byte ints.
 */
package com.zenlator.library.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ProfileTemporary
        extends EntityBundle {

    public static final int PROFILE_COUNT = 1;
    public static final int PROFILE_RATIO = 1000;
    /**
     * Equals Integer.MIN_VALUE: only the sign bit set.
     */
    public static final int PERCENT_TAG = 0x80000000;
    private static final int PROFILE_LENGTH = 8;
    private static final String IDENTIFIER = "temp";
    private static final String KEY_AMOUNT = IDENTIFIER + "_" + "amount";
    private static final String KEY_INTERVAL = IDENTIFIER + "_" + "interval";

    public ProfileTemporary() {
        for (int i = 0; i < PROFILE_COUNT; i++) {
            setAmount(i, 0);
            setInterval(i, 0);
        }
    }

    public ProfileTemporary(byte[] data) {
        super(data);
    }

    /**
     * A zero or negative interval returns 0 without dividing. Otherwise stored 4 over interval
     * 1800 gives 4 × 25 × 900 / 1800 = 50. For a negative amount the sum with PERCENT_TAG
     * overflows, so -1 becomes 0x7FFFFFFF.
     */
    public int getRate(int index) {
        int interval = getInt(KEY_INTERVAL + index);
        if (interval > 0) {
            int amount = getInt(KEY_AMOUNT + index);
            if (amount >= 0) {
                return amount * 25 * 900 / interval;
            } else {
                // Negative amounts carry the percent tag in the sign bit
                return amount + PERCENT_TAG;
            }
        } else {
            return 0;
        }
    }

    public int getAmount(int index) {
        int amount = getInt(KEY_AMOUNT + index);
        if (amount >= 0) {
            return amount * 25 / 4;
        } else {
            return amount;
        }
    }

    public int getInterval(int index) {
        return getInt(KEY_INTERVAL + index);
    }

    public void setAmount(int index, int data) {
        if (index >= PROFILE_COUNT) {
            return;
        }

        int value;
        if (data >= 0) {
            // Adding 24 before dividing by 25 rounds up: 30 gives (120 + 24) / 25 = 5, which reads
            // back as 31, and 0 stays 0.
            value = (data * 4 + 24) / 25;
        } else {
            value = data;
        }
        setInt(KEY_AMOUNT + index, value);
    }

    public void setInterval(int index, int data) {
        if (index >= PROFILE_COUNT) {
            return;
        }

        setInt(KEY_INTERVAL + index, data);
    }

    public byte[] toByteArray() {
        return toByteArray(ENDIAN_LITTLE);
    }

    public byte[] toByteArray(int byteOrder) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStreamEndian ds = new DataOutputStreamEndian(os, byteOrder);
        try {
            os.reset();
            for (int i = 0; i < PROFILE_COUNT; i++) {
                ds.writeIntEndian(getInt(KEY_AMOUNT + i));
                ds.writeIntEndian(getInt(KEY_INTERVAL + i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

    public void fromByteArray(byte[] data) {
        this.fromByteArray(data, ENDIAN_LITTLE);
    }

    /**
     * Input shorter than 8 bytes is ignored; otherwise the store is cleared and the amount then
     * interval are read.
     */
    public void fromByteArray(byte[] data, int byteOrder) {
        if (data == null) return;

        if (data.length >= (PROFILE_COUNT * PROFILE_LENGTH)) {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStreamEndian ds = new DataInputStreamEndian(is, byteOrder);
            try {
                clearAll();
                for (int i = 0; i < PROFILE_COUNT; i++) {
                    setInt(KEY_AMOUNT + i, ds.readIntEndian());
                    setInt(KEY_INTERVAL + i, ds.readIntEndian());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
