/*
 * Runs the remote-diagnosis vehicle-select web tab. showRdVehicleSelectScreen first checks two
 * properties and a per-user flag. If they pass, it creates the tab once, or selects it if it
 * already exists, and then loads the page on every call. The other public methods run their work
 * through DisplayUtils. They send JavaScript to the tab's browser only while the view exists and
 * is not disposed. The dispose listener added when the tab is created removes the browser
 * functions and shuts down the executor. stopRDReadinessMonitor does not touch the page; it sets
 * the host status bar's VCI icon from the displayed device status and the remote-diagnosis state.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciStatus;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.rdvehicleid.ReadinessUpdate;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUser;

import java.net.URI;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for the vehicle select tab.
 * 
 */
public class VehicleIdRDSelectVehicleTabView {
	
	private static final Logger LOG = LoggerFactory.getLogger(VehicleIdRDSelectVehicleTabView.class);
    
	/**
	 * Stays null until the first call to showRdVehicleSelectScreen that passes its check. Null
	 * makes the next show create a tab; non-null makes it select the existing one.
	 */
	private WebApplicationTabPaneView rdSelectVehicleView;
    private VehicleIdTabbedApplicationView applicationView;
    /**
     * Read once per instance. Any nonzero value turns it on, and the default 0 turns it off, which
     * makes showRdVehicleSelectScreen do nothing.
     */
    private final boolean isRdEnabled = PropertyManager.getIntProperty(
            "enable.remote.diag", 0) != 0;
    private static final String JS_CALL_FAILED = "*** CALL FAILED ***";
    /**
     * A single-thread pool created with the instance. The tab's dispose listener shuts it down.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    /**
     * Set on every successful show. refreshLastSelectedVehiclesTable skips its JavaScript call
     * while this is null.
     */
    private ReadinessUpdate instance;
    private boolean updateRdIcon = false;
    /**
     * Stands in for the per-user country flag, but isRdEnabled must still be on.
     */
    private final boolean isRdForceEnabled = PropertyManager.getIntProperty("force.enable.remote.diag", 0) !=0;
    
    /**
     * Constructor.
     * @param vehicleIdTabbedApplicationView tabbed SWT application framework.
     */
    protected VehicleIdRDSelectVehicleTabView(VehicleIdTabbedApplicationView vehicleIdTabbedApplicationView) {
    	
        // Kept for creating and selecting tabs and for reaching the host status bar.
        this.applicationView = vehicleIdTabbedApplicationView;
    }
    
    /**
     * Show the RD Vehicle Select Screen Tab view.
     */
    protected void showRdVehicleSelectScreen() {

    	//Get RD Enabled for user country
    	boolean isRdEnabledForUserCountry = false;
		// If the user service fails, the exception is logged and the country flag stays false. The
		// tab then opens only when the force property is set.
		try {
			isRdEnabledForUserCountry=CommandHelper.getCommandInvoker()
			.invoke(new GetUser()).isRdEnabled();
		} catch (UserServiceException e1) {
			LOG.error("Exception occured while fetching RDEnabled for User country "+e1.getMessage(), e1);
		}

		LOG.info("Value of isRdEnabledForUserCountry :"+isRdEnabledForUserCountry);
    	// Example: enable=1, force=0 and the country flag false means nothing happens at all.
    	// enable=0 means nothing happens, whatever the other two say.
    	if(isRdEnabled && (isRdForceEnabled || isRdEnabledForUserCountry)) {
			// This method only ever sets the global flag to true, never back to false.
			RemoteDiagManager.setRdEnabled(true);
    		LOG.info("Showing vehicle selection tab.");
    		//Reset previous playback selection status
    		ScreenCapture.setPlaybackSelected(false);
    		ScreenCapture.setFileName(null);
    		
    		// Check to see if the selected view already exists.
    		boolean isNewView = rdSelectVehicleView == null;
    		if (rdSelectVehicleView == null) {
    			//if the Select Vehicle screen does not exist, then create
    			String tabImage= null;
    				tabImage = "remote-diag-vehicle-transparent-hd.png";
    			// The tab is created once and reused. Later calls only select it and reload the
    			// page below.
    			rdSelectVehicleView =
    					applicationView.createTabs("RD_VEHICLE_SELECT_TAB",
    							Translator.getMessage("tools.new.rd.vehicle"), tabImage, false);
    		} else {
    			// Make the tab for selected vehicle active in the application window.
    			TabBar bar = applicationView.getTabBar();
    			// If the tab was closed, findTab's result for a disposed view is not handled here.
    			bar.setSelection(bar.findTab(rdSelectVehicleView));
    		}

    		// Set up the call backs for the browser functions.
    		if (isNewView) {
    		// Registered only when the tab is first created, so repeated shows do not register the
    		// same callbacks twice.
    		VehicleIdBrowserFunctions vehicleIdBrowserFunctions =
    				new VehicleIdBrowserFunctions(applicationView);
    		// Pass the web view the browser function helper to flush.
    		rdSelectVehicleView.registerCustomBrowserFunctions(vehicleIdBrowserFunctions);
    		// Ensure remaining functions are deregistered if the view is closed.
    		rdSelectVehicleView.addDisposeListener(new DisposeListener() {
    			@Override
    			public void widgetDisposed(DisposeEvent e) {
    				// Deregisters the functions object captured by this call, then stops the
    				// scheduler thread. This runs once, since the listener is added only when the
    				// tab is created.
    				rdSelectVehicleView.deregisterCustomBrowserFunction(vehicleIdBrowserFunctions);
    				if(executorService != null)
    				{
    					LOG.info("Shutting down RDReadiness ExecutorService Schedular");
    					executorService.shutdown();
    				}
    			}
    		});
    		}

    		// Runs for both new and existing tabs, so every show reloads the page.
    		URI tabUri = Installation.getLocalServerWebAppsUri("apps/vehicle-id/select-vehicle-id-rd.html");
    		rdSelectVehicleView.setUri(tabUri);
    		rdSelectVehicleView.layout(true);
    		// Passes this view to ReadinessUpdate and stores the result, which unblocks
    		// refreshLastSelectedVehiclesTable.
    		instance = ReadinessUpdate.createSingletion(this);
    	}
    }
    
