/*
 * Holds the settings of one measurement module channel: what it measures, its channel id, two
 * sample periods, a min/max type, a display-timing flag, ioctl pairs and an optional channel
 * handle. The measurement type and the channel id are fixed at construction. Every other setting
 * can change through a setter, and none of the access is synchronized. The live sample period
 * starts equal to the sample period, but afterwards the two are set independently.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Quantity;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.IoCtlPair;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;

/**
 * The settings of one measurement module channel; the live sample period starts as the sample
 * period.
 */
public class ChannelConfigurationImpl implements ChannelConfiguration {

    private final MeasurementType measurementType;
    private Quantity<?> samplePeriod;
    private final JMmApiConstants.MM_API_CH_ID channelId;
    private final List<IoCtlPair> ioCtlPairs = new ArrayList<>();
    /**
     * After construction this changes only through setLiveSamplePeriod; setSamplePeriod leaves it
     * untouched.
     */
    private Quantity<?> liveSamplePeriod;
    /**
     * Null until setMinMaxType is called.
     */
    private VcmmMinMaxType minMaxType;
    private boolean displayTimingEnabled;
    /**
     * Null until a handle is set; setting null again makes the channel count as not preconnected.
     */
    private Integer channelHandle;

    public ChannelConfigurationImpl(final MeasurementType measurementType, final Quantity<?> samplePeriod,
            final JMmApiConstants.MM_API_CH_ID channelId) {
        this.measurementType = measurementType;
        this.samplePeriod = samplePeriod;
        this.liveSamplePeriod = samplePeriod;
        this.channelId = channelId;
    }

    @Override
    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    @Override
    public JMmApiConstants.MM_API_CH_ID getChannelID() {
        return channelId;
    }

    @Override
    public Quantity<?> getSamplePeriod() {
        return samplePeriod;
    }

    @Override
    public void setSamplePeriod(final Quantity<?> period) {
        this.samplePeriod = period;
    }

    @Override
    public Quantity<?> getLiveSamplePeriod() {
        return liveSamplePeriod;
    }

    @Override
    public void setLiveSamplePeriod(final Quantity<?> period) {
        this.liveSamplePeriod = period;
    }

    @Override
    public VcmmMinMaxType getMinMaxType() {
        return minMaxType;
    }

    @Override
    public void setMinMaxType(final VcmmMinMaxType minMaxType) {
        this.minMaxType = minMaxType;
    }

    @Override
    public void setDisplayTimingEnabled(final boolean enabled) {
        this.displayTimingEnabled = enabled;
    }

    public boolean isDisplayTimingEnabled() {
        return displayTimingEnabled;
    }

    @Override
    public void addIoCtlPair(final IoCtlPair pair) {
        ioCtlPairs.add(pair);
    }

    @Override
    public void addIoCtlPair(final int ioctlId, final JMmApiConstants.MM_API_IOCTL_TYPE type, final Object value) {
        // The item carries only a type and a value; the id is kept beside it in the pair.
        final MmApiIOCTLItem item = new MmApiIOCTLItem();
        item.setIoctlType(type);
        item.setIoctlValue(value);
        ioCtlPairs.add(new IoCtlPair(ioctlId, item));
    }

    @Override
    public void addIoCtlPairs(final List<IoCtlPair> pairs) {
        // Pairs are appended in the list's order and duplicates are kept; a null list throws
        // NullPointerException.
        ioCtlPairs.addAll(pairs);
    }

    @Override
    public List<IoCtlPair> getIoCtlPairs() {
        // Returns the internal list itself, not a copy, so a caller that changes it changes this
        // configuration.
        return ioCtlPairs;
    }

    @Override
    public boolean isPreconnected() {
        // Preconnected exactly when a channel handle is held.
        return channelHandle != null;
    }

    @Override
    public void setChannelHandle(final Integer handle) {
        this.channelHandle = handle;
    }

    public Integer getChannelHandle() {
        return channelHandle;
    }
}
