/*
 * Builds and applies the device-selection state behind a VCI selection popup.
 * generateDataModeldevice reads the connection type, preferred devices and installed devices from
 * the popup's VciSettings. It sorts the installed devices into three vendor slots or a J2534
 * choice list and sets the use and present flags. addLabel and addComboItems read that state
 * (useVcmii, preferredDevice), so the scan must run before them. When the user confirms,
 * applyNewSettings maps the chosen option to a VCIDevice, updates wireless details through the
 * device manager, stores the preference, reopens the vehicle connection and sets the device list
 * type. openBusyScreen and closeBusyScreen share busyScreenData and run their work on the UI
 * thread.
 */
package com.melbevan.fdt.hmi.host.device.management;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.UnknownDeviceTypeException;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VCIDeviceType;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.ReloadVCMMTabCommand;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.SelectDeviceBasePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.services.deviceselection.commands.ConnectPreferredDevice;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionListener;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.commands.SetDeviceListType;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.GetDeviceManager;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.services.deviceconnection.command.CloseVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.deviceconnection.command.GetVciConnectionType;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.UpdateVciConnectionType;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.command.ResetPreviousUsbDevice;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance state: the results of the last device scan, the labels it creates, and a
 * latch for the connection-failure popup, all tied to one SelectDeviceBasePopup and its Display.
 */
public class SelectVcmiiDevicePopuputil
{

	// HELPERS
	private static final Logger LOG = LoggerFactory.getLogger(SelectVcmiiDevicePopuputil.class);

	private boolean useVcmiii = false; // J2534 device is Ford branded VCMIII
	private boolean useVcmii = false;  // J2534 device is Ford branded VCMII
	private boolean useVcmm = false; // VCMM
	private boolean useJ2534 = false;  // J2534 device is not Ford branded
	/**
	 * Starts true, and only the scan ever sets it to false, when it finds no selectable J2534
	 * choices; nothing here sets it back to true.
	 */
	private boolean isJ2534Present = true;
	/**
	 * The present flags are set when the scan finds a matching vendor device, and the scan does
	 * not reset them before looping.
	 */
	private boolean isVcmmPresent = false;
	private boolean isVcmiiPresent = false;
	private boolean isVcmiiiPresent = false;
	

	/**
	 * Set by generateDataModeldevice from the live connection type, and forced true when the
	 * preference falls back to the wireless preferred device.
	 */
	private boolean isWireless;
	
	// **********************************
	// CONSTANTS
	// **********************************
	/** The width hint for field labels. */
	private static final int FIELD_LABEL_WIDTH = 500;

	/** The height hint for field labels. */
	private static final int FIELD_LABEL_HEIGHT = 25;
	
	/**
	 * Subtracted from the spacer width in addSelectableandClickableField, which keeps the row
	 * within the scaled FIELD_LABEL_WIDTH.
	 */
	private static final int FIELD_LABEL_PADDING = 30;
	
	/**
	 * Added to the measured caption width of a clickable field, so the label gets room beyond its
	 * text.
	 */
	private static final int CHECKBOX_FIELD_LABEL_PADDING = 100;
	
	// *********************************
	// MEMBER VARIABLES
	// *********************************

	private VCIDevice preferredDevice;
	/**
	 * Non-vendor J2534 devices in installation order; applyNewSettings indexes this list with the
	 * J2534 list widget's selection index, so that widget's entries must be in the same order.
	 */
	private List<J2534DeviceOption> deviceChoices;
	private  Label label;
	private  Label label1;
	private Label labelStatus;

	/**
	 * Vendor slots filled by the scan; each stays null when no matching device is installed, and
	 * the matching getter then returns null.
	 */
	private  VCIDevice fordVcmii = null;
	private  VCIDevice fordVcmiii = null;
	private  VCIDevice fordVcmm = null;
	private  VciSettings vciSettings;

	private SelectDeviceBasePopup selectDevicePopup;
	private Display display;

	/**
	 * Handle from the busy screen manager; it is non-null only while a busy screen opened by
	 * openBusyScreen is showing.
	 */
	private BusyScreenData busyScreenData = null;

