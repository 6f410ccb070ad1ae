package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.datalogger.livedisplay.RDDidData;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will perform the unit change when user changes the unit
 *
 */
public class RDDidUnitChangeHelper implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(RDDidUnitChangeHelper.class);

    /**
     * Null until start() runs; it is replaced only after the previous thread has finished.
     */
    private Thread thread = null;

    private int threadID;
    /**
     * Must be set through the two-argument constructor before start(), because run() dereferences
     * it.
     */
    private RDDidData rdDidData = null;
    private static final String CLOCK_FORMAT = "hh:mm:ss";

    /**
     * Parameterized constructor for RDDidUnitChangeHelper.
     *
     * @param rdData - RDDidData
     * @param threadNumber - int
     */
    public RDDidUnitChangeHelper(RDDidData rdData, int threadNumber) {
        rdDidData = rdData;
        threadID = threadNumber;
    }

    /**
     * default RDDidUnitChangeHelper constructor.
     */
    public RDDidUnitChangeHelper() {
        // DO Nothing
    }

    /**
     * Get thread.
     *
     * @return - Thread
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * Start the thread operation.
     */
    public void start() {
        // Drop a finished thread so a new one can be created
        if (thread != null && !thread.isAlive()) {
            thread = null;
        }
        // While a conversion thread is still alive, further start() calls do nothing; no second
        // conversion is queued.
        if (thread == null) {
            thread = new HmiThread(this);
            thread.setName("RD- DL - LiveDisplay Unit change Thread " + threadID);
            thread.start();
        }
    }

    @Override
    public void run() {
        performUnitsConversionforPid(rdDidData);
    }

    /**
     * performUnitsConversionforPid()
     *
     * @param rdData - RDDidData
     */
    public void performUnitsConversionforPid(RDDidData rdData) {
        DID did = rdData.getDid();
        // A null or blank unit means no conversion, and the value is left unchanged.
        if (did.getUnit() != null && !did.getUnit().trim().isEmpty()) {
            performUnitsConversionforDid(did);
        }
    }

    /**
     * method to perform did units conversion.
     *
     * @param did - DID
     */
    public void performUnitsConversionforDid(DID did) {
        if (did.getUnit() != null && !did.getUnit().trim().isEmpty()) {
            try {
                // get the original value
                // A value with a dot is parsed with '.' as the decimal separator, any other value
                // with the default locale. Only the leading number is read. Unparseable text is
                // logged and leaves the value unchanged.
                NumberFormat nf = did.getOriginalValue().contains(".") ? NumberFormat.getInstance(Locale.ROOT)
                        : NumberFormat.getInstance();

                double convertedVal = nf.parse(did.getOriginalValue()).doubleValue();

                // convert to user unit
                double convertedDoubleVal = convertValueMdxToUserUnitsDid(did, convertedVal);
                // set the value
                if ("s".equalsIgnoreCase(did.getUnit()) && convertedDoubleVal >= 0) {
                    // if the unit is sec, then it will be converted to min, and then it will be formatted to hh:mm:ss
                    double valueInMins = (convertedDoubleVal / 60);
                    // The clock formatter takes minutes, for example 90 s gives 1.5 min. Negative
                    // values skip both clock branches and are formatted as numbers.
                    did.setUnits(CLOCK_FORMAT);
                    did.setValue(DisplayClockTimeFormat.convertToStandardClockFormat(valueInMins));
                } else if ("min".equalsIgnoreCase(did.getUnit()) && convertedDoubleVal >= 0) {
                    // if unit is min, then it will be directly formatted to hh:mm:ss
                    if (did.getName().equals("Time Since Set")) {
                        did.setUnits(CLOCK_FORMAT);
                    }
                    did.setValue(DisplayClockTimeFormat.convertToStandardClockFormat(convertedDoubleVal));
                    did.setUnits(CLOCK_FORMAT);
                } else {
                    // For example, a precision of 3 gives "%.3f", which turns 2.5 into "2.500"
                    // (the decimal separator follows the default locale).
                    int decimalPre = precisionFormattedValueDid(did);
                    String formatSpec = "%." + decimalPre + "f";
                    did.setValue(String.format(formatSpec, convertedDoubleVal));
                }
            } catch (ParseException ex) {
                LOG.error("performUnitsConversionforPid", ex);
            }
        }
    }

    /**
     * method to convert plainDid units conversion.
     *
     * @param did - DID
     * @param value - double
     * @return double
     */
    public double convertValueMdxToUserUnitsDid(DID did, double value) {
        // create the converter if none is cached yet
        if (null == did.getUnitsConverter()) {
            // Built once from the DID's own unit and then reused for all later conversions of this
            // DID.
            did.setUnitsConverter(new UnitsConverter(did.getUnit()));
        }
        // update the current user setting
        did.getUnitsConverter().updateCachedUserUnit();

        // now fill in the result
        double result = did.getUnitsConverter().convertToUserUnits(value);

        // For a percentage case set it to percentage
        if (did.getUnit().contains("%")) {
            // If the unit or its MDX unit is null, or the lookup throws, the previous unit label
            // is kept.
            Unit units = did.getUnitsConverter().getCurrentUserUnitNoMDX();
            try {
                if (units != null) {
                    if (units.getMdxUnit() != null) {
                        did.setUnits(units.getMdxUnit().getLiteral());
                    }
                }
            } catch (NoSuchUnitSpecElementException exception) {
                LOG.error("NoSuchUnitSpecElementException", exception);
            }
        } else {
            did.setUnits(did.getUnitsConverter().getUserLiteralName());
        }
        return result;
    }

    /**
     * get formatted value.
     *
     * @param did - DID
     * @return int
     */
    private int precisionFormattedValueDid(DID did) {
        int decimalPre = 0;
        if (did.getSignal() != null) {
            decimalPre = getDisplayPrecision(did.getSignal());
        } else {
            // With no signal, the precision is the number of digits after the first '.' in the
            // original text, for example "12.345" gives 3; text without '.' gives 0.
            decimalPre = did.getOriginalValue().contains(".") ? did.getOriginalValue().length()
                    - did.getOriginalValue().indexOf('.') - 1 : decimalPre;

        }
        return decimalPre;

    }

    /**
     * Returns the value by getting the DATALOGGER_DISPLAY_PRECISION signal parameter or the default 2.
     *
     * @param signalItem
     * @return int - default number of decimal places used to display a floating point value.
     */
    public int getDisplayPrecision(Signal signalItem) {
        int defVal = 2;
        String param = signalItem == null ? "" : CommonParamUtils.getSignalParameter(signalItem,
                "DATALOGGER_DISPLAY_PRECISION");
        // An empty parameter gives 2; a value that is not an integer throws NumberFormatException.
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }
}
