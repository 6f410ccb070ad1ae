package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.commands.VcmiiUpdateOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.vcmii.update.VcmiiUpdater;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.otx.command.invoker.CommandInvoker;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The host window that starts the HMI applications, shows the login screen after the splash
// screen, and keeps the tray tooltip up to date.
@SuppressWarnings({"WeakerAccess", "MagicNumber"})
public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener, LoginScreenListener
{
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);

	private Display display;
	private Shell   appFrameShell;

	private HmiApplicationManager         hmiApplicationManager;
	private ApplicationManagerView        applicationManagerView;
	private ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations;

	// Layout managers
	private Composite rootComposite = null;

	// Tray item that can be used to bring running process to foreground
	private TrayItem trayItem;

	@Override
	public void onSplashScreenDoWork(SplashScreenEvent event)
	{
		LOG.debug("Splash screen doing background work : Started.");

		// The screen operation receiver is registered before the web server starts, so it is in
		// place even if the start fails.
		final CommandInvoker invoker = CommandHelper.getCommandInvoker();

		// register to receive screen operations
		invoker.registerReceiver(ScreenOperation.class, ApplicationHostFrame.this);

		// Start web server
		try
		{
			FDTWebServerFactory.getWebServer().start();
		}
		catch (Exception e)
		{
			// A web server failure is only logged, so the splash work still finishes and the VCMII
			// receiver is still registered.
			LOG.error("Failed to start webserver", e);
		}

		// register to receive VCMII update operation
		final VcmiiUpdater vcmiiUpdater = new VcmiiUpdater();
		invoker.registerReceiver(VcmiiUpdateOperation.class, vcmiiUpdater);

		LOG.debug("Splash screen doing background work : Finished.");
	}

	@Override
	public void onSplashScreenClosed(SplashScreenEvent event)
	{
		LOG.debug("Splash screen closed.");

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				ApplicationHostFrame.this.startApplicationManagerView();
			}
		};

		// Building the manager view is queued through DisplayUtils.asyncExec rather than run
		// inside the splash-closed callback.
		DisplayUtils.asyncExec(r);
	}

	// Needs rootComposite, appFrameShell and hmiApplicationManager set. Each call adds another
	// shell listener.
	private void startApplicationManagerView()
	{
		// Create ApplicationManagerView
		ApplicationManagerView newAppMgrView = new ApplicationManagerView(this.rootComposite, hmiApplicationManager);
		this.applicationManagerView = newAppMgrView;

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace   = true;
		gridData.horizontalAlignment       = SWT.FILL;
		gridData.verticalAlignment         = SWT.FILL;

		this.applicationManagerView.setLayoutData(gridData);

		// Obtain a reference to the ApplicationHostHeader child
		ApplicationHostHeader applicationHostHeader = this.applicationManagerView.getApplicationHostHeader();

		// Register this as its listener
		applicationHostHeader.setApplicationHostFrame(this);

		// Register this as the ApplicationHostStatusBar listener
		this.applicationManagerView.getStatusBar().setApplicationHostFrame(this);

		// Register this as a listener to the shell so that it can react to change of window state
		this.appFrameShell.addShellListener(new ApplicationShellListener());

		// Register the ApplicationManagerHeader with the HmiApplicationManager
		this.hmiApplicationManager.setHmiApplicationHostHeader(applicationHostHeader);

		// Register the ApplicationManagerFooter with the HmiApplicationManager
		this.hmiApplicationManager.setHmiApplicationHostFooter(this.applicationManagerView.getApplicationHostFooter());

		// Register the StatusBar with the HmiApplicationManager
		this.hmiApplicationManager.setHmiApplicationHostStatusBar(this.applicationManagerView.getStatusBar());

		// Perform layout to ensure that the new ApplicationManagerView is drawn correctly
		this.appFrameShell.layout(true, true);

		// Start up the applications
		this.hmiApplicationManager.startApplications(this.startupApplicationConfigurations);

		// Disable the header buttons
		applicationHostHeader.setEnableSystemMenuButton(false);
		applicationHostHeader.setEnableHelpButton(false);
		applicationHostHeader.setEnableNotificationButton(false);

		// Refresh the tray tooltip if a tray item exists
		if (this.trayItem != null)
		{
			// The status bar was registered with the manager above, so the tooltip can read VCI
			// and battery state from here on.
			this.updateTrayItemToolTip();
		}

		// The shell is activated before the login screen is shown over it.
		appFrameShell.setActive();
		this.showLoginScreen();
	}

	/**
	 * Shows the low battery message in the tab bar of the current application's tabbed view.
	 * @param message message to be displayed in the tab bar
	 */
	protected void showBatteryLowVoltage(final String message)
	{
		// With no current application, or one without a view, nothing is shown.
		final HmiApplication application = this.hmiApplicationManager.parseHmiApp();
		if (application != null && application.getHmiApplicationView() != null)
		{
			final HmiApplicationView hmiApplicationView = application.getHmiApplicationView();
			if (hmiApplicationView instanceof TabbedSwtApplicationView)
			{
				final TabBar tabBar = ((TabbedSwtApplicationView) application.getHmiApplicationView()).getTabBar();
				final Display display = Display.getDefault();

				final Runnable uiTask = new Runnable()
				{
					@Override
					public void run()
					{
						// The task runs later, so the tab bar may have been disposed by then.
						if (tabBar != null && !tabBar.isDisposed())
						{
							tabBar.setPostTabsText(message);
						}
					}
				};
				// The text is set in a queued UI task, so this method can be called from any
				// thread.
				display.asyncExec(uiTask);
			}
		}
	}

	// trayItem must be non-null when this is called; the task checks only for disposal.
	public void updateTrayItemToolTip()
	{
			DisplayUtils.asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// Reads the status bar that startApplicationManagerView registered with the
					// manager.
					String currentVciName = hmiApplicationManager.getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().getVciDeviceStatus();
					String voltageValueString = hmiApplicationManager.getHmiApplicationHostStatusBar().getApplicationHostBatteryStatusBar().getBatteryVoltage();
					StringBuilder builder = new StringBuilder();
					builder.append("VCI Status : ");
					builder.append(currentVciName);
					builder.append('\n');
					builder.append("Battery Voltage : ");
					builder.append(voltageValueString);

					String toolTipText = builder.toString();
					// For VCI "Connected" and voltage "12.6" the text is "VCI Status :
					// Connected\nBattery Voltage : 12.6". It is set only when it differs from the
					// current tooltip.
					if (!trayItem.isDisposed() && !toolTipText.equals(trayItem.getToolTipText()))
					{
						trayItem.setToolTipText(toolTipText);
					}
				}
			});
	}

}
