/*
 * Measures one operation from start() to its ending call and writes one info line to the fdrs.perf
 * logger. succeed and both fail variants go through end, which computes the elapsed milliseconds,
 * decides lateness and formats the line.
 */
package com.melbevan.fdrs.core.perf.internal;

import com.melbevan.fdrs.core.perf.Operation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An operation that logs its duration and outcome; one that ends after its timeout is logged as
 * late.
 */
public class TimedOperation implements Operation {

    private static final Logger LOG = LoggerFactory.getLogger("fdrs.perf");

    private final String component;
    private final String name;
    private final String description;
    private final int timeoutMs;
    /**
     * Set by start() and read by end, so start must run first for the logged duration to mean
     * anything.
     */
    private long startNanos;

    public TimedOperation(String component, String name, String description, int timeoutMs) {
        this.component = component;
        this.name = name;
        this.description = description;
        this.timeoutMs = timeoutMs;
    }

    public String getComponent() {
        return component;
    }

    public String getName() {
        return name;
    }

    @Override
    public void start() {
        startNanos = System.nanoTime();
    }

    @Override
    public void succeed() {
        end("SUCCEEDED", null);
    }

    @Override
    public void fail() {
        end("FAILED", null);
    }

    @Override
    public void fail(String reason) {
        end("FAILED", reason);
    }

    private void end(String outcome, String reason) {
        // Integer division truncates, so 1,999,999 ns logs as 1 ms.
        long elapsedMs = (System.nanoTime() - startNanos) / 1_000_000L;
        // Only a positive timeout counts, so -1 never marks an operation late. With a timeout of
        // 500, 501 ms elapsed is late and 500 ms is not.
        boolean late = timeoutMs > 0 && elapsedMs > timeoutMs;
        LOG.info("{} {} [{}] {} in {} ms{}{}", component, name, description == null ? "" : description, outcome,
                elapsedMs, late ? " (over " + timeoutMs + " ms)" : "", reason == null ? "" : ": " + reason);
    }
}
