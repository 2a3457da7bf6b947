/*
 * Integer codes for delivery modes, parameter slots, events and acknowledgement styles, plus
 * numeric limits and step sizes for amounts and profiles. Each COUNT_ constant equals the number
 * of codes in its group, which is one past the highest code.
 */
package com.zenlator.library.parameter;

public class ParameterDelivery
{
    public static final int MODE_SUSPEND = 0;
    public static final int MODE_DELIVER = 1;
    public static final int MODE_STOP = 2;
    /**
     * Modes take the values 0 to 2, so 3 is both the count and an exclusive upper bound for a mode
     * index.
     */
    public static final int COUNT_MODE = 3;


    public static final int PARAM_MODE = 0;
    public static final int PARAM_BUSY = 1;
    public static final int PARAM_PROFILE_BASAL = 2;
    public static final int PARAM_PROFILE_BOLUS = 3;
    public static final int PARAM_PROFILE_TEMPORARY = 4;
    public static final int PARAM_SETTING = 5;
    public static final int PARAM_REWINDING = 6;
    public static final int PARAM_PRIMING = 7;
    public static final int PARAM_UNIT = 8;
    public static final int PARAM_OCCLUSION = 9;
    public static final int PARAM_BOLUS_RATIO = 10;
    public static final int PARAM_ACKNOWLEDGEMENT = 11;
    public static final int PARAM_PROFILE_PULSE = 12;


    /**
     * PARAM_ codes run from 0 to 12 with no gaps, so 13 slots cover them all.
     */
    public static final int COUNT_PARAM = 13;


    public static final int EVENT_NEW_RATE = 0;
    public static final int EVENT_RESERVOIR = 1;
    public static final int EVENT_OCCLUSION = 2;
    public static final int EVENT_ENCODER = 3;
    public static final int EVENT_EXPIRATION = 4;
    public static final int EVENT_SUSPEND = 5;
    public static final int EVENT_AUTO_OFF = 6;
    public static final int EVENT_PRIMING = 7;
    public static final int EVENT_REWINDING = 8;
    public static final int EVENT_QUICK_BOLUS = 9;


    /**
     * Events run from 0 to 9, giving ten.
     */
    public static final int COUNT_EVENT = 10;
    public static final int RESERVOIR_AMOUNT_MAX = 200000;
    public static final int BOLUS_EXTENDED_RATE_MAX = 11200;
    public static final float PROFILE_AMOUNT_RATIO = 1000.0f;
    public static final int PROFILE_INSULIN_MIN = 25;
    public static final int PROFILE_INSULIN_UNIT = 50;
    /**
     * Each minimum here is half of its unit: 25 of 50, and 4 of 8.
     */
    public static final int PROFILE_STEP_MIN = 4;
    public static final int PROFILE_STEP_UNIT = 8;

    public static final int ACKNOWLEDGEMENT_NONE = 0;
    public static final int ACKNOWLEDGEMENT_SOUND = 1;
    public static final int ACKNOWLEDGEMENT_VIBRATION = 2;
    /**
     * The combined value 3 equals ACKNOWLEDGEMENT_SOUND | ACKNOWLEDGEMENT_VIBRATION.
     */
    public static final int ACKNOWLEDGEMENT_SOUND_VIBRATION = 3;
}
