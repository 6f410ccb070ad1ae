/*
 * Builds and runs the device-choice area of a settings popup: three device types, each with a
 * wired and a wireless choice, plus a J2534 option with a device combo and a switch-wireless
 * toggle. generateDataModel creates the helper that makes the widgets and seeds the selection
 * flags, so it and setContentsArea must run before any add method. Each click rewrites the flags
 * through setDeviceSettingStatus, and validateData then copies them onto every button. A separate
 * status row looks for a USB wireless dongle with a PowerShell query, once at start and then on a
 * ten-second timer, and updates an icon, a text and a dongle picture when the result changes.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.device.management.J2534DeviceOption;
import com.melbevan.fdt.hmi.host.device.management.SelectVcmiiDevicePopuputil;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.IOException;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectDeviceBasePopup{
	
	private static final Logger LOG = LoggerFactory.getLogger(SelectDeviceBasePopup.class);
	/**
	 * Chooses which wireless help popup opens: when null, showWirelessPopup opens a free-floating
	 * popup instead. The periodic dongle check also tests it for disposal.
	 */
	private BasePopup parentPopup;
	private VciSettings vciSettings = new VciSettings();
	private Button useVcmiiiWiredButton;
	private Button useVcmiiiWirelessButton;
	private Button useVcmiiWiredButton;
	private Button useVcmiiWirelessButton;
	private Button useVcmmWiredButton;
	private Button useVcmmWirelessButton;
	private Button useJ2534Button;
	private Button switchWirelessButton;
	/**
	 * Selection model. Every click handler sets exactly one use flag, and isWireless picks between
	 * the wired and wireless button of that device.
	 */
	private boolean isWireless;
	private boolean useVcmiii;
	private boolean useVcmii;
	private boolean useVcmm;
	private boolean useJ2534;
	/**
	 * Presence flags come only from the helper in generateDataModel. isJ2534Present also decides
	 * whether validateData touches the J2534 controls.
	 */
	private boolean isJ2534Present;
	private boolean isVcmmPresent;
	private boolean isVcmiiPresent;
	private boolean isVcmiiiPresent;
	private List<J2534DeviceOption> deviceChoices;
	private Combo listJ2534Devices;
	/**
	 * Flipped by the switch-wireless button and passed to applyNewSettings. It is reset to false
	 * each time the data model is regenerated.
	 */
	private boolean switchWireless;
	private Composite contentsArea;
	/**
	 * Created lazily by createWirelessQuestionLabel and shared by every help label. widgetDisposed
	 * releases it together with toggleViewImage.
	 */
	private Cursor handCursor;
	private Image toggleViewImage;
	private Display display;
	private Font fieldLabelFont;
	private Composite buttonsArea;
	private Theme theme;
	/**
	 * Created in generateDataModel. Every add method, the busy-screen calls and applyNewSettings
	 * dereference it, so they need generateDataModel to have run first.
	 */
	private SelectVcmiiDevicePopuputil selectVcmiiDevicePopuputil;
	/**
	 * Last dongle result shown on screen. It is read and written under this object's lock, so the
	 * periodic check repaints only when the result changes.
	 */
	private boolean lastKnownStatus = false;
	/**
	 * Label from the helper that setActiveDevice marks green. removeActiveDevice hides it when the
	 * connection drops or a pending device becomes active.
	 */
	private Label activeDeviceLabel;
	/**
	 * Label of the currently selected button, kept by setPendingDevice so that removePendingDevice
	 * can clear it later.
	 */
	private Label pendingLabel;
		private static boolean setActive = false;
		/**
		 * Model token parsed from the device query. It is static and volatile because background
		 * threads write it and updateDongleImage reads it on the UI thread, and every instance
		 * shares it. Null means no dongle is known.
		 */
		private static volatile String dongleModelName;
		/**
		 * Picture label at the start of the dongle status row. It is null until
		 * addwirelessdongleStatus builds the row.
		 */
		private Label usbLabel;
		private Image imageGreen;
		private Image imageRed;
		private Image imageGrey;
		/**
		 * Scaled dongle picture currently on usbLabel, kept so widgetDisposed can release it.
		 */
		private Image dongleImage;
	
	/**
	 * Constructor.
	 */
	public SelectDeviceBasePopup(BasePopup aParentPopup,Display display, Font fieldLabelFont, Theme theme,Composite buttonsArea) {
		// Only stores references. No widgets and no helper are created here, so generateDataModel
		// must follow before any add method.
		super();
		this.display=display;
		this.fieldLabelFont=fieldLabelFont;
		this.theme=theme;		
		this.buttonsArea=buttonsArea;
		this.parentPopup=aParentPopup;
	}
	
	//method to generate Model for the SelectDevice
	public void generateDataModel(){
		// The helper gets this instance so it can call back into it. A new helper replaces the old
		// one on every call.
		selectVcmiiDevicePopuputil=new SelectVcmiiDevicePopuputil(this,display);
		selectVcmiiDevicePopuputil.generateDataModeldevice();
		//from selectVcmiiDeviceUtilPopup
		 this.isWireless=selectVcmiiDevicePopuputil.isWireless();
		 this.useVcmiii=selectVcmiiDevicePopuputil.isUseVcmiii();
		 this.useVcmii=selectVcmiiDevicePopuputil.isUseVcmii();
		 this.useVcmm=selectVcmiiDevicePopuputil.isUseVcmm();
		 this.useJ2534=selectVcmiiDevicePopuputil.isUseJ2534();
		 this.isJ2534Present=selectVcmiiDevicePopuputil.isJ2534Present();
		 this.isVcmmPresent=selectVcmiiDevicePopuputil.isVcmmPresent();
		 this.isVcmiiPresent=selectVcmiiDevicePopuputil.isVcmiiPresent();
		 this.isVcmiiiPresent=selectVcmiiDevicePopuputil.isVcmiiiPresent();
		 this.isJ2534Present=selectVcmiiDevicePopuputil.isJ2534Present();
		 this.deviceChoices=selectVcmiiDevicePopuputil.getDeviceChoices();
		 // Regenerating the model always drops a pending switch-wireless choice.
		 switchWireless=false;
	}
	
	public VciSettings getVciSettings() {
		return vciSettings;
	}

	public Font getFieldLabelFont() {
		return fieldLabelFont;
	}

	public Theme getTheme() {
		return theme;
	}

	public Combo getListJ2534Devices() {
		return listJ2534Devices;
	}
	
	/**
	 *Refreshes the device selection controls with the data model values
	 */
	public void validateData() {
				// A button is selected only when its device flag is set and the wireless flag
				// matches its variant. Example: useVcmii true and isWireless true select only the
				// VCMII wireless button and clear the other five. The null checks cover groups
				// that were never built.
				final Runnable changeControlEnables = new Runnable() {
					@Override
					public void run() {
						//Device Selection Buttons	
						if(useVcmiiWiredButton!=null && !useVcmiiWiredButton.isDisposed()){
							useVcmiiWiredButton.setSelection(isUseVcmii()&&!isWireless());
						}
						if(useVcmiiWirelessButton!=null && !useVcmiiWirelessButton.isDisposed()){
							useVcmiiWirelessButton.setSelection(isUseVcmii()&&isWireless());
						}
						if(useVcmiiiWiredButton!=null && !useVcmiiiWiredButton.isDisposed()){
							useVcmiiiWiredButton.setSelection(isUseVcmiii()&&!isWireless());
						}
						if(useVcmiiiWirelessButton!=null && !useVcmiiiWirelessButton.isDisposed()){
							useVcmiiiWirelessButton.setSelection(isUseVcmiii()&&isWireless());
						}
						if(useVcmmWiredButton!=null && !useVcmmWiredButton.isDisposed()){
							useVcmmWiredButton.setSelection(isUseVcmm()&&!isWireless());
						}
						if(useVcmmWirelessButton!=null && !useVcmmWirelessButton.isDisposed()){
							useVcmmWirelessButton.setSelection(isUseVcmm()&&isWireless());
						}
						
						// J2534 controls change only when a J2534 device is present. The combo is
						// shown and enabled together with its button, so deselecting J2534 hides
						// the device list.
						if(isJ2534Present()){
							if(useJ2534Button!=null && !useJ2534Button.isDisposed() 
									&& listJ2534Devices!=null && !listJ2534Devices.isDisposed()){
								useJ2534Button.setSelection(isUseJ2534());
								listJ2534Devices.setVisible(isUseJ2534());
								listJ2534Devices.setEnabled(isUseJ2534());
							}
						}

						// Relayout so that controls shown or hidden above reflow in the button
						// area.
						if(!buttonsArea.isDisposed()){
						buttonsArea.layout(false);
						buttonsArea.redraw();
						}

						}
				}; 

		// The refresh touches widgets, so it goes through DisplayUtils.syncExec instead of running
		// in place. Click handlers and other callers can therefore use validateData the same way.
		DisplayUtils.syncExec(changeControlEnables);
	}
	
	/**
	 * Create the VCMII buttons and the labels
	 *
	 * @param groupFont
	 * @param backgroundColor
	 */
	public void addVcmiiButtonsAndLabels(Font groupFont, Color backgroundColor){
		// Builds a group header, a bordered one-column box and, inside it, a wired row and a
		// wireless row. The contents area and the helper are used directly, so setContentsArea and
		// generateDataModel must come first.
		Label vcmiiLabel = new Label(this.getContentsArea(), SWT.CENTER);
		vcmiiLabel.setText(Translator.getMessage("settings.choosedevice.vcmii"));
		vcmiiLabel.setFont(groupFont);
		if (backgroundColor != null) {
			vcmiiLabel.setBackground(backgroundColor);
		}

		Composite vcmiiComposite = new Composite(this.getContentsArea(), SWT.BORDER);
		final GridLayout vcmiiCompositeLayout = new GridLayout();
		vcmiiCompositeLayout.numColumns = 1;
		vcmiiCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		vcmiiCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		vcmiiCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		vcmiiCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		vcmiiComposite.setLayout(vcmiiCompositeLayout);
		if (backgroundColor != null) {
			vcmiiComposite.setBackground(backgroundColor);
		}

		// Two-column row. The same layout object is reused for the wireless row below, so a change
		// here changes both rows.
		Composite wiredComposite = new Composite(vcmiiComposite, 0);
		final GridLayout wiredCompositeLayout = new GridLayout();
		wiredCompositeLayout.numColumns = 2;
		wiredCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		wiredCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		wiredCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		wiredCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		wiredComposite.setLayout(wiredCompositeLayout);
		if (backgroundColor != null) {
			wiredComposite.setBackground(backgroundColor);
		}

		// Selection and mouse-down both make VCMII the only device, wired, then refresh every
		// button. Both routes give the same state, so whichever event fires first is enough.
		useVcmiiWiredButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(wiredComposite, true,Translator.getMessage("fdt.wired"), backgroundColor, new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setDeviceSettingStatus(false,true, false,false, false);
						validateData();
					}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			}, new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				setDeviceSettingStatus(false, true, false, false, false);
				validateData();
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		}, true);
		// Initial state comes from the data model, before any click.
		useVcmiiWiredButton.setSelection(isUseVcmii() && !isWireless());
		//Set active device and set active label
		if(isUseVcmii()  && !isWireless()){
			if (this.checkVciDeviceConnection()&&!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)) ) {
				setActiveDevice();
			}
		}

		final Composite wirelessComposite = new Composite(vcmiiComposite, 0);
		wirelessComposite.setLayout(wiredCompositeLayout);
		if (backgroundColor != null) {
			wirelessComposite.setBackground(backgroundColor);
		}
		useVcmiiWirelessButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(wirelessComposite, true,
				Translator.getMessage("fdt.wireless"), backgroundColor, new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Same as the wired handlers, but with the wireless flag set.
						setDeviceSettingStatus(false,true, false,true, false);
						validateData();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}

				}, new MouseListener() {

					@Override
					public void mouseDoubleClick(MouseEvent e) {

					}

					@Override
					public void mouseDown(MouseEvent e) {
						setDeviceSettingStatus(false, true, false, true, false);
						validateData();

					}

					@Override
					public void mouseUp(MouseEvent e) {

					}
				}, true);
		useVcmiiWirelessButton.setSelection(isUseVcmii() && isWireless());
		//Set active device and set active label
		if(isUseVcmii() && isWireless()) {
			// The wireless branch tests only the VCI connection, not the FAKE_CONNECTION property.
			if (this.checkVciDeviceConnection()) {
				setActiveDevice();
			}
		}
		// Create The Wireless help label
		this.createWirelessQuestionLabel(wirelessComposite, backgroundColor);
	}

	/**
	 * Shows the Active or Pending label next to the selected device button.
	 */
	public void setPendingDevice(boolean active){
		// Runs synchronously on the default display's UI thread, so the caller waits until the
		// label is updated.
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run(){
				String labelMessage ="";
				// The label goes next to whichever button getSelectedDeviceButton finds first.
				// Nothing changes when no button is selected.
				org.eclipse.swt.widgets.Button selectedButton = getSelectedDeviceButton();
				
					if(selectedButton != null && !selectedButton.isDisposed()){
						// The helper supplies the label for this button. Keeping it in the field
						// lets removePendingDevice clear the same label later.
						pendingLabel = selectVcmiiDevicePopuputil.getPendingLabelForButton(selectedButton);
						RowData layoutData = new RowData();
						// Fixed height of 15, scaled to the screen's vertical DPI, for a row
						// layout.
						layoutData.height = DisplayScaling.scaleToDpiY(15);

						pendingLabel.setText(labelMessage);
						pendingLabel.setLayoutData(layoutData);

						if(!pendingLabel.isDisposed()){
							String labelText = "";
							// Active removes the separate active label, so only one green marker
							// shows and the label turns green. Otherwise it turns yellow for
							// pending.
							if (active) {
								removeActiveDevice();
								labelText = Translator.getMessage("active.text");
								pendingLabel.setBackground(Display.getCurrent().getSystemColor(
										SWT.COLOR_GREEN));
							}
							else {// set Status as pending
								labelText = Translator.getMessage("pending.text");
								pendingLabel.setBackground(Display.getCurrent().getSystemColor(
										SWT.COLOR_YELLOW));
							}

							pendingLabel.setText(labelText);
							pendingLabel.setVisible(true);
							pendingLabel.setLayoutData(layoutData);

							// Deep relayout of the button's parent so the label that just became
							// visible gets space.
							selectedButton.getParent().layout(true, true);
						}else {
						    LOG.info("Pending label not found for selected button.");
						}
					}
				}
			});
	}
	
	/**
	 * Clears the pending label
	 */
	public void removePendingDevice(){
		// Hides the label and drops its layout data so the row shrinks back. It logs instead when
		// no label has been stored or the label is gone. It touches widgets directly, so the
		// caller must already be on the UI thread.
		if(pendingLabel!=null && !pendingLabel.isDisposed()){
				pendingLabel.setText("");
				pendingLabel.setVisible(false);
				pendingLabel.setBackground(null);
				pendingLabel.setLayoutData(null);
		} else {
			LOG.info("Pending label is null");
		}
	}
	/**
	 * Get Selected Button
	 *
	 * @return
	 */
	public org.eclipse.swt.widgets.Button getSelectedDeviceButton(){
		// Checks the buttons in a fixed order: VCMII wired, VCMII wireless, VCMIII wired and
		// wireless, VCMM wired and wireless, then J2534. It returns the first selected one, or
		// null when none is selected or none was built.
		if((useVcmiiWiredButton != null) && useVcmiiWiredButton.getSelection()){
			return useVcmiiWiredButton;
		}
		else if((useVcmiiWirelessButton != null) && useVcmiiWirelessButton.getSelection()){
			return useVcmiiWirelessButton;
		}
		else if((useVcmiiiWiredButton != null) && useVcmiiiWiredButton.getSelection()){
			return useVcmiiiWiredButton;
		}
		else if((useVcmiiiWirelessButton != null) && useVcmiiiWirelessButton.getSelection()){
			return useVcmiiiWirelessButton;
		}
		else if((useVcmmWiredButton != null) && useVcmmWiredButton.getSelection()){
			return useVcmmWiredButton;
		}
		else if((useVcmmWirelessButton != null) && useVcmmWirelessButton.getSelection()){
			return useVcmmWirelessButton;
		}
		else if((useJ2534Button != null) && useJ2534Button.getSelection()){
			return useJ2534Button;
		}
		else{
			return null;
		}
	}

	/**
	 * Set the active device and active label
	 */
	
	private void setActiveDevice() {

		// Display.getCurrent() is null off the UI thread, so this must only run from UI code such
		// as the add methods.
		activeDeviceLabel = selectVcmiiDevicePopuputil.getActiveDeviceLabel();
		String labelText = Translator.getMessage("active.text");
		activeDeviceLabel.setText(labelText);
		activeDeviceLabel.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_GREEN));
		// Same 15-unit scaled height as the pending label, so both markers line up.
		RowData layoutData = new RowData();
		layoutData.height = DisplayScaling.scaleToDpiY(15);
		activeDeviceLabel.setLayoutData(layoutData);
	}

	/**
	 * Clears the active label
	 */
	public void removeActiveDevice() {
		// Hides the label and drops its layout data, the same way removePendingDevice does. It
		// logs when no active label has been set or the label is disposed.
		if (activeDeviceLabel != null && !activeDeviceLabel.isDisposed()) {
				activeDeviceLabel.setText("");
				activeDeviceLabel.setVisible(false);
				activeDeviceLabel.setBackground(null);
				activeDeviceLabel.setLayoutData(null);
		} else {
			LOG.info("active label is null");
		}
	}

	/**
	 * Parameter order is VCMIII, VCMII, VCMM, wireless, J2534. applyNewSettings passes its flags
	 * to the helper in a different order, so match each call by position. Only the fields change
	 * here; callers follow with validateData to update the buttons.
	 */
	void setDeviceSettingStatus(boolean useVcmiiiStatus,boolean useVcmiiStatus,boolean useVcmmStatus,boolean isWirelessStatus,boolean useJ2534Status) {
			this.useVcmiii = useVcmiiiStatus;
			this.useVcmii = useVcmiiStatus;
			this.useVcmm = useVcmmStatus;
			this.isWireless = isWirelessStatus;
			this.useJ2534 = useJ2534Status;

	}

	/**
	 * Creates the Wireless Question Label
	 *
	 * @param composite the composite
	 */
	void createWirelessQuestionLabel(final Composite composite, final Color backgroundColour) {
		// Create The Wireless help label
		final Label hintImageLabel = new Label(composite, 0);
		// The image and the cursor are created on the first call and reused by each later help
		// label. widgetDisposed releases them once for all labels.
		if (toggleViewImage == null) {
			this.toggleViewImage = new Image(display, ImageResource.getResourceAsStream("fdt-host-header-help.png"));
		}
		hintImageLabel.setImage(toggleViewImage);
		if (backgroundColour != null) {
			hintImageLabel.setBackground(backgroundColour);
		}
		if (this.handCursor == null) {
			this.handCursor = new Cursor(display, SWT.CURSOR_HAND);
		}
		hintImageLabel.setCursor(handCursor);

		// Listen for a mouse up on the label and display the Popup
		hintImageLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent event) {
				super.mouseUp(event);
				if (event.getSource() instanceof Label) {
					showWirelessPopup();
				}
			}
		});
	}

	/**
	 * Show the Wireless message Popup
	 */
	void showWirelessPopup() {
		// With no parent popup a free-floating application-modal dialog opens. Otherwise a confirm
		// popup opens attached to the parent popup.
		if (parentPopup == null) {
			final FloatingWirelessPopup floatingWirelessPopup = new FloatingWirelessPopup(display,
					(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM));
			floatingWirelessPopup.doModal();
		} else {
			final WirelessConfirmPopup wirelessPopup = new WirelessConfirmPopup();
			wirelessPopup.setParentBasePopup(parentPopup);
			wirelessPopup.doModal();
		}
	}

	/**
	 * Create the VCMM buttons and the labels
	 *
	 * @param groupFont
	 * @param backgroundColor
	 */
	public void addVcmmButtonsAndLabels(Font groupFont, Color backgroundColor) {
		// Same structure as the VCMII group, with VCMM as the device flag. It also needs
		// setContentsArea and generateDataModel to have run first.
		Label vcmmLabel = new Label(this.getContentsArea(), SWT.CENTER);
		vcmmLabel.setText(Translator.getMessage("settings.choosedevice.VCMM"));
		vcmmLabel.setFont(groupFont);
		if (backgroundColor != null) {
			vcmmLabel.setBackground(backgroundColor);
		}

		Composite vcmmComposite = new Composite(this.getContentsArea(), SWT.BORDER);
		final GridLayout vcmmCompositeLayout = new GridLayout();
		vcmmCompositeLayout.numColumns = 1;
		vcmmCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		vcmmCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		vcmmCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		vcmmCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		vcmmComposite.setLayout(vcmmCompositeLayout);
		if (backgroundColor != null) {
			vcmmComposite.setBackground(backgroundColor);
		}

		final Composite wiredComposite = new Composite(vcmmComposite, 0);
		final GridLayout wiredCompositeLayout = new GridLayout();
		wiredCompositeLayout.numColumns = 2;
		wiredCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		wiredCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		wiredCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		wiredCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		wiredComposite.setLayout(wiredCompositeLayout);
		if (backgroundColor != null) {
			wiredComposite.setBackground(backgroundColor);
		}

		useVcmmWiredButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(wiredComposite, true,
				Translator.getMessage("fdt.wired"), backgroundColor, new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Makes VCMM the only device, wired, then refreshes every button.
						setDeviceSettingStatus(false,false, true,false, false);
						validateData();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}

				}, new MouseListener() {

					@Override
					public void mouseDoubleClick(MouseEvent e) {

					}

					@Override
					public void mouseDown(MouseEvent e) {
						setDeviceSettingStatus(false, false, true, false, false);
						validateData();

					}

					@Override
					public void mouseUp(MouseEvent e) {

					}
				}, true);
		useVcmmWiredButton.setSelection(isUseVcmm() && !isWireless());
		// Set active device and set active label
		if (isUseVcmm() && !isWireless()) {
			// The wired Active label needs both a live connection and the FAKE_CONNECTION property
			// not set to true. The wireless branch below tests only the connection.
			if (this.checkVciDeviceConnection() && !Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				setActiveDevice();
			}
		}

		final Composite wirelessComposite = new Composite(vcmmComposite, 0);
		wirelessComposite.setLayout(wiredCompositeLayout);
		if (backgroundColor != null) {
			wirelessComposite.setBackground(backgroundColor);
		}
		useVcmmWirelessButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(wirelessComposite, true,
				Translator.getMessage("fdt.wireless"), backgroundColor, new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Same as the wired handlers, but with the wireless flag set.
						setDeviceSettingStatus(false,false, true,true, false);
						validateData();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}

				}, new MouseListener() {

					@Override
					public void mouseDoubleClick(MouseEvent e) {

					}

					@Override
					public void mouseDown(MouseEvent e) {
						setDeviceSettingStatus(false, false, true, true, false);
						validateData();

					}

					@Override
					public void mouseUp(MouseEvent e) {

					}
				}, true);
		useVcmmWirelessButton.setSelection(isUseVcmm() && isWireless());
		// Set active device and set active label
		if (isUseVcmm() && isWireless()) {
			if (this.checkVciDeviceConnection()) {
				setActiveDevice();
			}
		}
				
		// Create The Wireless help label
		this.createWirelessQuestionLabel(wirelessComposite, backgroundColor);
	}

	/**
	 * Same structure as the VCMII group for VCMIII. Its wired Active check tests the connection
	 * first and then the FAKE_CONNECTION property.
	 */
	public void addVcmiiiButtonsAndLabels(Font groupFont, Color backgroundColor) {
		Label vcmiiiLabel = new Label(this.getContentsArea(), SWT.CENTER);
		vcmiiiLabel.setText(Translator.getMessage("settings.choosedevice.vcmiii"));
		vcmiiiLabel.setFont(groupFont);
		if (backgroundColor != null) {
			vcmiiiLabel.setBackground(backgroundColor);
		}

		Composite vcmiiiComposite = new Composite(this.getContentsArea(), SWT.BORDER);
		final GridLayout vcmiiiCompositeLayout = new GridLayout();
		vcmiiiCompositeLayout.numColumns = 1;
		vcmiiiCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		vcmiiiCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		vcmiiiCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		vcmiiiCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		vcmiiiComposite.setLayout(vcmiiiCompositeLayout);
		if (backgroundColor != null) {
			vcmiiiComposite.setBackground(backgroundColor);
		}

		Composite wiredComposite = new Composite(vcmiiiComposite, 0);
		final GridLayout wiredCompositeLayout = new GridLayout();
		wiredCompositeLayout.numColumns = 2;
		wiredCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
		wiredCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
		wiredCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(1);
		wiredCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
		wiredComposite.setLayout(wiredCompositeLayout);
		if (backgroundColor != null) {
			wiredComposite.setBackground(backgroundColor);
		}

		useVcmiiiWiredButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(wiredComposite, true,
				Translator.getMessage("fdt.wired"), backgroundColor, new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Makes VCMIII the only device, wired, then refreshes every button.
						setDeviceSettingStatus(true,false, false,false, false);
						validateData();

					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}

				}, new MouseListener() {

					@Override
					public void mouseDoubleClick(MouseEvent e) {

					}

					@Override
					public void mouseDown(MouseEvent e) {
						setDeviceSettingStatus(true, false, false, false, false);
						validateData();
					}

					@Override
					public void mouseUp(MouseEvent e) {

					}
				}, true);
		useVcmiiiWiredButton.setSelection(isUseVcmiii() && !isWireless());
		// Set active device and set active label
	
		if (isUseVcmiii() && !isWireless()) {
			if (this.checkVciDeviceConnection()) {
				if(!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				setActiveDevice();
			}
			}
		}

		final Composite wirelessComposite = new Composite(vcmiiiComposite, 0);
		wirelessComposite.setLayout(wiredCompositeLayout);
		if (backgroundColor != null) {
			wirelessComposite.setBackground(backgroundColor);
		}
		useVcmiiiWirelessButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(wirelessComposite, true,
				Translator.getMessage("fdt.wireless"), backgroundColor, new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Makes VCMIII the only device, wireless, then refreshes every button.
						setDeviceSettingStatus(true,false, false,true, false);
						validateData();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}

				}, new MouseListener() {

					@Override
					public void mouseDoubleClick(MouseEvent e) {

					}

					@Override
					public void mouseDown(MouseEvent e) {
						setDeviceSettingStatus(true, false, false, true, false);
						validateData();

					}

					@Override
					public void mouseUp(MouseEvent e) {

					}
				}, true);
		useVcmiiiWirelessButton.setSelection(isUseVcmiii() && isWireless());
		// Set active device and set active label
		if (isUseVcmiii() && isWireless()) {
			if (this.checkVciDeviceConnection()) {
				setActiveDevice();
			}
		}
				
		// Create The Wireless help label
		this.createWirelessQuestionLabel(wirelessComposite, backgroundColor);
	}
	/**
	 * Create the J2534 button
	 *
	 * @param backgroundColor
	 */
	public void addJ2534Buttons(Color backgroundColor){
		// Placed directly in the contents area, not in a bordered group, and has no wired or
		// wireless split.
		useJ2534Button = selectVcmiiDevicePopuputil.addSelectableandClickableField(this.getContentsArea(), true,Translator.getMessage("settings.choosedevice.otherdevice"), backgroundColor, new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Makes J2534 the only device with the wireless flag cleared. validateData then
				// shows and enables the device combo.
				setDeviceSettingStatus(false,false, false,false, true);
						validateData();
					}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			}, new MouseListener() {

				@Override
				public void mouseDoubleClick(MouseEvent e) {
					
				}

				@Override
				public void mouseDown(MouseEvent e) {
					setDeviceSettingStatus(false, false, false, false, true);
					validateData();
				}

				@Override
				public void mouseUp(MouseEvent e) {
					
				}
			},true );
		useJ2534Button.setSelection(isUseJ2534());

		// The combo is filled from deviceChoices and enabled only when J2534 is the current
		// choice.
		listJ2534Devices = selectVcmiiDevicePopuputil.addComboItems(this.getContentsArea(), isUseJ2534(), deviceChoices);
		listJ2534Devices.setVisible(isUseJ2534());
		//Set active device and set active label
		if (isUseJ2534()) {
			// For J2534 the Active label depends on applyNewSettings returning true, not on the
			// VCI connection check. Building this control therefore runs the helper's apply step
			// with the current flags.
			if (applyNewSettings()) {
				setActiveDevice();
			}
		}
	}

	/**
	 * Creates the Switch Wireless button
	 *
	 * @param backgroundColor
	 */
	public void addSwitchWirelessButton(Color backgroundColor) {

		// Adds a toggle that flips switchWireless instead of the device flags. It does not call
		// validateData, because no device button depends on this flag.
		switchWirelessButton = selectVcmiiDevicePopuputil.addSelectableandClickableField(this.getContentsArea(), false,Translator.getMessage("settings.switch.wireless"), backgroundColor, new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Inverts the flag and copies it onto the button so the check mark follows the
				// stored value.
				switchWireless = !isSwitchWireless();
				switchWirelessButton.setSelection(isSwitchWireless());
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

		}, new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				switchWireless = !isSwitchWireless();
				switchWirelessButton.setSelection(isSwitchWireless());
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		
		},false );
		switchWirelessButton.setSelection(isSwitchWireless());
	}

	/**
	 * @return contentsArea
	 */
	public Composite getContentsArea() {
		return contentsArea;
	}

	/**
	 * @param contentArea
	 */
	public void setContentsArea(Composite contentArea) {
		// Must be set before any add method, because every group, button and status row is
		// parented here.
		this.contentsArea=contentArea;
	}
	
	public boolean isVcmiiPresent() {
		return isVcmiiPresent;
	}

	public boolean isVcmiiiPresent() {
		return isVcmiiiPresent;
	}
	
	public boolean isVcmmPresent() {
		return isVcmmPresent;
	}

	public boolean isJ2534Present() {
		return isJ2534Present;
	}

	 /**
	  * Delegate to the helper; usable only after generateDataModel.
	  */
	 public void openBusyScreen(DialogPopup busyDialog){
		 selectVcmiiDevicePopuputil.openBusyScreen(busyDialog);
		}
	public void closeBusyScreen(){
		selectVcmiiDevicePopuputil.closeBusyScreen();
		}

	public boolean isUseVcmiii() {
		return useVcmiii;
	}

	public boolean isUseVcmii() {
		return useVcmii;
	}
	
	public boolean isUseVcmm() {
		return useVcmm;
	}

	public boolean isUseJ2534() {
		return useJ2534;
	}

	public boolean isWireless() {
		
		return isWireless;
	}

	public boolean isSwitchWireless() {
		return switchWireless;
	}
	
	public boolean applyNewSettings(){
		// Passes the current flags and the switch choice to the helper. addJ2534Buttons uses the
		// boolean result to decide whether to show the Active label.
		return selectVcmiiDevicePopuputil.applyNewSettings(useVcmii,useVcmiii, useVcmm, isWireless,useJ2534, switchWireless);
	}
	
	public Button  addSelectableandClickableField(boolean state,String displayLabel,Color backgroundColor,SelectionListener selectionListener,MouseListener mouseListener, boolean status){
		// Wrapper that always parents the field in contentsArea.
		return selectVcmiiDevicePopuputil.addSelectableandClickableField(this.contentsArea, state, displayLabel, backgroundColor,selectionListener , mouseListener, status);
	}
	
	public void widgetDisposed(DisposeEvent e) {
		// Releases the cursor and images this class created. The three status icons and the dongle
		// picture exist only after addwirelessdongleStatus, so each one is null-checked. The
		// signature fits an SWT dispose listener.
		if (handCursor != null) {
			handCursor.dispose();
		}
		if (toggleViewImage != null) {
			toggleViewImage.dispose();
		}
		if (imageGreen != null) {
			imageGreen.dispose();
        }
		if (imageRed != null) {
			imageRed.dispose();
		}
		if (imageGrey != null) {
			imageGrey.dispose();
        }
		if (dongleImage != null && !dongleImage.isDisposed()) {
			dongleImage.dispose();
		}
	}

	public BasePopup getParentPopup() {
		return parentPopup;
	}

	public static boolean isWirelessDongleAttached() throws InterruptedException {
		// Blocks the caller until a worker thread has run the device query and parsed its output.
		// It returns true only when setDongleModel finds a model token, and false on empty output
		// or an I/O failure.
		String UsbNameDvcVendor ="D-Link";
		// AtomicBoolean carries the worker's result back to the thread that joins it.
		AtomicBoolean status=new AtomicBoolean(false);
        // The query lists devices whose status is OK and whose friendly name matches the vendor
        // name, printing the FriendlyName and InstanceId columns.
        String command = "powershell -Command \"Get-PnpDevice | Where-Object { $_.Status -eq 'OK' -and $_.FriendlyName -match 'D-Link' } | Select FriendlyName, InstanceId\"";

        Thread thread = new HmiThread(new Runnable() {
        	@Override
			public void run() {
        		try {
    	            // Error output is discarded, so the child never blocks on it and no pipe is left open.
    	            Process process = new ProcessBuilder("cmd.exe", "/c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    	            // Closing the child's stdin gives it end-of-input, so it never waits for
    	            // input.
    	            process.getOutputStream().close();
    	            // The \A delimiter makes the whole output one token, so a single next() reads
    	            // all of it. Empty output leaves an empty string.
    	            Scanner s = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
    	            String output = s.hasNext() ? s.next() : "";
    	            s.close();

    	            if (output.isEmpty()) {
    	            	 LOG.info(" No active Wireless D-Link USB devices found.");
    	            } else {
    	                LOG.info(" D-Link Wireless USB Devices Found:\n" + output.trim());
    	                setDongleModel(output,status);
    	            }
    	        } catch (IOException e) {
    	        	LOG.info("Exception occured while completion of thread");
    		    }
        	}
        });
        thread.start();
		try {
			// join makes the whole method synchronous. An interrupt is logged, and whatever status
			// was set so far is returned.
			thread.join();
		} catch (InterruptedException e) {
			LOG.info("Exception occured while completion of thread");
		}
       return status.get();
		
    }
	private static void setDongleModel(String output, AtomicBoolean status) {
	    // The query prints a table: a header, a dashed separator, then one row per device. Every
	    // kind of line break is handled.
	    String[] lines = output.split("\\R");    // Split by newlines (\R handles all newline types)
	    
	    // Regex pattern to match lines where "D-Link" is followed by model
	    Pattern pattern = Pattern.compile("D-Link\\s+([A-Z0-9-]+)", Pattern.CASE_INSENSITIVE);

	    // Iterate over each line in the output, skipping the header and separator lines
	    for (String line : lines) {
	        // Blank, header and separator lines are skipped, so only device rows reach the regex.
	        if (!line.trim().isEmpty() && !line.trim().startsWith("FriendlyName") && !line.trim().startsWith("----")) {
	            // Columns are split on runs of two or more spaces, so a friendly name with single
	            // spaces stays whole in column zero.
	            String[] columns = line.split("\\s{2,}"); // Split on two or more spaces
	            if (columns.length >= 1) {
	                String friendlyName = columns[0];
	                LOG.info("Friendly Name: " + friendlyName);
	                // Example: a row whose name is the vendor name followed by " XY-12 Wireless
	                // Adapter" gives group XY-12. Matching ignores case, so lowercase model
	                // letters also count. The first matching row sets the model and the status to
	                // true, and later rows are ignored.
	                Matcher matcher = pattern.matcher(friendlyName);
	                if (matcher.find()) {
	                    String model = matcher.group(1);
	                    setDongleModelName(model);
	                    LOG.info("Dongle Model: " + dongleModelName);
	                    status.set(true);
	                    return;
	                }
	            }
	        }
	    }
	}

	 /**
	  * Synchronized with clearDongleModel so that setting and clearing from different threads stay
	  * ordered.
	  */
	 private static synchronized void setDongleModelName(String modelName) {
	        dongleModelName = modelName;
	    }

	    private static synchronized void clearDongleModel() {
	        dongleModelName = null;
	    }
	    
	    private void updateDongleImage() {
	        // Does nothing until the status row exists, or once it is disposed.
	        if (usbLabel == null || usbLabel.isDisposed()) return;
	        
	        Display display = contentsArea.getDisplay();
	        int targetWidth = 43;
	        int targetHeight = 40;

	        Image dongleImg = null;
	        Image result = null;

	        try {
	            // Picks the source picture by model name. Null or any unknown model falls back to
	            // the no-dongle picture.
	            if ("DWA-131".equalsIgnoreCase(dongleModelName)) {
	            	  LOG.info("Image DWA-131:usb-dongle-hd.png");
	                dongleImg = new Image(contentsArea.getDisplay(),ImageResource.getResourceAsStream("usb-dongle-hd.png"));
	            }
	            else if ("AX9U".equalsIgnoreCase(dongleModelName)){
	           		LOG.info("Image AX9U:white_dongle_hi_res.png");
	            	dongleImg = new Image(contentsArea.getDisplay(), ImageResource.getResourceAsStream("white_dongle_hi_res.png"));
	            }
	            else {
	            	LOG.info("Image No Dongle:no_dongle_hi_res.png");
	            	dongleImg = new Image(contentsArea.getDisplay(), ImageResource.getResourceAsStream("no_dongle_hi_res.png"));
	            }
	            // Create result image with exact desired size
	            result = new Image(display, targetWidth, targetHeight);
	            // Draws into a fresh 43 by 40 image so that every model shows at the same size.
	            GC gc = new GC(result);
	            try {
	                // Set high-quality rendering
	                gc.setAntialias(SWT.ON);
	                gc.setInterpolation(SWT.HIGH);
	                
	                // Calculate scaled size maintaining aspect ratio
	                Rectangle bounds = dongleImg.getBounds();
	                // Scales by the smaller ratio so the whole picture fits the box. Example: an
	                // 86 by 40 source gives ratios 0.5 and 1.0, so scale 0.5 yields 43 by 20,
	                // drawn at x 0 and y 10 to center it vertically.
	                float widthScale = (float)targetWidth / bounds.width;
	                float heightScale = (float)targetHeight / bounds.height;
	                float scale = Math.min(widthScale, heightScale);
	                
	                int scaledWidth = Math.round(bounds.width * scale);
	                int scaledHeight = Math.round(bounds.height * scale);
	                
	                // Calculate position to center the image
	                int x = (targetWidth - scaledWidth) / 2;
	                int y = (targetHeight - scaledHeight) / 2;
	                
	                // Draw scaled image centered on result
	                gc.drawImage(dongleImg, 
	                            0, 0, bounds.width, bounds.height,
	                            x, y, scaledWidth, scaledHeight);
	            } finally {
	                // The GC is released even if drawing throws.
	                gc.dispose();
	            }
	            
	            // Dispose old image before setting new one
	            if (usbLabel.getImage() != null && !usbLabel.getImage().isDisposed()) {
	                // The old picture was made by an earlier call of this method, so it is
	                // released before being replaced.
	                usbLabel.getImage().dispose();
	            }
	            usbLabel.setImage(result);
	            dongleImage = result;
	            result = null; // Ownership transferred to label
	        } finally {
	            // The source picture is always released. result is released only when an exception
	            // came before it was handed to the label, because it is set to null after the
	            // handover.
	            if (dongleImg != null && !dongleImg.isDisposed()) {
	                dongleImg.dispose();
	            }
	            if (result != null && !result.isDisposed()) {
	                result.dispose();
	            }
	        }
	    }
	    
	    
	    public void addwirelessdongleStatus(Timer aScheduledTimer) {
	        // Creates the row in column order: dongle picture, status icon, status text, which
	        // matches the three-column layout.
	        Composite statusComposite = createStatusComposite();
	        Label imgLabel = new Label(statusComposite, SWT.NONE);
	        imgLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

	        Label statusLabel = createStatusLabel(statusComposite);
	        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

	        // The icons are kept in fields so that widgetDisposed can free them and
	        // handleDongleStateChange can pick between green and red.
	        imageGreen = new Image( contentsArea.getDisplay(), ImageResource.getResourceAsStream("dealer-sever-icon-green.png"));
			imageRed = new Image( contentsArea.getDisplay(), ImageResource.getResourceAsStream("dealer-server-icon-red.png"));
			imageGrey = new Image( contentsArea.getDisplay(), ImageResource.getResourceAsStream("dealer-server-icon-grey.png"));
			
	        // Grey means unknown until the first check answers.
	        imgLabel.setImage(imageGrey);
	        // An immediate check runs on its own thread. The timer then repeats the check, which
	        // repaints only on a change.
	        startInitialDongleCheck(statusLabel, imgLabel);
	        schedulePeriodicDongleCheck(aScheduledTimer, statusLabel, imgLabel);
	    }

	    private Composite createStatusComposite() {
	        Composite statusComposite = new Composite(getContentsArea(), SWT.NONE);
	        // Three columns with no margins and 8 pixels between the picture, icon and text.
	        GridLayout layout = new GridLayout(3, false);
	        layout.marginHeight = 0;
	        layout.marginWidth = 0;
	        layout.horizontalSpacing = 8;
	        statusComposite.setLayout(layout);
	        statusComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	        
	        this.usbLabel = new Label(statusComposite, SWT.NONE);
	        // Draws the picture for whatever model the shared static field holds right now.
	        updateDongleImage();
	        
	        return statusComposite;
	    }

	    private Label createStatusLabel(Composite statusComposite) {
	        Label statusLabel = new Label(statusComposite, SWT.NONE);
	        statusLabel.setFont(fieldLabelFont);
	        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	        // Shows a "checking" text until the first result arrives.
	        statusLabel.setText(Translator.getMessage("computer.wireless.dongle.status")+ ": " + Translator
	                .getMessage("fdt.checking"));
	        return statusLabel;
	    }

	    private void startInitialDongleCheck(final Label statusLabel, final Label imgLabel) {
	        // Runs the blocking query off the UI thread. It always reports the result, even when
	        // it equals lastKnownStatus, so the grey placeholder and the checking text are always
	        // replaced.
	        new HmiThread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    boolean isWirelessAvailable = isWirelessDongleAttached();
	                    handleDongleStateChange(isWirelessAvailable, statusLabel, imgLabel);
	                } catch (InterruptedException e) {
	                    LOG.info("Exception occurred while checking USB connection.");
	                }
	            }
	        }).start();
	    }

	    private void schedulePeriodicDongleCheck(Timer aScheduledTimer, final Label statusLabel, final Label imgLabel) {
	       
	          // The first tick runs immediately, then one runs every 10,000 ms on the caller's
	          // timer.
	          aScheduledTimer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                    // The disposal check is queued to the UI thread. The blocking query then
	                    // moves to a fresh background thread so the UI never waits on it.
	                    Display.getDefault().asyncExec(new Runnable() {
	                        @Override
	                        public void run() {
	                            // Once the popup or the status label is disposed, each tick does
	                            // nothing. The timer itself is not cancelled here.
	                            if (isPopupInvalid(statusLabel)) return;
	                            
	                            new HmiThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                    performPeriodicCheck(statusLabel, imgLabel);
	                                }
	                            }).start();
	                        }
	                    });
	                }
	            }, 0, 10 * 1000);
	          
	      
	    }

	    private boolean isPopupInvalid(final Label statusLabel) {
	        return parentPopup.isDisposed() || statusLabel.isDisposed();
	    }

	    private void performPeriodicCheck(final Label statusLabel, final Label imgLabel) {
	        try {
	            // Blocking query; this runs on a background thread started by the timer tick.
	            boolean currentStatus = isWirelessDongleAttached();
	         
	            // Remove the active label if the device is disconnected
	            if(!checkVciDeviceConnection()){
	            	Display.getDefault().syncExec(new Runnable() {
	    				@Override
	    				public void run() {
	                removeActiveDevice();
	    				}
	            	});
	            }
	            

	            synchronized (this) {
	                // The lock orders this comparison against handleDongleStateChange, so only a
	                // real change reaches the screen.
	                if (currentStatus != lastKnownStatus) {
	                    handleDongleStateChange(currentStatus, statusLabel, imgLabel);
	                }
	            }
	        } catch (InterruptedException e) {
	            LOG.info("Exception occurred while updating dongle status.");
	        }
	    }

	    
	    private void handleDongleStateChange(final boolean currentStatus, final Label statusLabel, final Label imgLabel) {
	        synchronized (this) {
	        // Clearing the model makes updateDongleImage fall back to the no-dongle picture.
	        if (!currentStatus) {
	            clearDongleModel();
	        }
	        // Set before the UI update runs, so the next periodic check compares against the new
	        // value.
	        lastKnownStatus = currentStatus;

	        // Widget updates are queued to the UI thread. The picture is redrawn first, then the
	        // icon and text are set from the same status value.
	        Display.getDefault().asyncExec(() -> {
	           updateDongleImage();
	            updateUI(statusLabel, imgLabel, currentStatus, imageGreen, imageRed);
	        });
	        }
	    }

	 private void updateUI(final Label statusLabel, final Label imgLabel, final boolean isAvailable, final Image greenIcon, final Image redIcon) {
	        // Skipped when either label was disposed before the queued update ran.
	        if (!statusLabel.isDisposed() && !imgLabel.isDisposed()) {
	            String statusText = Translator.getMessage("computer.wireless.dongle.status")+ ": " + (isAvailable ? Translator.getMessage("fdt.available") : Translator.getMessage("workflow.notavailable"));
	            statusLabel.setText(statusText);
	            imgLabel.setImage(isAvailable ? greenIcon : redIcon);
	            // Relayout because the status text changes length.
	            statusLabel.getParent().layout();
	        }
	    }
	   
	    public boolean checkVciDeviceConnection(){
			// Returns false when no command invoker is available or the connection command throws
			// DeviceConnectionException; otherwise it returns the command's boolean result. It is
			// called both from UI code while building buttons and from the periodic background
			// check.
			CommandInvoker commandInvoker = null;
			boolean isdeviceConnected = false;
			try {
				commandInvoker = CommandHelper.getCommandInvoker();
				if(commandInvoker!= null){
					isdeviceConnected = (boolean)commandInvoker.invoke(new CheckVciConnection());
				}
			} catch (DeviceConnectionException e) {
				LOG.error("Could not connect using selected device.",e);
			}
			LOG.info("checking device connection result:{}",isdeviceConnected);
			return isdeviceConnected;
		}
	
}
