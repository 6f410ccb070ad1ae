/*
 * Shows a popup on top of the root composite saying the measurement toolbox is not installed. It
 * has a clickable blue label that opens an install page in the system's default browser, and an OK
 * button that records a YES selection and disposes the popup. The background is a vertical
 * gradient, rebuilt as an image on every resize. The hand cursor and the current gradient image
 * are released when the popup is disposed.
 */
package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.ErrorPopup;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  @ingroup HostFDT
 */
public class InstallSoftwarePopup extends ErrorPopup {
  private static final Logger LOG = LoggerFactory.getLogger(InstallSoftwarePopup.class);
  private static final String INSTALL_URL =
      "https://downloads.example/vdirs/wds/diagnosticsites/"
          + "vcmdvd/mcs/idssoftware.asp";
  /**
   * Created in createContent and disposed in widgetDisposed, because an SWT Cursor holds an
   * operating-system resource.
   */
  private Cursor handCursor;
  /**
   * Holds the current gradient image. Each resize replaces it and disposes the previous one, so at
   * most one is alive at a time.
   */
  private Image gradientBackgroundImage = null;

  /**
   * @ingroup HostFDT
   */
  public InstallSoftwarePopup() {
    super("measurement.toolbox.title", getPopupManager().getRootComposite(), false);

    // Content and buttons must exist before pack() so that the computed size includes them.
    createContent();
    createButtonArea();

    addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        InstallSoftwarePopup.this.controlResized();
      }
    });

    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        InstallSoftwarePopup.this.widgetDisposed();
      }
    });

    // Sizes the popup to its contents before it is raised above the root composite and positioned.
    pack();

    moveAbove(getPopupManager().getRootComposite());
    reposition();
  }

  private void widgetDisposed() {
    if (gradientBackgroundImage != null) {
      gradientBackgroundImage.dispose();
    }

    if (handCursor != null) {
      handCursor.dispose();
    }
  }

  private void controlResized() {
    Rectangle rect = getClientArea();
    // A one-pixel-wide column is enough because SWT tiles a background image across the control.
    // The height is clamped to at least 1 because SWT rejects zero-sized images, so a client area
    // of height 0 still gives a 1x1 image.
    Image image = new Image(getDisplay(), 1, Math.max(1, rect.height));
    GC gc = new GC(image);

    gc.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
    gc.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2));
    // With vertical set to true, the gradient runs from the foreground colour (COLOR_1) at the top
    // to the background colour (COLOR_2) at the bottom.
    gc.fillGradientRectangle(rect.x, rect.y, 1, rect.height, true);
    gc.dispose();

    setBackgroundImage(image);

    // The old image is disposed only after the new one is set, so the control never refers to a
    // disposed image.
    if (gradientBackgroundImage != null) {
      gradientBackgroundImage.dispose();
    }

    gradientBackgroundImage = image;
  }

  protected void createContent() {
    super.createContent(Translator.getMessage("measurement.toolbox.not.installed"));

    Composite contentsArea = getDialogClientArea().getContentsArea();

    Label urlLabel = new Label(contentsArea, SWT.CENTER);
    urlLabel.setText(Translator.getMessage("install.latest.version"));
    urlLabel.setFont(fieldLabelFont);
    urlLabel.setForeground(theme.getColor(ThemeItem.BLUE_COLOR));

    GridData gd = new GridData();
    gd.horizontalAlignment = SWT.FILL;
    gd.grabExcessHorizontalSpace = true;
    urlLabel.setLayoutData(gd);
    urlLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        urlLinkClicked(INSTALL_URL);
      }
    });

    handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
    urlLabel.setCursor(handCursor);
  }

  private void createButtonArea() {
    // createButton is called on the area set up here.
    createButtonArea(3);

    createButton(SWT.CENTER, "fdt.ok").addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        // The selection is recorded before dispose(), so code waiting on doModal can read it
        // afterwards.
        setUserSelection(SWT.YES);
        dispose();
      }
    });
  }

  private void urlLinkClicked(String urlString) {
    // If the desktop API is unavailable or browsing fails, the error is only logged and the popup
    // stays open.
    if (Desktop.isDesktopSupported()) {
      try {
        Desktop desktop = Desktop.getDesktop();
        URI defaultProjectFolder = new URI(urlString);
        desktop.browse(defaultProjectFolder);
      } catch (IOException e) {
        LOG.error(String.format("Could not open \"%s\"", urlString), e);
      } catch (URISyntaxException e) {
        LOG.error(String.format("Invalid URL \"%s\"", urlString), e);
      }
    } else {
      LOG.error("Desktop not supported!");
    }
  }
}
