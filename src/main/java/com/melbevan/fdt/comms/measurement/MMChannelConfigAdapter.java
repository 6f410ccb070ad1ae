/*
 * Translates one channel's instrumentation settings and measurement signal into the measurement
 * API's enum values and ioctl pairs. The constructor stores both inputs, and each getter reads
 * them again on every call; only the Java unit derived from the signal is cached. getAllIoCtlPairs
 * is the main path: it picks pairs by channel and builds each one through createIoctlPair.
 * Separate helpers scale the hardware range, either by unit conversion or by a fixed factor of one
 * million.
 */
package com.melbevan.fdt.comms.measurement;

import com.bosch.vcmm.measurement.vo.ChSamplePeriod;
import com.bosch.vcmm.measurement.vo.DlcPin;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.IoCtlPair;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.MMSignal;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * MMChannelConfigAdapter is a class in charge of translating the MDL Channel Config Objects
 * FW InstrumentationSettingsConfiguration and MM Signal into the VCMM specific CH Objects
 * e.g convert the MDL channel calibrate mode to JMmApiConstants MM_POWER
 * and/or provide specific getters to be consumed by the corresponding Vcmm methods
 */

public class MMChannelConfigAdapter {

    private InstrumentationSettingsConfiguration fwInstrConfig;
    private MMSignal mdlMMSignal;
    /**
     * Filled lazily by getCachedMdxJavaUnit; while the lookup yields null it stays null, so each
     * later call repeats the lookup.
     */
    private Unit<?> cachedMdlJavaUnit;
    private static final Logger LOGGER = LoggerFactory.getLogger(MMChannelConfigAdapter.class);

    /**
     * The three sample mode strings are compared to the config's sample rate type with String
     * equality in getSamplingModeIoctlPair, so matching is exact and case-sensitive.
     */
    public static final String CH_SAMPLE_MODE_AVG = "AVERAGE";
    public static final String CH_SAMPLE_MODE_MINMAX = "Min/Max";
    public static final String CH_SAMPLE_MODE_RAW = "RAW";

    /**
     * Both references are stored as given, with no copy or null check, so later changes to the
     * config objects show up in every getter.
     */
    public MMChannelConfigAdapter(InstrumentationSettingsConfiguration mdxConfig, MMSignal mdxSignal) {
        this.fwInstrConfig = mdxConfig;
        this.mdlMMSignal = mdxSignal;
    }

    /**
     * Only MM_AC maps to AC; every other coupling value falls through to DC.
     */
    public JMmApiConstants.CH_COUPLING getCoupling() {
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (fwInstrConfig.getCoupling()) {
            case MM_AC:
                return JMmApiConstants.CH_COUPLING.MM_AC;
            default:
                return JMmApiConstants.CH_COUPLING.MM_DC;
        }
    }

    private IoCtlPair getCouplingIoctlPair() {
        JMmApiConstants.CH_COUPLING chCoupling = getCoupling();
        return createIoctlPair(1610616833, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, chCoupling);
    }

    public JMmApiConstants.MM_POWER getCalibrateMode() {
        // Mapping is by constant name, so valueOf throws IllegalArgumentException if MM_POWER has
        // no constant with the config value's name; the scope and acquire mode getters below work
        // the same way.
        return JMmApiConstants.MM_POWER.valueOf(fwInstrConfig.getCalibrateMode().name());
    }

    private IoCtlPair getCalibrateIoctlPair() {
        JMmApiConstants.MM_POWER calibrateMode = getCalibrateMode();
        return createIoctlPair(1610616848, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, calibrateMode);
    }

    public JMmApiConstants.SCOPE_MODE getScopeMode() {
        return JMmApiConstants.SCOPE_MODE.valueOf(fwInstrConfig.getScopeMode().name());
    }

    public long getSamplePeriod() {
        return fwInstrConfig.getSamplePeriod();
    }

    public JMmApiConstants.MM_API_CH_EX_OP getChannelMath() {
        JMmApiConstants.MM_API_CH_EX_OP chexop = null;

        // Returns null for any channel math value other than the three listed.
        switch (fwInstrConfig.getChannelMath()) {
            case CH_MINUS:
                chexop = JMmApiConstants.MM_API_CH_EX_OP.MM_CH_EX_MINUS;
                break;
            case CH_PLUS:
                chexop = JMmApiConstants.MM_API_CH_EX_OP.MM_CH_EX_PLUS;
                break;
            case CH_PRODUCT:
                chexop = JMmApiConstants.MM_API_CH_EX_OP.MM_CH_EX_PRODUCT;
                break;
        }
        return chexop;
    }

    public JMmApiConstants.ACQUIRE_MODE getAcquireMode() {
        return JMmApiConstants.ACQUIRE_MODE.valueOf(fwInstrConfig.getAcquireMode().name());
    }

    private IoCtlPair getAcquireModeIoctlPair() {
        JMmApiConstants.ACQUIRE_MODE mode = getAcquireMode();
        return createIoctlPair(1610616841, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, mode);
    }

