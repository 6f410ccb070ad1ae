/*
 * Builds a dialog that asks whether to recover from recording files or from archive files, and
 * keeps the answer as a FileManagerTabState. The constructor first stores itself and its display
 * through generateDataModel. It then adds a heading and two radio rows through addButtonsAndLabels
 * and addSelectableandClickableField, and finally adds Continue and Cancel. Clicking a radio
 * button or its label sets the isCurrent/isArchive pair, and validateData copies that pair onto
 * both buttons and enables Continue. Continue disposes the dialog and narrows the stored location
 * from CURRENT_ARCHIVE to CURRENT or ARCHIVE. Separate helpers open and close a shared busy screen
 * through DisplayUtils.syncExec.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also implements SelectDeviceScreen, but the listener passed to setListener is ignored.
 */
public class RecoverFileSelectionPopup extends DialogPopup implements SelectDeviceScreen {

	private static final Logger LOG = LoggerFactory.getLogger(RecoverFileSelectionPopup.class);
	private static final int FIELD_LABEL_WIDTH = 500;
    private static final int FIELD_LABEL_HEIGHT = 25;
    private static final int FIELD_LABEL_PADDING = 30;
    private static final int CHECKBOX_FIELD_LABEL_PADDING = 100;
    /**
     * The dialog's result, which callers read through getRecLoc after it closes; it starts as
     * CURRENT_ARCHIVE and is changed here only by the Continue handler.
     */
    private FileManagerTabState selectedRecLoc;
    private Button selectedCurrentButton;
    private Button selectedArchiveButton;
    /**
     * isArchive and isCurrent are always written together by setSelectionStatus, so after any
     * click exactly one of them is true; both start false.
     */
    private boolean isArchive;
    private boolean isCurrent;
    private Composite contentsArea;
    private ButtonWidget continueButton;
    private ButtonWidget cancelButton;
    /**
     * Handle for the busy screen opened by openBusyScreen; closeBusyScreen resets it to null.
     */
    private BusyScreenData busyScreenData = null;	

    /**
     * Holds this same instance, set by generateDataModel. addSelectableandClickableField reads the
     * label font through it, so it must be set before any field row is built.
     */
    private RecoverFileSelectionPopup recoverFileSelectionPopup;
    private Display display;
    private Cursor handCursor;   
    private Image toggleViewImage;
    
    public Font getFieldLabelFont() {
        return fieldLabelFont;
    }  
    
    public void setRecLoc(FileManagerTabState selectedRecLoc) {
    	this.selectedRecLoc = selectedRecLoc;
    }
    
    public FileManagerTabState getRecLoc() {
    	return this.selectedRecLoc;
    }
    
    /**
     * Only updates the flags; the radio buttons and the Continue button change when validateData
     * runs afterwards.
     */
    private void setSelectionStatus(boolean flagArchive, boolean flagCurrent) {
    	isArchive = flagArchive;
    	isCurrent = flagCurrent;
    }
    
