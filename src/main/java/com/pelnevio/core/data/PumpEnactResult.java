/*
 * Outcome of a pump command: whether it succeeded, plus a message.
 */
package com.pelnevio.core.data;

public class PumpEnactResult {
    public boolean success;
    public String comment = "";

    public PumpEnactResult(boolean success, String comment) {
        this.success = success;
        this.comment = comment;
    }
}
