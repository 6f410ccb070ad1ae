/*
 * Turns one self-test DTC record into display text: a description, a status byte in hex with its
 * text, and a failure type byte in hex with its text. Each getTranslatedValues overload first
 * stores its inputs in fields and clears the outputs. It then passes this instance to a
 * SpecBasedProcessCommand; the public GGDS, GDS and VW/JMC methods fill the five output fields
 * that the getters read. A null output means that translation is suppressed for the test type, and
 * an empty string means it was not produced. Translator lookups are cached per instance in maps,
 * so results carry over from one DTC to the next.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommand;
import com.melbevan.fdt.hmi.selftest.commands.SpecBasedProcessCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is meant to be reused across DTCs; its caches and its set of already-logged DTCs
 * are never cleared, except the GDS status cache when the protocol changes.
 */
public class SelftestTranslation {
    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(SelftestTranslation.class);

    /**
     * Null here tells the status byte step to skip itself; initialize resets it to "" before each
     * DTC.
     */
    private String statusByteTranslation;
    private String dtcStatusByteDesc;
    private String failureByteTranslation;
    /**
     * Two uppercase hex digits of the failure type byte, or the module's failure type text as
     * stored.
     */
    private String failureTypeNumber;
    private String dtcDescription;

    /**
     * Keyed by specification plus formatted DTC number; values are the raw Translator results, so
     * null and "??" texts are cached too.
     */
    private Map<String, String> ggdsDtcDescriptionMap = new HashMap<>();
    /**
     * Grows by one entry per distinct DTC id with no description, so each such id is reported at
     * most once per instance.
     */
    private final Set<String> loggedUnknownDtcs = new HashSet<>();
    /**
     * Keyed only by the status byte value, because the GGDS path always passes the fixed protocol
     * "GGDS-14229".
     */
    private Map<Integer, String> ggdsDtcStatusDescriptionMap = new HashMap<>();
    private Map<String, String> gdsDtcDescriptionMap = new HashMap<>();
    /**
     * Valid only for gdsStatusProtocol; getGDSStatusDescription empties it when a different
     * protocol arrives.
     */
    private Map<Integer, String> gdsDtcStatusDescriptionMap = new HashMap<>();
    private String gdsStatusProtocol;
    private Map<String, String> dtcFailureTypeDescMap = new HashMap<>();
    private SortModuleTestData sortModuleTestData;
    private DTCInfo dtcInfo;
    private String testId;
    private String specificationName;
    private boolean isClearedDTC;
    private boolean isResultData;
    private static final String SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS = "SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS";
    private static final String SELF_TEST_NO_DTC_DESC = "selftest.no.desc";
    /**
     * Pads to at least four hex digits, e.g. 0xAB gives "0x00AB" and 0x9234 gives "0x9234".
     */
    private static final String DTC_NUM_HEX_FORMAT = "0x%04X";

    public String getStatusByteTranslation() {
        return statusByteTranslation;
    }

    public String getDtcStatusByteDesc() {
        return dtcStatusByteDesc;
    }

    public String getFailureByteTranslation() {
        return failureByteTranslation;
    }

    public String getFailureTypeNumber() {
        return failureTypeNumber;
    }

    public String getDtcDescription() {
        return dtcDescription;
    }

