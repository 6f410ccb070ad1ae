/*
 * Builds a popup that checks connectivity and shows the results: whether any network interface is
 * up, whether the FDSP service reports CONNECTED (optionally with download and upload speeds),
 * whether the login URL is reachable, and the local IP address. The constructor lays out a
 * two-column grid of label and text rows, fills in the IP address and resolves the login URL. The
 * test button disables both buttons and starts a background HmiThread. That thread shows a busy
 * screen, runs the three checks in turn, closes the busy screen and then hands control back to the
 * UI thread. There, validateData turns the shared flag and speed fields into pass or fail text.
 * The skip checkbox writes skipNetworktest, which both pingFDSP and validateData read.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.HostUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.command.GetFdspDownloadSpeed;
import com.melbevan.otx.resource.command.GetFdspUploadSpeed;
import com.melbevan.otx.resource.command.IsFdspSpeedTestAvailable;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetNetworkInterfaces;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkTestPopup extends DialogPopup 
{
	private static final Logger LOG = LoggerFactory.getLogger(NetworkTestPopup.class);
	private static final int POPUP_WIDTH = 576;
	private static final int LABEL_WIDTH = 240;
	private static final int TEXT_FIELD_WIDTH = 320;
	private String loginUrl; 

	private Font labelFont;

	private ButtonWidget testButton;
	private ButtonWidget okButton;

	private boolean fdspPinged;
	private boolean connectedToNetwork;
	private boolean loginServerConnected;
	private Text loginServerConnectedText;
	private Text internetConnectedText;
	private Text fdspConnectedText;
	private String passString;
	private String failString;
	private Text ipAddressText;
    /**
     * Starts true, so speeds are fetched and shown only after the user clears the checkbox.
     */
    private boolean skipNetworktest=true;
    /**
     * Stay empty until a speed test runs; pingFDSP clears both at the start of each run.
     */
    private String downloadSpeedTest = "";
    private String uploadSpeedTest = "";
	private BusyScreenData busyScreenData;
	
	public NetworkTestPopup()  
	{
		super(new NetworkTestPopupOptions(), DisplayScaling.scaleToDpiX(POPUP_WIDTH));

		connectedToNetwork = false;
		fdspPinged = false;
		loginServerConnected = false;

		passString = Translator.getMessage("fdt.pass");
		failString = Translator.getMessage("fdt.fail");

		
		final ThemeEngine engine = ThemeEngine.getInstance();
		labelFont = engine.getFont(ThemeFonts.REGULAR_NORMAL);
		Font titleFont = engine.getFont(ThemeFonts.LARGE_BOLD);
		
		Composite contentsArea = getDialogClientArea().getContentsArea();
		// The label and text rows are built only when a contents area exists.
		if(contentsArea != null) {

			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginHeight = DisplayScaling.scaleToDpiY(12);
			layout.marginWidth = DisplayScaling.scaleToDpiX(12);
			layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
			layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
			contentsArea.setLayout(layout);

			Label label = new Label(contentsArea, SWT.NONE);
			label.setText(Translator.getMessage("settings.network.test.main.label"));
			label.setFont(titleFont);
			label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
			GridData labelData = new GridData();
			labelData.horizontalSpan = 2;
			label.setLayoutData(labelData);

			internetConnectedText = addTextField(contentsArea, "settings.network.test.internet.connected");
			fdspConnectedText = addTextField(contentsArea, "settings.network.test.fdsp.connected");
			loginServerConnectedText = addTextField(contentsArea, "settings.network.test.login.server.connected");
			ipAddressText = addTextField(contentsArea, "settings.network.test.ip.address");
			
				// Speed-test availability is queried once, here; it only enables or disables the
				// checkbox, which still starts ticked.
				boolean isNetworkSpeedTestAvailable = CommandHelper.getCommandInvoker().invoke(new IsFdspSpeedTestAvailable());
				LOG.info("isNetworkSpeedTestAvailable:{}",isNetworkSpeedTestAvailable);
				addSkipNetworkTestCheckbox(contentsArea,isNetworkSpeedTestAvailable);	
		}
		
		// Has to run after the rows above are built, because it writes into ipAddressText.
		getIpAddress();
		
		// With direct ADFS auth the configured URL is used as is; otherwise "/v2/DealerLogin" is
		// appended to the FDSP location.
		if(SystemProperties.getBoolean(SystemPropertyType.ADFS_AUTH_DIRECTLY))
		{
			loginUrl = SystemProperties.getProperty(SystemPropertyType.ADFS_AUTH_URL);
		}
		else
		{
			loginUrl = SystemProperties.getProperty(SystemPropertyType.ADFS_FDSP_LOCATION) + "/v2/DealerLogin";
		}
		

		createButtonArea(2);

		testButton = createButton(SWT.LEFT, "ui.button.test");
		// Tests start on mouse-down, and each press launches a new background run.
		testButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				runTestsAsync();
			}
		});

		okButton = createButton(SWT.NONE, "fdt.ok");
		okButton.setDefaultStrategy(new DefaultStrategy() {
			public void doDefaultStrategy() {
				dispose();
			}
		});

		pack();

		// Brings the popup above the root composite before positioning it.
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}

	/**
	 * Must run on the UI thread. For example, with fdspPinged true, the skip flag false and speeds
	 * "10" and "2", the FDSP field reads the pass text followed by "-10↓ 2↑".
	 */
	private void validateData() {
		if(connectedToNetwork) {
			internetConnectedText.setText(passString);
		} else {
			internetConnectedText.setText(failString);
		}

		// The speed suffix is shown only when FDSP passed; a failed FDSP shows plain fail text
		// even if speeds were fetched.
		if(fdspPinged) {
			if(!skipNetworktest )
			{
				String downloadSymbol = "\u2193";
				String uploadSymbol = "\u2191";
				String fdspString=passString+"-"+downloadSpeedTest+""+downloadSymbol+" "+uploadSpeedTest+""+uploadSymbol;
				fdspConnectedText.setText(fdspString);
			}
			else
			{
				fdspConnectedText.setText(passString);
			}
		} else {
			fdspConnectedText.setText(failString);
		}

		if(loginServerConnected) {
			loginServerConnectedText.setText(passString);
		} else {
			loginServerConnectedText.setText(failString);
		}
	}

	/**
	 * Adds one label and one text widget. In the two-column grid each call fills exactly one row,
	 * so the order of calls sets the row order.
	 */
	private Text addTextField(Composite parent, String labelTextKey) {
		
		Label label = new Label(parent, SWT.NONE);
		label.setText(Translator.getMessage(labelTextKey));
		label.setFont(labelFont);
	    label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData labelData = new GridData();
		labelData.widthHint = DisplayScaling.scaleToDpiX(LABEL_WIDTH);
		label.setLayoutData(labelData);

		Text text = new Text(parent, SWT.NONE);
		text.setFont(labelFont);
		text.setText("");
		text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
		GridData textData = new GridData();
		textData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
		textData.heightHint = DisplayScaling.scaleToDpiY(24);
		text.setLayoutData(textData);
		
		return text;
	}

	/**
	 * Both buttons are disabled first, so a second run cannot start and the popup cannot be closed
	 * mid-test; refreshGuiThread re-enables them.
	 */
	private void runTestsAsync() {
		testButton.setEnabled(false);
		okButton.setEnabled(false);
		NetworkStatusMonitor.getSingleton().getNetworkStatus();
		
		HmiThread t = new HmiThread(new Runnable() {
			
			@Override
			public void run() {
				

				// Runs off the UI thread. The busy screen covers the blocking checks, and results
				// are written to fields that the UI thread reads only after the syncExec in
				// refreshGuiThread.
				startBusyScreen();

				
				checkNetworkConnection();
				pingFDSP();
				pingLoginServer();
				
				LOG.info("Ping results: Internet: {}, Login server: {}, FDSP: {}", connectedToNetwork, loginServerConnected, fdspPinged);

				stopBusyScreen();
				
				refreshGuiThread();				
			}
		});
		t.start();
	}
	
	/**
	 * syncExec blocks the worker until the busy screen is shown, so busyScreenData is set before
	 * stopBusyScreen reads it.
	 */
	private void startBusyScreen() {
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
						Translator.getMessage("eventViewer.please.wait"),
						Translator.getMessage("network.diag.testing"), NetworkTestPopup.this, false);

			}
		});
	}

	private void stopBusyScreen() {
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
			}
		});
	}

	
	
	
	/**
	 * If a call throws, the exception is only logged. The flag and speeds are reset first, so
	 * fields not assigned in this call stay at their defaults.
	 */
	private void pingFDSP() {
		fdspPinged = false;
		downloadSpeedTest = "";
		uploadSpeedTest = "";
		try {
			// The flag becomes true only when the monitor returns exactly CONNECTED.
			fdspPinged = NetworkStatusMonitor.getSingleton().getNetworkStatus(true).equals(NetworkStatus.CONNECTED);
			// Speeds are fetched whenever the test is not skipped, even if the status check found
			// FDSP disconnected. If the download call throws, the upload speed stays empty.
			if(!skipNetworktest)
			{
				CommandInvoker invoker = CommandHelper.getCommandInvoker();
				downloadSpeedTest= invoker.invoke(new GetFdspDownloadSpeed());
				uploadSpeedTest = invoker.invoke(new GetFdspUploadSpeed());
				
				LOG.info("Internet download speed: {}, Internet Upload Speed:{},FDSP: {}", downloadSpeedTest,uploadSpeedTest,fdspPinged);	
			}
			
		} catch(OnlineModeRequiredException e) {
			LOG.error("Online mode required Exception! Could not fetch service status", e);
		} catch(Exception e) {
			LOG.error("Exception! Could not fetch service status", e);
		}
	}

	/**
	 * connectedToNetwork ends true if any listed interface reports up; an empty list leaves it
	 * false. An interface whose status throws SocketException is logged as UNKNOWN and does not
	 * change the flag.
	 */
	private void checkNetworkConnection() {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		List<NetworkInterface> networkInterfaceList = commandInvoker.invoke(new GetNetworkInterfaces());

		// The text built here is only logged and never shown in the popup.
		StringBuilder displayText = new StringBuilder("Available network interfaces:\n");

		connectedToNetwork = false;
		for(NetworkInterface network : networkInterfaceList) {
			try {
				displayText.append(network.getDisplayName());
				displayText.append(" - ");

				boolean isUp = network.isUp();
				if(isUp) {
					connectedToNetwork = true;
				}

				displayText.append(isUp ? "CONNECTED" : "DISCONNECTED");
				displayText.append("\n");
			} catch(SocketException e) {
				LOG.error("Error resolving status of {} network interface\n", network.getDisplayName(), e);
				displayText.append("UNKNOWN");
				displayText.append("\n");
			}
		}
		LOG.info(displayText.toString());
	}

	private void pingLoginServer() 
	{
		// Uses the URL chosen in the constructor; the result replaces the previous run's value.
		loginServerConnected = HostUtils.isURLReachable(loginUrl);
	}
	
	private void getIpAddress()
	{
		// The placeholder stays when the local host cannot be resolved.
		String ipAddressString = "xx.xx.xx.xx";
		
		try 
		{
			InetAddress ipAddress = InetAddress.getLocalHost();
			ipAddressString = ipAddress.getHostAddress();
		} 
		catch (UnknownHostException e) {
			
			LOG.error("IP address exception : ",e);
		}
		
	    ipAddressText.setText(ipAddressString);
		
	}
	
	
	/**
	 * The initial tick follows skipNetworktest. The listener copies each change back into the
	 * field on the UI thread, and the enabled flag only greys the box out.
	 */
	private void addSkipNetworkTestCheckbox(Composite shell,boolean enabled) {
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button button = (Button) event.widget;
				skipNetworktest = button.getSelection();
			}
		};

		Button button = new Button(shell, SWT.CHECK);
		button.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
	    button.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		button.setSelection(skipNetworktest);
		button.addSelectionListener(listener);
		button.setText(Translator.getMessage("skip.network.speed.test"));
		button.setEnabled(enabled);
	}
	
	
	/**
	 * Returns without touching the widgets if the default display is missing or disposed, which
	 * leaves both buttons disabled. Otherwise the widget updates run on the UI thread through
	 * syncExec.
	 */
	private void refreshGuiThread() {
		final Display display = Display.getDefault();
		if (display == null || display.isDisposed()) {
			return;
		}
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				testButton.setEnabled(true);
				okButton.setEnabled(true);
				validateData();
			}
		});
	}
	
}
