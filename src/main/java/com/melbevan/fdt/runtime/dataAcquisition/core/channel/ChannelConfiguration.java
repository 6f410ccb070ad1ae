package com.melbevan.fdt.runtime.dataAcquisition.core.channel;

import java.util.List;

import javax.measure.Quantity;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;

/**
 * How one channel of the measurement module samples: what it measures, on which channel, at which
 * periods, and the IOCTLs that set it up.
 */
public interface ChannelConfiguration {

    MeasurementType getMeasurementType();

    JMmApiConstants.MM_API_CH_ID getChannelID();

    /** @return the period of the recorded samples */
    Quantity<?> getSamplePeriod();

    void setSamplePeriod(Quantity<?> period);

    /** @return the period of the samples shown live */
    Quantity<?> getLiveSamplePeriod();

    void setLiveSamplePeriod(Quantity<?> period);

    VcmmMinMaxType getMinMaxType();

    void setMinMaxType(VcmmMinMaxType minMaxType);

    void setDisplayTimingEnabled(boolean enabled);

    void addIoCtlPair(IoCtlPair pair);

    /** Adds the IOCTL of the code with the value, typed as given. */
    void addIoCtlPair(int ioctlId, JMmApiConstants.MM_API_IOCTL_TYPE type, Object value);

    void addIoCtlPairs(List<IoCtlPair> pairs);

    List<IoCtlPair> getIoCtlPairs();

    /** @return whether the channel was connected before the session starts */
    boolean isPreconnected();

    void setChannelHandle(Integer handle);
}