    /**
     * Invokes the command twice on this instance: first with flags (true, false), whose Boolean
     * result says whether the spec is GGDS; then with (false, true). For a MODEA test on a GGDS
     * spec, both byte translations are set to null between the two calls, and that null state is
     * in place when the second command runs.
     */
    public void getTranslatedValues(DTCInfo dtcInfo,
            SortModuleTestData sortModuleTestData, String testId, boolean isResultData) {
        this.sortModuleTestData = sortModuleTestData;
        this.dtcInfo = dtcInfo;
        this.testId = testId;
        this.isClearedDTC = false;
        this.isResultData = isResultData;

        // Runs before the command so no text from the previous DTC survives into this one.
        initialize();
        final String specificationName = sortModuleTestData.getSpecificationCategory();
        this.specificationName = specificationName;

        SpecBasedProcessCommand specBasedProcessCommand = new SpecBasedProcessCommand(this, true, false);
        Boolean isGgdsSpec  = CommandUtil.invokeCommand(specBasedProcessCommand);

        if (testId.equals("MODEA") && isGgdsSpec) {
            failureByteTranslation = null;
            statusByteTranslation = null;
        }
        specBasedProcessCommand = new SpecBasedProcessCommand(this, false, true);
        CommandUtil.invokeCommand(specBasedProcessCommand);
    }

    private void initialize() {
        dtcDescription = "";
        failureByteTranslation = "";
        failureTypeNumber = "";
        dtcStatusByteDesc = "";
        statusByteTranslation = "";
    }

    /**
     * Fills the outputs in a fixed order: description, test-type suppression, status byte, then
     * failure byte. The suppression must run before the byte steps, because each of those steps
     * checks its own field for null before doing anything.
     */
    public void getGGDSTranslatedValue(final SortModuleTestData sortModuleTestData, final DTCInfo dtcInfo,
            final String specificationName, final String testId, final boolean isClearedDtc) {

        final String protocol = "GGDS-14229";
        final String dtcNum = resolveDtcNum(dtcInfo);
        // Only used for the log text when no description is found; the lookup itself uses dtcNum.
        final String dtcId = dtcInfo.getDtc() != null ? dtcInfo.getDtc().getId() : "";

        getGGDSDescription(dtcNum, specificationName, sortModuleTestData, dtcId);

        // Any test id that starts with "0x" in either case counts as on demand, e.g. "0x2A"
        // becomes "On Demand", while "MODEA" is kept as is.
        final String tests = testId.toUpperCase(Locale.US).startsWith("0X")
                ? "On Demand" : testId;

        caseOfFailureAndStatusByteTranslation(tests, specificationName);

        // getting status byte description & translation
        getGGDSStatusByteTranslation(sortModuleTestData, dtcInfo, isClearedDtc, protocol);
        getGGDSFailureByteTranslation(sortModuleTestData, dtcInfo, specificationName);

        // Reads the field set by getTranslatedValues, not a parameter. Result data takes the
        // failure type from the DTC itself, e.g. number 0x13 gives "13". Other data parses the
        // module's hex text, e.g. "1A" gives 26.
        if (isResultData()) {
            final DtcFailureType dtcFailureType = dtcInfo.getFailureType();
            final Integer ftbNumber = (int) dtcFailureType.getNumber();
            if (failureByteTranslation != null) {
                failureTypeNumber = String.format("%02X", ftbNumber);
                getDtcFailureTypeDesc(ftbNumber, specificationName);
            }
            // Stores the DTC into the session-wide singleton so the module's test data picks it
            // up.
            SelfTestSessionResults.getInstance().setDtcInfoInModuleTestData(dtcInfo, sortModuleTestData);

        } else {
            final String dtcFailureType = sortModuleTestData.getFailureType();
            if (failureByteTranslation != null && !dtcFailureType.isEmpty()) {
                failureTypeNumber = dtcFailureType;
                getDtcFailureTypeDesc(Integer.parseInt(dtcFailureType, 16), specificationName);
            }
        }
    }

    /**
     * Prefers the DTC object's number when an object exists and its number is nonzero; otherwise
     * falls back to DTCInfo's own dtcNum.
     */
    private String resolveDtcNum(final DTCInfo dtcInfo) {
        final int dtcNumber = dtcInfo.getDtc() != null && dtcInfo.getDtc().getNumber() != 0 ? dtcInfo.getDtc()
                .getNumber() : dtcInfo.getDtcNum();
        return String.format(DTC_NUM_HEX_FORMAT, dtcNumber);
    }

