package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents VINs popup.
 */
public class VinsPopup extends ErrorPopup {
    private static final Logger LOG = LoggerFactory.getLogger(VinsPopup.class);

    private String buttonTextKey;

    private ButtonWidget continueButton;

    private List<Button> radioButtonsList;

    private Button checkBox;

    private boolean radioButtonSelected;

    private boolean checkBoxSelected;

    private String selectedVin;

    private static final int VIN_LENGTH = 17;

    private boolean cancelButtonClicked;

    private Text vinText;

    private boolean vinTextModified;

    private boolean clearingVinText;

    /**
     * Constructor. (Creates and opens a popup with the specified message and labels).
     *
     * @param aTitle the title of the popup
     * @param aMessages array to hold vin set by module.
     * @param cancelbuttonText the cancel button text
     * @param continueButtonText the Continue button text
     * @param popupbtnVinValue map of mismatch vins as key and modules supported by each as array
     * @param afterFlashCheck check after flash is success
     */
    public VinsPopup(String aTitle, String[] aMessages, String cancelbuttonText, String continueButtonText,
        Map<String, List<Module>> popupbtnVinValue, boolean afterFlashCheck) {
        this(aTitle, aMessages, cancelbuttonText, continueButtonText, false, popupbtnVinValue, afterFlashCheck);
    }

