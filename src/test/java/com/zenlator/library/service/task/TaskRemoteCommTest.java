/*
 * Checks how TaskRemoteComm answers messages aimed at targets other than its own address of 8. A
 * plain message gets one reply, and a SET message gets two, the second of which carries event 2.
 */
package com.zenlator.library.service.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.zenlator.library.entity.EntityMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.pump.PumpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskRemoteCommTest {

    @Test
    public void unreachableTargetsAreAnsweredOnce() {
        PumpStandIn.newAppProcess();
        List<EntityMessage> got = new ArrayList<>();
        // Every message the task sends is collected in got.
        TaskRemoteComm task = TaskRemoteComm.getInstance(got::add, new TaskBase.Callback() {
            public int getAddress() { return 8; }
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
        });

        task.handleMessage(new EntityMessage(9, 3, 2, 2, 0));
        assertEquals(1, got.size());

        got.clear();
        task.handleMessage(new EntityMessage(9, 7, 2, 2, EntityMessage.OPERATION_SET, 1, new byte[]{1}));
        assertEquals(2, got.size());
        // Only the second of the two replies is checked for event 2.
        assertEquals(2, got.get(1).getEvent());
    }
}
