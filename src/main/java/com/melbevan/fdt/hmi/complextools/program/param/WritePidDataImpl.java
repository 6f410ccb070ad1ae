/*
 * Turns a JSON map of changed parameter selections into write requests for WritePidDataCommand.
 * function parses args[0] into config-item to PID-name pairs, and findPidToWrite matches each key
 * against either the view's feature parameter list or its module parameter list, depending on
 * GetModuleParametersImpl.getFeatureOption(). For each match, moduleWritePid or
 * featureWritePidData builds a fresh ECUDetailsDisplay whose value is resolved by getPidValue,
 * adds it to a list owned by function, and records the item in the view's DID lists. After the
 * command runs, function leaves application exclusive mode and refreshes the parameter screen with
 * the JSON-quoted result.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;
import com.melbevan.fdt.hmi.complextools.program.param.parser.PidDetails;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Class is used to invoke the WritePidDataCommand.
 *
 */

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class WritePidDataImpl {
    private static final Logger LOG = LoggerFactory.getLogger(WritePidData.class);

    /**
     * Supplies the parameter and DID lists that are read and changed here, and receives the final
     * screen update; it is set once in the constructor.
     */
    private ProgramParamApplicationView programParamAppView;

    /**
     * Creates a new instance of WritePidDataImpl.
     *
     * @param programParamAppView the program parameter application view
     */
    public WritePidDataImpl(ProgramParamApplicationView programParamAppView) {
        this.programParamAppView = programParamAppView;
    }

    /**
     * Returns "error" when neither a fake nor a real device connection is present, and in that
     * case neither exclusive mode nor the screen is touched. Otherwise it returns the identifier
     * from findPidToWrite as a JSON string; when nothing matched, that value is null and it
     * serializes to the text null.
     */
    public Object function(Object[] args) {
        String finalJson = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            // check device connection.
            if (Common.checkFakeConnection() || ParametersDisplayFunction.checkDeviceConnection()) {
                List<ECUDetailsDisplay> modifiedParamList = new ArrayList<>();
                // args[0] must be a JSON object with string values, for example {"ItemA":"On"}.
                // Malformed JSON throws JsonProcessingException, which is caught below and leaves
                // finalJson null.
                Map<String, String> changedValueMap = new ObjectMapper().readValue(
                        (String) args[0], new TypeReference<Map<String, String>>() {
                        });
                LOG.info("called write did data:{}", changedValueMap.size());
                finalJson = findPidToWrite(modifiedParamList, changedValueMap);

                // The command is invoked only when at least one parameter was collected, but the
                // screen is refreshed in both cases.
                if (!modifiedParamList.isEmpty()) {
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    commandInvoker.invoke(new WritePidDataCommand(modifiedParamList));

                }
            } else {
                // no device connected
                return "error";
            }
            // Wraps the identifier as a JSON string, so 1a becomes "1a" with quotes.
            finalJson = mapper.writeValueAsString(finalJson);
        } catch (JsonProcessingException e) {
            // Execution continues after a JSON error, so exclusive mode is still removed and the
            // screen is still updated with whatever finalJson held at the moment of failure.
            LOG.error("exception:{} ", e);
        }
        // Remove application exclusive mode
        HmiApplication hmiapplication = programParamAppView.getHmiApplication();
        hmiapplication.getHmiApplicationManager().removeAppExclusive();
        // Update parameter screen
        programParamAppView.updateParameterScreen(finalJson);
        return finalJson;
    }

    /**
     * Fills modifiedParamList as a side effect and returns the identifier from the last match
     * processed, so when several keys match, map iteration order decides which one is returned.
     * Options 0, 1 and 2 search the feature list and take every key match, even when the value is
     * unchanged. Any other option searches the module list and skips a parameter whose moduleValue
     * already equals the requested name. An empty map, or a map with no matching key, returns
     * null.
     */
    private String findPidToWrite(List<ECUDetailsDisplay> modifiedParamList, Map<String, String> changedValueMap)
    {
        String pidWriteJson = null;
        for (Map.Entry<String, String> entry : changedValueMap.entrySet()) {

            // Check option selected (module or feature)
            if(GetModuleParametersImpl.getFeatureOption()==0 ||
                    GetModuleParametersImpl.getFeatureOption() ==1 ||
                    GetModuleParametersImpl.getFeatureOption() ==2) {
                for(ECUDetailsDisplay param : programParamAppView.getFeatureParameterList()) {
                    // Every list entry with the same config item matches, so duplicate entries
                    // each add their own write request.
                    if (param.getConfigItem().equals(entry.getKey())) {
                        pidWriteJson = featureWritePidData(modifiedParamList, entry, param);
                    }
                }
            }
            else
            {
                for (ECUDetailsDisplay param : programParamAppView.getParameterList()) {
                    if (param.getConfigItem().equals(entry.getKey()) && !param.getModuleValue().equals(entry.getValue())) {
                        pidWriteJson = moduleWritePid(modifiedParamList, entry, param);
                    }
                }
            }
        }
        return pidWriteJson;
    }

    /**
     * Returns the module address lower-cased with 0x removed, so 0x1A becomes 1a. The new copy
     * holds the resolved PID value in binary, the requested name as the modified value, and the
     * old moduleValue as the vehicle value.
     */
    private String moduleWritePid (List<ECUDetailsDisplay> modifiedParamList, Map.Entry<String, String> entry, ECUDetailsDisplay param)
    {
        int changedValue = 0;
        // Module address without the hex prefix
        String finalJson = param.getModuleAddress().toLowerCase(Locale.ENGLISH).replace("0x", "");
        // A name that is missing from the parameter's PID details resolves to 0, and that 0 is
        // still written.
        changedValue = getPidValue(param, entry.getValue());
        ECUDetailsDisplay modifiedParam = new ECUDetailsDisplay();
        modifiedParam.setConfigItem(param.getConfigItem());
        modifiedParam.setActualBits(param.getActualBits());
        // setModuleAddress also decodes the address and looks up the module name, so the address
        // must be a decodable number such as 0x1A.
        modifiedParam.setModuleAddress(param.getModuleAddress());
        modifiedParam.setModuleBit(param.getModuleBit());
        modifiedParam.setModuleByte(param.getModuleByte());
        modifiedParam.setDataBlock(param.getDataBlock());
        // Integer.toBinaryString does not pad to actualBits, so a PID value of 5 becomes "101".
        modifiedParam.setModuleValue(Integer.toBinaryString(changedValue));
        modifiedParam.setModuleAddress(param.getModuleAddress());
        modifiedParam.setModuleGVMSValue(param.getModuleGVMSValue());
        modifiedParam.setModifiedValueAsString(entry.getValue());
        modifiedParam.setVehicleValueAsString(param.getModuleValue());
        modifiedParamList.add(modifiedParam);
        // The item leaves the view's error DID list and joins its modified DID list.
        programParamAppView.getErrorDidList().remove(param.getConfigItem());
        programParamAppView.getModifiedDidList().add(param.getConfigItem());
        return finalJson;
    }

    /**
     * Builds the same copy as moduleWritePid, but returns the view's currently selected feature
     * instead of the module address.
     */
    private String featureWritePidData(List<ECUDetailsDisplay> modifiedParamList, Map.Entry<String, String> entry, ECUDetailsDisplay param)
    {
        int changedValue = 0;
        String finalJson = programParamAppView.getFeatureSelected();
        changedValue = getPidValue(param, entry.getValue());
        ECUDetailsDisplay modifiedParam = new ECUDetailsDisplay();
        modifiedParam.setConfigItem(param.getConfigItem());
        modifiedParam.setActualBits(param.getActualBits());
        modifiedParam.setModuleAddress(param.getModuleAddress());
        modifiedParam.setModuleBit(param.getModuleBit());
        modifiedParam.setModuleByte(param.getModuleByte());
        modifiedParam.setDataBlock(param.getDataBlock());
        modifiedParam.setModuleValue(Integer.toBinaryString(changedValue));
        modifiedParam.setModuleAddress(param.getModuleAddress());
        modifiedParam.setModuleGVMSValue(param.getModuleGVMSValue());
        modifiedParam.setModifiedValueAsString(entry.getValue());
        modifiedParam.setVehicleValueAsString(param.getModuleValue());
        modifiedParamList.add(modifiedParam);
        programParamAppView.getErrorDidList().remove(param.getConfigItem());
        programParamAppView.getModifiedDidList().add(param.getConfigItem());
        return finalJson;
    }
    /**
     * This method is used to get pid value corresponding to pid name.
     */
    public int getPidValue(ECUDetailsDisplay param, String pidName) {
        for (PidDetails pidDetail : param.getPidDetailsList()) {
            // Find corresponding pid value for pid name
            if (pidDetail.getPidName().equalsIgnoreCase(pidName)) {
                LOG.info("pid value for pid name :{} is {}", pidDetail.getPidName(), pidDetail.getPidValue());
                return pidDetail.getPidValue();
            }
        }
        return 0;
    }

}
