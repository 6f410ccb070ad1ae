/*
 * Builds a titled dialog popup that shows two translated messages, a blank spacer row and an
 * underlined, colored link label, with a single button that closes the popup. The constructor only
 * allocates the link color, and initializeComponents must be called afterwards: it builds the
 * underlined link font, fills the contents and button areas, sizes and places the popup, and
 * registers the dispose listener. That listener releases the font, cursor and color this popup
 * created, tying their lifetime to the popup's. A click on the link opens a fixed web address in
 * the system browser through DisplayUtils.syncExec, and failures there are logged rather than
 * thrown.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the FVA vehicle popup.
 */
public class FVAVehiclePopup extends DialogPopup
{
   private static final Logger LOG = LoggerFactory.getLogger(FVAVehiclePopup            .class);
   /**
    * Unscaled width hint shared by all three message labels; each use goes through scaleToDpiX, so
    * the wrapping width grows with the screen DPI.
    */
   private static final int    FIELD_LABEL_WIDTH = 350;
   /**
    * Created in createContent and released in widgetDisposed; it gives the link label a hand
    * cursor on hover.
    */
   private Cursor              handCursor;
   /**
    * Allocated from the current Display in the constructor, so it is an operating system resource
    * that widgetDisposed must release.
    */
   private final Color         fgLinkColor;
   /**
    * Built in initializeComponents before createContent runs, because createContent assigns it to
    * the link label.
    */
   private Font                linkFont;

   /**
    * Point height applied to the link font's description.
    */
   static private final int FONT_HEIGHT = 10;

 
   /**
    * Default Constructor
    */
   public FVAVehiclePopup()
   {
      // The base popup gets the title options and a width of 500 pixels scaled to the horizontal
      // DPI.
      super(new FVAVehiclePopupOptions(), DisplayScaling.scaleToDpiX(500));
      // In SWT, Display.getCurrent returns null on a thread that is not a UI thread, so the popup
      // has to be constructed on the UI thread for the color below to be created.
      Display display = Display.getCurrent();
      fgLinkColor = new Color(display, 0x5B, 0x9B, 0xD5);
   }

   public void initializeComponents()
   {
      // Only the first FontData entry is edited and used; the popup's own font supplies the
      // starting values before height, bold style and face name are overridden.
      FontData fontData[] = getFont().getFontData();
      fontData[0].setHeight(FONT_HEIGHT);
      fontData[0].setStyle(SWT.BOLD);
      fontData[0].setName("Arial");
      try
      {
         // Set the underline flag on the native font description via reflection
         Object data = FontData.class.getField("data").get(fontData[0]);
         // The underline byte is written only when the native description object is present;
         // otherwise the font ends up bold Arial without underline.
         if (data != null)
         {
            LOGFONT.class.getField("lfUnderline").set(data, Byte.valueOf((byte) 1));
         }
      }
      catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e)
      {
         // A missing or inaccessible field is logged, and execution continues, so the link font is
         // still created, just without the underline.
         LOG.error("Failed to modify font", e);
      }
      // Created from the edited description; this popup owns the font and releases it in
      // widgetDisposed.
      linkFont = new Font(getDisplay(), fontData[0]);
      
      // Content comes before the button area, and both must exist before pack computes the popup's
      // size.
      createContent();
      createButtonArea();

      pack();
      // Raises the popup above the manager's root composite before reposition places it.
      moveAbove(getPopupManager().getRootComposite());
      reposition();

