/*
 * Wraps a multimeter signal and builds its default instrumentation settings from the signal's
 * parameter strings and system configuration. The constructor stores the wrapped signal first,
 * then calls createDefaultInstrumentationSetting, which reads the hardware range, display range,
 * sample rates, block size and min/max type. Display ranges and the hardware range are kept in
 * fields here. The channel number is always read from and written to the wrapped signal, not
 * stored locally. Equality adds the wrapped signal to the superclass comparison.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeId;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeState;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.MinMaxType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;

import java.text.NumberFormat;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMMSignal extends HmiSignal {
    private static final Logger LOG = LoggerFactory.getLogger(VMMSignal.class);

    private ProbeId probeId = null;
    private ProbeState probeState = null;

    private MMSignal mmSignal;

    private InstrumentationSettings instrumentationSettings;
    private double hardwareRange;
    private double displayRangeHigh;
    private double displayRangeLow;
    private boolean modifiedRangeHigh = false;
    private boolean modifiedRangeLow = false;
    
    
    /**
     * Uses the default locale, so the decimal and grouping separators accepted when parsing the
     * parameter strings depend on the platform locale. Parsing reads a leading number and ignores
     * trailing text.
     */
    private NumberFormat nf = NumberFormat.getInstance();


    public VMMSignal(MMSignal mmSignal, Application application) {
        super(mmSignal, application);

        // Must run before anything else here, because setChannelNumber and
        // createDefaultInstrumentationSetting both read through mmSignal.
        setMmSignal(mmSignal);
        setChannelNumber(mmSignal.getChannelNumber());

        // default the measurement type from the MM properties if none is set
        if (mmSignal.getMeasurementType() == null) {
            mmSignal.setMeasurementType(VcmmManager.getMeasurementType(mmSignal));
        }

        // Runs last, after the measurement type has been defaulted.
        instrumentationSettings = createDefaultInstrumentationSetting();
    }

    /**
     * Sets the inherited mdlItem that getMDLItem and getDefaultHardwareRange read.
     */
    public void setMDLItem(MDLItem mdlItem) {
        this.mdlItem = mdlItem;
    }

    private InstrumentationSettings createDefaultInstrumentationSetting() {
        // get attributes from MDL
        String mdlHwRange = mmSignal.getParameterStringValue("DATALOGGER_VCMM_HARDWARE_DEFAULT");
    		// Fallback hardware range, kept when the parameter is absent or can't be parsed.
    		double hwRangeMdl = 500;
        
        try {
            if(mdlHwRange != null) {
            	hwRangeMdl = nf.parse(mdlHwRange).doubleValue();
            }
        } catch (ParseException e) {
            // already set
        }
        
        String mdlHighRange = mmSignal.getParameterStringValue("DATALOGGER_DEFAULT_DISPLAY_RANGE_HIGH");
        // With no high-range parameter this stays 0, so the comparison below never triggers.
        double highRangeMdl = 0; 
        try {
            if(mdlHighRange != null) {
            		highRangeMdl = nf.parse(mdlHighRange).doubleValue();
            }
        } catch (ParseException e) {
            // already set
        }
        
        // display range above the hw range: PVT_VACUUM widens the hw range, other signals clamp the display range
        if (highRangeMdl > hwRangeMdl) {
            // Reached only when the high display range exceeds the hardware range. For example,
            // hardware 500 and high 600 gives a hardware range of 600 for PVT_VACUUM. For any
            // other signal, the high display range is cut to 500.
            if (getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM")) {
        	    	hwRangeMdl = highRangeMdl;
            } else {
            	    	highRangeMdl = hwRangeMdl;
            }
        }
        
        String mdlLowRange =  mmSignal.getParameterStringValue("DATALOGGER_DEFAULT_DISPLAY_RANGE_LOW");
        // The low range is not checked against the hardware range or the high range.
        double lowRangeMdl = 0; 
        try {
            if(mdlLowRange != null) {
            		lowRangeMdl = nf.parse(mdlLowRange).doubleValue();
            }
        } catch (ParseException e) {
            // already set
        }

        // Setting the default acquire mode to Average or MinMax
        AcquireMode acquireMode;
	String sampleRateType;
	
	// In average mode, the sample mode comes from the signal parameter, or "AVERAGE" when that is
	// null or empty. Otherwise the mode is always "Min/Max".
	if (FdtConfiguration.isForceAverageMode()) {
	    	acquireMode = AcquireMode.MM_AVERAGE;
	    	sampleRateType = mmSignal.getParameterStringValue("DATALOGGER_VCMM_SAMPLE_MODE");
	    	if (sampleRateType == null || sampleRateType.isEmpty()) {
	    		sampleRateType = "AVERAGE";
	    	}
	    	LOG.debug("****************************** AcquireMode.MM_AVERAGE *****************************");
        } else {
        	acquireMode = AcquireMode.MM_MIN_MAX;
        	sampleRateType = "Min/Max";
        }
        

        // Assigned before the settings are built, because the InstrumentationSettings constructor
        // below takes this.hardwareRange. Assigning fields directly leaves both modified flags
        // false.
        this.hardwareRange = hwRangeMdl;
        displayRangeHigh = highRangeMdl;
        displayRangeLow = lowRangeMdl;
        
        // some fixed default settings
        InstrumentationSettings instrSettings = new InstrumentationSettings(
            CalibrateMode.MM_OFF, ScopeMode.MM_STREAM, this.hardwareRange, MeasurementHelper.getDefaultFPGASamplePeriod(),
            ChannelMathFunction.NONE, ChannelCoupling.MM_DC, acquireMode, Filter.OFF, Invert.OFF, 0);
        
        // Set the instrSettings as per the acquire mode in the block 
        setPerChannelDeSampleRate(sampleRateType, instrSettings);
        
        //set the default DLC pins A - Pin 6 and B - Pin 14
        DlcSettingsConfig dlcSettingsConfig = new DlcSettingsConfig();
        // The fixed DLC defaults here are mode 2, pin A 6 and pin B 14.
        dlcSettingsConfig.setDlcMode(2);
        dlcSettingsConfig.setDlcPinA(6); 
        dlcSettingsConfig.setDlcPinB(14); 
        instrSettings.setDlcSettingsConfig(dlcSettingsConfig);
        
        return instrSettings;
    }

    // Set sample rates, block size and min/max type of the instrumentation settings
    private void setPerChannelDeSampleRate(
		    					String sampleRateType, InstrumentationSettings instrSettings) {

	// get sample rate from MDL
	// Set High Resolution Sample Rate	
 	instrSettings.setSamplePeriodFromSamplesPerSecond(getHighResSampleRateDefaultFromMDL());
 	
 	// Set Sample Rate If Live/Lowres
 	instrSettings.setSampleRateType(sampleRateType);
 	// The same live rate is used both as the live sample period source and as the basis for the
 	// automatic block size.
 	long liveSampleRateMdl = getLowResSampleRateFromMDL();
 	instrSettings.setLiveSamplePeriodFromSamplesPerSecond(liveSampleRateMdl);
	int vcmmBlockSize = MeasurementHelper.getDefaultVcmmBlockSize();
	// A block size of 0 is replaced by the live rate divided by 50, truncated. For example, the
	// default 2000 gives 40.
	if (vcmmBlockSize == 0) {
		//If VCMM_BLOCKSIZE is invalid, calculate automatically as [Live Sampling Rate] / 50
		vcmmBlockSize = (int) (liveSampleRateMdl / 50);
	}
    	instrSettings.setVcmmBlockSize(vcmmBlockSize);
    	
    	// Set Min Max Type
 	instrSettings.setMinMaxType(getMinMaxTypeFromIniFile());
    }
    
    private long getHighResSampleRateDefaultFromMDL() {
		// Default of 1,000,000 samples per second, kept when the parameter is null, empty or
		// unparsable. longValue truncates parsed decimals, so "1500.7" gives 1500.
		long sampleRateMdl = 1000000;
    		
	     // get sample rate from MDL
        String mdlSampleRate = mmSignal.getParameterStringValue("DATALOGGER_VCMM_HIRES_SAMPLERATE_DEFAULT");
        try {
            // parse rate if not null or empty
            if (mdlSampleRate == null || mdlSampleRate.isEmpty()) {            	
                LOG.debug("Unable to pull sample rate from mdl for : " + mmSignal.getSignalId());
            } else {
                sampleRateMdl = nf.parse(mdlSampleRate).longValue();
                LOG.debug("The channel high res sample rate from mdl for : " + 
                			mmSignal.getSignalId() + " is " + sampleRateMdl);
            }
        } catch (ParseException e) {
            // already set
        }
	    return sampleRateMdl;
    }
    
    private long getLowResSampleRateFromMDL() {
		// Default of 2000 samples per second. It is handled the same way as the high-resolution
		// rate.
		long sampleRateMdl = 2000;
    		
	     // get sample rate from MDL
        String mdlSampleRate = mmSignal.getParameterStringValue("DATALOGGER_VCMM_LOWRES_SAMPLERATE");
        try {
            // parse rate if not null or empty
            if (mdlSampleRate == null || mdlSampleRate.isEmpty()) {            	
                LOG.debug("Unable to pull low res sample rate from mdl for : " + mmSignal.getSignalId());
            } else {
                sampleRateMdl = nf.parse(mdlSampleRate).longValue();
                LOG.debug("The live/lowres sample rate from mdl for : " + mmSignal.getSignalId() 
                							+ " is " + sampleRateMdl);
            }
        } catch (ParseException e) {
            // already set
        }
	    return sampleRateMdl;
    }
    
    
    // Min Max Type from ini file
    private MinMaxType getMinMaxTypeFromIniFile() {
		String minMaxModeStr = SystemProperties.getProperty(SystemPropertyType.VCMM_DL_MINMAX_MODE);
		
		// Matching is case-insensitive. "max" gives MAX_ONLY, "min" gives MIN_ONLY, and any other
		// text gives MIN_MAX.
		return minMaxModeStr.equalsIgnoreCase("max") ? MinMaxType.MAX_ONLY :
			(minMaxModeStr.equalsIgnoreCase("min") ? MinMaxType.MIN_ONLY :
				MinMaxType.MIN_MAX);
    }
    
    public ProbeId getProbeId() {
        return probeId;
    }

    public void setProbeId(ProbeId probeId) {
        this.probeId = probeId;
    }

    public ProbeState getProbeState() {
        return probeState;
    }

    public void setProbeState(ProbeState probeState) {
        this.probeState = probeState;
    }

    /**
     * Delegates to the wrapped signal, so replacing it through setMmSignal also changes the
     * reported channel.
     */
    public int getChannelNumber() {
        return mmSignal.getChannelNumber();
    }

    public void setChannelNumber(int channelNumber) {
        mmSignal.setChannelNumber(channelNumber);
    }

    public MMSignal getMmSignal() {
        return mmSignal;
    }

    public void setMmSignal(MMSignal mmSignal) {
        this.mmSignal = mmSignal;
    }

    // This method retrieves the hardware range from the MDL item.
    @Override
    public double getDefaultHardwareRange() {
        // get the hardware range parameter directly from the MDL item
        double hwRange = 500;   // force alternate default of 500
        // Reads the inherited mdlItem rather than mmSignal. It does not consult the hardwareRange
        // field, so the result can differ from getHardwareRange after clamping or after
        // setHardwareRange.
        String param = CommonParamUtils.getSignalParameter(mdlItem, "DATALOGGER_VCMM_HARDWARE_DEFAULT"); 
        
        // An empty parameter or an unparsable one leaves the default of 500.
        if (!param.isEmpty()) {
            try {
                hwRange = nf.parse(param).doubleValue();
            } catch (ParseException e) {
                // silently revert to default
            }
        }

        return hwRange;

    }
    
    @Override
    public double getDisplayRangeHigh() {
        return  displayRangeHigh;
    }

    @Override
    public void setDisplayRangeHigh( double displayRangeHigh) {
    	// Every call through this setter marks the range as user-modified. The defaults assigned
    	// at construction do not.
    	this.displayRangeHigh = displayRangeHigh;
    	this.modifiedRangeHigh = true;
    }

    @Override
    public double getDisplayRangeLow() {
        return  displayRangeLow;
    }

    @Override
    public void setDisplayRangeLow(double displayRangeLow) {
    	this.displayRangeLow = displayRangeLow;
    	this.modifiedRangeLow = true;
    }

    @Override
    public boolean isModifiedRangeHigh() {
        return modifiedRangeHigh;
    }

    /**
     * This is the only way to clear the flag that setDisplayRangeHigh sets.
     */
    public void setModifiedRangeHigh( boolean modifiedRangeHigh) {
        this.modifiedRangeHigh = modifiedRangeHigh;
    }

    @Override
    public boolean isModifiedRangeLow() {
        return modifiedRangeLow;
    }

    public void setModifiedRangeLow( boolean modifiedRangeLow) {
        this.modifiedRangeLow = modifiedRangeLow;
    }
    
    public InstrumentationSettings getInstrumentationSettings() {
        return instrumentationSettings;
    }
    
    public void setInstrumentationSettings(
        CalibrateMode calibrateMode, ScopeMode scopeMode, double hwRange, long samplePeriod,
        ChannelMathFunction channelMath, ChannelCoupling coupling,
        AcquireMode acquireMode, Filter filter, Invert invert, int offset) {
        
        // Replaces the whole settings object with one built only from the given arguments. Unlike
        // the default path, it does not call setPerChannelDeSampleRate or attach a
        // DlcSettingsConfig. It does not update the hardwareRange field either.
        instrumentationSettings = new InstrumentationSettings(
            calibrateMode, scopeMode, hwRange, samplePeriod,
            channelMath, coupling, acquireMode, filter, invert, offset);
    }

    public double getHardwareRange() {
        return hardwareRange;
    }
    
    public void setHardwareRange(double hardwareRange) {
        this.hardwareRange = hardwareRange;
    }

    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the wrapped signal into the superclass hash, which keeps it consistent with
        // equals.
        result = prime * result + ((mmSignal == null) ? 0 : mmSignal.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Compares exact runtime classes, so a subclass instance is never equal to a VMMSignal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        VMMSignal other = (VMMSignal) obj;
        if (mmSignal == null) {
            if (other.mmSignal != null) {
                return false;
            }
        } else if (!mmSignal.equals(other.mmSignal)) {
            return false;
        }
        return true;
    }

}
