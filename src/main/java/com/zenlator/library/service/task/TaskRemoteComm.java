/*
 * Queues outgoing messages per remote device address (0..6) and sends them through the shared
 * PeripheralDevice, serving one address at a time, while messages for address 8 port 1 are handled
 * locally. Only the head of a queue is sent. It leaves the queue on an acknowledge event, a
 * timeout, or send done for messages that expect no acknowledge, and then the next head is sent.
 * mAddressSending names the address being served. RF state notifications either trigger sending at
 * state 2 or clear queues, and they pass service to the next address. When a queue drains, a
 * main-looper check counts idle time and sets the link to state 1 after a timeout. Replies from
 * devices are re-addressed to the sender of the matching request.
 */
package com.zenlator.library.service.task;

import android.os.Handler;

import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.entity.EntityHistory;
import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.entity.EntityNumber;
import com.zenlator.library.parameter.ParameterComm;
import com.zenlator.library.parameter.ParameterMonitor;
import com.zenlator.library.parameter.ParameterSystem;
import com.zenlator.library.service.peripheral.PeripheralDevice;

import java.util.LinkedList;

/**
 * Task Remote Communication Class
 *
 */

public class TaskRemoteComm extends TaskBase{

    /**
     * Idle milliseconds, accumulated in steps of INTERVAL_LINK_CHECK, before checkLink sets the
     * link state to 1; with 2000 and 100 that is 20 idle checks.
     */
    private static final int INTERVAL_CONNECTION_TIMEOUT = 2000;
    private static final int INTERVAL_LINK_CHECK = 100;

    private static TaskRemoteComm sInstance = null;

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static synchronized TaskRemoteComm getInstance(EntityMessage.Listener listener,
                                                          Callback callback) {
        if (sInstance == null) {
            sInstance = new TaskRemoteComm(listener, callback);
        }
        return sInstance;
    }

    /**
     * A named LinkedList subtype lets an array of queues be allocated, since Java cannot create an
     * array of the generic LinkedList<EntityMessage> directly.
     */
    private final class MessageList extends LinkedList<EntityMessage> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * A new message starts sending only for this address, or for any address when the value is
     * above 6.
     */
    private int mAddressSending = 0;

    /**
     * Last RF state notified per address: 0 clears that queue, and 2 lets the queue head be sent.
     */
    private int[] mState = null;

    /**
     * Idle milliseconds per address counted by the link check; it is reset to 0 whenever the link
     * is busy or a check restarts.
     */
    private int[] mConnectionTimer = null;
    /**
     * Created lazily in checkLink, one handler and one runnable per address, and reused
     * afterwards.
     */
    private Handler[] mHandlerLink = null;
    private Runnable[] mRunnableLink = null;

    private MessageList[] mMessageList = null;
    /**
     * Per address, the acknowledged request whose reply is still awaited; the reply is
     * re-addressed to that request's source.
     */
    private EntityMessage[] mMessageRequest = null;
    /**
     * Per address, an acknowledgement with data {1} built for a remote notify or acknowledge; the
     * link check delivers it once the queue is empty.
     */
    private EntityMessage[] mMessageAcknowledge = null;

    private PeripheralDevice mPeripheralDevice = null;

    private TaskRemoteComm(EntityMessage.Listener listener, Callback callback) {
        super(listener, callback);

        mLog.Debug(getClass(), "Initialization");

        // remote device addresses are 0..6; 7 means no address is sending
        mAddressSending = 7;
        // Link arrays cover remote addresses 0..6. State, queues and request slots have 8 entries
        // because handleMessage routes targets 0..7 as remote.
        mState = new int[8];
        mConnectionTimer = new int[7];
        mHandlerLink = new Handler[7];
        mRunnableLink = new Runnable[7];

        mMessageList = new MessageList[8];
        mMessageRequest = new EntityMessage[8];
        mMessageAcknowledge = new EntityMessage[8];

        for (int i = 0; i < 7; i++) {
            mState[i] = 0;
            mConnectionTimer[i] = 0;
            mHandlerLink[i] = null;
            mRunnableLink[i] = null;
        }

        for (int i = 0; i < 8; i++) {
            mMessageList[i] = new MessageList();
            mMessageRequest[i] = null;
            mMessageAcknowledge[i] = null;
        }

        mPeripheralDevice = PeripheralDevice.getInstance(listener, callback);
    }

