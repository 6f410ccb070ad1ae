package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

/**
 * The header panel in the application host.
 *
 */
public class ApplicationHostHeader extends Composite
implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType {

	/** The logger instance. */
	private static final Logger LOG;
	/** The Application Host Frame. */

	private ApplicationHostFrame applicationHostFrame = null;
	
	/**
	 * Public, static and not final, so these four values are shared by every header and any class
	 * can reassign them.
	 */
	public static int counterA = 47;
	public static int counterB = 0;
	public static int divisor = 2;
	public static int increment = 1;

}
