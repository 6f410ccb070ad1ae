/*
 * Keeps TesterPresent going for one ECU by scheduling 3E and a sub-function at a fixed rate on a
 * timer thread shared by every instance. start replaces any running schedule and sends the first
 * request at once; stop cancels it.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.mgmt;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.TesterPresent;

/**
 * Sends TesterPresent (0x3E 0x00, ISO 14229 and GDS alike) every period until stopped.
 */
public class TesterPresentImpl extends AbstractActiveService implements TesterPresent,
        com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt.TesterPresent {

    private static final Logger LOG = LoggerFactory.getLogger(TesterPresentImpl.class);
    /**
     * One daemon thread serves all instances, so it does not keep the JVM alive, and a slow send
     * delays the sends for every other ECU.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "tester-present");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Guarded by the instance's monitor through the synchronized start and stop.
     */
    private ScheduledFuture<?> task;

    public TesterPresentImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public synchronized void start(final Time period) {
        // Cancelling first means one instance never has two schedules running.
        stop();
        final long millis = period.getAmountAs(TimeUnit.MILLISECONDS);
        // A period that comes to zero milliseconds makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        task = TIMER.scheduleAtFixedRate(() -> {
            try {
                transact(new byte[] {0x3E, subfunction(0)}, message -> new SimpleDataResponseImpl<>(message[0]));
            } catch (VciDeviceException e) {
                LOG.debug("TesterPresent to 0x{} failed", Long.toHexString(factory.getTargetAddress()), e);
            }
        }, 0, millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stop() {
        if (task != null) {
            // false lets a send already in progress finish.
            task.cancel(false);
            task = null;
        }
    }
}
