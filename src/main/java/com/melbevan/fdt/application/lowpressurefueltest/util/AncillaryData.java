package com.melbevan.fdt.application.lowpressurefueltest.util;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.UnsignedIntegerCodec;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.lowpressurefueltest.select.PumpValues;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents exchangable data holding ancillary data for LPFS.
 *
 */
public class AncillaryData
{
    private static final Logger LOG = LoggerFactory.getLogger(AncillaryData.class);

    /**
     * Every threshold and time stays 0 until buildParams finds a non-empty, parseable module
     * parameter for it. A later call only overwrites values whose parameter is non-empty.
     */
    private float fpONMinPressure;
    private float fpONMaxPressure;
    private float fpOFFMinPressure;
    private float fpOFFMaxPressure;
    private float erLPFSMaxPress;
    private float erLPFSMinPress;
    private float erHPFSMaxPress;
    private float erHPFSMinPress;
    private String fpOFFRange;
    private long pumpONTime;
    private long pumpOFFTime;

    private final Module module;

    /**
     * Constructs a new instance of class Ancillary data.
     */
    public AncillaryData(Module module)
    {
        // Nothing is read from the module until buildParams or one of the static readers is
        // called.
        this.module = module;
    }

    /**
     * Get Fuel Pump ON Min Pressure
     * @return the fpONMinPressure
     */
    public float getFpONMinPressure()
    {
        return fpONMinPressure;
    }

    /**
     * Get Fuel Pump ON Max Pressure
     * @return the fpONMaxPressure
     */
    public float getFpONMaxPressure()
    {
        return fpONMaxPressure;
    }

    /**
     * Get Fuel Pump OFF Min Pressure
     * @return the fpOFFMinPressure
     */
    public float getFpOFFMinPressure()
    {
        return fpOFFMinPressure;
    }

    /**
     * Get Fuel Pump OFF Max Pressure
     * @return the fpOFFMaxPressure
     */
    public float getFpOFFMaxPressure()
    {
        return fpOFFMaxPressure;
    }

    /**
     * Get Fuel Pump ON Time
     * @return the pumpONTime
     */
    public long getPumpONTime()
    {
        return pumpONTime;
    }

    /**
     * Get Fuel Pump OFF Time
     * @return the pumpOFFTime
     */
    public long getPumpOFFTime()
    {
        return pumpOFFTime;
    }

    public String getFpOFFRange()
    {
        return fpOFFRange;
    }

