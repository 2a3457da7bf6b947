/*
 * Round-trips several library entities through their byte forms and checks cases at their edges.
 * These are a nested bundle, an odd-length device ID, a short setting record, a list with a bad
 * length field, and big-endian basal and temporary profiles.
 */
package com.zenlator.library.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityCodecTest {

    @Test
    public void nestedBundleIsDecodedIntoItsKeys() {
        EntityBundle sent = new EntityBundle();
        Bundle inner = new Bundle();
        inner.putInt("rate_int", 5);
        sent.setBundle("inner", inner);
        // The receiver gets an inner bundle holding the same key set to 0. Decoding is expected to
        // fill that key with the sent value of 5.
        EntityBundle got = new EntityBundle();
        Bundle schema = new Bundle();
        schema.putInt("rate_int", 0);
        got.setBundle("inner", schema);

        got.fromByteArray(sent.toByteArray());
        assertEquals(5, got.getBundle("inner").getInt("rate_int"));
    }

    @Test
    public void oddLengthDeviceIdIsPacked() {
        EntityDevice device = new EntityDevice();
        device.setID("A1B");
        // A three-character ID comes back padded with F characters to twelve characters.
        assertEquals("A1BFFFFFFFFF", new EntityDevice(device.toByteArray()).getID());
    }

    @Test
    public void shortSettingRecordKeepsValues() {
        Setting setting = new Setting(1, 2, 100, 50, 3, 25, 1500, 10000);
        // Only the first 18 bytes are decoded back into the same object. Both limits it already
        // holds must still read back unchanged.
        setting.fromByteArray(Arrays.copyOf(setting.toByteArray(), 18));
        assertEquals(10000, setting.getBolusAmountLimit());
        assertEquals(100, setting.getReservoirLowLimit());
    }

    @Test
    public void listDecodesItemsAndRefusesNegativeLength() {
        EntityList list = new EntityList();
        list.addItemString("ab");
        list.addItemString("c");
        EntityList got = new EntityList(list.toByteArray());
        assertEquals("c", got.getItemString(1));

        // A record whose length field is all 0xFF bytes, which is -1 as a signed int, must leave
        // the list empty instead of yielding an item.
        got.fromByteArray(new byte[]{1, 0, 0, 0, -1, -1, -1, -1, 7});
        assertEquals(0, got.getCount());
    }

    @Test
    public void profilesKeepBigEndianOrder() {
        ProfileBasal basal = new ProfileBasal();
        basal.setAmount(0, 100);
        ProfileBasal basalGot = new ProfileBasal();
        basalGot.fromByteArray(basal.toByteArray(EntityBundle.ENDIAN_BIG), EntityBundle.ENDIAN_BIG);
        assertEquals(100, basalGot.getAmount(0));

        ProfileTemporary temporary = new ProfileTemporary();
        temporary.setAmount(0, 100);
        temporary.setInterval(0, 1800);
        // The encoder must produce exactly these bytes, and decoding them must give back the
        // interval of 1800.
        byte[] big = {0, 0, 0, 16, 0, 0, 7, 8};
        assertArrayEquals(big, temporary.toByteArray(EntityBundle.ENDIAN_BIG));
        ProfileTemporary temporaryGot = new ProfileTemporary();
        temporaryGot.fromByteArray(big, EntityBundle.ENDIAN_BIG);
        assertEquals(1800, temporaryGot.getInterval(0));
    }
}