    /**
     * Does nothing when failureByteTranslation is null. An empty module failure type is also
     * skipped, because parseInt would reject it.
     */
    private void getGGDSFailureByteTranslation(final SortModuleTestData sortModuleTestData, final DTCInfo dtcInfo,
            final String specificationName) {

        if (isResultData()) {
            DtcFailureType dtcFailureType = dtcInfo.getFailureType();
            Integer ftbNumber = (int) dtcFailureType.getNumber();
            if (failureByteTranslation != null) {
                failureTypeNumber = String.format("%02X", ftbNumber);
                getDtcFailureTypeDesc(ftbNumber, specificationName);
            }
        } else {
            final String dtcFailureType = sortModuleTestData.getFailureType();
            if (failureByteTranslation != null && !dtcFailureType.isEmpty()) {
                failureTypeNumber = dtcFailureType;
                getDtcFailureTypeDesc(Integer.parseInt(dtcFailureType, 16), specificationName);
            }
        }
    }

    /**
     * For a cleared DTC with a stored status byte, uses that hex text, e.g. "2F" is looked up as
     * 47. Otherwise it formats the status byte from DTCInfo. In both cases dtcStatusByteDesc holds
     * the hex text and statusByteTranslation holds the words.
     */
    private void getGGDSStatusByteTranslation(final SortModuleTestData sortModuleTestData, final DTCInfo dtcInfo,
            final boolean isClearedDtc, final String protocol) {

        if (statusByteTranslation != null) {
            if (isClearedDtc && !sortModuleTestData.getStatusByte().isEmpty()) {
                dtcStatusByteDesc = sortModuleTestData.getStatusByte();
                getGGDSStatusDescription(Integer.parseInt(sortModuleTestData.getStatusByte(), 16), protocol);
            } else {
                dtcStatusByteDesc = String.format("%02X", dtcInfo.getStatusByteDesc());
                getGGDSStatusDescription(dtcInfo.getStatusByteDesc(), protocol);
            }
        }
    }

    /**
     * The first argument is the lookup key and, with the specification, the cache key, and callers
     * pass the formatted DTC number here. The last argument only feeds the log text. The cache
     * keeps the raw translator result,
     * even null or "??" text, so the fallback below runs again on every hit.
     */
    public void getGGDSDescription(final String dtcId, final String specificationName,
            final SortModuleTestData sortModuleTestData, final String dtcNum) {

        // Example key: spec "FORMAT_04" with DTC "0x1234" gives "FORMAT_04|0x1234".
        final String cacheKey = specificationName + "|" + dtcId;
        if (ggdsDtcDescriptionMap.containsKey(cacheKey)) {
            dtcDescription = ggdsDtcDescriptionMap.get(cacheKey);
        } else {
            dtcDescription = Translator.getDiagnosticTroubleCodeDescription(dtcId,
                    SpecificationCategory.getFromName(specificationName));
            ggdsDtcDescriptionMap.put(cacheKey, dtcDescription);
        }

        if (dtcDescription == null || dtcDescription.contains("??")) {
            dtcDescription = (Translator.getMessage(SELF_TEST_NO_DTC_DESC));
            // Set.add returns false for an id already reported, so the fallback text is applied
            // every time but logging happens once.
            if (loggedUnknownDtcs.add(dtcId)) {
                logUnknownDTCDesc(dtcId, specificationName, sortModuleTestData,
                        dtcNum);
            }
        }
    }

