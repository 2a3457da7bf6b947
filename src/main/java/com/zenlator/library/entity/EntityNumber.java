/*
 * Wraps one integer stored under a single key, in a width fixed at construction: int, short or
 * byte. setValue narrows the int to that width before storing, and getValue widens it back with
 * sign extension, so values outside the width wrap.
 */
package com.zenlator.library.entity;

import android.os.Bundle;

public class EntityNumber
        extends EntityBundle {

    public static final int DATA_TYPE_INT = 0;
    public static final int DATA_TYPE_SHORT = 1;
    public static final int DATA_TYPE_BYTE = 2;
    public static final int COUNT_DATA_TYPE = 3;

    private static final String KEY_VALUE = "001_value";

    /**
     * Chooses which typed getter and setter hold the value; it is set only in the constructor.
     */
    private int mDataType = DATA_TYPE_INT;

    /**
     * A type of COUNT_DATA_TYPE or more is ignored and INT kept. A negative type passes the check,
     * and both switches then fall to the int default.
     */
    public EntityNumber(int type) {
        super();
        if (type < COUNT_DATA_TYPE) {
            mDataType = type;
        }
        setValue(0);
    }

    public EntityNumber(int type, byte[] data) {
        this(type);
        fromByteArray(data);
    }

    public EntityNumber(int type, byte[] data, int byteOrder) {
        this(type);
        fromByteArray(data, byteOrder);
    }

    public EntityNumber(int type, Bundle data) {
        this(type);
        setAll(data);
    }

    public EntityNumber(int type, int data) {
        this(type);
        setValue(data);
    }

    public int getValue() {
        int result;
        switch (mDataType) {
            case DATA_TYPE_BYTE: {
                result = getByte(KEY_VALUE);
            }
            break;

            case DATA_TYPE_SHORT: {
                result = getShort(KEY_VALUE);
            }
            break;

            case DATA_TYPE_INT: {
                result = getInt(KEY_VALUE);
            }
            break;

            default: {
                result = getInt(KEY_VALUE);
            }
            break;
        }
        return result;
    }

    /**
     * With DATA_TYPE_BYTE, 200 is stored as (byte)200 = -56 and read back as -56. With
     * DATA_TYPE_SHORT, 70000 becomes 70000 - 65536 = 4464.
     */
    public void setValue(int data) {
        switch (mDataType) {
            case DATA_TYPE_BYTE: {
                setByte(KEY_VALUE, (byte) data);
            }
            break;

            case DATA_TYPE_SHORT: {
                setShort(KEY_VALUE, (short) data);
            }
            break;

            case DATA_TYPE_INT: {
                setInt(KEY_VALUE, data);
            }
            break;

            default: {
                setInt(KEY_VALUE, data);
            }
            break;
        }
    }
}
