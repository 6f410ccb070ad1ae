/*
 * Serves a page request for a list of FSA records. The work runs on a background HmiThread, and
 * the page gets its answer later through its __fdtGetCoreFSAListResponseHandler callback rather
 * than through a return value. function claims a per-instance busy flag and, if the flag was free,
 * runs getFSAResponseList. That method fetches the records and current VIN through the command
 * invoker, flattens them into maps, serializes them with Jackson into fsaResponses, then runs the
 * callback script via DisplayUtils.syncExec. The busy flag and fsaResponses are shared between the
 * worker and the syncExec runnable.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.rest.client.fdsp.command.GetFsaDataList;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.FsaData;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.Module;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest.FsaApiResponse;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest.FsaResponse;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest.Warning;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetFSAResponseList.
 */
public class GetFSAResponseList extends BrowserFunction {

    /** JavaScript function name. */
    private static final String JS_FUNCTION_NAME = "__fdtCoreGetFSADataList";

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(GetFSAResponseList.class);

    /** isFsaResponse private boolean. */
    private volatile boolean isFSAResponse = false;

    /** fsaResponses private string. */
    private String fsaResponses = "";

    /** Constant for warning code key */
    private static final String WARNING_CODE_KEY = "WarningCode";

    /**
     * Instantiates a new gets the FSA response list.
     *
     * @param browser
     *            the browser
     */
    public GetFSAResponseList(final Browser browser) {
        // Registering under this name makes SWT call function whenever the page calls
        // __fdtCoreGetFSADataList.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Returns null at once, so the script's direct return value is always empty and the real
     * result arrives only through the callback. A call that comes in while an earlier request on
     * this instance is still running is dropped with no callback.
     */
    @Override
    public Object function(final Object[] arguments) {
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                boolean start;
                // The flag is checked and set together under the instance lock, so two overlapping
                // calls cannot both see it clear and both start a request.
                synchronized (GetFSAResponseList.this) {
                    start = !isFSAResponse;
                    isFSAResponse = true;
                }
                if (start) {
                    getFSAResponseList(arguments);
                }
            }
        }).start();

        return null;
    }

    /**
     * Gets the FSA response list Async request.
     * 
     */
    public void getFSAResponseList(final Object[] arguments) {

        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter jsonWriter = new StringWriter();
            JsonGenerator jsonGenerator = jf.createGenerator(jsonWriter);
            jsonGenerator.useDefaultPrettyPrinter();
            // Boolean.valueOf is true only for the text "true" in any letter case, so any other
            // first argument selects false. A missing or null first argument throws inside the try
            // and is handled as a failure.
            boolean isOrderArtifact = Boolean.valueOf(arguments[0].toString());
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            List<FsaData> fsaDataList = invoker.invoke(new GetFsaDataList(isOrderArtifact));
            String currentVin = invoker.invoke(new GetCurrentVin());
            Map<String, Object> returnData = new LinkedHashMap<>();
            List<Object> fsaList = new ArrayList<>();
            // With no records the VIN key is left out and the result is just {"FSAResponse": []}.
            // When both keys are present, the LinkedHashMap keeps VIN ahead of FSAResponse.
            if (fsaDataList != null && !fsaDataList.isEmpty()) {
                returnData.put("VIN", currentVin);
                for (FsaData fsaData : fsaDataList) {
                    FsaApiResponse fsaAPIResponse = fsaData.getFsaApiResponse();
                    // A record lacking either response layer is skipped entirely, so the output
                    // list can be shorter than the fetched list.
                    if (fsaAPIResponse == null) {
                        continue;
                    }
                    FsaResponse fsaResponse = fsaAPIResponse.getFsaResponse();
                    if (fsaResponse == null) {
                        continue;
                    }
                    Map<String, Object> fsaMapObj = new HashMap<>();
                    fsaMapObj.put("FSANumber", fsaResponse.getFsaNumber());
                    fsaMapObj.put("FSAStatus", fsaResponse.getFsaStatus());
                    List<Module> modulesList = fsaData.getModuleList();
                    List<Object> newModuleList = new ArrayList<>();
                    // A null or empty module list still yields an empty moduleList array rather
                    // than a missing key.
                    if (modulesList != null && !modulesList.isEmpty()) {
                        for (Module module : modulesList) {
                            Map<String, Object> moduleMap = new HashMap<>();
                            moduleMap.put("acronym", module.getAcronym());
                            moduleMap.put("swUpdateComplete", module.isSwUpdateComplete());
                            newModuleList.add(moduleMap);
                        }
                    }
                    fsaMapObj.put("moduleList", newModuleList);
                    List<Warning> warningInfo = fsaResponse.getWarning();
                    // Only the first warning's code is reported. A missing warning list, an empty
                    // list, or a null or empty first code all become the string "0".
                    if (warningInfo == null || warningInfo.isEmpty()) {
                        fsaMapObj.put(WARNING_CODE_KEY, "0");
                    } else {
                        String warningCode = warningInfo.get(0).getWarningCode();
                        if (warningCode == null || warningCode.isEmpty()) {
                            fsaMapObj.put(WARNING_CODE_KEY, "0");
                        } else {
                            fsaMapObj.put(WARNING_CODE_KEY, warningCode);
                        }
                    }
                    fsaList.add(fsaMapObj);
                }
            }
            returnData.put("FSAResponse", fsaList);
            objectMapper.writeValue(jsonGenerator, returnData);
            fsaResponses = jsonWriter.toString();
        } catch (RuntimeException exception) {
            // Both catch branches share this handling: the flag is cleared and fsaResponses
            // becomes "null", but the callback below still runs, so the page is answered.
            handleFsaException(exception);
        } catch (Exception exception) {
            handleFsaException(exception);
        }

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String script;
                // A successful result is a JSON object starting with { and ending with }, and it
                // is inlined as a JavaScript object literal. Anything else is wrapped in double
                // quotes, so the failure text null reaches the handler as the string "null", not
                // as null.
                if (fsaResponses.startsWith("{") && fsaResponses.endsWith("}")) {
                    script = String.format("__fdtGetCoreFSAListResponseHandler(%s)", fsaResponses);
                } else {
                    script = String.format("__fdtGetCoreFSAListResponseHandler(\"%s\")", fsaResponses);
                }
                BrowserHelper.executeJsFromBrowserFunction(GetFSAResponseList.this, script);
                // Clearing the flag only after the script has run keeps new requests out until the
                // page has received this answer.
                isFSAResponse = false;
            }
        });

    }

    /**
     * Clears the busy flag at once, before the callback has run, and replaces any earlier result
     * with the text null.
     */
    private void handleFsaException(Exception exception) {
        isFSAResponse = false;
        fsaResponses = "null";
        LOG.error("{} failed", JS_FUNCTION_NAME, exception);
    }

}
