package com.melbevan.etis.runtime.services.vehicle.comms.core;

import java.util.concurrent.TimeUnit;

/**
 * An immutable amount of time in a given unit.
 */
public final class Time {

    private final long amount;
    private final TimeUnit unit;

    public Time(final long amount, final TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    /**
     * @return this time converted to the given unit, truncated
     */
    public long getAmountAs(final TimeUnit targetUnit) {
        return targetUnit.convert(amount, unit);
    }

    /**
     * @return true when this time is shorter than the other
     */
    public boolean isLessThan(final Time other) {
        return getAmountAs(TimeUnit.NANOSECONDS) < other.getAmountAs(TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return amount + " " + unit;
    }
}