	/**
	 * Result of the latest applyNewSettings call, reset to true at its start.
	 */
	private boolean ret = true;
	/**
	 * Both refer to the labels of the row built by the most recent addSelectableandClickableField
	 * call.
	 */
	private Label activeDeviceLabel;
	private Label pendingDeviceLabel;

	/** Associate each checkbox with its corresponding "Connecting" label */
	private final Map<Button, Label> pendingLabelMap = new HashMap<>();
	
	/**
	 * Latch that limits the connection-failure popup to one showing per instance, across all
	 * calls.
	 */
	private boolean isPreferredDevicePopupDisplayed = false;

	
	/**
	 * @return the activeDeviceLabel
	 */
	public Label getActiveDeviceLabel()
	{
		// Null before any clickable row is built, or when the latest row was built with
		// isLabelLocked false.
		return activeDeviceLabel;
	}
	
	public SelectVcmiiDevicePopuputil(SelectDeviceBasePopup selectDevicePopup, Display display)
	{
		this.selectDevicePopup = selectDevicePopup;
		// Settings are fetched once here; all later reads and preference writes go through this
		// same object.
		this.vciSettings = selectDevicePopup.getVciSettings();
		this.display = display;

	}

	public VCIDevice getFordVcmm()
	{
		return fordVcmm;
	}

	public VCIDevice getFordVcmii()
	{
		return fordVcmii;
	}

	public VCIDevice getFordVcmiii()
	{
		return fordVcmiii;
	}

	public Label getLabel()
	{
		return label;
	}
	
	public Label getLabel1()
	{
		return label1;
	}
	
	public Label getStatusLabel()
	{
		return labelStatus;
	}

	public List<J2534DeviceOption> getDeviceChoices()
	{
		return deviceChoices;
	}

	/**
	 * @return whether a non-Ford J2534 device is the preferred device
	 */
	public boolean isUseJ2534()
	{
		return useJ2534;
	}

	/**
	 * @return the isWireless
	 */
	public boolean isWireless()
	{
		return isWireless;
	}

	/**
	 * @param isWireless
	 *            the isWireless to set
	 */
	public void setWireless(boolean isWireless)
	{
		this.isWireless = isWireless;
	}

	/**
	 * @return whether the Ford VCMII is the preferred device
	 */
	public boolean isUseVcmii()
	{
		return useVcmii;
	}

	public boolean isUseVcmiii()
	{
		return useVcmiii;
	}

	public boolean isUseVcmm()
	{
		return useVcmm;
	}
	
	public boolean isJ2534Present()
	{
		return isJ2534Present;
	}
	
	public boolean isVcmmPresent()
	{
		return isVcmmPresent;
	}
	
	
	public boolean isVcmiiPresent()
	{
		return isVcmiiPresent;
	}
	
	public boolean isVcmiiiPresent()
	{
		return isVcmiiiPresent;
	}

	/**
	 * Builds the device data model from the installed VCI devices and the preferred device.
	 */
	public void generateDataModeldevice()
	{
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// The live connection type decides whether the wired preference can be used at all.
		VciConnectionType connectionType = commandInvoker.invoke(new GetVciConnectionType());

		isWireless = false;
		useVcmii = false;
		useVcmm = false;
		useVcmiii = false;
		useJ2534 = false;
		// The wired preference is read first, but the branch below keeps it only when it is
		// flagged preferred and the connection is wired.
		preferredDevice = vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRED);

		if (connectionType == VciConnectionType.WIRELESS)
		{
			isWireless = true;
		}
		else {
			isWireless = false;
		}

		List<VCIDevice> installedDevices = vciSettings.getInstalledVCIDevices();

		deviceChoices = new ArrayList<>();


