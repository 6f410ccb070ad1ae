package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.host.moduletoolbox.GenericPlaybackStatusHelper;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.host.popups.UnsupportedVCIPopup;
import com.melbevan.otx.services.vehicle.command.ClearVehicleData;

import java.net.URI;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for the vehicle select tab.
 *
 */
public class VehicleIdSelectVehicleTabView 
{
	private static final Logger LOG = LoggerFactory.getLogger(VehicleIdSelectVehicleTabView.class);

	private WebApplicationTabPaneView selectVehicleView;
	private VehicleIdTabbedApplicationView applicationView;
	/**
	 * In this class the flag only chooses the tab label and image.
	 */
	private final boolean isRdEnabled = PropertyManager.getIntProperty(
		"enable.remote.diag", 0) != 0;
	private static final String JS_CALL_FAILED = "*** CALL FAILED ***";

	/**
	 * Constructor.
	 *
	 * @param vehicleIdTabbedApplicationView - tabbed SWT application framework.
	 */
	public VehicleIdSelectVehicleTabView(
		VehicleIdTabbedApplicationView vehicleIdTabbedApplicationView)
	{
		applicationView = vehicleIdTabbedApplicationView;
	}

	/**
	 * Show the Vehicle Select Screen Tab view.
	 */
	public void showVehicleSelectScreen() 
	{
		String tabname = null;
		String tabImage = null;

		tabname = getTabName();
		tabImage = getTabImage();

		LOG.info("Showing vehicle selection tab.");
		//Reset previous playback selection status
		ScreenCapture.setPlaybackSelected(false);
		ScreenCapture.setFileName(null);

		// Check to see if the selected view already exists.
		if (selectVehicleView == null) 
		{
			// if the Select Vehicle screen does not exist and vidUpdateScreen is enabled then create TAB abd Close all other TAB
			checkVidUpdateScreen(tabname, tabImage);

			// Set up the call backs for the browser functions.

			VehicleIdBrowserFunctions vehicleIdBrowserFunctions = new VehicleIdBrowserFunctions(applicationView);
			// Pass the web view the browser function helper to flush.
			selectVehicleView.registerCustomBrowserFunctions(vehicleIdBrowserFunctions);
			// Ensure remaining functions are deregistered if the view is closed.
			selectVehicleView.addDisposeListener(new DisposeListener() 
			{
				@Override
				public void widgetDisposed(DisposeEvent e) 
				{
					selectVehicleView.deregisterCustomBrowserFunction(vehicleIdBrowserFunctions);
				}
			});

			URI tabUri = Installation.getLocalServerWebAppsUri("apps/vehicle-id/select-vehicle-id.html");
			// The display is captured once so the progress listener can post work to it without
			// touching the view.
			Display display = selectVehicleView.getDisplay();

			// Give the browser's parent a FillLayout so the browser stretches when resized.
			if (selectVehicleView.getBrowser().getParent().getLayout() == null) 
			{
				// A FillLayout is set only when the parent has none, so any existing layout is
				// kept.
				selectVehicleView.getBrowser().getParent().setLayout(new FillLayout());
			}
			// The relayout runs after every completed page load. It is deferred with asyncExec so
			// it runs after the load event returns. Disposal is rechecked because the tab may
			// close in between.
			selectVehicleView.getBrowser().addProgressListener(new ProgressAdapter() 
			{
				public void completed(ProgressEvent event) 
				{
					if (display != null && !display.isDisposed()) 
					{
						display.asyncExec(() -> {
								if (!selectVehicleView.isDisposed()) 
								{
									selectVehicleView.getShell().layout(true, true);
									selectVehicleView.layout(true, true);
								}
							});
					}
				}
			});
			// The URI is set after the listeners are registered so that the first load also
			// triggers the relayout.
			selectVehicleView.setUri(tabUri);
		} 
		else if (GenericPlaybackStatusHelper.isUpdateVidScreen()) 
		{
			// The tab already exists but an update was requested. The flag is cleared first so
			// this reset runs once. Vehicle data is then cleared without recreating the tab.
			GenericPlaybackStatusHelper.updateVidScreen(false);
			// Make the tab for selected vehicle active in the application window.
			TabBar bar = applicationView.getTabBar();
			bar.setSelection(bar.findTab(selectVehicleView));
			applicationView.setVehicleSelectionRunning(false);
			LOG.info("Clearing vehicle data");
			CommandHelper.getCommandInvoker().invoke(new ClearVehicleData());
		} 
		else 
		{
			// Make the tab for selected vehicle active in the application window.
			TabBar bar = applicationView.getTabBar();
			bar.setSelection(bar.findTab(selectVehicleView));
		}
	}
	