    /**
     * Returns null before the first successful show.
     */
    public WebApplicationTabPaneView getRdSelectVehicleView() {
		return rdSelectVehicleView;
	}

	/**
	 * Swaps the view that the create-or-select check and all JavaScript calls use. Passing null
	 * makes the next show create a new tab.
	 */
	public void setRdSelectVehicleView(WebApplicationTabPaneView rdSelectVehicleView) {
		this.rdSelectVehicleView = rdSelectVehicleView;
	}

    /** Check to see if the select vehicle view tab is disposed or not. If disposed then skip the 
     * browser execution else execute the js code inside the browser html file.
    */
    
	public void browserSelectVehicleViewDisposedCheck(final String jsCode) {
		// syncExec makes the caller wait until the script has been handed to the browser.
		DisplayUtils.syncExec(new Runnable()
        {
            @Override
			public void run()
            {
                if (rdSelectVehicleView != null && !rdSelectVehicleView.isDisposed()) 
                {
                    Browser browser = rdSelectVehicleView.getBrowser();
                    // A false result from execute means the script failed. Only the fixed marker
                    // is logged, not jsCode.
                    if (!browser.isDisposed() && !browser.execute(jsCode))
                    {
                            LOG.error(JS_CALL_FAILED);    
                    }
                }
            }
        });
	}    
	
	/**
	 * Despite the name, this only queues a table refresh through asyncExec and returns without
	 * waiting.
	 */
	public void updateRDReadinessIcon() {
		// update status
		DisplayUtils.asyncExec(new Runnable()
        {
            @Override
			public void run()
            {
            	
            	LOG.debug("Scheduled update RD Readiness Icon");
            	refreshLastSelectedVehiclesTable();
            }
        });
	    
    }
	
	public void startRDReadinessMonitor(){
	}
	
	public void refreshLastSelectedVehiclesTable(){
		DisplayUtils.syncExec(new Runnable()
        {
            @Override
			public void run()
            {
                // instance must be set too, so nothing is refreshed until
                // showRdVehicleSelectScreen has passed its check at least once.
                if (instance != null && rdSelectVehicleView != null && !rdSelectVehicleView.isDisposed()) 
                {
                	LOG.debug("refresh the table");
                    Browser browser = rdSelectVehicleView.getBrowser();
                    
                    // Unlike refreshRDReadineesIcon, this call has no check that the page function
                    // exists.
                    String jsCode = "__fdtRefreshRdTable()";
                    LOG.debug("Jscode loaded");
                    BrowserHelper.executeJs(browser, jsCode);
                }
                
            }
        });
	}
	
