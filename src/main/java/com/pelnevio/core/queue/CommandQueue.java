/*
 * Boluses go to one worker thread, so deliveries never overlap and run in the order they were
 * queued. The caller learns the outcome only through the callback, which runs on that worker
 * thread.
 */
package com.pelnevio.core.queue;

import com.pelnevio.core.ConfigBuilder.ConfigBuilderPlugin;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.data.PumpEnactResult;
import com.pelnevio.core.interfaces.PumpInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs pump commands one at a time, off the caller's thread, on the active pump. */
public class CommandQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public boolean bolus(final DetailedBolusInfo detailedBolusInfo, final Callback callback) {
        executor.execute(() -> {
            // The pump is looked up when the command runs, not when it was queued.
            PumpInterface pump = ConfigBuilderPlugin.getPlugin().getActivePump();
            PumpEnactResult result = pump == null ? new PumpEnactResult(false, "no pump") : pump.deliverTreatment(detailedBolusInfo);
            // A null callback is allowed; the result is then dropped.
            if (callback != null) {
                callback.result = result;
                callback.run();
            }
        });
        // True means only that the command was queued; success or failure arrives later in
        // callback.result.
        return true;
    }
}
