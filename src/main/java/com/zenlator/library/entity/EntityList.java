/*
 * Keeps an ordered list of strings in the inherited key-value store under keys "list0", "list1"
 * and so on, with mCount counting the filled slots. Items are written only at an existing index or
 * appended at index mCount, so the slots stay contiguous from 0. The list converts both ways to a
 * binary form and to a JSON array text. The binary form is a 4-byte count followed by a 4-byte
 * length and the UTF-8 bytes of each item. In the JSON text, items that are themselves JSON stay
 * nested.
 */
package com.zenlator.library.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityList
        extends EntityBundle {

    /**
     * Size in bytes of the leading count and of each item's length prefix in the binary form.
     */
    private final static int COUNT_LENGTH = 4;
    private static final String KEY_LIST = "list";
    /**
     * Number of contiguous slots in use; every index below it has a stored string.
     */
    private int mCount = 0;

    public EntityList() {

    }

    public EntityList(String data) {
        fromString(data);
    }

    public EntityList(byte[] data) {
        fromByteArray(data);
    }

    public EntityList(byte[] data, int byteOrder) {
        fromByteArray(data, byteOrder);
    }

    /**
     * Also resets the count, so the next append starts again at slot 0.
     */
    @Override
    public void clearAll() {
        super.clearAll();
        mCount = 0;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Returns null for an index at or past mCount; otherwise it returns the stored string encoded
     * as UTF-8.
     */
    public byte[] getItemByteArray(int index) {
        if (index < mCount) {
            return getString(KEY_LIST + (index)).getBytes(Charset.forName("UTF-8"));
        }

        return null;
    }

    public String getItemString(int index) {
        if (index < mCount) {
            return getString(KEY_LIST + index);
        }

        return null;
    }

    public void setItemByteArray(int index, byte[] data) {
        setItemString(index, new String(data, Charset.forName("UTF-8")));
    }

    /**
     * An index equal to mCount appends and grows the count, and a lower index overwrites. An index
     * past it is ignored, so no gap can open: with two items, index 2 adds a third and index 5
     * does nothing.
     */
    public void setItemString(int index, String data) {
        if (index <= mCount) {
            setString(KEY_LIST + (index), data);
            if (index == mCount) {
                mCount++;
            }
        }
    }

    public void addItemByteArray(byte[] data) {
        setItemByteArray(mCount, data);
    }

    public void addItemString(String data) {
        setItemString(mCount, data);
    }

    public void append(EntityList entity) {
        if (entity != null) {
            for (int i = 0; i < entity.getCount(); i++) {
                addItemString(entity.getItemString(i));
            }
        }
    }

    public byte[] toByteArray() {
        return this.toByteArray(ENDIAN_LITTLE);
    }

    /**
     * Items "ab" and "c" give count 2, length 2, 'a', 'b', length 1, 'c', which is 14 bytes, with
     * each int in the given byte order.
     */
    public byte[] toByteArray(int byteOrder) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStreamEndian ds = new DataOutputStreamEndian(os, byteOrder);
        try {
            os.reset();
            ds.writeIntEndian(mCount);
            for (int i = 0; i < mCount; i++) {
                byte[] data = getItemByteArray(i);
                ds.writeIntEndian(data.length);
                ds.write(data);
            }

            ds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();
    }

    /**
     * Each item is tried as a JSON array, then as a JSON object, and is kept as a plain string
     * only if both parses fail. Null or empty items become "".
     */
    public String toString() {
        JSONArray list = new JSONArray();

        for (int i = 0; i < mCount; i++) {
            String data = getItemString(i);

            if ((data != null) && (!data.equals(""))) {
                try {
                    list.put(new JSONArray(data));
                } catch (Exception e) {
                    try {
                        list.put(new JSONObject(data));
                    } catch (Exception e0) {
                        list.put(data);
                    }
                }
            } else {
                list.put("");
            }
        }

        return list.toString();
    }

    public void fromByteArray(byte[] data) {
        this.fromByteArray(data, ENDIAN_LITTLE);
    }

    /**
     * Input shorter than the 4-byte count leaves the list as it was; otherwise existing items are
     * cleared before decoding.
     */
    public void fromByteArray(byte[] data, int byteOrder) {
        if (data == null) return;

        if (data.length >= COUNT_LENGTH) {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStreamEndian ds = new DataInputStreamEndian(is, byteOrder);
            try {
                clearAll();
                // remain counts the unread bytes. If a length prefix or an item body would run
                // past it, or a length is negative, the whole list is emptied rather than kept
                // partial.
                int remain = data.length;
                mCount = ds.readIntEndian();
                remain -= COUNT_LENGTH;
                for (int i = 0; i < mCount; i++) {
                    if (remain < COUNT_LENGTH) {
                        mCount = 0;
                        clearAll();
                        break;
                    }

                    int itemLength = ds.readIntEndian();
                    remain -= COUNT_LENGTH;
                    if (itemLength < 0 || remain < itemLength) {
                        mCount = 0;
                        clearAll();
                        break;
                    }

                    byte[] item = new byte[itemLength];
                    // A zero-length item reads no bytes, so the positive-result check leaves
                    // remain unchanged, and the empty array is stored as an empty string.
                    int result = ds.read(item, 0, itemLength);
                    setItemByteArray(i, item);
                    if (result > 0) {
                        remain -= result;
                    }
                }
                ds.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses toString, storing nested arrays and objects as their JSON text. Items are appended
     * after any already present, and text that is not a JSON array adds nothing.
     */
    public void fromString(String data) {
        try {
            JSONArray list = new JSONArray(data);
            for (int i = 0; i < list.length(); i++) {
                try {
                    addItemString(list.getJSONArray(i).toString());
                } catch (Exception e1) {
                    try {
                        addItemString(list.getJSONObject(i).toString());
                    } catch (Exception e) {
                        addItemString(list.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
