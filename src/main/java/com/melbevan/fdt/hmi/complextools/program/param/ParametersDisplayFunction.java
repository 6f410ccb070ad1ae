/*
 * Exposes a JavaScript function to the browser page that opens the parameter screen for a module
 * address. Script passes the address, a boolean updated flag and, optionally, a numeric feature
 * index. Before launching, it sets the feature option and updated flag shared through
 * GetModuleParametersImpl and, for a non-update call, clears the view's edit state. The screen
 * opens only with a fake connection, a passing device check, or an update, and the device check
 * may show a modal not-connected popup.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ParametersDisplayFunction extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtShowParameters";
    private static final Logger LOG = LoggerFactory.getLogger(ParametersDisplayFunction.class);
    private ProgramParamHmiApplication programParamHmiApplication;

    public ParametersDisplayFunction(Browser browser, ProgramParamHmiApplication hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.programParamHmiApplication = hmiApplication;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments) {
        HmiApplicationView applicationView = programParamHmiApplication.getHmiApplicationView();
        LOG.info("In ParametersDisplayFunction ");
        String moduleAddress = (String) arguments[0];
        boolean updatedFlag = (Boolean) arguments[1];
        if (applicationView instanceof ProgramParamApplicationView) {
            ProgramParamApplicationView programParamView = (ProgramParamApplicationView) applicationView;
            // After a successful feature write, an update keeps the feature option it already had;
            // every other call resets it.
            if (updatedFlag && programParamView.getFeatureWriteSuccess()) {
                GetModuleParametersImpl.setFeatureOption(GetModuleParametersImpl.getFeatureOption());
            } else {
                // Feature option is -1 by default; a third argument selects a specific feature.
                GetModuleParametersImpl.setFeatureOption(-1);
                if (arguments.length == 3) {
                    // Script numbers arrive as Double and are truncated, e.g. 2.0 becomes feature
                    // 2; the module address is then recorded as the selected feature.
                    GetModuleParametersImpl.setFeatureOption(((Double) arguments[2]).intValue());
                    programParamView.setFeatureSelected(moduleAddress);
                }
            }
            // The checks short-circuit left to right: a fake connection skips the device check and
            // its popup, and updatedFlag is tested last, so an update can still show the popup
            // before launching.
            if (Common.checkFakeConnection() || checkDeviceConnection() || updatedFlag) {
                GetModuleParametersImpl.setUpdatedFlag(updatedFlag);
                clearModifiedDidList(updatedFlag, programParamView);
                programParamView.launchParameterScreen(moduleAddress);
            }
        }
        return null;
    }

    /**
     * For a non-update call only, this swaps in new empty modified and error DID sets and current
     * value map and clears the parameter list, so the screen starts without earlier edits.
     */
    private void clearModifiedDidList(boolean updatedFlag, ProgramParamApplicationView programParamView) {
        if (!updatedFlag) {
            Set<String> modifiedDidList = new HashSet<>();
            Set<String> errorDidList = new HashSet<>();
            programParamView.setModifiedDidList(modifiedDidList);
            programParamView.setErrorDidList(errorDidList);
            programParamView.setCurrentValueMap(new HashMap<String, byte[]>());
            programParamView.setParameterList(null);
        }
    }

    public static boolean checkDeviceConnection() {
        boolean isDeviceConnected = false;
        // Returns true at once when a VCI or fake connection exists; any other path shows the
        // popup and returns false, whatever the user picks.
        if (!(Common.checkVciDeviceConnection() || Common.checkFakeConnection())) {

            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {

                    String vciDevice = System.getProperty("selected.device.start");
                    // Retry is offered only when the selected.device.start system property is set.
                    final boolean enableRetryButton = vciDevice != null;
                    final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
                    popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {

                        @Override
                        public void onResult(DeviceNotConnectedPopUp.Result result) {
                            // Retry disposes this popup and reruns the check, which can open
                            // another popup; Cancel or opening the device explorer only disposes
                            // it.
                            if (enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
                                popup.dispose();
                                checkDeviceConnection();
                            } else if (result == DeviceNotConnectedPopUp.Result.CANCEL
                                        || result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
                                popup.dispose();
                            }
                        }
                    });
                    popup.doModal();
                }
            });
        } else {
            isDeviceConnected = true;
        }
        return isDeviceConnected;
    }
}
