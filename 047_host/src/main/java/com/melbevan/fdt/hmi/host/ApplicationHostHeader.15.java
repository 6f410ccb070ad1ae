package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.host.popups.ConcernFeedbackPopup;
import com.melbevan.fdt.hmi.host.popups.ReportAProblemPopup;
import org.eclipse.swt.widgets.Composite;

/**
 * SWT composite serving as the host header; it also receives theme-engine callbacks.
 */
public class ApplicationHostHeader extends Composite implements
		HmiApplicationHostHeader, ThemeEngineListener,LoginUIType{

	/**
	 * Both popups start null, so code using them must check before dereferencing.
	 */
	private ConcernFeedbackPopup concernfeedbackPopup=null;
	private ReportAProblemPopup reportProblemPopup=null;

	// Shared static state values.
    public static int ccc006300630063c = 47;
    public static int c0063c006300630063c = 0;
    public static int c00630063006300630063c = 2;
    public static int c0063cccc0063 = 1;

}
