/*
 * Keeps a settings record as keyed values in the inherited bundle and converts it to and from a
 * fixed 20-byte binary layout. Five insulin amounts are stored as shorts, scaled by 4/25 on write
 * and by 25/4 on read. The two times and the occlusion limit are stored as given. toByteArray and
 * fromByteArray walk the same eight keys in the same order, two ints then six shorts, so a change
 * to one order must also be made in the other.
 */
package com.zenlator.library.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Setting
        extends EntityBundle
{
    /**
     * Every key shares this prefix, so all eight entries live under distinct names in one bundle.
     */
    private static final String IDENTIFIER = "status";
    private static final String KEY_EXPIRATION_TIME = IDENTIFIER + "_expiration_time";
    private static final String KEY_AUTO_OFF_TIME = IDENTIFIER + "_auto_off_time";
    private static final String KEY_RESERVOIR_LOW_LIMIT = IDENTIFIER + "_reservoir_low_limit";
    private static final String KEY_QUICK_BOLUS_STEP = IDENTIFIER + "_quick_bolus_step";
    private static final String KEY_OCCLUSION_LIMIT = IDENTIFIER + "_occlusion_limit";
    private static final String KEY_UNIT_AMOUNT = IDENTIFIER + "_unit_amount";
    private static final String KEY_BASAL_RATE_LIMIT = IDENTIFIER + "_basal_rate_limit";
    private static final String KEY_BOLUS_AMOUNT_LIMIT = IDENTIFIER + "_bolus_amount_limit";


    /**
     * Two 4-byte ints plus six 2-byte shorts: 2*4 + 6*2 = 20.
     */
    public static final int BYTE_ARRAY_LENGTH = 20;


    public Setting()
    {

        super();
    }


    public Setting(final byte[] array)
    {
        super(array);
    }


    /**
     * Each value goes through its setter, so the insulin amounts are scaled here exactly as with
     * direct setter calls.
     */
    public Setting(final int expirationTime, final int autoOffTime,
            final int reservoirLowLimit, final int quickBolusStep,
            final int occlusionLimit,
            final int unitAmount, final int basalRateLimit,
            final int bolusAmountLimit)
    {
        super();

        setExpirationTime(expirationTime);
        setAutoOffTime(autoOffTime);
        setReservoirLowLimit(reservoirLowLimit);
        setQuickBolusStep(quickBolusStep);
        setOcclusionLimit(occlusionLimit);
        setUnitAmount(unitAmount);
        setBasalRateLimit(basalRateLimit);
        setBolusAmountLimit(bolusAmountLimit);

    }


    public int getExpirationTime()
    {
        return getInt(KEY_EXPIRATION_TIME);
    }


    public int getAutoOffTime()
    {
        return getInt(KEY_AUTO_OFF_TIME);
    }



    // Insulin amounts are stored as shorts in device units and scaled by 25/4 on access
    public int getReservoirLowLimit()
    {
        // Integer division rounds down on read: a stored 5 reads back as 125/4 = 31.
        return getShort(KEY_RESERVOIR_LOW_LIMIT) * 25 / 4;
    }


    public int getQuickBolusStep()
    {
        return getShort(KEY_QUICK_BOLUS_STEP) * 25 / 4;
    }


    /**
     * The occlusion limit is the one short that is not scaled.
     */
    public int getOcclusionLimit()
    {
        return getShort(KEY_OCCLUSION_LIMIT);
    }


    public int getUnitAmount()
    {
        return getShort(KEY_UNIT_AMOUNT) * 25 / 4;
    }


    public int getBasalRateLimit()
    {
        return getShort(KEY_BASAL_RATE_LIMIT) * 25 / 4;
    }

    public int getBolusAmountLimit()
    {
        return getShort(KEY_BOLUS_AMOUNT_LIMIT) * 25 / 4;
    }




    public void setExpirationTime(int expirationTime)
    {
        setInt(KEY_EXPIRATION_TIME, expirationTime);
    }


    public void setAutoOffTime(int autoOffTime)
    {

        setInt(KEY_AUTO_OFF_TIME, autoOffTime);
    }


    /**
     * Integer division truncates, so values between steps are lost: 100 gives 400/25 = 16 and
     * reads back as 100, but 30 gives 120/25 = 4 and reads back as 25. Results outside the short
     * range wrap in the cast.
     */
    public void setReservoirLowLimit(int reservoirLowLimit)
    {
        setShort(KEY_RESERVOIR_LOW_LIMIT,
                (short) (reservoirLowLimit * 4 / 25));
    }


    public void setQuickBolusStep(int quickBolusStep)
    {
        setShort(KEY_QUICK_BOLUS_STEP,
                (short) (quickBolusStep * 4 / 25));
    }


    public void setOcclusionLimit(int occlusionLimit)
    {
        setShort(KEY_OCCLUSION_LIMIT, (short) (occlusionLimit));
    }


    public void setUnitAmount(int unitAmount)
    {
        setShort(KEY_UNIT_AMOUNT,
                (short) (unitAmount * 4 / 25));
    }


    public void setBasalRateLimit(int basalRateLimit)
    {
        setShort(KEY_BASAL_RATE_LIMIT,
                (short) (basalRateLimit * 4 / 25));
    }

    public void setBolusAmountLimit(int bolusAmountLimit)
    {
        setShort(KEY_BOLUS_AMOUNT_LIMIT,
                (short) (bolusAmountLimit * 4 / 25));
    }

    @Override
    public byte[] toByteArray()
    {
        // The record is written little-endian whatever byte order is passed.
        return toByteArray(ENDIAN_LITTLE);
    }


    /**
     * byteOrder is not referenced in this body. If a write throws, the stack trace is printed and
     * the bytes written so far are returned, which can be fewer than BYTE_ARRAY_LENGTH.
     */
    @Override
    public byte[] toByteArray(int byteOrder)
    {
        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        DataOutputStreamEndian dataOutputStream =
                new DataOutputStreamEndian(byteArrayOutputStream);
        try {
            byteArrayOutputStream.reset();
            // This write order fixes the layout: the two ints sit at offsets 0 and 4, then the
            // shorts at 8, 10, 12, 14, 16 and 18.
            dataOutputStream.writeIntEndian(getInt(KEY_EXPIRATION_TIME));
            dataOutputStream.writeIntEndian(getInt(KEY_AUTO_OFF_TIME));
            dataOutputStream.writeShortEndian(getShort(KEY_RESERVOIR_LOW_LIMIT));
            dataOutputStream.writeShortEndian(getShort(KEY_QUICK_BOLUS_STEP));
            dataOutputStream.writeShortEndian(getShort(KEY_OCCLUSION_LIMIT));
            dataOutputStream.writeShortEndian(getShort(KEY_UNIT_AMOUNT));
            dataOutputStream.writeShortEndian(getShort(KEY_BASAL_RATE_LIMIT));
            dataOutputStream.writeShortEndian(getShort(KEY_BOLUS_AMOUNT_LIMIT));

        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toByteArray();
    }


    @Override
    public void fromByteArray(byte[] array)
    {
        fromByteArray(array, ENDIAN_LITTLE);
    }


    @Override
    public void fromByteArray(byte[] array, int byteOrder)
    {
        if (array == null) {
            return;
        }

        if (array.length >= BYTE_ARRAY_LENGTH) {
            ByteArrayInputStream byteArrayInputStream;
            DataInputStreamEndian dataInputStream;

            byteArrayInputStream = new ByteArrayInputStream(array);
            dataInputStream =
                    new DataInputStreamEndian(byteArrayInputStream);

            try {
                // clearAll runs only after the length check, so a too-short array never wipes
                // existing values. If a read then fails, the keys not yet read stay cleared.
                clearAll();
                // These reads must mirror the write order in toByteArray(int).
                setInt(KEY_EXPIRATION_TIME, dataInputStream.readIntEndian());
                setInt(KEY_AUTO_OFF_TIME, dataInputStream.readIntEndian());
                setShort(KEY_RESERVOIR_LOW_LIMIT, dataInputStream.readShortEndian());
                setShort(KEY_QUICK_BOLUS_STEP, dataInputStream.readShortEndian());
                setShort(KEY_OCCLUSION_LIMIT, dataInputStream.readShortEndian());
                setShort(KEY_UNIT_AMOUNT, dataInputStream.readShortEndian());
                setShort(KEY_BASAL_RATE_LIMIT, dataInputStream.readShortEndian());
                setShort(KEY_BOLUS_AMOUNT_LIMIT, dataInputStream.readShortEndian());

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }



}
