/*
 * Exposes a JavaScript function that returns, as a JSON string literal, the version recorded in an
 * application manifest for the tool whose process uid is passed as the first argument. It resolves
 * the tool, fetches its application's manifest through the command invoker and scans the
 * manifest's resources for the one whose key uid equals the application's process uid.
 * Serialization errors and manifest service failures are logged and yield null.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.data.ResourceMetadata;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get the OTX manifest version.
 */
public class GetOtxManifestVersion extends BrowserFunction {
    /** Function name. */
    private static final String JS_FUNCTION_NAME = "__fdtOtxManifestVersion";
    /** LOGGER. */
    private static final Logger LOG = LoggerFactory.getLogger(GetOtxManifestVersion.class);

    /**
     * Constructor.
     * @param browser running on
     */
    public GetOtxManifestVersion(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {

        String json = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();

        try {
            Tool selectedTool = ToolboxUtils.getToolfromProcUid((String) arguments[0]);

            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();

            // Defaults to an empty version, so a missing invoker or no matching resource still
            // produces the JSON text of an empty string, two quote marks, rather than null.
            String version = "";
            // Without a tool or an application, nothing is written and null is returned, which
            // differs from the empty JSON string given when no version is found.
            if (selectedTool != null && selectedTool.getApp() != null) {
                Application application = selectedTool.getApp();
                String procUid = application.getProcUid();

                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                if (commandInvoker != null) {
                    ApplicationManifest applicationManifest = commandInvoker
                            .invoke(new GetApplicationManifest(application, true));
                        for (ResourceMetadata metadata : applicationManifest.getApplicationResources()) {
                            // Uids are compared ignoring letter case, and the first match wins;
                            // for example, a process uid abc12 matches a resource key uid ABC12.
                            if (procUid.equalsIgnoreCase(metadata.getResourceKey().getUid())) {
                                version = metadata.getVersion();
                                break;
                            }
                        }
                }

                // Writing a String through the mapper produces a quoted JSON string, so a version
                // 1.2 reaches the page as "1.2" including the quotes.
                mapper.writeValue(generator, version);
                json = writer.toString();
            }
        } catch (IOException e) {
            LOG.error("{} failed to get OTX manifest version", "GetOtxManifestVersion ", e);
        }
        catch (ApplicationManifestServiceException e) {
            // Manifest lookup failures are only logged, and json stays null.
            LOG.error("Failed to get application version.", e);
        }
        return json;
    }
}