    /**
     * Address 8 is this side: only port 1 is handled here, and other ports go to the listener.
     * Targets 0..7 are treated as remote, and any other address, e.g. 9, is forwarded.
     */
    @Override
    public void handleMessage(EntityMessage message) {
        switch (message.getTargetAddress()) {
            case 8:
                if (message.getTargetPort() == 1) {
                    handleMessageLocal(message);
                } else {
                    forwardMessage(message);
                }
                break;
            default:
                if ((message.getTargetAddress() >= 0) &&
                        (message.getTargetAddress() <= 7)) {
                    handleMessageRemote(message);
                } else {
                    forwardMessage(message);
                }
                break;
        }
    }

    private void handleMessageRemote(EntityMessage message) {
        // A source equal to the target marks a message coming from the remote device itself, e.g.
        // source 3 with target 3. Otherwise the message is outgoing: set, get, notify and
        // acknowledge are queued expecting an acknowledge, events are queued without one, and any
        // other operation is dropped.
        if (message.getSourceAddress() == message.getTargetAddress()) {
            receiveRemoteMessage(message);
        } else if ((message.getOperation() == EntityMessage.OPERATION_SET) ||
                (message.getOperation() == EntityMessage.OPERATION_GET) ||
                (message.getOperation() == EntityMessage.OPERATION_NOTIFY) ||
                (message.getOperation() == EntityMessage.OPERATION_ACKNOWLEDGE)) {
            message.setMode(EntityMessage.MODE_ACKNOWLEDGE);
            addMessageList(message.getTargetAddress(), message);
        } else if (message.getOperation() == EntityMessage.OPERATION_EVENT) {
            message.setMode(EntityMessage.MODE_NO_ACKNOWLEDGE);
            addMessageList(message.getTargetAddress(), message);
        }
    }

    /**
     * Same dispatch as the base class, but with no address check, because handleMessage has
     * already routed the message here.
     */
    private void handleMessageLocal(EntityMessage message) {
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
    }

    @Override
    protected void getParameter(EntityMessage message) {
        super.getParameter(message);

        boolean acknowledge = false;

        // Parameter 0 reads the RF state of the one-byte address in the data and returns it as one
        // byte. An address above 6 leaves the data as it was but is still acknowledged as
        // success.
        switch (message.getParameter()) {
            case ParameterComm.PARAM_STATE:
                int address = new EntityNumber(EntityNumber.DATA_TYPE_BYTE,
                        message.getData()).getValue();
                if (address <= 6) {
                    mLog.Debug(getClass(), "Get RF state: " + address +
                            "(" + mState[address] + ")");
                    message.setData(new EntityNumber(EntityNumber.DATA_TYPE_BYTE,
                            mState[address]).toByteArray());
                }
                acknowledge = true;
                break;
        }

        // Any other parameter replies with acknowledge data {0}. Parameter 0 always yields 1, so
        // replyMessage turns the message into a notify carrying the state byte.
        int result = 0;
        if (acknowledge) {
            result = 1;
        }
        replyMessage(message, result);
    }

