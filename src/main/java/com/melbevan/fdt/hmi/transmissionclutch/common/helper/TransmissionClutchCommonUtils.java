/*
 * Shared helpers for the transmission clutch leak tests. They read one DID from a module and scale
 * it to a whole-number string, write error snapshots to the author log, compare a module parameter
 * against two fixed values, and show a pressure reading in a popup. The methods are static and
 * keep no state other than the logger. The leak-test implementation passed in supplies the module
 * or application that each call needs.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.helper;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class TransmissionClutchCommonUtils is a common utility class for Shared TCC and CLutch Burn leak test
 */
public class TransmissionClutchCommonUtils {

    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchCommonUtils.class);

    /**
     * Define spark_adv status enabled in MML
     */
    private static final String SPARK_ADV_MML_VAL = "P702:SPARK_ADV";

    /**
     * Second accepted parameter value, checked only by isSparkAdvEnableForU725.
     */
    private static final String SPARK_ADV_MML_U725 = "U725:SPARK_ADV";

    /**
     * Read Did Value from Module
     * 
     * @param moduleController
     * @param impl
     * @return String
     * @throws FdtCommsException
     */
    public static String readTFT(ModuleController moduleController, final ITransmissionClutchLeakTestAbstractImpl impl)
            throws FdtCommsException {
        // Returned unchanged when no response yields a value or when every parse fails.
        String convertedValue = " ";
        List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
        // Given Did parameter is Hex value in decimal format
        readDataIDs = moduleController.readDidByIdentifier(new Integer[]{7708});
        // 7708 in decimal is the 0x1E1C named in the log message. Each DID of each response
        // overwrites convertedValue, so when there are several the last one wins.
        for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
            try {
                if (response != null && response.getDataKeys() != null) {
                    for (Did did : response.getDataKeys()) {
                        DidValue data = response.getData(did);
                        ByteCollection encodedValue = data.getEncodedValue();
                        String encodedValueStr = encodedValue.toString();
                        // Strips brackets and then commas from the byte text before it is parsed
                        // as hex. For text such as [01,40] this leaves 0140, which parses to 320.
                        encodedValueStr = encodedValueStr.replaceAll("[\\[\\]]", "");
                        encodedValueStr = encodedValueStr.replaceAll("[,]", "");
                        int encodedValueInt = Integer.parseInt(encodedValueStr, 16);
                        // Scales by 0.0625 and rounds. 320 gives 20, and 328 gives 20.5, which
                        // Math.round turns into 21.
                        encodedValueInt = (int) Math.round(encodedValueInt * 0.0625);
                        convertedValue = String.valueOf(encodedValueInt);
                        String logMsg = "Converted Value of TFT 0x1E1C: " + convertedValue;
                        LOG.info(logMsg);

                    }
                }
            } catch (Exception e) {
                // A failure in one response is logged and written to the author log, and the loop
                // then goes on to the next response.
                LOG.error("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
                logAuthorErrorLogSnapshot("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e, impl);
            }
        }
        return convertedValue;
    }

    /**
     * @param expMessage
     * @param exp
     * @param impl
     */
    public static void logAuthorErrorLogSnapshot(final String expMessage, final Exception exp,
            final ITransmissionClutchLeakTestAbstractImpl impl) {
        try {
            // A ComplexToolException raised while getting the application is only logged, so this
            // method never fails for its caller.
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getComplexToolApplication().getApplication(), expMessage, exp);
        } catch (ComplexToolException e) {
            TransmissionClutchCommonUtils.LOG.error("TransmissionClutchLeakTest: unable to get complex tool application",
                    e);
        }
    }

    /**
     * @param pcmNodeAddress
     * @param impl 
     * @return true if the module parameter matches SPARK_ADV_MML_VAL
     */
    public static boolean isSparkAdvEnableInMML(final int pcmNodeAddress,
            final ITransmissionClutchLeakTestAbstractImpl impl) {
        final Module module = impl.getModule(pcmNodeAddress);
        final String sparkAdvFromMML =
                CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_SPARK_ADV");

        // equals alone decides the result, and the null and empty checks only stop early. The
        // match is exact and case-sensitive.
        return Objects.nonNull(sparkAdvFromMML) && !sparkAdvFromMML.isEmpty() && SPARK_ADV_MML_VAL.equals(sparkAdvFromMML);

    }

    /**
     * @param pcmNodeAddress
     * @param impl
     * @return true if the module parameter matches SPARK_ADV_MML_U725
     */
    public static boolean isSparkAdvEnableForU725(final int pcmNodeAddress,
            final ITransmissionClutchLeakTestAbstractImpl impl) {
        final Module module = impl.getModule(pcmNodeAddress);
        final String sparkAdvFromMML =
                CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_SPARK_ADV");

        // Same exact, case-sensitive rule as isSparkAdvEnableInMML, but against the second
        // constant.
        return Objects.nonNull(sparkAdvFromMML) && !sparkAdvFromMML.isEmpty() && SPARK_ADV_MML_U725.equals(sparkAdvFromMML);

    }

    /**
     * This method is used to Display TCC Pressure Values
     * 
     * @param pvtPressure
     */
    public static void displayPressureValue(final double pvtPressure) {
        TransmissionClutchCommonUtils.LOG.info("Displaying Pressure Value - " + pvtPressure);
        // The message is the first translated line, the pressure value, a blank line, then the
        // second translated line.
        final String message = Translator.getMessage("transmission.pressure.m1") + " : " + pvtPressure + "\n\n"
                + Translator.getMessage("transmission.pressure.m2");
        NotifierDialogPopup.notifyMain(Translator.getMessage("otx.measurement.pressure"), message, true, 410, 150);
    }

}
