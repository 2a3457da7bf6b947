/*
 * Integer codes for the idle, broadcast and connected link states and for three parameter slots,
 * with a count for each set.
 */
package com.zenlator.library.parameter;

public class ParameterComm {
    public static final int STATE_IDLE = 0;
    public static final int STATE_BROADCAST = 1;
    public static final int STATE_CONNECTED = 2;



    public static final int PARAM_STATE = 0;
    public static final int PARAM_SIGNAL = 1;
    public static final int PARAM_COMMAND = 2;


    public static final int COUNT_STATE = 3;
    public static final int COUNT_PARAM = 3;

}