    /** Records a missing DTC description in the author log and as an application error.
     *@param dtcId
     *@param specificationName
     *@param sortModuleTestData
     *@param dtcNum
     */
    private void logUnknownDTCDesc(final String dtcId, final String specificationName,
            final SortModuleTestData sortModuleTestData, final String dtcNum) {
        // Every failure while collecting context, such as a missing vehicle or a bad node address,
        // is caught and logged, so a failed report never interrupts translation.
        try {
            String mdxProcId = null;
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            final BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
            final String userId  = CommandHelper.getCommandInvoker()
                    .invoke(new GetUser()).getId();
            final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

            // Each of these DID reads yields null on TopologyDataException, and the null is
            // appended to the message as the text "null".
            final String partNumber = getMDXPartNumberDid(vehicleData, 0xF19E, sortModuleTestData.getModuleNodeAddress());
            final String partNumber1 = getMDXPartNumberDid(vehicleData, 0xF1A2, sortModuleTestData.getModuleNodeAddress());
            final String mdxPartNumber = getMDXPartNumberDid(vehicleData, 0xF110, sortModuleTestData.getModuleNodeAddress());

            // The module node address is hex text, e.g. "7E0" is parsed as 2016.
            final MdxHelper mdxHelper = Common.getMDXHelper(Integer.parseInt(sortModuleTestData.getModuleNodeAddress(), 16), 
                    batonOwner.getApplication());
            if (mdxHelper != null) {
                mdxProcId = mdxHelper.getProcUID();
            }
            // Strips one leading "0x" in either case, so "0x1234" is written as "DTC ID: 0x1234"
            // rather than "0x0x1234".
            final String dtcID  = dtcId != null ? dtcId.replaceFirst("(?i)^(0x)","") : "";
            final StringBuilder sb = new StringBuilder("DTC description unavailable for user ID: ").append(userId)
                    .append(", VIN: ").append(vehicleData.getVehicle().getVin().getVin())
                    .append(", Vehicle Manufacturer: ").append(vehicleData.getVehicleManufacturer())
                    .append(", Model Year: ").append(vehicleData.getVehicle().getFeatures().getModelYear())
                    .append(", Vehicle Model: ").append(vehicleData.getVehicle().getDisplayName())
                    .append(", Module Node Address: 0x").append(sortModuleTestData.getModuleNodeAddress())
                    .append(", Module Name: ").append(sortModuleTestData.getModule())
                    .append(", Module Spec: ").append(specificationName);

            // The F19E and F1A2 part numbers are only reported for VW vehicles, though all three
            // DIDs are always read.
            if (VehicleManufacturer.VW.equals(vehicleData.getVehicleManufacturer())) {
                sb.append(", DID F19E: ").append(partNumber).append(", DID F1A2: ").append(partNumber1);
            }
            sb.append(", DID F110: ").append(mdxPartNumber)
                    .append(", MDX G Number: ").append(mdxProcId).append(", DTC ID: 0x").append(dtcID)
                    .append(", DTC Number: ").append(dtcNum);
            final String message = sb.toString();
            // The same message goes to the author log and is also stored as a high-severity
            // missing-description application error.
            AuthorLogUtil.createAuthorLogInfo(batonOwner.getApplication(), message);

            AuthorLogUtil.storeApplicationError(batonOwner.getApplication(),
                    new Exception(message), ApplicationState.APP_ERROR,
                    Severity.HIGH, ApplicationStateSubtype.MISSING_DTC_DESCRIPTION);
        } catch (Exception e) {
            LOG.error("Failed to log", e);
        }
    }

    /**
     * Only TopologyDataException is handled here; any other exception reaches the catch in
     * logUnknownDTCDesc.
     */
    private String getMDXPartNumberDid(final VehicleData vehicleData, final int didID,  final String moduleNodeAddress) {
        try {
            final DidResponse didResponse = VehicleTopologyUtilities.findDidResponse(
                    vehicleData.getVehicle().getTopology(), didID, moduleNodeAddress);
            return didResponse.getResponse().getResponseAsString();
        } catch (TopologyDataException e) {
            LOG.error("Exception while reading did response:", e);
            return null;
        }
    }

