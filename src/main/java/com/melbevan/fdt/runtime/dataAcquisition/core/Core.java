package com.melbevan.fdt.runtime.dataAcquisition.core;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.measure.Quantity;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.EnumeratedStateCondition;

/**
 * The data-acquisition runtime for a set of ECUs reached through one device.
 */
public interface Core {

    /**
     * @return the factory of packets (dynamically defined DIDs) on the given ECU
     */
    PacketFactory getPacketFactory(long ecu) throws MdxResolutionException;

    /**
     * @return the signal of the bits lsb..msb of the DID of the ECU
     */
    CommsSignal createSignal(long nodeAddress, int didNumber, int lsb, int msb) throws FordEtisRuntimeException;

    <T> CommsConverter<T> createConverter(CommsSignal signal, Class<T> targetType) throws FordEtisRuntimeException;

    /**
     * @return the DIDs that carry the signals, each once
     */
    List<Did> didsPerNode(CommsSignal... signals);

    Configuration createConfiguration();

    /**
     * @return a new session acquiring what the configuration names
     */
    Session allocate(Configuration configuration) throws IOException;

    ChannelConfiguration createChannelConfiguration(MeasurementType type, Quantity<?> samplePeriod,
            JMmApiConstants.MM_API_CH_ID channelId);

    MeasurementSignal createMeasurementSignal(int probeId, ChannelConfiguration channelConfiguration);

    /**
     * @return a condition that holds while the decoded value lies in lower..upper (inclusive); with
     *         after, only when the value enters the range
     */
    <T extends Number> Condition createRangeCondition(T lower, T upper, boolean after, CommsConverter<T> converter);

    /**
     * @return a condition that holds while the decoded value is one of the states; with after, only
     *         when the value enters them
     */
    <T extends Number> EnumeratedStateCondition createEnumeratedStateCondition(Set<Integer> states, boolean after,
            CommsConverter<T> converter);

    /**
     * Releases the ECUs' services.
     */
    void close();
}
