/*
 * Keeps typed values in an Android Bundle under composite keys made of a name, an underscore and a
 * type word, and converts them to and from a positional binary layout and a JSON object. The
 * binary layout carries no key names or types. toByteArray writes values in sorted key order.
 * fromByteArray and fromString walk the keys already held, in the same sorted order, to decide
 * what to read, so the same keys must be set beforehand with placeholder values. The two inner
 * stream classes add byte-order-selectable short, int and long reads and writes for that layout,
 * and nested bundles recurse through a new EntityBundle.
 */
package com.zenlator.library.entity;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntityBundle {
    /**
     * Joins name and type into the stored key: setInt("count", 5) stores under count_int. The type
     * is recovered from the text after the last separator, so names may contain underscores but
     * type words may not.
     */
    public static final String SEPARATOR = "_";

	public static final String DATA_TYPE_BYTE = "byte";
	public static final String DATA_TYPE_SHORT = "short";
	public static final String DATA_TYPE_INT = "int";
	public static final String DATA_TYPE_LONG = "long";
	public static final String DATA_TYPE_FLOAT = "float";
	public static final String DATA_TYPE_DOUBLE = "double";

	public static final String DATA_TYPE_STRING = "string";
	public static final String DATA_TYPE_BYTEARRAY = "bytearray";
	public static final String DATA_TYPE_BUNDLE = "bundle";

	public static final int ENDIAN_LITTLE = 0;
	public static final int ENDIAN_BIG = 1;

	/**
	 * Single store for every value. All getters and setters go through the composite key, so one
	 * name can hold one value per type at the same time.
	 */
	private final Bundle mBundle = new Bundle();

	/**
	 * Reads multi-byte integers in the chosen byte order on top of DataInputStream, whose own
	 * reads are big-endian. The little-endian path reads big-endian and then reverses the bytes.
	 */
	public class DataInputStreamEndian extends DataInputStream {
		private int mEndian;

		public DataInputStreamEndian(InputStream inputStream) {
			super(inputStream);
			mEndian = ENDIAN_LITTLE;
		}

		public DataInputStreamEndian(InputStream inputStream, int endian) {
			super(inputStream);
			mEndian = endian;
		}

		public final int getEndian() {
			return mEndian;
		}

		public final void setEndian(int endian) {
			// Values other than the two constants are ignored and the previous order is kept. The
			// two-argument constructor does not check its value, and any value other than
			// ENDIAN_LITTLE then behaves as big-endian.
			if (endian != ENDIAN_LITTLE && endian != ENDIAN_BIG) {
				return;
			}
			mEndian = endian;
		}

		public final short readShortEndian() throws IOException {
			if (mEndian == ENDIAN_LITTLE) {
				short s = readShort();
				// Swaps the two bytes: input bytes 0x34 0x12 read as 0x3412 and come back as
				// 0x1234.
				return (short) (((s >> 8) & 0xff) | ((s << 8) & 0xff00));
			} else {
				return readShort();
			}
		}

		public final int readIntEndian() throws IOException {
			if (mEndian == ENDIAN_LITTLE) {
				int i = readInt();
				// Each term is masked so that sign-extended bits drop out. For example, bytes 0x78
				// 0x56 0x34 0x12 read as 0x78563412 and come back as 0x12345678.
				return ((i >> 24) & 0xff) | (i & 0xff0000) >> 8
						| (i & 0xff00) << 8 | (i & 0xff) << 24;
			} else {
				return readInt();
			}
		}

		public final long readLongEndian() throws IOException {
			if (mEndian == ENDIAN_LITTLE) {
				long l = readLong();
				// Same byte reversal over eight bytes. The first shift is masked with 0xffL so
				// that the sign bits of a negative value do not leak into the upper bytes.
				return ((l >> 56) & 0xffL)
						| (l & 0xff000000000000L) >> 40
						| (l & 0xff0000000000L) >> 24 | (l & 0xff00000000L) >> 8
						| (l & 0xff000000L) << 8 | (l & 0xff0000L) << 24
						| (l & 0xff00L) << 40 | (l & 0xffL) << 56;
			} else {
				return readLong();
			}
		}

	}

	/**
	 * Writer counterpart: little-endian writes emit the lowest byte first, one byte at a time,
	 * instead of swapping a whole value.
	 */
	public class DataOutputStreamEndian extends DataOutputStream {
		private int mEndian;

		public DataOutputStreamEndian(OutputStream outputStream) {
			super(outputStream);
			mEndian = ENDIAN_LITTLE;
		}

		public DataOutputStreamEndian(OutputStream outputStream, int endian) {
			super(outputStream);
			mEndian = endian;
		}

		public final int getEndian() {
			return mEndian;
		}

		public final void setEndian(int endian) {
			if (endian != ENDIAN_LITTLE && endian != ENDIAN_BIG) {
				return;
			}
			mEndian = endian;
		}

		public final void writeShortEndian(short s) throws IOException {
			if (mEndian == ENDIAN_LITTLE) {
				// writeByte keeps only the low eight bits, so short 0x1234 goes out as 0x34 then
				// 0x12.
				writeByte(s & 0xff);
				writeByte((s >> 8) & 0xff);
			} else {
				writeShort(s);
			}
		}

		public final void writeIntEndian(int i) throws IOException {
			if (mEndian == ENDIAN_LITTLE) {
				writeByte(i & 0xff);
				writeByte((i >> 8) & 0xff);
				writeByte((i >> 16) & 0xff);
				writeByte((i >> 24) & 0xff);
			} else {
				writeInt(i);
			}
		}

		public final void writeLongEndian(long l) throws IOException {
			if (mEndian == ENDIAN_LITTLE) {
				writeByte((int) (l & 0xffL));
				writeByte((int) ((l >> 8) & 0xffL));
				writeByte((int) ((l >> 16L) & 0xffL));
				writeByte((int) ((l >> 24L) & 0xffL));
				writeByte((int) ((l >> 32L) & 0xffL));
				writeByte((int) ((l >> 40L) & 0xffL));
				writeByte((int) ((l >> 48L) & 0xffL));
				writeByte((int) ((l >> 56L) & 0xffL));
			} else {
				writeLong(l);
			}
		}
	}

	public EntityBundle() {

	}

	public EntityBundle(byte[] data) {
		this();
		fromByteArray(data);
	}

	public EntityBundle(byte[] data, int endian) {
		this();
		fromByteArray(data, endian);
	}

	public EntityBundle(Bundle bundle) {
		this();
		setAll(bundle);
	}

	/**
	 * Getters read the composite key. A missing entry yields Bundle's default, which is 0 for
	 * numbers and null for objects.
	 */
	public byte getByte(String key) {
		return mBundle.getByte(key + SEPARATOR + DATA_TYPE_BYTE);
	}

	public short getShort(String key) {
		return mBundle.getShort(key + SEPARATOR + DATA_TYPE_SHORT);
	}

	public int getInt(String key) {
		return mBundle.getInt(key + SEPARATOR + DATA_TYPE_INT);
	}

	public long getLong(String key) {
		return mBundle.getLong(key + SEPARATOR + DATA_TYPE_LONG);
	}

	public float getFloat(String key) {
		return mBundle.getFloat(key + SEPARATOR + DATA_TYPE_FLOAT);
	}

	public double getDouble(String key) {
		return mBundle.getDouble(key + SEPARATOR + DATA_TYPE_DOUBLE);
	}

	public String getString(String key) {
		return mBundle.getString(key + SEPARATOR + DATA_TYPE_STRING);
	}

	public byte[] getByteArray(String key) {
		return mBundle.getByteArray(key + SEPARATOR + DATA_TYPE_BYTEARRAY);
	}

	public Bundle getBundle(String key) {
		return mBundle.getBundle(key + SEPARATOR + DATA_TYPE_BUNDLE);
	}

	public void setByte(String key, byte value) {
		mBundle.putByte(key + SEPARATOR + DATA_TYPE_BYTE, value);
	}

	public void setShort(String key, short value) {
		mBundle.putShort(key + SEPARATOR + DATA_TYPE_SHORT, value);
	}

	public void setInt(String key, int value) {
		mBundle.putInt(key + SEPARATOR + DATA_TYPE_INT, value);
	}

	public void setLong(String key, long value) {
		mBundle.putLong(key + SEPARATOR + DATA_TYPE_LONG, value);
	}

	public void setFloat(String key, float value) {
		mBundle.putFloat(key + SEPARATOR + DATA_TYPE_FLOAT, value);
	}

	public void setDouble(String key, double value) {
		mBundle.putDouble(key + SEPARATOR + DATA_TYPE_DOUBLE, value);
	}

	public void setString(String key, String value) {
		// Null removes the entry rather than storing null, so these setters never leave a null
		// value under a key.
		if (value == null) {
			mBundle.remove(key + SEPARATOR + DATA_TYPE_STRING);
		} else {
			mBundle.putString(key + SEPARATOR + DATA_TYPE_STRING, value);
		}
	}

	public void setByteArray(String key, byte[] value) {
		if (value == null) {
			mBundle.remove(key + SEPARATOR + DATA_TYPE_BYTEARRAY);
		} else {
			mBundle.putByteArray(key + SEPARATOR + DATA_TYPE_BYTEARRAY, value);
		}
	}

	public void setBundle(String key, Bundle value) {
		if (value == null) {
			mBundle.remove(key + SEPARATOR + DATA_TYPE_BUNDLE);
		} else {
			mBundle.putBundle(key + SEPARATOR + DATA_TYPE_BUNDLE, value);
		}
	}

	/**
	 * Splits each stored key at its last separator into {name, type}, ordered by the full keys.
	 * Every key must contain the separator, because substring(0, -1) throws otherwise; keys added
	 * through the setters always do.
	 */
	public ArrayList<String[]> getKeySet() {
		Object[] objs = mBundle.keySet().toArray();
		Arrays.sort(objs);
		ArrayList<String[]> keys = new ArrayList<String[]>();
		for (Object key : objs) {
			String type = key.toString().substring((key.toString().lastIndexOf(SEPARATOR) + 1), key.toString().length());
			key = key.toString().substring(0, key.toString().lastIndexOf(SEPARATOR));
			keys.add(new String[]{key.toString(), type});
		}
		return keys;
	}

	/**
	 * Returns a new Bundle holding the same mappings, so adding or removing keys on the result
	 * leaves this store untouched.
	 */
	public Bundle getAll() {
		return new Bundle(mBundle);
	}

	/**
	 * Null is ignored. Otherwise the current contents are replaced, so keys from the argument must
	 * already follow the name_type form for the encoders to recognise them.
	 */
	public void setAll(Bundle bundle) {
		if (bundle != null) {
			mBundle.clear();
			mBundle.putAll(bundle);
		}
	}

	public void clearAll() {
		mBundle.clear();
	}

	public byte[] toByteArray() {
		return toByteArray(ENDIAN_LITTLE);
	}

	/**
	 * Appends each value in sorted key order with no key or type marker, so a decoder needs the
	 * same key set and byte order to recover them. For example, int a_int=1 and short b_short=2 in
	 * little-endian give the bytes 01 00 00 00 02 00.
	 */
	public byte[] toByteArray(int endian) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStreamEndian dataOutputStreamEndian = new DataOutputStreamEndian(byteArrayOutputStream, endian);
		EntityBundle entityBundle;
		String[] types;
		byte[] result;
		try {
			byteArrayOutputStream.reset();
			Object[] objs = mBundle.keySet().toArray();
			Arrays.sort(objs);
			for (Object key : objs) {
				// Only the piece after the last separator decides the type. A key whose last piece
				// matches none of the type words writes nothing.
				types = key.toString().split(SEPARATOR);
				if (types[types.length - 1].equals(DATA_TYPE_BYTE)) {
					byte data = mBundle.getByte(key.toString());
					dataOutputStreamEndian.writeByte(data);
				} else if (types[types.length - 1].equals(DATA_TYPE_SHORT)) {
					short data = mBundle.getShort(key.toString());
					dataOutputStreamEndian.writeShortEndian(data);
				} else if (types[types.length - 1].equals(DATA_TYPE_INT)) {
					int data = mBundle.getInt(key.toString());
					dataOutputStreamEndian.writeIntEndian(data);
				} else if (types[types.length - 1].equals(DATA_TYPE_LONG)) {
					long data = mBundle.getLong(key.toString());
					dataOutputStreamEndian.writeLongEndian(data);
				} else if (types[types.length - 1].equals(DATA_TYPE_FLOAT)) {
					float data = mBundle.getFloat(key.toString());
					// Float and double bypass the endian helpers and are always written
					// big-endian, as DataOutputStream does.
					dataOutputStreamEndian.writeFloat(data);
				} else if (types[types.length - 1].equals(DATA_TYPE_DOUBLE)) {
					double data = mBundle.getDouble(key.toString());
					dataOutputStreamEndian.writeDouble(data);
				} else if (types[types.length - 1].equals(DATA_TYPE_STRING)) {
					String data = mBundle.getString(key.toString());
					if (data != null) {
						// writeUTF emits a two-byte big-endian length followed by modified UTF-8.
						// The decoder does not track this length, which is why it stops after a
						// string.
						dataOutputStreamEndian.writeUTF(data);
					}
				} else if (types[types.length - 1].equals(DATA_TYPE_BYTEARRAY)) {
					byte[] data = mBundle.getByteArray(key.toString());
					if (data != null) {
						// Byte arrays and nested bundles carry a four-byte length in the chosen
						// order, so the reader knows how many bytes follow.
						dataOutputStreamEndian.writeIntEndian(data.length);
						dataOutputStreamEndian.write(data);
					} else {
						dataOutputStreamEndian.writeIntEndian(0);
					}
				} else if (types[types.length - 1].equals(DATA_TYPE_BUNDLE)) {
					Bundle data = mBundle.getBundle(key.toString());
					// The nested bundle is encoded with the no-argument toByteArray, so it is
					// little-endian whatever order the outer call uses. fromByteArray decodes
					// nested data the same way.
					entityBundle = new EntityBundle(data);
					result = entityBundle.toByteArray();
					if (result != null) {
						dataOutputStreamEndian.writeIntEndian(result.length);
						dataOutputStreamEndian.write(result);
					} else {
						dataOutputStreamEndian.writeIntEndian(0);
					}
				}
			}
			// Closing flushes the data stream into the in-memory buffer. On an IOException the
			// trace is printed and whatever was written so far is returned.
			dataOutputStreamEndian.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toByteArray();
	}

	@Override
	public String toString() {
		try {
			JSONObject jsonObject;
			Object[] objs = mBundle.keySet().toArray();
			Arrays.sort(objs);
			jsonObject = new JSONObject();
			for (Object key : objs) {
				String type = key.toString().substring((key.toString().lastIndexOf(SEPARATOR) + 1), key.toString().length());
				String name = key.toString().substring(0, key.toString().lastIndexOf(SEPARATOR));
				if (type.equals(DATA_TYPE_BYTE)) {
					// Bytes and shorts are shown unsigned: byte -1 becomes 255 and short -1
					// becomes 65535.
					int data = mBundle.getByte(key.toString()) & 0xff;
					jsonObject.put(name, data);
				} else if (type.equals(DATA_TYPE_SHORT)) {
					int data = mBundle.getShort(key.toString()) & 0xffff;
					jsonObject.put(name, data);
				} else if (type.equals(DATA_TYPE_INT)) {
					int data = mBundle.getInt(key.toString());
					jsonObject.put(name, data);
				} else if (type.equals(DATA_TYPE_LONG)) {
					long data = mBundle.getLong(key.toString());
					jsonObject.put(name, data);
				} else if (type.equals(DATA_TYPE_FLOAT)) {
					double data = mBundle.getFloat(key.toString());
					jsonObject.put(name, data);
				} else if (type.equals(DATA_TYPE_DOUBLE)) {
					double data = mBundle.getDouble(key.toString());
					jsonObject.put(name, data);
				} else if (type.equals(DATA_TYPE_STRING)) {
					String data = mBundle.getString(key.toString());
					if (data != null) {
						// A string that parses as a JSON array or object is embedded as structure;
						// otherwise it stays text. fromString reverses this by turning arrays and
						// objects back into their JSON text.
						try {
							jsonObject.put(name, new JSONArray(data));
						} catch (Exception e) {
							try {
								jsonObject.put(name, new JSONObject(data));
							} catch (Exception e2) {
								jsonObject.put(name, data);
							}
						}
					}
				} else if (type.equals(DATA_TYPE_BYTEARRAY)) {
					byte[] data = mBundle.getByteArray(key.toString());
					if (data != null) {
						// Byte arrays are shown as their UTF-8 decoding; fromString applies the
						// same conversion in reverse.
						jsonObject.put(name, new String(data, Charset.forName("UTF-8")));
					}
				}
			}
			return jsonObject.toString();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return "";
	}

	public void fromByteArray(byte[] data) {
		fromByteArray(data, ENDIAN_LITTLE);
	}

	/**
	 * Uses the keys already held as the layout and overwrites each in sorted order, consuming the
	 * widths toByteArray writes: 1, 2, 4, 8, 4 and 8 bytes for byte through double. Keys reached
	 * after the bytes run out keep their old values. Null data clears everything instead.
	 */
	public void fromByteArray(byte[] data, int endian) {
		if (data == null) {
			clearAll();
			return;
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		DataInputStreamEndian dataInputStreamEndian = new DataInputStreamEndian(byteArrayInputStream, endian);
		EntityBundle entityBundle;
		Bundle bundle;
		byte[] bts;
		int bytesAvailable = data.length;
		int bufferSize = 0;
		try {
			Object[] objs = mBundle.keySet().toArray();
			Arrays.sort(objs);
			for (Object key : objs) {
				// bytesAvailable counts the bytes left. Once it reaches zero, the remaining keys
				// are not read.
				if (bytesAvailable <= 0) {
					break;
				}
				String[] types = key.toString().split(SEPARATOR);
				if (types[types.length - 1].equals(DATA_TYPE_BYTE)) {
					byte data2 = dataInputStreamEndian.readByte();
					mBundle.putByte(key.toString(), data2);
					bytesAvailable--;
				} else if (types[types.length - 1].equals(DATA_TYPE_SHORT)) {
					short data2 = dataInputStreamEndian.readShortEndian();
					mBundle.putShort(key.toString(), data2);
					bytesAvailable -= 2;
				} else if (types[types.length - 1].equals(DATA_TYPE_INT)) {
					int data2 = dataInputStreamEndian.readIntEndian();
					mBundle.putInt(key.toString(), data2);
					bytesAvailable -= 4;
				} else if (types[types.length - 1].equals(DATA_TYPE_LONG)) {
					long data2 = dataInputStreamEndian.readLongEndian();
					mBundle.putLong(key.toString(), data2);
					bytesAvailable -= 8;
				} else if (types[types.length - 1].equals(DATA_TYPE_FLOAT)) {
					float data2 = dataInputStreamEndian.readFloat();
					mBundle.putFloat(key.toString(), data2);
					bytesAvailable -= 4;
				} else if (types[types.length - 1].equals(DATA_TYPE_DOUBLE)) {
					double data2 = dataInputStreamEndian.readDouble();
					mBundle.putDouble(key.toString(), data2);
					bytesAvailable -= 8;
				} else if (types[types.length - 1].equals(DATA_TYPE_STRING)) {
					String data2 = dataInputStreamEndian.readUTF();
					mBundle.putString(key.toString(), data2);
					// The string's encoded length is not counted, so the count is set to zero and
					// every key sorted after a string keeps its previous value.
					bytesAvailable = 0;
				} else if (types[types.length - 1].equals(DATA_TYPE_BYTEARRAY)) {
					// More than the 4 prefix bytes must remain. The length is clamped to what is
					// left: with 10 bytes left and a prefix of 20, 6 bytes are read. A negative
					// prefix reads as 0.
					if (bytesAvailable > 4) {
						bufferSize = dataInputStreamEndian.readIntEndian();
						bytesAvailable -= 4;
						bufferSize = (bytesAvailable > bufferSize) ? Math.max(bufferSize, 0)
								: bytesAvailable;
						byte[] buffer = new byte[bufferSize];
						dataInputStreamEndian.read(buffer, 0, bufferSize);
						mBundle.putByteArray(key.toString(), buffer);
						bytesAvailable -= bufferSize;
					}
				} else if (types[types.length - 1].equals(DATA_TYPE_BUNDLE)) {
					if (bytesAvailable > 4) {
						bufferSize = dataInputStreamEndian.readIntEndian();
						bytesAvailable -= 4;
						bufferSize = (bytesAvailable > bufferSize) ? Math.max(bufferSize, 0)
								: bytesAvailable;
						bts = new byte[bufferSize];
						dataInputStreamEndian.read(bts, 0, bufferSize);
						// The existing nested bundle serves as the template for the inner decode,
						// whose length is clamped the same way as in the byte-array case. The
						// inner parse is always little-endian.
						entityBundle = new EntityBundle(mBundle.getBundle(key.toString()));
						entityBundle.fromByteArray(bts);

						bundle = entityBundle.getAll();
						mBundle.putBundle(key.toString(), bundle);
					}
					// a nested bundle ends the parsing
					break;
				}
			}
			// An IOException, such as running out of bytes mid-value, ends the loop. Keys decoded
			// before it keep their new values.
			dataInputStreamEndian.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Sorted according to the key
	public void fromString(String data) {
		// Null or empty input clears all values instead of parsing.
		if (data == null || data.equals("")) {
			clearAll();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Each existing key is dropped first and restored only if the JSON holds its name.
			// Keys missing from the JSON therefore end up removed, and so do bundle-typed keys,
			// which have no branch below.
			Object[] objs = mBundle.keySet().toArray();
			Arrays.sort(objs);
			for (Object key : objs) {
				String type = key.toString().substring((key.toString().lastIndexOf(SEPARATOR) + 1), key.toString().length());
                String newKey = key.toString().substring(0, key.toString().lastIndexOf(SEPARATOR));
				mBundle.remove(key.toString());
                Iterator iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    if (iterator.next().toString().equals(newKey)) {
                        if (type.equals(DATA_TYPE_BYTE)) {
                            try {
                                // Numbers are narrowed by plain casts: 300 stored as a byte
                                // becomes 44. A value that is not a number throws, is printed, and
                                // leaves the key removed.
                                byte data2 = (byte) jsonObject.getInt(newKey);
                                mBundle.putByte(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals(DATA_TYPE_SHORT)) {
                            try {
                                short data2 = (short) jsonObject.getInt(newKey);
                                mBundle.putShort(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals(DATA_TYPE_INT)) {
                            try {
                                int data2 = jsonObject.getInt(newKey);
                                mBundle.putInt(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals(DATA_TYPE_LONG)) {
                            try {
                                long data2 = jsonObject.getLong(newKey);
                                mBundle.putLong(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals(DATA_TYPE_FLOAT)) {
                            try {
                                float data2 = (float) jsonObject.getDouble(newKey);
                                mBundle.putFloat(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals(DATA_TYPE_DOUBLE)) {
                            try {
                                double data2 = jsonObject.getDouble(newKey);
                                mBundle.putDouble(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals(DATA_TYPE_STRING)) {
                            // An array or object value is stored as its JSON text; anything else
                            // is stored as the plain string.
                            try {
                                String data2 = jsonObject.getJSONArray(newKey).toString();
                                mBundle.putString(key.toString(), data2);
                            } catch (Exception e) {
                                try {
                                    String data2 = jsonObject.getJSONObject(newKey).toString();
                                    mBundle.putString(key.toString(), data2);
                                } catch (Exception e2) {
                                    String data2 = jsonObject.getString(newKey);
                                    mBundle.putString(key.toString(), data2);
                                }
                            }
                        } else if (type.equals(DATA_TYPE_BYTEARRAY)) {
                            try {
                                // Text is encoded to UTF-8 bytes, mirroring the decoding in
                                // toString.
                                byte[] data2 = jsonObject.getString(newKey).getBytes(Charset.forName("UTF-8"));
                                mBundle.putByteArray(key.toString(), data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