    /**
     * The result is left in statusByteTranslation, and callers rely on that field rather than on
     * the return value.
     */
    private String getGGDSStatusDescription(final Integer statusByteDesc, final String protocol) {

        if (ggdsDtcStatusDescriptionMap.containsKey(statusByteDesc)) {
            statusByteTranslation = ggdsDtcStatusDescriptionMap.get(statusByteDesc);
        } else {
            statusByteTranslation = getStatusByte(statusByteDesc, protocol);
            ggdsDtcStatusDescriptionMap.put(statusByteDesc, statusByteTranslation);
        }
        return statusByteTranslation;
    }

    /**
     * Unlike the GGDS path, this has no test-type switch: only an id starting with "0x" suppresses
     * the status byte. The failure type fields are reset to "", not null, so the failure checks
     * below always pass.
     */
    public void getGDSTranslatedValue(SortModuleTestData sortModuleTestData, final DTCInfo dtcInfo, 
            final String specificationName, final String testId, boolean isClearedDtc, boolean isResultData) {

        // The protocol comes from the module, and the GDS status cache below is reset when it
        // changes.
        final String protocol = sortModuleTestData.getProtocol();
        final String dtcNum = resolveDtcNum(dtcInfo);

        getGDSDescription(dtcNum, specificationName);

        if (testId != null && testId.toUpperCase(Locale.US).startsWith("0X")) {
            statusByteTranslation = null;
            // Clears the hex text too, so an on-demand result shows no status byte at all.
            dtcStatusByteDesc = "";
        }
        failureByteTranslation = "";
        failureTypeNumber = "";

        if (statusByteTranslation != null) {
            if (isClearedDtc && !sortModuleTestData.getStatusByte().isEmpty()) {
                dtcStatusByteDesc = sortModuleTestData.getStatusByte();
                getGDSStatusDescription(Integer.parseInt(sortModuleTestData.getStatusByte(), 16), protocol);
            } else {
                dtcStatusByteDesc = String.format("%02X", dtcInfo.getStatusByteDesc());
                getGDSStatusDescription(dtcInfo.getStatusByteDesc(), protocol);
            }
        }
        if (isResultData) {

            final DtcFailureType dtcFailureType = dtcInfo.getFailureType();
            final Integer ftbNumber = (int) dtcFailureType.getNumber();
            if (failureByteTranslation != null) {
                failureTypeNumber = String.format("%02X", ftbNumber);
                getDtcFailureTypeDesc(ftbNumber, specificationName);
            }
            SelfTestSessionResults.getInstance().setDtcInfoInModuleTestData(dtcInfo, sortModuleTestData);
            // Done after the session results copy, so the copy still sees the module's failure
            // type before it is blanked.
            sortModuleTestData.setFailureType("");
            sortModuleTestData.setFailureTypeDescription("");
        } else {
            final String dtcFailureType = sortModuleTestData.getFailureType();
            if (failureByteTranslation != null && !dtcFailureType.isEmpty()) {
                failureTypeNumber = dtcFailureType;
                getDtcFailureTypeDesc(Integer.parseInt(dtcFailureType, 16), specificationName);
            }
        }
    }

    /**
     * Objects.equals allows a null protocol; e.g. status 0x2F cached under protocol A is looked up
     * again after a switch to protocol B, because the whole map is emptied.
     */
    private String getGDSStatusDescription(final Integer statusByteDesc, final String protocol) {
 
        if (!Objects.equals(protocol, gdsStatusProtocol)) {
            gdsDtcStatusDescriptionMap.clear();
            gdsStatusProtocol = protocol;
        }
        if (gdsDtcStatusDescriptionMap.containsKey(statusByteDesc)) {
            statusByteTranslation = gdsDtcStatusDescriptionMap.get(statusByteDesc);
        } else {
            statusByteTranslation = getStatusByte(statusByteDesc, protocol);
            gdsDtcStatusDescriptionMap.put(statusByteDesc, statusByteTranslation);
        }

        return statusByteTranslation;
    }

