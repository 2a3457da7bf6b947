/*
 * Holds one message as int fields plus a byte-array payload, each stored in the inherited
 * key-value store under its own key. The fields are source and target address and port, mode,
 * operation, event and parameter. Every constructor writes a value under each key. The no-argument
 * constructor fills all of them with VALUE_INVALID and a one-byte payload of -1, while the
 * field-wise constructors set each field directly. The event constructor builds an OPERATION_EVENT
 * message in MODE_NO_ACKNOWLEDGE with no payload, and the operation constructors default to
 * MODE_ACKNOWLEDGE. Listener is a callback that takes a message.
 */
package com.zenlator.library.entity;

import java.nio.charset.Charset;

public class EntityMessage
        extends EntityBundle {

    /**
     * Marks a field with no assigned value; the no-argument constructor writes it to every field,
     * including the payload's single byte.
     */
    public static final int VALUE_INVALID = -1;

    /**
     * Event codes; COUNT_EVENT is one past the last code, as are COUNT_MODE and COUNT_OPERATION
     * for the groups below.
     */
    public static final int EVENT_SEND_DONE = 0;
    public static final int EVENT_ACKNOWLEDGE = 1;
    public static final int EVENT_TIMEOUT = 2;
    public static final int EVENT_RECEIVE_DONE = 3;
    public static final int COUNT_EVENT = 4;

    public static final int MODE_ACKNOWLEDGE = 0;
    public static final int MODE_NO_ACKNOWLEDGE = 1;
    public static final int COUNT_MODE = 2;

    public static final int OPERATION_EVENT = 0;
    public static final int OPERATION_SET = 1;
    public static final int OPERATION_GET = 2;
    public static final int OPERATION_WRITE = 3;
    public static final int OPERATION_READ = 4;
    public static final int OPERATION_NOTIFY = 5;
    public static final int OPERATION_ACKNOWLEDGE = 6;
    public static final int COUNT_OPERATION = 7;

    public static final int FUNCTION_FAIL = 0;
    public static final int FUNCTION_OK = 1;

    private static final String KEY_SOURCE_ADDRESS = "001_source_address";
    private static final String KEY_TARGET_ADDRESS = "002_target_address";
    private static final String KEY_SOURCE_PORT = "003_source_port";
    private static final String KEY_TARGET_PORT = "004_target_port";
    private static final String KEY_MODE = "005_mode";
    private static final String KEY_OPERATION = "006_operation";
    private static final String KEY_EVENT = "007_event";
    private static final String KEY_PARAMETER = "008_parameter";
    private static final String KEY_DATA = "009_data";

    public EntityMessage() {
        setSourceAddress(VALUE_INVALID);
        setTargetAddress(VALUE_INVALID);
        setSourcePort(VALUE_INVALID);
        setTargetPort(VALUE_INVALID);
        setMode(VALUE_INVALID);
        setOperation(VALUE_INVALID);
        setEvent(VALUE_INVALID);
        setParameter(VALUE_INVALID);
        setData(new byte[]{VALUE_INVALID});
    }

    /**
     * Runs the no-argument constructor first, so every key already holds VALUE_INVALID before
     * fromByteArray is applied.
     */
    public EntityMessage(byte[] data) {
        this();
        fromByteArray(data);
    }

    /**
     * Same defaults first, then fromString is applied on top of them.
     */
    public EntityMessage(String data) {
        this();
        fromString(data);
    }

    /**
     * Delegates with MODE_NO_ACKNOWLEDGE, OPERATION_EVENT, an invalid parameter and a null
     * payload. It then replaces the VALUE_INVALID event that the full constructor writes with the
     * given event.
     */
    public EntityMessage(
        int sourceAddress, int targetAddress, int sourcePort, int targetPort,
        int event) {
        this(sourceAddress, targetAddress, sourcePort, targetPort, MODE_NO_ACKNOWLEDGE, OPERATION_EVENT,
            VALUE_INVALID, (byte[]) null);
        setEvent(event);
    }

    public EntityMessage(
        int sourceAddress, int targetAddress, int sourcePort, int targetPort, int operation,
        int parameter, String data) {
        this(sourceAddress, targetAddress, sourcePort, targetPort, MODE_ACKNOWLEDGE, operation, parameter, data);
    }

    public EntityMessage(
        int sourceAddress, int targetAddress, int sourcePort, int targetPort, int operation,
        int parameter, byte[] data) {
        this(sourceAddress, targetAddress, sourcePort, targetPort, MODE_ACKNOWLEDGE, operation, parameter, data);
    }

    /**
     * Passes a null payload to the full constructor and then overwrites it with the string's UTF-8
     * bytes, or with null when the string is null.
     */
    public EntityMessage(
        int sourceAddress, int targetAddress, int sourcePort, int targetPort, int mode,
        int operation, int parameter, String data) {
        this(sourceAddress, targetAddress, sourcePort, targetPort, mode, operation, parameter, (byte[]) null);
        setDataString(data);
    }

    /**
     * Sets every key itself instead of calling the no-argument constructor. The event is written
     * as VALUE_INVALID here because only the event constructor supplies one.
     */
    public EntityMessage(
        int sourceAddress, int targetAddress, int sourcePort, int targetPort, int mode,
        int operation, int parameter, byte[] data) {
        setSourceAddress(sourceAddress);
        setTargetAddress(targetAddress);
        setSourcePort(sourcePort);
        setTargetPort(targetPort);
        setMode(mode);
        setOperation(operation);
        setParameter(parameter);
        setData(data);
        setEvent(VALUE_INVALID);
    }

    public int getSourceAddress() {
        return getInt(KEY_SOURCE_ADDRESS);
    }

    public int getTargetAddress() {
        return getInt(KEY_TARGET_ADDRESS);
    }

    public int getSourcePort() {
        return getInt(KEY_SOURCE_PORT);
    }

    public int getTargetPort() {
        return getInt(KEY_TARGET_PORT);
    }

    public int getMode() {
        return getInt(KEY_MODE);
    }

    public int getOperation() {
        return getInt(KEY_OPERATION);
    }

    public int getEvent() {
        return getInt(KEY_EVENT);
    }

    public int getParameter() {
        return getInt(KEY_PARAMETER);
    }

    public byte[] getData() {
        return getByteArray(KEY_DATA);
    }

    /**
     * If the stored payload comes back null, the String constructor throws NullPointerException.
     * That exception is caught, so the method returns null instead.
     */
    public String getDataString() {
        try {
            return new String(getByteArray(KEY_DATA), Charset.forName("UTF-8"));
        } catch (Exception e) {
            // Do nothing.
        }
        return null;
    }

    public void setSourceAddress(int data) {
        setInt(KEY_SOURCE_ADDRESS, data);
    }

    public void setTargetAddress(int data) {
        setInt(KEY_TARGET_ADDRESS, data);
    }

    public void setSourcePort(int data) {
        setInt(KEY_SOURCE_PORT, data);
    }

    public void setTargetPort(int data) {
        setInt(KEY_TARGET_PORT, data);
    }

    public void setMode(int data) {
        setInt(KEY_MODE, data);
    }

    public void setOperation(int data) {
        setInt(KEY_OPERATION, data);
    }

    public void setEvent(int data) {
        setInt(KEY_EVENT, data);
    }

    public void setParameter(int data) {
        setInt(KEY_PARAMETER, data);
    }

    public void setData(byte[] data) {
        setByteArray(KEY_DATA, data);
    }

    /**
     * A null string stores a null payload rather than reaching getBytes, which would throw on
     * null.
     */
    public void setDataString(String data) {
        if (data == null) {
            setByteArray(KEY_DATA, null);
        } else {
            setByteArray(KEY_DATA, data.getBytes(Charset.forName("UTF-8")));
        }
    }

    /**
     ******************************************************************************
     *                            Message Listener
     ******************************************************************************
     */

    public interface Listener {

        /**
         * Called with an EntityMessage by whoever holds the implementing listener.
         */
        public void onReceive(EntityMessage message);
    }
}