    @Override
    protected void handleNotification(EntityMessage message) {
        super.handleNotification(message);

        // Handles three kinds of notification: RF state from port 1, history from port 5 of a
        // remote device, and device records from address 9 on port 0.
        EntityMessage msgFirst = null;
        if ((message.getSourcePort() == 1) &&
                (message.getParameter() == ParameterComm.PARAM_STATE)) {
            int address = message.getSourceAddress();

            mLog.Debug(getClass(), "Notify RF state: " + message.getData()[0] +
                    ", Address: " + address);

            // For the sending address, state 2 sends the queue head when the device query returns
            // 1, and any other nonzero state clears that queue; state 0 clears the queue of any
            // address.
            mState[address] = message.getData()[0];
            if (mState[address] != 0) {
                if (address == mAddressSending) {
                    if (mState[address] == 2) {
                        msgFirst = mMessageList[address].peek();
                        if ((msgFirst != null) &&
                                (mPeripheralDevice.query(address) == 1)) {
                            sendRemoteMessage(msgFirst);
                        }
                    } else {
                        clearMessageList(address);
                    }
                }
            } else {
                clearMessageList(address);
            }

            // Once the sending address is not at state 2, the first nonempty queue among 0..6 is
            // served, and sendRemoteMessage makes it the sending address. If every queue is empty,
            // the first address at state 2 becomes the sending address and is set to state 1; with
            // none, the slot becomes 7 and scanning resumes.
            if ((msgFirst == null) && (address == mAddressSending) &&
                    (mState[address] != 2)) {
                for (int i = 0; i < 7; i++) {
                    msgFirst = mMessageList[i].peek();
                    if (msgFirst != null) {
                        sendRemoteMessage(msgFirst);
                        return;
                    }
                }

                // first connected address, or 7 if none is connected
                int connected = 7;
                for (int i = 0; i < 7; i++) {
                    if (mState[i] == 2) {
                        connected = i;
                        break;
                    }
                }

                mAddressSending = connected;
                if (connected < 7) {
                    mPeripheralDevice.setState(connected, 1, null);
                } else {
                    mPeripheralDevice.resumeScan();
                }
            }
        }

        if ((message.getSourcePort() == 5) &&
                (message.getParameter() == ParameterMonitor.PARAM_HISTORY)) {
            // History from addresses 0..6 is decoded with that device's byte order, tagged with
            // its ID and type, turned into text, and re-routed from address 8 to address 9 port 5.
            // Nothing is sent when the data or the device is missing.
            if ((message.getSourceAddress() >= 0) &&
                    (message.getSourceAddress() <= 6)) {
                EntityDevice device = mPeripheralDevice.getDevice(message.getSourceAddress());
                if ((message.getData() != null) && (device != null)) {
                    EntityHistory entity = new EntityHistory(message.getData(),
                            device.getEndian());
                    entity.setDeviceID(device.getID());
                    entity.setDeviceType(device.getType());
                    message.setDataString(entity.toString());
                    message.setSourceAddress(8);
                    message.setTargetAddress(9);
                    message.setTargetPort(5);
                    handleMessage(message);
                }
            }
        }

        if ((message.getSourcePort() == 0) &&
                (message.getParameter() == ParameterSystem.PARAM_DEVICE) &&
                (message.getSourceAddress() == 9)) {
            if (message.getData() != null) {
                EntityDevice device = new EntityDevice(message.getDataString());
                // Device records are applied only for addresses 0..6.
                if ((device.getAddress() >= 0) &&
                        (device.getAddress() <= 6)) {
                    setDevice(device.getAddress(), device);
                }
            }
        }
    }

    /**
     * The queue holds a copy made through toByteArray, so later changes to the caller's message do
     * not reach it. Sending starts only when the new entry is the sole one and its address may
     * send; e.g. a second message for the busy address waits for removeMessageList.
     */
    private void addMessageList(int address, EntityMessage message) {
        MessageList mesList = mMessageList[address];
        mesList.add(new EntityMessage(message.toByteArray()));
        mLog.Debug(getClass(), "Add message list: " + mesList.size() +
                ", Address: " + address);

        if ((mAddressSending > 6) || (address == mAddressSending)) {
            if (mesList.size() <= 1) {
                sendRemoteMessage(message);
            }
        }
    }

