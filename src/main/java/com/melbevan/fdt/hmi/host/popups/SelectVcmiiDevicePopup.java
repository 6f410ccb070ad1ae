/*
 * Shows a dialog where the user picks a diagnostic interface device, with device sections built by
 * a SelectDeviceBasePopup delegate, a "show device explorer on login" checkbox and OK/Cancel
 * buttons. OK runs on a background HmiThread that shows a busy screen, saves the checkbox
 * preference, validates the selection and applies new settings only after acquiring the meta
 * baton. It then passes UI work back to the display thread and notifies the listener. On success
 * the popup closes after a delay; on failure it shows a connection-type-specific error. Cancel
 * saves the preference, stops the USB check timer, disposes the popup and reports false to the
 * listener.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.SoftwareVersionCheck;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.VerifyVCISupport;
import com.melbevan.otx.services.vehicle.exception.FDCANRequiredException;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectVcmiiDevicePopup extends DialogPopup implements SelectDeviceScreen {

	static final Logger LOG = LoggerFactory.getLogger(SelectVcmiiDevicePopup.class);

	/**
	 * Delegate that builds the device rows and holds the selection state; every device query and
	 * settings step in this class goes through it.
	 */
	private SelectDeviceBasePopup basePopup = null;

	/**
	 * Loaded once in the constructor; stays null if loading failed, in which case the checkbox
	 * starts unchecked and saveUserPreferences never writes.
	 */
	private UserPreferences userPreferences;

	private Button showDeviceExplorerOnLoginCheckBox;

	private ButtonWidget doneButton;

	private ButtonWidget cancelButton;

	private SelectDeviceScreenListener listener;

	/**
	 * True until the first wireless failure, so that failure gets the longer new-dongle message
	 * and later ones get the shorter retry message.
	 */
	private boolean isNewWirelessConnection = true;

	/**
	 * Daemon timer passed to the wireless dongle status row, so it cannot keep the JVM alive;
	 * cancelled on OK or Cancel.
	 */
	private Timer usbCheckTimer = null;

	/**
	 * Set by the caller; when it is missing or disposed, a successful OK runs the MEB vehicle
	 * check instead of disposing the parent.
	 */
	private BasePopup parentBasePopup;


	public SelectVcmiiDevicePopup() {
		super(new SelectVcmiiDevicePopupOptions());
		// The buttons area must be fetched before the delegate is built, because the delegate
		// takes it as a constructor argument.
		buttonsArea = this.getDialogClientArea().getButtonsArea();
		basePopup = new SelectDeviceBasePopup(this, this.getDisplay(), fieldLabelFont, theme, buttonsArea);
		Font fontLargeHeader = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
		
		// Forwards this popup's dispose event to the delegate.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				basePopup.widgetDisposed(e);
			}
		});

		basePopup.generateDataModel();

		basePopup.setContentsArea(this.getDialogClientArea().getContentsArea());
		LOG.debug("Building contents area");
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		// One column with 12-pixel margins and spacing, scaled for the screen's DPI.
		gl.marginHeight = DisplayScaling.scaleToDpiY(12);
		gl.marginWidth = DisplayScaling.scaleToDpiX(12);
		gl.verticalSpacing = DisplayScaling.scaleToDpiY(12);
		gl.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
		basePopup.getContentsArea().setLayout(gl);

		LOG.debug("show select device");

		// A section is added only for each device type the delegate reports as present, in this
		// fixed order, so absent types leave no empty rows.
		if (basePopup.isVcmiiPresent()) {
			basePopup.addVcmiiButtonsAndLabels(fontLargeHeader, null);
		}
		if (basePopup.isVcmmPresent()) {
			basePopup.addVcmmButtonsAndLabels(fontLargeHeader, null);
		}
		if (basePopup.isVcmiiiPresent()) {
			basePopup.addVcmiiiButtonsAndLabels(fontLargeHeader, null);
		}
		if (basePopup.isJ2534Present()) {
			basePopup.addJ2534Buttons(null);
		}

		retrieveUserPreferences();
		usbCheckTimer = new Timer(true);
		basePopup.addwirelessdongleStatus(usbCheckTimer);
		basePopup.addSwitchWirelessButton(null);
		// Falls back to false when preferences could not be loaded.
		boolean showDeviceExplorerOnLogin = userPreferences != null && userPreferences.isShowDeviceExplorerOnLogin();

		// The field is created unselected; its selection flips on mouse down only, so one click
		// toggles it once.
		showDeviceExplorerOnLoginCheckBox = basePopup.addSelectableandClickableField(false,
				Translator.getMessage("settings.show.device.manager"), null, null, new MouseListener() {
					@Override
					public void mouseUp(MouseEvent event) {
					}
					@Override
					public void mouseDoubleClick(MouseEvent event) {
					}
					@Override
					public void mouseDown(MouseEvent event) {
						showDeviceExplorerOnLoginCheckBox.setSelection(!showDeviceExplorerOnLoginCheckBox.getSelection());
					}
				},
				false);

		// The stored preference is applied after creation because the helper above always starts
		// the box unselected.
		showDeviceExplorerOnLoginCheckBox.setSelection(showDeviceExplorerOnLogin);

		addCommandButtons();
		// Packing sizes the dialog to its contents before it is raised above the root composite
		// and repositioned.
		this.pack();
		this.moveAbove(this.getPopupManager().getRootComposite());
		this.reposition();

	}

	/**
	 * Does nothing when there is no buttons area. OK acts through a default strategy; Cancel acts
	 * on mouse down.
	 */
	private void addCommandButtons() {
		if (buttonsArea != null) {
			RowLayout bl = new RowLayout();
			buttonsArea.setLayout(bl);

			doneButton = new ButtonWidget(buttonsArea, SWT.NONE);
			doneButton.setText(Translator.getMessage("fdt.ok"));
			doneButton.setVisible(true);
			doneButton.setEnabled(true);
			RowData rowData = new RowData();
			rowData.width = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
			doneButton.setLayoutData(rowData);

			cancelButton = new ButtonWidget(buttonsArea, SWT.NONE);
			cancelButton.setText(Translator.getMessage("fdt.cancel"));
			cancelButton.setVisible(true);
			cancelButton.setEnabled(true);
			RowData rowData1 = new RowData();
			rowData1.width = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
			cancelButton.setLayoutData(rowData1);

			doneButton.setDefaultStrategy(new DefaultStrategy() {

				@Override
				public void doDefaultStrategy() {
					// The baton, version check and settings steps can block, so they run off the
					// UI thread, and every widget change is sent back through syncExec or
					// asyncExec.
					new HmiThread(new Runnable() {

						@Override
						public void run() {

							// Locking on the popup makes repeated OK runs take turns, and each run
							// does nothing once the popup is disposed.
							synchronized (SelectVcmiiDevicePopup.this) {
								if (!SelectVcmiiDevicePopup.this.isDisposed()) {
									// syncExec makes sure the busy screen is showing before the
									// long steps start.
									DisplayUtils.syncExec(new Runnable() {

										@Override
										public void run() {
											basePopup.openBusyScreen(null);
										}
									});
									boolean newSettingsApplied = false;
									saveUserPreferences();
									basePopup.validateData();
									basePopup.setPendingDevice(false);

									try {
										if (basePopup.isUseVcmm()) {
											new SoftwareVersionCheck().compareMLVersionInDeviceWithPC(basePopup);
										}
										// Settings are applied only when the meta baton is
										// acquired; otherwise newSettingsApplied stays false and
										// the failure branch runs.
										boolean batonAcquired = BatonManager.acquireMetaBaton();
										BasePopup parentPopup = getParentBasePopup();
										if (batonAcquired) {
											newSettingsApplied = basePopup.applyNewSettings();
										}
										if (newSettingsApplied) {
											// A wireless selection that passes the connection
											// check while no dongle is attached counts as a
											// failure. The popup stays open, device flags are
											// reset, and the OK button is released.
											if (basePopup.isWireless() && basePopup.checkVciDeviceConnection()
													&& !SelectDeviceBasePopup.isWirelessDongleAttached()) {
												DisplayUtils.asyncExec(new Runnable() {
													@Override
													public void run() {
														try {
															checkFailedDeviceConnectionType();
															// Only one flag is set, with priority VCMIII, then
															// VCMII, then VCMM. For example, if VCMIII and VCMII
															// both report in use, only isUseVCMIII is passed as
															// true.
															boolean isUseVCMIII = false, isUseVCMII = false, isUseVCMM = false;
															if (basePopup.isUseVcmiii()) {
																isUseVCMIII = true;
															} else if (basePopup.isUseVcmii()) {
																isUseVCMII = true;
															} else if (basePopup.isUseVcmm()) {
																isUseVCMM = true;
															}
															basePopup.setDeviceSettingStatus(isUseVCMIII, isUseVCMII,
																	isUseVCMM, false, false);
															basePopup.validateData();
															basePopup.removePendingDevice();
															doneButton.setDepressed(false);
														} catch (Exception e) {
															LOG.error("UI update failed", e);
														}
													}
												});
											} else {
												// Success marks the device as pending, then closes
												// the popup after the delay in processDelay.
												DisplayUtils.asyncExec(new Runnable() {
													@Override
													public void run() {
														if (isDisposed()) {
															return;
														}
														basePopup.setPendingDevice(true);
														Display display = getShell().getDisplay();
														processDelay(display, parentPopup);
													}

												});
											}
										} else {
											// Settings not applied: shows the error, drops the
											// pending device and clears the timer field.
											DisplayUtils.asyncExec(new Runnable() {
												@Override
												public void run() {
													checkFailedDeviceConnectionType();
													basePopup.removePendingDevice();
													usbCheckTimer = null;
												}
											});
										}
										// The listener hears about both outcomes; the two string
										// arguments are fixed text here.
										if (listener != null) {
											if (!newSettingsApplied) {
												LOG.debug("User cancelled the Device explorer device selection");
											}
											listener.onClose(newSettingsApplied, "Not needed", "Not Needed");
										}
									} catch (InterruptedException e) {
										// Restores the interrupt flag so callers further up the
										// thread can still see it.
										Thread.currentThread().interrupt();
										LOG.error("Error while connecting device", e);
										basePopup.closeBusyScreen();
									}
									// The timer is stopped and the busy screen closed at the end
									// of every run, including the interrupted one.
									if (usbCheckTimer != null) {
										usbCheckTimer.cancel();
									}
									basePopup.closeBusyScreen();
								}
							}
						}
					}).start();
				}
			});

			// Cancel disposes the popup before notifying the listener, and always reports false
			// with null strings.
			cancelButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent event) {
					saveUserPreferences();
					if (usbCheckTimer != null)
						usbCheckTimer.cancel();
					dispose();
					if (listener != null) {
						listener.onClose(false, null, null);
					}
				}
			});

		}
	}

	/**
	 * After 500 ms on the display thread, disposes this popup if still live. If VCMII is in use or
	 * there is no live parent, it runs the MEB check; otherwise it disposes the parent.
	 */
	private void processDelay(Display display, final BasePopup parentPopup) {
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					SelectVcmiiDevicePopup.this.dispose();
				}
				if (basePopup.isUseVcmii() || parentPopup == null || parentPopup.isDisposed()) {
					checkMEBVehicle(parentPopup);
				} else {
					parentPopup.dispose();
				}
			}
		});
	}
	
	/**
	 * Acts only when the current vehicle is flagged as MEB. An FDCANRequiredException from the
	 * support check closes the busy screen and, if there is no live parent, shows the
	 * unsupported-interface popup modally.
	 */
	private void checkMEBVehicle(final BasePopup parentPopup) {
		VehicleData vehicle = GetCurrentVehicle.getCurrentVehicle();
		if( vehicle != null && vehicle.isMEBVehicle()) {
			try {
				CommandHelper.getCommandInvoker().invoke(new VerifyVCISupport());
			} catch (FDCANRequiredException e) {
				basePopup.closeBusyScreen();
				DisplayUtils.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (parentPopup == null || parentPopup.isDisposed()) {
							UnsupportedVCIPopup popup = new UnsupportedVCIPopup();
							popup.initializeComponents();
							popup.doModal();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Picks exactly one error message, testing in order: wired non-J2534, wireless, a non-J2534
	 * selection with a J2534 device list present, and finally J2534. Each branch closes the busy
	 * screen before its modal popup.
	 */
	private void checkFailedDeviceConnectionType() {
		String errorTitle = Translator.getMessage("keystateManager.popup");
		String errorMessage[];
		String okButton = "fdt.ok";
		if (!basePopup.isWireless() && !basePopup.isUseJ2534()) {
			LOG.info("Unable to obtain Wired Connection");
			basePopup.closeBusyScreen();
			errorMessage = new String[] { Translator.getMessage("device.manager.wired.device.failed") };
			SimplePopup errorPopup = new SimplePopup(errorTitle, errorMessage, okButton, true);
			errorPopup.doModal();
		} else if (basePopup.isWireless()) {
			if (isNewWirelessConnection) {
				LOG.info("Unable to obtain Wireless Connection");
				basePopup.closeBusyScreen();
				errorMessage = new String[] { Translator.getMessage("unable.obtain.device.connection") + "\n"
						+ Translator.getMessage("wireless.failed.new.dongle.message2") + "\n\n"
						+ Translator.getMessage("device.manager.new.wireless.device.connection.failed1") + "\n"
						+ Translator.getMessage("device.manager.new.wireless.device.connection.failed2") };
				SimplePopup errorPopup = new SimplePopup(errorTitle, errorMessage, okButton, true, true);
				errorPopup.doModal();
				isNewWirelessConnection = false;
			} else {
				LOG.info("Unable to obtain Wireless Connection");
				basePopup.closeBusyScreen();
				errorMessage = new String[] { Translator.getMessage("device.manager.wireless.device.failed") + "\n\n"
						+ Translator.getMessage("wireless.failed.new.dongle.message1") + "\n"
						+ Translator.getMessage("wireless.failed.new.dongle.message2") };
				SimplePopup errorPopup = new SimplePopup(errorTitle, errorMessage, okButton, true, true);
				errorPopup.doModal();
			}
		} else if (!basePopup.isUseJ2534() && basePopup.getListJ2534Devices() != null) {
			LOG.info("Unable to obtain device connection");
			basePopup.closeBusyScreen();
			errorMessage = new String[] { Translator.getMessage("device.manager.vci.device.connection.failed") };
			SimplePopup errorPopup = new SimplePopup(errorTitle, errorMessage, okButton, true);
			errorPopup.doModal();
		} else {
			LOG.info("Unable to obtain J2534 Connection");
			basePopup.closeBusyScreen();
			errorMessage = new String[] { Translator.getMessage("device.manager.J2534.connection.failed") };
			SimplePopup errorPopup = new SimplePopup(errorTitle, errorMessage, okButton, true);
			errorPopup.doModal();
		}
	}

	/**
	 * On UserServiceException it only logs, leaving userPreferences unchanged, which is null on
	 * the first load.
	 */
	public void retrieveUserPreferences() {
		try {
			userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
		} catch (UserServiceException e) {
			LOG.error("There was a problem with user preferences.", e);
		}
	}
	
	
	
	/**
	 * Runs on the default display's thread through syncExec because it is called both from the
	 * background OK thread and from the Cancel handler. It writes only when preferences exist, the
	 * checkbox is not disposed and its selection differs from the stored value. The in-memory
	 * preferences are updated before the save command is invoked.
	 */
	private void saveUserPreferences() {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				boolean savedShowDeviceExplorer = userPreferences != null && userPreferences.isShowDeviceExplorerOnLogin();
				if (userPreferences != null && !showDeviceExplorerOnLoginCheckBox.isDisposed()) {
					if (savedShowDeviceExplorer != showDeviceExplorerOnLoginCheckBox.getSelection()) {
						try {
							userPreferences.setShowDeviceExplorerOnLogin(showDeviceExplorerOnLoginCheckBox.getSelection());
							CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences));
						} catch (CommandInvokerException | UserServiceException e) {
							LOG.error("There was a problem with user preferences.", e);
						}
					}
				}

			}
		});
	}

	@Override
	public void setParentBasePopup(BasePopup parentBasePopup) {
		this.parentBasePopup = parentBasePopup;
	}

	public BasePopup getParentBasePopup() {
		return parentBasePopup;
	}

	/**
	 * Supplies the translated title and a visible header to the DialogPopup constructor.
	 */
	private static class SelectVcmiiDevicePopupOptions extends DialogPopupOptions {
		public SelectVcmiiDevicePopupOptions() {
			setTitle(Translator.getMessage("settings.vcmii.title"));
			setHeaderVisible(true);
		}
	}

	/**
	 * The listener is optional; while it is null, neither OK nor Cancel sends a close callback.
	 */
	@Override
	public void setListener(SelectDeviceScreenListener listener) {
		this.listener = listener;
	}
}
