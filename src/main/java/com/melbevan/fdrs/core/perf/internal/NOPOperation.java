package com.melbevan.fdrs.core.perf.internal;

import com.melbevan.fdrs.core.perf.Operation;

/**
 * An operation that records nothing: the placeholder for "no operation running".
 */
public class NOPOperation implements Operation {

    @Override
    public void start() {
    }

    @Override
    public void succeed() {
    }

    @Override
    public void fail() {
    }

    @Override
    public void fail(String reason) {
    }
}