    /**
     * Drops the finished head and sends the next one, or starts the idle check when the queue is
     * now empty. The removed head is returned so receiveRemoteMessage can keep it as the request
     * awaiting a reply.
     */
    private EntityMessage removeMessageList(int address) {
        MessageList mesList = mMessageList[address];
        mLog.Debug(getClass(), "Remove message list: " + mesList.size() +
                ", Address: " + address);
        EntityMessage message = mesList.poll();
        EntityMessage mesNext = mesList.peek();
        if (mesNext != null) {
            sendRemoteMessage(mesNext);
        } else {
            checkLink(address);
        }
        return message;
    }

    /**
     * Empties the queue by answering each pending message locally. A new message with the same
     * addresses, ports, parameter and data string is routed through handleMessage. Set and get
     * additionally produce a copy marked with a timeout event. The request and acknowledgement
     * slots for the address are reset afterwards.
     */
    private void clearMessageList(int address) {
        mLog.Debug(getClass(), "Clear message list: " + address);
        EntityMessage message = mMessageList[address].poll();
        while (message != null) {
            EntityMessage msgCopy = new EntityMessage(message.getTargetAddress(),
                    message.getSourceAddress(), message.getTargetPort(),
                    message.getSourcePort(), 0);
            msgCopy.setParameter(message.getParameter());
            msgCopy.setDataString(message.getDataString());
            handleMessage(msgCopy);
            if ((message.getOperation() == EntityMessage.OPERATION_SET) ||
                    (message.getOperation() == EntityMessage.OPERATION_GET)) {
                msgCopy = new EntityMessage(msgCopy.toByteArray());
                msgCopy.setEvent(EntityMessage.EVENT_TIMEOUT);
                handleMessage(msgCopy);
            }
            message = mMessageList[address].poll();
        }
        mMessageRequest[address] = null;
        mMessageAcknowledge[address] = null;
    }

    /**
     * Makes the target the sending address. Below state 2, scanning pauses and state 2 is
     * requested, and the message stays queued until handleNotification sees state 2. A result
     * other than 1 clears the queue and resets the slot to 7. At state 2 the message goes straight
     * to the device, and a failed send is only logged.
     */
    private void sendRemoteMessage(final EntityMessage message) {
        final int address = message.getTargetAddress();
        mAddressSending = address;
        if (mState[address] != 2) {
            mPeripheralDevice.pauseScan();
            mPeripheralDevice.setState(address, 2,
                    new PeripheralDevice.OnResultListener() {
                @Override
                public void onResult(int result) {
                    if (result != 1) {
                        clearMessageList(address);
                        mAddressSending = 7;
                    }
                }
            });
        } else {
            if (mPeripheralDevice.send(message) != 1) {
                mLog.Debug(getClass(), "Send remote fail");
            }
        }
    }

    private void receiveRemoteMessage(EntityMessage message) {
        // Inbound messages are retargeted at 8 first, so they are handled locally unless
        // re-addressed below.
        message.setTargetAddress(8);

        // The acknowledgement is stored rather than sent; the link check delivers it when the
        // queue is empty and the device query returns 1.
        if (((message.getOperation() == EntityMessage.OPERATION_NOTIFY) || (message.getOperation() == EntityMessage.OPERATION_ACKNOWLEDGE)) &&
                (message.getMode() == EntityMessage.MODE_ACKNOWLEDGE)) {
            mMessageAcknowledge[message.getSourceAddress()] = new EntityMessage(message.getTargetAddress(),
                    message.getSourceAddress(), message.getTargetPort(),
                    message.getSourcePort(), 0,
                    message.getParameter(), new byte[]{1});
            checkLink(message.getSourceAddress());
        }

        if ((message.getOperation() == EntityMessage.OPERATION_EVENT) &&
                (message.getEvent() < EntityMessage.COUNT_EVENT)) {
            EntityMessage head = mMessageList[message.getSourceAddress()].peek();
            if (head != null) {
                message.setTargetAddress(head.getSourceAddress());
                message.setParameter(head.getParameter());
                if (head.getMode() == EntityMessage.MODE_ACKNOWLEDGE) {
                    if (message.getEvent() == EntityMessage.EVENT_ACKNOWLEDGE) {
                        mMessageRequest[message.getSourceAddress()] = removeMessageList(message.getSourceAddress());
                    } else if (message.getEvent() == EntityMessage.EVENT_TIMEOUT) {
                        mMessageRequest[message.getSourceAddress()] = null;
                        removeMessageList(message.getSourceAddress());
                    }
                } else {
                    if (message.getEvent() == EntityMessage.EVENT_SEND_DONE) {
                        mMessageRequest[message.getSourceAddress()] = null;
                        removeMessageList(message.getSourceAddress());
                    }
                }
            }
        } else {
            // Any other message counts as a reply. When its ports mirror the pending request and
            // it has the same parameter and is a notify or acknowledge, it goes to the request's
            // sender. Either way the slot is freed, so only the first reply is matched.
            EntityMessage request = mMessageRequest[message.getSourceAddress()];
            if (request != null) {
                if ((message.getSourcePort() == request.getTargetPort()) &&
                        (message.getTargetPort() == request.getSourcePort()) &&
                        (message.getParameter() == request.getParameter()) &&
                        ((message.getOperation() == EntityMessage.OPERATION_NOTIFY) ||
                                (message.getOperation() == EntityMessage.OPERATION_ACKNOWLEDGE))) {
                    message.setTargetAddress(request.getSourceAddress());
                }
                mMessageRequest[message.getSourceAddress()] = null;
            }
        }

        // Delivered through the routing in handleMessage: at address 8 it is handled locally for
        // port 1 and forwarded to the listener otherwise.
        handleMessage(message);
    }

