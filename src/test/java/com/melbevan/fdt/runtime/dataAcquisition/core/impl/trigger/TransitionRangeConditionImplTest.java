/*
 * Feeds a TransitionRangeConditionImpl a series of test samples and compares the list of results
 * with the expected one. The converter reads each value straight out of the test Sample, so the
 * condition sees exactly the numbers listed. One condition has lower bound 10 and no upper bound
 * and fires on entry only. The other has bounds 10 and 20 and fires on every sample strictly
 * between them.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The range condition of a data logger measurement trigger: a transition trigger fires on the
 * sample entering the range only, a level trigger on every sample inside it; other events are
 * ignored.
 */
public class TransitionRangeConditionImplTest {

    /** Decodes the value a test sample carries. */
    private final Converter<Double> converter = new Converter<Double>() {
        @Override
        public Signal getSignal() {
            return null;
        }

        @Override
        public Double decode(DaqEvent event) {
            // Only Sample events reach this converter in these tests, so the cast holds.
            return ((Sample) event).value;
        }
    };

    @Test
    public void transitionFiresOnlyOnEnteringTheRange() {
        TransitionRangeConditionImpl condition = new TransitionRangeConditionImpl(10, null, true, converter, true);
        // 5 is below, 10 enters (10 counts as inside here), 40 stays in, 9 leaves and 11 enters
        // again, so FIRE comes only at 10 and 11.
        assertEquals(results(Result.NO_FIRE, Result.FIRE, Result.NO_FIRE, Result.NO_FIRE, Result.FIRE),
                evaluate(condition, 5, 10, 40, 9, 11));
    }

    @Test
    public void levelFiresOnEverySampleInsideTheBounds() {
        TransitionRangeConditionImpl condition = new TransitionRangeConditionImpl(10, 20, false, converter, false);
        // Here both 10 and 20 count as outside, so only 11 and 19.5 fire.
        assertEquals(results(Result.NO_FIRE, Result.FIRE, Result.FIRE, Result.NO_FIRE),
                evaluate(condition, 10, 11, 19.5, 20));
        // An ERROR event is ignored even though 15 lies inside the bounds.
        assertEquals(Result.IGNORED, condition.evaluate(new Sample(EventType.ERROR, 15)));
    }

    /**
     * The samples go through one condition in order, so a transition condition carries its state
     * from value to value.
     */
    private static List<Result> evaluate(TransitionRangeConditionImpl condition, double... values) {
        List<Result> results = new ArrayList<>();
        for (double value : values) {
            results.add(condition.evaluate(new Sample(EventType.MEASUREMENT_SAMPLE, value)));
        }
        return results;
    }

    private static List<Result> results(Result... results) {
        return Arrays.asList(results);
    }

    private static final class Sample implements DaqEvent {
        private final EventType type;
        private final double value;

        Sample(EventType type, double value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public EventType getType() {
            return type;
        }

        @Override
        public long getTimestamp() {
            // Timestamps play no part in the range checks here.
            return 0;
        }
    }
}
