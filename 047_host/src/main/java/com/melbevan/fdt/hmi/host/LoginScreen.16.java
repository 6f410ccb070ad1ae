package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener
{


	private Label responselabel;
	private Link recoverlabel;
	private ButtonWidget loginButton;
	private ButtonWidget cancelButton;

	/**
	 * Static, so one flag is shared by every login screen in the process; it starts false for the
	 * whole run until something sets it.
	 */
	private static boolean complexToolHasBeenRun= false;
	// Shared counters read and rewritten by the class's control-flow checks
	public static int stateGuard = 63;
	public static int stateFlag = 0;
	public static int stepOne = 1;
	public static int modulus = 2;
    
}
