/*
 * Holds a device's description as keyed values inherited from EntityRecord and converts part of it
 * to and from a 20-byte packet. toByteArray packs the hex ID into six bytes and writes the endian
 * and type bytes. It then switches the stream to the record's own byte order for the model,
 * version and capacity ints. fromByteArray reads the same layout and learns that byte order from
 * the endian byte it has just read. Name, description, address, bond, status, interface and MAC
 * stay only in the keyed store and never enter the packet.
 */
package com.zenlator.library.entity;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EntityDevice extends EntityRecord {
    /**
     * COUNT_ENDIAN and COUNT_TYPE give how many ENDIAN_ and TYPE_ constants there are: 2 and 3.
     */
    public static final int COUNT_ENDIAN = 2;

    public static final int ENDIAN_LITTLE = 0;
    public static final int ENDIAN_BIG = 1;

    public static final int COUNT_TYPE = 3;

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_METER = 1;
    public static final int TYPE_PUMP = 2;

    public static final int INTERFACE_BLE = 1;
    public static final int INTERFACE_BLUETOOTH = 2;

    private static final String KEY_ID = "deviceid";
    private static final String KEY_NAME = "devicename";
    private static final String KEY_DESC = "desc";
    private static final String KEY_TYPE = "devicetype";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_BOND = "bond";
    private static final String KEY_CAPACITY = "capacity";

    private static final String KEY_MODEL = "model";
    private static final String KEY_ENDIAN = "endiantype";
    private static final String KEY_INTERFACE = "interface";

    private static final String KEY_STATUS = "status";
    private static final String KEY_VERSION = "version";

    /**
     * Minimum packet size accepted by fromByteArray: 6 ID bytes, the endian and type bytes, and
     * three int fields (6 + 1 + 1 + 12 = 20).
     */
    private static final int BYTE_ARRAY_LENGTH = 20;

    /**
     * Packed ID length in bytes, enough for 12 hex digits.
     */
    private static final int ID_SIZE = 6;

    public EntityDevice() {
        super();
    }

    public EntityDevice(String content) {
        super(content);
    }

    public EntityDevice(byte[] content) {
        super(content);
    }

    public EntityDevice(Bundle content) {
        super(content);
    }

    public EntityDevice(byte[] content, int endianType) {
        super(content, endianType);
    }


    public String getID() {
        return getString(KEY_ID);
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public String getDescription() {
        return getString(KEY_DESC);
    }

    public int getType() {
        return getInt(KEY_TYPE);
    }

    public int getModel() {
        return getInt(KEY_MODEL);
    }

    public int getBond() {
        return getInt(KEY_BOND);
    }

    public int getEndian() {
        return getInt(KEY_ENDIAN);
    }

    public int getInterface() {
        return getInt(KEY_INTERFACE);
    }

    public int getStatus() {
        return getInt(KEY_STATUS);
    }

    public int getCapacity() {
        return getInt(KEY_CAPACITY);
    }

    public int getAddress() {
        return getInt(KEY_ADDRESS);
    }

    public int getVersion() {
        return getInt(KEY_VERSION);
    }

    /**
     * The MAC has no key of its own; it lives in the base record's remark field, so setRemark and
     * setMAC overwrite each other.
     */
    public String getMAC() {
        return getRemark();
    }

    public void setID(String content) {
        setString(KEY_ID, content);
    }

    /**
     * Setting the name also overwrites the description with the same text, so a distinct
     * description must be set after the name.
     */
    public void setName(String content) {
        setString(KEY_NAME, content);
        setString(KEY_DESC, content);
    }

    public void setDescription(String content) {
        setString(KEY_DESC, content);
    }

    public void setType(int content) {
        setInt(KEY_TYPE, content);
    }

    public void setModel(int content) {
        setInt(KEY_MODEL, content);
    }

    public void setBond(int content) {
        setInt(KEY_BOND, content);
    }

    public void setEndian(int content) {
        setInt(KEY_ENDIAN, content);
    }

    public void setInterface(int content) {
        setInt(KEY_INTERFACE, content);
    }

    public void setStatus(int content) {
        setInt(KEY_STATUS, content);
    }

    public void setVersion(int content) {
        setInt(KEY_VERSION, content);
    }

    public void setCapacity(int content) {
        setInt(KEY_CAPACITY, content);
    }

    public void setAddress(int content) {
        setInt(KEY_ADDRESS, content);
    }

    public void setMAC(String content) {
        setRemark(content);
    }

    @Override
    public byte[] toByteArray() {
        return toByteArray(ENDIAN_LITTLE);
    }

    /**
     * Only single bytes are written before the stream switches to getEndian(), so endianType never
     * governs the int fields.
     */
    @Override
    public byte[] toByteArray(int endianType) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStreamEndian stream = new DataOutputStreamEndian(outputStream, endianType);
        try {
            outputStream.reset();
            // The hex ID string is packed two characters per byte; missing bytes are filled with 0xFF
            // and a missing last digit with F
            byte[] id = new byte[ID_SIZE];
            // Example: ID "1a2b3" becomes 1A 2B 3F FF FF FF; only the first 12 characters are
            // used, so longer IDs are cut.
            char[] array = getID().toUpperCase().toCharArray();
            for (int i = 0; i < ID_SIZE; i++) {
                if ((array != null) && (2 * i >= array.length)) {
                    id[i] = (byte) 0xFF;
                } else {
                    id[i] = (byte) (("0123456789ABCDEF".indexOf(array[2 * i]) << 4) |
                            (2 * i + 1 < array.length ? "0123456789ABCDEF".indexOf(array[2 * i + 1]) : 0xF));
                }
            }
            stream.write(id);
            stream.writeByte((byte) getEndian());
            stream.writeByte((byte) getType());
            // The endian byte written above tells a reader how to decode the ints that follow, so
            // the switch must come after that byte and before the first int.
            stream.setEndian(getEndian());
            stream.writeIntEndian(getModel());
            stream.writeIntEndian(getVersion());
            stream.writeIntEndian(getCapacity());
            // On IOException the trace is printed and whatever bytes were already written are
            // still returned.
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

    /**
     * Null input or input shorter than 20 bytes returns without touching any field, so the record
     * keeps its earlier values.
     */
    @Override
    public void fromByteArray(byte[] bytes, int endianType) {
        if (bytes == null) {
            return;
        }
        if (bytes.length < BYTE_ARRAY_LENGTH) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStreamEndian inputStream = new DataInputStreamEndian(byteArrayInputStream, endianType);
        try {
            byte buffer[] = new byte[ID_SIZE];

            inputStream.read(buffer, 0, ID_SIZE);
            String text = "";
            // Each byte becomes two uppercase hex digits, zero-padded (0x0A gives "0A"), giving 12
            // characters. The packed example 1A 2B 3F FF FF FF therefore comes back as
            // "1A2B3FFFFFFF", not "1A2B3".
            for (int i = 0; i < ID_SIZE; i++) {
                String hex = Integer.toHexString(buffer[i] & 0xFF);
                if (hex.length() < 2) {
                    text += 0;
                }
                text += hex.toUpperCase();
            }
            setID(text);
            setEndian(inputStream.readByte());
            setType(inputStream.readByte());
            // Switches to the byte order just read from the packet, so the ints decode in the
            // order they were written whatever endianType the caller passed.
            inputStream.setEndian(getEndian());
            setModel(inputStream.readIntEndian());
            setVersion(inputStream.readIntEndian());
            setCapacity(inputStream.readIntEndian());
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the base initialize first, then gives every device key a default: zero, an empty
     * string, ENDIAN_LITTLE or TYPE_OTHER.
     */
    @Override
    protected void initialize() {
        super.initialize();

        setAddress(0);
        setBond(0);
        setCapacity(0);
        setDescription("");
        setEndian(ENDIAN_LITTLE);
        setID("");
        setInterface(0);
        setMAC("");
        setModel(0);
        setName("");
        setStatus(0);
        setType(TYPE_OTHER);
        setVersion(0);
    }
}