      this.addDisposeListener(new DisposeListener()
      {

         @Override
         public void widgetDisposed(DisposeEvent e)
         {
            FVAVehiclePopup.this.widgetDisposed();
         }
      });
   }

   /**
    * Creates the main message body
    */
   private void createContent()
   {
      // Single-column grid with 12 pixel margins and spacing, each scaled to DPI, so every label
      // takes a full row.
      Composite contentsArea = getDialogClientArea().getContentsArea();

      GridLayout contentsAreaLayout = new GridLayout();
      contentsAreaLayout.numColumns = 1;
      contentsAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      contentsAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      contentsAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(contentsAreaLayout);

      // Each label gets its own GridData object, as SWT layout data holds per-control cached sizes
      // and must not be shared between controls.
      GridData messageTextLabelGridData1 = new GridData();
      messageTextLabelGridData1.grabExcessHorizontalSpace = true;
      messageTextLabelGridData1.horizontalAlignment = GridData.FILL;
      messageTextLabelGridData1.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);

      Label messageLabel1 = new Label(contentsArea, SWT.WRAP);
      messageLabel1.setText(Translator.getMessage("fva.vehicle.popup.message1"));
      messageLabel1.setFont(fieldLabelFont);
      messageLabel1.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      messageLabel1.setLayoutData(messageTextLabelGridData1);

      GridData messageTextLabelGridData2 = new GridData();
      messageTextLabelGridData2.grabExcessHorizontalSpace = true;
      messageTextLabelGridData2.horizontalAlignment = GridData.FILL;
      messageTextLabelGridData2.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);

      Label messageLabel2 = new Label(contentsArea, SWT.WRAP);
      messageLabel2.setText(Translator.getMessage("fva.vehicle.popup.message2"));
      messageLabel2.setFont(fieldLabelFont);
      messageLabel2.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      messageLabel2.setLayoutData(messageTextLabelGridData2);

      // An empty label occupies a grid row and adds vertical spacing between the messages and the
      // link.
      Label emptyLabel = new Label(contentsArea, SWT.NONE);
      emptyLabel.setText("");

      handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);

      Label messageLabel3 = new Label(contentsArea, SWT.WRAP);
      messageLabel3.setForeground(fgLinkColor);
      messageLabel3.setText(Translator.getMessage("fva.vehicle.popup.diagnostic.tip.link"));
      messageLabel3.setFont(linkFont);
      messageLabel3.setCursor(handCursor);
      GridData messageTextLabelGridData3 = new GridData();
      messageTextLabelGridData3.grabExcessHorizontalSpace = true;
      messageTextLabelGridData3.horizontalAlignment = GridData.FILL;
      messageTextLabelGridData3.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
      messageLabel3.setLayoutData(messageTextLabelGridData3);
      // mouseDown fires on press of any mouse button, so the browser opens without waiting for
      // release.
      messageLabel3.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent event)
         {
            launchGSB();
         }
      });
   }

   /**
    * Creates a one-button area; the button at index 0 carries the continue label and closes the
    * popup on press.
    */
   protected void createButtonArea()
   {
      createButtonArea(1);
      ButtonWidget cancelButton = createButton(0, "fdt.continue");
      cancelButton.setEnabled(true);
      cancelButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent event)
         {
            dispose();
         }
      });

   }

   /**
    * Call the GSB web application
    */
   private void launchGSB()
   {
      // The address is fixed in the runnable, so every click opens the same page whatever the
      // popup shows.
      DisplayUtils.syncExec(new Runnable() {
         
         @Override
         public void run()
         {
            String urlLocation = "http://www.service-portal.example/transport?link=001&param=25-7084";

            openGSB(urlLocation);      
         }
      });
   }
   
   /**
    * Open the GSB web application.
    * 
    * @param uri
    *           String passed as the target location
    */
   private void openGSB(String uri)
   {
      // Without java.awt.Desktop support the launch is skipped and only an error is logged.
      if (! Desktop.isDesktopSupported())
      {
         LOG.error("Desktop not supported!");
      }
      else
      {
         try
         {
            // The URI constructor checks syntax first, so a malformed address reaches the
            // URISyntaxException branch and never the browser.
            Desktop.getDesktop().browse(new URI(uri));
         }
         catch (IOException e)
         {
            LOG.error(String.format("Could not open \"%s\"", uri), e);
         }
         catch (URISyntaxException e)
         {
            LOG.error(String.format("Invalid URL \"%s\"", uri), e);
         }
      }
   }

   /**
    * Invoked when the dialog is disposed.
    */
   private void widgetDisposed()
   {
      // Releases the three resources created by this popup when its dispose listener fires.
      linkFont.dispose();
      handCursor.dispose();
      fgLinkColor.dispose();
   }

   /**
    * Options for the FVAVehiclePopup
    */
   private static final class FVAVehiclePopupOptions extends DialogPopupOptions
   {

      /**
       * Gives the popup its translated title and shows the header that displays it.
       */
      public FVAVehiclePopupOptions()
      {
         setTitle(Translator.getMessage("fva.vehicle.popup.title"));
         setHeaderVisible(true);
      }

   }

}
