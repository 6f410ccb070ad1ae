package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import javax.measure.Unit;

import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;

import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * A signal measured by a probe on a channel of the measurement module. The module reports its
 * values in the micro units below.
 */
public interface MeasurementSignal extends SignalWithUnits {

    Unit<?> MICRO_VOLT = MetricPrefix.MICRO(Units.VOLT);
    Unit<?> MICRO_AMPERE = MetricPrefix.MICRO(Units.AMPERE);
    Unit<?> MICRO_OHM = MetricPrefix.MICRO(Units.OHM);
    Unit<?> MICRO_DEG_C = MetricPrefix.MICRO(Units.CELSIUS);
    /** One pound-force per square inch is 6894.757 Pa. */
    Unit<?> MICRO_PSI = MetricPrefix.MICRO(Units.PASCAL.multiply(6894.757));

    /** @return the id of the probe */
    int getId();

    ChannelConfiguration getChannelConfig();

    /**
     * @return the micro unit the module reports values of the measurement type in
     */
    static Unit<?> unitOf(final MeasurementType type) {
        switch (type) {
            case VOLTAGE:
                return MICRO_VOLT;
            case PRESSURE:
                return MICRO_PSI;
            case CURRENT:
                return MICRO_AMPERE;
            case RESISTANCE:
                return MICRO_OHM;
            case TEMPERATURE:
                return MICRO_DEG_C;
            default:
                throw new UnsupportedOperationException("No VCMM unit for " + type);
        }
    }
}
