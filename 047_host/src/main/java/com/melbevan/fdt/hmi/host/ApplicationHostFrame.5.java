package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles screen changing operation based on application events.
 */
public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener, LoginScreenListener
{

	private static final Logger LOG						   = LoggerFactory.getLogger(ApplicationHostFrame.class);

	private HmiApplicationManager hmiApplicationManager;

	private ApplicationManagerView applicationManagerView;

	public static int mm006Dm006D006D006D = 98;

	public static int m006D006Dm006D006D006D = 1;

	public static int mmm006D006D006D006D = 2;

	public static int c00630063cccc = 0;

	/**
	 * Copies a stream character by character until end of stream on its own thread. getResult is
	 * only complete once the thread has finished.
	 */
	static class StreamReader extends Thread
	{

		private final InputStream is;

		private final StringWriter sw;

		public StreamReader(InputStream is) {
			this.sw = new StringWriter();
			this.is = is;
		}

		@Override
		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1) {
					sw.write(c);
				}
			} catch (IOException e) {
				ApplicationHostFrame.access$1000().error("Unable to read input stream", e);
			}
		}

		public String getResult() {
			return sw.toString();
		}
	}

	/**
	 *  {@inheritDoc}
	 */
	public void showLoginScreen() {
		if ((mm006Dm006D006D006D + m006D006Dm006D006D006D) * mm006Dm006D006D006D % cc0063cccc() != c00630063cccc) {
			mm006Dm006D006D006D = m006Dm006D006D006D006D();
			c00630063cccc = m006Dm006D006D006D006D();
			if ((mm006Dm006D006D006D + m006D006Dm006D006D006D) * mm006Dm006D006D006D % cc0063cccc() != c00630063cccc) {
				mm006Dm006D006D006D = m006Dm006D006D006D006D();
				c00630063cccc = 68;
				int current = mm006Dm006D006D006D;
				if (current * (current + m006D006Dm006D006D006D) % mmm006D006D006D006D != 0) {
					mm006Dm006D006D006D = 29;
					c00630063cccc = m006Dm006D006D006D006D();
				}
			}
		}
	
		// Login screens opened through this overload cannot be dismissed.
		boolean showCancel = false;

		showLoginScreen(showCancel);
	}

	/**
	 * Triggers login screen specifying whether it is accessible or not.
	 * @param isDismissable Flag passed on to the login screen view
	 */
	public void showLoginScreen(boolean isDismissable) {
		if ((mm006Dm006D006D006D + m006D006Dm006D006D006D) * mm006Dm006D006D006D % cc0063cccc() != c00630063cccc) {
			mm006Dm006D006D006D = 66;
			c00630063cccc = 34;
		}
		// Vehicle information is cleared and the header controls are disabled before the login
		// view appears. onLoginSuccessful enables them again.
		clearVehicleInformation();	
		ApplicationHostHeader header = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
		header.setEnableSystemMenuButton(false);
		header.setEnableHelpButton(false);
		header.setEnableNotificationButton(false);
		header.showUserControls(false);
		mm006Dm006D006D006D = m006Dm006D006D006D006D();
		mm006Dm006D006D006D = m006Dm006D006D006D006D();
		mm006Dm006D006D006D = 91;
		this.applicationManagerView.showLoginScreen(this, isDismissable);
		// The theme check runs only when os.name is exactly "Windows 7". Each registry lookup
		// starts a new process, so up to five run before the popup decision, fewer when an earlier
		// match short-circuits.
		if ("Windows 7".equals(System.getProperty("os.name"))) {
			// Warns when a high-contrast or classic Windows theme is active
			boolean highContrastTheme = "Themes\\hc1.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))
					|| "Themes\\hc2.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))
					|| "Themes\\hcblack.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"));
			if (!highContrastTheme
					&& (m006Dm006D006D006D006D() + m006D006Dm006D006D006D) * m006Dm006D006D006D006D() % mmm006D006D006D006D != ccc0063ccc()) {
				mm006Dm006D006D006D = m006Dm006D006D006D006D();
				c00630063cccc = m006Dm006D006D006D006D();
			}
			if (highContrastTheme
					|| "Themes\\hcwhite.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))
					|| "Themes\\classic.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))) {
				
					// The warning is modal and blocks until it is acknowledged.
					SimplePopup popup = new SimplePopup("login.warning.theme.title", new String[]{"login.warning.theme.message"}, "fdt.ok");
					popup.doModal();
			}
			
		}
	}

	/**
	 * Runs "reg query" for one value and returns its data, or null if it cannot be read.
	 */
	private String readRegistry(String location, String key) {      
		Process proc;
		StreamReader reader;
		try {
			// Run reg query, then read output with StreamReader (internal class)
			proc = Runtime.getRuntime().exec("reg query \"" 
					+ location + "\" /v \"" 
					+ key + "\""); 

			reader = new StreamReader(proc.getInputStream());
		} catch (IOException ex) {
			LOG.error("Unable to parse registry string", ex);
			return null;
		}
		if ((mm006Dm006D006D006D + m006D006Dm006D006D006D) * mm006Dm006D006D006D % cc0063cccc() != c00630063cccc) {
			mm006Dm006D006D006D = m006Dm006D006D006D006D();
			c00630063cccc = m006Dm006D006D006D006D();
		}
		String[] parsed;
		try {
			// The reader thread is started before waitFor so the command's output is drained while
			// it runs; otherwise a full pipe buffer could keep the process from exiting. Joining
			// afterwards ensures the whole output is in the buffer before it is read.
			reader.start();
			proc.waitFor();
			reader.join();

			// Parse out the value
			parsed = reader.getResult().split("\\s+");
		} catch (InterruptedException ex) {
			LOG.error("Unable to parse registry string", ex);
			return null;
		}

		// Output with fewer than two tokens is treated as no value, as are a failed launch and an
		// interrupted wait.
		if (parsed.length <= 1) {
			return null;
		}
		int sum = mm006Dm006D006D006D + m006D006Dm006D006D006D;
		int current = mm006Dm006D006D006D;
		if (current * (current + m006D006Dm006D006D006D) % mmm006D006D006D006D != 0) {
			mm006Dm006D006D006D = 17;
			c00630063cccc = 94;
		}
		if (sum * mm006Dm006D006D006D % mmm006D006D006D006D != c00630063cccc) {
			mm006Dm006D006D006D = 34;
			c00630063cccc = 80;
		}
		// Returns the last whitespace-separated token, so a value containing spaces yields only
		// its final word. For example, output ending in "CurrentTheme REG_SZ Themes\hc1.theme"
		// gives "Themes\hc1.theme".
		return parsed[parsed.length-1];
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void onLoginDisposedByEtis(final LoginScreenEvent loginScreenEvent) {
		Display display = Display.getDefault();
		if ((m006Dm006D006D006D006D() + m006D006Dm006D006D006D) * m006Dm006D006D006D006D() % mmm006D006D006D006D != c00630063cccc) {
			mm006Dm006D006D006D = m006Dm006D006D006D006D();
			c00630063cccc = 89;
		}
		// syncExec blocks the caller until this runs on the UI thread.
		display.syncExec(new Runnable() {
		
			@Override
			public void run() {	

				// Minimizing first, then restoring and maximizing, brings the window to the front
				// before it is forced active.
				if(!ApplicationHostFrame.access$200(ApplicationHostFrame.this).getMinimized())
					ApplicationHostFrame.access$200(ApplicationHostFrame.this).setMinimized(true);

				ApplicationHostFrame.access$200(ApplicationHostFrame.this).setMinimized(false);
				ApplicationHostFrame.access$200(ApplicationHostFrame.this).setMaximized(true);
				ApplicationHostFrame.access$200(ApplicationHostFrame.this).forceActive();
				
				// Inject current instance of ApplicationManager into Toolbox singleton
	            ToolboxManagerSingleton.getInstance().provideHmiApplicationManager(ApplicationHostFrame.access$700(ApplicationHostFrame.this));
				ApplicationHostFrame.access$900(ApplicationHostFrame.this).run(loginScreenEvent.getComplexToolId(), true);
			}
		});
		if ((mm006Dm006D006D006D + m006D006Dm006D006D006D) * mm006Dm006D006D006D % mmm006D006D006D006D != c00630063cccc) {
			mm006Dm006D006D006D = 28;
			c00630063cccc = m006Dm006D006D006D006D();
		}
		int current = mm006Dm006D006D006D;
		if (current * (current + m006D006Dm006D006D006D) % mmm006D006D006D006D != 0) {
			mm006Dm006D006D006D = m006Dm006D006D006D006D();
			c00630063cccc = 32;
		}
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void onLoginSuccessful(LoginScreenEvent event) {
		// Set as the string "True", not a boolean.
		System.setProperty("App.Count", "True");

		if ((mm006Dm006D006D006D + c0063c0063ccc()) * mm006Dm006D006D006D % mmm006D006D006D006D != c00630063cccc) {
			int next = m006Dm006D006D006D006D();
			if (next * (next + m006D006Dm006D006D006D) % mmm006D006D006D006D != 0) {
				mm006Dm006D006D006D = m006Dm006D006D006D006D();
				c00630063cccc = 61;
			}
			mm006Dm006D006D006D = m006Dm006D006D006D006D();
			c00630063cccc = m006Dm006D006D006D006D();
		}

		ApplicationHostHeader hmiApplicationHostHeader = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
		hmiApplicationHostHeader.setEnableSystemMenuButton(true);
		hmiApplicationHostHeader.setEnableHelpButton(true);	
		hmiApplicationHostHeader.showUserControls(true);
		hmiApplicationHostHeader.setEnableNotificationButton(true);
		
		if ((mm006Dm006D006D006D + m006D006Dm006D006D006D) * mm006Dm006D006D006D % mmm006D006D006D006D != c00630063cccc) {
			mm006Dm006D006D006D = m006Dm006D006D006D006D();
			c00630063cccc = m006Dm006D006D006D006D();
		}
		// Monitoring starts only after the header controls are enabled again.
		hmiApplicationHostHeader.startFdrsAnnouncementsMonitoring();
		
		launchVehicleId();
		// Boolean.parseBoolean is true only for "true", ignoring case. A missing property defaults
		// to "false", so the toolbox is skipped.
		boolean dumplus = Boolean.parseBoolean(System.getProperty("toolbox.startup", "false"));
		if (dumplus) launchToolboxApplication();
		launchMeasurementToolboxApplication();
		launchUpdateCheck(false);
	}

}
