/*
 * Keeps the local copy of a delivery unit's mode, basal, bolus and temporary profiles and pump
 * settings, persists them with loadSetting and saveSetting, and exchanges them with the remote
 * side as messages on PORT_DELIVERY, plus occlusion readings on PORT_MOTOR. Set methods stage a
 * change in memory and send an OPERATION_SET message through handleMessage. handleAcknowledgement
 * saves the change and posts a *_CHANGED event when the reply's first data byte is 1. A timeout
 * seen by handleEvent restores values from storage, while notifications pushed by the remote side
 * overwrite the held state, save it and post *_UPDATED events. Callers share one instance from
 * getInstance, whose constructor runs reload so mPumpSetting and mProfileBasal are set before any
 * getter runs.
 */
package com.zenlator.library.presenter;

import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.entity.EntityMessage;
import com.zenlator.library.entity.EntityNumber;
import com.zenlator.library.entity.ProfileBasal;
import com.zenlator.library.entity.ProfileBolus;
import com.zenlator.library.entity.ProfileTemporary;
import com.zenlator.library.entity.Setting;
import com.zenlator.library.parameter.ParameterDelivery;

import java.text.DecimalFormat;

/**
 * Presenter Delivery
 */
public class PresenterDelivery extends PresenterBase {
    /**
     * *_CHANGED events follow a successful acknowledgement of a request sent from here; *_UPDATED
     * events follow a notification pushed by the remote side.
     */
    public static final String EVENT_ON_SETTING_CHANGED = "event_on_setting_changed";
    public static final String EVENT_ON_MODE_CHANGED = "event_on_mode_changed";
    public static final String EVENT_ON_MODE_UPDATED = "event_on_mode_updated";
    public static final String EVENT_ON_BASAL_PROFILE_CHANGED = "event_on_basal_profile_changed";
    public static final String EVENT_ON_BASAL_PROFILE_UPDATED = "event_on_basal_profile_updated";
    public static final String EVENT_ON_BOLUS_PROFILE_CHANGED = "event_on_bolus_profile_changed";
    public static final String EVENT_ON_BOLUS_PROFILE_UPDATED = "event_on_bolus_profile_updated";
    public static final String EVENT_ON_TEMPORARY_PROFILE_CHANGED = "event_on_temporary_profile_changed";
    public static final String EVENT_ON_TEMPORARY_PROFILE_UPDATED = "event_on_temporary_profile_updated";
    public static final String EVENT_ON_OCCLUSION_UPDATED = "presenter_delivery_event_on_occlusion_updated";
    public static final String EVENT_ON_REWINDING_CHANGED = "event_on_rewinding_changed";
    public static final String EVENT_ON_PRIMING_CHANGED = "event_on_priming_changed";

    /**
     * Bundle keys: DATA_MODE rides on EVENT_ON_MODE_UPDATED and DATA_OCCLUSION on
     * EVENT_ON_OCCLUSION_UPDATED.
     */
    public static final String DATA_MODE = "data_mode";
    public static final String DATA_OCCLUSION = "data_occlusion";

    /**
     * Indices 1 to 8 map to fields of mPumpSetting and must stay at or below
     * SETTING_INDEX_BOLUS_AMOUNT_LIMIT, because setSetting uses that bound to decide when to send
     * the whole pump setting; 9 to 11 live in separate fields.
     */
    public static final int SETTING_INDEX_EXPIRATION_TIME = 0x01;
    public static final int SETTING_INDEX_AUTO_OFF_TIME = 0x02;
    public static final int SETTING_INDEX_RESERVOIR_LOW_LIMIT = 0x03;
    public static final int SETTING_INDEX_QUICK_BOLUS_STEP = 0x04;
    public static final int SETTING_INDEX_OCCLUSION_LIMIT = 0x05;
    public static final int SETTING_INDEX_UNIT_AMOUNT = 0x06;
    public static final int SETTING_INDEX_BASAL_RATE_LIMIT = 0x07;
    public static final int SETTING_INDEX_BOLUS_AMOUNT_LIMIT = 0x08;
    public static final int SETTING_INDEX_BOLUS_STEP = 0x09;
    public static final int SETTING_INDEX_BOLUS_RATIO = 0x0A;
    public static final int SETTING_INDEX_ACKNOWLEDGEMENT = 0x0B;

