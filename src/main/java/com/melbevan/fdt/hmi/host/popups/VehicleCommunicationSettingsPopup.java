package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VCIDeviceType;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.fdt.services.deviceselection.commands.SetDeviceListType;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows the user to choose which J2534 device we want to use for vehicle communication.
 * 
 */
public class VehicleCommunicationSettingsPopup extends DialogPopup implements SelectDeviceScreen {

    private static final Logger LOG = LoggerFactory.getLogger(VehicleCommunicationSettingsPopup.class);
    private static final int FIELD_LABEL_WIDTH = 300;
    private static final int FIELD_LABEL_HEIGHT = 25;
    private static final int INPUT_FIELD_LABEL_FONT_HEIGHT = 10;

    private Font inputFieldLabelFont;
        
    // Data model
    private boolean useVcmii = false;
    private boolean useVcmm = false;
    private VCIDevice preferredDevice;
    private VCIDevice fordVcmii;
    private VCIDevice fordVcmm;
    /**
     * The VCMM radio button is created only when this flag is set, so useNgvmmButton stays null
     * otherwise and every use of it is guarded by this flag.
     */
    private boolean isVcmmPresent = false;
    private VciSettings vciSettings = new VciSettings();
    private Combo listJ2534Devices;
    /**
     * Holds only non-Ford devices, in the same order as the combo items, so a combo selection
     * index maps directly to an entry here.
     */
    private List<J2534DeviceOption> deviceChoices;
    private Button useVcmiiButton;
    private Button useNgvmmButton;
    private Button useJ2534Button;

    /**
     * Stays null until setListener is called; until then OK and Cancel only close the popup.
     */
    private SelectDeviceScreenListener listener;

    /**
     * Generate data model for the combo box.
     * Creating an inner class which returns the name helps simplify combo box processing.
     */
    private void generateDataModel() {
        // Set up default values
        useVcmii = true;
        useVcmm = false;
        fordVcmii = null;
        fordVcmm = null;
        
        // The preferred device is read once here; the combo's initial selection also matches
        // against it.
        preferredDevice = vciSettings.getPreferredVCIDevice(VCIDeviceType.WIRED);
        List<VCIDevice> installedDevices = vciSettings.getInstalledVCIDevices();
        
        // Generate list of devices
        deviceChoices = new ArrayList<J2534DeviceOption>();
        String preferred = "";
        if (preferredDevice != null) {
            preferred = VciSettings.getDisplayName(preferredDevice); 
        }
        LOG.info("The preferred device is " + preferred);
        // Ford devices are assigned by install order: the first becomes fordVcmii, the second
        // fordVcmm. Any further Ford device is dropped and does not appear in the combo either.
        for (VCIDevice inst : installedDevices) {
            J2534DeviceOption choice = new J2534DeviceOption(inst);
            LOG.info("Installed device : " + choice);
            // See if we can find Ford VCMII or VCMM.
            // We only expect one Ford VCM II and one Ford VCMM
            if (choice.toString().contains("Ford VCMM")) {
                // The VCMM option is shown only if some display name contains "Ford VCMM". This
                // check is separate from isDeviceFord and from which slot the device landed in.
                isVcmmPresent = true;
            }
            if (vciSettings.isDeviceFord(inst)) {
                if (fordVcmii == null) {
                    fordVcmii = inst;
                    // The preferred device is matched by display name, ignoring case.
                    if (choice.toString().compareToIgnoreCase(preferred) == 0) {
                        LOG.info("Checking preferred device is Ford branded");
                        useVcmii = (inst.equals(fordVcmii));
                    }
                } else
                if (fordVcmm == null) {
                    fordVcmm = inst;
                    if (choice.toString().compareToIgnoreCase(preferred) == 0) {
                        LOG.info("Checking preferred device is Ford branded");
                        useVcmm = (inst.equals(fordVcmm));
                    }
                }
            } else {
                // Only non-Ford devices are offered in the "other device" combo.
                deviceChoices.add(choice);
            }
        }
        LOG.info("Using VCM II? " + (useVcmii ? "true" : "false")); 

    } // End generateDataModel


