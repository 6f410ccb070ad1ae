package com.melbevan.fdt.application.fuelsystemtest.util;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameters for the tests and diagnosis are read from the MML.
 */

public class AncillaryData

{
    private static final transient Logger LOG = LoggerFactory.getLogger(AncillaryData.class);

    private float fpONMinPressure;

    private float fpONMaxPressure;

    private float fpOFFMinPressure;

    private float fpOFFMaxPressure;
    
    private float erHPFSMaxPress;
    
    private float erHPFSMinPress;

    private static String correctPumpOnValue = null;
    private static String correctPumpOffValue = null;
    private String fpOFFRange;

    private long pumpONTime;

    private long pumpOFFTime;

    private Module module;

    /**
     * Constructor for AncillaryData
     * 
     * @param module
     */
    public AncillaryData(Module module)
    {
        // All numeric fields stay at 0 and fpOFFRange stays null until buildParams() runs.
        this.module = module;
    }

    /**
     * This method is used to get pump ON value
     * 
     * @return pumpONTime
     */
    public long getPumpONTime()
    {
        return pumpONTime;
    }

    /**
     * This method is used to get pump OFF value
     * 
     * @return pumpOFFTime
     */
    public long getPumpOFFTime()
    {
        return pumpOFFTime;
    }

    /**
     * This method is used to get FP OFF range
     * 
     * @return fpOFFRange
     */
    public String getFpOFFRange()
    {
        return fpOFFRange;
    }

    /**
     * This method is used to set parameters that are read from
     * the module parameters
     * 
     */
	public void buildParams() {
		
		String minVal = null;
		String maxVal = null;

		// A null from getModuleParameter would throw at isEmpty() below. An empty string leaves
		// the field at its current value, which is 0.0f the first time.
		minVal = CommonParamUtils.getModuleParameter(module, "PF_FPLD_fpON_MinPress");
		maxVal = CommonParamUtils.getModuleParameter(module, "PF_FPLD_fpON_MaxPress");

		if (!minVal.isEmpty()) {
			// Float.parseFloat is not wrapped here, so non-numeric text throws
			// NumberFormatException out of buildParams. Parameters read after this point are then
			// left unset.
			fpONMinPressure = Float.parseFloat(minVal);
		}

		if (!maxVal.isEmpty()) {
			fpONMaxPressure = Float.parseFloat(maxVal);
		}

		minVal = CommonParamUtils.getModuleParameter(module, "PF_FPLD_fpOFF_MinPress");
		maxVal = CommonParamUtils.getModuleParameter(module, "PF_FPLD_fpOFF_MaxPress");

		if (!minVal.isEmpty()) {
			fpOFFMinPressure = Float.parseFloat(minVal);
		}

		if (!maxVal.isEmpty()) {
			fpOFFMaxPressure = Float.parseFloat(maxVal);
		}

		// Stored as the raw string, without parsing or an empty check.
		fpOFFRange = CommonParamUtils.getModuleParameter(module, "PF_FL_PSI1");

		String pumpOnTimeText = CommonParamUtils.getModuleParameter(module, "PF_FPLD_fpON_TIME"); 
		updatePumpONTime(pumpOnTimeText);

		// The pump-off time is fixed rather than read from the module, so pumpOFFTime always
		// becomes 4000.
		String pumpOffTimeText = "4000";
		updatePumpOFFTime(pumpOffTimeText);

		String serHPFSMaxPress = CommonParamUtils.getModuleParameter(module, "PF_ER_FS_MaxPress"); 
		updateERHPFSMaxPressure(serHPFSMaxPress);
		
		String serHPFSMinPress = CommonParamUtils.getModuleParameter(module, "PF_ER_FS_MinPress"); 
		updateERHPFSMinPressure(serHPFSMinPress);
		
	}
    /**
     * This method is used to set pumpONTime
     * 
     * @param pumpOnTimeText
     */
    private void updatePumpONTime(String pumpOnTimeText)
    {
        // Empty or non-numeric text keeps the previous value, so calling buildParams again never
        // clears a time that was already set.
        if (!pumpOnTimeText.isEmpty())
        {
            try
            {
                pumpONTime = Long.parseLong(pumpOnTimeText);
            }
            catch (NumberFormatException nfe)
            {
                LOG.trace("NumberFormatException: " + nfe.getMessage());

            }

        }
    }

    /**
     * This method is used to set pumpOFFTime
     * 
     * @param pumpOffTimeText
     */
    private void updatePumpOFFTime(String pumpOffTimeText)
    {
        if (!pumpOffTimeText.isEmpty())
        {
            try
            {
                pumpOFFTime = Long.parseLong(pumpOffTimeText);
            }
            catch (NumberFormatException nfe)
            {
                LOG.trace("NumberFormatException: " + nfe.getMessage());
            }
            
        }
    }

    /**
     * This method is used to set erHPFSMaxPress
     * 
     * @param serHPFSMaxPress
     */
    private void updateERHPFSMaxPressure(String serHPFSMaxPress)
    {
        if (!serHPFSMaxPress.isEmpty())
        {
            try
            {
                // Parsed as a float. Non-numeric text throws NumberFormatException, and the field
                // keeps its previous value.
                erHPFSMaxPress = Float.parseFloat(serHPFSMaxPress);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }
    }

    /**
     * This method is used to set erHPFSMinPress
     * 
     * @param serHPFSMinPress
     */
    private void updateERHPFSMinPressure(String serHPFSMinPress)
    {
        // Same rules as the max pressure: empty text is skipped, and non-numeric text
        // is logged and ignored.
        if (!serHPFSMinPress.isEmpty())
        {
            try
            {
                erHPFSMinPress = Float.parseFloat(serHPFSMinPress);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }
    }

    /**
     * This method is used to get fpONMinPressure
     * 
     * @return fpONMinPressure
     */
    public float getFpONMinPressure()
    {
        return fpONMinPressure;
    }

    /**
     * This method is used to get fpONMaxPressure
     * 
     * @return fpONMaxPressure
     */
    public float getFpONMaxPressure()
    {
        return fpONMaxPressure;
    }

    /**
     * This method is used to get fpOFFMinPressure
     * 
     * @return fpOFFMinPressure
     */
    public float getFpOFFMinPressure()
    {
        return fpOFFMinPressure;
    }

    /**
     * This method is used to get fpOFFMaxPressure
     * 
     * @return fpOFFMaxPressure
     */
    public float getFpOFFMaxPressure()
    {
        return fpOFFMaxPressure;
    }

    /**
     * This method is used to get erHPFSMaxPress
     * 
     * @return erHPFSMaxPress
     */
    public float getErHPFSMaxPress()
    {
        return erHPFSMaxPress;
    }

    /**
     * This method is used to set erHPFSMaxPress
     * 
     * @param erHPFSMaxPress
     */
    public void setErHPFSMaxPress(float erHPFSMaxPress)
    {
        // This overwrites whatever buildParams parsed, and a later buildParams call can overwrite
        // it again when the parameter is present.
        this.erHPFSMaxPress = erHPFSMaxPress;
    }

    /**
     * This method is used to get erHPFSMinPress
     * 
     * @return erHPFSMinPress
     */
    public float getErHPFSMinPress()
    {
        return erHPFSMinPress;
    }

    /**
     * This method is used to set erHPFSMinPress
     * 
     * @param erHPFSMinPress
     */
    public void setErHPFSMinPress(float erHPFSMinPress)
    {
        this.erHPFSMinPress = erHPFSMinPress;
    }

}
