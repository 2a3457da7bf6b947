package com.pelnevio.core.utils;

public class SafeParse {
    /** Parses a number, accepting a decimal comma; null or bad text gives 0. */
    public static Double stringToDouble(String input) {
        if (input == null) return 0d;
        try {
            return Double.parseDouble(input.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