    public static final int SWITCH_OFF = 0;

    /**
     * Persistence keys: profiles and the pump setting are stored as byte arrays, mode, bolus step,
     * ratio and acknowledgement as ints.
     */
    private static final String SETTING_MODE = "setting_mode";
    private static final String SETTING_BASAL_PROFILE = "setting_basal_profile";
    private static final String SETTING_TEMPORARY_PROFILE = "setting_temporary_profile";
    private static final String SETTING_BOLUS_PROFILE = "setting_bolus_profile";
    private static final String SETTING_PUMP_SETTING = "setting_pump_setting";
    private static final String SETTING_BOLUS_STEP = "setting_bolus_step";
    private static final String SETTING_BOLUS_RATIO = "setting_bolus_ratio";
    private static final String SETTING_ACKNOWLEDGEMENT = "setting_acknowledgement";

    /**
     * Parameter id on PORT_MOTOR that checkOcclusion requests and handleNotification matches in
     * the motor branch.
     */
    private static final int PARAMETER_MOTOR_OCCLUSION = 2;

    private static final int AUTO_OFF_TIME_DEFAULT = SWITCH_OFF;
    private static final int RESERVOIR_LOW_LIMIT_DEFAULT = 10000;
    private static final int QUICK_BOLUS_STEP_DEFAULT = 1000;
    private static final int BASAL_RATE_LIMIT_DEFAULT = 1500;
    private static final int BOLUS_AMOUNT_LIMIT_DEFAULT = 10000;

    private static final int BOLUS_STEP_DEFAULT = 100;
    private static final int BOLUS_RATIO_DEFAULT = 1;
    private static final int ACKNOWLEDGEMENT_DEFAULT = 1;

    private static final int BASE_BASAL_RATE_DEFAULT = 500;

    private static final int PORT_DELIVERY = 0x04;
    private static final int PORT_MOTOR = 0x15;

    private static PresenterDelivery sPresenterDelivery;

    private int mAddress = 0;
    /**
     * mMode is the confirmed mode; mModeNew holds the value requested by setMode until an
     * acknowledgement commits it or a timeout resets it from storage.
     */
    private int mMode = 3;
    private int mModeNew = 3;
    private int mSettingBolusStep = BOLUS_STEP_DEFAULT;
    private int mSettingBolusRatio = BOLUS_RATIO_DEFAULT;
    private int mSettingAcknowledgement = ACKNOWLEDGEMENT_DEFAULT;
    private int mOcclusion = 0;

    /**
     * Committed profiles; bolus and temporary stay null until stored or first reported. The *New
     * fields are staging objects reused by each set call and copied into the committed ones on
     * success.
     */
    private ProfileBasal mProfileBasal = null;
    private ProfileTemporary mProfileTemporary = null;
    private ProfileTemporary mProfileTemporaryNew = null;
    private ProfileBolus mProfileBolus = null;
    private ProfileBolus mProfileBolusNew = null;
    private Setting mPumpSetting = null;

    private PresenterDelivery(Callback callback) {
        super(callback);
        reload();

        registerPort(PORT_DELIVERY, this);
    }

    /**
     * Get instance
     *
     * @param callback callback
     * @return PresenterDelivery
     */
    public static PresenterDelivery getInstance(Callback callback) {
        // Created on the first call; every later call reuses the instance but swaps in the
        // callback just passed.
        if (sPresenterDelivery == null) {
            sPresenterDelivery = new PresenterDelivery(callback);
        }
        sPresenterDelivery.setCallback(callback);

        return sPresenterDelivery;
    }

