package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

public class LiveDisplayMeasurementModuleDataBuffer extends DownSamplingDataBuffer
{
    public LiveDisplayMeasurementModuleDataBuffer(double downSamplingZoomRange, double widestMonitorWidth)
    {
        super(downSamplingZoomRange, widestMonitorWidth);
    }

    /**
     * Sets the down sampling zoom range and reprocesses the existing data points.
     *
     * @param   downSamplingZoomRange  the down sampling zoom range.
     */
    @Override
    public synchronized void setDownSamplingZoomRange(double downSamplingZoomRange)
    {
        super.setDownSamplingZoomRange(downSamplingZoomRange);

        // Runs under this object's lock, so the range change and the reprocessing happen as one
        // step for other synchronized callers.
        this.reprocessExistingDataPoints();
    }
}
