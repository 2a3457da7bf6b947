package com.pelnevio.core.queue;

import com.pelnevio.core.data.PumpEnactResult;

/** Runs when a queued command is done; result tells how it went. */
public abstract class Callback implements Runnable {
    public PumpEnactResult result;
}
