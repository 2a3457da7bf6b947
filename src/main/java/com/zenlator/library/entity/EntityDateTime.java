/*
 * Converts a pump clock value between a Calendar, six separate int fields and two packed forms.
 * The BCD long is unpacked by its constructor and packed again by getBCD, so a value that goes
 * through both keeps its fields as long as each lies in 0..99. Setters store any int without a
 * range check.
 */
package com.zenlator.library.entity;

import java.util.Calendar;

/**
 * Pump clock value: year (two digits, 2000-based), month 1-12, day, hour, minute, second.
 * The BCD form keeps one decimal digit per nibble, YYMMDDhhmmss from the high end down; the byte
 * form is the six values in that order, as the EntityHistory header carries them.
 */
public class EntityDateTime {

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    public EntityDateTime() {
    }

    /**
     * Reads the lowest byte first, which holds the seconds, and fills parts from the end; each
     * byte is its high nibble times 10 plus its low nibble, so 0x45 gives 45. Bits above the sixth
     * byte are ignored.
     */
    public EntityDateTime(long bcd) {
        int[] parts = new int[6];
        for (int i = 5; i >= 0; i--) {
            parts[i] = (int) (bcd & 0x0F) + 10 * (int) ((bcd >> 4) & 0x0F);
            bcd >>= 8;
        }
        mYear = parts[0];
        mMonth = parts[1];
        mDay = parts[2];
        mHour = parts[3];
        mMinute = parts[4];
        mSecond = parts[5];
    }

    public EntityDateTime(Calendar calendar) {
        // Calendar months count from 0, hence the +1; the year keeps only its last two digits.
        mYear = calendar.get(Calendar.YEAR) % 100;
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        mSecond = calendar.get(Calendar.SECOND);
    }

    public long getBCD() {
        long bcd = 0;
        for (int part : new int[]{mYear, mMonth, mDay, mHour, mMinute, mSecond}) {
            // Shifting before each OR puts the year in the highest of the six bytes; a value over
            // 99 loses its hundreds digit.
            bcd = (bcd << 8) | ((part / 10 % 10) << 4) | (part % 10);
        }
        return bcd;
    }

    /**
     * Plain binary, not BCD: 45 becomes 0x2D.
     */
    public byte[] toByteArray() {
        return new byte[]{(byte) mYear, (byte) mMonth, (byte) mDay, (byte) mHour, (byte) mMinute, (byte) mSecond};
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public void setSecond(int second) {
        mSecond = second;
    }
}