    /**
     * Constructor for the Popup Window.
     */
    public VehicleCommunicationSettingsPopup(boolean enableOption) {

        // The base width of 576 is scaled to the screen DPI.
        super(new VehicleCommunicationSettingsPopupOptions(), DisplayScaling.scaleToDpiX(576));

        // This must run before any widget is built, because the initial button states and the
        // combo contents and enablement read the data model.
        generateDataModel();
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

        Composite contentsArea = this.getDialogClientArea().getContentsArea();

        // Content area is only created if there is one to create
        if (contentsArea != null) {

            GridLayout contentsAreaLayout = new GridLayout();
            contentsAreaLayout.numColumns = 1;
            contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentsArea.setLayout(contentsAreaLayout);

            // Prompt telling user to make selection
            {
                final Label makeSelection = new Label(contentsArea, SWT.NONE);
                makeSelection.setText(Translator.getMessage("settings.choosedevice.makeselection"));
                makeSelection.setFont(fieldLabelFont);
                makeSelection.setForeground(super.theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

                GridData label = new GridData();
                label.widthHint = DisplayScaling.scaleToDpiX(600);
                label.heightHint = DisplayScaling.scaleToDpiY(25);
                makeSelection.setLayoutData(label);
            }

            // VCM II or NGVMM
            useVcmiiButton = addSelectableField(contentsArea, true, Translator
                    .getMessage("settings.choosedevice.VCMIINGVMM"), useVcmii, new SelectionListener() {

                public void widgetDefaultSelected(SelectionEvent e) {
                }

                // The radio buttons sit in separate composites, so SWT does not deselect the
                // others. The model flags are set here and validateData syncs every button.
                public void widgetSelected(SelectionEvent event) {
                    // Selecting this button will set the other check boxes to 'false'
                    useVcmii = true;
                    useVcmm = false;
                    validateData();
                }

            });

            // NGVMM or VCMM
            if (isVcmmPresent) {
                useNgvmmButton = addSelectableField(contentsArea, true, Translator
                        .getMessage("settings.choosedevice.VCMM"), useVcmm, new SelectionListener() {

                    public void widgetDefaultSelected(SelectionEvent e) {
                    }

                    public void widgetSelected(SelectionEvent event) {
                        // Selecting this button will set the other check boxes to 'false'
                        useVcmii = false;
                        useVcmm = true;
                        validateData();
                    }

                });
            } // endif no VCMM present

            // Other J2534-compliant dialog box creation
            useJ2534Button = addSelectableField(contentsArea, true, Translator
                    .getMessage("settings.choosedevice.otherdevice"),
                    !useVcmii, new SelectionListener() {

                public void widgetDefaultSelected(SelectionEvent e) {
                }

                public void widgetSelected(SelectionEvent event) {
                    // Selecting this button will set the other check boxes to 'false'
                    // The combo box is enabled too
                    useVcmii = false;
                    useVcmm = false;
                    validateData();
                }
                
            });

            // Create combo items & set selection action, enable only if explicitly indicated
            listJ2534Devices = addComboItems(contentsArea, !useVcmii, deviceChoices);

        } // endif

        // Create the buttons.
        createButtonArea(2); // Two columns

        // set up the 'OK' button
        ButtonWidget okButton = createButton(SWT.NONE, "fdt.ok");
        okButton.setEnabled(true);
        okButton.addMouseListener(new MouseAdapter() {
            // Settings are applied before dispose because applyNewSettings reads the combo
            // selection, which cannot be queried once the widgets are disposed. uniqueId is null
            // when no device was resolved.
            public void mouseDown(MouseEvent event) {
                // When button is pressed, store the selected device
                String uniqueId = applyNewSettings();
                // Dismiss the dialog.
                dispose();
                if (listener != null) {
                   listener.onClose(true, uniqueId, null);
                }
            }
        });

        // set up the 'Cancel' button
        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // Cancel stores nothing and reports no device id.
                dispose();
                if (listener != null) {
                   listener.onClose(false, null, null);
                }
            }
        });

        // Update states of the various controls
        validateData();
        // Sizing happens only after all content, buttons and selection states exist. The popup is
        // then stacked above the root composite.
        this.pack();
        this.moveAbove(this.getPopupManager().getRootComposite());
        this.reposition();
    }

    /**
     * Selectable field generator. Adds a "checkbox", or radio button, with a label to its right.
     * 
     * @param contentsArea - Dialog box for the "check button".
     * @param useRadio - If true, use radio button. If false, use check button.
     * @param txt - Text displayed to the right of the check button.
     * @param checked - Initial check state; not applied to the button here.
     * @param action - Event listener which controls what the button does. If it's checked or not.
     * @return Check button item to be checked "true" or "false" in event listener.
     */
    private Button addSelectableField(Composite contentsArea, boolean useRadio, String txt, boolean checked,
            SelectionListener action) {
        // Initialize variables
        Composite textBox = new Composite(contentsArea, SWT.NONE);
        // Each button gets its own parent composite, so SWT's sibling radio grouping does not
        // apply. Mutual exclusion is kept by validateData.
        textBox.setLayout(new RowLayout());
        int buttonStyle = SWT.CHECK;
        // Set the button type
        if (useRadio) {
            buttonStyle = SWT.RADIO;
        }
        // Create the check button
        Button checkBox = new Button(textBox, buttonStyle);
        checkBox.addSelectionListener(action);
     
        // Create the label field next to the button
        // The label next to the checkbox
        Label selectOption = new Label(textBox, SWT.NONE);
        selectOption.setText(txt);
        selectOption.setFont(fieldLabelFont);
        selectOption.setForeground(super.theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        selectOption.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH), 
                DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));

        return checkBox;
    }

    /**
     * Combo box selection, enabled only if "selected" parameter is true.
     * 
     * @param contentsArea - Dialog box where the combo box list will go.
     * @param selected - If true, check if preferred box is found, combo box enabled.
     *                   If false, nothing is done and combo box disabled.
     * @param items - Current list of options currently populated in combo box
     * @return Combo box with its items and its enable state - enabled if demanded by
     *         the "selected" parameter, else it's disabled. If preferred is not found, 
     *         the first item in the list is selected
     */
    private Combo addComboItems(Composite contentsArea, boolean selected, List<J2534DeviceOption> items) {
        // Index 0 is also used when the combo is disabled or no name matches. With an empty list
        // SWT ignores select(0), leaving no selection, which applyNewSettings sees as index -1.
        int preferredIndex = 0; // Default to first item
        String preferred = "";
        if (preferredDevice != null) {
            preferred = VciSettings.getDisplayName(preferredDevice); 
        }
        LOG.info("COMBO: Preferred device is " + preferred);
        
        // set up the "other devices" combo list
        Combo listJ2534Devices = new Combo(contentsArea, SWT.READ_ONLY); 
        String deviceStrings[] = new String[items.size()];
        
        int optionNumber = 0;
        for (J2534DeviceOption option: items) {
            deviceStrings[optionNumber] = option.toString();
            // Check that the preferred device, if available, is selected
            if (selected) {
                LOG.info("COMBO: compare " + option.toString());
                // A later match overwrites an earlier one, so with duplicate display names the
                // last one is selected.
                if (option.toString().compareToIgnoreCase(preferred) == 0) {
                    preferredIndex = optionNumber;
                }
            }
            ++optionNumber;
        }
        // Put the items into the combo box
        listJ2534Devices.setItems(deviceStrings);

        // Check whether the combo box should be enabled or not
        listJ2534Devices.setEnabled(selected);
        
        // Select by default the first item in the list or the preferred
        listJ2534Devices.select(preferredIndex);
        
        return listJ2534Devices;
    }

    /*
     * Bring the selection and enable states of the controls in line with the data model.
     */
    private void validateData() {
        // Take care of View Settings
        if (useVcmii || useVcmm) {
            // This requires listJ2534Devices, useVcmiiButton and useJ2534Button to exist, and
            // useNgvmmButton whenever isVcmmPresent is set. Exactly one option ends up selected.
            listJ2534Devices.setEnabled(false);
            useVcmiiButton.setSelection(useVcmii);
            useJ2534Button.setSelection(false);
            if (isVcmmPresent) {
                useNgvmmButton.setSelection(useVcmm);
            }
        } else {
            // Another J2534 device is chosen, enable the combo box
            listJ2534Devices.setEnabled(true);
            useVcmiiButton.setSelection(false);
            useJ2534Button.setSelection(true);
            if (isVcmmPresent) {
                useNgvmmButton.setSelection(false);
            }
        }
    } // End validateData
    
    /**
     * Method to update the VCI settings for the system.
     */
    private String applyNewSettings() {
        
        // Update the data & store the preferred device
        String selected = null;
        // Validate the data
        validateData();

        // useVcmii is tested first, so if both flags were set, the VCM II device wins.
        VCIDevice updatedDevice = null;
        if (useVcmii) {
            updatedDevice = fordVcmii;
        } else if (useVcmm) {
            updatedDevice = fordVcmm;
        } else {
            // Choose the non-Ford J2534 device
            int index = listJ2534Devices.getSelectionIndex();
            // The index is -1 when the combo is empty or has no selection. updatedDevice then
            // stays null.
            if (index >= 0) {
                updatedDevice = deviceChoices.get(index).getDevice();
            }
        }

        if (updatedDevice != null) {
            LOG.info("Selected device is " + VciSettings.getDisplayName(updatedDevice));
            selected = updatedDevice.getUniqueId();
         } else {
            LOG.warn("Use generic J2534 device, no vendor selected");
         }

        // A null device is passed on as is, and the returned id is null in that case.
        vciSettings.setPreferredVCIDevice(updatedDevice, VCIDeviceType.WIRED);
        // Update the device list type.
        String listType = "J2534";
        // The list type follows the same precedence as the device choice, with "J2534" as the
        // fallback.
        if (useVcmii) {
            listType = "VCMII";
        } else if (useVcmm) {
            listType = "VCMM";
        }
        // A failing command is only logged. The preferred device has already been stored and its
        // id is still returned.
        try {
            CommandHelper.getCommandInvoker().invoke(new SetDeviceListType(listType));
        } catch (CommandInvokerException ex) {
            LOG.warn("Could not switch device list type to " + listType, ex);
        }

        return selected;
    } // End applyNewSettings

    // Class to convert VCIDevice into a readable string for the combo box
    // Using this method makes it easier to save the chosen device, if its chosen
    private static class J2534DeviceOption {
        private final VCIDevice device;
        private final String displayName;

        public J2534DeviceOption(VCIDevice device) {
            // The display name is computed once. It serves both as the combo text and as the key
            // for preferred-device matching.
            this.displayName = VciSettings.getDisplayName(device);
            this.device = device;
        }

        @Override
        public String toString() {
            return displayName;
        }

        public VCIDevice getDevice() {
            return device;
        }
    } // End J2534DeviceOption

    @Override
    public void setListener(SelectDeviceScreenListener listener) {
        this.listener = listener;
    }

} // End Class VehicleCommunicationSettingsPopup
