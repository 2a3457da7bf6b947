/*
 * Service at address 8 that routes messages onward. Messages for addresses 0 to 7, and messages
 * for address 8 on port 1, go to the shared TaskRemoteComm. That task is given this service's
 * loop-back listener and a callback that reports the service as context and 8 as its address. Any
 * other message gets only the base handling.
 */
package com.zenlator.library.service;

import android.content.Context;

import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.service.task.TaskBase;
import com.zenlator.library.service.task.TaskRemoteComm;

public class ServiceRemote extends ServiceBase {
    private static final String CLASS_NAME = "ServiceRemote";

    protected TaskBase.Callback mCallback = null;

    public ServiceRemote() {
        super(CLASS_NAME);
        // Reports address 8, the same value handleMessage treats as this service's own address.
        mCallback = new TaskBase.Callback() {
            @Override
            public Context getContext() {
                return ServiceRemote.this;
            }
            @Override
            public int getAddress() {
                return 8;
            }
        };
    }

    @Override
    protected synchronized void handleMessage(EntityMessage message) {
        // The base version runs first, so the wake lock is held and address-9 messages are
        // forwarded before routing.
        super.handleMessage(message);
        switch (message.getTargetAddress()) {
            // This service's own address
            case 8:
                handleMessageInternal(message);
                break;
            // Remote peripheral addresses
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                TaskRemoteComm
                        .getInstance(mMessageListener, mCallback)
                        .handleMessage(message);
                break;
        }
    }

    private void handleMessageInternal(EntityMessage message) {
        // Only port 1 is handled; messages for other ports at address 8 are dropped.
        switch (message.getTargetPort()) {
            case 1:
                TaskRemoteComm
                        .getInstance(mMessageListener, mCallback)
                        .handleMessage(message);
                break;
        }
    }
}
