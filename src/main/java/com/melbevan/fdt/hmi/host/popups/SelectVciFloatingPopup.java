/*
 * Builds a standalone floating shell in which the user picks a device, delegating the device rows
 * and their data to a SelectDeviceBasePopup. The constructor sets up theme colours, an icon, and a
 * one-column grid holding a contents area above a right-aligned button area. It then has the base
 * popup generate its data model and adds a section for each device kind reported present, plus a
 * switch-wireless button. OK validates and applies settings on a background HmiThread, disposing
 * the shell on the UI thread in between, while Cancel just disposes the shell. doModal opens the
 * shell and runs a modal loop on it.
 */
package com.melbevan.fdt.hmi.host.popups;

import java.io.IOException;
import java.io.InputStream;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostFrame;
import com.melbevan.fdt.hmi.host.SoftwareVersionCheck;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class SelectVciFloatingPopup.
 */
public class SelectVciFloatingPopup
{
   /**
    * Logging reporter
    */
   private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);

   /**
    * The top-level shell; disposing it ends the popup and, through its dispose listener, frees the
    * icon image.
    */
   private Shell floatingPopup = null;

   private ButtonWidget doneButton;

   private ButtonWidget cancelButton;

   private Theme theme = null;

   /**
    * Instantiates a new select vci floating popup.
    *
    * @param display the display
    * @param style the style
    */
   public SelectVciFloatingPopup(Display display, int style)
   {
      /* Set up theme */
      theme = ThemeFactory.getDefaultTheme();
      /* Set up colors */
      Color darkGray = theme.getColor(ThemeItem.DARK_GREY);

      /* Set up shell */
      floatingPopup = new Shell(display, style);
      floatingPopup.setText(Translator.getMessage("settings.vcmii.title"));
      floatingPopup.setBackground(darkGray);

      /* Set up icon */
      InputStream iconStream = ImageResource.getResourceAsStream("fdrs-taskbar-icon.png");
      // The image is fully read when it is constructed, so the stream can be closed right after; a
      // close failure is only logged at debug level.
      final Image img = new Image(display, iconStream);
      try
      {
         iconStream.close();
      }
      catch (IOException e)
      {
         LOG.debug("Unable to close icon stream", e);
      }
      floatingPopup.setImage(img);
      // A shell does not dispose an image set with setImage, so this listener frees the icon when
      // the shell goes away.
      floatingPopup.addDisposeListener(new DisposeListener()
      {
         @Override
         public void widgetDisposed(DisposeEvent e)
         {
            img.dispose();
         }
      });

      /* Set up data fonts */
      Font REGULAR_FONT_CALIBRI_BOLD = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

      /* Set up layout */
      GridLayout gl_shell = new GridLayout();
      gl_shell.numColumns = 1;
      // Margins and spacing are pixel values scaled to the display DPI on each axis.
      gl_shell.marginHeight = DisplayScaling.scaleToDpiY(12);
      gl_shell.marginWidth = DisplayScaling.scaleToDpiX(12);
      gl_shell.verticalSpacing = DisplayScaling.scaleToDpiY(8);
      gl_shell.horizontalSpacing = DisplayScaling.scaleToDpiX(8);
      floatingPopup.setLayout(gl_shell);

      Font LARGE_HEADER_FONT_CALIBRI_BOLD = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);

      LOG.debug("Building contents area");
      Composite contentsArea = new Composite(floatingPopup, SWT.DOUBLE_BUFFERED);

      // Build the contents
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      contentsArea.setLayout(gridLayout);

      // Build the inner content area
      contentsArea.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2));

      // Now set up the buttonArea to be used later (for location)
      Composite buttonArea = new Composite(floatingPopup, SWT.DOUBLE_BUFFERED);
      // Right-aligns the button area; it is created before the base popup because the base popup
      // receives it.
      GridData gd_buttonArea = new GridData();
      gd_buttonArea.horizontalAlignment = SWT.END;
      buttonArea.setLayoutData(gd_buttonArea);
      buttonArea.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_2));

      // Generate data model and finish dialog
      final SelectDeviceBasePopup basePopup = new SelectDeviceBasePopup(null, display, REGULAR_FONT_CALIBRI_BOLD, theme, buttonArea);
      // The data model must exist before the presence checks below, and setContentsArea must
      // precede every add call that places controls in the contents area.
      basePopup.generateDataModel();

      // Create wireless, overall data structures
      basePopup.setContentsArea(contentsArea);

      // Create device data structures
      if (basePopup.isVcmiiPresent())
      {
         // Each device kind reported present gets its own section, and absent kinds add nothing.
         basePopup.addVcmiiButtonsAndLabels(LARGE_HEADER_FONT_CALIBRI_BOLD, darkGray);
      }
      if (basePopup.isVcmmPresent())
      {
         basePopup.addVcmmButtonsAndLabels(LARGE_HEADER_FONT_CALIBRI_BOLD, darkGray);
      }
      if (basePopup.isVcmiiiPresent())
      {
         basePopup.addVcmiiiButtonsAndLabels(LARGE_HEADER_FONT_CALIBRI_BOLD, darkGray);
      }

      /* Create J2534 buttons */
      if (basePopup.isJ2534Present())
      {
         basePopup.addJ2534Buttons(darkGray);
      }

      /* Create switch wireless button */
      basePopup.addSwitchWirelessButton(darkGray);

      // Now set up custom buttons for this class that will be added to the parent buttonArea's layout
      RowLayout rl_buttonArea = new RowLayout();
      buttonArea.setLayout(rl_buttonArea);

      doneButton = new ButtonWidget(buttonArea, SWT.NONE);
      doneButton.setText(Translator.getMessage("fdt.ok"));
      doneButton.setVisible(true);
      doneButton.setEnabled(true);
      RowData doneRowData = new RowData();
      // Both buttons get a fixed width of 100 pixels scaled to the horizontal DPI.
      doneRowData.width = DisplayScaling.scaleToDpiX(100);
      doneButton.setLayoutData(doneRowData);

      cancelButton = new ButtonWidget(buttonArea, SWT.NONE);
      cancelButton.setText(Translator.getMessage("fdt.cancel"));
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);
      RowData cancelRowData = new RowData();
      cancelRowData.width = DisplayScaling.scaleToDpiX(100);
      cancelButton.setLayoutData(cancelRowData);

      // Assign a default strategy for the doneButton
      doneButton.setDefaultStrategy(new DefaultStrategy()
      {
         @Override
         public void doDefaultStrategy()
         {
            // The work runs on a separate HmiThread so the busy screen can show while validateData
            // and applyNewSettings run off the UI thread.
            new HmiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  basePopup.openBusyScreen(null);

                  synchronized (this)
                  {
                     basePopup.validateData();
                  
                     // syncExec blocks this thread until the shell is disposed and any version
                     // check has finished on the UI thread, so applyNewSettings runs only after
                     // the shell is gone.
                     DisplayUtils.syncExec(new Runnable()
                     {
                        public void run() 
                        {
                           floatingPopup.dispose();

                           // The software version check runs only when basePopup.isUseVcmm()
                           // returns true.
                           if (basePopup.isUseVcmm())
                           {
                              new SoftwareVersionCheck().compareMLVersionInDeviceWithPC(basePopup);
                           }
                        }
                     });

                     basePopup.applyNewSettings();
                     basePopup.closeBusyScreen();
                  }
               }
            }).start();
         }
      });

      cancelButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent paramMouseEvent)
         {
            // Disposes the shell without calling validateData or applyNewSettings, so selections
            // made in the popup are dropped.
            floatingPopup.dispose();
         }
      });

      /* Resize the shell to fit correctly */
      floatingPopup.pack();
   }

   /**
    * Do modal.
    */
   public void doModal()
   {
      // Shows the shell at the size packed in the constructor, then hands it to
      // DisplayUtils.runModalLoop.
      floatingPopup.open();
      DisplayUtils.runModalLoop(floatingPopup);
   }
}
