/*
 * Two checks on the data logger's live display plotting. The first binds a FloatVariable to an
 * XyPlotSeries and converts a stream time of one minute (60,000,000 microseconds) with a converter
 * from CommsTimeStampConverterFactory. It refreshes the series at that device time, then checks
 * that the synchronizer's newest time lies above -1 and that the last data point holds the stream
 * time and the variable's value. The second builds an XY plot in a PlotWidgetsContainer and checks
 * that disposing the shell disposes the plot.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.LiveModeTimeSynchronizer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A live XY plot draws only when its newest time lies above XyPlotArea's -1 "nothing rendered"
 * mark; samples are stamped on the host's microsecond clock, below 2^32 in the first 71 minutes
 * after boot.
 */
public class LiveDisplayPlotTimeTest {

    @Test
    public void aPidSampleTakenAMinuteAfterBootIsPlottedAtANonNegativeDeviceTime() {
        // The converter is static state on LiveDisplayHelper, and the refresh below reads it back
        // from there, so it must be set first.
        LiveDisplayHelper.setCommsTimestampConverter(CommsTimeStampConverterFactory.getTimestampConverter(false));
        XyPlotSeries series = new XyPlotSeries("ECT", "ECT", "ECT", -15_000_000, 0, -148, 212);
        // The anonymous provider fixes the unit literal to degF and turns native units off.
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
        // X is compared, with zero tolerance, against the original stream time rather than against
        // the converted value passed to refreshSeries.
        assertEquals(streamMicros, series.getDataBuffer().getLastDataPoint().getX(), 0.0);
        assertEquals(122.0, series.getDataBuffer().getLastDataPoint().getY(), 0.0);
    }

    @Test
    public void closingALiveDisplayWithAnXyPlotDisposesThePlot() throws Exception {
        Shell shell = new Shell(CorePlatform.startDisplay());
        // Both callbacks do nothing, so adding a plot has no side effects through this listener.
        SignalContainerListener signals = new SignalContainerListener() {
            @Override
            public void signalAdded(SignalContainerEvent event) {
            }

            @Override
            public void signalRemoved(SignalContainerEvent event) {
            }
        };
        PlotWidgetsContainer container =
                new PlotWidgetsContainer(shell, SWT.NONE, null, signals, new DropTargetAdapter(), null, null, false);
        HmiSignal rpm = new HmiSignal(
                new Signal(0, 0xF40C, "RPM", 0, 15, "GGDS", new Module(0x7E0, "PCM"), null, "RPM", null), null);
        // The plot is built inside the container on the shell, so disposing the shell is what must
        // dispose it.
        LiveDisplayXyPlotWidget plot = container.createXYPlot(rpm, 15, 9);

        shell.dispose();

        assertTrue(plot.isDisposed());
    }
}
