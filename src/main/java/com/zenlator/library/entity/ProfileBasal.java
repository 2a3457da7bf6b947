/*
 * Holds a basal profile of 48 slots, each with an amount and an interval, in the inherited
 * key-value store. Amounts are passed and returned in caller units but stored scaled by 4/50 with
 * truncation. Only the stored amounts enter the binary form, as 48 two-byte shorts. Intervals are
 * not part of that form; the constructors set each one to DELIVERY_INTERVAL.
 */
package com.zenlator.library.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ProfileBasal
        extends EntityBundle {

    public static final int PROFILE_COUNT = 48;
    private static final int AMOUNT_LENGTH = 2;
    private static final String IDENTIFIER = "basal";
    private static final String KEY_AMOUNT = IDENTIFIER + "_" + "amount";
    private static final String KEY_INTERVAL = IDENTIFIER + "_" + "interval";
    private static final int DELIVERY_INTERVAL = 1800;

    public ProfileBasal() {
        super();
        for (int i = 0; i < PROFILE_COUNT; i++) {
            setAmount(i, 0);
            setInterval(i, DELIVERY_INTERVAL);
        }
    }

    public ProfileBasal(byte[] data) {
        super(data);
        for (int i = 0; i < PROFILE_COUNT; i++) {
            setInterval(i, DELIVERY_INTERVAL);
        }
    }

    public int[] getAmount() {
        int[] result = new int[PROFILE_COUNT];
        for (int i = 0; i < PROFILE_COUNT; i++) {
            result[i] = getAmount(i);
        }
        return result;
    }

    public int getAmount(int index) {
        // Inverts setAmount's scaling as stored × 50 / 4, truncated. Stored 8 gives 100 and stored
        // 2 gives 25, so setting 30 reads back as 25.
        return getInt(KEY_AMOUNT + index) * 25 * 2 / 4;
    }

    public int getInterval(int index) {
        return getInt(KEY_INTERVAL + index);
    }

    /**
     * Arrays shorter than PROFILE_COUNT are ignored. When two neighbouring amounts are both below
     * limit, the first slot gets 0, the second gets their sum, and i skips the pair. With limit 50
     * and inputs 30 and 40, slot 1 stores 70 × 4 / 50 = 5, which reads back as 62.
     */
    public void setAmount(int[] data, int limit) {
        if (data.length < PROFILE_COUNT) {
            return;
        }

        for (int i = 0; i < PROFILE_COUNT; i++) {
            setAmount(i, data[i]);
            if (data[i] < limit) {
                // Merge two consecutive amounts below the limit into the later slot
                if (i < (PROFILE_COUNT - 1) && data[i + 1] < limit) {
                    setAmount(i, 0);
                    setInterval(i, DELIVERY_INTERVAL);
                    i++;
                    setAmount(i, data[i - 1] + data[i]);
                }
            }
            setInterval(i, DELIVERY_INTERVAL);
        }
    }

    public void setAmount(int index, int data) {
        if (index >= PROFILE_COUNT) {
            return;
        }

        // Truncating division: 100 stores 8, 30 stores 2.
        int value = data * 4 / 50;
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
                // Writes the raw stored amounts, not the getAmount values, narrowed to 16 bits.
                ds.writeShortEndian((short) getInt(KEY_AMOUNT + i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

    public void fromByteArray(byte[] data) {
        this.fromByteArray(data, ENDIAN_LITTLE);
    }

    public void fromByteArray(byte[] data, int byteOrder) {
        if (data == null) return;

        // Needs at least 48 × 2 = 96 bytes, and shorter input is ignored. Only amounts are read
        // back, after clearAll.
        if (data.length >= (PROFILE_COUNT * AMOUNT_LENGTH)) {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStreamEndian ds = new DataInputStreamEndian(is, byteOrder);
            try {
                clearAll();
                for (int i = 0; i < PROFILE_COUNT; i++) {
                    setInt(KEY_AMOUNT + i, (int) ds.readShortEndian());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
