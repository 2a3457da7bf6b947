package com.pelnevio.core.ConfigBuilder;

import com.pelnevio.core.defs.VirtualPumpPlugin;
import com.pelnevio.core.interfaces.PumpInterface;
import com.pelnevio.core.queue.CommandQueue;

/** The core's configuration: the active pump is the virtual pump; one command queue. */
public class ConfigBuilderPlugin {
    private static final ConfigBuilderPlugin plugin = new ConfigBuilderPlugin();
    private final CommandQueue commandQueue = new CommandQueue();

    public static ConfigBuilderPlugin getPlugin() {
        return plugin;
    }

    public PumpInterface getActivePump() {
        return VirtualPumpPlugin.getPlugin();
    }

    public CommandQueue getCommandQueue() {
        return commandQueue;
    }
}
