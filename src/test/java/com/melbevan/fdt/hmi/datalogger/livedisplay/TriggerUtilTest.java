package com.melbevan.fdt.hmi.datalogger.livedisplay;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.comms.trigger.GenericCondition;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The data logger's trigger rules on a number signal (limits 20 and 100): UPPER fires at or above
 * the upper limit, LOWER at or below the lower one, INSIDE within both, OUTSIDE beyond either;
 * the reverse condition of each fires where it does not.
 */
public class TriggerUtilTest {

    private static final double[] VALUES = {10, 20, 50, 100, 110};

    private final HmiSignal signal = new HmiSignal(
            new Signal(0, 0xF405, "ECT", 0, 7, "GGDS", new Module(0x7E0, "PCM"), null, "ECT", null), null);

    /** @return for each of VALUES, whether the condition of that type fires */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<Boolean> fires(final RangeLimitsType type, final boolean reverse) {
        final GenericCondition condition = (GenericCondition) new TriggerUtil().createRangeConditionForFloat(type,
                signal, 100, 20, reverse);
        final List<Boolean> fired = new ArrayList<>();
        for (final double value : VALUES) {
            fired.add(condition.checkIfHit(value) == GenericCondition.Result.FIRE);
        }
        return fired;
    }

    @Test
    public void eachLimitTypeFiresOnItsSideAndItsReverseOnTheOther() {
        assertEquals(List.of(false, false, false, true, true), fires(RangeLimitsType.UPPER, false));
        assertEquals(List.of(true, true, false, false, false), fires(RangeLimitsType.LOWER, false));
        assertEquals(List.of(false, true, true, true, false), fires(RangeLimitsType.INSIDE, false));
        assertEquals(List.of(true, true, false, true, true), fires(RangeLimitsType.OUTSIDE, false));

        assertEquals(List.of(true, true, true, false, false), fires(RangeLimitsType.UPPER, true));
        assertEquals(List.of(false, false, true, true, true), fires(RangeLimitsType.LOWER, true));
        assertEquals(List.of(true, false, false, false, true), fires(RangeLimitsType.INSIDE, true));
        assertEquals(List.of(false, false, true, false, false), fires(RangeLimitsType.OUTSIDE, true));
    }
}
