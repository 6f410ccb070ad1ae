/*
 * A dialog that stores the current signal selection under a description the user types or picks.
 * The constructor builds the input area first: a combo of existing descriptions, a checkbox and a
 * status label. It then adds the Save and Cancel buttons, registers itself with
 * LiveDisplaySignalConfig and places itself above the root composite. A modify listener on the
 * combo enables Save only while the text is non-empty, and shows a red status line for an empty or
 * already-used description. On Save, the checkbox state is written to the
 * DataLoggerApplicationView singleton, and saveSignals hands a copy of the signal map to
 * LiveDisplaySignalConfig before the dialog closes.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON") //due to use of many anonymous inner classes.
public class SaveSignalSelectionPopup extends DialogPopup {
	private Combo saveSignalSelectionCombo ;
	private Label saveStatusLabel;
	private ButtonWidget saveButton;
	private Button saveCheckBox;
	/**
	 * Signal map supplied by the caller; saveSignals reads it and fillSaveSignalCombo checks it
	 * for null, but it is never modified here.
	 */
	private Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations;
	/**
	 * May be null, in which case saveSignals falls back to fixed durations.
	 */
	private CaptureSettings capturedetails;
	/**
	 * Passed to DataLoggerApplicationView.getSingleton both when reading the checkbox's initial
	 * state and when storing it on Save.
	 */
	private boolean isCFRMode;

	public SaveSignalSelectionPopup(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations, CaptureSettings capturedetails,
			boolean savecheckBoxEnabled, boolean isCFRMode) {
		
		super(new SaveSignalSelectionPopupOptions());
		this.isCFRMode = isCFRMode;
    	this.signalSelectionConfigurations = signalSelectionConfigurations;
    	this.capturedetails = capturedetails;
    	// The input area is built while saveButton is still null, which is why the combo's modify
    	// listener checks saveButton for null.
    	createInputArea(savecheckBoxEnabled);
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
        saveButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        saveButton.setText(Translator.getMessage("fdt.save"));
        // Starts disabled because the combo starts empty; the combo's modify listener enables it
        // once any text is typed or chosen.
        saveButton.setEnabled(false);
        setButtonLayout(saveButton);
        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                final boolean saveCheckBoxState = saveCheckBox.getSelection();
				// The checkbox state is stored on the application view so the next dialog opens
				// with the same choice, because addCheckField reads it back from there;
				// saveSignals then uses the same value.
				DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isCFRMode);
				appView.setSaveDisplaySettings(saveCheckBoxState);
				saveSignals(saveCheckBoxState);
				
				dispose();
            }
        });
        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) 
            {
                // Cancel closes without saving and clears the popup reference registered at the
                // end of the constructor.
                dispose();   
                LiveDisplaySignalConfig.setDialogPopup(null);
            }
        });
        // LiveDisplaySignalConfig holds a reference to this open dialog; the Cancel handler resets
        // it to null.
        LiveDisplaySignalConfig.setDialogPopup(this);
		// Packing first gives the dialog its final size before it is stacked above the root
		// composite and repositioned.
		pack();
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}
	
	/**
	 * Saves the signal selection under the entered description.
	 *
	 * @param saveDisplaySettings whether the display configuration of each signal is kept
	 */
	private void saveSignals(final boolean saveDisplaySettings)
	{
		// The combo text is used as it stands, so a description picked from the list and one typed
		// by hand are handled the same way.
		String descriptionEntered = saveSignalSelectionCombo.getText();

		// A fresh map is built so the caller's map is left unchanged. Example: for signals A and B
		// with the checkbox cleared, the saved map is {A=null, B=null}; with it ticked, both keep
		// their configurations.
		Map<Signal, SignalLiveDisplayConfiguration> newsignalSelectionConfigurations = new HashMap<Signal, SignalLiveDisplayConfiguration>();

		for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalSelectionConfigurations.entrySet())
		{
			if(saveDisplaySettings)
			{
				newsignalSelectionConfigurations.put(entry.getKey(), entry.getValue());
			}
			else
			{
				newsignalSelectionConfigurations.put(entry.getKey(), null);
			}
		}

		// Durations come from the capture settings when they are given; otherwise fixed values are
		// used.
		if (capturedetails != null)
		{
			LiveDisplaySignalConfig.saveConfigurations(descriptionEntered, newsignalSelectionConfigurations, capturedetails.getPlayBackDuration(), capturedetails.getPreTriggerDuration());
		}
		else
		{
			// default playback and pre-trigger durations
			LiveDisplaySignalConfig.saveConfigurations(descriptionEntered, newsignalSelectionConfigurations, 15,
					9);
		}
	}
	
	private void createInputArea(boolean savecheckBoxEnabled) {
		// The outer content area holds, in one column, the description panel, a spacer, the
		// checkbox row and the status label; the inner panel groups the description label and the
		// combo on the panel background colour.
		Composite contentArea = this.getDialogClientArea().getContentsArea();		
		GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
	    gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
	    gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
	    gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
	    contentArea.setLayout(gridLayout);
	    
	    Composite innerContentArea = new Composite (contentArea, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        innerContentArea.setLayoutData(gd);
        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));
	    
	    gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
	    gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
	    gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
	    gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(10);
	    innerContentArea.setLayout(gridLayout);
	    
	    Label saveDescriptionLabel = new Label(innerContentArea, SWT.NONE);
	    saveDescriptionLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
	    saveDescriptionLabel.setText(Translator.getMessage("datalogger.parameterselect.save.signals.description"));
	    saveDescriptionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
	    GridData gd1 = new GridData();
	    gd1.grabExcessHorizontalSpace = true;
	    gd1.horizontalAlignment = SWT.FILL;
	    gd1.verticalAlignment = SWT.CENTER;
	    saveDescriptionLabel.setLayoutData(gd1);
	    
        // SWT.DROP_DOWN makes the combo editable, so the user can type a new description or pick
        // an existing one.
        saveSignalSelectionCombo = new Combo(innerContentArea, SWT.DROP_DOWN);
	    GridData gd2 = new GridData();
	    gd2.grabExcessHorizontalSpace = true;
	    gd2.horizontalAlignment =SWT.FILL ;
	    gd2.verticalAlignment = SWT.CENTER;
	    saveSignalSelectionCombo.setLayoutData(gd2);
	    saveSignalSelectionCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        saveSignalSelectionCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        // The items are filled before the listener is attached, so setting them does not run the
        // validation below.
        fillSaveSignalCombo();
        saveSignalSelectionCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				String descriptionEntered = saveSignalSelectionCombo.getText();
				// Empty text disables Save and shows the empty-description message, the same state
				// the dialog starts in.
				if (descriptionEntered.isEmpty()) {
		    		if (saveButton != null) {
		    			saveButton.setEnabled(false);
		    		}
					String status = Translator.getMessage("datalogger.parameterselect.saveWithEmptyDesc");
					saveStatusLabel.setText(status);
					saveStatusLabel.setVisible(true);
					// layout(true) re-lays out the shell so the changed label text and visibility
					// are drawn.
					getShell().layout(true);
				} else {	    		
		    		if (saveButton != null) {
		    			saveButton.setEnabled(true);
		    		}					
		    		// A description that is already in use does not disable Save; only the status
		    		// line warns, with the entered text formatted into the translated message.
		    		boolean exists = descriptionExists(descriptionEntered);
					if (exists) {
						String status = String.format(Translator.getMessage("signal.selection.description.exists"), descriptionEntered);
						saveStatusLabel.setText(status);
						saveStatusLabel.setVisible(true);
						getShell().layout(true);
					} else {
	    				saveStatusLabel.setText("");
	    				saveStatusLabel.setVisible(false);
	    				getShell().layout(true);						
					}
				}
			}
			
		});
	    
	    // Spacer with a scaled height of 4 between the description panel and the checkbox row.
	    Composite seperator = new Composite(contentArea, SWT.NONE);
	    GridData separatorGd = new GridData();
	    separatorGd.horizontalSpan = 2;
	    separatorGd.heightHint = DisplayScaling.scaleToDpiY(4);
	    seperator.setLayoutData(separatorGd);
	    
	    saveCheckBox = addCheckField(contentArea, Translator.getMessage("datalogger.parameterselect.save.checkBox"), savecheckBoxEnabled );
	    
        // The label is created after the combo listener is attached; the listener runs only on
        // later edits, by which time this label exists.
        saveStatusLabel = new Label (contentArea, SWT.WRAP);
        saveStatusLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
        saveStatusLabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData gd3 = new GridData();
        gd3.horizontalAlignment =SWT.FILL ;
        gd3.verticalAlignment = SWT.FILL;
        // The same scaled height of 30 is used for both minimum and hint, so the label keeps its
        // space whether the message is shown, hidden or changed.
        gd3.minimumHeight = DisplayScaling.scaleToDpiY(30);
        gd3.heightHint = DisplayScaling.scaleToDpiY(30);
        saveStatusLabel.setLayoutData(gd3);
	    // Starts with the empty-description message because the combo starts with no text.
	    String status = Translator.getMessage("datalogger.parameterselect.saveWithEmptyDesc");
        saveStatusLabel.setText(status);
        saveStatusLabel.setVisible(true);
        
        // Focus goes to the combo so the user can type a description straight away.
        saveSignalSelectionCombo.forceFocus();
    } 

	/**
	 * Builds a two-column row of a checkbox and its label inside contentArea, and returns the
	 * checkbox. The initial tick comes from the application view's stored flag, while enabledState
	 * only controls whether the user can change it. A disabled but ticked box still makes Save
	 * keep the display configurations.
	 */
	private Button addCheckField(Composite contentArea, String fieldName, boolean enabledState) {
	    Composite checkfieldComposite = new Composite(contentArea, SWT.NONE);
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 2;
	    gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
	    gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
	    gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
	    gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
	    checkfieldComposite.setLayout(gridLayout);
	    Button button = new Button(checkfieldComposite, SWT.CHECK);
	    
		DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isCFRMode);
		final boolean selectionState = appView.isSaveDisplaySettings();
	    button.setSelection(selectionState);
	    button.setEnabled(enabledState);
	    button.setToolTipText(Translator.getMessage("datalogger.parameterSelect.saveCheckboxHoverText"));
	    
	    GridData gd = new GridData();
	    gd.widthHint= DisplayScaling.scaleToDpiX(40);
	    button.setLayoutData(gd);
        Label checkboxLabel = new Label(checkfieldComposite, SWT.NONE);
        checkboxLabel.setText(fieldName);
        checkboxLabel.setFont(fieldLabelFont);
        checkboxLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        checkboxLabel.setToolTipText(Translator.getMessage("datalogger.parameterSelect.saveCheckboxHoverText"));
	    gd = new GridData();
        checkboxLabel.setLayoutData(gd);
        return button;
    }
	
	/**
	 * Fills the combo with the descriptions of the saved configurations,
	 * leaving out the data logger recording default and last configurations.
	 */
	private void fillSaveSignalCombo()
	{
		// When the caller passed no signal map, the combo gets no items.
		if (signalSelectionConfigurations != null) 
		{
			List<String> descriptions = new ArrayList<String>();
			// If getAllConfigs returns null, the list stays empty and the combo gets no items.
			Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
			if (configs != null)	
			{
				for (LiveDisplayConfiguration config : configs) 
				{					
					// The two recording configurations are left out by their exact descriptions,
					// so they never appear in the list.
					if(!"DataLogger Recording Default Config".equals(config.getDescription()) && !"DataLogger Recording Last Config".equals(config.getDescription()))
					{
						descriptions.add(config.getDescription());
					}
				}
			}
			saveSignalSelectionCombo.setItems(descriptions.toArray(new String[descriptions.size()]));
		}
	}

	/**
	 * Protected hook that delegates to LiveDisplaySignalConfig; the combo listener calls it on
	 * every non-empty edit, so a subclass can change the duplicate check.
	 */
	protected boolean descriptionExists(String descriptionEntered) {
		return LiveDisplaySignalConfig.descriptionExists(descriptionEntered);
	}
}
