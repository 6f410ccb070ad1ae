package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.host.popups.ErrorPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkSettingsPopup;
import com.melbevan.fdt.services.licensemanager.LicenseStatus;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * A popup dialog showing license information and allowing the user to add or return a license as required.
 * 
 */
public class LicenseInformationPopup extends ErrorPopup {

	public static final int BUTTON_OK = 0;
	public static final int BUTTON_OK_CLOSE = 1;
	public static final int BUTTON_ADD_LICENSE = 2;
	public static final int BUTTON_RETURN_LICENSE = 3;
	public static final int BUTTON_NETWORK_SETTINGS = 4;
	public static final int BUTTON_REFRESH_LICENSE = 5;
	public static final int BUTTON_VALIDATE_LICENSE = 6;

	private final LicenseStatus licenseStatus;
	private final boolean showRefreshLicenseButton;
	private final boolean showAddLicenseButton;
	private final boolean showReturnLicenseButton;
	private final boolean showValidateLicenseButton;

	/**
	 * This colour belongs to the popup and is released by widgetDisposed, which is hooked up at
	 * the end of the constructor.
	 */
	private Color licenseOkColor = new Color(getDisplay(), 0x30, 0x8d, 0x43);

	/**
	 * Instantiates an LicenseInformationPopup which gives information on whether the licensing is valid and offers
	 * the buttons that fit the license state.
	 * 
	 * @param expirationDate the date the existing license will expire.
	 * @param status the status of the license.
	 * @param _reStartN the number of restarts so far.
	 * @param _reStartTotal the total number of restarts.
	 * @param validate true if user should validate their license
	 */
	public LicenseInformationPopup(final Calendar expirationDate, final LicenseStatus status, final int _reStartN, final int _reStartTotal, final boolean validate) {

		super("fdt.license.information", getPopupManager().getRootComposite(), false);

		licenseStatus = status;
		// A null expiration date leaves the message null when it is passed to createContent.
		String expirationMessage = null;

		if (expirationDate != null) {
			// %s formats the Date with its toString, so the text follows the JVM's default format
			// and time zone.
			expirationMessage = Translator.getMessage("fdt.license.expiration.date") + " " + String.format("%s", expirationDate.getTime());
		}

		createContent(expirationMessage);

		final Composite content = getDialogClientArea().getContentsArea();
		// The four show flags are final, so every branch below must assign all of them exactly
		// once.
		if (status == LicenseStatus.VALID) {
			// Auto-restart applies only while _reStartN is in [0, _reStartTotal); for example, 2
			// of 3 qualifies but 3 of 3 does not, and a total of 0 never does.
			final boolean autoRestart = (_reStartN >= 0) && (_reStartN < _reStartTotal);

			// When validate is set, it takes priority over the auto-restart case.
			if (autoRestart && !validate) {
				showAddLicenseButton = true;
				showRefreshLicenseButton = true;
				showReturnLicenseButton = true;
				showValidateLicenseButton = false;
				// The update message counts restarts from one, so _reStartN of 0 is shown as
				// restart 1.
				final int currentReStart = _reStartN + 1;
				final StyleRange expiry = createStyle(ThemeEngine.getInstance().getColor(ThemeColor.ORANGE));

				addStyledText(content, expiry, String.format(Translator.getMessage("fdt.license.update"), currentReStart));
				addStyledText(content, expiry, Translator.getMessage("fdt.license.expiring.instructions"));
				addStyledText(content, expiry, Translator.getMessage("fdt.license.refresh.warning"));

			} else if (validate) {
				final StyleRange expiry = createStyle(ThemeEngine.getInstance().getColor(ThemeColor.RED));
				showAddLicenseButton = false;
				showRefreshLicenseButton = false;
				showReturnLicenseButton = false;
				showValidateLicenseButton = true;
				// The value is passed as the format argument of the first validation message.
				final int startDay = 7;
				addStyledText(content, expiry, String.format(Translator.getMessage("fdt.license.validate.instructions.1"),
						startDay));
				addStyledText(content, expiry, Translator.getMessage("fdt.license.validate.instructions.2"));
			} else {
				showAddLicenseButton = false;
				showRefreshLicenseButton = false;
				showReturnLicenseButton = true;
				showValidateLicenseButton = true;
				addStyledText(content, createStyle(licenseOkColor), Translator.getMessage("fdt.license.valid"));
			}
		} else {
			final StyleRange expiry = createStyle(ThemeEngine.getInstance().getColor(ThemeColor.RED));
			// A detected windback is handled like an expired license; any other non-valid status
			// falls through to the license-required message.
			if ((status == LicenseStatus.EXPIRED) || (status == LicenseStatus.WINDBACK_DETECTED)) {
				showAddLicenseButton = true;
				showRefreshLicenseButton = true;
				showReturnLicenseButton = false;
				showValidateLicenseButton = false;
				addStyledText(content, expiry, Translator.getMessage("fdt.license.expired.instructions"));
				addStyledText(content, expiry, Translator.getMessage("fdt.license.refresh.continue"));
			} else {
				showAddLicenseButton = true;
				showRefreshLicenseButton = false;
				showReturnLicenseButton = false;
				showValidateLicenseButton = false;
				addStyledText(content, expiry, Translator.getMessage("fdt.license.license.required"));
				addStyledText(content, expiry, Translator.getMessage("fdt.obtain.license.instructions"));
			}
		}

		createButtonArea();

		finalisePopup(getPopupManager().getRootComposite());

		// Without this listener, licenseOkColor would never be disposed.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				LicenseInformationPopup.this.widgetDisposed();
			}
		});

	}

	/**
	 * Creates and returns a style object to be used in the popup content area.
	 * 
	 * @param colour the foreground colour to be used.
	 * @return the style object.
	 */
	private StyleRange createStyle(final Color colour) {
		final StyleRange style = new StyleRange();
		style.font = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
		style.foreground = colour;

		return style;
	}

	/**
	 * Add some styled text to the content of the popup.
	 * 
	 * @param content the area in which the content is to be added.
	 * @param style the style to be applied.
	 * @param text the actual text to be added.
	 */
	private void addStyledText(final Composite content, final StyleRange style, final String text) {

		final StyledText newDisplay = new StyledText(content, SWT.WRAP);

		newDisplay.setText(text);
		newDisplay.setEditable(false);

		// The same StyleRange is passed for several lines of text, so its range is reset each time
		// to cover exactly this widget's text.
		style.start = 0;
		style.length = newDisplay.getText().length();
		newDisplay.setStyleRange(style);
	}

	/**
	 * Called when the popup dialog is disposed of; releases the colour it created.
	 */
	private void widgetDisposed() {

		licenseOkColor.dispose();
	}

	/**
	 * Creates the contents of the button area - the area on the bottom of the dialog, providing different buttons for
	 * different licensing scenarios.
	 */
	private void createButtonArea() {

		// Note that these are not set as default buttons.
		createButtonAreaWithSetMarginWidth(5, 0);
		ButtonWidget button;

		// Network settings is always offered and does not close this popup; the modal child takes
		// this popup as its parent so the user returns here.
		button = createButton(SWT.LEFT, "settings.network");
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent event) {
				setUserSelection(BUTTON_NETWORK_SETTINGS);
				final NetworkSettingsPopup popup = new NetworkSettingsPopup();
				popup.setParentBasePopup(LicenseInformationPopup.this);
				popup.doModal();
			}
		});

		if (showRefreshLicenseButton) {
			button = createButton(SWT.LEFT, "fdt.refresh.license");
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent event) {
					setUserSelection(BUTTON_REFRESH_LICENSE);
					// Close the pop-up.
					dispose();
				}
			});
		}

		if (showValidateLicenseButton) {
			button = createButton(SWT.LEFT, "fdt.validate.license");
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent event) {
					setUserSelection(BUTTON_VALIDATE_LICENSE);
					// Close the pop-up.
					dispose();
				}
			});
		}

		if (showAddLicenseButton) {
			button = createButton(SWT.LEFT, "fdt.obtain.license");
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent event) {
					setUserSelection(BUTTON_ADD_LICENSE);
					// Close the pop-up.
					dispose();
				}
			});
		}

		if (showReturnLicenseButton) {
			button = createButton(SWT.LEFT, "fdt.return.license");
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent event) {
					setUserSelection(BUTTON_RETURN_LICENSE);
					// Close the pop-up.
					dispose();
				}
			});
		}

		// The last button reads "exit" when the license is not valid or needs validation.
		boolean temp = (licenseStatus != LicenseStatus.VALID);
		// With the flags set above, the right-hand button reads OK only in the valid auto-restart
		// case; every other state, including a plain valid license, gets exit.
		temp |= showValidateLicenseButton;
		final boolean showExit = temp;
		button = createButton(SWT.RIGHT, showExit ? "fdt.exit" : "fdt.ok");

		// Mark it as the default button.
		final int state = showExit ? BUTTON_OK_CLOSE : BUTTON_OK;
		// The right-hand button reports its choice through the default strategy rather than a
		// mouse listener; state is fixed once here for that callback.
		button.setDefaultStrategy(new DefaultStrategy() {
			@Override
			public void doDefaultStrategy() {
				setUserSelection(state);
				dispose();
			}
		});

	}
}
