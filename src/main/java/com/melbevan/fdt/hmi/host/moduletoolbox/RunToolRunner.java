package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Run the specified tool via the ToolboxManagerSingleton.
 * <p>
 * This allows the logic to be tested and used independent of what application launched the CEF browser.
 * e.g. the RunToolFunction (CEF to Java) can call this logic to run the specified tool by its procUid.
 */
public class RunToolRunner
{
	private static final Logger LOG = LoggerFactory.getLogger(RunToolRunner.class);

	/**
	 * Run a tool
	 * 
	 * @param procUid - the procUid for the tool to run
	 * @param isEtis - run a tool just downloaded from ETIS
	 * @return True if the ToolboxManagerSingleton accepted the launch request, false otherwise.
	 */
	public Boolean run(String procUid, boolean isEtis)
	{
		// A missing property defaults to 0, which means single mode; any non-zero value enables
		// multi-mode.
		int multimodeFlag = PropertyManager.getIntProperty("can.launch.multiple.apps", 0);
		boolean multiMode = (0 != multimodeFlag);
		return run(procUid, isEtis, multiMode);
	}

	/**
	 * run a tool (overloaded function for unit testing)
	 * 
	 * @param procUid - the procUid for the tool to run
	 * @param isEtis - run a tool just downloaded from ETIS
	 * @param multiMode - should multiple DL tool instances be supported or not.
	 * @return True if the ToolboxManagerSingleton accepted the launch request, false otherwise.
	 */
	public Boolean run(String procUid, boolean isEtis, boolean multiMode)
	{
		Tool tool = ToolboxUtils.getToolfromProcUid(procUid);

		// The timer starts before the tool lookup and the ETIS reload, so their time counts toward
		// the launch.
		Operation dlToolLaunchTimer = OperationManager.getOperation(RunToolRunner.class.getName(), "ToolLaunch", null,
				PropertyManager.getIntProperty("dl.operation.timeout", -1));
		dlToolLaunchTimer.start();
		OperationManager.startTracking(dlToolLaunchTimer);
		// Captured before any reload so the stopwatch start time includes it.
		long launchTime = System.nanoTime();

		// Only an ETIS launch retries after reloading the toolbox data; a non-ETIS unknown procUid
		// falls through and returns false.
		if ((null == tool) && isEtis)
		{
			// Have to perform loadToolbox since the procUid is invalid
			ToolboxUtils.loadToolboxInformation(false);
			tool = ToolboxUtils.getToolfromProcUid(procUid);
			if (null == tool)
			{
				// Thrown outside the try below, so it reaches the caller instead of being logged.
				throw new CommandInvokerException();
			}
		}

		Boolean result = false;
		if (tool != null)
		{
			CommandInvoker invoker = CommandHelper.getCommandInvoker();
			try
			{
				// Short-circuits: the running-application checks only run when multi-mode is off.
				// A CommandInvokerException from them skips the launch and leaves result false.
				if(isMultiMode(isEtis, multiMode, tool)
						|| (!invoker.invoke(new CheckRunningApplications()).booleanValue()
								&& (!GenericPlaybackStatusHelper.isToolRunning())))
				{
					/*
					 * Multi-mode means DL & ETIS tools can launch simultaneously
					 */
					LOG.info("Attempting to run tool: {}", tool.getApp().getTitle());

					HmiApplicationStopWatch.getInstance().addStartTime(launchTime, tool.getTitle());

					// The result is whatever the manager reports for accepting the launch.
					result = ToolboxManagerSingleton.getInstance().runTool(tool, isEtis);
				}
				else
				{
					LOG.info("A tool is already running");
				}
			}
			catch (CommandInvokerException e)
			{
				LOG.info("Error checking for tool status.", e);
			}
		}
		else
		{
			LOG.error("tool is null!");
		}
		return result;
	}

	private boolean isMultiMode(boolean isEtis, boolean multiMode, Tool tool)
	{
		return multiMode || isEtisComplexToolFromOtx(isEtis, tool);
	}

	/**
	 * True only for an ETIS launch of a complex tool while the first running application is OTX.
	 * An empty list gives false, and later entries are never examined.
	 */
	private boolean isEtisComplexToolFromOtx(boolean isEtis, Tool tool)
	{
		if (!isEtis)
		{
			return false;
		}

		CommandInvoker invoker = CommandHelper.getCommandInvoker();
		List<Application> runningApplications = invoker.invoke(new GetRunningApplications());

		if (runningApplications.isEmpty())
		{
			return false;
		}

		Application runningApp = runningApplications.get(0);
		
		return (runningApp.isOtx() && tool.getApp().isComplexTool());
	}

}
