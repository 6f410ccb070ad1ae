/*
 * Lets the page request FSA verification data for a VIN and campaign numbers without blocking. The
 * JavaScript call returns null at once, while a worker thread fetches the data through the command
 * invoker, builds a JSON object and calls the page's __fdtGetCoreFSAResponseHandler with it. The
 * isFSAResponse flag allows only one request at a time, and the result string and field map are
 * instance state reused by every request.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.services.rest.client.fdsp.command.GetFsaVerificationData;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.FsaVerificationData;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.Module;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest.Warning;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFSAResponse extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtCoreGetFsaResponse";
    /**
     * Busy flag, set under the object's lock in function and cleared by the worker; calls made
     * while a request is running are dropped rather than queued.
     */
    private volatile boolean isFSAResponse = false;
    /**
     * Result of the latest request, reset to empty when the fetch or serialization throws.
     */
    private String fsaResponse = "";

    private static final Logger LOG = LoggerFactory.getLogger(GetFSAResponse.class);
    /**
     * Reused across requests; each successful run puts the same six keys again.
     */
    private Map<String, Object> fsaVerificationDataMap = new HashMap<String, Object>();

    private static final String WARNING_CODE_KEY = "WarningCode";

    /**
     * Constructor
     * 
     * @param window
     *            the main browser window
     */
    public GetFSAResponse(Browser window) {
        super(window, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Requests the FSA verification data in a background thread and passes
     * the result to the JavaScript handler.
     * 
     * @param arguments
     *            [0] first argument of the verification request<br/>
     *            [1] second argument of the verification request<br/>
     * @return always null; the JSON string containing the VIN, FSA Number, Status,
     *         Warning Code and list of Modules is delivered to the handler
     */
    @Override
    public Object function(final Object[] arguments) {

        new HmiThread(new Runnable() {
            @Override
            public void run() {
                boolean start;
                synchronized (GetFSAResponse.this) {
                    // Checking and setting the flag under one lock keeps two worker threads from
                    // both starting a fetch; null arguments start nothing and leave the flag
                    // clear.
                    start = isFSAResponse == false && arguments != null;
                    if (start) {
                        isFSAResponse = true;
                    }
                }
                if (start) {
                    // Expects two String arguments from the page: the VIN first, then the campaign
                    // numbers.
                    getFSAResponse((String) arguments[0], (String) arguments[1]);
                }
            } // run
        }).start();

        return null;
    }

    /**
     * get FSA response
     * 
     * @param vin
     * @param carCampNumbers
     */
    public void getFSAResponse(String vin, String carCampNumbers) {
        ObjectMapper fsaMapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();

        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();
            FsaVerificationData fsaVerificationData = CommandHelper.getCommandInvoker()
                    .invoke(new GetFsaVerificationData(vin, carCampNumbers));
            fsaVerificationDataMap.put("VIN", fsaVerificationData.getVin());
            fsaVerificationDataMap.put("FSANumber", fsaVerificationData.getFsaNumber());
            fsaVerificationDataMap.put("Status", fsaVerificationData.getFsaApiResponse().getFsaResponse().getStatus());

            fsaVerificationDataMap.put("SvcCode", fsaVerificationData.getSwVerificationCode());

            // A null module list throws in the loop below and lands in the generic catch, so the
            // page receives an empty-string response.
            List<Module> modules = fsaVerificationData.getModuleList();
            List<Module> moduleList = new ArrayList<Module>();
            for (Module module : modules) {
                moduleList.add(module);
            }

            fsaVerificationDataMap.put("moduleList", moduleList);

            List<Warning> warningList;
            warningList = fsaVerificationData.getFsaApiResponse().getWarning();
            // Only the first warning's code is reported. No warnings, or a null or empty first
            // code, gives "0"; warnings with codes W12 and W30 yield W12.
            if (warningList != null && !warningList.isEmpty()) {
                String warningCode = warningList.get(0).getWarningCode();
                if (warningCode != null && !warningCode.isEmpty()) {
                    fsaVerificationDataMap.put(WARNING_CODE_KEY, warningCode);
                } else {
                    fsaVerificationDataMap.put(WARNING_CODE_KEY, "0");
                }

            } else {
                fsaVerificationDataMap.put(WARNING_CODE_KEY, "0");
            }

            fsaMapper.writeValue(generator, fsaVerificationDataMap);

            fsaResponse = writer.toString();

        } catch (IOException e) {
            // Both failure paths clear the flag and the result, so the handler below still runs,
            // receiving an empty string.
            isFSAResponse = false;
            fsaResponse = "";
            LOG.info("{} failed", JS_FUNCTION_NAME, e);
        } catch (Exception e) {
            isFSAResponse = false;
            fsaResponse = "";
            LOG.info("{} failed", JS_FUNCTION_NAME, e);
        }
        // Runs through DisplayUtils.syncExec rather than directly on this worker thread, because
        // SWT widgets may only be used on their display thread.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // A JSON object is passed as is, anything else as a string literal
                String stringToExecute;
                // A JSON object is passed inline as an object literal and anything else is quoted,
                // so a failed request produces __fdtGetCoreFSAResponseHandler("").
                if (fsaResponse.startsWith("{") && fsaResponse.endsWith("}")) {
                    stringToExecute = String.format("__fdtGetCoreFSAResponseHandler(%s)",
                            fsaResponse);
                } else {
                    stringToExecute = String.format("__fdtGetCoreFSAResponseHandler(\"%s\")",
                            fsaResponse);
                }
                BrowserHelper.executeJsFromBrowserFunction(
                        GetFSAResponse.this, stringToExecute);
                // The flag is cleared only after the handler call, so the next request is accepted
                // once this result has been handed to the page.
                isFSAResponse = false;
            } // run
        });
    } // getFSAResponse
}
