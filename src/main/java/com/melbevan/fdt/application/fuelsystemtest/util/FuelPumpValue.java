package com.melbevan.fdt.application.fuelsystemtest.util;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.UnsignedIntegerCodec;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.fuelsystemtest.select.PumpValues;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to read hex values
 *
 */
public class FuelPumpValue
{
    /**
     * This logger is created for AncillaryData, so these messages appear under that category.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(AncillaryData.class);

    /**
     * Static fields are shared by every caller and every module. The last setter call wins for all
     * of them.
     */
    private static String correctPumpOnValue = null;
    private static String correctPumpOffValue = null;

    /**
     * This constant is used to get pump off value from MML
     */
    private static final String FST_FUELPUMP_VALUEOFF_HEX = "FST_fuelPump_valueOff_hex";
    
    /**
     * This constant is used to get pump on value from MML
     */
    private static final String FST_FUELPUMP_VALUEON_HEX = "FST_fuelPump_valueOn_hex";

    /**
     * This method is used to get correct pump on value
     * 
     * @return correctPumpOnValue
     */
    public static String getCorrectPumpOnValue()
    {
        return correctPumpOnValue;
    }

    /**
     * This method is used to set correct pump on value
     * 
     */
    public static void setCorrectPumpOnValue(String correctPumpOnValue)
    {
        FuelPumpValue.correctPumpOnValue = correctPumpOnValue;
    }

    /**
     * This method is used to get correct pump off value
     * 
     * @return correctPumpOffValue
     */
    public static String getCorrectPumpOffValue()
    {
        return correctPumpOffValue;
    }

    /**
     * This method is used to set correct pump off value
     * 
     */
    public static void setCorrectPumpOffValue(String correctPumpOffValue)
    {
        FuelPumpValue.correctPumpOffValue = correctPumpOffValue;
    }

    /**
     * This method is used to get pump on value
     * 
     * @param module
     * @return pumpValue
     */
    public static String getPumpONValueFromMML(Module module)
    {
        // The parameter is returned as is and is not decoded. Empty text is passed through.
        return CommonParamUtils.getModuleParameter(module, FST_FUELPUMP_VALUEON_HEX);
    }

    /**
     * This method is used to read the decimal value of the pump on FP
     * 
     * @param module
     * @return pumpValues
     */
    public static PumpValues readPumpOnValues(Module module)
    {
        PumpValues pumpValues = new PumpValues();

        String mmlPumpOnValue = CommonParamUtils.getModuleParameter(module, FST_FUELPUMP_VALUEON_HEX);
        LOG.info("Pump On value from mml: " + mmlPumpOnValue);
        // With an empty parameter, the caller gets a PumpValues on which no element setter has
        // been called.
        if (!mmlPumpOnValue.isEmpty())
        {
            // The flags fill only the pump-on elements of the result.
            pumpValues = getDecimalPumpValue(mmlPumpOnValue, true, false);
        }
        else
        {
            LOG.info("Pump On and Pump Off values are not specified in MML");
        }

        return pumpValues;
    }

    /**
     * This method is used to get pump off value
     * 
     * @param module
     * @return pumpValue
     */
    public static String getPumpOFFValueFromMML(Module module)
    {
        return CommonParamUtils.getModuleParameter(module, FST_FUELPUMP_VALUEOFF_HEX);
    }

    /**
     * This method is used to read the decimal value of the pump off FP
     * 
     * @param module
     * @return pumpValues
     */
    public static PumpValues readPumpOffValues(Module module)
    {
        PumpValues pumpValues = new PumpValues();

        String mmlPumpOffValue = CommonParamUtils.getModuleParameter(module, FST_FUELPUMP_VALUEOFF_HEX);
        LOG.info("Pump Off value from mml: " + mmlPumpOffValue);
        if (!mmlPumpOffValue.isEmpty())
        {
            // The flags fill only the pump-off elements of the result.
            pumpValues = getDecimalPumpValue(mmlPumpOffValue, false, true);
        }
        else
        {
            LOG.info("Pump On and Pump Off values are not specified in MML");
        }

        return pumpValues;
    }

    /**
     * This method is used to get decimal value of pump On and pump off
     * 
     * @param pumpValue
     * @param pumpOn
     * @param pumpOff
     * @return pumpValues
     */
    public static PumpValues getDecimalPumpValue(String pumpValue, boolean pumpOn, boolean pumpOff)
    {
        // Characters 0–1 and 2–3 are decoded as two separate single values, and anything after the
        // fourth character is ignored. Input shorter than four characters throws
        // StringIndexOutOfBoundsException, which is not caught here.
        PumpValues pumpValues = new PumpValues();
        ByteCollection decodeBytes = null;
        Long decodedValue = 0L;
        short pumpVal1;
        short pumpVal2;
        try
        {

            decodeBytes = ByteCollection.parse(pumpValue.substring(0, 2));
            decodedValue = UnsignedIntegerCodec.SINGLETON.decodeRaw(decodeBytes
                    .getArray(0));
            pumpVal1 = decodedValue.shortValue();

            decodeBytes = ByteCollection.parse(pumpValue.substring(2, 4));
            // The mask keeps the second value in 0–255. Only this second decode is masked.
            decodedValue = 0L | (UnsignedIntegerCodec.SINGLETON.decodeRaw(decodeBytes
                    .getArray(0)) & 0xFF);
            pumpVal2 = decodedValue.shortValue();

            if (pumpOn)
            {
                // The narrowing cast makes decoded values of 128–255 negative. For example, 200
                // becomes (byte) −56.
                pumpValues.setPumpOnFirstElement((byte) pumpVal1);

                pumpValues.setPumpOnSecondElement((byte) pumpVal2);

            }
            // Both flags may be true, which fills all four elements. With both false, nothing is
            // set.
            if (pumpOff)
            {
                pumpValues.setPumpOffFirstElement((byte) pumpVal1);

                pumpValues.setPumpOffSecondElement((byte) pumpVal2);
            }

        }
        catch (DataDecodingException e)
        {
            // The setters run only after both decodes succeed, so a decoding failure always
            // returns a PumpValues with nothing set.
            LOG.error("Failed in Data Decoding... " + e);
        }
        return pumpValues;
    }

}