    /**
     * Reload settings
     */
    public void reload() {
        // An unstored mode loads as 3, the same value setMode refuses to send.
        mMode = loadSetting(SETTING_MODE, 3);
        mSettingBolusStep = loadSetting(SETTING_BOLUS_STEP, BOLUS_STEP_DEFAULT);
        mSettingBolusRatio = loadSetting(SETTING_BOLUS_RATIO, BOLUS_RATIO_DEFAULT);
        mSettingAcknowledgement = loadSetting(SETTING_ACKNOWLEDGEMENT, ACKNOWLEDGEMENT_DEFAULT);

        if (mProfileBasal == null) {
            mProfileBasal = new ProfileBasal();
        }

        // With no stored basal profile, every one of the PROFILE_COUNT slots gets
        // BASE_BASAL_RATE_DEFAULT (500) and that default is saved, so the next reload finds stored
        // bytes.
        byte[] basalProfile = loadSetting(SETTING_BASAL_PROFILE, (byte[]) null);
        mProfileBasal = new ProfileBasal(basalProfile);
        if (basalProfile == null) {
            for (int i = 0; i < ProfileBasal.PROFILE_COUNT; i++) {
                mProfileBasal.setAmount(i, BASE_BASAL_RATE_DEFAULT);
            }
            saveSetting(SETTING_BASAL_PROFILE, mProfileBasal.toByteArray());
        }

        // Bolus and temporary profiles get no defaults: null here means nothing stored, and their
        // getters then return null.
        byte[] bolusProfile = loadSetting(SETTING_BOLUS_PROFILE, (byte[]) null);
        if (bolusProfile != null) {
            mProfileBolus = new ProfileBolus(bolusProfile);
        } else {
            mProfileBolus = null;
        }

        byte[] temporaryProfile = loadSetting(SETTING_TEMPORARY_PROFILE, (byte[]) null);
        if (temporaryProfile != null) {
            mProfileTemporary = new ProfileTemporary(temporaryProfile);
        } else {
            mProfileTemporary = null;
        }

        byte[] pumpSetting = loadSetting(SETTING_PUMP_SETTING, (byte[]) null);
        // First run: five fields get defaults and the result is saved; expiration time, occlusion
        // limit and unit amount keep whatever new Setting() holds.
        if (pumpSetting == null) {
            mPumpSetting = new Setting();
            mPumpSetting.setAutoOffTime(AUTO_OFF_TIME_DEFAULT);
            mPumpSetting.setReservoirLowLimit(RESERVOIR_LOW_LIMIT_DEFAULT);
            mPumpSetting.setQuickBolusStep(QUICK_BOLUS_STEP_DEFAULT);
            mPumpSetting.setBasalRateLimit(BASAL_RATE_LIMIT_DEFAULT);
            mPumpSetting.setBolusAmountLimit(BOLUS_AMOUNT_LIMIT_DEFAULT);
            saveSetting(SETTING_PUMP_SETTING, mPumpSetting.toByteArray());
        } else {
            mPumpSetting = new Setting(pumpSetting);
        }
    }