    /**
     * Same cache and fallback rules as getGGDSDescription, but a missing description is not
     * logged.
     */
    private void getGDSDescription(final String dtcId, final String specificationName) {

        final String cacheKey = specificationName + "|" + dtcId;
        if (gdsDtcDescriptionMap.containsKey(cacheKey)) {
            dtcDescription = gdsDtcDescriptionMap.get(cacheKey);
        } else {
            dtcDescription = Translator.getDiagnosticTroubleCodeDescription(dtcId,
                    SpecificationCategory.getFromName(specificationName));
            gdsDtcDescriptionMap.put(cacheKey, dtcDescription);
        }

        if (dtcDescription == null || dtcDescription.contains("??")) {
            dtcDescription = (Translator.getMessage(SELF_TEST_NO_DTC_DESC));
        }
    }

    /**
     * Caches the raw Translator text per specification and failure number, e.g. key
     * "FORMAT_04|19". The fallback wording is applied after the cache on every call.
     */
    private String getDtcFailureTypeDesc(final Integer ftbNumber, final String specificationName) {

        final String cacheKey = specificationName + "|" + ftbNumber;
        if (dtcFailureTypeDescMap.containsKey(cacheKey)) {
            failureByteTranslation = dtcFailureTypeDescMap.get(cacheKey);
        } else {
            failureByteTranslation = Translator.getFailureTypeByteDescription(ftbNumber, specificationName);
            dtcFailureTypeDescMap.put(cacheKey, failureByteTranslation);
        }

        if (failureByteTranslation == null || failureByteTranslation.contains("??")) {
            failureByteTranslation = "Failure Type description not available";
        }

        return failureByteTranslation;
    }

    /**
     * A usable description is run through the XSL transform. If the transform fails,
     * translatedValue returns "", which passes the final "??" check and is returned empty. That
     * check catches transformed output that begins with "??".
     */
    private String getStatusByte(final Integer statusByteDesc, final String protocol) throws TransformerFactoryConfigurationError {

        String dtcStatusByteTranslatedDescription = Translator.getStatusByteDescription(statusByteDesc, protocol);
        if (dtcStatusByteTranslatedDescription == null || dtcStatusByteTranslatedDescription.contains("??")) {
            dtcStatusByteTranslatedDescription = "Dtc status byte description not available";
        } else {
            dtcStatusByteTranslatedDescription = translatedValue(dtcStatusByteTranslatedDescription);
        }
        if (dtcStatusByteTranslatedDescription.startsWith("??")) {
            dtcStatusByteTranslatedDescription = "Status byte description not available";
        }
        return dtcStatusByteTranslatedDescription;
    }

    /**
     * Loads StatusByteTransform.xsl from the classpath and builds a new transformer on every call.
     * It treats the description as XML input and returns the serialized output, or "" after
     * logging a transformer error.
     */
    private String translatedValue(final String dtcStatusByteTranslatedDescription) throws TransformerFactoryConfigurationError {

        String dtcStatusByteTranslatedValue = "";
        final StringReader reader = new StringReader(dtcStatusByteTranslatedDescription);
        final StringWriter writer = new StringWriter();
        // create a transformer factory
        final TransformerFactory tFactory = TransformerFactory.newInstance();

        // create transformer
        Transformer transformer;
        try {
            final URL url = SelftestTranslation.class.getClassLoader().getResource("StatusByteTransform.xsl");
            transformer = tFactory.newTransformer(new StreamSource(url.toString()));
            transformer.transform(new StreamSource(reader), new StreamResult(writer));
            dtcStatusByteTranslatedValue = writer.toString();
        } catch (TransformerConfigurationException e) {
            LOG.error("Failed to read StatusByteTransform.xsl (configuration)", e);
        } catch (TransformerException e) {
            LOG.error("Failed to read StatusByteTransform.xsl", e);
        }
        return dtcStatusByteTranslatedValue;
    }

