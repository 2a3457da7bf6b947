/*
 * Requests history records from a remote unit on PORT_MONITOR, sets its clock, and turns the
 * replies into events. queryHistory and setDateTime build messages for the address chosen by
 * setAddress and pass them to handleMessage. handleNotification caches a pushed history from
 * source address 8 or a queried history from addresses 0 to 6 and posts a copy.
 * handleAcknowledgement reports which address answered a date-time change, and the string helpers
 * only format epoch milliseconds.
 */
package com.zenlator.library.presenter;

import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityDateTime;
import com.zenlator.library.entity.EntityHistory;
import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.entity.EntityNumber;
import com.zenlator.library.parameter.ParameterMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Presenter Monitor
 */
public class PresenterMonitor extends PresenterBase {
    /**
     * The history events carry an EntityHistory copy as payload; EVENT_ON_DATE_TIME_CHANGED
     * carries a bundle with DATA_ADDRESS.
     */
    public static final String EVENT_ON_LAST_HISTORY_UPDATED = "event_on_information_updated";
    public static final String EVENT_ON_HISTORY_QUERIED = "event_on_history_queried";
    public static final String EVENT_ON_DATE_TIME_CHANGED = "event_on_date_time_changed";

    public static final String DATA_ADDRESS = "data_address";

    private static final int PORT_MONITOR = 0x05;

    private static PresenterMonitor sPresenterMonitor;

    /**
     * Cached histories; setAddress clears them, and both getters and events hand out copies.
     */
    private int mAddress = 0;
    private EntityHistory mLastHistory = null;
    private EntityHistory mQueriedHistory = null;

    private PresenterMonitor(Callback callback) {
        super(callback);
        reload();

        registerPort(PORT_MONITOR, this);
    }

    /**
     * Get instance
     *
     * @param callback callback
     * @return PresenterMonitor
     */
    public static PresenterMonitor getInstance(Callback callback) {
        if (sPresenterMonitor == null) {
            sPresenterMonitor = new PresenterMonitor(callback);
        }
        // The instance is shared; each call replaces its callback with the one just passed.
        sPresenterMonitor.setCallback(callback);

        return sPresenterMonitor;
    }

    /**
     * Reload
     */
    public void reload() {

    }

    /**
     * Get address
     *
     * @return Address
     */
    public int getAddress() {
        return mAddress;
    }

    /**
     * Get date string
     *
     * @param time Time
     * @param timezone Time zone
     * @param format Format
     * @return Date string
     */
    public String getDateString(long time, TimeZone timezone, String format) {
        // The locale is fixed to English so month and day names do not follow the default locale;
        // a null timezone leaves the formatter's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        if (timezone != null)
            dateFormat.setTimeZone(timezone);
        return dateFormat.format(new Date(time));
    }

    /**
     * Get date string
     *
     * @param time Time
     * @param timezone Time zone
     * @return Date string
     */
    public String getDateString(long time, TimeZone timezone) {
        // M and d are unpadded, so months and days below 10 print as a single digit.
        String dateFormat = "yyyy-M-d";
        return getDateString(time, timezone, dateFormat);
    }

    /**
     * Get date string
     *
     * @param time Time
     * @return Date string
     */
    public String getDateString(long time) {
        return getDateString(time, null);
    }

    /**
     * Get time string
     *
     * @param time Time
     * @param timezone Time zone
     * @return Time string
     */
    public String getTimeString(long time, TimeZone timezone) {
        // Unlike getDateString, this uses the default locale; HH is the 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        if (timezone != null)
            dateFormat.setTimeZone(timezone);
        return dateFormat.format(new Date(time));

    }

    /**
     * Get time string
     *
     * @param time Time
     * @return Time string
     */
    public String getTimeString(long time) {
        return getTimeString(time, null);
    }

    /**
     * Get queried history
     *
     * @return Queried history
     */
    public EntityHistory getQueriedHistory() {
        if (mQueriedHistory != null) {
            // A new EntityHistory built from getAll, so callers get a separate object rather than
            // the cache.
            return new EntityHistory(mQueriedHistory.getAll());
        }

        return null;
    }

    /**
     * Get last history
     *
     * @return Last history
     */
    public EntityHistory getLastHistory() {
        if (mLastHistory != null) {
            return new EntityHistory(mLastHistory.getAll());
        }

        return null;
    }

    /**
     * Set address
     *
     * @param address Address
     */
    public void setAddress(int address) {
        // Addresses above 6 are ignored. Clearing both caches stops a history from the previous
        // address being returned for the new one.
        if (address <= 6) {
            mAddress = address;
            mLastHistory = null;
            mQueriedHistory = null;
        }
    }

    /**
     * Set date time
     *
     * @param entityDateTime Entity date time
     */
    public void setDateTime(EntityDateTime entityDateTime) {
        EntityMessage message = new EntityMessage(9, mAddress, PORT_MONITOR, PORT_MONITOR, EntityMessage.OPERATION_SET, ParameterMonitor.PARAM_DATETIME, entityDateTime.toByteArray());
        handleMessage(message);
    }

    /**
     * Query history
     *
     * @param id History id
     */
    public void queryHistory(int id) {
        // The history id is encoded as a short EntityNumber and sent to the current address.
        EntityMessage message = new EntityMessage(9, mAddress, PORT_MONITOR, PORT_MONITOR, EntityMessage.OPERATION_GET, ParameterMonitor.PARAM_HISTORY, new EntityNumber(EntityNumber.DATA_TYPE_SHORT, id).toByteArray());
        handleMessage(message);
    }

    @Override
    protected void handleNotification(EntityMessage message) {
        super.handleNotification(message);
        if (message.getSourcePort() != PORT_MONITOR) {
            return;
        }

        if (message.getParameter() == ParameterMonitor.PARAM_HISTORY) {
            // Address 8 supplies the last history as a data string; addresses 0 to 6 supply a
            // queried history as raw bytes; any other address is ignored.
            if (message.getSourceAddress() == 8) {
                mLastHistory = new EntityHistory(message.getDataString());
                postEvent(EVENT_ON_LAST_HISTORY_UPDATED, new EntityHistory(mLastHistory.getAll()));
            } else if (message.getSourceAddress() >= 0 && message.getSourceAddress() <= 6) {
                mQueriedHistory = new EntityHistory(message.getData());
                postEvent(EVENT_ON_HISTORY_QUERIED, new EntityHistory(mQueriedHistory.getAll()));
            }
        }
    }

    @Override
    protected void handleAcknowledgement(EntityMessage message) {
        super.handleAcknowledgement(message);
        if (message.getSourcePort() != PORT_MONITOR) {
            return;
        }

        if (message.getParameter() == ParameterMonitor.PARAM_DATETIME) {
            EntityBundle bundle = new EntityBundle();
            // The acknowledgement data is not inspected; the event carries only the responding
            // address.
            bundle.setInt(DATA_ADDRESS, message.getSourceAddress());
            postEvent(EVENT_ON_DATE_TIME_CHANGED, bundle);
        }
    }
}