    /**
     * build Parameters required for test.
     */
    public void buildParams()
    {
        String minVal = CommonParamUtils.getModuleParameter(module, "FPLD_fpON_MinPress");
        String maxVal = CommonParamUtils.getModuleParameter(module, "FPLD_fpON_MaxPress");
        // An empty parameter leaves the field at its current value. Float.parseFloat is not caught
        // here, so non-numeric text throws out of buildParams and the parameters after it are not
        // read.
        if (!minVal.isEmpty())
        {
            this.fpONMinPressure = Float.parseFloat(minVal);
        }
        if (!maxVal.isEmpty())
        {
            this.fpONMaxPressure = Float.parseFloat(maxVal);
        }

        minVal = CommonParamUtils.getModuleParameter(module, "FPLD_fpOFF_MinPress");
        maxVal = CommonParamUtils.getModuleParameter(module, "FPLD_fpOFF_MaxPress");
        if (!minVal.isEmpty())
        {
            this.fpOFFMinPressure = Float.parseFloat(minVal);
        }
        if (!maxVal.isEmpty())
        {
            this.fpOFFMaxPressure = Float.parseFloat(maxVal);
        }
        // Stored as the raw parameter text, with no parsing or empty check.
        fpOFFRange = CommonParamUtils.getModuleParameter(module, "FL_PSI1");
        //PUMP ON
        String pumpOnTimeText = CommonParamUtils.getModuleParameter(module, "FPLD_fpON_TIME");
        if (!pumpOnTimeText.isEmpty())
        {
            // Text that fails to parse is only logged at info level, and pumpONTime keeps its
            // previous value. The same holds for pumpOFFTime.
            try
            {
                this.pumpONTime = Long.parseLong(pumpOnTimeText);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }
        //PUMP OFF
        String pumpOffTimeText = CommonParamUtils.getModuleParameter(module, "FPLD_fpOFF_TIME");
        if (!pumpOffTimeText.isEmpty())
        {
            try
            {
                this.pumpOFFTime = Long.parseLong(pumpOffTimeText);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }
        String serLPFSMaxPress = CommonParamUtils.getModuleParameter(module, "ER_LPFS_MaxPress");
        if (!serLPFSMaxPress.isEmpty())
        {
            try
            {
                // Parsed as a float. Non-numeric text is logged and leaves the field unchanged.
                // The three ER values below follow the same rule.
                this.erLPFSMaxPress = Float.parseFloat(serLPFSMaxPress);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }

        String serLPFSMinPress = CommonParamUtils.getModuleParameter(module, "ER_LPFS_MinPress");
        if (!serLPFSMinPress.isEmpty())
        {
            try
            {
                this.erLPFSMinPress = Float.parseFloat(serLPFSMinPress);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }

        String serHPFSMaxPress = CommonParamUtils.getModuleParameter(module, "ER_HPFS_MaxPress");
        if (!serHPFSMaxPress.isEmpty())
        {
            try
            {
                this.erHPFSMaxPress = Float.parseFloat(serHPFSMaxPress);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }

        String serHPFSMinPress = CommonParamUtils.getModuleParameter(module, "ER_HPFS_MinPress");
        if (!serHPFSMinPress.isEmpty())
        {
            try
            {
                this.erHPFSMinPress = Float.parseFloat(serHPFSMinPress);
            }
            catch (NumberFormatException nfe)
            {
                LOG.info("NumberFormatException: " + nfe.getMessage());
            }
        }
    }
    /** Read pump ON values from MML.
     * @param module - represents the Module node in MML
     * @return PumpValues object containing Pump On values
     */
    public static PumpValues readPumpOnValueFromMML(Module module)
    {
        PumpValues pumpValues = new PumpValues();
        //Fuel Pump on value is present in MML in Hex format.(like 035A)
        String mmlPumpOnValue = CommonParamUtils.getModuleParameter(module, "FST_fuelPump_valueOn_hex");
        LOG.info("Pump On value from mml: " + mmlPumpOnValue);
        // An empty parameter returns a newly constructed PumpValues with no setters applied. The
        // same holds for the pump off value.
        if (!mmlPumpOnValue.isEmpty())
        {
            /*
            First two hex values should be stored in variable pumpVal1
            Next two hex values should be stored in variable pumpVal2
            */
            pumpValues = getDecimalPumpValue(mmlPumpOnValue, true, false);
        } else
        {
            LOG.info("Pump On values are not specified in MML");
        }
        return pumpValues;
    }

    /**
     * Read pump OFF value from MML.
     * @param module - represents the Module node in MML
     * @return PumpValues object containing Pump Off values
     */
    public static PumpValues readPumpOffValueFromMML(Module module)
    {
        PumpValues pumpValues = new PumpValues();
        //Fuel Pump off value is present in MML in Hex format.(like 0000)
        String mmlPumpOffValue = CommonParamUtils.getModuleParameter(module, "FST_fuelPump_valueOff_hex");

        LOG.info("Pump Off value from mml: " + mmlPumpOffValue);
        if (!mmlPumpOffValue.isEmpty())
        {
            /*
             * First two hex values should be stored in variable pumpVal1
             * Next two hex values should be stored in variable pumpVal2
             */
            pumpValues = getDecimalPumpValue(mmlPumpOffValue, false, true);
        } else
        {
            LOG.info("Pump Off values are not specified in MML");
        }
        return pumpValues;
    }

    /**
     * Get Decimal Pump Value from MML.
     * @param pumpValue the Pump value
     * @param pumpOn whether to set the pump on values
     * @param pumpOff whether to set the pump off values
     * @return PumpValues object containing decimal values of pump
     */
    public static PumpValues getDecimalPumpValue(String pumpValue, boolean pumpOn, boolean pumpOff)
    {
        PumpValues pumpValues = new PumpValues();
        try
        {
            // pumpValue must have at least four characters. A shorter string throws
            // StringIndexOutOfBoundsException, which is not caught here. Characters after the
            // fourth are ignored. For "035A", pumpVal1 comes from "03" and pumpVal2 from "5A".
            short pumpVal1 = (short) (UnsignedIntegerCodec.SINGLETON
                    .decodeRaw(ByteCollection.parse(pumpValue.substring(0, 2))
                            .getArray(0))).longValue();
            // The & 0xFF keeps only the low eight bits of the decoded value before the narrowing
            // cast.
            short pumpVal2 = (short) (0L + UnsignedIntegerCodec.SINGLETON
                    .decodeRaw(ByteCollection.parse(pumpValue.substring(2, 4))
                            .getArray(0)) & 0xFF);

            // Both flags may be true, and then the same two bytes go into the on and off slots.
            // With both false, the result carries only what PumpValues holds after construction.
            if (pumpOn)
            {
                // The byte cast wraps values above 127 to negatives, for example 200 becomes -56.
                pumpValues.setPumpOnFirstElement((byte) pumpVal1);
                pumpValues.setPumpOnSecondElement((byte) pumpVal2);
            }
            if (pumpOff)
            {
                pumpValues.setPumpOffFirstElement((byte) pumpVal1);
                pumpValues.setPumpOffSecondElement((byte) pumpVal2);
            }
        } catch (DataDecodingException e)
        {
            // A decoding failure is only logged. A PumpValues with none of these setters applied
            // is returned, so callers see no exception.
            LOG.error("Failed in Data Decoding... " + e);
        }
        return pumpValues;
    }

    /**
     * @return the erLPFSMaxPress
     */
    public float getErLPFSMaxPress()
    {
        return erLPFSMaxPress;
    }

    /**
     * @param erLPFSMaxPress the erLPFSMaxPress to set
     */
    public void setErLPFSMaxPress(float erLPFSMaxPress)
    {
        this.erLPFSMaxPress = erLPFSMaxPress;
    }

    /**
     * @return the erLPFSMinPress
     */
    public float getErLPFSMinPress()
    {
        return erLPFSMinPress;
    }

    /**
     * @param erLPFSMinPress the erLPFSMinPress to set
     */
    public void setErLPFSMinPress(float erLPFSMinPress)
    {
        this.erLPFSMinPress = erLPFSMinPress;
    }

    /**
     * @return the erHPFSMaxPress
     */
    public float getErHPFSMaxPress()
    {
        return erHPFSMaxPress;
    }

    /**
     * @param erHPFSMaxPress the erHPFSMaxPress to set
     */
    public void setErHPFSMaxPress(float erHPFSMaxPress)
    {
        this.erHPFSMaxPress = erHPFSMaxPress;
    }

    /**
     * @return the erHPFSMinPress
     */
    public float getErHPFSMinPress()
    {
        return erHPFSMinPress;
    }

    /**
     * @param erHPFSMinPress the erHPFSMinPress to set
     */
    public void setErHPFSMinPress(float erHPFSMinPress)
    {
        this.erHPFSMinPress = erHPFSMinPress;
    }
}