    /**
     * Formats a device count with three decimals. Example: 10 rounds up to 12, times 25 is 300,
     * divided by 4000 gives "0.075"; 160 gives 160 * 25 / 4000 = "1.000". The rounding and
     * multiplying happen in int before the result is widened to double.
     */
    public String getInsulinValue(int value) {
        final int STEP = 4;
        final int DIVIDE = 1000 * 4;

        // Round up to a multiple of STEP before scaling
        double temp = ((value + STEP - 1) / STEP) * STEP * 25;
        // Dividing the double keeps the fraction that int division would drop.
        temp = temp / DIVIDE;

        final String format = "0.000";

        return new DecimalFormat(format).format(temp);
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
     * Get mode
     *
     * @return Mode
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Get basal profile
     *
     * @return Basal profile
     */
    public ProfileBasal getBasalProfile() {
        // Returns a separate instance rebuilt from the serialized bytes rather than the held
        // field.
        return new ProfileBasal(mProfileBasal.toByteArray());
    }

    /**
     * Get bolus profile
     *
     * @return Bolus profile
     */
    public ProfileBolus getBolusProfile() {
        if (mProfileBolus == null) {
            return null;
        }

        return new ProfileBolus(mProfileBolus.toByteArray());
    }

    /**
     * Get temporary profile
     *
     * @return Temporary profile
     */
    public ProfileTemporary getTemporaryProfile() {
        if (mProfileTemporary == null) {
            return null;
        }

        return new ProfileTemporary(mProfileTemporary.toByteArray());
    }

    /**
     * Get setting
     *
     * @param index Index
     * @return Value
     */
    public int getSetting(int index) {
        // Indices outside 1 to 11 fall to default and return 0.
        int value = 0;

        switch (index) {
            case SETTING_INDEX_EXPIRATION_TIME:
                value = mPumpSetting.getExpirationTime();
                break;
            case SETTING_INDEX_AUTO_OFF_TIME:
                value = mPumpSetting.getAutoOffTime();
                break;
            case SETTING_INDEX_RESERVOIR_LOW_LIMIT:
                value = mPumpSetting.getReservoirLowLimit();
                break;
            case SETTING_INDEX_QUICK_BOLUS_STEP:
                value = mPumpSetting.getQuickBolusStep();
                break;
            case SETTING_INDEX_OCCLUSION_LIMIT:
                value = mPumpSetting.getOcclusionLimit();
                break;
            case SETTING_INDEX_UNIT_AMOUNT:
                value = mPumpSetting.getUnitAmount();
                break;
            case SETTING_INDEX_BASAL_RATE_LIMIT:
                value = mPumpSetting.getBasalRateLimit();
                break;
            case SETTING_INDEX_BOLUS_AMOUNT_LIMIT:
                value = mPumpSetting.getBolusAmountLimit();
                break;
            case SETTING_INDEX_BOLUS_STEP:
                value = mSettingBolusStep;
                break;
            case SETTING_INDEX_BOLUS_RATIO:
                value = mSettingBolusRatio;
                break;
            case SETTING_INDEX_ACKNOWLEDGEMENT:
                value = mSettingAcknowledgement;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Get occlusion
     *
     * @return Occlusion
     */
    public int getOcclusion() {
        return mOcclusion;
    }

    /**
     * Set address
     *
     * @param address Address
     */
    public void setAddress(int address) {
        mAddress = address;
    }

    /**
     * Set mode
     *
     * @param mode Mode
     */
    public void setMode(int mode) {
        // Values of 3 or more return without staging or sending anything.
        if (mode >= 3) {
            return;
        }

        mModeNew = mode;

        final int PARAMETER_MODE = 0x00;
        setRemoteParameter(PARAMETER_MODE, new EntityNumber(EntityNumber.DATA_TYPE_INT, mode).toByteArray());
    }

    /**
     * Set basal profile
     *
     * @param amounts Amounts
     */
    public void setBasalProfile(int[] amounts) {
        // Changes mProfileBasal in memory before the remote answers; a successful acknowledgement
        // saves it, and a timeout makes handleEvent reload the stored bytes.
        mProfileBasal.setAmount(amounts, 50);

        setRemoteParameter(ParameterDelivery.PARAM_PROFILE_BASAL, mProfileBasal.toByteArray());
    }

    /**
     * Set bolus profile
     *
     * @param amount Amount
     * @param limit Amount below which nothing goes into the first part
     * @param duration Duration
     */
    public void setBolusProfile(int amount, int limit, int duration) {
        if (mProfileBolusNew == null) {
            mProfileBolusNew = new ProfileBolus();
        }

        // Rounds the amount up to a multiple of 25 and splits it. Example: amount 1030 and limit
        // 500 give rounded 1050, a first part of 550 and a second part of 500. When rounded is at
        // most limit, the first part is 0 and the whole amount goes to the second part.
        int rounded = ((amount + 25 - 1) / 25) * 25;
        int splitted = 0;

        if (rounded > limit) {
            splitted = rounded - limit;
        }

        // Adding 25 and then computing ((x - 1) / 25) * 25 rounds rounded - limit up to a multiple
        // of 25: with limit 510, 540 becomes 550.
        splitted += 25;

        int immediate = ((splitted - 1) / 25) * 25;

        splitted = rounded - immediate;

        // dia is immediate / 50 rounded up; above 1 it is multiplied by the bolus ratio and
        // lowered by one when the quotient is at most 11200. Example: immediate 100 and ratio 3
        // give 2, then 6, then 1440000 / 150 = 9600, so 5. With immediate 550 and ratio 1, 7920000
        // / 275 = 28800 keeps 11.
        int dia = ((immediate + 25 * 2 - 1) / (25 * 2));
        if (dia > 1) {
            dia *= mSettingBolusRatio;
            if ((immediate * 4 * 60 * 60) / (dia * 25) <= 2800 * 4) {
                dia--;
            }
        }

        // Slot 0 gets the first part with dia as its interval; slot 1 gets the remainder with the
        // caller's duration.
        mProfileBolusNew.setInterval(0, dia);
        mProfileBolusNew.setAmount(0, immediate);

        mProfileBolusNew.setInterval(1, duration);
        mProfileBolusNew.setAmount(1, splitted);

        setRemoteParameter(ParameterDelivery.PARAM_PROFILE_BOLUS, mProfileBolusNew.toByteArray());
    }

    /**
     * Set temporary profile
     *
     * @param percentAbsolute Percent or absolute amount
     * @param duration Duration
     * @param absolute Is absolute
     */
    public void setTemporaryProfile(int percentAbsolute, int duration, boolean absolute) {
        int amount = percentAbsolute;
        // A positive absolute value gets its sign bit set: subtracting 0x80000000
        // (Integer.MIN_VALUE) wraps, so 100 becomes 0x80000064. Zero or negative values go out
        // unchanged.
        if (absolute) {
            if (percentAbsolute > 0) {
                amount = percentAbsolute - 0x80000000;
            }
        } else {
            // Rounds up to a multiple of 25, then scales by duration / 3600. Example: 110 with
            // duration 1800 gives 125, then 225000 / 3600 = 62, because int division drops the .5.
            final int ROUND = 25;

            amount = percentAbsolute + ROUND;

            amount = ((amount - 1) / ROUND) * ROUND;
            amount = (amount * duration) / 3600;
        }

        if (mProfileTemporaryNew == null) {
            mProfileTemporaryNew = new ProfileTemporary();
        }

        // Only slot 0 is written; other slots of the reused staging object keep earlier values.
        mProfileTemporaryNew.setAmount(0, amount);
        mProfileTemporaryNew.setInterval(0, duration);

        setRemoteParameter(ParameterDelivery.PARAM_PROFILE_TEMPORARY, mProfileTemporaryNew.toByteArray());
    }

    /**
     * Set setting
     *
     * @param index Index
     * @param value Value
     */
    public void setSetting(int index, int value) {
        // Stores the value in the field that getSetting reads, then chooses below how to send it.
        switch (index) {
            case SETTING_INDEX_EXPIRATION_TIME:
                mPumpSetting.setExpirationTime(value);
                break;
            case SETTING_INDEX_AUTO_OFF_TIME:
                mPumpSetting.setAutoOffTime(value);
                break;
            case SETTING_INDEX_RESERVOIR_LOW_LIMIT:
                mPumpSetting.setReservoirLowLimit(value);
                break;
            case SETTING_INDEX_QUICK_BOLUS_STEP:
                mPumpSetting.setQuickBolusStep(value);
                break;
            case SETTING_INDEX_OCCLUSION_LIMIT:
                mPumpSetting.setOcclusionLimit(value);
                break;
            case SETTING_INDEX_UNIT_AMOUNT:
                mPumpSetting.setUnitAmount(value);
                break;
            case SETTING_INDEX_BASAL_RATE_LIMIT:
                mPumpSetting.setBasalRateLimit(value);
                break;
            case SETTING_INDEX_BOLUS_AMOUNT_LIMIT:
                mPumpSetting.setBolusAmountLimit(value);
                break;
            case SETTING_INDEX_BOLUS_STEP:
                // The bolus step is saved at once and never sent remotely; control falls through
                // to the event post after the if-chain.
                mSettingBolusStep = value;
                saveSetting(SETTING_BOLUS_STEP, mSettingBolusStep);

                break;
            case SETTING_INDEX_BOLUS_RATIO:
                // Ratio and acknowledgement stay unsaved until handleAcknowledgement saves them; a
                // timeout restores the stored value.
                mSettingBolusRatio = value;

                break;
            case SETTING_INDEX_ACKNOWLEDGEMENT:
                mSettingAcknowledgement = value;

                break;
            default:
                // An unknown index changes nothing, sends nothing and posts no event.
                return;
        }

        // For pump-setting indices the whole Setting is sent and EVENT_ON_SETTING_CHANGED is
        // posted now, and again when the acknowledgement arrives.
        if (index <= SETTING_INDEX_BOLUS_AMOUNT_LIMIT) {
            setRemoteParameter(ParameterDelivery.PARAM_SETTING, mPumpSetting.toByteArray());
        } else if (index == SETTING_INDEX_BOLUS_RATIO) {
            setRemoteParameter(ParameterDelivery.PARAM_BOLUS_RATIO, new EntityNumber(EntityNumber.DATA_TYPE_INT, mSettingBolusRatio).toByteArray());

            return;
        } else if (index == SETTING_INDEX_ACKNOWLEDGEMENT) {
            setRemoteParameter(ParameterDelivery.PARAM_ACKNOWLEDGEMENT, new EntityNumber(EntityNumber.DATA_TYPE_INT, mSettingAcknowledgement).toByteArray());

            return;
        }

        postEvent(EVENT_ON_SETTING_CHANGED, null);
    }

    /**
     * Set rewinding
     *
     * @param amount Amount
     */
    public void setRewinding(int amount) {
        // Scales by 4/25 with int truncation: 1000 becomes 160, and 30 becomes 120 / 25 = 4.
        amount = (amount * 4) / 25;

        setRemoteParameter(ParameterDelivery.PARAM_REWINDING, new EntityNumber(EntityNumber.DATA_TYPE_INT, amount).toByteArray());
    }

    /**
     * Set priming
     *
     * @param amount Amount
     */
    public void setPriming(int amount) {
        // Same 4/25 scaling as setRewinding, sent under PARAM_PRIMING.
        amount = (amount * 4) / 25;

        setRemoteParameter(ParameterDelivery.PARAM_PRIMING, new EntityNumber(EntityNumber.DATA_TYPE_INT, amount).toByteArray());
    }

    /**
     * Check mode
     */
    public void checkMode() {
        // Read requests carry no data; replies arrive through handleNotification, which stores the
        // result and posts the *_UPDATED event.
        final int PARAMETER_MODE = 0x00;
        getRemoteParameter(PARAMETER_MODE, null);
    }

    /**
     * Check basal profile
     */
    public void checkBasalProfile() {
        getRemoteParameter(ParameterDelivery.PARAM_PROFILE_BASAL, null);
    }

    /**
     * Check bolus profile
     */
    public void checkBolusProfile() {
        getRemoteParameter(ParameterDelivery.PARAM_PROFILE_BOLUS, null);
    }

    /**
     * Check temporary profile
     */
    public void checkTemporaryProfile() {
        getRemoteParameter(ParameterDelivery.PARAM_PROFILE_TEMPORARY, null);
    }

    /**
     * Check occlusion
     */
    public void checkOcclusion() {
        // Addressed to PORT_MOTOR rather than PORT_DELIVERY; the reply is handled in the
        // PORT_MOTOR branch of handleNotification.
        EntityMessage message = new EntityMessage(9, mAddress, PORT_DELIVERY,
                PORT_MOTOR, EntityMessage.OPERATION_GET, PARAMETER_MOTOR_OCCLUSION, (byte[]) null);

        handleMessage(message);
    }

    @Override
    protected void handleEvent(EntityMessage message) {
        // Only timeouts are handled here: each case reloads the stored value so memory matches the
        // last saved state.
        super.handleEvent(message);

        if (message.getEvent() != EntityMessage.EVENT_TIMEOUT) {
            return;
        }

        switch (message.getParameter()) {
            case ParameterDelivery.PARAM_ACKNOWLEDGEMENT:
                mSettingAcknowledgement = loadSetting(SETTING_ACKNOWLEDGEMENT, ACKNOWLEDGEMENT_DEFAULT);
                break;
            case ParameterDelivery.PARAM_BOLUS_RATIO:
                mSettingBolusRatio = loadSetting(SETTING_BOLUS_RATIO, BOLUS_RATIO_DEFAULT);
                break;
            case ParameterDelivery.PARAM_SETTING:
                mPumpSetting.fromByteArray(loadSetting(SETTING_PUMP_SETTING, (byte[]) null));
                break;
            case ParameterDelivery.PARAM_PROFILE_TEMPORARY:
                if (mProfileTemporaryNew != null) {
                    mProfileTemporaryNew.fromByteArray(loadSetting(SETTING_TEMPORARY_PROFILE, (byte[]) null));
                }
                break;
            case ParameterDelivery.PARAM_PROFILE_BOLUS:
                if (mProfileBolusNew != null) {
                    mProfileBolusNew.fromByteArray(loadSetting(SETTING_BOLUS_PROFILE, (byte[]) null));
                }
                break;
            case ParameterDelivery.PARAM_PROFILE_BASAL:
                mProfileBasal.fromByteArray(loadSetting(SETTING_BASAL_PROFILE, (byte[]) null));
                break;
            case ParameterDelivery.PARAM_MODE:
                // Only the staged mode is reset; the confirmed mMode is untouched.
                mModeNew = loadSetting(SETTING_MODE, 3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleNotification(EntityMessage message) {
        super.handleNotification(message);

        // Delivery-port notifications replace the held value, save it and post *_UPDATED; the mode
        // event also carries the new mode under DATA_MODE.
        if (message.getSourcePort() == PORT_DELIVERY) {
            switch (message.getParameter()) {
                case ParameterDelivery.PARAM_MODE:
                    mMode = new EntityNumber(EntityNumber.DATA_TYPE_INT, message.getData()).getValue();
                    saveSetting(SETTING_MODE, mMode);

                    EntityBundle bundle = new EntityBundle();
                    bundle.setInt(DATA_MODE, mMode);
                    postEvent(EVENT_ON_MODE_UPDATED, bundle);
                    break;
                case ParameterDelivery.PARAM_PROFILE_BASAL:
                    mProfileBasal = new ProfileBasal(message.getData());
                    saveSetting(SETTING_BASAL_PROFILE, mProfileBasal.toByteArray());

                    postEvent(EVENT_ON_BASAL_PROFILE_UPDATED, null);
                    break;
                case ParameterDelivery.PARAM_PROFILE_BOLUS:
                    mProfileBolus = new ProfileBolus(message.getData());
                    saveSetting(SETTING_BOLUS_PROFILE, mProfileBolus.toByteArray());

                    postEvent(EVENT_ON_BOLUS_PROFILE_UPDATED, null);
                    break;
                case ParameterDelivery.PARAM_PROFILE_TEMPORARY:
                    mProfileTemporary = new ProfileTemporary(message.getData());
                    saveSetting(SETTING_TEMPORARY_PROFILE, mProfileTemporary.toByteArray());

                    postEvent(EVENT_ON_TEMPORARY_PROFILE_UPDATED, null);
                    break;
                default:
                    break;
            }
        }

        // Occlusion is kept only in memory and published under DATA_OCCLUSION; it is never saved.
        if (message.getSourcePort() == PORT_MOTOR) {
            if (message.getParameter() == PARAMETER_MOTOR_OCCLUSION) {
                mOcclusion = new EntityNumber(EntityNumber.DATA_TYPE_INT, message.getData()).getValue();

                EntityBundle bundle = new EntityBundle();
                bundle.setInt(DATA_OCCLUSION, mOcclusion);
                postEvent(EVENT_ON_OCCLUSION_UPDATED, bundle);
            }
        }
    }

    @Override
    protected void handleAcknowledgement(EntityMessage message) {
        super.handleAcknowledgement(message);

        // A refusal was posted as a remote fail by the base: nothing is committed
        if ((message.getSourcePort() == PORT_DELIVERY) && (message.getData()[0] == 1)) {
            switch (message.getParameter()) {
                case ParameterDelivery.PARAM_MODE:
                    mMode = mModeNew;
                    saveSetting(SETTING_MODE, mMode);

                    postEvent(EVENT_ON_MODE_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_PROFILE_BASAL:
                    saveSetting(SETTING_BASAL_PROFILE, mProfileBasal.toByteArray());

                    postEvent(EVENT_ON_BASAL_PROFILE_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_PROFILE_BOLUS:
                    // A first success creates the committed bolus profile that reload left null.
                    if (mProfileBolus == null) {
                        mProfileBolus = new ProfileBolus();
                    }

                    // A slot is copied when its staged amount is positive or its interval is at
                    // most 0. A slot with zero amount and a positive interval, such as slot 1
                    // after setBolusProfile(0, limit, 30), keeps its earlier committed values.
                    for (int i = 0; i < ProfileBolus.PROFILE_COUNT; i++) {
                        if ((mProfileBolusNew.getAmount(i) > 0) || (mProfileBolusNew.getInterval(i) <= 0)) {
                            mProfileBolus.setAmount(i, mProfileBolusNew.getAmount(i));
                            mProfileBolus.setInterval(i, mProfileBolusNew.getInterval(i));
                        }
                    }
                    saveSetting(SETTING_BOLUS_PROFILE, mProfileBolus.toByteArray());

                    postEvent(EVENT_ON_BOLUS_PROFILE_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_PROFILE_TEMPORARY:
                    if (mProfileTemporary == null) {
                        mProfileTemporary = new ProfileTemporary();
                    }

                    // The whole staged temporary profile is copied through its bytes, unlike the
                    // slot-wise bolus merge.
                    mProfileTemporary.fromByteArray(mProfileTemporaryNew.toByteArray());

                    saveSetting(SETTING_TEMPORARY_PROFILE, mProfileTemporary.toByteArray());

                    postEvent(EVENT_ON_TEMPORARY_PROFILE_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_SETTING:
                    saveSetting(SETTING_PUMP_SETTING, mPumpSetting.toByteArray());

                    postEvent(EVENT_ON_SETTING_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_BOLUS_RATIO:
                    saveSetting(SETTING_BOLUS_RATIO, mSettingBolusRatio);

                    postEvent(EVENT_ON_SETTING_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_ACKNOWLEDGEMENT:
                    saveSetting(SETTING_ACKNOWLEDGEMENT, mSettingAcknowledgement);

                    postEvent(EVENT_ON_SETTING_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_REWINDING:
                    // Rewinding and priming keep no state; success only posts their event.
                    postEvent(EVENT_ON_REWINDING_CHANGED, null);
                    break;
                case ParameterDelivery.PARAM_PRIMING:
                    postEvent(EVENT_ON_PRIMING_CHANGED, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set remote parameter
     *
     * @param parameter Parameter
     * @param data Data
     */
    private void setRemoteParameter(int parameter, byte[] data) {
        // Source and destination port are both PORT_DELIVERY, so the handlers recognise replies by
        // a source port of PORT_DELIVERY; the base handleMessage does the sending.
        EntityMessage message = new EntityMessage(9, mAddress, PORT_DELIVERY, PORT_DELIVERY, EntityMessage.OPERATION_SET, parameter, data);

        handleMessage(message);
    }

    /**
     * Get remote parameter
     *
     * @param parameter Parameter
     * @param data Data
     */
    private void getRemoteParameter(int parameter, byte[] data) {
        EntityMessage message = new EntityMessage(9, mAddress, PORT_DELIVERY, PORT_DELIVERY, EntityMessage.OPERATION_GET, parameter, data);

        handleMessage(message);
    }
}
