/*
 * Captures the application window as an image, shows it in a scrollable preview popup, and lets
 * the user add a note, save the capture or print it. Each constructor queues run() on the
 * display's event loop, and run() calls captureScreenShot. That method either prints at once and
 * closes, or adds Note, Save, Print and Cancel buttons. Saving encodes the capture as PNG and
 * stores it with its note as two vehicle files, then stores the image again as auxiliary session
 * data. Every image and control created for the popup is recorded in widgetsList and disposed
 * along with the popup, while openScreenShot instead previews a capture read from screenCaptureDir
 * with a single Close button.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.command.StoreAuxiliaryData;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.SaveVehicleFiles;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileIdBuilder;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Runnable so the constructors can hand the instance itself to Display.asyncExec; run()
 * starts the capture.
 */
public class ScreenCapturePopup extends DialogPopup implements Runnable
{
   /**
    * Logging reporter
    */
   private static final Logger LOG = LoggerFactory.getLogger(ScreenCapturePopup.class);

   /**
    * Tool type stamped into every screenshot file ID built by createScreenshotFileId.
    */
   private ToolType toolType;
   /**
    * When true, captureScreenShot opens the print dialog straight away and then disposes the popup
    * instead of adding buttons.
    */
   private boolean printDirectly = false;
   /**
    * Set on each Save click before saveImage runs; createScreenshotFileId reads it, so the file ID
    * and the default note carry the same timestamp.
    */
   private Date screenCaptureDate;
   /**
    * Kept so a reopened note popup can carry over earlier text and so the note can be read when
    * saving; disposed together with this popup.
    */
   private ScreenCaptureNotePopup notePopup = null;
   /**
    * Reset at the start of each saveImage call and set to true only after both store commands have
    * completed.
    */
   private boolean imageSaved = false;
   private String screenCaptureDir;
   /**
    * Static, so it is shared by all instances and overwritten by every doPrint call.
    */
   private static boolean isPlayback = false;
   /**
    * Holds both SWT Widgets and Images; it is set to null after disposal, so nothing may be added
    * once the popup is disposed.
    */
   private List<Drawable> widgetsList = new ArrayList<Drawable>();

   /**
    * Constructor
    *
    * @param toolType         tool type
    * @param doPrintOnStartup flag
    */
   public ScreenCapturePopup(ToolType toolType, boolean doPrintOnStartup)
   {
      // The capture is queued with asyncExec rather than run inline, so when construction happens
      // on the UI thread this flag is assigned before captureScreenShot reads it.
      this(toolType);
      this.printDirectly = doPrintOnStartup;
   }

   /**
    * Constructor
    *
    * @param toolType tool type
    */
   public ScreenCapturePopup(ToolType toolType)
   {
      super(new ScreenCaptureDialogPopupOptions(), 0.75d, 0.75d);
      // Defers the capture to a later pass of the event loop, after the rest of construction has
      // finished.
      this.getPopupManager().getParentShell().getDisplay().asyncExec(this);

      this.toolType = toolType;
      // Ties cleanup of the note popup and of every tracked image and control to this popup's own
      // disposal.
      addDisposeListener(new DisposeListener()
      {
         @Override
         public void widgetDisposed(DisposeEvent disposeEvent)
         {
            screenCapturePopupWidgetDisposed();
         }
      });
   }

   /**
    * Constructor
    *
    * @param toolType         tool type
    * @param screenCaptureDir captures folder
    */
   public ScreenCapturePopup(ToolType toolType, String screenCaptureDir)
   {
      // Passes the capture folder to the options and keeps it for openScreenShot, which loads a
      // stored capture from it.
      super(new ScreenCaptureDialogPopupOptions(screenCaptureDir), 0.75d, 0.75d);
      this.screenCaptureDir = screenCaptureDir;
      // Like the other constructors, this one also queues run(), so a fresh capture is taken as
      // well.
      this.getPopupManager().getParentShell().getDisplay().asyncExec(this);

      this.toolType = toolType;
      addDisposeListener(new DisposeListener()
      {
         @Override
         public void widgetDisposed(DisposeEvent disposeEvent)
         {
            screenCapturePopupWidgetDisposed();
         }
      });
   }

