/*
 * Integer codes for monitor parameters, parameter indices and events. Several index constants
 * share the values 0 and 1, so an index has meaning only alongside the record it is used with.
 */
package com.zenlator.library.parameter;

public class ParameterMonitor {

    public static final int PARAM_DATETIME = 0;
    public static final int PARAM_HISTORY = 1;


    public static final int PARAMETER_INDEX_BATTERY = 0;

    public static final int PARAMETER_INDEX_GLUCOSE = 0;
    public static final int PARAMETER_INDEX_CARBOHYDRATE = 1;


    public static final int PARAMETER_INDEX_ERROR = 1;


    public static final int PARAMETER_INDEX_BASAL = 0;
    public static final int PARAMETER_INDEX_BOLUS_INTERVAL = 0;

    public static final int PARAMETER_INDEX_BASAL_AMOUNT = 1;
    public static final int PARAMETER_INDEX_BOLUS = 1;
    public static final int PARAMETER_INDEX_INSULIN = 1;


    public static final int EVENT_BATTERY = 0;
    public static final int EVENT_STARTUP = 1;
}
