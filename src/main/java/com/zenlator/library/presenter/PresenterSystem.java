/*
 * Keeps a seven-slot table of devices for peripheral addresses 0 to 6, stored in settings under
 * one key per address, and exchanges device messages through the inherited presenter machinery.
 * reload fills the table from settings, getDevice hands out copies, setDevice changes a slot in
 * memory only, and saveDevice changes the slot and its setting together. queryDevice places a
 * device in the first empty slot and sends a get request. Replies come back through handleEvent,
 * handleNotification and handleAcknowledgement, which turn them into posted events. One shared
 * instance is built by getInstance; its constructor fills the table before calling registerPort
 * with port 0.
 */
package com.zenlator.library.presenter;

import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityDevice;
import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.entity.EntityNumber;
import com.zenlator.library.parameter.ParameterSystem;

public class PresenterSystem extends PresenterBase {
    public static final String EVENT_ON_QUERY_SUCCESS = "event_on_query_success";
    public static final String EVENT_ON_QUERY_FAIL = "event_on_query_fail";
    public static final String EVENT_ON_MODEL_CHANGED = "event_on_model_changed";
    public static final String DATA_DEVICE = "data_device";
    public static final String DATA_ADDRESS = "data_address";

    private static final String SETTING_DEVICE = "setting_device";

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static PresenterSystem sPresenterSystem = null;

    // One slot per peripheral address 0..6
    private EntityDevice[] mDevice = null;

    private PresenterSystem(Callback callback) {
        super(callback);
        // reload runs before registerPort, so the slot table is already allocated and filled by
        // the time registerPort is called.
        reload();
        registerPort(0, this);
    }

    /**
     * Only the first call's callback reaches the constructor, but every call replaces the
     * callback, so events go to whichever caller called last.
     */
    public static PresenterSystem getInstance(Callback callback) {
        if (sPresenterSystem == null) {
            sPresenterSystem = new PresenterSystem(callback);
        }
        sPresenterSystem.setCallback(callback);
        return sPresenterSystem;
    }

    /**
     * The array is allocated once and every slot is then overwritten from settings, so a slot
     * changed only through setDevice reverts to its saved value, or to null if nothing was saved.
     */
    public void reload() {
        if (mDevice == null) {
            mDevice = new EntityDevice[7];
        }

        for (int address = 0; address <= 6; address++) {
            // The key is the prefix plus the address, for example "setting_device3" for address 3;
            // a null result means nothing was saved for that address.
            final String device = loadSetting(SETTING_DEVICE + address, (String) null);
            if (device == null) {
                mDevice[address] = null;
            } else {
                mDevice[address] = new EntityDevice(device);
            }
        }
    }

    public EntityDevice getDevice(int address) {
        if (address > 6) {
            return null;
        }
        if (mDevice == null) {
            return null;
        }
        if (mDevice[address] == null) {
            return null;
        }
        // Rebuilding the device from its string form returns a separate object, so callers can
        // change it without touching the stored slot.
        return new EntityDevice(mDevice[address].toString());
    }

    /**
     * A null device is ignored. A device with no MAC clears the slot, and any other device is
     * stored as the same object, not a copy. Nothing is written to settings.
     */
    public void setDevice(int address, EntityDevice device) {
        if (device == null) {
            return;
        }
        if (address <= 6) {
            if (device.getMAC() != null) {
                mDevice[address] = device;
            } else {
                mDevice[address] = null;
            }
            // The notification carrying the device's string form is sent even when the slot was
            // just cleared.
            handleMessage(new EntityMessage(9, 8, 0, 1, EntityMessage.OPERATION_NOTIFY, ParameterSystem.PARAM_DEVICE, device.toString()));
        }
    }

    /**
     * Persists as well as updating memory: null clears both the slot and the setting, and
     * otherwise a copy goes into the slot and the string form into settings.
     */
    public void saveDevice(int address, EntityDevice device) {
        mLog.Debug(getClass(), "Save device");

        if (address > 6) {
            return;
        }
        if (device == null) {
            mDevice[address] = null;
            saveSetting(SETTING_DEVICE + address, (String) null);
        } else {
            mDevice[address] = new EntityDevice(device.toString());
            saveSetting(SETTING_DEVICE + address, device.toString());
        }
    }

    public void queryDevice(EntityDevice device) {
        mLog.Debug(getClass(), "Query device");

        // Assign the first free peripheral address
        for (int address = 0; address <= 6; address++) {
            if (getDevice(address) == null) {
                // For example, if slots 0 and 1 are filled and slot 2 is empty, the device takes
                // address 2. If all seven are filled, it keeps the address it already had and
                // replaces that slot.
                device.setAddress(address);
                break;
            }
        }

        setDevice(device.getAddress(), device);
        // The request's data is an int 0, encoded with the device's own endianness.
        handleMessage(new EntityMessage(9, device.getAddress(), 0, 0, EntityMessage.OPERATION_GET, ParameterSystem.PARAM_DEVICE, (new EntityNumber(EntityNumber.DATA_TYPE_INT, 0)).toByteArray(device.getEndian())));
    }

    public void setModel(EntityDevice device, int model) {
        if (device == null) {
            return;
        }
        // Only the passed object changes; the table follows only if that object is the one stored
        // in the slot.
        device.setModel(model);
        handleMessage(new EntityMessage(9, device.getAddress(), 0, 0, EntityMessage.OPERATION_SET, ParameterSystem.PARAM_DEVICE, device.toByteArray()));
    }

    @Override
    protected void handleEvent(EntityMessage message) {
        super.handleEvent(message);

        // Any timeout event from addresses 0 to 6 is reported as a failed query, whatever
        // parameter the message carried, and the event has no bundle.
        if ((message.getSourceAddress() >= 0)
                && (message.getSourceAddress() <= 6)) {
            if (message.getEvent() == EntityMessage.EVENT_TIMEOUT) {
                postEvent(EVENT_ON_QUERY_FAIL, null);
            }
        }
    }

    @Override
    protected void handleNotification(EntityMessage message) {
        super.handleNotification(message);

        if ((message.getSourcePort() == 0)
                && (message.getParameter() == ParameterSystem.PARAM_DEVICE)
                && (message.getSourceAddress() >= 0)
                && (message.getSourceAddress() <= 6)) {
            // The reply's data is turned into a device that goes to listeners as a string; the
            // slot table is not updated here.
            final EntityDevice device = new EntityDevice(message.getData());
            final EntityBundle bundle = new EntityBundle();
            bundle.setString(DATA_DEVICE, device.toString());
            postEvent(EVENT_ON_QUERY_SUCCESS, bundle);
        }
    }

    @Override
    protected void handleAcknowledgement(EntityMessage message) {
        super.handleAcknowledgement(message);

        if ((message.getSourcePort() == 0)
                && (message.getParameter() == ParameterSystem.PARAM_DEVICE)
                && (message.getSourceAddress() >= 0)
                && (message.getSourceAddress() <= 6)) {
            final EntityBundle bundle = new EntityBundle();
            // Listeners learn only which address acknowledged, not the new model.
            bundle.setInt(DATA_ADDRESS, message.getSourceAddress());
            postEvent(EVENT_ON_MODEL_CHANGED, bundle);
        }
    }
}