   /**
    * dispose control
    */
   private void screenCapturePopupWidgetDisposed()
   {
      if (notePopup != null)
      {
         notePopup.dispose();
      }
      // The capture image is added twice, once in captureScreenShot and once in
      // createPreviewComposite, and the isDisposed checks stop it from being disposed a second
      // time. Null entries fail both instanceof tests and are skipped.
      for (Drawable disposableWidget : widgetsList)
      {
         if (disposableWidget instanceof Widget && !((Widget) disposableWidget).isDisposed())
         {
            ((Widget) disposableWidget).dispose();
         }
         if (disposableWidget instanceof Image && !((Image) disposableWidget).isDisposed())
         {
            ((Image) disposableWidget).dispose();
         }
      }
      widgetsList.clear();
      widgetsList = null;
   }

   /**
    * widget dispose
    *
    * @param widget common default
    */
   private void addDisposableWidgets(Drawable widget)
   {
      widgetsList.add(widget);
   }

   /**
    * capture screenShot
    */
   private void captureScreenShot()
   {
      LOG.info("SCREEN SHOT BUTTON CLICKED");
      Composite fdtWindow = ScreenCapture.getFdtWindow();
      Image image = ScreenCapture.captureScreenshot();
      // The AWT copy is needed because saving encodes with ImageIO, which takes a BufferedImage,
      // while the preview and printing use the SWT image.
      BufferedImage awtImage = ScreenCapture.convertToAWT(image.getImageData());
      addDisposableWidgets(image);
      createPreviewComposite(fdtWindow, image);

      // printCapture returns once the dialog is closed or the print has finished, and the popup is
      // disposed whether or not anything was printed.
      if (printDirectly)
      {
         printCapture(image);
         dispose();
      }
      else
      {
         createButtonArea(4);
         addNoteButton();
         addSaveToVehicleHistoryButton(awtImage);
         addPrintButton(image);
         addCancelButton();

         // Sizes the popup to the preview and buttons, then places it above the root composite.
         pack();
         moveAbove(this.getPopupManager().getRootComposite());
         reposition();
      }
   }

   /**
    * Create the screen shot preview composite.
    */
   private void createPreviewComposite(Composite fdtWindow, final Image image)
   {
      // If the contents area is null, no preview is built; the null is still added to widgetsList,
      // where the disposal loop skips it.
      Composite composite = getDialogClientArea().getContentsArea();
      addDisposableWidgets(composite);
      addDisposableWidgets(image);

      if (composite != null)
      {
         composite.setLayout(new FillLayout());
         ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
         Canvas canvas = new Canvas(scrolledComposite, SWT.NONE);
         scrolledComposite.setContent(canvas);
         // Sizing the canvas to the full application window, not to the popup, lets the scrolled
         // composite scroll across the capture at its original size.
         canvas.setBounds(fdtWindow.getBounds());

         canvas.addPaintListener(new PaintListener()
         {
            @Override
            public void paintControl(PaintEvent event)
            {
               // Redraws the unscaled capture at the canvas origin on every paint event.
               drawPreview(event, image);
            }
         });
         scrolledComposite.pack();
         addDisposableWidgets(canvas);
      }
   }

