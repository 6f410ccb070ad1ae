/*
 * Exposes a JavaScript function, named by JS_FUNCTION_NAME, to the page in a Browser. Each call
 * from the page records a tool-action event whose action and tool names depend on the pressed
 * button and the connectivity mode. It then raises the view-CMDTCs flag on the toolbox manager
 * singleton and runs the tool named by the first argument through a RunToolRunner. The result of
 * that run is returned to the script.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewCMDTCsFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(ViewCMDTCsFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtviewCMDTCs";
    /**
     * Created once in the constructor and reused for every call from the page.
     */
    private RunToolRunner runTool;

    /*************************************************************************************************************************
     * @methodName ViewCMDTCsFunction
     * @param browser Browser
     * @return None
     * @functionDescription constructor
     *************************************************************************************************************************/
    public ViewCMDTCsFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        runTool = new RunToolRunner();
    }

    /*************************************************************************************************************************
     * @methodName function
     * @param arguments Object[]
     * @return Object
     * @functionDescription overriding function method
     *************************************************************************************************************************/
    @Override
    public Object function(Object[] arguments) {
        ToolActionType toolActionType = new ToolActionType();
        String testName = null;
        // The second script argument is optional; with fewer than two, testName stays null and the
        // single-CMDTCs branch below is taken.
        if (arguments.length >= 2) {
            testName = (String) arguments[1];
        }
        ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker()
                .invoke(new GetConnectivityMode());

		/*
         * The "View All CMDTCs" string passed down from the UI selects the view-all flow.
		 */

        if (testName != null && testName.equals("View All CMDTCs")) {

            LOG.debug("VIEW ALL CMDTCS BUTTON IS CLICKED....");
            // Example: testName "View All CMDTCs" while OFFLINE gives action "Selected Test (View
            // All CMDTCs)" and tool "Selftest Offline"; online it gives action "View All CMDTCs"
            // and tool "Vehicle ID".
            if (connectivityMode == ConnectivityMode.OFFLINE) {
                toolActionType.setActionType("Selected Test (" + testName + ")");
            } else {
                toolActionType.setActionType(testName);
            }
        } else {

            LOG.debug("VIEW CMDTCS BUTTON IS CLICKED....");
            if (connectivityMode == ConnectivityMode.OFFLINE) {
                toolActionType.setActionType("Selected Test (View CMDTCs)");
            } else {
                toolActionType.setActionType("View CMDTCs");
            }
        }

        if (connectivityMode == ConnectivityMode.OFFLINE) {
            toolActionType.setToolName("Selftest Offline");
        } else {
            toolActionType.setToolName("Vehicle ID");
        }

        // The event is logged and the manager flag is set before the tool runs, and this call
        // always passes false as the second run argument.
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "");
        ToolboxManagerSingleton.getInstance().setViewCMDTCs(true);
        return runTool.run((String) arguments[0], false);
    }

}