    private IoCtlPair getSamplingModeIoctlPair() {
        ChSamplePeriod chSamplePeriod = new ChSamplePeriod();
        // 1 = average, 2 = min/max, 3 = raw
        long sampleMode = 1L;
        //Override when acq mode is min/max
        if (getAcquireMode().equals(JMmApiConstants.ACQUIRE_MODE.MM_MIN_MAX)) {
            // Acquire mode min/max forces mode 2 whatever the sample rate type says; otherwise a
            // type matching none of the three constants keeps the default of 1.
            sampleMode = 2L;
        } else {
            switch (fwInstrConfig.getSampleRateType()) {
                case CH_SAMPLE_MODE_AVG:
                    sampleMode = 1L;
                    break;
                case CH_SAMPLE_MODE_MINMAX:
                    sampleMode = 2L;
                    break;
                case CH_SAMPLE_MODE_RAW:
                    sampleMode = 3L;
                    break;
            }
        }

        chSamplePeriod.setUiMode(sampleMode);
        // Mode 1 logs as AVG and 3 as RAW; any other value, here only 2, logs as MINMAX.
        LOGGER.info("Channel {} sample mode set to {} ", getChannelID(), sampleMode == 1L ? "AVG" : sampleMode == 3L ? "RAW" : "MINMAX");

        //Sample period in ps
        BigInteger samplePeriod = BigInteger.valueOf(fwInstrConfig.getSamplePeriod());
        chSamplePeriod.setUiSamplePeriod_pS(samplePeriod);
        // Mode and period travel together in one ChSamplePeriod value, so both always reach the
        // API in a single pair.
        return createIoctlPair(1610616853, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_CH_SAMPLE_PERIOD, chSamplePeriod);

    }

    /**
     * The int is the id stored in the IoCtlPair; the API type says how the wrapped value is to be
     * read, and the value object is stored as passed.
     */
    private IoCtlPair createIoctlPair(int ioctlType, JMmApiConstants.MM_API_IOCTL_TYPE mmApiIoctlType, Object ioctlValue) {
        MmApiIOCTLItem mmApiIOCTLItem = new MmApiIOCTLItem();
        mmApiIOCTLItem.setIoctlValue(ioctlValue);
        mmApiIOCTLItem.setIoctlType(mmApiIoctlType);
        return new IoCtlPair(ioctlType, mmApiIOCTLItem);
    }

    public JMmApiConstants.CH_LPF getFilter() {
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (fwInstrConfig.getFilter()) {
            case ON:
                return JMmApiConstants.CH_LPF.LPF_ON;
            default:
                return JMmApiConstants.CH_LPF.LPF_OFF;
        }
    }

    private IoCtlPair getFilterIoctlPair() {
        JMmApiConstants.CH_LPF chLpf = getFilter();
        return createIoctlPair(1610616835, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, chLpf);
    }

    public Invert getInvert() {
        return fwInstrConfig.getInvert();
    }

    public Integer getOffset() {
        return fwInstrConfig.getOffset();
    }

    public ArrayList<IoCtlPair> getAllIoCtlPairs() {
        // Acquire mode always comes first. A DLC channel gets only that and the DLC pin pair.
        // Other channels get coupling, an optional DMM mode, and sampling mode, then filter,
        // calibrate and offset pairs only when enabled. Example: a voltage channel with filter
        // off, calibrate off and offset 0 yields four pairs: acquire, coupling, DMM voltage,
        // sampling. The hardware range pair is not added here; getHwRangeIoctlPair builds it
        // separately.
        ArrayList<IoCtlPair> ioCtlPairs = new ArrayList<>();
        ioCtlPairs.add(getAcquireModeIoctlPair());
        if (getChannelID()==JMmApiConstants.MM_API_CH_ID.MM_CH_DLC){
            ioCtlPairs.add(getDLCConfigIOCTLlPair());
        } else {
            ioCtlPairs.add(getCouplingIoctlPair());
            IoCtlPair dmmModeIoctlPair = getDMMModeIoctlPair();
            if (dmmModeIoctlPair!=null) {
                ioCtlPairs.add(dmmModeIoctlPair);
            }
            ioCtlPairs.add(getSamplingModeIoctlPair());
            if (getFilter() == JMmApiConstants.CH_LPF.LPF_ON)
                ioCtlPairs.add(getFilterIoctlPair());
            if (fwInstrConfig.getCalibrateMode()== CalibrateMode.MM_ON)
                ioCtlPairs.add(getCalibrateIoctlPair());
            // Offset is sent as a signed 32-bit value; zero or negative offsets produce no pair.
            if (getOffset()>0)
                ioCtlPairs.add(createIoctlPair(1610616852, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_SNUM32, getOffset()));
            return ioCtlPairs;
        }
        return ioCtlPairs;
    }