   /**
    * Add the cancel button
    */
   private void addCancelButton()
   {
      ButtonWidget cancelButton = createButton(0, "fdt.cancel");
      cancelButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent mouseEvent)
         {
            setVisible(false);
            dispose();
         }
      });
      addDisposableWidgets(cancelButton);
   }

   /**
    * Add the Note button
    */
   private void addNoteButton()
   {
      ButtonWidget noteButton = createButton(0, "screencapture.note");
      noteButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent mouseEvent)
         {
            createNotePopup();
         }
      });
      addDisposableWidgets(noteButton);
   }

   /**
    * Create note popup
    */
   private void createNotePopup()
   {
      // Reopening the note disposes the old popup but keeps its text, so a note typed earlier is
      // not lost.
      if (notePopup != null)
      {
         String previousNote = notePopup.getNote();
         notePopup.dispose();
         notePopup = new ScreenCaptureNotePopup(Translator.getMessage("screencapture.note.title"), previousNote);
      }
      else
      {
         notePopup = new ScreenCaptureNotePopup(Translator.getMessage("screencapture.note.title"), "");
      }
      notePopup.setParentBasePopup(this);
      // Opened modeless, so the preview and its buttons stay usable while the note is being
      // edited.
      notePopup.doModeless();
   }

   /**
    * Add the save to vehicle history button
    */
   void addSaveToVehicleHistoryButton(final BufferedImage image)
   {
      ButtonWidget saveButton = createButton(0, "screencapture.save");
      saveButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent mouseEvent)
         {
            String note = "";
            screenCaptureDate = new Date();

            if (notePopup != null)
            {
               note = notePopup.getNote();
            }

            // A missing or empty note is replaced by a default text that ends with the capture
            // time in the pattern yyyy-MM-dd'T'HH:mm:ss.
            if (note == null || note.isEmpty())
            {
               final String dateTime = DateFormatUtils.ISO_DATETIME_FORMAT.format(screenCaptureDate);
               note = "Screenshot captured from FDRS on " + dateTime;
            }

            // saveImage catches and logs its own failures, so the dispose below always runs. The
            // user is notified only when the save completed.
            saveImage(image, note);
            dispose();
            if (imageSaved)
            {
               NotifyUser.notifyMain(Translator.getMessage("fdt.saveScreenshot"));
            }
         }
      });
      addDisposableWidgets(saveButton);
   }

   /**
    * Add the print button
    */
   private void addPrintButton(final Image image)
   {
      ButtonWidget printButton = createButton(0, "screencapture.print");
      printButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent mouseEvent)
         {
            printCapture(image);
         }
      });
      addDisposableWidgets(printButton);
   }

   /**
    * Add the close button
    */
   private void addCloseButton()
   {
      ButtonWidget closeButton = createButton(0, "fdt.close");
      closeButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent mouseEvent)
         {
            setVisible(false);
            dispose();
         }
      });
      addDisposableWidgets(closeButton);
   }

   /**
    * @param event Paint Event
    * @param image screen capture
    */
   protected void drawPreview(PaintEvent event, Image image)
   {
      event.gc.drawImage(image, 0, 0);
   }

   /**
    * @param image screen capture
    * @param info  note
    */
   protected void saveImage(BufferedImage image, String info)
   {
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      imageSaved = false;
      try
      {
         // The capture is PNG-encoded once, and the same bytes feed both the vehicle-file stream
         // and the auxiliary-data store.
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         ImageIO.write(image, "png", stream);
         byte[] bytes = stream.toByteArray();
         ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
         VehicleFileId fileId = createScreenshotFileId(commandInvoker);

         // Note payload file ID
         VehicleFileId noteFileId = new VehicleFileIdBuilder(fileId).setFileType(VehicleFileType.COMMENT).create();

         // The note is stored as a second file whose ID copies the image's ID except for its
         // COMMENT file type, so both files share VIN, date and tool type.
         Map<VehicleFile, InputStream> fileMap = new HashMap<VehicleFile, InputStream>();
         fileMap.put(new VehicleFile(fileId), inputStream);
         fileMap.put(new VehicleFile(noteFileId), new ByteArrayInputStream(info.getBytes(StandardCharsets.UTF_8)));

         // Vehicle files are saved first. If the auxiliary store then throws, those files stay
         // saved, but imageSaved remains false and no success message is shown.
         commandInvoker.invoke(new SaveVehicleFiles(fileMap));

         commandInvoker.invoke(new StoreAuxiliaryData(AuxiliaryDataType.SCREEN_CAPTURE, fileId.getFileName(), bytes));
         imageSaved = true;
      }
      catch (IOException | VehicleFileServiceException | AuxiliaryServiceException e)
      {
         // Failures are only logged; callers learn of them through imageSaved.
         LOG.error("Unable to save screen shot image", e);
      }

      // The popup is hidden whether or not the save succeeded.
      setVisible(false);
   }

   /**
    * Create screen shot file ID
    */
   private VehicleFileId createScreenshotFileId(CommandInvoker commandInvoker)
   {
      VehicleFileId fileId;
      // screenCaptureDate must already be set, as the Save handler does. Without a current VIN,
      // the ID is built from date, file type and tool type alone.
      String vin = commandInvoker.invoke(new GetCurrentVin());
      if (vin == null)
      {
         fileId = new VehicleFileId(screenCaptureDate, VehicleFileType.SCREEN_CAPTURE, toolType);
      }
      else
      {
         fileId = new VehicleFileId(vin, screenCaptureDate, VehicleFileType.SCREEN_CAPTURE, toolType);
      }
      return fileId;
   }

   @Override
   public void run() //NOSONAR
   {
      // Runs on the UI thread through asyncExec, so building SWT controls here is allowed.
      captureScreenShot();
   }

   /**
    * @param image screen capture
    */
   private void printCapture(Image image)
   {
      PrintDialog dialog = null;
      PrinterData data = null;

      try
      {
         // The dialog returns null when the user cancels, and then nothing is printed.
         dialog = new PrintDialog(getPopupManager().getParentShell(), SWT.NULL);
         dialog.setText(Translator.getMessage("screencapture.print"));
         data = dialog.open();
         if (data != null)
         {
            doPrint(data, image);
         }
      }
      finally
      {
         dialog = null;
         data = null;
      }
   }

   /**
    * @param printerData   printer data
    * @param screenCapture the screen capture
    */
   private void doPrint(PrinterData printerData, Image screenCapture)
   {
      final Display display = getPopupManager().getParentShell().getDisplay();
      Printer printer = null;

      try
      {
         // Every print is forced to landscape.
         printerData.orientation = PrinterData.LANDSCAPE;
         isPlayback = ScreenCapture.isPlaybackSelected();

         String vin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
         String jobName = "FDRS";
         String fileName = ScreenCapture.getFileName();
         // The job name starts as the fixed prefix. In playback with a known file name, that file
         // name is used instead. A printer whose name exactly matches the literal below gets the
         // VIN appended, and any other printer whose name contains PDF gets a save-file dialog and
         // prints to the chosen file.
         if (isPlayback && fileName != null)
         {
            jobName = fileName;

         }
         else if (printerData.name.equals("PDF995"))
         {
            if (vin != null)
            {
               jobName = "FDRS-" + vin;
            }

         }
         else if (printerData.name.contains("PDF"))
         {
            Shell shell = getShell();
            shell.open();
            FileDialog fileDlg = new FileDialog(shell, SWT.SAVE);
            File defaultDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();
            fileDlg.setFilterPath(defaultDirectory.toString());
            fileDlg.setFilterExtensions(new String[]{"*.pdf"});
            if (vin != null)
            {
               jobName = "FDRS-" + vin;
            }
            fileDlg.setFileName(jobName);
            fileDlg.setOverwrite(true);
            fileDlg.open();
            // The path is joined with a backslash separator, and startPage and endPage of 1 limit
            // the output to the first page.
            printerData.fileName = fileDlg.getFilterPath() + "\\" + fileDlg.getFileName();
            printerData.startPage = 1;
            printerData.endPage = 1;
            printerData.printToFile = true;
            fileDlg = null;
         }
         printer = new Printer(printerData);
         Point dpi = display.getDPI();
         Point printerDpi = printer.getDPI();

         // Integer division truncates the ratio: a 600 dpi printer over a 96 dpi display gives 6,
         // not 6.25.
         final int dpiRatio = printerDpi.x / dpi.x;

         Rectangle clientArea = printer.getClientArea();

         if (printer.startJob(jobName))
         {
            if (printer.startPage())
            {
               ImageData imageData = screenCapture.getImageData();
               Rectangle boundings = calculatePrinterImageDimension(clientArea, imageData.width, imageData.height, dpiRatio);

               GC gc = new GC(printer);
               // The printer-side Image is built from the image data because SWT images belong to
               // the device that created them.
               Image printerImage = new Image(printer, imageData);
               // Draws the whole image into the computed rectangle on the page.
               gc.drawImage(printerImage, 0, 0, imageData.width, imageData.height, boundings.x, boundings.y, boundings.width, boundings.height);
               printerImage.dispose();
               gc.dispose();
               gc = null;
               printer.endPage();
            }
         }
      }
      finally
      {
         // endJob and dispose run even when startJob or startPage returned false or an exception
         // was thrown.
         if (printer != null && !printer.isDisposed())
         {
            printer.endJob();
            printer.dispose();
            printer = null;
         }
      }
   }

   /**
    * Calculate the new dimensions for the picture based on the print client area. It always scales the
    * image and will never stretch it vertically or horizontally.
    *
    * @param clientArea the client area of the printer
    * @param imgWidth   image width
    * @param imgHeight  image height
    * @param dpiScale   dpi scaling
    * @return the rectangle containing the new dimensions of the printer image
    */
   private Rectangle calculatePrinterImageDimension(Rectangle clientArea, int imgWidth, int imgHeight, int dpiScale)
   {
      int clientWidth = clientArea.width;
      int clientHeight = clientArea.height;
      // Aspects are height over width, so a larger value means a taller shape.
      double clientAspect = (double) clientHeight / (double) clientWidth;

      int scaledWidth = imgWidth * dpiScale;
      int scaledHeight = imgHeight * dpiScale;
      double imgAspect = (double) imgHeight / (double) imgWidth;

      int w = 0;
      int h = 0;
      int x = 0;
      int y = 0;

      // The DPI-scaled size is kept only when both sides fit strictly inside the area. For
      // example, 800x600 at ratio 6 becomes 4800x3600, which in a 6000x4500 area is placed at
      // x=600, y=450.
      if (scaledWidth < clientWidth && scaledHeight < clientHeight)
      {
         // fits inside the client area: draw as is, center horizontally and vertically
         w = scaledWidth;
         h = scaledHeight;
         x = (clientWidth - w) / 2;
         y = (clientHeight - h) / 2;
      }
      else if (clientAspect > imgAspect)
      {
         // scale x to the client size keeping aspect ratio set the height to aspect ratio
         w = clientWidth;
         h = (int) (w * imgAspect);
         // center vertically
         y = (clientHeight - h) / 2;
      }
      else
      {
         // set the height to client size and adjust the width
         h = clientHeight;
         // Here the image is relatively taller, so the height fills the area and the width
         // follows. For example, 1000x1000 in 6000x4500 gives h=4500, w=4500, x=750.
         w = (int) (h / imgAspect);
         // center horizontally
         x = (clientWidth - w) / 2;
      }

      return new Rectangle(x, y, w, h);
   }

   /**
    * Open a screen shot and preview.
    */
   public void openScreenShot()
   {
      // Reads a stored capture from screenCaptureDir rather than grabbing the screen, and offers
      // only a Close button.
      Composite fdtWindow = ScreenCapture.getFdtWindow();
      Image image = ScreenCapture.openScreenshot(this.screenCaptureDir);

      createPreviewComposite(fdtWindow, image);
      createButtonArea(1);
      addCloseButton();

      pack();

      //Move popup above the fdt top level shell
      moveAbove(this.getPopupManager().getRootComposite());
      reposition();
   }
}
