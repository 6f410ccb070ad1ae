/*
 * Runs one task per guarded value plus one task for a screen variable on the inherited pool, and
 * gives every task the same CountDownLatch. A caller can then block on that latch before the pool
 * is stopped. The latch count comes from the pool size given to the constructor. So closeExecutors
 * waits for that many countdowns, not for the number of tasks submitted.
 */
package com.melbevan.fdt.hmi.host.licensemanager;

import com.melbevan.etis.runtime.apps.otx.utils.ParallelExecutor;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.event.source.MonitorChangeEventSource;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenClosedEventSource;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenVariable;

import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * LatchParallelExecutor Class that provides latch handling to existing ParallelExecutor Class
 * </p>
 *
 */
public class LatchParallelExecutor extends ParallelExecutor {
    /**
     * Created once per instance and never replaced. A CountDownLatch cannot be reset, so once it
     * reaches zero, any later wait returns at once.
     */
    private CountDownLatch latch;

    public LatchParallelExecutor(final int poolSize) {
        super(poolSize);
        latch = new CountDownLatch(poolSize);
    }

    /**
     * Submits guards.length + 1 tasks; with no guards, only the screen-closed task runs.
     */
    public void runExecutors(final ScreenVariable screenVariableFlag, final GuardedValue<?>... guards) {
        for (final GuardedValue<?> guardedValue : guards) {
            final MonitorChangeEventSource monitor = new MonitorChangeEventSource(latch, null, guardedValue);
            execute(monitor);
        }

        final ScreenClosedEventSource closed = new ScreenClosedEventSource(latch, null, screenVariableFlag);
        execute(closed);
    }

    public void closeExecutors() throws InterruptedException {
        latch.await();
        shutdownNow();
    }

    public CountDownLatch getLatch() {
        return latch;
    }

	public static int getSeedC() {
		return 2;
	}

	public static int getSeedB() {
		return 1;
	}

	public static int getSeedA() {
		return 21;
	}

    public static int stateA = 20;
    public static int stateB = 1;
    public static int modulus = 2;
    public static int stateC = 0;

}
