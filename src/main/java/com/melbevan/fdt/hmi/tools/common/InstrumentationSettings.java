/*
 * Mutable holder for acquisition settings, with two sample periods kept in picoseconds: one
 * recorded and one live. The two periods start equal from the constructor and are then set
 * independently, either directly in picoseconds or from a samples-per-second rate. Conversions
 * between period and rate truncate to whole numbers. They reject zero by logging an error instead
 * of dividing. equals and hashCode use eleven of the fifteen instance fields, leaving out the
 * block size, sample rate type, min/max type and DLC settings config.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.otx.services.vehicle.model.SampleRateType;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.MinMaxType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentationSettings {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentationSettings.class);
    private CalibrateMode calibrateMode;
    private ScopeMode scopeMode;
    private double hardwareRange;
    /**
     * Period of one sample in picoseconds; the constructor replaces the 1000 initializer with its
     * samplePeriod argument.
     */
    private long samplePeriodPs = 1000;
    /**
     * Live sample period in picoseconds, seeded from the same constructor argument as
     * samplePeriodPs and changed separately afterwards.
     */
    private long liveSamplePeriodPs;
    private int vcmmBlockSize;
    private ChannelMathFunction channelMath;
    private ChannelCoupling coupling;
    private AcquireMode acquireMode;
    private String sampleRateType;
    private Filter filter;
    private Invert invert;
    /**
     * Also replaced by the constructor argument.
     */
    private int offset = 1;
    /**
     * The constructor does not touch this field, so MIN_MAX stays until setMinMaxType is called.
     */
    private MinMaxType minMaxType = MinMaxType.MIN_MAX;
    private DlcSettingsConfig dlcSettingsConfig;

    /**
     * samplePeriod is taken as picoseconds and seeds both periods. sampleRateType and
     * dlcSettingsConfig stay null and vcmmBlockSize stays 0 until their setters run.
     */
    public InstrumentationSettings(final CalibrateMode calibrateMode, final ScopeMode scopeMode,
                                   final double hardwareRange, final long samplePeriod,
                                   final ChannelMathFunction channelMath,
                                   final ChannelCoupling coupling, final AcquireMode acquireMode,
                                   final Filter filter, final Invert invert, final int offset) {

        this.calibrateMode = calibrateMode;
        this.scopeMode = scopeMode;
        this.hardwareRange = hardwareRange;
        this.samplePeriodPs = samplePeriod;
        this.liveSamplePeriodPs = samplePeriod;
        this.channelMath = channelMath;
        this.coupling = coupling;
        this.acquireMode = acquireMode;
        this.filter = filter;
        this.invert = invert;
        this.offset = offset;
    }

    public CalibrateMode getCalibrateMode() {
        return this.calibrateMode;
    }

    public void setCalibrateMode(final CalibrateMode calibrateMode) {
        this.calibrateMode = calibrateMode;
    }

    public ScopeMode getScopeMode() {
        return this.scopeMode;
    }

    public void setScopeMode(final ScopeMode scopeMode) {
        this.scopeMode = scopeMode;
    }


    public long getSamplePeriod() {
        return this.samplePeriodPs;
    }
    public void setSamplePeriod(final long samplePeriodPS) {
        this.samplePeriodPs = samplePeriodPS;
    }

    public long getLiveSamplePeriodPS() {
        return liveSamplePeriodPs;
    }

    public void setLiveSamplePeriodPS(final long liveSamplePeriod) {
        this.liveSamplePeriodPs = liveSamplePeriod;
    }

    /**
     * A second holds 1000e9 ps, so 1000 samples/s gives a period of 1,000,000,000 ps. A zero rate
     * logs an error and keeps the previous period; rates above 1e12 truncate to a period of 0, for
     * example 2e12 gives 0.5 then 0.
     */
    public void setLiveSamplePeriodFromSamplesPerSecond(final long samplesPerSecond) {
        if(samplesPerSecond == 0)
            LOGGER.error("VCMM live sample rate can't be zero!");
        else
            liveSamplePeriodPs=(long) (1000e9 / samplesPerSecond); // convert in ps
    }

    /**
     * Inverse of the conversion above, truncated toward zero: a period of 300,000,000 ps gives
     * 3333.33, returned as 3333. A zero period logs an error and returns 0.
     */
    public long getLiveSampleRateAsSamplesPerSecond() {
        long rateAsSamplesPerSecond = 0;

        if(liveSamplePeriodPs == 0)
            LOGGER.error("VCMM live sample period can't be zero!");
        else
            rateAsSamplesPerSecond = (long) (1000e9 / liveSamplePeriodPs);

        return rateAsSamplesPerSecond;
    }

    /**
     * Same picoseconds conversion as the live setter, but applied to the recorded period through
     * setSamplePeriod; zero keeps the previous period.
     */
    public void setSamplePeriodFromSamplesPerSecond(final long samplesPerSecond) {
        if(samplesPerSecond == 0)
            LOGGER.error("VCMM live sample rate can't be zero!");
        else
            setSamplePeriod((long) (1000e9 / samplesPerSecond));
    }

    /**
     * Returns 0 with a logged error for a zero period; otherwise truncates, so 1000 ps gives
     * exactly 1,000,000,000 samples/s.
     */
    public long getSampleRateAsSamplesPerSecond() {
        long rateAsSamplesPerSecond = 0;

        if(samplePeriodPs == 0)
            LOGGER.error("VCMM sample period can't be zero!");
        else
            rateAsSamplesPerSecond = (long) (1000e9 / samplePeriodPs);

        return rateAsSamplesPerSecond;
    }

    public int getVcmmBlockSize() {
        return this.vcmmBlockSize;
    }

    public void setVcmmBlockSize(final int vcmmBlockSize) {
        this.vcmmBlockSize = vcmmBlockSize;
    }

    public ChannelMathFunction getChannelMath() {
        return this.channelMath;
    }

    public void setChannelMath(final ChannelMathFunction channelMath) {
        this.channelMath = channelMath;
    }

    public ChannelCoupling getCoupling() {
        return this.coupling;
    }

    public void setCoupling(final ChannelCoupling coupling) {
        this.coupling = coupling;
    }

    public AcquireMode getAcquireMode() {
        return this.acquireMode;
    }

    public void setAcquireMode(final AcquireMode acquireMode) {
        this.acquireMode = acquireMode;
    }

    public String getSampleRateType() {
        return this.sampleRateType;
    }

    public void setSampleRateType(final String sampleRateType) {
        this.sampleRateType = sampleRateType;
    }

    /** Takes the sample rate type of a stored channel configuration, by its name. */
    public void setSampleRateType(final SampleRateType sampleRateType) {
        // Null clears the stored type. The String setter accepts any text, so getSampleRateType
        // may return values that are not enum names.
        this.sampleRateType = sampleRateType == null ? null : sampleRateType.name();
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(final Filter filter) {
        this.filter = filter;
    }

    public Invert getInvert() {
        return this.invert;
    }

    public void setInvert(final Invert invert) {
        this.invert = invert;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public double getHardwareRange() {
        return this.hardwareRange;
    }

    public void setHardwareRange(final double hardwareRange) {
        this.hardwareRange = hardwareRange;
    }

    /**
     * @return the minMaxType
     */
    public MinMaxType getMinMaxType() {
        return this.minMaxType;
    }

    /**
     * @param minMaxType the minMaxType to set
     */
    public void setMinMaxType(final MinMaxType minMaxType) {
        this.minMaxType = minMaxType;
    }

    public DlcSettingsConfig getDlcSettingsConfig() {
        return dlcSettingsConfig;
    }

    public void setDlcSettingsConfig(final DlcSettingsConfig dlcSettingsConfig) {
        this.dlcSettingsConfig = dlcSettingsConfig;
    }

    /**
     * getClass comparison means a subclass instance never equals a base instance. hardwareRange is
     * compared as a boxed Double, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        final InstrumentationSettings that = (InstrumentationSettings) o;
        return Objects.equals(calibrateMode, that.calibrateMode) &&
            Objects.equals(scopeMode, that.scopeMode) &&
            Objects.equals(hardwareRange, that.hardwareRange) &&
            Objects.equals(samplePeriodPs, that.samplePeriodPs) &&
            Objects.equals(liveSamplePeriodPs, that.liveSamplePeriodPs) &&
            Objects.equals(channelMath, that.channelMath) &&
            Objects.equals(coupling, that.coupling) &&
            Objects.equals(acquireMode, that.acquireMode) &&
            Objects.equals(filter, that.filter) &&
            Objects.equals(invert, that.invert) &&
            Objects.equals(offset, that.offset);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the eleven fields that equals compares, so equal objects get equal hash
        // codes.
        return Objects.hash(calibrateMode, scopeMode, hardwareRange, samplePeriodPs, liveSamplePeriodPs, channelMath, coupling, acquireMode, filter, invert, offset);
    }
}