	/**
	 * With remote diagnostics on, the in-person label separates this tab from the remote-diag tab.
	 */
	private String getTabName() 
	{
		String tabName = null;
		
		if (isRdEnabled) 
		{
			tabName = Translator.getMessage("tools.newvehicle.inperson");
		}
		else 
		{
			tabName = Translator.getMessage("tools.newvehicle");
		}
		
		return tabName;
	}

	/**
	 * Returns null when remote diagnostics is off.
	 */
	private String getTabImage() 
	{
		String tabImage = null;
		
		if (isRdEnabled) 
			{

			tabImage = "remote-diag-vehicle-vcm-hd.png";
		}
		
		return tabImage;
	}

	/**
	 * Must leave selectVehicleView non-null, because the caller uses it right away. Both branches
	 * create the same tab, the update branch first under a temporary id. Only the update branch
	 * does the one-time reset and tab id changes.
	 */
	private void checkVidUpdateScreen(String tabname, String tabImage) 
	{
		if (GenericPlaybackStatusHelper.isUpdateVidScreen()) 
		{
			selectVehicleView = applicationView.createTabs("VEHICLE_SELECT_TAB_NEW", tabname, tabImage,
					true);
			GenericPlaybackStatusHelper.updateVidScreen(false);
			TabBar bar = applicationView.getTabBar();
			bar.setSelection(bar.findTab(selectVehicleView));
			applicationView.setVehicleSelectionRunning(false);
			applicationView.clearTabItem("VEHICLE_SELECT_TAB");
			applicationView.updateTabId("VEHICLE_SELECT_TAB_NEW", "VEHICLE_SELECT_TAB");
			LOG.info("Clearing vehicle data");
			CommandHelper.getCommandInvoker().invoke(new ClearVehicleData());
		} 
		else 
		{
			selectVehicleView = applicationView.createTabs("VEHICLE_SELECT_TAB", tabname, tabImage,
					true);
		}
	}

	public WebApplicationTabPaneView getSelectVehicleView() 
	{
		return selectVehicleView;
	}

	public void setSelectVehicleView(WebApplicationTabPaneView selectVehicleView) 
	{
		this.selectVehicleView = selectVehicleView;
	}

	/**
	 * Check to see if the select vehicle view tab is disposed or not. If disposed then skip the browser execution
	 * else execute the js code inside the browser html file.
	 *
	 * @param jsCode - JS script
	 */
	public void browserSelectVehicleViewDisposedCheck(final String jsCode) 
	{
		// Blocks the caller until the script has run on the UI thread. A failed script is only
		// logged.
		DisplayUtils.syncExec(new Runnable() 
		{
			@Override
			public void run() {
				if (selectVehicleView != null && !selectVehicleView.isDisposed()) 
				{
					Browser browser = selectVehicleView.getBrowser();
					if (!browser.isDisposed() && !browser.execute(jsCode))
						LOG.error(JS_CALL_FAILED);
				}
			}
		});
	}

	public void refreshSelectedInPersonScreen() 
	{
		DisplayUtils.syncExec(new Runnable() 
		{
			@Override
            public void run() 
			{
                if (selectVehicleView != null && !selectVehicleView.isDisposed()) 
                {
                    Browser browser = selectVehicleView.getBrowser();
                    String jsCode = "__fdtRefreshInPersonScreen()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            }
        });
	}
	
	/**
	 * To show the unsupported VCI Popup when the user selects unsupported VCI.
	 */
	public void showUnsupportedVCIPopup()
	{
		// doModal runs inside syncExec, so the calling thread waits until the popup is closed.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() 
			{
				
				UnsupportedVCIPopup vciPopup = new UnsupportedVCIPopup();
				vciPopup.initializeComponents();
				vciPopup.doModal();
			}
		});
	}
}
