/*
 * Dispatches routed messages for one task. A message whose target address matches the callback's
 * address and whose target port matches the subclass's port goes to an overridable handler chosen
 * by its operation. Any other message is passed on to the listener. Replies are built in place and
 * fed back through handleMessage, so the routing of the concrete class decides where they end up.
 * The default handlers only log.
 */
package com.zenlator.library.service.task;

import android.content.Context;

import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.service.peripheral.PeripheralBase;
import com.zenlator.library.utility.LogPDA;

/**
 * Task Base Class
 *
 */

public abstract class TaskBase {

    /**
     * Adds the task's own address to the peripheral callback; handleMessage compares each
     * message's target address against it.
     */
    public interface Callback extends PeripheralBase.Callback{
        public int getAddress();
    }

    protected LogPDA mLog = null;

    /**
     * Receives every message this task does not handle itself, through forwardMessage.
     */
    private EntityMessage.Listener mMessageListener = null;
    private Callback mCallback = null;

    protected TaskBase(EntityMessage.Listener listener, Callback callback) {
        mLog = new LogPDA();

        mMessageListener = listener;
        mCallback = callback;
    }

    public void handleMessage(EntityMessage message) {
        // Both target address and target port must match for local dispatch; an operation outside
        // the five cases below is dropped silently and is not forwarded.
        if ((message.getTargetAddress() == mCallback.getAddress()) &&
                (message.getTargetPort() == getPort())) {
            // operations: 0 event, 1 set, 2 get, 5 notify, 6 acknowledge
            switch (message.getOperation()) {
                case EntityMessage.OPERATION_EVENT:
                    handleEvent(message);
                    break;
                case EntityMessage.OPERATION_SET:
                    setParameter(message);
                    break;
                case EntityMessage.OPERATION_GET:
                    getParameter(message);
                    break;
                case EntityMessage.OPERATION_NOTIFY:
                    handleNotification(message);
                    break;
                case EntityMessage.OPERATION_ACKNOWLEDGE:
                    handleAcknowledgement(message);
                    break;
            }
        } else {
            forwardMessage(message);
        }
    }

    protected void forwardMessage(EntityMessage message) {
        mMessageListener.onReceive(message);
    }

    /**
     * Turns the incoming message into its reply in place, so the caller's object is changed. A get
     * answered with acknowledge 1 becomes a notify that keeps whatever data the handler stored;
     * every other case becomes an acknowledge whose data is replaced by one byte holding
     * acknowledge, e.g. a failed get yields data {0}. The reply is then routed through
     * handleMessage rather than sent directly.
     */
    protected void replyMessage(EntityMessage message, int acknowledge) {
        int address = message.getSourceAddress();
        message.setSourceAddress(message.getTargetAddress());
        message.setTargetAddress(address);
        int port = message.getSourcePort();
        message.setSourcePort(message.getTargetPort());
        message.setTargetPort(port);
        if ((message.getOperation() == EntityMessage.OPERATION_GET) && (acknowledge == 1)) {
            message.setOperation(EntityMessage.OPERATION_NOTIFY);
        } else {
            message.setOperation(EntityMessage.OPERATION_ACKNOWLEDGE);
            byte[] acknowledgement = new byte[1];
            acknowledgement[0] = (byte)acknowledge;
            message.setData(acknowledgement);
        }
        handleMessage(message);
    }

    protected void setParameter(EntityMessage message) {
        mLog.Debug(getClass(), "Set Parameter: " + message.getParameter());
    }

    protected void getParameter(EntityMessage message) {
        mLog.Debug(getClass(), "Get Parameter: " + message.getParameter());
    }

    protected void handleEvent(EntityMessage message) {
        mLog.Debug(getClass(), "Handle event: " + message.getEvent());
        switch (message.getEvent()) {
            case EntityMessage.EVENT_TIMEOUT:
                mLog.Debug(getClass(), "Command timeout!");
                break;
        }
    }

    protected void handleNotification(EntityMessage message) {
        mLog.Debug(getClass(), "Notify Port: " + message.getSourcePort() +
                " Parameter: " + message.getParameter());
    }

    protected void handleAcknowledgement(EntityMessage message) {
        mLog.Debug(getClass(), "Acknowledge Port: " + message.getSourcePort() +
                " Parameter: " + message.getParameter());
        // Only the first data byte is read: 1 counts as success and any other value as failure.
        if (message.getData()[0] == 1) {
            mLog.Debug(getClass(), "Acknowledge OK");
        } else {
            mLog.Debug(getClass(), "Acknowledge Fail");
        }
    }

    /**
     * The port this task serves; handleMessage matches it against each message's target port.
     */
    protected abstract int getPort();

    /**
     * The context comes from the callback, for example to reach the main looper.
     */
    protected Context getContext() {
        return mCallback.getContext();
    }
}
