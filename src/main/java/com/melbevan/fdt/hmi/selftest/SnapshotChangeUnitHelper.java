/*
 * Converts raw snapshot readings held in PidTestData and DID objects into the user's display units
 * and writes them back as formatted text. For PIDs, a caller builds the helper with a list and
 * calls start, which runs the conversion for each entry on a separate HmiThread; DIDs are
 * converted one at a time through performUnitsConversionforDid. Each conversion parses the
 * original text, converts it through the object's own UnitsConverter, which is created on first
 * use and kept on the object, then replaces unit and value, with special handling for seconds,
 * minutes and "Time Since Set". Decimal places come from a signal parameter when a signal is
 * present, otherwise from the digits after the separator in the original text.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.PidTestData;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotChangeUnitHelper implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(SnapshotChangeUnitHelper.class);

    /**
     * Entries are converted in order by run; the no-argument constructor leaves this null, so
     * start and run need the three-argument constructor.
     */
    private List<PidTestData> pidsList;
    /**
     * Current worker; null until start is first called, and replaced by start once it has
     * finished.
     */
    private Thread thread = null;
    private int threadID;

    /**
     * Unit label given to values shown as clock time; the same literal is compared directly
     * further down.
     */
    private static final String CLOCK_FORMAT = "hh:mm:ss";



    public SnapshotChangeUnitHelper(List<PidTestData> lst, Application app, int id) {
        this.pidsList = lst;
        this.threadID = id;
    }

    public SnapshotChangeUnitHelper(){}

    /**
     * Gets thread executing this class work
     *
     * @return thread of this class work
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * Starts thread
     */
    public void start() {
        // A running worker is reused, so a second start while busy does nothing; a finished one is
        // dropped because a Java Thread cannot be started twice.
        if (thread != null) {
            if (!thread.isAlive()) {
                thread = null;
            }
        }
        if (thread == null) {
            thread = new HmiThread(this);
            thread.setName("ST- Snapshot Unit change Thread "+ this.threadID);
            thread.start();
        }
    }

    @Override
    public void run() {
        // Runs on the worker thread and changes each entry in place; a parse failure in one entry
        // is logged inside the call and the loop moves on.
        for (PidTestData pid : pidsList) {
            performUnitsConversionforPid(pid);
        }
    }

    /**
     * Works only when a non-blank unit is set. The unit checks below run after
     * convertValueMdxToUserUnits, which replaces the unit with the user's literal name, so they
     * test the converted unit, not the original one.
     */
    public void performUnitsConversionforPid(PidTestData pid) {
        if (pid.getUnit() != null && !pid.getUnit().trim().isEmpty()) {
            double dDid = 0;

            try {
                // A value with a dot is parsed in US format, so "12.50" gives 12.5; otherwise the
                // default locale applies, so "3,5" gives 3.5 in a comma-decimal locale.
                NumberFormat nf = getNumberFormatInstance(pid.getOriginalValue());
                dDid = nf.parse(pid.getOriginalValue()).doubleValue();

                // Precision comes from the unconverted text, e.g. "12.50" with no signal gives 2
                // and the spec "%.2f".
                int decimalPre = precisionFormattedValue(pid);
                String formatSpec = "%." + decimalPre + "f";
                double convertedDoubleVal = convertValueMdxToUserUnits(pid, dDid);
                // Non-negative seconds, other than "Time Since Set" and "REALTIME", are shown as a
                // clock; e.g. 150 s becomes 2.5 minutes before the clock conversion.
                if ("s".equalsIgnoreCase(pid.getUnit()) && !(pid.getName().equals("Time Since Set")) && !(pid.getName().equals("REALTIME")) && convertedDoubleVal >= 0)
                {
                    double valueInMins = convertedDoubleVal / 60;
                    pid.setUnit(CLOCK_FORMAT);
                    pid.setValue(DisplayClockTimeFormat.convertToStandardClockFormat(valueInMins));
                }
                else if(( "min".equalsIgnoreCase(pid.getUnit())|| "s".equalsIgnoreCase(pid.getUnit()) ) && convertedDoubleVal >= 0) {
                    // For "Time Since Set" no conversion happens, so the original text is kept
                    // rather than a converted number.
                    if(pid.getName().equals("Time Since Set")){
                        // The unit is still the original "s" or "min" here because conversion was
                        // skipped, so it is relabelled as clock time.
                        pid.setUnit(CLOCK_FORMAT);
                        pid.setDesc("Time Since Set");
                        pid.setValue(pid.getOriginalValue());
                    } else {
                        // Covers "min" readings and "REALTIME" seconds, formatted with the
                        // computed precision.
                        pid.setValue(String.format(formatSpec, convertedDoubleVal));
                    }
                }

                else {
                   // Reached by negative values and all other units; a "Time Since Set" reading
                   // already labelled as clock time keeps its original text.
                   if("hh:mm:ss".equalsIgnoreCase(pid.getUnit()) && pid.getName().equals("Time Since Set")){
                        pid.setValue(pid.getOriginalValue());
                        pid.setDesc("Time Since Set");
                   }
                    else {
                        // E.g. -3.456 with precision 2 gives "-3.46".
                        pid.setValue(String.format(formatSpec, convertedDoubleVal));
                   }
                }
            }
            catch (ParseException ex) {
                // Parsing fails before any conversion, so the entry keeps its previous value and
                // unit.
                LOG.error("performUnitsConversionforPid", ex);
            }
        }
    }

    /**
     * Unlike the PID path, seconds become a plain minute value with unit "min", and "Time Since
     * Set" is still passed through the converter.
     */
    public void performUnitsConversionforDid(DID did) {
        if (did.getUnit() != null && !did.getUnit().trim().isEmpty()) {
            double dDid = 0;
            try {
                NumberFormat nf = getNumberFormatInstance(did.getOriginalValue());
                dDid = nf.parse(did.getOriginalValue()).doubleValue();
                double convertedDoubleVal = convertValueMdxToUserUnitsDid(did, dDid);
                if ("s".equalsIgnoreCase(did.getUnit()) && !(did.getName().equals("Time Since Set")) && !(did.getName().equals("REALTIME")) && convertedDoubleVal >= 0)
                {
                    double valueInMins = convertedDoubleVal / 60;
                    did.setUnits("min");
                    // No precision is applied, so 90 s gives "1.5".
                    did.setValue(String.valueOf(valueInMins));
                }
                else if(("min".equalsIgnoreCase(did.getUnit()) || "s".equalsIgnoreCase(did.getUnit())) && convertedDoubleVal >= 0) {
                    if(did.getName().equals("Time Since Set")){
                        did.setUnits(CLOCK_FORMAT);
                        did.setValue(did.getOriginalValue());
                    } else {
                        did.setValue(String.format("%." + precisionFormattedValueDid(did) + "f", convertedDoubleVal));
                    }
                }

                else {
                    // Negative values and other units are formatted to the computed precision.
                    int decimalPre = precisionFormattedValueDid(did);
                    String formatSpec = "%." + decimalPre + "f";
                    did.setValue(String.format(formatSpec, convertedDoubleVal));
                }
            }
            catch (ParseException ex) {
                // The DID keeps its previous value because parsing fails before conversion.
                LOG.error("performUnitsConversionforPid", ex);
            }
        }
    }

    private NumberFormat getNumberFormatInstance(String originalValue)
    {
        // Only the dot is checked, so "1,234.5" is also read in US format, where the comma groups
        // thousands.
        if (originalValue.contains(".")) {
            return NumberFormat.getInstance(Locale.US);
        }
        else {
            return NumberFormat.getInstance();
        }
    }

    /**
     * A signal wins; otherwise the digits after the first dot or comma are counted, e.g. "7.125"
     * gives 5 - 1 - 1 = 3 and "42" gives 0.
     */
    private int precisionFormattedValueDid(DID did)
    {
        int decimalPre;

        if(did.getSignal() != null) {
            decimalPre = getDisplayPrecision(did.getSignal());
        } else {
            decimalPre = 0;
            if (did.getOriginalValue().contains(".")) {
                decimalPre = did.getOriginalValue().length() - did.getOriginalValue().indexOf('.') - 1;
            }
            else if (did.getOriginalValue().contains(",")) {
                decimalPre = did.getOriginalValue().length() - did.getOriginalValue().indexOf(',') - 1;
            }
        }
        return decimalPre;
    }

    /**
     * Same rule as the DID version, applied to the PID's signal and original text.
     */
    private int precisionFormattedValue(PidTestData pid)
    {
        int decimalPre;

        if(pid.getSignal() != null) {
            decimalPre = getDisplayPrecision(pid.getSignal());
        } else {
            decimalPre = 0;
            if (pid.getOriginalValue().contains(".")) {
                decimalPre = pid.getOriginalValue().length() - pid.getOriginalValue().indexOf('.') - 1;
            }
            else if (pid.getOriginalValue().contains(",")) {
                decimalPre = pid.getOriginalValue().length() - pid.getOriginalValue().indexOf(',') - 1;
            }
        }
        return decimalPre;
    }

    /**
     * The converter is built from the current unit only once, and its cached user unit is
     * refreshed before every conversion.
     */
    public double convertValueMdxToUserUnitsDid(DID did, double value)
    {
        Unit units;
        double result;

        if(did.getUnitsConverter() == null)
        {
            did.setUnitsConverter(new UnitsConverter(did.getUnit()));
        }
        did.getUnitsConverter().updateCachedUserUnit();

        result = did.getUnitsConverter().convertToUserUnits(value);

        // For units containing "Deg" or "%", the label comes from the MDX literal of the user
        // unit; if the lookup fails the label is left as it was, and the converted value is still
        // returned.
        if (did.getUnit().contains("Deg") || did.getUnit().contains("%")) {
            units = did.getUnitsConverter().getCurrentUserUnitNoMDX();
            try {
                if (units != null && units.getMdxUnit() != null) {
                    did.setUnits(units.getMdxUnit().getLiteral());
                }
            } catch (NoSuchUnitSpecElementException exception) {
                LOG.error("NoSuchUnitSpecElementException", exception);
            }
        } else {
            did.setUnits(did.getUnitsConverter().getUserUnitName());
        }

        return result;
    }

    /**
     * The converter is created even for "Time Since Set", but the value then comes back as passed
     * in and the unit stays unchanged.
     */
    public double convertValueMdxToUserUnits(PidTestData pid, double value) {
        double result = value;
        if (pid.getUnitsConverter() == null) {
            pid.setUnitsConverter(new UnitsConverter(pid.getUnit()));
        }

        // "Time Since Set" is never converted: the unit stays as given and the value is returned.
        if(!pid.getName().equals("Time Since Set")) {
            pid.getUnitsConverter().updateCachedUserUnit();
            result = pid.getUnitsConverter().convertToUserUnits(value);
            // Later branches compare this replaced unit against "s" and "min".
            pid.setUnit( pid.getUnitsConverter().getUserLiteralName());
        }
        return result;
    }

    /**
     * Uses the signal's DATALOGGER_DISPLAY_PRECISION parameter; a null signal or an empty
     * parameter gives 2, and "3" gives 3.
     */
    public int getDisplayPrecision(Signal signal) {
        int defVal = 2;
        String param = signal == null ? "" : CommonParamUtils.getSignalParameter(signal, "DATALOGGER_DISPLAY_PRECISION");
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }
}
