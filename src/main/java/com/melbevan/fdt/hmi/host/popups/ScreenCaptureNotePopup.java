/*
 * Shows a popup with a multi-line text box and OK and Cancel buttons for entering a screen shot
 * note. The constructor builds the button area first and the contents second, because both buttons
 * are made as children of buttonArea, which is assigned only when the button area is built. OK
 * copies the text into note before disposing the popup, so getNote returns the typed text only
 * after OK. Cancel disposes the popup without saving, and note stays empty.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScreenCaptureNotePopup extends DialogPopup {
    
	/********************************************************
	 * VARIABLES
	 ********************************************************/
    private final static int INPUT_FIELD_WIDTH = 480;
    
    /**
     * Assigned by createButtonAreaWithSetMarginWidth; it must be set before createContents or
     * createButton run, since both make buttons on it.
     */
    private Composite buttonArea = null;
    
    private static final transient Logger LOG = LoggerFactory.getLogger(ScreenCaptureNotePopup.class);
    /**
     * Starts empty and changes only in saveNote, which is called from the OK handler.
     */
    private String note = "";
    private Text noteTextBox = null;
    
    
    
    /********************************************************
     * CONSTRUCTORS AND CLASS METHODS
     ********************************************************/
    /**
     * Constructor
     * @param title of type String
     * @param defaultNote of type String for playback comment
     */
    public ScreenCaptureNotePopup(String title, String defaultNote) {
        super(new MessageBoxPopupOption(title));
        
        //Set spacing between buttons
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(6));        
        // Must run before the default note is set, because it creates noteTextBox, which is null
        // until then.
        createContents();
        //set input field to default note
        noteTextBox.setText(defaultNote);
        
        // pack sizes the popup to its contents first, so the reposition that follows works from
        // the final size.
        pack();
        this.moveAbove(null);
        this.reposition();
    }
    
    /**
     * Gets the string of the note 
     * @return the string
     */
    public String getNote() {
        return note;
    }
    
    /**
     * Creates the GUI layout in the composite
     */
    private void createContents() {
    	//gets the composite
        Composite composite = getDialogClientArea().getContentsArea();
        // When the dialog has no contents area, no text box is created and noteTextBox stays null.
        if(composite != null) {
        	GridLayout layout = new GridLayout();
        	layout.numColumns = 2;
        	layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        	layout.marginWidth = DisplayScaling.scaleToDpiX(6);
        	layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        	layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        	composite.setLayout(layout);

        	// create text box
        	noteTextBox = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
        	noteTextBox.setText("");
        	// Input is capped at 144 characters, so a longer note cannot be typed.
        	noteTextBox.setTextLimit(144);
        	noteTextBox.setForeground(theme.getColor(ThemeItem. HOST_POPUP_CONTENT_FG_COLOR_1));
        	noteTextBox.setBackground(theme.getColor(ThemeItem. HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        	GridData data = new GridData();
        	// Both size hints are DPI-scaled, so the box is 480 by 150 at base scale and grows on
        	// higher-DPI screens.
        	data.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        	data.heightHint = DisplayScaling.scaleToDpiY(150);
        	noteTextBox.setLayoutData(data);
        }
        //"OK" button
        ButtonWidget OK = new DefaultRouteButtonWidget(buttonArea, SWT.NONE);
        OK.setText(Translator.getMessage("fdt.ok"));
        setButtonLayout(OK);
        // The note is saved before dispose, because the text box is gone once the popup is
        // disposed.
        OK.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {            	
                //get user input text box
                saveNote();
                //dispose window
                ScreenCaptureNotePopup.this.dispose();                             
            }
        });
        
        //"Cancel" Button
        ButtonWidget CANCEL = this.createButton(SWT.NONE, "fdt.cancel");
        // createButton already places the button in buttonArea and lays it out.
        setButtonLayout(CANCEL);
        CANCEL.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // Closes without calling saveNote, so note keeps its earlier value.
                ScreenCaptureNotePopup.this.dispose();
            }
        });        
    }
    
    /**
     * Takes the user input from the playback comment and gets it as a string.
     */
    private void saveNote() {  	
    	//get the user input text
        note = noteTextBox.getText();
        LOG.debug("Screen shot note has been saved as: " + note);
    }
    
    @Override
    public void createButtonAreaWithSetMarginWidth(int numColumns, int marginWidth) {
        // If the dialog has no buttons area, buttonArea is null and no layout is set.
        buttonArea = getDialogClientArea().getButtonsArea();
        if(buttonArea != null) {
            GridLayout layout = new GridLayout();
            layout.numColumns = numColumns;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            // Only the outer margin width comes from the caller; the constructor passes two
            // columns for OK and Cancel and 6 scaled to DPI.
            layout.marginWidth = marginWidth;
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            buttonArea.setLayout(layout);
        }
    }
    
    @Override
    public ButtonWidget createButton(int style, String key) {
        // The button is parented on buttonArea, so this must run after the button area has been
        // built.
        ButtonWidget button = new ButtonWidget(buttonArea, style);
        button.setText(Translator.getMessage(key));
        setButtonLayout(button);
        return button;
    }
    

}
