package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This function will be called by the Javascript toolbox in order to attempt to download and run a tool.
 * 
 */
public class RunToolFunction extends BrowserFunction
{
	private static final Logger LOG = LoggerFactory.getLogger(RunToolFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtRunTool";

	private RunToolRunner runTool;

	/**
	 * Construct a persistent RunToolFunction as a bridge between Javascript and Java
	 * 
	 * @param browser A browser instance in which the function will reside
	 */
	public RunToolFunction(final Browser browser)
	{
		super(browser, JS_FUNCTION_NAME);
		runTool = new RunToolRunner();
	}

	@Override
	public Object function(Object[] arguments)
	{
		// arguments[0] must be a String. Only this one procUid also clears the view flag and logs
		// a tool action event before the launch.
		if ("G1823198".equals((String)(arguments[0])))
		{
			//When a tool is clicked we need to set the flag to false
			ToolboxManagerSingleton.getInstance().setViewCMDTCs(false);

			ToolActionType toolAction = new ToolActionType();
			toolAction.setActionType("Self Test Run");
			toolAction.setToolName("ToolBox");

			ToolActionEventLogger.generateEventForToolAction(toolAction, "");
		}

		// Calls from the toolbox page always launch as non-ETIS; multi-mode comes from the
		// property read in RunToolRunner.run.
		return runTool.run((String)(arguments[0]), false);
	}

}