	/**
	 * Chooses the VCI icon state from the device status text shown in the host status bar.
	 */
	public void stopRDReadinessMonitor(){
		
		// The same id that VehicleIdSelectVehicleTabView gives a newly created select tab before
		// renaming it.
		String vehicleSelectTabId = "VEHICLE_SELECT_TAB_NEW";
		TabBar localTabBar = null;
		String finalVciStatus = null;
		
		// The tab bar is needed only for the first-tab check in the remote-diagnosis branches.
		TabbedSwtApplicationView tabbedApplicationView = (TabbedSwtApplicationView) this.applicationView;
		localTabBar = tabbedApplicationView.getTabBar();
		
		//Fetch the VCI active from Host status bar
	    finalVciStatus = applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().getVciDeviceStatus();
		
		// Compares against the translated label. A null status or any other text falls through to
		// the final else.
		if (String.format(Translator.getMessage("device.status.notconnected")).equals(finalVciStatus)) {
			// On the remote-diagnosis tab the icon is hidden and set to UNKNOWN, whatever the
			// device status is.
			if (RemoteDiagManager.isRemoteDiagTab()) {
				 applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().isVisibleVciIcon(false);
				 applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
			} else if(RemoteDiagManager.isRemoteDiag() && !RemoteDiagManager.isRemoteDiagTab()) {
				// Only the first tab item is checked.
				Iterator<TabItem> iterator = localTabBar.getTabItems().iterator();
				// With no tabs at all, the icon is left unchanged.
				if (iterator.hasNext()) {
					TabItem tabItem = iterator.next();
					// Example: if the first tab is selected and has the id VEHICLE_SELECT_TAB_NEW,
					// the icon shows NOT_CONNECTED. Any other first tab hides the icon and sets
					// UNKNOWN.
					if(tabItem.isSelected() && tabItem.getTabId().equals(vehicleSelectTabId)) {
						applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.NOT_CONNECTED);
					}else {
						applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().isVisibleVciIcon(false);
						applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
					}
				}
			}else {
				// Outside remote diagnosis, the actual NOT_CONNECTED state is shown.
				applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.NOT_CONNECTED);
			}
		}else if (String.format(Translator.getMessage("device.status.connected")).equals(finalVciStatus)){
			// Same branches as the not-connected case, but the shown state is CONNECTED.
			if (RemoteDiagManager.isRemoteDiagTab()) {
				 applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().isVisibleVciIcon(false);
				 applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
			} else if(RemoteDiagManager.isRemoteDiag() && !RemoteDiagManager.isRemoteDiagTab()) {
				// Only the first tab item is checked.
				Iterator<TabItem> iterator = localTabBar.getTabItems().iterator();
				if (iterator.hasNext()) {
					TabItem tabItem = iterator.next();
					if(tabItem.isSelected() && tabItem.getTabId().equals(vehicleSelectTabId)) {
						applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.CONNECTED);
					}else {
						applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().isVisibleVciIcon(false);
						applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
					}
				}
			}else {
				applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.CONNECTED);
			}
		} else {
			// Any unrecognized status, including null, hides the icon.
			applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().isVisibleVciIcon(false);
		    applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
		}
	}
	
	/**
	 * Sends the readiness state to the page as a JavaScript boolean.
	 */
	public void refreshRDReadineesIcon(final boolean rdStatusReady) {
		 
		DisplayUtils.syncExec(new Runnable()
        {
            @Override
			public void run()
            {
            	
                if (rdSelectVehicleView != null && !rdSelectVehicleView.isDisposed()) 
                {
                	LOG.info("refresh the RD Readiness Icon to Gray or Ready Status");
                    Browser browser = rdSelectVehicleView.getBrowser();
                    
                    // Example: true becomes "__fdtRefreshRDIcon(true)". The typeof guard skips the
                    // call if the page has not defined the function yet.
                    String jsCode = String.format("if (typeof __fdtRefreshRDIcon !== 'undefined' && __fdtRefreshRDIcon !== null)" + 
                    					                " { __fdtRefreshRDIcon(%s)}", rdStatusReady);

                    BrowserHelper.executeJs(browser, jsCode);
                }
                
            }
        });
	    
    }
    
    /**
     * refresh RD Page if the tab is visible and not disposed
     */
    public void refreshSelectedRdScreen() {
    	 
   		DisplayUtils.syncExec(new Runnable()
           {
               @Override
			public void run()
               {
               	
                   // Only checks that the view exists and is not disposed. Whether the tab is
                   // currently visible is not checked.
                   if (rdSelectVehicleView != null && !rdSelectVehicleView.isDisposed()) 
                   {
                       Browser browser = rdSelectVehicleView.getBrowser();
                       String jsCode = "__fdtRefreshRdSceen()";
                       
                       BrowserHelper.executeJs(browser, jsCode);
                   }

               }
           });
	    
	}

	protected void showPopup() {
		
		String info[] = {"vehicleId.rd.offline.info"};
		 
		// The title, message and button are all given as message keys.
		SimplePopup simplePopup = new SimplePopup("not.supported", info, "fdt.ok");
		simplePopup.doModal();
	}

}