    /**
     * The cleared-DTC entry: it fixes isClearedDTC to true and isResultData to false. It runs only
     * the second form of the command, with (false, true), so the MODEA/GGDS check of the other
     * overload does not apply.
     */
    public void getTranslatedValues(SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String testId) {

        initialize();
        String specificationName = sortModuleTestData.getSpecificationCategory();
        this.specificationName = specificationName;
        this.dtcInfo = dtcInfo;
        this.testId = testId;
        this.isClearedDTC = true;
        this.isResultData = false;
        this.sortModuleTestData = sortModuleTestData;

        SpecBasedProcessCommand specBasedProcessCommand = new SpecBasedProcessCommand(this, false, true);
        CommandUtil.invokeCommand(specBasedProcessCommand);
    }

    /**
     * Reads bytes 0 and 1 as a big-endian 16-bit number, and needs at least two bytes when the
     * array is not null. For example, {0x9A, 0x01} gives 0x9A01 = 39425. Formatting a negative
     * byte with %02X yields its unsigned hex, so 0x9A stays "9A".
     */
    public int getDTCNumberFromDTCValue(byte[] dtcValue) {
        int dtcNum = 0;
        if (dtcValue != null) {
            final StringBuilder dataStr = new StringBuilder("");
            dataStr.append(String.format("%02X", dtcValue[0]));
            dataStr.append(String.format("%02X", dtcValue[1]));
            final String hexString = dataStr.toString();
            final BigInteger bigInt = new BigInteger(hexString, 16);
            dtcNum = bigInt.intValue();  // Only two bytes parsed, Only Lower 16 bits considered for 32 bit value.
        }
        // Falls back to bytes 2 and 3 only when the first pair is zero and at least four bytes
        // exist, e.g. {0, 0, 0x12, 0x34} gives 0x1234 = 4660; a null array returns 0.
        if ((dtcValue != null) && (dtcNum == 0) && (dtcValue.length > 3)) {
            final StringBuilder dataStr = new StringBuilder("");
            dataStr.append(String.format("%02X", dtcValue[2]));
            dataStr.append(String.format("%02X", dtcValue[3]));
            final String hexString = dataStr.toString();
            final BigInteger bigInt = new BigInteger(hexString, 16);
            dtcNum = bigInt.intValue();// Only two bytes parsed, Only Lower 16 bits considered for 32 bit value.
        }
        return dtcNum;
    }

    /**
     * VW and JMC
     */
    public void getVWandJMCTranslatedValue(SortModuleTestData sortModuleTestData, DTCInfo dtcInfo,
            String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // The description key joins the DTC number and the two-digit failure type, e.g. "0x1234"
        // and "13" give "0x123413". So one DTC can have a different description for each failure
        // type.
        final String protocol = "GGDS-14229";
        String failureType = String.format("%02X", dtcInfo.getFailureType().getNumber());
        final String dtcNum = resolveDtcNum(dtcInfo);
        final String dtcId = dtcNum + failureType;
        String dtcID = "";
        if (dtcInfo.getDtc() != null) {
            if (dtcInfo.getDtc().getId() != null) {
                // Drops a leading "dtc_" in either case, e.g. "DTC_9234" becomes "0x9234"; this
                // value only feeds the log text.
                dtcID = "0x"+ dtcInfo.getDtc().getId().replaceFirst("(?i)^dtc_", "");
            }
        }
        getGGDSDescription(dtcId, specificationName, sortModuleTestData, dtcID);

        final String tests = testId.toUpperCase(Locale.US).startsWith("0X")
                ? "On Demand" : testId;
        caseOfFailureAndStatusByteTranslation(tests, specificationName);

        // There is no separate failure byte step here; the branch below handles the failure type
        // directly.
        getGGDSStatusByteTranslation(sortModuleTestData, dtcInfo, isClearedDtc, protocol);  
        if (isResultData) {
            final DtcFailureType dtcFailureType = dtcInfo.getFailureType();
            final Integer ftbNumber = (int) dtcFailureType.getNumber();
            if (failureByteTranslation != null) {
                failureTypeNumber = String.format("%02X", ftbNumber);
                getDtcFailureTypeDesc(ftbNumber, specificationName);
            }

            SelfTestSessionResults.getInstance().setDtcInfoInModuleTestData(dtcInfo, sortModuleTestData);
            handleResultData(sortModuleTestData, dtcInfo);
        } else {
            final String dtcFailureType = sortModuleTestData.getFailureType();
            if (failureByteTranslation != null && !dtcFailureType.isEmpty()) {
                failureTypeNumber = dtcFailureType;
                getDtcFailureTypeDesc(Integer.parseInt(dtcFailureType, 16), specificationName);
            }
        }
    }

