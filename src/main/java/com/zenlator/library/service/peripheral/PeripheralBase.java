/*
 * Base for peripheral drivers: it gives subclasses a logger and forwards each message to the
 * listener passed at construction.
 */
package com.zenlator.library.service.peripheral;

import android.content.Context;

import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.utility.LogPDA;

public class PeripheralBase {

    protected LogPDA mLog = null;

    private EntityMessage.Listener mMessageListener = null;

    protected PeripheralBase(EntityMessage.Listener listener) {

        mLog = new LogPDA();
        mMessageListener = listener;
    }

    protected void handleMessage(EntityMessage message) {

        mMessageListener.onReceive(message);
    }


    /**
     * Supplies the Context that subclasses use for system services.
     */
    public interface Callback {
        Context getContext();
    }
}
