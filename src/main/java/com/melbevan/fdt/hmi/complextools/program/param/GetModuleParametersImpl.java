/*
 * Builds the list of configurable parameters for one module or one feature code and returns it as
 * JSON for the program-parameters view. Entries come from the parsed VSCS XML held by the view, or
 * from its feature-code map. Detail rows with the same config item and module address are merged
 * into one display entry that holds every option's name and value. The entries' DIDs are then read
 * from the vehicle in one request unless the static updated flag is set. The raw bytes, and the
 * DID responses stored in the vehicle topology, are masked down to the configured bits and matched
 * to an option name. The instance keeps the set of DID keys between building the list and reading
 * it, while the updated flag and the feature option are static and shared by every instance.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.GgdsModule;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetail;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUHeader;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUInfo;
import com.melbevan.fdt.hmi.complextools.program.param.parser.PidDetails;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ShowVSCS;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is getModuleParameters implementation for program & run app
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetModuleParametersImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetModuleParametersImpl.class);
    /**
     * View that supplies the parsed VSCS data, the feature-code and filtered module maps and the
     * map of raw DID values, and that receives the finished parameter lists.
     */
    private ProgramParamApplicationView programParamAppView;
    /**
     * Keys of DIDs to read, each "<module address>_<data block hex without 0x>", for example
     * "0x0726_DE00". It is reset at the start of each list build and consumed by readDIDService,
     * so a build must finish filling it before the read.
     */
    private Set<String> didList = new HashSet<>();
    /**
     * Static, so shared by every instance. While true, the vehicle read is skipped and current
     * values come only from what the view's current value map already holds.
     */
    private static boolean updatedFlag = false;
    /**
     * Static filter on option values added to each drop-down: -1 keeps all, 0 keeps only value 0,
     * 1 keeps only value 1, and any larger number keeps only values above 1. It is also sent to
     * the page in the JSON.
     */
    private static int featureOption = -1;
    /**
     * Key used both for the module list in the returned JSON and for the entry looked up in the
     * view's filtered module map.
     */
    public static final  String MODULEMAP = "moduleMap";

    public GetModuleParametersImpl(ProgramParamApplicationView programParamAppView) {
         this.programParamAppView = programParamAppView;
    }

    /**
     * Builds the parameter list for the given module address.
     *
     * @param arguments
     * argument list
     * @return
     * parameter data as JSON, or "{}" when no matching VSCS entry exists
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        LOG.info("In GetModuleParametersImp function ");
        String moduleAddress = (String) arguments[0];
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> dataMap = new HashMap<>();
        String newJsonData = "";
        // The address arrives as hex digits without a prefix. The part number stored for it must
        // equal an ECU header's comments for that ECU to match.
        String assemblyPartNumber = ProgramParamHelper.getAssemblyPartNumberMap().get(moduleAddress);
        try {
            ShowVSCS vscsXml = programParamAppView.getParsedXmlObject();
            didList = new HashSet<>();
            for (ECUInfo ecuInfo : vscsXml.getDataArea().getEcuConfig().getEcuInfoList()) {
                ECUHeader ecuHeader = ecuInfo.getConfigData().getEcuHeader();
                List<ECUDetailsDisplay> paramList = new ArrayList<ECUDetailsDisplay>();
                // An ECU matches when its header address equals "0x" plus the argument, ignoring
                // case, or, when the header address contains 0x in any case, when both decode to
                // the same number. For example, argument "726" and header "0x0726" both give 1830.
                // The header comments must also equal the part number, and Integer.decode runs
                // only when the header has the prefix.
                if (!ecuHeader.getModuleAdress().equalsIgnoreCase("0x" + moduleAddress)
                                                            && (!ecuHeader.getModuleAdress()
                                                            .toLowerCase(Locale.ENGLISH).contains("0x")
                                                            || !(Integer.decode("0x" + moduleAddress)
                                                            .equals(Integer.decode(ecuHeader.getModuleAdress()))))
                                                            || !ecuHeader.getComents().equals(assemblyPartNumber)) {
                    continue;
                }
                LOG.info("matched data for modules:{} and Part number:{}", ecuHeader.getModuleAdress(),
                                                                                                  assemblyPartNumber);
                AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                        "Retrieve parameters for module: " + ecuHeader.getModuleName() + " with Part number: "
                                                                                                + assemblyPartNumber);
                // Only the first matching ECU is used: its list is built, filled with current
                // values and serialised before returning.
                addModuleParamInDidList(ecuInfo, ecuHeader, paramList);
                setParamListAndReadGVMSDid(paramList);
                dataMap.put("paramList", paramList);
                // This path always sends an empty module list; only the feature path reports
                // unmatched modules.
                dataMap.put(MODULEMAP, new ArrayList<>());
                dataMap.put("featureOption", featureOption);
                newJsonData = mapper.writeValueAsString(dataMap);
                return newJsonData;
            }
        } catch (JsonProcessingException e) {
            // A serialisation failure falls through to the unmatched logging below and returns
            // "{}". Any other checked exception, such as one from the topology read, does the
            // same.
            LOG.error("exception", e);
        } catch (RuntimeException e) {
            // Runtime exceptions, including number parsing errors from the address or bit fields,
            // propagate to the caller.
            throw e;
        } catch (Exception e) {
            LOG.error("error - invalid VSCS xml format:{}", e);
            AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                    "Error in parsing pid data:" + e.getCause());
        }
        // Reached both when no ECU matches and after a caught exception, so the unmatched message
        // is logged in either case.
        LOG.info("unmatched data for modules:{} and Part number:{}", moduleAddress, assemblyPartNumber);
        AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                "unmatched data for modules:" + moduleAddress + " and Part number:" + assemblyPartNumber);
        return "{}";
    }

    /**
     * Order matters: the vehicle read fills the current value map that setModuleValueForPid reads.
     * setModuleValueForPid then leaves a module value on every entry, which setOptionAvailable
     * needs.
     */
    private void setParamListAndReadGVMSDid(List<ECUDetailsDisplay> paramList) throws TopologyDataException {
        if (!updatedFlag) {
            readDIDService();
        }
        setModuleValueForPid(paramList);
        setOptionAvailable(paramList);
        readGVMSDid(paramList);
        programParamAppView.setParameterList(paramList);
    }

    /**
     * Merges the ECU's detail rows into paramList, with each row adding one option to the entry
     * for its config item and module address. A new entry is added to the list and to didList only
     * when the row that created it has customer preference "Y"; otherwise it is built and dropped.
     * A later row for an already listed entry adds its option whatever its preference.
     */
    private void addModuleParamInDidList(ECUInfo ecuInfo, ECUHeader ecuHeader, List<ECUDetailsDisplay>
                                         paramList) {
        ECUDetailsDisplay existingDetail;
        ECUDetailsDisplay displayDetail = null;
        for (ECUDetail ecuDetail : ecuInfo.getConfigData().getEcuDetailList()) {
            // The node address must be set before checkForExistence, which compares it.
            ecuDetail.setNodeAddress(ecuHeader.getModuleAdress());
            existingDetail = checkForExistence(ecuDetail, paramList);
            displayDetail = getDisplayDetail(existingDetail, ecuDetail);
            displayDetail.setModuleAddress(ecuHeader.getModuleAdress());
            displayDetail.setUpdatStatus(programParamAppView.checkForUpdates(ecuDetail.getConfigItem(),
                                                                                   ecuHeader.getModuleAdress()));
            if (existingDetail == null && ecuDetail.getCustomerPref().equalsIgnoreCase("Y")) {
                 paramList.add(displayDetail);
                 // The key takes the text after the first lowercase "x" of the data block, so
                 // "0xDE00" under module "0x0726" gives "0x0726_DE00". readDIDService splits it
                 // back at "_".
                 didList.add(ecuHeader.getModuleAdress() + "_" + ecuDetail.getDataBlock().split("x")[1]);
            }
        }
    }

    /**
     * Linear search by config item and module address that returns the first match, or null when
     * there is none.
     */
    private ECUDetailsDisplay checkForExistence(ECUDetail ecuDetail, List<ECUDetailsDisplay> paramList) {
        for (ECUDetailsDisplay parameter : paramList) {
            if (ecuDetail.getConfigItem().equals(parameter.getConfigItem())
                    && ecuDetail.getNodeAddress().equals(parameter.getModuleAddress())) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * For the "Axle Ratio" and "Tire Circumference" items, the option name comes from the
     * description: the text between its first and second colon, trimmed, with its first and last
     * characters dropped. For example, "Ratio: '3.73'" gives "3.73". Without a colon, or when that
     * text is "null", the whole description is used; other items keep pidName.
     */
    private String useWERSCode(String pidName, ECUDetail ecuDetail) {
        if ((ecuDetail.getConfigItem().trim()).equalsIgnoreCase("Axle Ratio")
                || (ecuDetail.getConfigItem().trim()).equalsIgnoreCase("Tire Circumference")) {
            String description = ecuDetail.getDescription().contains(":") ? ecuDetail.getDescription().split(":")[1]
                    .trim() : "null";
                return description.equals("null") ? ecuDetail.getDescription()
                    : description.substring(1, description.length() - 1);
        }
        return pidName;
    }

    /**
     * Setting this true makes later list builds in all instances skip the vehicle DID read.
     */
    public static void setUpdatedFlag(boolean updated) {
        updatedFlag = updated;
    }

    public static boolean getUpdatedFlag() {
        return updatedFlag;
    }

    /**
     * Each detail row becomes one option. Its name comes from the bit value comments, or from the
     * description for the items useWERSCode handles, and its numeric value comes from the row's
     * module value.
     */
    private void addPidDetails(ECUDetail ecuDetail, ECUDetailsDisplay displayDetail) {
        PidDetails pid = new PidDetails();
        String pidName = setPidNameForDropDown(ecuDetail);
        pidName = useWERSCode(pidName, ecuDetail);
        pid.setPidName(pidName);
        String vscsPidValue = ecuDetail.getModuleValue();
        decodePidValue(vscsPidValue, pid);
        displayDetail.getPidDetailsList().add(pid);
        featureOptionSelection(displayDetail, pidName, pid);
    }

    /**
     * Every option stays in pidDetailsList for value matching, but its name enters the drop-down
     * only if it passes the featureOption filter. For example, with featureOption 1 only an option
     * of value 1 is listed, and a featureOption below -1 lists nothing.
     */
    private void featureOptionSelection(ECUDetailsDisplay displayDetail, String pidName, PidDetails pid) {
        if ((featureOption == -1) || ((featureOption == 0) && (pid.getPidValue() == 0)) || ((featureOption == 1)
             && (pid.getPidValue() == 1)) || ((featureOption > 1) && (pid.getPidValue() > 1))) {
           displayDetail.getPidNameList().add(pidName);
        }
    }

    /**
     * With preference "Y" and comments that split on "]" into exactly two parts, the name is the
     * text after "]", with line breaks removed, trimmed and cut before the first "Type". For
     * example, "[01] Standard Type A" gives "Standard " with a trailing space. Comments ending in
     * "]" split into one part, because split drops trailing empty strings, so they are used whole.
     */
    private String setPidNameForDropDown(ECUDetail ecuDetail) {
        String pidName;
        if ((ecuDetail.getBitValueComments().split("]").length == 2)
                && ecuDetail.getCustomerPref().equalsIgnoreCase("Y")) {
            pidName = ecuDetail.getBitValueComments().split("]")[1].replace("\n", "").trim();
            pidName = pidName.contains("Type") ? pidName.split("Type")[0] : pidName;
        } else {
            pidName = ecuDetail.getBitValueComments();
        }
        return pidName;
    }

    /**
     * Reuses or creates the entry, then overwrites its byte, bit, bit-range and data block fields,
     * so the last merged row's layout is the one used for decoding. The row's option is appended
     * in both cases.
     */
    private ECUDetailsDisplay getDisplayDetail(ECUDetailsDisplay existingDetail, ECUDetail ecuDetail) {
        ECUDetailsDisplay displayDetail = (existingDetail == null) ? new ECUDetailsDisplay() : existingDetail;
        displayDetail.setConfigItem(ecuDetail.getConfigItem());
        displayDetail.setModuleByte(ecuDetail.getModuleByte());
        displayDetail.setModuleBit(ecuDetail.getModuleBit());
        displayDetail.setActualBits(ecuDetail.getActualBits());
        displayDetail.setDataBlock(ecuDetail.getDataBlock());
        LOG.debug("config item:{} pidcommenst:{}", ecuDetail.getConfigItem(), ecuDetail.getBitValueComments());
        addPidDetails(ecuDetail, displayDetail);
        return displayDetail;
    }

    /**
     *  this function will read current values from vehcile.
     */
    public void readDIDService() {
       ServiceProcessor selfTestServ = ServiceHelper
                                                                .getService(ServiceProcessor.class);
        // On a fake connection the whole read is skipped, leaving the current value map as it was.
        if (!Common.checkFakeConnection()) {
            try {
               AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                                         "ProgramParamApp : Reading config parameter values from vehilce");
               ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
               for (String didId : didList) {
                    // Each key is split at "_": the prefix is decoded as the node address and the
                    // suffix parsed as hex, so "0x0726_DE00" asks module 1830 for DID 0xDE00. GGDS
                    // modules use the GGDS specification and all others use GDS.
                    int nodeAddress = Integer.decode(didId.split("_")[0]);
                    BaseModule module = VirtualNetwork.getInstance().getModule(nodeAddress);
                    SpecificationCategory spec = (module instanceof GgdsModule) ? SpecificationCategory.GGDS
                                                                                : SpecificationCategory.GDS;
                    VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common
                                                                          .getModuleNetworkType(nodeAddress));
                    readMultiplePIDsInput.addReadPIDInputData(networkType, spec, nodeAddress,
                                                          Integer.parseInt(didId.split("_")[1], 16));
                }
               // All DIDs go out in one request. On VehicleCommsException nothing is stored, and
               // entries left with no bytes are later marked INVALID DID RESPONSE.
               selfTestServ.readPIDByIdentifier(readMultiplePIDsInput);
               List<DSPReadPIDData> readPIDData = selfTestServ.getReadPIDData();
               for (DSPReadPIDData readPID : readPIDData) {
                    // Results are keyed by the decimal module address and the uppercase hex DID
                    // without leading zeros, e.g. "1830_0xDE00". A lookup finds them only if the
                    // data block is written in that same form.
                    String rawValueKey = readPID.getModuleAddr()  + "_" + "0x" +
                                         Integer.toHexString(readPID.getPIDAddress()).toUpperCase(Locale.ENGLISH);
                    programParamAppView.getCurrentValueMap().put(rawValueKey, readPID.getRawByte());
               }
            } catch (VehicleCommsException e) {
                LOG.error("exception while reading did value:{}", e);
                AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                                 "Exception occured while reading did values" + e.getCause());
             }
        }
    }

    /**
     * BigInteger reads the bytes as a big-endian two's-complement number, so leading zeros are
     * dropped and a first byte of 0x80 or more gives a minus sign. For example, {0x01, 0x80}
     * prints "110000000" and {0x80} prints "-10000000".
     */
    public String byteArrayToBinaryString(byte[] byteArray) {
       BigInteger data = new BigInteger(byteArray);
       return  data.toString(2);
    }

    /**
     * actualBits is "msb-lsb" or a single bit number, counted from bit 0 of the last byte. A mask
     * of msb-lsb+1 ones is shifted to lsb, ANDed with the value and shifted back. For example,
     * {0x12, 0x34} with "7-4" uses mask 0xF0, keeps 0x30 and returns "3" as lowercase hex. If msb
     * is below lsb the mask is empty and "0" is returned.
     */
    private String extractData(byte[] response, String actualBits) {
       int msb;
       int lsb;
       if (actualBits.contains("-")) {
            msb = Integer.parseInt(actualBits.split("-")[0]);
            lsb = Integer.parseInt(actualBits.split("-")[1]);
       } else {
           lsb = Integer.parseInt(actualBits);
           msb = Integer.parseInt(actualBits);
       }
       BigInteger data = new BigInteger(response);
       BigInteger mask = BigInteger.ZERO;
       int length = msb - lsb + 1;
       for (int i = 0; i < length; i++) {
           mask = mask.shiftLeft(1);
           mask = mask.or(BigInteger.ONE);
       }
       mask = mask.shiftLeft(lsb);
       data = data.and(mask);
       data = data.shiftRight(lsb);
       LOG.debug("converted binary value :{}", data.toString(2));
       LOG.debug("converted hex value :{}", data.toString(16));
       return data.toString(16);
    }

    /**
     * Runs only while the entry has no module value. When actualBits is set, it is applied to the
     * whole response. Otherwise a range in moduleByte applies moduleBit to the whole response, and
     * a single moduleByte is a 1-based byte index; e.g. byte "2" of {0x12, 0x34} with bit "3-0"
     * gives 4.
     */
    private void parseModuleValue(byte[] rawPidValue, String actualBits, ECUDetailsDisplay displayDetail) {
        if (displayDetail.getModuleValue() == null) {
        String generatedValue;
        if ((actualBits != null) && !actualBits.equals("")) {
            generatedValue = extractData(rawPidValue, actualBits);
        } else {
            if (displayDetail.getModuleByte().contains("-")) {
                generatedValue = extractData(rawPidValue, displayDetail.getModuleBit());
            } else {
                byte[] response = new byte[1];
                response[0] = rawPidValue[Integer.parseInt(displayDetail.getModuleByte()) - 1];
                generatedValue = extractData(response, displayDetail.getModuleBit());
            }
        }
        // Default kept when no option matches. If several options share the decoded value, the
        // last one wins.
        displayDetail.setModuleValue("OPTION UNAVAILABLE");
        for (PidDetails pidDetail : displayDetail.getPidDetailsList()) {
            if (pidDetail.getPidValue() == Integer.parseInt(generatedValue, 16)) {
                LOG.info("current value set for did :{} is {}", generatedValue, pidDetail.getPidName());
                displayDetail.setModuleValue(pidDetail.getPidName());
            }
        }
       }
    }

    /**
     * Leaves every entry with a module value: INVALID DID RESPONSE when no bytes are stored under
     * its key, otherwise the decoded option name or OPTION UNAVAILABLE.
     */
    public void setModuleValueForPid(List<ECUDetailsDisplay> paramList) {
        AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                "Parsing vehcile raw values to generate config parameter values ");
        for (ECUDetailsDisplay param : paramList) {
             // The address is decoded to decimal to match the stored key, so "0x0726" with data
             // block "0xDE00" looks up "1830_0xDE00".
             byte[] rawPidValue = programParamAppView.getCurrentValueMap().get(
                                           Integer.decode(param.getModuleAddress()) + "_" + param.getDataBlock());
             if (rawPidValue == null) {
                 param.setModuleValue("INVALID DID RESPONSE");
                 continue;
             }
             LOG.info("binary value for did:{} is {}", param.getDataBlock(), byteArrayToBinaryString(rawPidValue));
             parseModuleValue(rawPidValue, param.getActualBits(), param);
        }
    }

    /**
     * Moves the current option name to the front of each entry's drop-down, so [A, B, C] with
     * current value "B" becomes [B, A, C], and a list already led by it is left unchanged. A
     * current name missing from the list, such as one removed by the featureOption filter, is
     * still put first. Entries holding either error text are left as they are.
     */
    private void setOptionAvailable(List<ECUDetailsDisplay> paramList) {
        for (ECUDetailsDisplay param : paramList) {
            boolean modValFirstEle = true;
            String modValue = param.getModuleValue();
            if (!(modValue.equalsIgnoreCase("OPTION UNAVAILABLE")) && !(modValue
                       .equalsIgnoreCase("INVALID DID RESPONSE"))) {
                LinkedHashSet<String> newPidNameList = new LinkedHashSet<>();
                for (String pidName: param.getPidNameList()) {
                    if (pidName.equalsIgnoreCase(modValue) && modValFirstEle) {
                        break;
                    } else if (modValFirstEle) {
                        modValFirstEle = false;
                        newPidNameList.add(modValue);
                        for (String pidNameList: param.getPidNameList()) {
                            if (!(newPidNameList.contains(pidNameList))) {
                                newPidNameList.add(pidNameList);
                            }
                        }
                    }
                    // The new set is assigned on every pass, but the loop keeps iterating the old
                    // list. After the first pass neither branch changes the set, so the result is
                    // the same.
                    param.setPidNameList(newPidNameList);
                }
            }
        }
    }

     /**
      * Each pair of hex digits becomes one byte, e.g. "0A1B" gives {0x0A, 0x1B}. An odd length or
      * a non-hex character throws IllegalArgumentException.
      */
     public final byte[] decodeHexStringToByteArray(String hexString) {
         return DatatypeConverter.parseHexBinary(hexString);
     }

    /**
     * Same bit selection and option matching as parseModuleValue, applied to the DID response
     * stored in the vehicle topology and written to the GVMS value instead.
     */
    private void parseGVMSValue(byte[] gvmsBytes, String actualBits, ECUDetailsDisplay displayDetail) {
        if (displayDetail.getModuleGVMSValue() == null) {
        String generatedValue;
        if ((actualBits != null) && !actualBits.equals("")) {
            generatedValue = extractData(gvmsBytes, actualBits);
        } else {
            if (displayDetail.getModuleByte().contains("-")) {
                generatedValue = extractData(gvmsBytes, displayDetail.getModuleBit());
            } else {
                byte[] response = new byte[1];
                response[0] = gvmsBytes[Integer.parseInt(displayDetail.getModuleByte()) - 1];
                generatedValue = extractData(response, displayDetail.getModuleBit());
            }
        }
        displayDetail.setModuleGVMSValue("OPTION UNAVAILABLE");
        for (PidDetails pidDetail : displayDetail.getPidDetailsList()) {
            if (pidDetail.getPidValue() == Integer.parseInt(generatedValue, 16)) {
                LOG.info("current value set for did :{} is {}", generatedValue, pidDetail.getPidName());
                displayDetail.setModuleGVMSValue(pidDetail.getPidName());
            }
        }
       }
    }
    /**
    * Reads GVMS DID
    *
    */
    public void readGVMSDid(List<ECUDetailsDisplay> paramList) throws TopologyDataException {
        // The vehicle topology is fetched once. For each entry, the DID number decoded from the
        // data block and the module address locate its stored response.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
        Vehicle vehicle = vehicleData.getVehicle();
        VehicleTopology topology = vehicle.getTopology();
        for (ECUDetailsDisplay param : paramList) {
            try {
                int didID = Integer.decode(param.getDataBlock());
                DidResponse didResponse = VehicleTopologyUtilities.findDidResponse(topology, didID, param
                                                                                              .getModuleAddress());
                // A missing response string marks the entry INVALID DID RESPONSE.
                if (didResponse.getResponse().getResponseAsString() == null) {
                    param.setModuleGVMSValue("INVALID DID RESPONSE");
                    continue;
                }
                byte[] gVMSByte = decodeHexStringToByteArray(didResponse.getResponse().getResponseAsString());
                String actualBits = param.getActualBits();
                parseGVMSValue(gVMSByte, actualBits, param);
            } catch (RuntimeException e) {
                // Runtime exceptions, such as a malformed hex string, end the whole loop. Checked
                // ones only mark the current entry invalid and move on to the next.
                throw e;
            } catch (Exception e) {
                LOG.error("exception", e);
                param.setModuleGVMSValue("INVALID DID RESPONSE");
            }
        }
    }

    /**
     * Builds the parameter list for the given feature code.
     *
     * @param arguments
     * argument list
     * @return jsonData
     */
    @SuppressFBWarnings
    public Object displayFeatureParameters(Object[] arguments) {
        ObjectMapper mapper = new ObjectMapper();
        String newJsonData = "";
        String featureCode = (String) arguments[0];
        // The feature's detail rows already carry node addresses. The lookup and the merge loop
        // run outside the try block, so an exception from them reaches the caller.
        List<ECUDetail> featureParameters = programParamAppView.getFeatureCodeMap().get(featureCode);
        List<ECUDetailsDisplay> paramList = new ArrayList<ECUDetailsDisplay>();
        Map<String, Object> dataMap = new HashMap<>();
        LOG.info("feature option:{}", featureOption);
        AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                 "Retrieve parameters for feature code: " + featureCode);
        ECUDetailsDisplay existingDetail;
        ECUDetailsDisplay displayDetail = null;
        didList = new HashSet<>();
        for (ECUDetail ecuDetail : featureParameters) {
            existingDetail = checkForExistence(ecuDetail, paramList);
            displayDetail = getDisplayDetail(existingDetail, ecuDetail);
            displayDetail.setModuleAddress(ecuDetail.getNodeAddress());
            displayDetail.setUpdatStatus(programParamAppView.checkForUpdates(ecuDetail.getConfigItem(),
                                                                                   ecuDetail.getNodeAddress()));
            // Unlike the module path, every new entry is listed whatever its customer preference,
            // and setOptionAvailable is not run, so drop-down order is kept.
            if (existingDetail == null) {
                paramList.add(displayDetail);
                didList.add(displayDetail.getModuleAddress() + "_" + displayDetail.getDataBlock().split("x")[1]);
            }
        }
        try {
            if (!updatedFlag) {
                readDIDService();
            }
            setModuleValueForPid(paramList);
            readGVMSDid(paramList);
            programParamAppView.setFeatureParameterList(paramList);
            dataMap.put("paramList", paramList);
            // Here the module list holds the unmatched modules, and building it may show a popup
            // before the JSON is written.
            dataMap.put(MODULEMAP, getUnmatchedList());
            dataMap.put("featureOption", featureOption);
            newJsonData = mapper.writeValueAsString(dataMap);
            return newJsonData;
         }
       catch (JsonProcessingException | TopologyDataException e) {
           // Serialisation and topology errors are only logged. Any other exception, runtime ones
           // included, also gets an author log entry, and all of these paths return "{}".
           LOG.error("exception in feature implementation:{}", e);
        } catch (Exception e) {
        LOG.info("exception during feature selection:{}", e);
        AuthorLogUtil.createAuthorLogInfo(programParamAppView.getHmiApplication().getBundleApplication(),
                "Error in parsing pid data:" + e.getCause());
       }
     return "{}";
    }

    /**
     * Collects the keys of the filtered module map's entries whose value is null. When there are
     * any, a modal popup listing them is shown through DisplayUtils.syncExec, and a user selection
     * of 64 makes the view update its continue button.
     */
    private List<String> getUnmatchedList() {
        // Final so the anonymous Runnable can read it. The message embeds its toString, e.g. "[A,
        // B]".
        final List<String> unmatchedList = new ArrayList<>();
        Map<String, String> moduleMaps = programParamAppView.getFilteredModuleMap().get(MODULEMAP);
        if (moduleMaps != null) {
           for (Map.Entry<String, String> moduleMap : moduleMaps.entrySet()) {
               if (moduleMap.getValue() == null) {
                  unmatchedList.add(moduleMap.getKey());
               }
           }
        }
        if (unmatchedList.size() > 0) {
           DisplayUtils.syncExec(new Runnable() {
               @Override
               public void run() {
                   String[] messages = {String.format(Translator.getMessage("module.state.align.message"),
                                                                                                unmatchedList)};
                   SimplePopup popup = new SimplePopup(Translator.getMessage("keystateManager.popup"), messages,
                                                                                         "fdt.ok", true);
                   popup.doModal();
                       if (popup.getUserSelection() == 64) {
                       programParamAppView.updateContinueButtonStatus();
                   }
               }
           });
         }
        return unmatchedList;
    }

    /**
     * Changes the filter for all instances. It affects only lists built afterwards, since names
     * are filtered as options are added.
     */
    public static void setFeatureOption(int option) {
        featureOption = option;
    }

    public static int getFeatureOption() {
        return featureOption;
    }

    /**
     * A module value containing commas is read as binary digits, so "1,0,1" gives 5. One
     * containing "0x" is read as hex, so "0x1F" gives 31, and anything else is decimal. The comma
     * test is made first.
     */
    public void decodePidValue(String vscsPidValue, PidDetails pid) {
        if (vscsPidValue.contains(",")) {
            pid.setPidValue(Integer.parseInt(vscsPidValue.replace(",", ""), 2));
        } else if (vscsPidValue.contains("0x")) {
            pid.setPidValue(Integer.parseInt(vscsPidValue.replace("0x", ""), 16));
        } else {
            pid.setPidValue(Integer.parseInt(vscsPidValue));
        }
    }
}
