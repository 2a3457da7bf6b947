/*
 * Checks that EntityMessage keeps its addresses, ports, mode, operation, parameter and payload
 * through encoding and decoding. This holds in the default byte order and in big-endian, and for a
 * text payload too.
 */
package com.zenlator.library.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityMessageTest {

    @Test
    public void bytesRoundTripKeepsEveryField() {
        // As the getters below confirm, the arguments are source and target address, source and
        // target port, mode, operation, parameter, then data.
        EntityMessage sent = new EntityMessage(1, 2, 3, 4, EntityMessage.MODE_NO_ACKNOWLEDGE,
                EntityMessage.OPERATION_WRITE, 17, new byte[]{5, -6, 7});
        byte[] bytes = sent.toByteArray();

        EntityMessage got = new EntityMessage(bytes);
        assertEquals(1, got.getSourceAddress());
        assertEquals(2, got.getTargetAddress());
        assertEquals(3, got.getSourcePort());
        assertEquals(4, got.getTargetPort());
        assertEquals(EntityMessage.MODE_NO_ACKNOWLEDGE, got.getMode());
        assertEquals(EntityMessage.OPERATION_WRITE, got.getOperation());
        assertEquals(17, got.getParameter());
        // This constructor is given no event, so the event decodes as VALUE_INVALID.
        assertEquals(EntityMessage.VALUE_INVALID, got.getEvent());
        assertArrayEquals(new byte[]{5, -6, 7}, got.getData());
        assertArrayEquals(bytes, got.toByteArray());
    }

    @Test
    public void bigEndianRoundTripAndStringPayload() {
        // This constructor takes no mode, and the message must decode with MODE_ACKNOWLEDGE.
        EntityMessage sent = new EntityMessage(0, 0, 0, 0, EntityMessage.OPERATION_SET, 2, "档位");
        byte[] big = sent.toByteArray(EntityBundle.ENDIAN_BIG);
        EntityMessage got = new EntityMessage();
        got.fromByteArray(big, EntityBundle.ENDIAN_BIG);
        // Non-ASCII text must come back unchanged as the data string.
        assertEquals("档位", got.getDataString());
        assertEquals(EntityMessage.MODE_ACKNOWLEDGE, got.getMode());
        assertArrayEquals(big, got.toByteArray(EntityBundle.ENDIAN_BIG));
    }
}
