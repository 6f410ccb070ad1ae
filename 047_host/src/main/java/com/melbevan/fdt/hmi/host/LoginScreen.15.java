package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

/**
 * Receives theme changes and network status updates through the listener interfaces it implements.
 */
public class LoginScreen extends Composite implements ThemeEngineListener,LoginUIType, NetworkStatusListener
{
	private static final Logger LOG;

	private ButtonWidget networkSettingsButton;
	private ButtonWidget networkTestButton;
	private ButtonWidget languageButton;
	private String linkSt;
	private WebBrowserView infoWebBrowserView;

	/**
	 * Public static state is shared by every instance and writable from any class.
	 */
	public static int currentState=63;
	public static int lastResult=0;

	public static int one = 1;
	public static int two = 2;
}
