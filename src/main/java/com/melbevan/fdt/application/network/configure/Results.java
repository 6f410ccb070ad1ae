package com.melbevan.fdt.application.network.configure;

/**
 * Count of answered and unanswered polls of one module during the network test.
 */
public class Results {

    private final String name;
    private int success;
    private int failure;

    public Results(final String name) {
        this.name = name;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(final int success) {
        this.success = success;
    }

    public int getFailure() {
        return failure;
    }

    public void setFailure(final int failure) {
        this.failure = failure;
    }
}
