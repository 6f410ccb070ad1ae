package com.melbevan.fdrs.core.perf;

/**
 * A timed step of the program whose outcome and duration are logged for performance tracking.
 */
public interface Operation {

    void start();

    void succeed();

    void fail();

    void fail(String reason);
}
