/*
 * Holds two bolus slots, each with an amount and an interval, in the inherited key-value store.
 * Amounts are stored scaled by 4/25 with truncation and scaled back by 25/4 on read. The binary
 * form is each slot's raw stored amount then interval as 4-byte ints, 16 bytes in all.
 */
package com.zenlator.library.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ProfileBolus
        extends EntityBundle {

    public static final int PROFILE_COUNT = 2;
    private static final int PROFILE_LENGTH = 8;
    private static final String IDENTIFIER = "bolus";
    private static final String KEY_AMOUNT = IDENTIFIER + "_" + "amount";
    private static final String KEY_INTERVAL = IDENTIFIER + "_" + "interval";

    public ProfileBolus() {
        for (int i = 0; i < PROFILE_COUNT; i++) {
            setAmount(i, 0);
            setInterval(i, 0);
        }
    }

    public ProfileBolus(byte[] data) {
        super(data);
    }

    public int getAmount(int index) {
        // Stored 16 gives 100. Setting 30 stores 120 / 25 = 4, which reads back as 25.
        return getInt(KEY_AMOUNT + index) * 25 / 4;
    }

    public int getInterval(int index) {
        return getInt(KEY_INTERVAL + index);
    }

    /**
     * Indexes at or past PROFILE_COUNT are ignored, as in setInterval.
     */
    public void setAmount(int index, int data) {
        if (index >= PROFILE_COUNT) {
            return;
        }

        int value = data * 4 / 25;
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
     * Input shorter than PROFILE_COUNT × PROFILE_LENGTH = 16 bytes is ignored. Otherwise the store
     * is cleared and each slot's amount and interval are read in the order toByteArray writes
     * them.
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
