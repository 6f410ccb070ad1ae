/*
 * JavaScript callback that turns a reset number and a node address sent from the page into an info
 * hookup popup request. The reset number is formatted into a hookup reference. The node address is
 * looked up in the complex tool's module list, and a match plus the reference are sent
 * asynchronously as a ResetShowInfoHookupCommand. The module list is fetched on first use, kept in
 * a field, and fetched again only while it is null or empty. Nothing is sent if the current view
 * is not a ResetApplicationView, no invoker is available, or no module matches.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.api.complextool.command.GetModulesForComplexTool;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ResetShowInfoPopup extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtShowResetInfoPopup";

    private static final transient Logger LOG = LoggerFactory.getLogger(ResetShowInfoPopup.class);

    private ResetHmiApplication resetHmiApplication;

    private Logger authorLog;

    /**
     * Modules cached from getCTModules and reused across calls; refreshed only while null or
     * empty.
     */
    private List<Module> list;

    public ResetShowInfoPopup(final Browser browser, ResetHmiApplication resetHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.resetHmiApplication = resetHmiApplication;

    }

    @SuppressWarnings("boxing")
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments) {
       
        HmiApplicationView hmiApplicationView=resetHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof ResetApplicationView) {

        // JavaScript numbers arrive as Double, so each argument is cast and truncated to int;
        // fewer than two arguments or a non-numeric value makes this throw.
        int reset = (int) ((Double) arguments[0]).doubleValue();

        int modaddress = (int) ((Double) arguments[1]).doubleValue();
        // Upper-case hex with at least two digits: reset 10 gives "0x0A" and the reference
        // "RESET_INST_SF-0x0A"; reset 300 gives "0x12C".
        String hexaddress = String.format("0x%02X", reset);
        String mmlReset = "RESET_INST_SF-" + hexaddress;
        String hookupMmlRef = mmlReset;

        Module currentModule = getNodeModule(modaddress, hookupMmlRef);

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Without an invoker or a matching module, the call does nothing beyond the module lookup.
        if (commandInvoker != null) {
            if (null != currentModule) {

                try {
                    // the popup command runs asynchronously so the HMI is not blocked
                    commandInvoker.invokeAsync(new ResetShowInfoHookupCommand(hookupMmlRef, currentModule),

                    new RequestOriginator<Void>() {
                                @Override
                                public void onCommandExecutionSuccess(Void result) {
                                }

                                @Override
                                public void onCommandExecutionError(Exception e) {

                                }
                            });

                } catch (CommandInvokerException e) {
                    // A failure to submit the command is only logged; the method still returns
                    // normally.
                    LOG.error("Reset Function Info Hookup Popup Failed :", e);
                }

            }
        }
        }
        // The arguments are handed back unchanged to the page in every case.
        return arguments;

    }

    /**
     * Linear search of the cached list: the first module whose node address equals nodeAddress
     * wins, so later duplicates are never returned. mmlRef is only logged. Returns null when
     * nothing matches.
     */
    private Module getNodeModule(int nodeAddress, String mmlRef) {

        if (list == null || list.isEmpty()) {
            list = getCTModules();
        }

        LOG.info("Module list: {}", list);

        LOG.info("MML parameter: {}", mmlRef);

        Module matchedModule = null;

        for (Module module : list) {

            // node address
            if (nodeAddress == module.getNodeAddress()) {
                matchedModule = module;
                break;

            }

        }

        if (matchedModule == null) {
            LOG.info("Node address {} not found in module list", nodeAddress);
        }

        return matchedModule;
    }

    @SuppressWarnings("unchecked")
    private List<Module> getCTModules() {

        List<Module> complexToolModules = new ArrayList<Module>();

        GetModulesForComplexTool command;
        try {
            Application bundleApplication = resetHmiApplication.getBundleApplication();
            command = new GetModulesForComplexTool(bundleApplication);
            complexToolModules = CommandUtil.invokeCommand(command, true);

        } catch (ComplexToolException e) {
            // On failure the empty list created above is returned, so the next lookup finds an
            // empty cache and tries again.
            LOG.error("RESET/CLEAR : Command failed to get module groups ", e);
        }

        return complexToolModules;
    }

}
