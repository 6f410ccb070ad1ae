/*
 * Holds the setup of one measurement module channel for a signal: calibration, scope and acquire
 * modes, range, sample periods, coupling, math, filter, inversion, offset, DLC pins and the user's
 * label for the signal. The ten-argument constructor fills the core acquisition settings, and
 * setters add the rest afterwards. The sample rate type can be set from the enum or from the
 * display name that measurement settings use, which is mapped onto an enum constant name.
 */
package com.melbevan.otx.services.vehicle.model;

import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * How a measurement module channel is set up for a signal.
 */
public class InstrumentationSettingsConfiguration {

    private AcquireMode acquireMode;

    private CalibrateMode calibrateMode;

    private ChannelMathFunction channelMath;

    private ChannelCoupling coupling;

    private DlcSettingsConfig dlcSettingsConfig;

    private Filter filter;

    private double hardwareRange;

    private Invert invert;

    /**
     * Kept apart from samplePeriod and not set by the constructor, so it reads 0 unless
     * setLiveSamplePeriod is called.
     */
    private long liveSamplePeriod;

    private MinMaxType minMaxType;

    private int offset;

    private long samplePeriod;

    private SampleRateType sampleRateType;

    private ScopeMode scopeMode;

    private int vcmmBlockSize;

    private String measurementSignalUserDescription;

    /** For the JSON reader. */
    public InstrumentationSettingsConfiguration() {
    }

    /**
     * Leaves dlcSettingsConfig, minMaxType, sampleRateType and the user description null, and
     * liveSamplePeriod and vcmmBlockSize 0, until their setters are called.
     */
    public InstrumentationSettingsConfiguration(CalibrateMode calibrateMode, ScopeMode scopeMode, double hardwareRange,
            long samplePeriod, ChannelMathFunction channelMath, ChannelCoupling coupling, AcquireMode acquireMode,
            Filter filter, Invert invert, int offset) {
        this.calibrateMode = calibrateMode;
        this.scopeMode = scopeMode;
        this.hardwareRange = hardwareRange;
        this.samplePeriod = samplePeriod;
        this.channelMath = channelMath;
        this.coupling = coupling;
        this.acquireMode = acquireMode;
        this.filter = filter;
        this.invert = invert;
        this.offset = offset;
    }

    public AcquireMode getAcquireMode() {
        return acquireMode;
    }

    public CalibrateMode getCalibrateMode() {
        return calibrateMode;
    }

    public ChannelMathFunction getChannelMath() {
        return channelMath;
    }

    public ChannelCoupling getCoupling() {
        return coupling;
    }

    /**
     * Null until setDlcSettingsConfig gives it a value, so callers have to check it before reading
     * the pins.
     */
    public DlcSettingsConfig getDlcSettingsConfig() {
        return dlcSettingsConfig;
    }

    public Filter getFilter() {
        return filter;
    }

    public double getHardwareRange() {
        return hardwareRange;
    }

    public Invert getInvert() {
        return invert;
    }

    public long getLiveSamplePeriod() {
        return liveSamplePeriod;
    }

    public MinMaxType getMinMaxType() {
        return minMaxType;
    }

    public int getOffset() {
        return offset;
    }

    public long getSamplePeriod() {
        return samplePeriod;
    }

    public SampleRateType getSampleRateType() {
        return sampleRateType;
    }

    public ScopeMode getScopeMode() {
        return scopeMode;
    }

    public int getVcmmBlockSize() {
        return vcmmBlockSize;
    }

    public void setDlcSettingsConfig(DlcSettingsConfig dlcSettingsConfig) {
        this.dlcSettingsConfig = dlcSettingsConfig;
    }

    public void setLiveSamplePeriod(long liveSamplePeriod) {
        this.liveSamplePeriod = liveSamplePeriod;
    }

    public void setMinMaxType(MinMaxType minMaxType) {
        this.minMaxType = minMaxType;
    }

    /** Also the setter a stored recording's configuration is read back with (the enum's name). */
    @JsonSetter
    public void setSampleRateType(SampleRateType sampleRateType) {
        this.sampleRateType = sampleRateType;
    }

    /**
     * Sets the sample rate type by its name, as measurement settings give it (AVERAGE, Min/Max or
     * RAW); null for none.
     */
    public void setSampleRateType(String sampleRateType) {
        // Builds the constant name by dropping slashes, turning AVERAGE into AVG and upper-casing:
        // AVERAGE gives CH_SAMPLE_MODE_AVG, Min/Max gives CH_SAMPLE_MODE_MINMAX and RAW gives
        // CH_SAMPLE_MODE_RAW. The AVG rewrite runs before upper-casing, so a lower-case average
        // becomes CH_SAMPLE_MODE_AVERAGE, and valueOf throws IllegalArgumentException when no
        // constant has the built name.
        this.sampleRateType = sampleRateType == null ? null : SampleRateType.valueOf("CH_SAMPLE_MODE_"
                + sampleRateType.replace("/", "").replace("AVERAGE", "AVG").toUpperCase());
    }

    public void setVcmmBlockSize(int vcmmBlockSize) {
        this.vcmmBlockSize = vcmmBlockSize;
    }

    /** The name the user gave the measured signal. */
    public String getMeasurementSignalUserDescription() {
        return measurementSignalUserDescription;
    }

    public void setMeasurementSignalUserDescription(String measurementSignalUserDescription) {
        this.measurementSignalUserDescription = measurementSignalUserDescription;
    }
}