    public RecoverFileSelectionPopup() {
        super(new RecoverFileSelectionOptions());
        ThemeEngine.getInstance();
        
        // Default used when the dialog is cancelled or closed without Continue.
        setRecLoc(FileManagerTabState.CURRENT_ARCHIVE);         
 
        Font font = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
 
        
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                RecoverFileSelectionPopup.this.widgetDisposed(e);
            }
        });
        
        // Must run before addButtonsAndLabels, because building the field rows dereferences
        // recoverFileSelectionPopup.
        generateDataModel();

        // Build the content widgets
        contentsArea = getDialogClientArea().getContentsArea();
        
        LOG.debug("Building contents area");
        
        {
            // Single-column grid with 12-unit margins and spacing, scaled for screen DPI, so the
            // heading and the bordered panel stack vertically.
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);;
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);;
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);;
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);;
            contentsArea.setLayout(gridLayout);
        }
        
        addButtonsAndLabels(font);		

        LOG.debug("show select device");

        // Buttons
        buttonsArea = getDialogClientArea().getButtonsArea();
        
        // Display the buttons.
        if (buttonsArea != null) {
            RowLayout buttonRowLayout = new RowLayout();
            buttonsArea.setLayout(buttonRowLayout);
            
            continueButton = new ButtonWidget(buttonsArea, SWT.NONE);
            continueButton.setText(Translator.getMessage("fdt.continue"));
            continueButton.setVisible(true);
            // Continue starts disabled; validateData enables it once the user picks one of the two
            // radio rows.
            continueButton.setEnabled(false);
            RowData continueRowData = new RowData();
            continueRowData.width = DisplayScaling.scaleToDpiX(100);
            continueButton.setLayoutData(continueRowData);
            
            cancelButton = new ButtonWidget(buttonsArea, SWT.NONE);
            cancelButton.setText(Translator.getMessage("fdt.cancel"));
            cancelButton.setVisible(true);
            cancelButton.setEnabled(true);
            RowData cancelRowData = new RowData();
            cancelRowData.width = DisplayScaling.scaleToDpiX(100);
            cancelButton.setLayoutData(cancelRowData);

            // Disposes the dialog first, then records the choice. The plain fields stay readable
            // after disposal, so getRecLoc still returns the new value. isCurrent is tested first;
            // if neither flag is set, the location stays CURRENT_ARCHIVE.
            continueButton.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                	RecoverFileSelectionPopup.this.dispose();
                	if(isCurrent) {
                		setRecLoc(FileManagerTabState.CURRENT);
                	}
                	else if(isArchive) {
                		setRecLoc(FileManagerTabState.ARCHIVE);
                	}        				
                }        
            });
            // Cancel only disposes the dialog and leaves the location unchanged.
            cancelButton.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                	RecoverFileSelectionPopup.this.dispose();
                }        
            });	 
        }        
        // Sizes the dialog to its contents, raises it above its siblings in the drawing order,
        // then repositions it.
        pack();
        moveAbove(null);
        reposition();
    }

    /**
     * Shows the busy screen over parentPopup, running on the UI thread through syncExec. Calling
     * it twice overwrites the stored handle.
     */
    public void openBusyScreen(final DialogPopup parentPopup) {
        LOG.debug("openBusyScreen");

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
                        Translator.getMessage("device.manager.detecting.device"),
                        Translator.getMessage("device.manager.busy.pleasewait"), parentPopup);
            }
        });

    }


    /**
     * Closes only when a handle exists and then clears it, so a second call does nothing.
     */
    public void closeBusyScreen() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });        
    }
    
    /**
     * Builds the heading label and a bordered panel holding two panels, one for recording files
     * and one for archive files, each with one radio row. Both rows report clicks on the button or
     * the label through setSelectionStatus and validateData.
     */
    public void addButtonsAndLabels(Font font) {
        Composite recordingFilePanel;
        Composite archiveFilePanel;
        Composite recoverPanel;
        Label deviceListLabel = new Label(contentsArea,SWT.CENTER);
        deviceListLabel.setText(Translator.getMessage("what.file.type"));
        deviceListLabel.setFont(font);
        recoverPanel = new Composite(contentsArea, SWT.BORDER);
        GridLayout recoverPanelGrid = new GridLayout();
        // This same GridLayout object is also assigned to archiveFilePanel, so both file panels
        // share the two-column settings.
        GridLayout filePanelGrid = new GridLayout();
        {
	        recoverPanelGrid.numColumns = 1;
	        recoverPanelGrid.marginHeight = DisplayScaling.scaleToDpiY(1);
	        recoverPanelGrid.marginWidth = DisplayScaling.scaleToDpiX(1);
	        recoverPanelGrid.verticalSpacing = DisplayScaling.scaleToDpiY(1);
	        recoverPanelGrid.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
	        recoverPanel.setLayout(recoverPanelGrid);
	        recordingFilePanel = new Composite(recoverPanel, SWT.NONE);

	        filePanelGrid.numColumns = 2;
	        filePanelGrid.marginHeight = DisplayScaling.scaleToDpiY(1);
	        filePanelGrid.marginWidth = DisplayScaling.scaleToDpiX(1);
	        filePanelGrid.verticalSpacing = DisplayScaling.scaleToDpiY(1);
	        filePanelGrid.horizontalSpacing = DisplayScaling.scaleToDpiX(1);
	        recordingFilePanel.setLayout(filePanelGrid);       
        }

	    
        // Choosing recording files sets isCurrent and clears isArchive. The mouse listener handles
        // clicks on the row's text label, so clicking the text selects the row as well.
        selectedCurrentButton = addSelectableandClickableField(recordingFilePanel, true,
                Translator.getMessage("recording.files"),
                new SelectionListener() {
                    @Override
                    public void widgetDefaultSelected(final SelectionEvent e) {
                        // do nothing.
                    }

                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                    	setSelectionStatus(false, true);
                        validateData();
                    }                    
                }, new MouseListener() {
                    @Override
                    public void mouseDoubleClick(MouseEvent event) {
                        // do nothing.
                    }    
                
                    @Override
                    public void mouseDown(MouseEvent event) {                    	
                    	setSelectionStatus(false, true);
                        validateData();
                    }

                    @Override
                    public void mouseUp(MouseEvent event) {
                        // do nothing.
                    }
                    
                });
        selectedCurrentButton.setSelection(isArchive);
        
        archiveFilePanel = new Composite(recoverPanel, SWT.NONE);

        archiveFilePanel.setLayout(filePanelGrid);       

        // Mirror of the recording row: choosing archive files sets isArchive and clears isCurrent.
        selectedArchiveButton = addSelectableandClickableField(archiveFilePanel, true,
                Translator.getMessage("archive.files"),
                new SelectionListener() {
                    @Override
                    public void widgetDefaultSelected(final SelectionEvent e) {
                        // do nothing.
                    }
        
                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                    	setSelectionStatus(true,false);
                        validateData();
                    }                    
                }, new MouseListener() {
                    @Override
                    public void mouseDoubleClick(MouseEvent event) {
                        // do nothing.
                    }    
                
                    @Override
                    public void mouseDown(MouseEvent event) {
                    	setSelectionStatus(true,false);
                        validateData();
                    }
        
                    @Override
                    public void mouseUp(MouseEvent event) {
                        // do nothing.
                    }
                    
                });
        selectedArchiveButton.setSelection(isArchive);
    }
        
  
	/**
	 * Builds one row: a radio or check button, a text label that forwards mouse clicks to
	 * mouseListener, and an empty spacer label that pads the row to a fixed width. The button is
	 * returned so the caller can set its selection.
	 */
	public Button addSelectableandClickableField(final Composite contentsArea, final boolean useRadio, final String fieldName,
            SelectionListener listenAction,  MouseListener mouseListener) {
        Label label;
        Label emptyLabel;
        Button button;        
        // Each button gets its own parent composite. SWT groups radio buttons only among siblings,
        // so these radios are not exclusive on their own, and validateData sets both of them
        // explicitly.
        Composite rowComposite = new Composite(contentsArea, SWT.NONE);
        rowComposite.setLayout(new RowLayout());
        button = new Button(rowComposite, useRadio ? SWT.RADIO : SWT.CHECK);

        if (listenAction != null) {
            button.addSelectionListener(listenAction);
        }

        label = new Label(rowComposite, SWT.WRAP);
        label.setText(fieldName);
        // The text is measured before the field font is applied, so the width comes from the
        // label's font at creation time.
        GC gc = new GC(label);
        Point size = gc.textExtent(fieldName);
        label.setFont(recoverFileSelectionPopup.getFieldLabelFont());
        label.addMouseListener(mouseListener);        
        // A label whose text equals the translated "settings.show.device.manager" message gets
        // twice the row height; every other label gets one FIELD_LABEL_HEIGHT.
        if (fieldName != null && fieldName.equals(Translator.getMessage("settings.show.device.manager"))) {
            label.setLayoutData(new RowData(size.x + DisplayScaling.scaleToDpiX(CHECKBOX_FIELD_LABEL_PADDING), DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT*2)));// used for label and button alignment
        } else {
        	label.setLayoutData(new RowData(size.x + DisplayScaling.scaleToDpiX(CHECKBOX_FIELD_LABEL_PADDING), DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT)));
        }
        
        emptyLabel = new Label(rowComposite, SWT.NONE);
        // The spacer fills the rest of a scaled 500-unit row. For example, if scaling leaves
        // values unchanged, a text 120 wide gives a spacer 500 − 120 − 30 = 350 wide, beside a
        // label 120 + 100 = 220 wide.
        emptyLabel.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH) - size.x - DisplayScaling.scaleToDpiX(FIELD_LABEL_PADDING), DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT))); 
        // The GC holds a native resource and is released once the text has been measured.
        gc.dispose();
        return button;
	}	

    private void generateDataModel() {
        generateDataModel1(this,
                this.getDisplay());
    }
    
    /**
     * Stores the popup whose label font addSelectableandClickableField uses, and the display; the
     * constructor passes this instance.
     */
    public void generateDataModel1(RecoverFileSelectionPopup recoverFileSelectionPopup,final Display display) {
        this.recoverFileSelectionPopup = recoverFileSelectionPopup;        
        this.display = display;                 
    }

    
    /**
     * Runs on the UI thread through syncExec. Each radio is set from its flag only if it still
     * exists and is not disposed. The buttons area is then laid out and redrawn, and Continue is
     * enabled.
     */
    public void validateData() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (selectedCurrentButton != null && !selectedCurrentButton.isDisposed()) {
                    selectedCurrentButton.setSelection(isCurrent);
                }
                if (selectedArchiveButton != null && !selectedArchiveButton.isDisposed()) {
                    selectedArchiveButton.setSelection(isArchive);
                }
                buttonsArea.layout(false);
                buttonsArea.redraw();
                continueButton.setEnabled(true);
            }
        });

    }
    
    /**
     * Releases the cursor and image only when they are non-null, when the dialog is disposed.
     */
    private void widgetDisposed(DisposeEvent e) {
        // cleanup

        if (handCursor != null) {
            handCursor.dispose();
        }
        
        if (toggleViewImage != null) {
            toggleViewImage.dispose();
        }
    }
    /**
     * Dialog options giving the literal title "Recover" and a visible header, passed to the
     * superclass constructor.
     */
    private static class RecoverFileSelectionOptions extends DialogPopupOptions {
       public RecoverFileSelectionOptions() {
           setTitle("Recover");
           setHeaderVisible(true);           
       }
    }
    /**
     * Accepts the listener and does nothing with it.
     */
    @Override
    public void setListener(SelectDeviceScreenListener sdl) {
    }	 
}
