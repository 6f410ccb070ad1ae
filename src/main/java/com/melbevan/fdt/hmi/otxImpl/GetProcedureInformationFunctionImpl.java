/*
 * Builds a pretty-printed JSON object with the title, gNumber and version of the current procedure
 * and returns it as a string. When the web application has a bundle application, the title and
 * procedure uid come from it. The version then comes from the application manifest entry whose
 * resource uid matches that uid, ignoring case. Without a bundle application, a defined custom
 * launcher supplies only the id. Otherwise all three values stay empty strings. If serialisation
 * or the manifest lookup throws, the error is logged and null is returned.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceMetadata;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.command.GetApplicationManifest;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetProcedureInformationFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(GetProcedureInformationFunctionImpl.class);
    private OtxHmiWebApplication otxHmiWebApplication;

    public GetProcedureInformationFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    public Object function(Object[] arguments)
    {
        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        // The generator writes into the StringWriter below, which then holds the JSON text.
        JsonFactory jf = new JsonFactory();
        try
        {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Empty strings are the defaults for any value no source supplies, so the JSON always
            // has three string fields.
            String gNumber = "";
            String title = "";
            String version = "";

            Application bundleApplication = otxHmiWebApplication.getBundleApplication();
            if (bundleApplication != null)
            {
                gNumber = bundleApplication.getProcUid();
                title = bundleApplication.getTitle();

                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                // Without a command invoker no manifest is fetched, and the version stays empty.
                if (commandInvoker != null)
                {
                    ApplicationManifest manifest = commandInvoker.invoke(new GetApplicationManifest(bundleApplication,
                            true));
                    Set<ResourceMetadata> x = manifest.getApplicationResources();
                    for (ResourceMetadata r : x)
                    {
                        ResourceKey rk = r.getResourceKey();
                        String uid = rk.getUid();
                        // The first matching resource wins. If the set held several entries with
                        // this uid, which version is chosen depends on the set's iteration order.
                        if (gNumber.equalsIgnoreCase(uid))
                        {
                            version = r.getVersion();
                            break;
                        }
                    }
                }
            } else if (FdtApplicationLauncher.isCustomOtxLauncherDefined())
            {
                // Only the id is set in this branch, so the title and version stay empty.
                gNumber = FdtApplicationLauncher.getCustomOtxLauncher().customGetApplicationId();
            }

            ProcedureInformation procedureInformation = new ProcedureInformation(title, gNumber, version);
            // Jackson takes the keys from ProcedureInformation's getters, giving title, gNumber
            // and version.
            mapper.writeValue(jg, procedureInformation);
            jsonString = sw.toString();
            LOG.info(jsonString);
        } catch (IOException | ApplicationManifestServiceException e)
        {
            // The exception is the final argument, so SLF4J logs its stack trace after the
            // message.
            LOG.error("{} failed", "GetProcedureInformationFunctionImpl ", e);
        }

        // Null only when one of the caught exceptions occurred, since jsonString is assigned just
        // after writing succeeds.
        return jsonString;
    }
}
