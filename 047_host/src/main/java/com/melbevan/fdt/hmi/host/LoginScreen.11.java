package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LoginScreen extends Composite implements ThemeEngineListener,
		LoginUIType, NetworkStatusListener {

	private final ThemeEngine themeEngine;
	private final List<Label> labels = new ArrayList<Label>();
	private AutoCompleteText userNameText;
	private Text passwordTextField;
	private ButtonWidget loginButton;

	private final LoginService loginService;
	/**
	 * Static, so shared by every LoginScreen instance; set only through
	 * complexToolHasBeenRun(String).
	 */
	private static boolean complexToolHasBeenRun=false;
	private static String complexToolId;

	@Override
	public LoginService getLoginService() {
		return loginService;
	}

	private void setLoginButtonState() {
		boolean state = true;

		String passwordText = passwordTextField.getText();

		// The button is enabled only when both fields hold text; a field of spaces still counts as
		// filled.
		if (passwordText.isEmpty() || userNameText.getText().isEmpty()) {
			state = false;

		}
		loginButton.setEnabled(state);
	}

	@Override
	public void themeChanged(ThemeEngineEvent event) {
		setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
		setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));

		// Only labels held in this list are recolored.
		Iterator<Label> labelIt = labels.iterator();

		while (labelIt.hasNext()) {
			Label label = labelIt.next();
			label.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
			label.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		}

		// Re-lays out all descendants as well, not just this composite.
		layout(true, true);

	}

	/**
	 * Starts a new thread on every call and returns at once.
	 */
	public void checkSubscriptionDetails(){
		HmiThread huThreadAir = new HmiThread(new Runnable() {


			public void run(){
				LoginScreen.access$1900(LoginScreen.this);

			}
		}, "checkSubscriptionDetails");

		huThreadAir.start();
	}

	/**
	 * A later call overwrites the stored id, and nothing in this class clears the flag.
	 */
	public static void complexToolHasBeenRun(String toolId) {
		complexToolHasBeenRun = true;
		complexToolId = toolId;

	}

	public void checkEtisCall(){
		HmiThread huThreadEtis = new HmiThread(new Runnable() {


			public void run(){
				try {
					LoginScreen.access$2000(LoginScreen.this);
				} catch (InterruptedException e) {
					LoginScreen.access$900().error("error thrown trying to call etis thread", e);
				}

			}
		}, "checkEtisCall");

		huThreadEtis.start();
	}

}