    /**
     * Constructor. (Creates and opens a popup with the specified message and labels).
     *
     * @param aTitle the title of the popup
     * @param aMessages array to hold vin set by module.
     * @param cancelbuttonText the cancel button text
     * @param continueButtonText the Continue button text
     * @param showScreenText show screentext
     * @param popupbtnVinValue map of mismatch vins as key and modules supported by each as array
     * @param afterFlashCheck check after flash is success
     */
    public VinsPopup(String aTitle, String[] aMessages, String cancelbuttonText, String continueButtonText,
        boolean showScreenText, Map<String, List<Module>> popupbtnVinValue, boolean afterFlashCheck) {
        super(aTitle, getPopupManager().getRootComposite(), showScreenText);
        this.radioButtonsList = new ArrayList<Button>();
        this.buttonTextKey = continueButtonText;
        StringBuilder stringBuilder = new StringBuilder();
        for (String message : aMessages) {
            // Braces split a message into pieces, so "a{b}c" gives "a", "b", "c". When screen text
            // is off, a piece starting with ':' is kept as literal text with the colon removed,
            // and any other piece is looked up as a translation key.
            String[] messageTexts = message.split("[\\{\\}]");
            for (String msg : messageTexts) {
                if (showScreenText) {
                    stringBuilder.append(msg);
                } else {
                    if (msg.startsWith(":")) {
                        stringBuilder.append(msg.substring(1));
                    } else {
                        stringBuilder.append(Translator.getMessage(msg));
                    }
                }
            }
            // Each message in aMessages ends its own line in the content text.
            stringBuilder.append("\r\n");
        }
        createContent(stringBuilder.toString());
        SelectionAdapter listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                final Button btn = (Button)se.widget;
                if (btn.getSelection()) {
                    radioButtonSelected = true;
                    // The radio label is built as map key + "-" + acronyms, so the first
                    // VIN_LENGTH characters give back the VIN key.
                    selectedVin = btn.getText().substring(0, VIN_LENGTH);
                    LOG.info(selectedVin + " will be returned");
                } else {
                    // In an SWT radio group this also runs for the button losing selection, so the
                    // VIN and flag are cleared here.
                    selectedVin = "";
                    radioButtonSelected = false;
                }
                // Continue is enabled only when the confirm box is ticked and a full-length VIN is
                // selected.
                updateContinueButtonState();
            }
        };
        Composite body = getDialogClientArea().getContentsArea();
        Composite buttonBody = new Composite(body, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(1, false);
        buttonBody.setLayout(buttonLayout);
        buttonBody.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        // Radio choices are offered only before a flash and only when the map has entries.
        if (!afterFlashCheck && popupbtnVinValue != null && popupbtnVinValue.size() > 0) {
            for (Map.Entry<String, List<Module>> entry : popupbtnVinValue.entrySet()) {
                String moduleScr = getAcronyms(entry.getValue());
                Button button = new Button(buttonBody, SWT.RADIO | SWT.WRAP);
                button.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
                button.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                button.setText(entry.getKey() + "-" + entry.getValue().toString());
                // This label replaces the one set on the previous line. getAcronyms leaves a
                // trailing space, e.g. "VIN-ABS PCM ".
                button.setText(entry.getKey() + "-" + moduleScr);
                button.addSelectionListener(listener);
                radioButtonsList.add(button);
                button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            }
        }
        SelectionAdapter checkBoxListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                final Button btn = (Button) se.widget;
                checkBoxSelected = btn.getSelection();
                updateContinueButtonState();
            }
        };
        // An empty label acts as a spacer under the radio buttons.
        new Label(buttonBody, SWT.NONE).setText("");
        if (! afterFlashCheck) {
            Label vinTextLabel = new Label(body, SWT.WRAP);
            vinTextLabel.setText(Translator.getMessage("vin.nomatch"));
            vinTextLabel.setFont(fieldLabelFont);
            vinTextLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData vinTextLabelLayout = new GridData();
            vinTextLabelLayout.horizontalAlignment = SWT.FILL;
            vinTextLabelLayout.grabExcessHorizontalSpace = true;
            vinTextLabel.setLayoutData(vinTextLabelLayout);
            Font font = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
                    
            vinText = new Text(body, SWT.NONE);
            vinText.setFont(font);
            vinText.setText("");
            vinText.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
            vinText.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
            GridData vinTextLayout = new GridData();
            vinTextLayout.minimumWidth = DisplayScaling.scaleToDpiX(180);
            vinTextLayout.heightHint = DisplayScaling.scaleToDpiY(24);
            vinTextLayout.horizontalSpan = 2;
            vinTextLayout.grabExcessHorizontalSpace = true;
            vinText.setLayoutData(vinTextLayout);
            // The field cannot hold more than a VIN's 17 characters, so the full-length check
            // below means "complete VIN".
            vinText.setTextLimit(VIN_LENGTH);
            vinText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    if (clearingVinText) {
                        return;
                    }
                    vinTextModified = true;
                    // Typing overrides a chosen radio VIN, so the VIN comes from only one source
                    // at a time.
                    if (radioButtonSelected) {
                        for (Button radioBtn : radioButtonsList) {
                            radioBtn.setSelection(false);
                        }
                        radioButtonSelected = false;
                    }
                    if ((vinText.getText() != null) && (vinText.getText().length() == VIN_LENGTH)) {
                        // Clearing the flag for a complete entry keeps clearVinTextIfModified from
                        // wiping a VIN the user has finished typing.
                        vinTextModified = false;
                        selectedVin = vinText.getText();
                        // Replacing invalid characters with valid characters if 'I','O' or 'Q' characters are entered
                        selectedVin = selectedVin.toUpperCase(Locale.US).replace('O', '0');
                        selectedVin = selectedVin.toUpperCase(Locale.US).replace('Q', '0');
                        selectedVin = selectedVin.toUpperCase(Locale.US).replace('I', '1');
                    } else {
                        selectedVin = "";
                        // checkBox is created in this same branch before any typing can happen, so
                        // it is not null when this listener runs. A partial entry forces the user
                        // to confirm again.
                        checkBox.setSelection(false);
                        checkBoxSelected = false;
                    }
                    updateContinueButtonState();
                }
            });
        } else {
            // After a flash the VIN is taken from the first map entry, with no user choice. The
            // map must not be null on this path. An empty map leaves selectedVin null.
            Iterator<Map.Entry<String, List<Module>>> entries = popupbtnVinValue.entrySet().iterator();
            if (entries.hasNext()) {
                Map.Entry<String, List<Module>> entry = entries.next();
                selectedVin = entry.getKey();
            }
        }
        new Label(body, SWT.NONE).setText("");
        if (!afterFlashCheck) {
            checkBox = new Button(body, SWT.CHECK);
            checkBox.setText(Translator.getMessage("vin.mismatch.checkBox"));
            checkBox.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
            checkBox.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData checkboxData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
            checkBox.setLayoutData(checkboxData);
            checkBox.addSelectionListener(checkBoxListener);
        }
        createButtonArea(cancelbuttonText, afterFlashCheck);
        finalisePopup(null);
        layout(true, true);
    }

    /**
     * Update the Continue button state based on user input.
     */
    private void updateContinueButtonState() {
        // The length check alone rules out the empty string. The isEmpty test only short-circuits.
        boolean vinValid = (selectedVin != null) && !selectedVin.isEmpty() && (selectedVin.length() == VIN_LENGTH);
        boolean enableButton = checkBoxSelected && vinValid;
        // The button is set on every change, so unticking the box or shortening the VIN disables
        // it again.
        continueButton.setEnabled(enableButton);

        // Clear VIN text field after user has validated/confirmed the input
        // so that a different confirmed value can be typed into the field.
        if (enableButton) {
            clearVinTextIfModified();
        }
    }

    /**
     * Clear the VIN text field if the user has modified it.
     */
    private void clearVinTextIfModified() {
        if (vinTextModified && (vinText != null) && !vinText.getText().isEmpty()) {
            clearingVinText = true;
            vinText.setText("");
            clearingVinText = false;
            vinTextModified = false;
        }
    }

    /**
     * Function to get the acronyms of the modules.
     * @param supportedModule list of modules supported by VCI
     *
     * @return acronyms of the supported modules
     */
    private String getAcronyms(List<Module> supportedModule) {
        // Each acronym is followed by one space, and an empty list gives "".
        StringBuffer moduleAcronyms = new StringBuffer("");
        for (Module supportedModules : supportedModule) {
            moduleAcronyms.append(supportedModules.getAcronym());
            moduleAcronyms.append(" ");
        }
        return moduleAcronyms.toString();

    }

    /**
     * Override to set row for the variable number of radio button & check box.
     */
    @Override
    protected void setGridData(Label label) {
        GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // A fixed, DPI-scaled height reserves a 100-unit row for the message label above the
        // variable number of radio buttons.
        layout.heightHint = DisplayScaling.scaleToDpiY(100);
        label.setLayoutData(layout);
    }

    /**
     * Creates the button area for the Popup.
     */
    private void createButtonArea(String cancelbuttonText, boolean afterFlashCheck) {
        createButtonArea(3);
        // create "Cancel" button
        if (cancelbuttonText != null && !cancelbuttonText.isEmpty()) {
            ButtonWidget cancelButton = createButton(SWT.CENTER, cancelbuttonText);
            cancelButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent me) {
                    setUserSelection(SWT.CANCEL);
                    // Cancel clears the VIN so a caller reading getSelectedVin after cancel gets
                    // "" rather than an earlier selection.
                    cancelButtonClicked = true;
                    selectedVin = "";
                    dispose();
                }
            });
        }
        // create "Continue" button
        continueButton = createButton(SWT.CENTER, buttonTextKey);
        // Continue starts enabled only after a flash, where the VIN is already fixed from the map.
        // Otherwise the user must pick or type a VIN and tick the box.
        continueButton.setEnabled(afterFlashCheck);
        continueButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                // Continue leaves selectedVin as chosen for the caller to read after dispose.
                setUserSelection(SWT.YES);
                dispose();
            }
        });
    }

    /**
    * Returns the selected vin value back to the caller.
    *
    * @return String selected vin
    */
   public String getSelectedVin() {
        return selectedVin;
   }

   /**
    * Returns the cancel button state back to the caller.
    *
    * @return boolean true/false
    */
   public boolean getCancelButtonStatus() {
        return cancelButtonClicked;
   }

    /**
    * Function to set the popup size.
    *
    * @return point
    */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int displayWidth = getPopupManager().getRootComposite().getSize().x;
        int displayHeight = getPopupManager().getRootComposite().getSize().y;

        Point initialSize = super.computeSize(wHint, hHint, changed);

        int defaultWidth = DisplayScaling.scaleToDpiX(200);
        int defaultHeight = DisplayScaling.scaleToDpiY(200);

        // Each dimension is clamped between the scaled 200 minimum and the root composite size. It
        // is then scaled to 80% width and 120% height, the height kept within the root composite.
        // Example: a preferred size of 900x300 on a 1000x700 root stays 900x300 and is returned
        // as 720x360.
        initialSize.x = Math.min(Math.max(initialSize.x, defaultWidth), displayWidth);
        initialSize.y = Math.min(Math.max(initialSize.y, defaultHeight), displayHeight);

        return new Point((int)(initialSize.x * 0.8), Math.min((int)(initialSize.y * 1.2), displayHeight));
    }
}