		String pref = "";
		// Example: on a wireless connection the wired preference is skipped even if flagged; the
		// wireless one is loaded, and if it is flagged, pref becomes its display name and
		// isWireless stays true.
		if (preferredDevice != null && preferredDevice.isPreferred() && (isWireless == false)) {
			pref = vciSettings.getDisplayName(preferredDevice);
		} else {
			// The fallback also replaces preferredDevice, which addComboItems reads later; if
			// neither entry is flagged, pref stays empty while preferredDevice may still hold the
			// unflagged wireless entry.
			preferredDevice = vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRELESS);
			if (preferredDevice != null && preferredDevice.isPreferred()) {
				pref = vciSettings.getDisplayName(preferredDevice);
				isWireless = true;
			}
		}

		//if none chosen, set a default
		if (pref.isEmpty() || installedDevices.isEmpty())
		{
			// With no flagged preference or no installed devices, VCMII is marked as the device in
			// use, and that also makes the labels from addLabel visible.
			useVcmii = true;
		}

		LOG.info("The preferred device is " + pref);

		for (VCIDevice device : installedDevices)
		{
			// All matching below uses the option's string form, compared case-insensitively with
			// pref, the display name of the preferred device.
			J2534DeviceOption devOpt = new J2534DeviceOption(device);
			LOG.debug("Installed device : " + devOpt);

			if (vciSettings.isDeviceFord(device))
			{
                LOG.debug("devOpt : " + devOpt +", vciSettings.FORD_NG_VMM_BRAND_NAME, " + "Ford VCMM" + 
				" result :  " + devOpt.toString().contains("Ford VCMM"));
				
				// This branch has no null guard, so when several devices match, the last one found
				// fills the VCMM slot.
				if (devOpt.toString().contains("Ford VCMM")) {
					isVcmmPresent = true;
					
					fordVcmm = device;

					if (devOpt.toString().compareToIgnoreCase(pref) == 0) {
						LOG.debug("Checking preferred device is Ford branded");
						// fordVcmm was just set to device, so this yields true whenever the option
						// string equals pref.
						useVcmm = (device.equals(fordVcmm) ? true : false);
					}
					
				}
				else if (devOpt.toString().contains("Ford VCM II")
						&& (fordVcmii == null) && !devOpt.toString().contains("Ford VCM III"))
				{
					// The VCM III brand string also contains the VCM II one, so the condition
					// excludes it; the null guard keeps the first VCM II found.
					isVcmiiPresent = true;
					
					fordVcmii = device;

					if (devOpt.toString().compareToIgnoreCase(pref) == 0) {
						LOG.debug("Checking preferred device is Ford branded");
						useVcmii = (device.equals(fordVcmii) ? true : false);
					}

				}
				else if (devOpt.toString().contains("Ford VCM III")
						&& (fordVcmiii == null) && Files.exists(Paths.get("C:\\Program Files (x86)\\Bosch\\VTX-VCI\\VCI Software (Ford-VCM3)\\Dynamic Link Libraries\\BVTX-VCI-RT.dll")))
				{
					// The VCM III slot is filled only if a runtime DLL exists at a fixed Windows
					// path. Otherwise the device is ignored: it does not reach the J2534 list,
					// because the outer vendor test already chose this branch.
					isVcmiiiPresent = true;
					
					fordVcmiii = device;

					if (devOpt.toString().compareToIgnoreCase(pref) == 0) {
						LOG.debug("Checking preferred device is Ford branded");
						useVcmiii = (device.equals(fordVcmiii) ? true : false);
					}
				}
			}
			else
			{
				// One named brand and bridge devices are kept out of the choice list, yet a name
				// match with pref still sets useJ2534 below.
				if (!(devOpt.toString().contains("Teradyne - GNA600")) && !device.isBridge())
				{
					deviceChoices.add(devOpt);
				}

				LOG.debug("Checking preferred device is " + devOpt);
				if (devOpt.toString().compareToIgnoreCase(pref) == 0) {
					LOG.debug("preferred device is J2534") ;
					useJ2534 = true;
				}
			}
		}

		if (deviceChoices.isEmpty())
		{
			isJ2534Present = false;	
		}	
	}

	public Combo addComboItems(Composite sectionEntry, boolean enabled, List<J2534DeviceOption> choices)
	{
		// Only the preferred device's display name is searched for. When enabled is false, every
		// entry is still listed, but no default is looked up.
		String pref = "";
		// Stays -1 when nothing matches; SWT Combo.select ignores out-of-range indices, so the
		// combo then shows no selection.
		int defaultItem = -1;

		if (preferredDevice != null)
		{
			pref = vciSettings.getDisplayName(preferredDevice);
		}
		LOG.info("COMBO: Preferred device is "+pref);

		// Read-only, so the user can pick only one of the listed entries and cannot type free
		// text.
		Combo combo = new Combo(sectionEntry, SWT.READ_ONLY);
		int index = 0;
		// Items keep the order of choices, so any combo index is also an index into choices.
		String[] items = new String[choices.size()];
		for (J2534DeviceOption item : choices)
		{
			items[index] = item.toString();

			if (enabled)
			{
				LOG.debug("COMBO: compare " + item);
				if (item.toString().compareToIgnoreCase(pref) == 0)
				{
					defaultItem = index;
				}
			}

			index++;
		}

		combo.setItems(items);
		combo.setEnabled(enabled);
		combo.select(defaultItem);

		return combo;
	}//addCombitems

	/**
	 * Creates the label selected by flag (1: label, 2: label1, 3: status label).
	 *
	 * @param parent
	 * @param labelstr
	 * @param flag
	 */
	public void addLabel(Composite parent, String labelstr, int flag)
	{
		// Add the label selected by flag
				if(flag == 1)
				{
					// Each flag value fills a different field; any value other than 1, 2 or 3
					// creates nothing.
					label  = new Label(parent, SWT.NONE);
					label.setText(labelstr);		
					
					label.setFont(selectDevicePopup.getFieldLabelFont());
					label.setForeground(selectDevicePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
					
					GridData labelData = new GridData(); 	
					// Labels here are twice FIELD_LABEL_WIDTH wide; both hints pass through DPI
					// scaling.
					labelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
					labelData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);

					label.setLayoutData(labelData);
					// Visibility copies useVcmii at creation time, so the scan must run first;
					// later changes to the flag do not update the label.
					label.setVisible(useVcmii);
				}
				
				if(flag == 2)
				{
					label1  = new Label(parent, SWT.NONE);
					label1.setText(labelstr);		
					
					label1.setFont(selectDevicePopup.getFieldLabelFont());
					label1.setForeground(selectDevicePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
					
					GridData labelData = new GridData(); 	
					labelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
					labelData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);

					label1.setLayoutData(labelData);
					label1.setVisible(useVcmii);
				}
				
				if(flag == 3)
				{
					this.labelStatus  = new Label(parent, SWT.NONE);
					this.labelStatus.setText(labelstr);		
					
					this.labelStatus.setFont(selectDevicePopup.getFieldLabelFont());
					this.labelStatus.setForeground(selectDevicePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
					
					GridData labelData = new GridData(); 	
					labelData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH * 2);
					labelData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);

					this.labelStatus.setLayoutData(labelData);
					this.labelStatus.setVisible(useVcmii);
				}
				
	}

	/**
	 * @param composite
	 *            parent composite
	 * @param checkBox
	 *            if false, be a checkbox, else be a radio button
	 * @param buttonText
	 *            text of label field
	 * @param listener
	 */
	public Button addSelectableField(Composite composite, boolean checkBox, String buttonText,
			SelectionListener listener)
	{
		// Each field gets its own row composite holding the button and a separate caption label.
		Composite sectionEntry = new Composite(composite, SWT.NONE);
		RowLayout rowlayout = new RowLayout();
		sectionEntry.setLayout(rowlayout);
		

		// The button carries no text; its caption is the separate label, so clicks on the caption
		// do not toggle the button.
		Button button = new Button(sectionEntry, checkBox ? SWT.RADIO : SWT.CHECK);
        
        if (listener != null)
        {
            button.addSelectionListener(listener);
        }
		
	
        Label label = new Label(sectionEntry, SWT.NONE);
		
		label.setText(buttonText);

		label.setFont(selectDevicePopup.getFieldLabelFont());
		label.setForeground(selectDevicePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		// The caption has a fixed size of scaled FIELD_LABEL_WIDTH by FIELD_LABEL_HEIGHT, whatever
		// its text length.
		label.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH), DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));

		 
		return button;

	}

	/**
	 * @param composite
	 *            parent composite
	 * @param checkBox
	 *            if false, be a checkbox, else be a radio button
	 * @param buttonText
	 *            text of label field
	 * @param color
	 *            background color, may be null
	 * @param listener
	 * @param mouseListener
	 *            listener for clicks on the label
	 * @param isLabelLocked
	 *            whether to add the active device label
	 */
	public Button addSelectableandClickableField(Composite composite, boolean checkBox, String buttonText, Color color,
			SelectionListener listener, MouseListener mouseListener, boolean isLabelLocked)
	{
		Composite sectionEntry = new Composite(composite, SWT.NONE);
		// Cleared on each call so that getActiveDeviceLabel refers only to this row's label.
		activeDeviceLabel = null;
		pendingDeviceLabel = null;
		RowLayout rowlayout = new RowLayout();

		sectionEntry.setLayout(rowlayout);
		
		// A null color leaves every part of the row on its default background.
		if (color != null)
		{
		sectionEntry.setBackground(color);

		}
		Button button = new Button(sectionEntry, checkBox ? SWT.RADIO : SWT.CHECK);
        
		if (listener != null)
		{
			button.addSelectionListener(listener);
		}
		if (color != null)
		{
			button.setBackground(color);
		}

		// A WRAP label, but its width is set below from the measured text plus padding, so the
		// caption fits on one line.
		Label label = new Label(sectionEntry, SWT.WRAP);
		
		label.setText(buttonText);

		if (color != null)
		{
			label.setBackground(color);

		}
		label.setFont(selectDevicePopup.getFieldLabelFont());

		// setting the width of the label such that it does not wrap
				GC gc = new GC(label);
				// The GC is created after setFont, so the extent is measured in the field label
				// font; the GC stays open until the end of the method.
				Point size1 = gc.textExtent(buttonText);

		label.addMouseListener(mouseListener);
		label.setForeground(selectDevicePopup.getTheme().getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));		
		
		// A caption equal to the translated device-manager message gets double height; every other
		// caption gets a single line height.
		if(buttonText != null && buttonText.equals(Translator.getMessage("settings.show.device.manager")))
		{
			label.setLayoutData(new RowData(size1.x + DisplayScaling.scaleToDpiX(CHECKBOX_FIELD_LABEL_PADDING),
					DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT * 2)));
		}
		else
		{
			label.setLayoutData(new RowData(size1.x + DisplayScaling.scaleToDpiX(CHECKBOX_FIELD_LABEL_PADDING),
					DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		}
		
		// Label to indicate the pending state for the device
		Point pendingWidthSize = null;
		
		// Every row gets a hidden pending label sized for the translated pending text; RowLayout
		// still reserves its space while it is hidden.
		pendingDeviceLabel = new Label(sectionEntry, SWT.NONE);
		pendingDeviceLabel.setFont(selectDevicePopup.getFieldLabelFont());
		
		GC pendingLabelWidth = new GC(pendingDeviceLabel);
		pendingWidthSize = pendingLabelWidth.textExtent(Translator.getMessage("pending.text"));
		pendingLabelWidth.dispose();
		pendingDeviceLabel.setVisible(false);

		pendingDeviceLabel.setLayoutData(new RowData(pendingWidthSize.x + DisplayScaling.scaleToDpiX(10),
				DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		

		// Keyed by button, so a caller holding only the button can find this row's pending label
		// through getPendingLabelForButton.
		pendingLabelMap.put(button, pendingDeviceLabel);

        // Label to indicate Active state for the device
		Point activeWidthSize = null;
		// Only locked rows get the active label; it is sized for the active text but created with
		// no text set.
		if (isLabelLocked)
		{
			activeDeviceLabel = new Label(sectionEntry, SWT.NONE);
			activeDeviceLabel.setFont(selectDevicePopup.getFieldLabelFont());
			
			GC activeLabelWidth = new GC(activeDeviceLabel);
			activeWidthSize = activeLabelWidth.textExtent(Translator.getMessage("active.text"));
			activeLabelWidth.dispose();

			activeDeviceLabel.setLayoutData(new RowData(activeWidthSize.x + DisplayScaling.scaleToDpiX(10),
					DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		}
		
		// The spacer fills the rest of the row. Example, where scaling returns its input: a
		// 200-pixel caption and a 40-pixel active text give 500 - 200 - 2*40 - 30 = 190; an
		// unlocked row gives 500 - 200 - 30 = 270.
		Label emptyLabel = new Label(sectionEntry, SWT.NONE);
		if (isLabelLocked)
		{
			emptyLabel.setLayoutData(new RowData(
					DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH) - size1.x - activeWidthSize.x * 2 -  DisplayScaling.scaleToDpiX(FIELD_LABEL_PADDING),
					DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		}
		else
		{
			emptyLabel.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH) - size1.x - DisplayScaling.scaleToDpiX(FIELD_LABEL_PADDING),
				DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
		}
		if (color != null)
		{
			emptyLabel.setBackground(color);
		}

		// dispose the graphics context to free up resources
		gc.dispose();

		return button;

	}

	/**
	 * Returns the pending label associated with the given button.
	 * 
	 * @param button
	 * 
	 * @return Label
	 */
	public Label getPendingLabelForButton(final Button button) 
	{
		// Returns null for a button not built by addSelectableandClickableField.
		return pendingLabelMap.get(button);
	}
	
	/**
	 * Applies new pref device based on user selection
	 */
	public boolean applyNewSettings(boolean isVcmiiSelected, boolean isVcmiiiSelected, boolean isVcmmSelected, boolean isWirelessSelected, boolean isJ2534Selected, boolean vciReloadBitLatchedOn)
	{
		// Reset so that a call which selects no device still reports success.
		ret = true;

		VCIDevice selectedDevice = null;

		// Stays empty unless one of the three vendor devices is chosen.
		String deviceListType = "";
		// Flags are tested in the order VCMII, VCMIII, VCMM, J2534, so only the first one set
		// counts; a vendor getter returns null if the scan found no such device.
		if(isVcmiiSelected)
		{
			selectedDevice  = getFordVcmii();
			deviceListType = "VCMII";

		}
		else if(isVcmiiiSelected)
		{
			selectedDevice  = getFordVcmiii();
			deviceListType = "VCMIII";
		}
		else if (isVcmmSelected)
		{
			selectedDevice  = getFordVcmm();
			deviceListType = "VCMM";
		}
		else if (isJ2534Selected)
		{
			// A one-element array lets the anonymous Runnable pass its result back out.
			final int[] index = new int[1];

			// must read the value of the selection index from the active display thread
			DisplayUtils.syncExec(new Runnable()
					{
				public void run()
				{
					index[0] = selectDevicePopup.getListJ2534Devices().getSelectionIndex();
				}
					});

			// A negative index, meaning nothing is selected in the list, leaves selectedDevice
			// null.
			if (index[0] >= 0)
			{
				J2534DeviceOption selectedOption = deviceChoices.get(index[0]);
				selectedDevice = selectedOption.getDevice();
			}
		}

		/**
		 *  If user selected the wireless checkbox, then reset the preferred wireless device based on the
		 *  selection.  Otherwise, an older existing wireless device will be used. 
		 */
		final VCIDevice finalSelectedDevice = selectedDevice;
		final boolean finalWirelessSelected = isWirelessSelected;
		// Captured for the accessor, which stores the wireless preference under this type.
		final VCIDeviceType finalSelectedDeviceType = isWirelessSelected ? VCIDeviceType.WIRELESS : VCIDeviceType.WIRED;

		final DeviceManagerAccessor accessor = new DeviceManagerAccessor()
		{
			@Override
			public void accessManager(DeviceManager deviceManager)
			{
				LOG.debug("Assigning device management");
				// Runs only for a wireless selection that has a device. It copies the IP address
				// and serial of the first wireless device-manager entry onto the selected
				// VCIDevice, builds its name string from that serial, then stores it as the
				// preference.
				if (finalWirelessSelected && finalSelectedDevice != null)
				{
					try
					{
						// Find the first wireless device
						List<Device> devices = deviceManager.listDevices();
						for (Device device : devices)
						{
							if (InterfaceTypes.WIRELESS.inValue(device.getInterfaceType().getValue()))
							{
								// Set some important values ...
								finalSelectedDevice.setIpAddress(device.getIpAddress());
								finalSelectedDevice.setserialNo(String.valueOf(device.getSerialNumber()));
								String val = String.format("J2534-2:SN='%s' CXN='USB, Wireless'", device.getSerialNumber()); 
								finalSelectedDevice.setpName(val);

								vciSettings.setPreferredVCIDevice(finalSelectedDevice, finalSelectedDeviceType);
								// Stops at the first wireless device; if none is listed, the
								// preference is not changed here.
								break;
							}
						}
					}
					catch (DeviceException de)
					{
						// A listing failure is only logged; the connect steps that follow still
						// run.
						LOG.warn("Exception while trying to list devices for wireless update", de);
					}
				}

			}
		};

		// Its callback does nothing, so the result of the connect attempt is not used here.
		final VcmiiDeviceConnectionListener connectionListener = new VcmiiDeviceConnectionListener();

		// The accessor is handed to the device manager before ConnectPreferredDevice is invoked.
		CommandHelper.getCommandInvoker().invoke(new GetDeviceManager(accessor));

		// Try to connect to the preferred device ...
		CommandHelper.getCommandInvoker().invoke(new ConnectPreferredDevice(connectionListener));

		if (selectedDevice != null)
		{
			LOG.info("Selected device is " + vciSettings.getDisplayName(selectedDevice));

			// The previous USB device is reset before the new device is stored and connected.
			CommandHelper.getCommandInvoker().invoke(new ResetPreviousUsbDevice());

			ret = handleWiredOrWireless(selectedDevice, finalWirelessSelected, vciReloadBitLatchedOn);

			// Only after a successful VCMM selection, the first running application titled
			// Datalogger (matched case-insensitively) triggers a single VCMM tab reload.
			if (ret && isVcmmSelected)
			{
				List<Application> runningApps = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
				for (Application app : runningApps)
				{
					if (!(app.getTitle().compareToIgnoreCase("Datalogger") == 0)) continue;
					//reload VCMM runtime
					CommandHelper.getCommandInvoker().invoke(new ReloadVCMMTabCommand());
					break;
				}

			}
		}
		else
		{
			LOG.warn("Use generic J2534 device, no vendor selected");
		}

		// Switch the device list type to match the selection, once it is saved as the preferred device (the runtime starts from that)
		try
		{
			// Sent on every call, even when no device was selected; a CommandInvokerException is
			// logged and does not change the returned result.
			CommandHelper.getCommandInvoker().invoke(new SetDeviceListType(deviceListType));
		}
		catch(CommandInvokerException e)
		{
			LOG.warn("Could not switch device list type to " + deviceListType, e);
		}
		return ret;
	}

	/**
	 * Handles the wired or wireless connection.
	 *
	 * @param device selected vci device
	 * @param finalWirelessSelected true for wireless and false for wired
	 * @param vciReloadBitLatchedOn forces the vehicle connection to be closed
	 * @return false if the vehicle connection failed
	 */
	private boolean handleWiredOrWireless(final VCIDevice device, final boolean finalWirelessSelected, boolean vciReloadBitLatchedOn)
	{
		boolean connectionOk = true;

		// Marked preferred on the object itself before it is stored as the preference.
		device.setPreferred(true);	

		// Computed before setPreferredVCIDevice overwrites the stored preference, because
		// changedToWireless compares against the preference held before this change.
		boolean needReconnect = changedToWireless(finalWirelessSelected, device);

		vciSettings.setPreferredVCIDevice(device,
				finalWirelessSelected ? VCIDeviceType.WIRELESS : VCIDeviceType.WIRED);

		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// With no invoker, the connection is left as it is and true is returned.
		if (commandInvoker != null)
		{
			VCIDevice activevci = commandInvoker.invoke(new GetConnectedVci());
			// A missing active VCI becomes a placeholder name, so the equals check below needs no
			// null test.
			String connectedVciName = activevci == null ? "null" : activevci.getName();

			// The current connection is closed when another device is active, when the same device
			// changes transport, or when the reload bit is latched; otherwise it is kept.
			if (!(device.getName().equals(connectedVciName)) || needReconnect || vciReloadBitLatchedOn)
			{
				commandInvoker.invoke(new CloseVehicleConnection());
			}

			// Create a vehicle connection
			try {
				// The connection type is updated first, and only then is a vehicle connection
				// requested.
				commandInvoker.invoke(new UpdateVciConnectionType(
						finalWirelessSelected ? VciConnectionType.WIRELESS : VciConnectionType.WIRED)
						);
				commandInvoker.invoke(new GetVehicleConnection(DeviceConnection.class, false));

			} catch (IllegalArgumentException | UnknownDeviceTypeException | VehicleConnectionException | FdrsRuntimeException e) {
				LOG.error("GetVciConnection failed", e);

				// Any of the listed exceptions makes the method return false; other exceptions
				// propagate to the caller.
				connectionOk = false;

				if (!isPreferredDevicePopupDisplayed)
				{
					final String title = Translator.getMessage("keystateManager.popup");
					final String closeText = "fdt.ok";
					final String[] lines = new String[] {Translator.getMessage("preferred.vci.device.connection.failed")};

					// Off the UI thread, the popup runs through syncExec on the default display,
					// which waits for the runnable to finish; on the UI thread it opens directly.
					if (Display.getCurrent() == null ) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// display SimplePopup
								SimplePopup popup = new SimplePopup(title, lines, closeText, true);
								popup.doModal();				
							}
						});
						isPreferredDevicePopupDisplayed = true;
					} else {
						// display SimplePopup
						SimplePopup popup = new SimplePopup(title, lines, closeText, true);
						popup.doModal();	
						isPreferredDevicePopupDisplayed = true;
					}
				}
			}
		}
		return connectionOk;
	}

	/**
	 * Returns true when the device has the same name as the flagged preference for the other
	 * transport, so it covers both directions despite its name. Example: with wired preference A
	 * flagged, choosing wireless A gives true, choosing B gives false, and an unflagged wired
	 * preference gives false.
	 */
	private boolean changedToWireless(final boolean finalWirelessSelected, final VCIDevice device)
	{
		boolean changeToWireless = false;
		if (finalWirelessSelected)
		{
			if (vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRED) != null
					&& vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRED).isPreferred())
			{
				LOG.info("changing preferred connection to WIRELESS from wired:{}",device.getName());
				changeToWireless = vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRED).getName().equals(device.getName()) ? true : false;
			}

		}
		else // switch to wired
		{
			if (vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRELESS) != null
					&& vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRELESS).isPreferred())
			{
				LOG.info("changing preferred connection to WIRED from wireless:{}",device.getName());
				changeToWireless =  vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRELESS).getName().equals(device.getName()) ? true : false;
			}
		}
		return changeToWireless;
	}

	/**
	 * Listener for the preferred device connection result.
	 */
	private static class VcmiiDeviceConnectionListener implements DeviceConnectionListener
	{
		/** {@inheritDoc} */
		@Override
		public void onConnect(DeviceConnectionResult connected)
		{
			// Nothing yet
		}
	}

	/**
	 * Accessor whose callback only logs a debug line and leaves the device manager unchanged.
	 */
	private static class VcmiiDeviceManagerAccessor implements DeviceManagerAccessor
	{
		@Override
		public void accessManager(DeviceManager deviceManager)
		{
			LOG.debug ("Assigning device management");
		}
	}

	/**
	 * Opens the device detection busy screen.
	 *
	 * @param parentPopup
	 */
	public void openBusyScreen(final DialogPopup parentPopup) {

		// Runs through syncExec, so the busy screen is created on the UI thread whichever thread
		// calls this; the returned handle is kept for closeBusyScreen.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("device.manager.detecting.device"),
						Translator.getMessage("device.manager.busy.pleasewait"), false, parentPopup);
			}
		});
	}

	/**
	 * Closes the device detection busy screen.
	 */
	public void closeBusyScreen() {

		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {

				// A repeated close, or a close without a prior open, does nothing, because the
				// handle is cleared after closing.
				if (busyScreenData != null) {
					BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
					busyScreenData = null;
				}

			}
		});
	}
}
