package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class generates a floating Window (i.e. floating Shell) which alerts the
 * user that they are about to select a wireless Device.
 */

public class FloatingWirelessPopup {
    /** The width of the field label as informative text */
    public static final int FIELD_LABEL_WIDTH = 590;
    
    /** The width of the icon label with device's images */
    public static final int ICON_LABEL_WIDTH = 80;

    /** The {@link Shell} which represents the floating window */
    private Shell wirelessPopup = null;

    /** The {@link Theme} that this popup will use for colors */
    private Theme theme = null;

    

    /**
     * Constructor
     * 
     * @param aDisplay {@link Display} used to draw the FloatingWirelessPopup
     * @param style {@link Shell} style parameters for the new popup
     */
    public FloatingWirelessPopup(Display aDisplay, int style) {
        // The same DARK_GREY from the default theme is reused for the shell, the contents area,
        // the label and the icon grid, so the popup shows one background colour.
        theme = ThemeFactory.getDefaultTheme();
        Color bgColor = theme.getColor(ThemeItem.DARK_GREY);


        // Create a Shell with the specified style
        wirelessPopup = new Shell(aDisplay, style);
        // The font comes from the shared ThemeEngine instance; this class does not create it.
        Font labelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

        // The window icon is loaded by resource file name, so renaming the image file means
        // changing this string too.
        final Image fdtImage = new Image(aDisplay, ImageResource.getResourceAsStream("fdrs-taskbar-icon.png"));
        wirelessPopup.setImage(fdtImage);
        wirelessPopup.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                fdtImage.dispose();
            }
        });

        wirelessPopup.setText(Translator.getMessage("select.wireless.title"));
        wirelessPopup.setBackground(bgColor);
        
        // Set the Layout for the Popup
        GridLayout gridLayout = new GridLayout();
        // A single column stacks the contents area above the button area. Margins and spacing go
        // through DisplayScaling so they grow with screen DPI.
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(8);
        wirelessPopup.setLayout(gridLayout);
        
        // Create the Text that represents the warning to user
        StringBuilder builder = new StringBuilder();
        // The message is three translated paragraphs, with one blank line after the first and two
        // blank lines after the second.
        builder.append(Translator.getMessage("select.device.wireless1"));
        builder.append("\r\n\r\n");
        builder.append(Translator.getMessage("select.device.wireless2"));
        builder.append("\r\n\r\n\r\n");
        builder.append(Translator.getMessage("select.device.wireless3"));

        // Create new Composite for the live text contents
        Composite contentsArea = new Composite(wirelessPopup, SWT.NONE);
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.numColumns = 1;
        // The larger vertical margin (36 before scaling) separates the text and icons from the
        // window edges.
        gridLayout2.marginHeight = DisplayScaling.scaleToDpiY(36);
        gridLayout2.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout2.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout2.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        contentsArea.setLayout(gridLayout2);
        contentsArea.setBackground(theme.getColor(ThemeItem.DARK_GREY));

        //
        // Create a label for the text contents
        //

        final Label label = new Label(contentsArea, SWT.WRAP);
        // SWT.WRAP together with the widthHint below makes long translations wrap at
        // FIELD_LABEL_WIDTH instead of widening the window.
        label.setText(builder.toString());
        label.setFont(labelFont);
        label.setForeground(this.theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData labelLayoutData = new GridData();
        labelLayoutData.grabExcessVerticalSpace = true;
        labelLayoutData.grabExcessHorizontalSpace = true;
        labelLayoutData.horizontalAlignment = GridData.CENTER;
        // The wrap width is 590 before scaling, and scaleToDpiX makes it wider on higher-DPI
        // screens.
        labelLayoutData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        label.setLayoutData(labelLayoutData);
        label.setBackground(this.theme.getColor(ThemeItem.DARK_GREY));


        //
        // Create a Composite for the various images
        //

        // Create new Composite for the images contents, five per row
        Composite iconsArea = new Composite(contentsArea, SWT.NONE);
        GridLayout gridLayoutIcons = new GridLayout();
        // With five columns, the seven icons added below fill the first row and put two icons in a
        // second row.
        gridLayoutIcons.numColumns = 5;
        gridLayoutIcons.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayoutIcons.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayoutIcons.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayoutIcons.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        iconsArea.setLayout(gridLayoutIcons);
        iconsArea.setBackground(theme.getColor(ThemeItem.DARK_GREY));

        
        //
        // Add the various images
        //

        createImage(aDisplay, iconsArea, "fdt-usb.png",                      "select.device.connection.usb");
        // Each call adds one icon cell, and the call order is the on-screen order, left to right,
        // wrapping after the fifth icon.
        createImage(aDisplay, iconsArea, "fdt-wireless.png",                 "select.device.connection.wireless");
        createImage(aDisplay, iconsArea, "fdt-point-to-point.png",           "select.device.connection.point.to.point");
        createImage(aDisplay, iconsArea, "fdt-wireless-connected.png",       "select.device.connection.connected");
        createImage(aDisplay, iconsArea, "fdt-wireless-incompatible.png",    "select.device.connection.incompatible");
        createImage(aDisplay, iconsArea, "fdt-update-pc.png",                "device.manager.pc.outdated");
        createImage(aDisplay, iconsArea, "fdt-update-vci.png",               "device.manager.vci.outdated");
        
        
        //
        // Create a Composite for the full button area
        //
        Composite messageArea = new Composite(wirelessPopup, SWT.TRANSPARENT);
        
        // Set the Layout for the Button area
        GridData messageAreaData = new GridData();
        // SWT.END pushes the button area to the right edge of the shell's single column.
        messageAreaData.horizontalAlignment = SWT.END;
        messageArea.setLayoutData(messageAreaData);

        
        //
        // Add the Button area on its own Composite
        //

        messageArea.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2));
        // RowLayout uses its defaults here; the RowData width below fixes the OK button at 100
        // pixels before scaling.
        messageArea.setLayout(new RowLayout());
        
        // Create the OK button
        final ButtonWidget okButton = new ButtonWidget(messageArea, SWT.NONE);

        // Add the Button text, visibility, and Layout data
        okButton.setText(Translator.getMessage("fdt.ok"));
        okButton.setVisible(true);
        okButton.setEnabled(true);
        RowData rowData = new RowData();
        rowData.width = DisplayScaling.scaleToDpiX(100);
        okButton.setLayoutData(rowData);
        
        // Finally, make the Button listen
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                // The popup closes on mouse down, not on a full click. A disposed shell cannot be
                // opened again, so a new instance is needed to show it again.
                wirelessPopup.dispose();
            }
        });

        // Set the size of the Popup window
        wirelessPopup.pack();
    }

    
    
    /**
     * Adds an image with a tooltip to the given composite.
     *
     * @param aDisplay
     * @param iconsArea
     */
    private void createImage(final Display aDisplay, Composite iconsArea, final String imageFileName, final String infoName) {

        //
        // Create a new Image from the file name AND new widget to the display
        //
        final Image fdtImage;
        final InputStream imageStream = ImageResource.getResourceAsStream(imageFileName);
        try {
            fdtImage = new Image(aDisplay, imageStream);
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException ignored) {
                    // nothing more to do once the image has been read
                }
            }
        }
        // Each icon gets its own Canvas, and the image is painted on every paint event.
        Canvas widget = new Canvas(iconsArea, SWT.TRANSPARENT);
        widget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                fdtImage.dispose();
            }
        });
        // The translated tooltip is the only text that explains each icon.
        widget.setToolTipText(Translator.getMessage(infoName));

        //
        // Create a listener for adding the images to their canvas
        //
        widget.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                // The listener keeps a reference to fdtImage and draws it on every repaint, so the
                // image must stay undisposed for as long as the canvas exists.
                drawImage(e, fdtImage);
            }
            
        });


        //
        // Add display characteristics for the Canvas
        //
        GridData gridData = new GridData();
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.CENTER;
        gridData.widthHint = DisplayScaling.scaleToDpiX(ICON_LABEL_WIDTH);

        widget.setLayoutData(gridData);
    }

    
    /**
     * @param event
     * @param image
     */
    private void drawImage(PaintEvent event, final Image image) {
        // The image is drawn at the canvas origin at its natural size with no scaling, so anything
        // larger than the canvas is clipped.
        event.gc.drawImage(image, 0, 0);
    }

    
    
    /**
     * This method will open the Popup and block until user interacts
     */
    public void doModal() {
        // open() shows the shell, and runModalLoop is the step that blocks the caller until the
        // user deals with the popup.
        wirelessPopup.open();
        DisplayUtils.runModalLoop(wirelessPopup);
    }
}
