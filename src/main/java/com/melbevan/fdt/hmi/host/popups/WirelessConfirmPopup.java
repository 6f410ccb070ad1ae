/*
 * Builds a dialog that explains wireless device selection with a translated three-part message,
 * followed by a grid of connection icons whose meanings appear as translated tooltips. The
 * constructor fills the contents area, adds a single OK button, packs the popup, raises it above
 * the root composite and repositions it. Each icon is read from a resource stream into an SWT
 * Image and painted on its own Canvas. The Image is disposed when that canvas is disposed, so the
 * icons live exactly as long as the popup's widgets.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Popup explaining wireless device selection, with a legend of the connection icons.
 */
public class WirelessConfirmPopup extends DialogPopup {
    /**
     * Unscaled sizes; they become width hints only after DisplayScaling.scaleToDpiX converts them
     * for the current display.
     */
    public static final int FIELD_LABEL_WIDTH = 590;
    public static final int ICON_LABEL_WIDTH = 80;
    /**
     * Creates the popup and populates it with the relevant content.
     */
    public WirelessConfirmPopup() {
        // The options object sets the translated title and makes the header visible before any
        // content is created.
        super(new WirelessConfirmPopupOptions());

        createContent();
        createButtonArea();
        // Pack runs after the content and button area both exist, so the computed size includes
        // them before the popup is raised and repositioned.
        pack();
        // moveAbove changes only the sibling z-order, putting the popup on top of the root
        // composite.
        this.moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Popup options.
     * Sets the translated title and shows the header.
     */
    private static class WirelessConfirmPopupOptions extends DialogPopupOptions {
        public WirelessConfirmPopupOptions() {
            setTitle(Translator.getMessage("select.wireless.title"));
            setHeaderVisible(true);
        }
    }

    /**
     * The content is a {@code Label} which is configured to be a text box
     * displaying the message, followed by the connection icons.
     */
    protected void createContent() {
        StringBuilder text = new StringBuilder();
        text.append(Translator.getMessage("select.device.wireless1"));
        text.append("\r\n\r\n");
        text.append(Translator.getMessage("select.device.wireless2"));
        // Three line breaks here, against two earlier, leave a wider gap before the last
        // paragraph.
        text.append("\r\n\r\n\r\n");
        text.append(Translator.getMessage("select.device.wireless3"));

        Composite contentsArea = getDialogClientArea().getContentsArea();
        // When the contents area is null, no message or icons are added and the popup shows only
        // its button area.
        if (contentsArea != null) {
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginHeight = DisplayScaling.scaleToDpiY(36);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            contentsArea.setLayout(layout);

            Label messageLabel = new Label(contentsArea, SWT.WRAP);
            messageLabel.setText(text.toString());
            messageLabel.setFont(fieldLabelFont);
            messageLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData layoutData = new GridData();
            layoutData.grabExcessVerticalSpace = true;
            layoutData.grabExcessHorizontalSpace = true;
            layoutData.horizontalAlignment = GridData.CENTER;
            // The width hint gives the wrapping label a fixed width, so long translations wrap
            // onto more lines instead of widening the popup.
            layoutData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
            messageLabel.setLayoutData(layoutData);

            Composite imageArea = new Composite(contentsArea, SWT.NONE);
            layout = new GridLayout();
            // Five columns with seven icons give two rows: five icons in the first and two in the
            // second.
            layout.numColumns = 5;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            imageArea.setLayout(layout);
            
            createImage(imageArea, "fdt-usb.png", "select.device.connection.usb");
            createImage(imageArea, "fdt-wireless.png", "select.device.connection.wireless");
            createImage(imageArea, "fdt-point-to-point.png", "select.device.connection.point.to.point");
            createImage(imageArea, "fdt-wireless-connected.png", "select.device.connection.connected");
            createImage(imageArea, "fdt-wireless-incompatible.png", "select.device.connection.incompatible");
            createImage(imageArea, "fdt-update-pc.png", "device.manager.pc.outdated");
            createImage(imageArea, "fdt-update-vci.png", "device.manager.vci.outdated");
        }
    }

    /**
     * Create a Canvas widget showing an image with a tooltip.
     * @param imageArea the area in which to place the image.
     * @param name Resource path for image
     * @param tooltipKey translation key of the tooltip message for the image
     */
    private void createImage(Composite imageArea, String name, String tooltipKey) {
        final InputStream imageStream = ImageResource.getResourceAsStream(name);
        final Image bluetoothImage;
        try {
            // The finally block closes the stream whether or not Image construction throws.
            bluetoothImage = new Image(getDisplay(), imageStream);
        } finally {
            try {
                imageStream.close();
            } catch (IOException e) {
                // The image data has already been read, so a failed close leaves nothing to do.
            }
        }
        // Each icon gets its own canvas, so each has its own tooltip and paint listener.
        final Canvas imageCanvas = new Canvas(imageArea, SWT.TRANSPARENT);
        // SWT images hold native resources that garbage collection does not free, so tying
        // disposal to the canvas releases each image together with the popup's widgets.
        imageCanvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                bluetoothImage.dispose();
            }
        });
        // The tooltip is the only text that tells the user what each icon means.
        imageCanvas.setToolTipText(Translator.getMessage(tooltipKey));
        imageCanvas.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent pe) {
                // The listener captures the final image variable, so each repaint draws the same
                // image that was loaded for this canvas.
                drawImage(pe, bluetoothImage);
            }
        });

        GridData imageLayoutData = new GridData();
        imageLayoutData.grabExcessVerticalSpace = true;
        imageLayoutData.grabExcessHorizontalSpace = true;
        imageLayoutData.horizontalAlignment = GridData.CENTER;
        imageLayoutData.widthHint = DisplayScaling.scaleToDpiX(ICON_LABEL_WIDTH);
        imageCanvas.setLayoutData(imageLayoutData);
    }

    /**
     * Paint an image on a canvas.
     *
     * @param pe    GC for painting
     * @param image source image
     */
    private void drawImage(PaintEvent pe, Image image) {
        // The image is drawn at its natural size from the canvas's top-left corner, with no
        // scaling to the canvas width.
        pe.gc.drawImage(image, 0, 0);
    }

    /**
     * Creates an OK button.
     */
    private void createButtonArea() {
        createButtonArea(3);

        // "fdt.ok" is passed as the button text and is not run through Translator here.
        ButtonWidget okButton = createButton(SWT.CENTER, "fdt.ok");
        // The OK button's only action is to dispose the popup.
        okButton.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {
                dispose();
            }
        });
    }
}
