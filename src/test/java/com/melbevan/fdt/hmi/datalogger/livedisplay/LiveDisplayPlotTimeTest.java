package com.melbevan.fdt.hmi.datalogger.livedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.LiveModeTimeSynchronizer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;

import org.junit.Test;

/**
 * A live XY plot draws only when its newest time lies above XyPlotArea's -1 "nothing rendered"
 * mark; samples are stamped on the host's microsecond clock, below 2^32 in the first 71 minutes
 * after boot.
 */
public class LiveDisplayPlotTimeTest {

    @Test
    public void aPidSampleTakenAMinuteAfterBootIsPlottedAtANonNegativeDeviceTime() {
        LiveDisplayHelper.setCommsTimestampConverter(CommsTimeStampConverterFactory.getTimestampConverter(false));
        XyPlotSeries series = new XyPlotSeries("ECT", "ECT", "ECT", -15_000_000, 0, -148, 212);
        series.setYAxisInformationProvider(new YAxisInformationProvider(null) {
            @Override
            public String getUnitsLiteral() {
                return "degF";
            }

            @Override
            public boolean useNativeUnits() {
                return false;
            }
        });
        LiveModeTimeSynchronizer synchronizer = new LiveModeTimeSynchronizer();
        series.setLiveModeTimeSynchronizer(synchronizer);
        FloatVariable ect = new FloatVariable(122.0);
        ect.setName("ECT");
        series.bind(ect);

        long streamMicros = 60_000_000L;
        series.refreshSeries(LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(streamMicros), true);

        assertTrue(synchronizer.getNewestTimestamp() > -1);
        assertEquals(streamMicros, series.getDataBuffer().getLastDataPoint().getX(), 0.0);
        assertEquals(122.0, series.getDataBuffer().getLastDataPoint().getY(), 0.0);
    }
}
