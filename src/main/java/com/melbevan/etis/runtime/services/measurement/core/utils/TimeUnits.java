/*
 * Constant time units from the units reference implementation; the prefixed ones derive from the
 * SI second, so quantities given in any of them convert to each other.
 */
package com.melbevan.etis.runtime.services.measurement.core.utils;

import javax.measure.Unit;
import javax.measure.quantity.Time;

import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * The time units measurement settings are given in.
 */
public final class TimeUnits {

    public static final Unit<Time> Time_s = Units.SECOND;
    public static final Unit<Time> Time_ms = MetricPrefix.MILLI(Units.SECOND);
    public static final Unit<Time> Time_us = MetricPrefix.MICRO(Units.SECOND);
    public static final Unit<Time> Time_ps = MetricPrefix.PICO(Units.SECOND);

    private TimeUnits() {
    }
}
