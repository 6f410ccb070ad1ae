/*
 * Base SWT composite for application views that holds its HmiApplication and logs theme changes.
 * Its constructor registers a receiver with the shared command invoker, which forwards
 * resource-exclusive updates to a private hook. deregisterCommand removes that receiver again. A
 * static flag records whether the browser is ready.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.application.swt.SwtApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.ResourceBatonStateUpdateCommandReceiver;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.system.ConnectivityMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a superclass of all applications views
 */
public class HmiApplicationView extends Composite implements ThemeEngineListener
{
	private static final transient Logger LOG = LoggerFactory.getLogger(SwtApplicationView.class);
	/**
	 * hmiApplication
	 */
	private HmiApplication hmiApplication;

	@Override
	public void themeChanged(ThemeEngineEvent event)
	{
		LOG.info("Theme changed in HMIApplicationView");
	}
	
	public HmiApplication getHmiApplication()
	{
		return hmiApplication;
	}

	public void setHmiApplication(HmiApplication hmiApplication)
	{
		this.hmiApplication = hmiApplication;
	}

	/**
	 * This is set when browser fragment post load
	 */
	private static boolean isBrowserReady = false;

	/**
	 * Returns the browser ready state 
	 * @return
	 */
	public static boolean isBrowserReady() 
	{
		return HmiApplicationView.isBrowserReady;
	}

	/**
	 * Sets the browser ready state
	 * @param
	 */
	public static void setBrowserReady(boolean isBrowserReady) 
	{
		// The flag is static, so setting it from one view changes what every view instance reads.
		HmiApplicationView.isBrowserReady = isBrowserReady;
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            is the parent container.
	 */
	public HmiApplicationView(Composite parent)
	{
		super(parent, SWT.NONE);
		
		//Register with the command invoker
        CommandInvoker commandinvoker = CommandHelper.getCommandInvoker();
        // The receiver is registered under the ResourceBatonStateUpdateCommandReceiver class, so
        // deregisterCommand can remove it using that same class key.
        commandinvoker.registerReceiver(ResourceBatonStateUpdateCommandReceiver.class, new ResourceBatonStateUpdateCommandReceiver()
        {

			@Override
			public void updateResourceExclusiveState(Application application, boolean isExclusive) 
			{
				// The qualified this reaches the enclosing view's private
				// updateResourceExclusiveState method from inside the anonymous receiver.
				HmiApplicationView.this.updateResourceExclusiveState(application, isExclusive);
			}

        });
	}
	
	/**
	 * This method does nothing here, so a subclass must override it to react to connectivity mode
	 * changes.
	 */
	public void onConnectivityModeChanged(ConnectivityMode connectivityMode)
	{ 
		
	}
	
	private void updateResourceExclusiveState(Application application, boolean isExclusive)
	{
		
	}
	
	/**
	 * Deregister the command recevier
	 */
	public void deregisterCommand()
	{
		CommandInvoker commandinvoker = CommandHelper.getCommandInvoker();
	    if (commandinvoker != null) 
	    {
	    	// The null check means that when no command invoker is available, nothing is
	    	// deregistered and no exception is thrown.
	    	commandinvoker.deregisterReceiver(ResourceBatonStateUpdateCommandReceiver.class);
	    }
	}
}
