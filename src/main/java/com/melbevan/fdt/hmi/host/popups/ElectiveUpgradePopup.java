package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password-entry dialog for elective activation. The constructor builds a two-column grid in the
 * dialog's content area with a wrapping description, an optional red warning and a masked text
 * field, then adds OK and Cancel buttons, packs and positions itself. OK copies the typed text
 * into password and disposes the popup; Cancel sets it to null and disposes it. Callers read
 * getPassword after the popup is closed; null means it was cancelled or never confirmed.
 */
public class ElectiveUpgradePopup extends DialogPopup {
  private static final Logger LOG = LoggerFactory.getLogger( ElectiveUpgradePopup.class );
	
	// Static layout constants
	private static final int POPUP_WIDTH 		= 576;	

	/**
	 * Unscaled width hint for the warning label.
	 */
	private static final int LABEL_WIDTH			= 240;
	/**
	 * Unscaled width hint for the password field; scaled to DPI where used.
	 */
	private static final int TEXT_FIELD_WIDTH		= 320;

	private Font labelFont;
	private ThemeEngine themeEngine;
	private ButtonWidget cancelButton;
	private ButtonWidget okButton;
	private Text passwordTextField;
	/**
	 * Result field; holds text only after OK, and null after Cancel or before any button.
	 */
	private String password = null;
	
	public ElectiveUpgradePopup(boolean isWarning) {
		// A width of 576 is scaled for the screen DPI before it reaches the base dialog.
		super( new ElectiveUpgradePopupOptions(), DisplayScaling.scaleToDpiX(POPUP_WIDTH));

		themeEngine = ThemeEngine.getInstance();

		// Create the fonts used for labeling
		labelFont = themeEngine.getFont(ThemeFonts.REGULAR_NORMAL);

		Composite contents = getDialogClientArea().getContentsArea();

		// Without a content area, no field is built and passwordTextField stays null.
		if (contents != null) {
			// Create the layout for the panel
			GridLayout fieldsLayout = new GridLayout();
			fieldsLayout.numColumns = 2;
			fieldsLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
			fieldsLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
			fieldsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
			fieldsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
			contents.setLayout(fieldsLayout);

			// Add the password text field
			passwordTextField = addTextField(contents,Translator.getMessage("vehicle.software.elective.activation.blurb"),isWarning);			
		}

		// Create the dialog button layout
		createButtonArea( 2 );
		
		// Clicking the OK button does the default strategy
		okButton = createButton(SWT.NONE, "fdt.ok");
		// The text is copied before dispose because the Text widget is destroyed along with the
		// popup.
		okButton.setDefaultStrategy(new DefaultStrategy() {
			@Override
			public void doDefaultStrategy() {
				password	= passwordTextField.getText();
				ElectiveUpgradePopup.this.dispose();
			}
		});
		cancelButton = createButton(SWT.LEFT, "fdt.cancel");
		// Cancel acts on mouse down rather than on a selection event.
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent me) {
				password = null;
				ElectiveUpgradePopup.this.dispose();
			}
		});

		// Packing first gives the popup its final size, which moveAbove and reposition rely on.
		pack();

		// Position the popup
		moveAbove(getPopupManager().getRootComposite());
		reposition();		
}

	/**
	 * Each control spans both grid columns, so they stack in one column: description, optional
	 * warning, then the field.
	 */
	private Text addTextField(Composite parent, String label, boolean isWarning) {
				
		// The field label
		Label fieldDescription = new Label(parent, SWT.WRAP);
		fieldDescription.setText(label);
		fieldDescription.setFont(labelFont);
		fieldDescription.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));	
		GridData labelLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// The description wraps within the popup: 576 - 50 = 526 units, scaled for DPI.
		labelLayoutData.widthHint = DisplayScaling.scaleToDpiX(POPUP_WIDTH - 50);
		fieldDescription.setLayoutData(labelLayoutData);
		
		// The warning only appears when the popup is opened with isWarning true, between the
		// description and the field.
		if ( isWarning ) {
			Label warningLabel = new Label( parent, SWT.WRAP );
			warningLabel.setText(Translator.getMessage("vehicle.software.elective.activation.blurb.invalid"));	
			warningLabel.setFont(fieldLabelFont);

			warningLabel.setForeground( theme.getColor( ThemeItem.RED_COLOR ) );

			GridData labelLayoutData2 = new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 );
			labelLayoutData2.widthHint = DisplayScaling.scaleToDpiX( LABEL_WIDTH );
			warningLabel.setLayoutData( labelLayoutData2 );
		}
		
		// The text field
		Text textField = new Text(parent, SWT.PASSWORD | SWT.BORDER);
		textField.setFont(labelFont);
		textField.setText("");
		textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		textField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));		
		GridData textFieldLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		textFieldLayoutData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
		// The field has a fixed height of 24 units, scaled.
		textFieldLayoutData.heightHint = DisplayScaling.scaleToDpiY(24);
		textField.setLayoutData(textFieldLayoutData);
		
		return textField;	
	}

	public String getPassword() {
		return password;
	}
}
