/*
 * Derives the numeric range a signal can take from its DID byte size, data type and resolution;
 * calculateHighLowRange must run before the getters, since both results stay 0 until then and keep
 * earlier values when the type is neither unsigned nor signed.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.application.model.Application;

/**
 * 
 * Computes the high and low range of a signal from its DID size and resolution
 * 
 */
public class TriggerRangeCheck
{

    private double rangeHigh = 0;
    private double rangeLow = 0;

    public double getRangeHigh()
    {
        return rangeHigh;
    }

    public double getRangeLow()
    {
        return rangeLow;
    }

    public void calculateHighLowRange(HmiSignal hmiSignal, Application application)
    {
        DataDefinition dd = hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0);
        // get DID size in bits
        long didSize = Common.getSignalMdxDidSize(hmiSignal.getDiagnosticSignal(), application) * 8L;
        // Only the first data definition supplies the resolution, as it does for dd.
        double numerator = hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0)
                .getNumericParameters().getResolution().getNumerator().doubleValue();
        double denominator = hmiSignal.getMyCommsSignal().getSubField().getDataDefinition().get(0)
                .getNumericParameters().getResolution().getDenominator().doubleValue();
        if (DataType.UNSIGNED == dd.getDataType())
        {
            // Full unsigned span, scaled and rounded, e.g. one byte with resolution 1/2 gives
            // round(255 * 1 / 2) = 128.
            rangeHigh = Math.round((Math.pow(2, didSize) - 1) * numerator / denominator);
            rangeLow = 0;
        }
        else if (DataType.SIGNED == dd.getDataType())
        {
            rangeHigh = Math.round((Math.pow(2, (didSize - 1)) - 1) * numerator / denominator);
            // Two's-complement bounds, e.g. one byte at resolution 1 gives a high of 127 and a low
            // of -128.
            rangeLow = -Math.round(Math.pow(2, (didSize - 1)) * numerator / denominator);
        }
    }
}
