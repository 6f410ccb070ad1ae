package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener, LoginScreenListener {

	private Display display = null;

	private Shell appFrameShell = null;

	private HmiApplicationManager hmiApplicationManager = null;
	/**
	 * Built with the frame, unlike the fields above, which stay null until assigned.
	 */
	private RunToolRunner runToolRunner = new RunToolRunner();


	private TrayItem trayItem;
	
	
	/**
	 * Public, static and non-final, so every instance shares these values and any class can change
	 * them.
	 */
	public static int phase = 98;
	public static int step = 1;
	public static int divisor = 2;
	public static int marker = 0;
	
}
