/*
 * Builds the parameter-selection command bar and tracks its controls so they can be recoloured and
 * disposed later. The constructor adds each control to the left or right group with an SWT side
 * flag, a DPI-scaled width and a command id. The left group holds save and retrieve buttons and a
 * group list; the right group holds the signal counter, view label, send-to-CFR, an optional
 * custom control, information and A-/A+ font buttons. The font buttons are coloured from the sign
 * of ParameterSelectFontInformation.getRelativeFontHeight() at construction and again on every
 * theme change. On dispose the bar detaches from the theme engine, then frees its images and
 * controls.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterSelectCommandBar extends CommandBarWidget {

	private static final transient Logger LOG = LoggerFactory
			.getLogger(ParameterSelectCommandBar.class);

	/**
	 * Shared ThemeEngine singleton; supplies the font button colours and is the engine this bar
	 * detaches from on dispose.
	 */
	private ThemeEngine themeEngine = null;

	// Command bar buttons
	public static final int COMMAND_SAVE = 0;
	/**
	 * Command ids passed as the last argument of the add calls in the constructor, one id per
	 * control.
	 */
	public static final int COMMAND_RETRIEVE = 1;
	public static final int COMMAND_SEND_TO_CFR = 2;
	public static final int COMMAND_GRID_LIST = 3;
	public static final int COMMAND_CUSTOM_CONTROL = 4;
	public static final int COMMAND_FONT_DEC_SIZE = 5;
	public static final int COMMAND_FONT_INC_SIZE = 6;
	public static final int COMMAND_INFORMATION = 7;

	private ButtonWidget saveButton;
	private ButtonWidget retrieveButton;
	/**
	 * Images created in the constructor; SWT images hold OS resources that are not freed with the
	 * widget, so widgetDisposed disposes each one explicitly.
	 */
	private Image saveImage;
	private Image retrieveImage;
	private Image sendToCfrImage;
	
	private Image informationImage;

	private ButtonWidget fontIncButton;
	private ButtonWidget fontDecButton;

	private Label signalCounter;

	private Label viewLabel;

	// spacer and separator
	private Composite leftSpacer;
	private Label leftSeperator;
	/**
	 * Despite its name this is an SWT List, the type returned by addLabelToButtonsGroup.
	 */
	private List pidGroupsLabel;
	private Label secondLeftSeparator;
	private Label firstRightSeparator;
	private Label secondRightSeparator;
	private Label thirdRightSeparator;
	private Composite secondLeftSpacer;
	private Composite secondRightSpacer;
	private Composite rightSpacer;

	public ParameterSelectCommandBar(Composite parent, int style,
			boolean isCfrMode) {
		super(parent, style, 0, true);
		themeEngine = ThemeEngine.getInstance();

		// Layout selector read from properties with default 3; only the value 1 changes the bar,
		// by adding the custom control further down.
		int parameterSelectLayout = PropertyManager.getIntProperty(
				"ParameterSelectScreen.parameterSelectLayout", 3);

		// Widths go through scaleToDpiX, so the 4 here is in unscaled pixels and grows on high-DPI
		// displays.
		leftSpacer = addSpacer(SWT.LEFT, DisplayScaling.scaleToDpiX(4));

		leftSeperator = addSeparator(SWT.LEFT);

		addGridComposite(SWT.LEFT);

		saveImage = ScaledImage.createDpiScaledImage("fdt-cmd-save.png");

		saveButton = addCommandBarButton(SWT.LEFT, true, null, saveImage, SWT.DEFAULT,
				COMMAND_SAVE, true);
		saveButton.setToolTipText(Translator
				.getMessage("datalogger.tip.save"));
		// Save starts disabled; other code reaches it through getSaveButton to enable it.
		saveButton.setEnabled(false);

		retrieveImage = ScaledImage.createDpiScaledImage("fdt-cmd-retrieve.png");

		retrieveButton = addCommandBarButton(SWT.LEFT, true, null,
				retrieveImage, SWT.DEFAULT, COMMAND_RETRIEVE, true);
		retrieveButton.setToolTipText(Translator
				.getMessage("datalogger.tip.retrieve"));

		pidGroupsLabel = addLabelToButtonsGroup(Translator
				.getMessage("pid.groups"));

		secondLeftSeparator = addSeparator(SWT.LEFT);

		secondLeftSpacer = addSpacer(SWT.LEFT, DisplayScaling.scaleToDpiX(16));

		// right side control start.

		firstRightSeparator = addSeparator(SWT.RIGHT, 1);

		signalCounter = addSignalCounterLabel(SWT.RIGHT, "");

		secondRightSeparator = addSeparator(SWT.RIGHT, 1);

		viewLabel = addViewLabel(SWT.RIGHT,
				Translator.getMessage("workflow.action.view"));

		thirdRightSeparator = addSeparator(SWT.RIGHT);

		secondRightSpacer = addSpacer(SWT.RIGHT, DisplayScaling.scaleToDpiX(84));

		sendToCfrImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-send-to-cfr-alt3.png");

		ButtonWidget sendToCfrButton;
        // Kept only in a local variable, so this button has no getter and is not in the explicit
        // button disposal below.
        sendToCfrButton = addButton(SWT.LEFT, null, sendToCfrImage, SWT.DEFAULT, COMMAND_SEND_TO_CFR);
        sendToCfrButton.setBackground(null);
        sendToCfrButton.setToolTipText(Translator.getMessage("datalogger.tip.sendtocfr"));

        // Visible only when the system property parses as true (Boolean.parseBoolean ignores case)
        // and the bar is not in CFR mode; an absent property gives "false", so the button stays
        // hidden.
        boolean enableSendToCfrButton = Boolean.parseBoolean(System.getProperty("enable.SendTo.Cfr.Button", "false")) && !isCfrMode;
        sendToCfrButton.setVisible(enableSendToCfrButton);

		// With the default layout value 3 no custom control is added and COMMAND_CUSTOM_CONTROL
		// never appears on the bar.
		if (parameterSelectLayout == 1) {
			addCustom(SWT.RIGHT, COMMAND_CUSTOM_CONTROL);
		}

		rightSpacer = addSpacer(SWT.RIGHT, DisplayScaling.scaleToDpiX(270));


        informationImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-information-alt3.png");
        ButtonWidget informationButton;
        informationButton = addButton(SWT.RIGHT, true, null, informationImage, SWT.DEFAULT, COMMAND_INFORMATION);
        informationButton.setToolTipText(Translator.getMessage("application.status.information"));
        // Information button starts disabled and, being local, is not exposed through a getter.
        informationButton.setEnabled(false);

		// Font buttons are text-only ("A-", "A+") with a fixed scaled width of 32 instead of
		// SWT.DEFAULT.
		fontDecButton = addButton(SWT.RIGHT, "A-", null,
				DisplayScaling.scaleToDpiX(32), COMMAND_FONT_DEC_SIZE);
		fontDecButton.setToolTipText(Translator
				.getMessage("datalogger.tip.decreasefont"));

		fontIncButton = addButton(SWT.RIGHT, "A+", null,
				DisplayScaling.scaleToDpiX(32), COMMAND_FONT_INC_SIZE);
		fontIncButton.setToolTipText(Translator
				.getMessage("datalogger.tip.increasefont"));

		// Must run after both font buttons exist, because setColorstoFontButtons dereferences both
		// fields.
		setColorstoFontButtons();

		// When widget is disposed remove the listeners
		addDisposeListener(new DisposeListener() {
			// Forwards to the private widgetDisposed so the cleanup runs while the fields still
			// reference the controls.
			public void widgetDisposed(DisposeEvent e) {
				ParameterSelectCommandBar.this.widgetDisposed(e);
			}
		});
	}

	/**
	 * Getters give the owning code access to controls it updates after construction, such as the
	 * counter text and the save/retrieve buttons.
	 */
	public Label getSignalCounter() {
		return signalCounter;
	}

	public ButtonWidget getFontIncButton() {
		return fontIncButton;
	}

	public ButtonWidget getFontDecButton() {
		return fontDecButton;
	}

	public ButtonWidget getSaveButton() {

		return saveButton;
	}

	public ButtonWidget getRetrieveButton() {
		return retrieveButton;
	}

	/**
	 * Set the font button to theme color
	 */

	private void setColorstoFontButtons() {
		// Dark colour marks the button that would step back toward the default size, default
		// colour the other one.
		Color darkFontColor = themeEngine
				.getColor(ThemeColor.BUTTON_HOVER_BACKGROUND);
		Color defaultFontColor = themeEngine
				.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);

		// Example: relative height 2 paints A- dark and A+ default; -1 gives A+ dark hover,
		// selected and depressed colours and A- default; 0 sets both to default.
		if (ParameterSelectFontInformation.getRelativeFontHeight() > 0) {

			// Current font increased
			fontDecButton.setBackground(darkFontColor);
			fontDecButton.setHoverColor(darkFontColor);
			fontDecButton.setDepressedColor(darkFontColor);
			fontIncButton.setBackground(defaultFontColor);
			fontIncButton.setHoverColor(defaultFontColor);
			fontIncButton.setDepressedColor(defaultFontColor);

		} else if (ParameterSelectFontInformation.getRelativeFontHeight() == 0) {

			// Current font is the default
			setDefaultColorsFontButtons();
		} else if (ParameterSelectFontInformation.getRelativeFontHeight() < 0) {

			// Current font reduced
			fontDecButton.setBackground(defaultFontColor);
			fontDecButton.setHoverColor(defaultFontColor);
			fontDecButton.setDepressedColor(defaultFontColor);
			fontIncButton.setHoverColor(darkFontColor);
			fontIncButton.setSelectedColor(darkFontColor);
			fontIncButton.setDepressedColor(darkFontColor);

		}
		// Redraw so the new colours show at once, not only at the next paint triggered elsewhere.
		fontDecButton.redraw();
		fontIncButton.redraw();
	}

	/**
	 * Used when the relative font height is 0: both buttons get the same default colour for
	 * background, hover and depressed states.
	 */
	private void setDefaultColorsFontButtons() {
		Color defaultFontColor = themeEngine
				.getColor(ThemeColor.BUTTON_PROGRESS_BACKGROUND);
		fontDecButton.setBackground(defaultFontColor);
		fontDecButton.setHoverColor(defaultFontColor);
		fontDecButton.setDepressedColor(defaultFontColor);
		fontIncButton.setBackground(defaultFontColor);
		fontIncButton.setHoverColor(defaultFontColor);
		fontIncButton.setDepressedColor(defaultFontColor);
	}

	/**
	 * Carries disposal the widget & removes listeners
	 * 
	 * @param e dispose event
	 */

	private void widgetDisposed(DisposeEvent e) {

		// Remove the registered theme engine listener
		themeEngine.removeThemeEngineListener(this);

		// Images are disposed after the theme listener is removed so a theme event cannot reach
		// the bar during teardown.
		sendToCfrImage.dispose();
		informationImage.dispose();
		saveImage.dispose();
		retrieveImage.dispose();

		// buttons dispose
		buttonNullCheck();

		// labels dispose
		labelDispose();

		// seperators dispose
		seperatorDispose();

		// spacer dispose
		spacerDispose();
	}

	/**
	 * Disposes the spacers
	 */
	private void spacerDispose() {
		// Each field is checked for null before dispose because the disposal helpers guard every
		// field this way.
		if (leftSpacer != null) {
			leftSpacer.dispose();
		}

		if (secondLeftSpacer != null) {
			secondLeftSpacer.dispose();
		}

		if (rightSpacer != null) {
			rightSpacer.dispose();
		}

		if (secondRightSpacer != null) {
			secondRightSpacer.dispose();
		}
	}

	/**
	 * Disposes the separators
	 */
	private void seperatorDispose() {
		if (leftSeperator != null) {
			leftSeperator.dispose();
		}
		if (secondLeftSeparator != null) {
			secondLeftSeparator.dispose();
		}
		if (firstRightSeparator != null) {
			firstRightSeparator.dispose();
		}
		if (secondRightSeparator != null) {
			secondRightSeparator.dispose();
		}
		if (thirdRightSeparator != null) {
			thirdRightSeparator.dispose();
		}
	}

	/**
	 * Disposes the buttons
	 */
	private void buttonNullCheck() {
		if (saveButton != null) {
			saveButton.dispose();
		}
		if (retrieveButton != null) {
			retrieveButton.dispose();
		}
		if (fontIncButton != null) {
			fontIncButton.dispose();
		}
		if (fontDecButton != null) {
			fontDecButton.dispose();
		}
	}

	/**
	 * Disposes the labels
	 */
	private void labelDispose() {
		if (signalCounter != null) {
			signalCounter.dispose();
		}

		if (pidGroupsLabel != null) {
			pidGroupsLabel.dispose();
		}

		if (viewLabel != null) {
			viewLabel.dispose();
		}
	}

	/**
	 * This method is the handler for theme changes. It is called when the ThemeEngine detects that the users selected theme has changed.
	 */
	 @Override
	    public void themeChanged(ThemeEngineEvent e) {
	        // Superclass handling runs first, then the font buttons are recoloured from the theme
	        // engine so they follow the newly selected theme.
	        super.themeChanged(e);

	        // handle font button colors
	        setColorstoFontButtons();

	        // Force a re-layout after the theme change to ensure views preferred
	        // size is valid and command bar is drawn at correct height.
	        getParent().layout(true, true);
	    }
}
