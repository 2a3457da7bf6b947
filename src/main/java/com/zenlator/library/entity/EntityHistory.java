/*
 * Keeps one device history entry as keyed values inherited from EntityRecord. The entry has a
 * BCD-encoded device time, a status of two byte and two short parameters, and an event of an index
 * plus port, type, level and data bytes. It also holds identifiers such as the record ID, device
 * ID and user number. The inner Status and Event classes bundle those groups: getStatus and
 * getEvent build fresh copies from the stored fields, and setStatus, setEvent and setDateTime copy
 * values back. toByteArray and fromByteArray move only the date, status and event fields through
 * an 18-byte packet whose shorts use the caller's byte order.
 */
package com.zenlator.library.entity;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EntityHistory extends EntityRecord {

    private static final String KEY_RECORDID = "recordid";
    private static final String KEY_DEVICETIME = "devicetime";
    private static final String KEY_DEVICETYPE = "devicetype";

    private static final String KEY_PARAMETER1 = "parameter1";
    private static final String KEY_PARAMETER2 = "parameter2";
    private static final String KEY_PARAMETER3 = "parameter3";
    private static final String KEY_PARAMETER4 = "parameter4";

    private static final String KEY_EVENTINDEX = "eventindex";
    private static final String KEY_EVENTTYPE = "eventtype";
    private static final String KEY_EVENTPORT = "eventport";
    private static final String KEY_EVENTLEVEL = "eventlevel";
    private static final String KEY_EVENTDATA = "eventdata";

    private static final String KEY_FRIUSERNO = "friuserno";
    private static final String KEY_DEVICEID = "deviceid";

    private static final String KEY_DATAB = "datab";
    private static final String KEY_DATAE = "datae";

    /**
     * 18 bytes: six date bytes, two parameter bytes, two parameter shorts (4), the event index
     * short (2) and four event bytes.
     */
    private static final int BYTE_ARRAY_LENGTH = 18;

    public EntityHistory() {
        super();
    }

    public EntityHistory(String content) {
        super(content);
    }

    public EntityHistory(byte[] content) {
        super(content);
    }

    public EntityHistory(Bundle content) {
        super(content);
    }

    public EntityHistory(byte[] content, int endianType) {
        super(content, endianType);
    }

    /**
     * All three arguments must be non-null, since each is read through its getters. The implicit
     * super() runs first, then the three groups overwrite their fields.
     */
    public EntityHistory(EntityDateTime dateTime, Status status, Event event) {
        setDateTime(dateTime);
        setStatus(status);
        setEvent(event);
    }

    public int getRecordID() {
        return getInt(KEY_RECORDID);
    }

    public long getDeviceTime() {
        return getLong(KEY_DEVICETIME);
    }

    public int getDeviceType() {
        return getInt(KEY_DEVICETYPE);
    }

    /**
     * Only index 0 (parameter1) and 1 (parameter2) are stored; any other index reads as 0, and
     * setParameterByte ignores it.
     */
    public int getParameterByte(int i) {
        switch (i) {
            case 0:
                return getByte(KEY_PARAMETER1);
            case 1:
                return getByte(KEY_PARAMETER2);
            default:
                return 0;
        }
    }

    /**
     * Index 0 maps to parameter3 and 1 to parameter4, matching Status's first and second short;
     * other indexes read as 0 and are ignored by setParameterShort.
     */
    public int getParameterShort(int i) {
        switch (i) {
            case 0:
                return getShort(KEY_PARAMETER3);
            case 1:
                return getShort(KEY_PARAMETER4);
            default:
                return 0;
        }
    }

    public int getEventIndex() {
        return getShort(KEY_EVENTINDEX);
    }

    public int getEventType() {
        return getByte(KEY_EVENTTYPE);
    }

    public int getEventPort() {
        return getByte(KEY_EVENTPORT);
    }

    public int getEventLevel() {
        return getByte(KEY_EVENTLEVEL);
    }

    public int getEventData() {
        return getByte(KEY_EVENTDATA);
    }

    public String getFriendUserNo() {
        return getString(KEY_FRIUSERNO);
    }

    public String getDeviceID() {
        return getString(KEY_DEVICEID);
    }

    public String getDataBegin() {
        return getString(KEY_DATAB);
    }

    public String getDataEnd() {
        return getString(KEY_DATAE);
    }

    public void setRecordID(int content) {
        setInt(KEY_RECORDID, content);
    }

    public void setDeviceTime(long content) {
        setLong(KEY_DEVICETIME, content);
    }

    public void setDeviceType(int content) {
        setInt(KEY_DEVICETYPE, content);
    }

    public void setParameterByte(int i, int content) {
        switch (i) {
            case 0:
                setByte(KEY_PARAMETER1, (byte) content);
                break;
            case 1:
                setByte(KEY_PARAMETER2, (byte) content);
                break;
            default:
                break;
        }
    }

    public void setParameterShort(int i, int content) {
        switch (i) {
            case 0:
                setShort(KEY_PARAMETER3, (short) content);
                break;
            case 1:
                setShort(KEY_PARAMETER4, (short) content);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only the low 16 bits: 0x18000 is stored as 0x8000.
     */
    public void setEventIndex(int content) {
        setShort(KEY_EVENTINDEX, (short) content);
    }

    /**
     * The byte setters keep only the low 8 bits, so 300 is stored as 44.
     */
    public void setEventType(int content) {
        setByte(KEY_EVENTTYPE, (byte) content);
    }

    public void setEventPort(int content) {
        setByte(KEY_EVENTPORT, (byte) content);
    }

    public void setEventLevel(int content) {
        setByte(KEY_EVENTLEVEL, (byte) content);
    }

    public void setEventData(int content) {
        setByte(KEY_EVENTDATA, (byte) content);
    }

    public void setFriendUserNo(String content) {
        setString(KEY_FRIUSERNO, content);
    }

    public void setDeviceID(String content) {
        setString(KEY_DEVICEID, content);
    }

    public void setDataBegin(String content) {
        setString(KEY_DATAB, content);
    }

    public void setDataEnd(String content) {
        setString(KEY_DATAE, content);
    }

    /**
     * Builds a new EntityDateTime from the stored BCD value on each call.
     */
    public EntityDateTime getDateTime() {
        return new EntityDateTime(getDeviceTime());
    }

    /**
     * Returns a new Status built from the current parameters; changing it does not alter this
     * record until it is passed to setStatus. The same holds for getEvent.
     */
    public Status getStatus() {
        return new Status(getParameterByte(0), getParameterByte(1),
                getParameterShort(0), getParameterShort(1));
    }

    public Event getEvent() {
        return new Event(getEventIndex(), getEventPort(), getEventType(), getEventLevel(), getEventData());
    }

    public void setDateTime(EntityDateTime content) {
        setDeviceTime(content.getBCD());
    }

    /**
     * Field names differ between the two classes: Event's event, urgency and value go to
     * eventType, eventLevel and eventData.
     */
    public void setEvent(Event content) {
        setEventIndex(content.getIndex());
        setEventPort(content.getPort());
        setEventType(content.getEvent());
        setEventLevel(content.getUrgency());
        setEventData(content.getValue());
    }

    public void setStatus(Status content) {
        setParameterByte(0, content.getByteValue1());
        setParameterByte(1, content.getByteValue2());
        setParameterShort(0, content.getShortValue1());
        setParameterShort(1, content.getShortValue2());
    }

    @Override
    public byte[] toByteArray() {
        // Unlike EntityDevice, no endian byte travels in this payload, so writer and reader must
        // agree on endianType.
        return toByteArray(ENDIAN_LITTLE);
    }

    /**
     * Layout in order: year, month, day, hour, minute, second, parameter1, parameter2, parameter3,
     * parameter4, event index, port, type, level, data. Record ID, device ID, device type, user
     * number and data begin/end are not written.
     */
    @Override
    public byte[] toByteArray(int endianType) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStreamEndian stream = new DataOutputStreamEndian(outputStream, endianType);
        try {
            outputStream.reset();

            // The stored time is a BCD long, so it is expanded into its date parts, and each part
            // is written as one byte keeping its low 8 bits.
            EntityDateTime dateTime =  new EntityDateTime(getDeviceTime());

            stream.writeByte((byte) dateTime.getYear());
            stream.writeByte((byte) dateTime.getMonth());
            stream.writeByte((byte) dateTime.getDay());
            stream.writeByte((byte) dateTime.getHour());
            stream.writeByte((byte) dateTime.getMinute());
            stream.writeByte((byte) dateTime.getSecond());

            stream.writeByte((byte) getParameterByte(0));
            stream.writeByte((byte) getParameterByte(1));
            stream.writeShortEndian((short) getParameterShort(0));
            stream.writeShortEndian((short) getParameterShort(1));

            // Event fields follow the same order as Event's constructor arguments: index, port,
            // type, level, data.
            stream.writeShortEndian((short) getEventIndex());
            stream.writeByte((byte) getEventPort());
            stream.writeByte((byte) getEventType());
            stream.writeByte((byte) getEventLevel());
            stream.writeByte((byte) getEventData());

            // On IOException the trace is printed and the bytes written so far are returned.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }

    @Override
    public void fromByteArray(byte[] bytes) {
        fromByteArray(bytes, ENDIAN_LITTLE);
    }

    @Override
    public void fromByteArray(byte[] bytes, int endianType) {
        if (bytes == null) {
            return;
        }
        // Null input or input shorter than 18 bytes leaves the record unchanged without any error.
        if (bytes.length < BYTE_ARRAY_LENGTH) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStreamEndian inputStream = new DataInputStreamEndian(byteArrayInputStream, endianType);
        try {
            // Date parts are read as signed bytes into a fresh EntityDateTime and stored back as
            // its BCD value, the reverse of toByteArray.
            EntityDateTime dateTime = new EntityDateTime();
            dateTime.setYear((int)inputStream.readByte());
            dateTime.setMonth(inputStream.readByte());
            dateTime.setDay(inputStream.readByte());
            dateTime.setHour(inputStream.readByte());
            dateTime.setMinute(inputStream.readByte());
            dateTime.setSecond(inputStream.readByte());
            setDeviceTime(dateTime.getBCD());

            setParameterByte(0, inputStream.readByte());
            setParameterByte(1, inputStream.readByte());
            // Shorts decode in the caller's endianType, since this packet carries no byte-order
            // marker.
            setParameterShort(0, inputStream.readShortEndian());
            setParameterShort(1, inputStream.readShortEndian());

            setEventIndex(inputStream.readShortEndian());
            setEventPort(inputStream.readByte());
            setEventType(inputStream.readByte());
            setEventLevel(inputStream.readByte());
            setEventData(inputStream.readByte());
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After the base initialize, resets every key this class defines to 0 or an empty string,
     * including keys that never enter the byte packet.
     */
    @Override
    protected void initialize() {
        super.initialize();

        setDataBegin("");
        setDataEnd("");
        setDeviceID("");
        setDeviceTime(0);
        setDeviceType(0);
        setEventIndex(0);
        setEventData(0);
        setEventPort(0);
        setEventLevel(0);
        setEventType(0);
        setFriendUserNo("");
        setParameterByte(0, 0);
        setParameterByte(1, 0);
        setParameterShort(0, 0);
        setParameterShort(1, 0);
        setRecordID(0);
    }

    /**
     * Non-static inner class, so each instance is created through an EntityHistory instance.
     * BYTE_ARRAY_LENGTH 6 is 1 + 1 + 2 + 2 for its two byte and two short values.
     */
    public class Status extends EntityBundle {
        public static final int BYTE_ARRAY_LENGTH = 6;

        private static final String KEY_BYTE_VALUE1 = "001_byte_value1";
        private static final String KEY_BYTE_VALUE2 = "002_byte_value2";
        private static final String KEY_SHORT_VALUE1 = "003_short_value1";
        private static final String KEY_SHORT_VALUE2 = "004_short_value2";

        /**
         * Zeroes all four values first, then fills them from the input through the inherited
         * EntityBundle parser.
         */
        public Status(byte[] content) {
            initialize();
            fromByteArray(content);
        }

        public Status(String content) {
            initialize();
            fromString(content);
        }

        /**
         * Sets each value directly, with no call to initialize; the casts keep the low 8 or 16
         * bits.
         */
        public Status(int byteValue1, int byteValue2, int shortValue1, int shortValue2) {
            setByteValue1(byteValue1);
            setByteValue2(byteValue2);
            setShortValue1(shortValue1);
            setShortValue2(shortValue2);
        }


        public int getByteValue1() {
            return getByte(KEY_BYTE_VALUE1);
        }

        public int getByteValue2() {
            return getByte(KEY_BYTE_VALUE2);
        }

        public int getShortValue1() {
            return getShort(KEY_SHORT_VALUE1);
        }

        public int getShortValue2() {
            return getShort(KEY_SHORT_VALUE2);
        }

        public void setByteValue1(int content) {
            setByte(KEY_BYTE_VALUE1, (byte) content);
        }

        public void setByteValue2(int content) {
            setByte(KEY_BYTE_VALUE2, (byte) content);
        }

        public void setShortValue1(int content) {
            setShort(KEY_SHORT_VALUE1, (short) content);
        }

        public void setShortValue2(int content) {
            setShort(KEY_SHORT_VALUE2, (short) content);
        }

        private void initialize() {
            setByteValue1(0);
            setByteValue2(0);
            setShortValue1(0);
            setShortValue2(0);
        }
    }

    /**
     * Non-static inner class grouping a short index and byte port, event, urgency and value, so
     * BYTE_ARRAY_LENGTH 6 is 2 + 1 + 1 + 1 + 1. The three URGENCY_ values run 0 to 2, matching
     * COUNT_URGENCY.
     */
    public class Event extends EntityBundle {
        public static final int COUNT_URGENCY = 3;

        public static final int URGENCY_NOTIFICATION = 0x00;
        public static final int URGENCY_ALERT = 0x01;
        public static final int URGENCY_ALARM = 0x02;

        public static final int OBSOLETE_EVENT_MASK = 0x8000;

        public static final int BYTE_ARRAY_LENGTH = 6;

        private static final String KEY_INDEX = "001_index";
        private static final String KEY_PORT = "002_port";
        private static final String KEY_EVENT = "003_event";
        private static final String KEY_URGENCY = "004_urgency";
        private static final String KEY_VALUE = "005_value";

        /**
         * Zeroes every field first, then fills them from the text through the inherited
         * EntityBundle parser.
         */
        public Event(String content) {
            initialize();
            fromString(content);
        }

        public Event(byte[] content) {
            initialize();
            fromByteArray(content);
        }

        /**
         * Sets each field directly, with no call to initialize; the index keeps its low 16 bits
         * and the others their low 8.
         */
        public Event(int index, int port, int event, int urgency, int value) {
            setIndex(index);
            setPort(port);
            setEvent(event);
            setUrgency(urgency);
            setValue(value);
        }


        public int getIndex() {
            return getShort(KEY_INDEX);
        }

        public int getPort() {
            return getByte(KEY_PORT);
        }

        public int getEvent() {
            return getByte(KEY_EVENT);
        }

        public int getUrgency() {
            return getByte(KEY_URGENCY);
        }

        public int getValue() {
            return getByte(KEY_VALUE);
        }

        public void setIndex(int content) {
            setShort(KEY_INDEX, (short) content);
        }

        public void setPort(int content) {
            setByte(KEY_PORT, (byte) content);
        }

        public void setEvent(int content) {
            setByte(KEY_EVENT, (byte) content);
        }

        public void setUrgency(int content) {
            setByte(KEY_URGENCY, (byte) content);
        }

        public void setValue(int content) {
            setByte(KEY_VALUE, (byte) content);
        }

        private void initialize() {
            setIndex(0);
            setPort(0);
            setEvent(0);
            setUrgency(0);
            setValue(0);
        }
    }
}
