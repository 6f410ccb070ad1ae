package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * <p/>
 * Concrete HMI Host header
 * <p/>
 */
public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType {

	private Label notificationLabel = null;
	private Label goOnOfflineLabel = null;
	/**
	 * Starts at zero for every new header.
	 */
	private int notificationsCounter = 0;

	/**
	 * Loaded for each header instance during construction, after the Composite superclass
	 * constructor runs and before this class's constructor body.
	 */
	private Image fdrsNotificationsImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");

}
