/*
 * Codes for the device, user and PARAM_USER_FRIEND slots; COUNT_PARAM is one past the last.
 */
package com.zenlator.library.parameter;

public class ParameterSystem {

    public static final int PARAM_DEVICE = 0;
    public static final int PARAM_USER = 1;
    public static final int PARAM_USER_FRIEND = 2;


    public static final int COUNT_PARAM = 3;

}