    private void setDevice(int address, EntityDevice device) {
        // A device without a MAC is stored as null for its address.
        if (device.getMAC() != null) {
            mPeripheralDevice.setDevice(address, device);
        } else {
            mPeripheralDevice.setDevice(address, null);
        }
    }

    /**
     * Acts only for the sending address and restarts a 100 ms check on the main looper; removing
     * earlier callbacks first leaves one pending check per address. While the queue is empty and
     * the query returns 1, a stored acknowledgement is delivered first. Otherwise idle time grows
     * by 100 ms, and at 2000 ms the link is set to state 1 and checks stop. A busy check resets
     * the timer and keeps polling.
     */
    private void checkLink(final int address) {
        if (address == mAddressSending) {
            mLog.Debug(getClass(), "Check link: " + address);
            if (mHandlerLink[address] == null) {
                mHandlerLink[address] = new Handler(getContext().getMainLooper());
            }
            if (mRunnableLink[address] == null) {
                mRunnableLink[address] = new Runnable() {
                    @Override
                    public void run() {
                        if ((mMessageList[address].size() == 0) &&
                                (mPeripheralDevice.query(address) == 1)) {
                            if (mMessageAcknowledge[address] == null) {
                                mLog.Debug(TaskRemoteComm.class, "Link idle: " + address);
                                mConnectionTimer[address] += INTERVAL_LINK_CHECK;
                                if (mConnectionTimer[address] >= INTERVAL_CONNECTION_TIMEOUT) {
                                    mConnectionTimer[address] = 0;
                                    mPeripheralDevice.setState(address,
                                            1, null);
                                } else {
                                    mHandlerLink[address].postDelayed(this, INTERVAL_LINK_CHECK);
                                }
                                return;
                            } else {
                                handleMessage(mMessageAcknowledge[address]);
                                mMessageAcknowledge[address] = null;
                            }
                        }
                        mLog.Debug(TaskRemoteComm.class, "Link busy: " + address);
                        mConnectionTimer[address] = 0;
                        mHandlerLink[address].postDelayed(this, INTERVAL_LINK_CHECK);
                    }
                };
            }
            mConnectionTimer[address] = 0;
            mHandlerLink[address].removeCallbacks(mRunnableLink[address]);
            mHandlerLink[address].postDelayed(mRunnableLink[address], INTERVAL_LINK_CHECK);
        }
    }

    /**
     * Port 1 is also the port handled locally at address 8 and the port RF state notifications are
     * accepted from.
     */
    @Override
    protected int getPort() {
        return 1;
    }
}
