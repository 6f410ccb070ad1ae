/*
 * Holds one toolbox tool: its application, optional module, download/run status, favourite flag,
 * rank and toolbox data entry. Constructors that receive an application copy its OTX flag once.
 * They also cache in toolInstalled whether a VerifyApplicationAvailability command reports the
 * application as available. getTitle and getId read the application, so a Tool made without one
 * fails on those calls. clone relies on Object.clone, so the copy shares the module, application
 * and data entry objects with the original.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.VerifyApplicationAvailability;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A data structure holding a running or loaded tool's information.
 * 
 */
public class Tool implements Cloneable
{
	private final static Logger LOG = LoggerFactory.getLogger(Tool.class);

	public enum ToolStatus
	{
		NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, RUNNING, ABORT_COMPLETE, REFRESH_ABORT_COMPLETE
	};

	private Module module = null;
	/**
	 * Stays 0 until setModuleAddress or setModule assigns a real node address.
	 */
	private int moduleAddress = 0;// not a valid address
	private String moduleName = "";
	private Application app;
	private boolean favorite = false;
	private ToolStatus toolStatus = ToolStatus.NOT_DOWNLOADED;
	private ToolboxDataEntry toolboxDataEntry = null;
	private boolean abortPartOfRefresh = false;

	private boolean toolInstalled = false;

	private String descop = "";

	/**
	 * Copied from the application at construction and never updated; it stays false for the
	 * default constructor.
	 */
	private boolean otxApplication;

	private int rank = 0;

	/**
	 * Default Constructor.
	 */
	public Tool()
	{
		this.toolInstalled = this.isToolInstalled(true);
	}
	
	/**
	 * Constructor. Verifies the tool is available.
	 * 
	 * @param appData the application
	 */
	public Tool(Application appData)
	{
		this.app = appData;
		this.otxApplication = appData.isOtx();
		// appData must be non-null because isOtx is called on it before the availability check.
		this.toolInstalled = this.isToolInstalled(true);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param appData the application
	 * @param verifyAvailability whether to verify the tool is available
	 */
	public Tool(Application appData, boolean verifyAvailability)
	{
		this.app = appData;
		this.otxApplication = appData.isOtx();
		// Passing false skips the command, so toolInstalled keeps its field default of false.
		this.toolInstalled = this.isToolInstalled(verifyAvailability);
	}

	/**
	 * Constructor and verifies the tool is available.
	 * 
	 * @param moduleData
	 * @param app
	 */
	public Tool(Module moduleData, Application app)
	{
		this.module = moduleData;
		this.app = app;
		this.otxApplication = app.isOtx();
		this.toolInstalled = this.isToolInstalled(true);
	}

	public String getTitle()
	{
		String title;
		if (module != null)
		{
			// With a module, acronym "PCM" and application title "Reprogram" give "PCM -
			// Reprogram"; without one, only the application title is used.
			title = String.format("%s - %s", module.getAcronym(), app.getTitle());
		}
		else
		{
			title = app.getTitle();
		}
		return title;
	}

	public String getId()
	{
		return this.app.getProcUid();
	}

	public boolean isfavorite()
	{
		return this.favorite;
	}

	public void setFavorite(boolean value)
	{
		this.favorite = value;
	}

	public ToolStatus getToolStatus()
	{
		return toolStatus;
	}


	public void setToolStatus(ToolStatus toolStatus)
	{
		this.toolStatus = toolStatus;
	}


	public String getIcon()
	{
		String iconFile = null;
		if (toolboxDataEntry != null)
		{
			iconFile = toolboxDataEntry.getIcon();
		}
		// Default Icon
		if ((iconFile == null) || iconFile.isEmpty())
		{
			// Used when there is no data entry or its icon is null or empty.
			iconFile = "fdt-host-tool-bar-tools.png";
		}

		return iconFile;
	}


	public ToolboxDataEntry getToolboxDataEntry()
	{
		return toolboxDataEntry;
	}


	public void setToolboxDataEntry(ToolboxDataEntry toolboxDataEntry)
	{
		this.toolboxDataEntry = toolboxDataEntry;
	}

	/**
	 * Get the application data of the tool.
	 * 
	 * @return
	 */
	public final Application getApp()
	{
		return app;
	}

	public boolean isToolInstalled()
	{
		return toolInstalled;
	}

	/**
	 * Returns the tool installation status.
	 * 
	 * @param checkToolAvailabilty
	 * @return true if tool is installed, false otherwise.
	 */
	public boolean isToolInstalled(boolean checkToolAvailabilty)
	{
		if (checkToolAvailabilty)
		{
			// Reset first so that a missing invoker or a failed command reports not installed
			// instead of a stale true.
			toolInstalled = false;
			CommandInvoker invoker = CommandHelper.getCommandInvoker();

			if (invoker != null)
			{
				try
				{
					toolInstalled = invoker.invoke(new VerifyApplicationAvailability(this.app));
				}
				catch (CommandInvokerException e)
				{
					LOG.error("VerifyApplicationAvailability failed", e);
				}
			}
		}
		// With a false argument no command runs, and the previously cached value is returned.
		return toolInstalled;
	}

	@Override
	public String toString()
	{
		return String.format("Application: %s, Module: %s, Status: %s", app, module, toolStatus);
	}

	public final int getModuleAddress()
	{
		return moduleAddress;
	}

	public final String getModuleName()
	{
		return moduleName;
	}

	/**
	 * Get the descop of the current app.
	 * 
	 * @return
	 */
	public String getDescop()
	{
		String appDescOp = this.app.getDescop();
		if (appDescOp != null)
		{
			// Remembers the last non-null descop, so a later null from the application returns
			// that earlier value, or "" if none was seen.
			descop = appDescOp;
		}
		return descop;
	}

	public final void setModuleAddress(int appModuleAddress)
	{
		this.moduleAddress = appModuleAddress;

	}

	public final void setModule(Module moduleData)
	{
		this.module = moduleData;
		// Keeps the module, name and address consistent; setModuleAddress alone changes only the
		// address. moduleData must be non-null.
		this.moduleName = moduleData.getAcronym();
		this.moduleAddress = moduleData.getNodeAddress();
	}

	public boolean isAbortPartOfRefresh()
	{
		return abortPartOfRefresh;
	}

	public void setAbortPartOfRefresh(boolean abortPartOfRefresh)
	{
		this.abortPartOfRefresh = abortPartOfRefresh;
	}

	public boolean isOtxApplication()
	{
		return otxApplication;
	}

	public int getRank()
	{
		return rank;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	@Override
	protected Object clone()
		throws CloneNotSupportedException
	{
		// Shallow copy: status, rank and flags are independent, but the referenced objects are
		// shared.
		return (Tool)super.clone();
	}
}