    /**
     * Blanks the module's failure type fields and copies the extended data record into them. The
     * module shows the computed description only when the module's MML flag is empty or "true";
     * otherwise it shows a fixed referral text. Any failure of that query is logged, and the
     * description is left unset.
     */
    private void handleResultData(final SortModuleTestData sortModuleTestData, final DTCInfo dtcInfo) {
        sortModuleTestData.setFailureType("");
        sortModuleTestData.setFailureTypeDescription("");
        sortModuleTestData.setExtendedDataRecord(dtcInfo.getExtendedDataRecord());

        try {
            final String moduleNodeAddress = sortModuleTestData.getModuleNodeAddress();
            String desc = CommandHelper.getCommandInvoker().invoke(
                    new DtcDescriptionMMLCommand(moduleNodeAddress,
                            SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS));
            if (desc.isEmpty() || desc.equalsIgnoreCase("true")) {
                desc = "true";
                sortModuleTestData.setDescription(dtcDescription);
            } else {
                sortModuleTestData.setDescription("Refer to the PTS website for diagnostic information");
            }
        } catch (Exception e) {
            LOG.error("Exception is", e);
        }
        // An unknown SAE code is kept as is, and the description getter switches to the fallback
        // text; the module's description was already set above. Otherwise the failure type is
        // appended, e.g. "B1234" with "13" gives "B123413", and the code is unchanged when
        // failureTypeNumber is empty.
        if (dtcInfo.getSaeCode().equalsIgnoreCase(Translator.getMessage("selftest.test.dtc.unknown"))) {
            sortModuleTestData.setSaeCode(dtcInfo.getSaeCode());
            dtcDescription = (Translator.getMessage(SELF_TEST_NO_DTC_DESC));
        } else {
            sortModuleTestData.setSaeCode(dtcInfo.getSaeCode() + failureTypeNumber);
        }
    }

    /**
     * Decides which byte translations survive for each test type. On demand drops only the status
     * byte. MODEA drops both unless the spec is exactly "FORMAT_04". CONT and HISTORICAL keep
     * both, and any other id drops both.
     */
    private void caseOfFailureAndStatusByteTranslation(String tests, String specificationName) {

        switch (tests) {
        case "On Demand": 
            statusByteTranslation = null;
            break;
        case "MODEA":
            if (!specificationName.equals("FORMAT_04")) {
                failureByteTranslation = null;
                statusByteTranslation = null;
            }
            break;
        case "CONT": 
        case "HISTORICAL":
            break;
        default:
            failureByteTranslation = null;
            statusByteTranslation = null;
            break;
        }
        
    }

    /**
     * These getters give holders of this instance, including the command it is passed to, read
     * access to the inputs stored by the getTranslatedValues overloads.
     */
    public SortModuleTestData getSortModuleTestData() {
        return sortModuleTestData;
    }

    public DTCInfo getDtcInfo() {
        return dtcInfo;
    }

    public String getTestId() {
        return testId;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    public boolean isClearedDTC() {
        return isClearedDTC;
    }

    /**
     * Also read internally by getGGDSTranslatedValue, so the value stored by the last
     * getTranslatedValues call decides that method's failure-type branch.
     */
    public boolean isResultData() {
        return isResultData;
    }
}