    private IoCtlPair getDLCConfigIOCTLlPair() {

        DlcSettingsConfig dlcSettingsConfig = fwInstrConfig.getDlcSettingsConfig();
        DlcPin dlcPin = new DlcPin();
        // Without DLC settings the pair still goes out, carrying a DlcPin whose pins and mode are
        // left unset.
        if (dlcSettingsConfig != null) {
            dlcPin.setPin1(dlcSettingsConfig.getDlcPinA());
            dlcPin.setPin2(dlcSettingsConfig.getDlcPinB());

            JMmApiConstants.DLC_MODE mode = getMmDLCModeFromConfig(dlcSettingsConfig);

            dlcPin.seteMode(mode);
        }
        return createIoctlPair(1610616836, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_DLC_PIN, dlcPin);
    }

    /**
     * Maps the numeric DLC mode of the config to the VCMM DLC mode.
     */
    private JMmApiConstants.DLC_MODE getMmDLCModeFromConfig(DlcSettingsConfig dlcSettingsConfig) {
        int dlcMode = dlcSettingsConfig.getDlcMode();
        JMmApiConstants.DLC_MODE mode;

        // Mode 2 and any unknown value map to differential; for example 5 becomes
        // DLC_DIFFERENTIAL.
        switch (dlcMode) {
            case 0: //single-ended
                mode = JMmApiConstants.DLC_MODE.DLC_SINGLE_ENDED;
                break;
            case 1: //Added
                mode = JMmApiConstants.DLC_MODE.DLC_ADDED;
                break;
            case 2: //Dif.
            default:
                mode = JMmApiConstants.DLC_MODE.DLC_DIFFERENTIAL;
        }
        return mode;
    }

    /*
        Selects the DMM mode from the signal's measurement type: VOLTAGE and RESISTANCE
        get a DMM mode IOCTL, any other type gets none.
    */
    IoCtlPair getDMMModeIoctlPair() {
        // Both cases use the same id and differ only in the DMM_MODE value; a null return makes
        // getAllIoCtlPairs leave this pair out.
        switch (mdlMMSignal.getMeasurementType()) {
            case VOLTAGE:
                return createIoctlPair(1610616837, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, JMmApiConstants.DMM_MODE.DMM_VOLTAGE);
            case RESISTANCE:
                return createIoctlPair(1610616837, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, JMmApiConstants.DMM_MODE.DMM_RESISTANCE);
            default:
                return null;
        }
    }

    public BigInteger getHardwareRange() {
        // The range is cast to long before the multiply, so the product is computed in 64-bit
        // integer arithmetic; for example 20 becomes 20000000.
        return BigInteger.valueOf((long) fwInstrConfig.getHardwareRange() * 1000000L);
    }

    public JMmApiConstants.MM_API_CH_ID getChannelID() {
         return MeasurementHelper.getChannelID(mdlMMSignal);
    }

    public Unit<?> getCachedMdxJavaUnit() {
        if (cachedMdlJavaUnit == null) {
            // The unit is resolved from the signal through UnitUtils with the VCMM helper; once a
            // non-null result is cached, later calls skip this lookup.
            cachedMdlJavaUnit = UnitUtils.getMdxJavaUnit(mdlMMSignal, UnitUtils.getVcmmMdxHelper());
        }
        return cachedMdlJavaUnit;
    }

    public double getHwScaleRangeInVcmmUnit(Unit<?> vcmmJavaUnit) {

        try {
            // If no unit resolves or the conversion throws, for instance when the two units are
            // incompatible, control falls through to the fixed-factor fallback below.
            if (getCachedMdxJavaUnit() != null) {
                //hwScale in the MDL java unit is converted to the given VCMM java unit
                UnitConverter unitConverter = getCachedMdxJavaUnit().getConverterToAny(vcmmJavaUnit);
                 return unitConverter.convert(fwInstrConfig.getHardwareRange());
            }
        } catch (Exception e) {
            LOGGER.warn("ConvertToVcmmOriginalUnit failed due to :" + e);
        }
        LOGGER.warn("Converting HwScale in MDL unit to its micro units which could be the probe units !");
        // The fallback uses the same factor as getHardwareRange but in double arithmetic; for
        // example 5 becomes 5000000.0.
        return fwInstrConfig.getHardwareRange() * 1e6;
    }

    public IoCtlPair getHwRangeIoctlPair(long hwScaleAsLong) {
        // The caller supplies the already scaled range as a long, and it is wrapped in a
        // BigInteger for the unsigned 64-bit type.
        return createIoctlPair(1610616838, JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_UNUM64, BigInteger.valueOf(hwScaleAsLong));
    }

    public Quantity<?> getLiveSamplePeriod() {
        // The configured live sample period is read in picoseconds, the same unit as the sample
        // period sent in the sampling mode pair.
        return (Quantity<?>) NumberQuantity.of(fwInstrConfig.getLiveSamplePeriod(), TimeUnits.Time_ps);
    }

    public VcmmMinMaxType getMinMaxType() {
        // Any value other than MIN_ONLY or MAX_ONLY maps to MIN_MAX.
        switch (fwInstrConfig.getMinMaxType()) {
            case MIN_ONLY:
                return VcmmMinMaxType.MIN_ONLY;
            case MAX_ONLY:
                return VcmmMinMaxType.MAX_ONLY;
            default:
                return VcmmMinMaxType.MIN_MAX;
        }
    }
}
