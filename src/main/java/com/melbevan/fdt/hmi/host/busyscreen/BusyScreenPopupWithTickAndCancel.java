/*
 * Builds a modeless SWT busy popup with a spinner, a title, a rule, a message, and two status rows
 * (server, then vehicle). Each status row shows a tick image only when its status flag is true. An
 * optional cross button sits at the top right and an optional dismiss button at the bottom. The
 * constructor lays everything out from one BusyScreenData, and updateBusyScreenData later rewrites
 * the texts and tick visibility from newer data, then packs and re-centres the popup. A resize
 * listener on the popup manager's root composite keeps the popup placed over it until disposal.
 * Either button records SWT.CANCEL in the manager, asks the manager to close every busy screen,
 * and then notifies MouseClickHandler.
 */
package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.busyspinner.BusySpinnerWidget;
import com.melbevan.fdt.hmi.host.popups.BasePopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Busy screen popup showing server and vehicle connection ticks with an option to cancel.
 */
public class BusyScreenPopupWithTickAndCancel extends BasePopup {
    private static final Logger LOG = LoggerFactory.getLogger(BusyScreenPopupWithTickAndCancel.class);
    /**
     * Supplies host colours and fonts. It is set once in the constructor from the engine
     * singleton.
     */
    private ThemeEngine themeEngine = null;
    private Label titleLabel;
    /**
     * Tick labels for the two status rows. Their visibility follows getConnectionStatus and
     * getVehicleStatus, both at construction and on every update.
     */
    private Label additionalImageLabelForServer;
    private Label additionalImageLabelForVehicle;
    private Label messageLabel;
    private Font popupFont;
    /**
     * The listener and the composite it was added to are both kept, so widgetDisposed can remove
     * it from that same composite.
     */
    private ControlListener rootControlListener = null;
    private Composite rootComposite = null;
    private Button crossButton = null;
    private Image crossImage = null;
    /**
     * Assigned twice in the constructor, once per status row, so after construction it refers to
     * the image created for the vehicle row.
     */
    private Image connectionServerImage = null;
    /**
     * Hand cursor created only when the cross button is built; otherwise it stays null, which is
     * why widgetDisposed checks it before disposing.
     */
    private Cursor arrowsCursor;
    private Font headerFont = null;
    private Theme theme = null;
    /**
     * Translation key, not display text; createDismissButton passes it through Translator to get
     * the button label.
     */
    private String buttonName;
    /**
     * Text widgets of the two status rows. The constructor and updateBusyScreenData also have
     * local String variables with these names, so writes to the widgets go through this.
     */
    private Text serverConnectText;
    private Text vehicleConnectText;
    /**
     * Base translated strings. The status rule appends "..." to at most one of them and never
     * changes the fields themselves.
     */
    private String serverConnect = Translator.getMessage("connecting.to.server");
    private String vehicleConnect = Translator.getMessage("connecting.to.vehicle");
    /**
     * Constructor.
     */
    public BusyScreenPopupWithTickAndCancel(BusyScreenData parmBusyScreenData) {
        super();
        LOG.info("BusyScreenPopupWithTickAndCancel {}", parmBusyScreenData);
        //To get the button name from the BusyScreenData
        buttonName = parmBusyScreenData.getButtonName();
        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();
        // The large bold font is used for title, message and status texts; the regular bold font
        // is used only in the cross-button row.
        popupFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
        headerFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
        // Create the layout and set it for the shell
        GridLayout shellLayout = new GridLayout();
        // Column 0 holds the spinner and a spacer, and column 1 holds title, rule, message and the
        // status panel. The cross row and the dismiss button fill both columns.
        shellLayout.numColumns = 2;
        shellLayout.marginHeight = DisplayScaling.scaleToDpiY(16);
        shellLayout.marginWidth  = DisplayScaling.scaleToDpiX(16);
        shellLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        shellLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(8);
        shellLayout.marginBottom = DisplayScaling.scaleToDpiY(16);
        setLayout(shellLayout);
        Color shellBgcolor = themeEngine.getColor(ThemeColor.HOST_BACKGROUND);
        Color shellFgcolor = themeEngine.getColor(ThemeColor.HOST_FOREGROUND);
        setBackground(shellBgcolor);
        setForeground(shellFgcolor);
        // add the cross button at top right corner of alert popup
        if (parmBusyScreenData.isShowCloseButton()) {
            // Runs before any other child is added, so its spacer label and button take the first
            // grid row and push the spinner down to the second.
            createCrossButton();
        }
        // Create the busy spinner widget
        BusySpinnerWidget bsp = new BusySpinnerWidget(this, SWT.NONE);
        bsp.setForeground(shellFgcolor);

        // Specify the location of the busy spinner widget in the shell's grid
        GridData bspGridData = new GridData();
        bspGridData.grabExcessHorizontalSpace = false;
        bspGridData.horizontalAlignment       = GridData.CENTER;
        bspGridData.grabExcessVerticalSpace   = false;
        bspGridData.verticalAlignment         = GridData.CENTER;        
        // Spanning three rows lets title, rule and message stack in column 1 beside the spinner
        // instead of wrapping into column 0.
        bspGridData.verticalSpan              = 3;
        bspGridData.heightHint                = DisplayScaling.scaleToDpiY(64);
        bspGridData.widthHint                 = DisplayScaling.scaleToDpiX(64);
        bsp.setLayoutData(bspGridData);
        bsp.start();

        // Setup title text
        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText(parmBusyScreenData.getTitle());
        titleLabel.setFont(popupFont);
        titleLabel.setForeground(shellFgcolor);
        GridData titleLabelGridData = new GridData();
        titleLabelGridData.grabExcessHorizontalSpace = true;
        titleLabelGridData.horizontalAlignment = GridData.CENTER;
        titleLabel.setLayoutData(titleLabelGridData);
        
        // Setup a composite to be used as the horizontal rule
        Composite rule = new Composite (this, SWT.NONE);
        rule.setBackground(shellFgcolor);
        GridData ruleGridData = new GridData();
        ruleGridData.grabExcessHorizontalSpace = true;
        ruleGridData.horizontalAlignment       = GridData.FILL;
        // The rule is a 4-pixel (DPI-scaled) composite painted in the foreground colour, filling
        // the row's width, so it reads as a line.
        ruleGridData.heightHint                = DisplayScaling.scaleToDpiY(4);
        rule.setLayoutData(ruleGridData);

        // Setup message text label
        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setText(parmBusyScreenData.getMessage());
        messageLabel.setFont(popupFont);
        messageLabel.setForeground(shellFgcolor);
        GridData messageLabelGridData = new GridData();
        messageLabelGridData.grabExcessHorizontalSpace = true;
        messageLabelGridData.horizontalAlignment = GridData.FILL;
        messageLabel.setLayoutData(messageLabelGridData);
        
        // Setup empty spacer label
        Label spaceLabel = new Label(this, SWT.NONE);
        // This empty label fills column 0 on the row after the spinner's three-row span, so the
        // status composite created next lands in column 1.
        spaceLabel.setText("");
        spaceLabel.setFont(popupFont);
        spaceLabel.setForeground(shellFgcolor);
        GridData spaceLabelGridData = new GridData();
        spaceLabelGridData.grabExcessHorizontalSpace = true;
        spaceLabelGridData.horizontalAlignment = GridData.FILL;
        spaceLabel.setLayoutData(spaceLabelGridData);
        
        //Adding the composite to fill from the 2nd column.
        Composite comp = new Composite(this, SWT.NONE);
        GridData gdContainer = new GridData();
        gdContainer.grabExcessHorizontalSpace = true;
        gdContainer.grabExcessVerticalSpace = true;
        gdContainer.horizontalAlignment = GridData.FILL;
        gdContainer.verticalAlignment = GridData.FILL;
        comp.setLayoutData(gdContainer);
        comp.setBackground(shellBgcolor);   
        // Create the layout and set it for the container
        GridLayout containerLayout = new GridLayout();
        containerLayout.numColumns = 2;
        containerLayout.marginHeight = DisplayScaling.scaleToDpiY(6);
        containerLayout.marginWidth = DisplayScaling.scaleToDpiX(6);
        containerLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        containerLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        comp.setLayout(containerLayout);
        Composite containerBorder = new Composite(comp, SWT.NONE);
        GridData gdBorderContainer = new GridData();
        gdBorderContainer.grabExcessHorizontalSpace = true;
        gdBorderContainer.grabExcessVerticalSpace = true;
        gdBorderContainer.horizontalAlignment = GridData.FILL;
        gdBorderContainer.verticalAlignment = GridData.FILL;
        gdBorderContainer.horizontalAlignment = GridData.FILL;
        containerBorder.setLayoutData(gdBorderContainer);
        containerBorder.setBackground(shellBgcolor);   
        // Create the layout and set it for the inner container
        GridLayout layout1 = new GridLayout();
        // Six columns let a tick label (span 3) and a text field (span 3) fill exactly one row
        // each, giving a server row above a vehicle row.
        layout1.numColumns = 6;
        layout1.marginHeight = DisplayScaling.scaleToDpiY(4);
        layout1.marginWidth = DisplayScaling.scaleToDpiX(10);
        layout1.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        layout1.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        containerBorder.setLayout(layout1);
        String serverConnectText=serverConnect;
        String vehicleConnectText=vehicleConnect;
        // Only one text gains "..." at a time. If the server status is false, only the server text
        // gets it, even when the vehicle status is also false. If the server is true and the
        // vehicle false, only the vehicle text gets it. If both are true, neither does.
        if (!parmBusyScreenData.getConnectionStatus()) {
            serverConnectText=serverConnect + "...";
        } else if(!parmBusyScreenData.getVehicleStatus()) {
            vehicleConnectText=vehicleConnect + "...";
        }
        // To display the tick image of server connection
        connectionServerImage = ScaledImage.createDpiScaledImage("fdt-wireless-connected.png");
        GridData imageLabelGridData_11 = new GridData();
        imageLabelGridData_11.grabExcessHorizontalSpace = true;
        imageLabelGridData_11.grabExcessVerticalSpace = true;
        imageLabelGridData_11.horizontalAlignment = SWT.RIGHT;
        imageLabelGridData_11.verticalAlignment = GridData.FILL;
        imageLabelGridData_11.horizontalSpan = 3;
        additionalImageLabelForServer = new Label(containerBorder, SWT.NONE);
        additionalImageLabelForServer.setImage(connectionServerImage);
        // Hidden labels still keep their grid cell, since no exclude flag is set, so the text
        // column does not shift when a tick appears.
        additionalImageLabelForServer.setVisible(parmBusyScreenData.getConnectionStatus());
        additionalImageLabelForServer.setLayoutData(imageLabelGridData_11);
        // The returned Text is kept in the field so updateBusyScreenData can change it later
        // without rebuilding the row.
        this.serverConnectText = addTextField(containerBorder, serverConnectText);
        // To display the tick image of vehicle connection
        connectionServerImage = ScaledImage.createDpiScaledImage("fdt-wireless-connected.png");
        GridData imageLabelGridData_12 = new GridData();
        imageLabelGridData_12.grabExcessHorizontalSpace = true;
        imageLabelGridData_12.grabExcessVerticalSpace = true;
        imageLabelGridData_12.horizontalAlignment = SWT.RIGHT;
        imageLabelGridData_12.verticalAlignment = GridData.FILL;
        imageLabelGridData_12.horizontalSpan = 3;
        additionalImageLabelForVehicle = new Label(containerBorder, SWT.NONE);
        additionalImageLabelForVehicle.setImage(connectionServerImage);
        additionalImageLabelForVehicle.setVisible(parmBusyScreenData.getVehicleStatus());
        additionalImageLabelForVehicle.setLayoutData(imageLabelGridData_12);
        this.vehicleConnectText = addTextField(containerBorder, vehicleConnectText);
         // add the button at the bottom center of the popup
        if (parmBusyScreenData.getShowDismissButton()) {
           
            // Adds a row below the status panel, after all other children, so the button ends up
            // at the bottom of the grid.
            createDismissButton();
        }
        // Routes disposal to widgetDisposed, which releases what this popup registered or created
        // outside its own child widgets.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent parmEvent) {
                BusyScreenPopupWithTickAndCancel.this.widgetDisposed();
            }
        } );
        // Place busy screen popup above the root composite
        rootControlListener = new ControlAdapter() {
            public void controlResized(ControlEvent parmControlEvent) {
                BusyScreenPopupWithTickAndCancel.this.reposition();
            }
        };
        // The popup is positioned from this composite's size, so each resize of it triggers
        // reposition.
        rootComposite = getPopupManager().getRootComposite();
        rootComposite.addControlListener(rootControlListener);
        // pack must run before reposition, because reposition reads getSize to centre the popup;
        // moveAbove raises it over the root composite in z-order.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
       
    }

    /**
     * Widget disposed.
     */
    private void widgetDisposed() {
        // Detaches the resize hook so later resizes of the root composite no longer call
        // reposition on this disposed popup.
        if (rootControlListener != null) {
            rootComposite.removeControlListener(rootControlListener);
        }
        // SWT cursors hold operating-system resources and are not freed with the widget, so the
        // cursor made in createCrossButton is disposed here.
        if (arrowsCursor != null) {
            arrowsCursor.dispose();
        }
    }

    /**
     * Set the popup as undraggable.
     */
    @Override
    protected void setDraggable() {
        // Do nothing
    }

    /**
     * Set the popup as non-resizable.
     */
    @Override
    protected void setResizable() {
        // Do nothing
    }
    /**
     * Update busy screen data and repaint screen.
     * 
     * @param parmBusyScreenData
     *            the busy screen data
     */
    public void updateBusyScreenData(BusyScreenData parmBusyScreenData) {
        // Applies the same one-ellipsis status rule as the constructor to the new data.
        String serverConnectText=serverConnect;
        String vehicleConnectText=vehicleConnect;
        if (!parmBusyScreenData.getConnectionStatus()) {
            serverConnectText=serverConnect + "...";
        } else if(!parmBusyScreenData.getVehicleStatus()) {
            vehicleConnectText=vehicleConnect + "...";
        }
        // Only texts and tick visibility change here; the cross and dismiss buttons stay as they
        // were built from the constructor's data.
        titleLabel.setText(parmBusyScreenData.getTitle());
        messageLabel.setText(parmBusyScreenData.getMessage());
        additionalImageLabelForServer.setVisible(parmBusyScreenData.getConnectionStatus());
        additionalImageLabelForVehicle.setVisible(parmBusyScreenData.getVehicleStatus());
        this.serverConnectText.setText(serverConnectText);
        this.vehicleConnectText.setText(vehicleConnectText);
        // New text can change the preferred size, so the popup is repacked, raised again and
        // re-centred each time.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }
    
    /**
     * Reposition busy screen in center of screen.
     */
    private void reposition() {
        // Placement uses only the popup's size and the root composite's size, not the root
        // composite's location.
        int offset = 0;
        Point cs = getSize();
        Point rs = getPopupManager().getRootComposite().getSize();
        // A fixed 120 pixels, not DPI-scaled, is subtracted from the centred x position.
        offset = 120;
        // Determine if the root composite size (that is, the 'content
        // area') is smaller than the size of the Busy Screen component
        // already set by packing the permissible components.
        if (cs.x > rs.x) {
            // Adjust the busy screen widget's dimension to fit within
            // the root screen's boundaries.
            setSize(rs.x - DisplayScaling.scaleToDpiX(64), (cs.y + DisplayScaling.scaleToDpiY(16)));
            // For example, with a 1000x700 root, a packed popup of 1100x300, and scaling that
            // keeps 64 and 16 unchanged: the size becomes 936x316 and cs.x becomes 936. The
            // location is then x = 500 - 468 - 120 = -88 and y = 350 - 150 = 200, since cs.y still
            // holds the pre-growth height.
            cs.x = rs.x - DisplayScaling.scaleToDpiX(64);
        }
        // Center the Busy Screen component
        setLocation(new Point(rs.x / 2 - cs.x / 2 - offset, rs.y / 2 - cs.y / 2));
    }
    
    /**
     * Centres the message label, then adds a ButtonWidget spanning both grid columns with a
     * translated label, a mouse-down cancel handler and a custom one-pixel border. It casts
     * messageLabel's layout data, so it may only run after the constructor has created
     * messageLabel.
     */
    public void createDismissButton() {
            
            ((GridData) messageLabel.getLayoutData()).horizontalAlignment = GridData.CENTER;
        
            GridData buttonGridData_1 = new GridData();

            buttonGridData_1.grabExcessHorizontalSpace = true;
            buttonGridData_1.horizontalAlignment       = GridData.FILL;
            buttonGridData_1.horizontalSpan            = 2;
            // The indents are raw pixel values, while the height and width hints below go through
            // DisplayScaling.
            buttonGridData_1.horizontalIndent		   = 670;
            buttonGridData_1.verticalIndent		       = 25;
            buttonGridData_1.heightHint                = DisplayScaling.scaleToDpiY(30);
            buttonGridData_1.widthHint                 = DisplayScaling.scaleToDpiX(90);
        
    	    final ButtonWidget dismissButton = new ButtonWidget(this, SWT.BORDER);
            // The button's background matches the popup, and its text and border use the light
            // grey colour.
            dismissButton.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
            dismissButton.setForeground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
            //Getting the Translated Button name
            dismissButton.setText(Translator.getMessage(buttonName));
            dismissButton.setLayoutData(buttonGridData_1);
                
            dismissButton.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent parmMouseEvent) {
                    // setting the user selection as cancel
                	BusyScreenPopupWithTickAndCancelManager.setUserSelection(SWT.CANCEL);
                    // The user selection is set before closing, so code that reads
                    // getUserSelection once the screens are gone sees SWT.CANCEL. Closing every
                    // busy screen empties the manager's stack, which leads it to dispose its popup
                    // and re-enable the root composite.
                    closeBusyScreens();
                    MouseClickHandler.getInstance().cancelTriggred();
                }
            });
            // Paints over the default rendering on every paint event, drawing a one-pixel outline
            // in control-relative coordinates from (0,0).
            dismissButton.addListener(SWT.Paint, new Listener() {
                public void handleEvent(Event parmPaintEvent) {
                    int originalLineWidth = parmPaintEvent.gc.getLineWidth();
                    parmPaintEvent.gc.setLineWidth(1);
                    parmPaintEvent.gc.setForeground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
                    Rectangle bounds = dismissButton.getBounds();
                    Rectangle borderRect = new Rectangle(0, 0, 0, 0);
                    borderRect.x = 0;
                    borderRect.y = 0;
                    // SWT's drawRectangle reaches x + width and y + height, so subtracting 1 keeps
                    // the right and bottom edges inside a control of bounds.width by
                    // bounds.height.
                    borderRect.width = bounds.width - 1;
                    borderRect.height = bounds.height - 1;
                    parmPaintEvent.gc.drawRectangle(borderRect);
                    // Restores the previous line width so later painting with this GC is
                    // unaffected.
                    parmPaintEvent.gc.setLineWidth(originalLineWidth);
                }
            });
            
    }
    
    
    // on press of the button close the busy screen popup
    private void closeBusyScreens() {
        (BusyScreenPopupWithTickAndCancelManager.getInstance()).closeAllBusyScreens();
    }
    
    /**
     * Adds an empty left-aligned label and a right-aligned image button as the first grid row,
     * giving the button a hand cursor kept in arrowsCursor for disposal. A mouse-down on the
     * button runs the same cancel sequence as the dismiss button.
     */
    private void createCrossButton() {
    	
        Label label = new Label(this, SWT.TRANSPARENT);
        label.setText("");
        label.setFont(headerFont);
        // The text is empty, so this label only occupies column 0 and pushes the button into
        // column 1.
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));
        GridData labelGridData_1 = new GridData();

        labelGridData_1.grabExcessHorizontalSpace = true;
        labelGridData_1.horizontalAlignment       = SWT.LEFT;
        label.setLayoutData(labelGridData_1);  	
    	
    	crossButton = new Button(this, SWT.TRANSPARENT);
    	crossImage = ScaledImage.createDpiScaledImage("fdt-cross.png");

    	// A new cursor is created for each popup that shows the cross button, and widgetDisposed
    	// frees it.
    	arrowsCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
    	crossButton.setCursor(arrowsCursor);
        crossButton.setImage(crossImage);
        crossButton.setFont(headerFont);        
        crossButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_HEADER_FG_COLOR_1));
        GridData buttonGridData_1 = new GridData();

        buttonGridData_1.grabExcessHorizontalSpace = true;
        // END together with excess horizontal space pins the button to the right edge of column 1.
        buttonGridData_1.horizontalAlignment       = GridData.END;
        crossButton.setLayoutData(buttonGridData_1);
        
        crossButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent parmMouseEvent) {
                // setting the user selection as cancel
                BusyScreenPopupWithTickAndCancelManager.setUserSelection(SWT.CANCEL);
                // As in the dismiss button, the static selection is already SWT.CANCEL when the
                // screens are closed.
                closeBusyScreens();
                MouseClickHandler.getInstance().cancelTriggred();
            }
        });
    }
    /*
     * Method to add value to the text box.
     */
    private Text addTextField(Composite parmContainer, String parmValue) {
        // Builds one status text in the popup's large font and host colours, placed in the
        // parent's grid beside a tick label.
        final Text text = new Text(parmContainer, SWT.CENTER);
        text.setFont(popupFont);
        text.setText(parmValue);
        text.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        text.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND));
        GridData textGridData = new GridData();
        // The 300-pixel (DPI-scaled) width keeps the row wide enough for the longer text with its
        // "..." suffix. Span 3 fills the remaining half of the six-column row.
        textGridData.widthHint = DisplayScaling.scaleToDpiX(300);
        textGridData.heightHint                = DisplayScaling.scaleToDpiY(24);
        textGridData.horizontalSpan            = 3;
        textGridData.grabExcessHorizontalSpace = true;
        textGridData.grabExcessVerticalSpace   = true;
        textGridData.horizontalAlignment       = SWT.LEFT;
        textGridData.verticalAlignment         = GridData.FILL;
        text.setLayoutData(textGridData);
        // Callers keep the returned widget, because its text is replaced on each data update.
        return text;
    }
}
