/*
 * Pushes toolbox manager events into the embedded SWT browser as JavaScript calls, so the page's
 * own functions update tool entries, network status, network test progress, VDR status and OTX
 * download times. Each listener method collects what it needs from the event and its arguments,
 * wraps the script building in a Runnable handed to DisplayUtils.asyncExec, and sends the script
 * through executeJsCode. Values that need JSON are serialized with Jackson before the Runnable is
 * created, so a serialization failure is only logged and no script is sent. Most calls are wrapped
 * in a typeof check, so a page that lacks the function ignores them.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserBasedToolboxManagerListener implements ToolboxManagerListener {

    private static final Logger LOG = LoggerFactory.getLogger(BrowserBasedToolboxManagerListener.class);

    /**
     * The single browser that every script goes to; executeJsCode checks it for null and disposal
     * on each call.
     */
    private Browser browser;

    public BrowserBasedToolboxManagerListener(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void refreshToolEntry(ToolboxManagerEvent event) {

        final Tool tool = event.getTool();
        // Events without a tool are dropped, so the Runnable never dereferences a null tool.
        if (tool != null) {
            // The id and status are read inside the Runnable, so they are the tool's values when
            // it runs, not when the event fired.
            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    safeRefreshToolEntry(tool.getId(), tool.getToolStatus(), false);
                }
            });
        }
    }

    @Override
    public void refreshUnpublishedToolEntry(ToolboxManagerEvent event, final String id, final Tool.ToolStatus toolStatus) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                safeRefreshToolEntry(id, toolStatus, true);
            }
        });
    }

    /**
     * Builds a guarded call such as if(...){__fdtRefreshTool("t1", "S", false)} for tool id t1 and
     * a status whose toString is S. The id and status are put between double quotes as they are.
     * The flag is appended as the literal true or false.
     */
    private void safeRefreshToolEntry(String toolId, Tool.ToolStatus toolStatus, boolean unpublished) {
        StringBuilder builder = new StringBuilder();

        // The typeof and null check lets the page leave out __fdtRefreshTool without causing a
        // script error.
        builder.append("if(typeof __fdtRefreshTool !== 'undefined' && __fdtRefreshTool !== null)");
        builder.append("{__fdtRefreshTool(");
        builder.append("\"" + toolId + "\", ");
        builder.append("\"" + toolStatus + "\", ");
        builder.append(unpublished);
        builder.append(")}");
        executeJsCode(builder.toString());
    }

    @Override
    public void reloadTools(ToolboxManagerEvent event) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Called with no typeof guard, unlike the refresh and update calls, so the page
                // must define __fdtReloadAll.
                String jsFunctionCall = "__fdtReloadAll()";
                executeJsCode(jsFunctionCall);
            }
        });
    }

    @Override
    public void refreshNetworkStatus(ToolboxManagerEvent event) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                String jsFunctionCall = "__fdtRefreshNetworkStatus()";
                executeJsCode(jsFunctionCall);
            }
        });
    }

    @Override
    public void updateScreen(ToolboxManagerEvent event) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("if(typeof __fdtUpdateModules !== 'undefined'");
                builder.append(" && __fdtUpdateModules !== null)");
                builder.append("{__fdtUpdateModules()}");
                executeJsCode(builder.toString());
            }
        });
    }

    @Override
    public void updateNetworkTestProgress(ToolboxManagerEvent event, List<String> moduleNodeNames, int progressPercentage, boolean complete) {
        // Declared final so the anonymous Runnable can capture it. It is assigned only once the
        // serialization succeeds.
        final String processedModuleNodeNamesJson;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jsonFactory = new JsonFactory();
        try {
            StringWriter resultsWriter = new StringWriter();
            JsonGenerator generator = jsonFactory.createGenerator(resultsWriter);
            generator.useDefaultPrettyPrinter();
            // Jackson writes the list as a pretty-printed JSON array, so names A and B give a
            // multi-line [ "A", "B" ]. A null list is written as null.
            mapper.writeValue(generator, moduleNodeNames);
            processedModuleNodeNamesJson = resultsWriter.toString();

            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Progress 40 and complete false give __fdtUpdateNetworkTestProgress(<json
                    // array>, 40, false). %d takes the int and String.valueOf gives the boolean
                    // literal.
                    String jsFunctionCall = String.format("__fdtUpdateNetworkTestProgress(" +
                            "%s, " +
                            "%d, " +
                            "%s)",
                            processedModuleNodeNamesJson, progressPercentage, String.valueOf(complete));
                    executeJsCode(jsFunctionCall);
                }
            });
        } catch(IOException e) {
            LOG.error("Failed to convert results to JSON!", e);
        }
    }

    @Override
    public void updateVdrStatus(ToolboxManagerEvent event, String vdrStatus) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // The status is put between double quotes as given, so ERROR becomes
                // __fdtVdrStatus("ERROR") inside the usual typeof guard.
                String jsFunctionCall = String.format("if(typeof __fdtVdrStatus !== 'undefined' && __fdtVdrStatus !== null){__fdtVdrStatus(\"%s\")}", vdrStatus);
                executeJsCode(jsFunctionCall);
            }
        });
    }

    @Override
    public void updateDownloadTimeForOtxTool(ToolboxManagerEvent event, final String timeTaken) {

        final String timeTakenJson;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jsonFactory = new JsonFactory();
        final Tool tool = event.getTool();
        try {
            StringWriter resultsWriter = new StringWriter();
            JsonGenerator generator = jsonFactory.createGenerator(resultsWriter);
            generator.useDefaultPrettyPrinter();
            // Serializing the plain string gives a quoted and escaped JSON string literal, so 12s
            // becomes "12s" with its quotes. That is why timeTakenJson is appended below without
            // extra quotes.
            mapper.writeValue(generator, timeTaken);
            timeTakenJson = resultsWriter.toString();

            // The tool is checked only after serialization, so a null tool still costs the JSON
            // work but schedules nothing.
            if (tool != null) {
                DisplayUtils.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder();

                        builder.append("if(typeof __fdtDownloadTimeForOtxTool !== 'undefined' && __fdtDownloadTimeForOtxTool !== null)");
                        builder.append("{__fdtDownloadTimeForOtxTool(");
                        builder.append("\"" + tool.getId() + "\", ");
                        builder.append("\"" + tool.getToolStatus() + "\", ");
                        builder.append(timeTakenJson);
                        builder.append(")}");
                        executeJsCode(builder.toString());
                    }
                });
            }
        } catch(IOException e) {
            LOG.error("Failed to convert results to JSON!", e);
        }
    }

    private void executeJsCode(String code) {
        // A null or disposed browser makes every call a silent no-op. This matters because the
        // Runnables can run after the view has closed.
        if (browser != null && !browser.isDisposed()) {
            LOG.debug("Executing: \"" + code + "\"");
            // Browser.execute returns false when the script could not be run. The failure is only
            // logged with the current URL and is not reported to the caller.
            if (!browser.execute(code)) {
                LOG.error("*** CALL FAILED *** on: " + browser.getUrl());
            }
        }
    }
}
