/*
 * Keeps one periodic task per node address, all run by a process-wide singleton on a single daemon
 * thread. Each tick builds a fresh VehicleCommunication, sends one message and logs a failure
 * instead of stopping. The running map ties addresses to their futures, so startTesterPresent adds
 * at most one task per address, and stopAllTesterPresent cancels and removes them all.
 */
package com.melbevan.dsp.domain.application.services;

import com.melbevan.dsp.domain.vehicle.comms.VehicleCommunication;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps modules in their diagnostic session by sending them TesterPresent (0x3E 0x00) at a fixed
 * period until stopped.
 */
public final class DspTesterPresent {

    private static final Logger LOG = LoggerFactory.getLogger(DspTesterPresent.class);

    private static DspTesterPresent instance;

    private final CommandInvoker commandInvoker;

    /**
     * One daemon thread runs every module's ticks in turn, so a slow send delays the others, and
     * the thread does not keep the JVM alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "DspTesterPresent");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<Integer, ScheduledFuture<?>> running = new ConcurrentHashMap<>();

    private DspTesterPresent(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    /**
     * @param commandInvoker the invoker that reaches the vehicle connection; null takes the
     *     program's own
     */
    public static synchronized DspTesterPresent getInstance(CommandInvoker commandInvoker) {
        // Only the first call's invoker is kept; later arguments are ignored.
        if (instance == null) {
            instance = new DspTesterPresent(commandInvoker);
        }
        return instance;
    }

    /**
     * Starts sending TesterPresent to the module every periodSeconds; a module already kept
     * present is left as it is.
     */
    public void startTesterPresent(int nodeAddress, VehicleNetwork network, int periodSeconds) {
        // computeIfAbsent checks and schedules atomically per address, and the first send happens
        // at once (delay 0). A second start for the same address keeps the first network and
        // period. A periodSeconds of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        running.computeIfAbsent(nodeAddress, address -> scheduler.scheduleAtFixedRate(
                () -> sendTesterPresent(address, network), 0, periodSeconds, TimeUnit.SECONDS));
    }

    /**
     * Stops every TesterPresent started.
     */
    public void stopAllTesterPresent() {
        running.values().removeIf(future -> {
            // cancel(false) lets a send already in progress finish.
            future.cancel(false);
            return true;
        });
    }

    private void sendTesterPresent(int nodeAddress, VehicleNetwork network) {
        // The invoker is resolved on every tick, so with a null invoker CommandHelper's is looked
        // up each time.
        CommandInvoker invoker = commandInvoker != null ? commandInvoker : CommandHelper.getCommandInvoker();
        // The catch keeps the task alive: an exception escaping a fixed-rate task would suppress
        // all its later runs.
        try {
            new VehicleCommunication(invoker).send(new VehicleMessage(network, nodeAddress, new byte[] {0x3E, 0x00}));
        } catch (VehicleCommsException e) {
            LOG.warn("TesterPresent to {} failed", Integer.toHexString(nodeAddress), e);
        }
    }
}
