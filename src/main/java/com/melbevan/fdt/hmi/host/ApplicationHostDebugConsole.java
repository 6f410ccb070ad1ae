/*
 * Builds an SWT debug panel in three columns. The first holds links that open local files,
 * folders, web pages or a screen recorder. The second shows status overrides (simulation mode, log
 * sending, server location), and the third is a logger with search, log-level choice, an
 * IO-logging checkbox, clear and scroll-lock buttons above a read-only text view. Log messages
 * arrive through the LogListener callback into a synchronized buffer; a background thread started
 * during construction wakes every 100 ms and asks the UI thread to move that buffer into the view,
 * trimming old text past a configured size. Disposal stops that thread, deregisters the listener,
 * removes the Alt+D key filter and releases the colors, link font, cursor and images created here.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.LogLevelType;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.SearchBarWidget;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.command.DeregisterLogListener;
import com.melbevan.otx.log.command.LogListener;
import com.melbevan.otx.log.command.RegisterLogListener;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.LogLevel;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code ApplicationHostDebugConsole} class displays information pertinent to the application host debug console.
 */
public class ApplicationHostDebugConsole extends Composite implements LogListener
{
   private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostDebugConsole.class);

   /**
    * Page opened in the default browser when the DSP link label is clicked.
    */
   private static final String DSP_SHAREPOINT_LINK = "https://docs.example/sites/DataRef/SitePages/home.aspx";
   /**
    * Page opened in the default browser when the raise-defect link label is clicked.
    */
   private static final String RALLY_DEFECT_LINK = "https://rally1.rallydev.com/#/PROJECT_ID/detail/defect/new?iteration=u";
   /**
    * Point height applied to the bold underlined Arial font built in the constructor for the link
    * labels.
    */
   private static final int FONT_HEIGHT = 10;
   /**
    * Appended to the WINDIR environment variable in psrLinkClicked; the leading backslash supplies
    * the separator, so a WINDIR of C:\Windows gives C:\Windows\System32\PSR.exe.
    */
   private static final String PSR_COMMANDLINE = "\\System32\\PSR.exe";

   /**
    * Offset of the current search match in the text view, or -1 when there is none; a forward
    * search starts at searchIndex + 1, so -1 means start at offset 0.
    */
   private int searchIndex = 0;
   /**
    * Search term lower-cased with the default locale and matched against a lower-cased copy of the
    * view text, which makes the search case-insensitive.
    */
   private String lowerCaseSearchString = "";
   /**
    * Pending log text, appended by log() from any thread and drained on the UI thread; both sides
    * lock on this console instance.
    */
   private final StringBuffer logBuffer = new StringBuffer();

   // Fonts
   private Font boldFont;
   /**
    * Created in the constructor and disposed in widgetDisposed; boldFont and normalFont come from
    * the theme engine and are not disposed here.
    */
   private Font linkFont;
   private Font normalFont;
   private Combo logLevelCombo;
   /**
    * Eight entries in fixed order from OFF to ALL; an index into this array is also a combo item
    * position, which is how refreshLogLevelCombo and updateUserLogLevel map between combo items
    * and log levels.
    */
   private final LogLevelType[] logLevelType = new LogLevelType[8];

   private UserSettingsService userSettingsService;

   private StyledText multiLineTextField;

   /**
    * When true, incoming log text is added while the view's top line and selection are saved and
    * restored, so the view does not jump to the end.
    */
   private boolean scrollLock = false;

   private ButtonWidget searchNextButton;
   private ButtonWidget searchPreviousButton;
   private ButtonWidget scrollLockButton;

   /**
    * Button images created by this console; each is disposed in widgetDisposed.
    */
   private List<Image> images = new ArrayList<Image>();

   /**
    * Each of these six colors is created in the constructor and disposed in widgetDisposed.
    */
   private Color bgColor = null;
   private Color fgColor = null;
   private Color bgConsoleColor = null;
   private Color fgConsoleColor = null;
   private Color fgLinkColor = null;
   /**
    * Red, used to flag simulation mode and enabled log sending in the overrides column.
    */
   private Color fdHighlightedColor = null;

   private Cursor handCursor;
   /**
    * Tested on every loop of the background console thread; volatile so the false written on the
    * UI thread during disposal is seen by that thread and ends its loop.
    */
   private volatile boolean consoleRunning;
   /**
    * Current IO-logging flag shown by the checkbox; toggled by both the checkbox and its label,
    * and reloaded from user settings by refreshLogIOData.
    */
   private boolean islogIODataEnabled = false;
   private Label logLevelLabel;

   /**
    * Links column; the Alt+D filter lays out its parent, which is this console, to show the
    * log-level controls.
    */
   private Composite composite;

   // Flag indicating a release build, read from the "release.build.loglevel" system property.
   private boolean isReleaseBuild = false;
   // Flag representing whether the log level drop-down is enabled or not.
   private boolean enableLogLevel = false;

   // Global listener for the key stroke event.
   private Listener keyListener = null;

   // Flag to decide if altKey is pressed.
   private boolean isaltKeyPressed = false;
   /**
    * Checkbox for IO logging, created in createCheckboxWidgets and read again by refreshLogIOData.
    */
   private Button button ;
 
   /**
    * Prepares and initializes the debug console.
    * 
    * @param parent the parent composite of the debug console
    */
   public ApplicationHostDebugConsole(Composite parent)
   {
      // Must run on a UI thread, because Display.getCurrent() below returns null on other threads
      // and the colors would then be created without a display.
      super(parent, SWT.NONE);
      searchIndex = 0;
      // Order matters: positions 0 to 7 become the combo item positions in createLoggerComposite.
      logLevelType[0] = new LogLevelType(LogLevel.OFF, "settings.log.logLevelType.off");
      logLevelType[1] = new LogLevelType(LogLevel.FATAL, "settings.log.logLevelType.fatal");
      logLevelType[2] = new LogLevelType(LogLevel.ERROR, "settings.log.logLevelType.error");
      logLevelType[3] = new LogLevelType(LogLevel.WARN, "settings.log.logLevelType.warn");
      logLevelType[4] = new LogLevelType(LogLevel.INFO, "settings.log.logLevelType.info");
      logLevelType[5] = new LogLevelType(LogLevel.DEBUG, "settings.log.logLevelType.debug");
      logLevelType[6] = new LogLevelType(LogLevel.TRACE, "settings.log.logLevelType.trace");
      logLevelType[7] = new LogLevelType(LogLevel.ALL, "settings.log.logLevelType.all");
      userSettingsService = new UserSettingsService();

      Display display = Display.getCurrent();

      // Set colors for text and background
      bgColor = new Color(display, 0xFF, 0xE6, 0x99);
      fgColor = new Color(display, 0x00, 0x00, 0x00);

      bgConsoleColor = new Color(display, 0xFF, 0xFF, 0xFF);
      fgConsoleColor = new Color(display, 0x00, 0x00, 0x00);

      fgLinkColor = new Color(display, 0x5B, 0x9B, 0xD5);
      fdHighlightedColor = new Color(display, 0xFF, 0x00, 0x00);

      setBackground(bgColor);
      setForeground(fgColor);

      // Three columns, filled by the links, overrides and logger composites in the order they are
      // created below.
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 3;
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      gridLayout.marginLeft = DisplayScaling.scaleToDpiX(4);
      gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
      setLayout(gridLayout);

      // fonts to use for the debug console
      boldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

      // Takes the composite's current font data and changes only its first entry to bold Arial at
      // FONT_HEIGHT for the link labels.
      FontData[] fontData = getFont().getFontData();
      fontData[0].setHeight(FONT_HEIGHT);
      fontData[0].setStyle(SWT.BOLD);

      fontData[0].setName("Arial");

      // Reflection reaches the native LOGFONT held inside FontData to set its underline byte,
      // which FontData does not expose publicly; if any step throws one of the caught exceptions,
      // the error is logged and the font is still built, just without the underline.
      Object nativeFontData;
      try
      {
         nativeFontData = FontData.class.getField("data").get(fontData[0]);

         if (nativeFontData != null)
         {
            LOGFONT.class.getField("lfUnderline").set(nativeFontData, (byte) 1);
         }
      }
      catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e)
      {
         LOG.error("Failed to modify font", e);
      }

      // Owned by this console, unlike the theme fonts, so it is disposed in widgetDisposed.
      linkFont = new Font(this.getDisplay(), fontData[0]);

      normalFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

      // Order matters: the fonts must exist before the columns use them, createLinksComposite
      // creates handCursor used by the server label in createOverridesComposite, and
      // createLoggerComposite creates the log-level label and combo that the key filter changes.
      Display defaultDisplay = Display.getDefault();
      createLinksComposite();
      createOverridesComposite();
      createLoggerComposite();
      addKeyListener(defaultDisplay);

      // Runs cleanup when the composite is disposed, including the display filter, which is
      // registered on the display and not on this widget.
      addDisposeListener(new DisposeListener()
      {
         @Override
         public void widgetDisposed(DisposeEvent e)
         {
            ApplicationHostDebugConsole.this.widgetDisposed();
         }
      });
   }

   /**
    * Releases everything this console created, on the UI thread during disposal.
    */
   private void widgetDisposed()
   {
      // Cleared first so the background loop ends after its current sleep; a runnable already
      // queued checks isDisposed on the text view before touching it.
      consoleRunning = false;

      // Stops the log source from calling log() on this disposed console.
      deregisterLogListener();

      linkFont.dispose();

      for (Image image : images)
      {
         image.dispose();
      }

      handCursor.dispose();

      bgColor.dispose();
      fgColor.dispose();
      bgConsoleColor.dispose();
      fgConsoleColor.dispose();
      fgLinkColor.dispose();
      fdHighlightedColor.dispose();

      // The filter lives on the display, so disposing this composite alone would leave it firing
      // against disposed widgets.
      this.getDisplay().removeFilter(SWT.KeyDown, keyListener);
   }

   /**
    * Installs a display-wide KeyDown filter, so Alt+D is caught whatever control has focus.
    */
   private void addKeyListener(Display defaultDisplay)
   {
      keyListener = new Listener()
      {
         @Override
         public void handleEvent(Event event)
         {
            if (isALTD(event))
            {
               enableLogLevel = true;

               // Records the unlock in a JVM system property, so a console created later reads it
               // in createLoggerComposite and shows the log-level controls from the start.
               System.setProperty("isaltKey.Pressed", "true");

               ((GridData) logLevelLabel.getLayoutData()).exclude = !enableLogLevel;
               ((GridData) logLevelCombo.getLayoutData()).exclude = !enableLogLevel;

               // composite.getParent() is this console; the deep layout recomputes the logger
               // column so the newly included controls get room.
               composite.getParent().layout(true, true);
            }
         }
      };

      this.getDisplay().addFilter(SWT.KeyDown, keyListener);
   }

   // Checks whether the key event is Alt+D.
   private boolean isALTD(Event event)
   {
      // stateMask must equal SWT.ALT exactly, so Alt+Shift+D or Ctrl+Alt+D do not match; both
      // letter cases are accepted for keyCode.
      return ((event.stateMask == SWT.ALT) && (event.keyCode == 'D' || event.keyCode == 'd'));
   }

   /**
    * Builds the fixed-width links column: a bold title and six labels in link color and the
    * underlined font, each opening its target on mouse-down under a hand cursor.
    */
   private void createLinksComposite()
   {
      // Composite for links
      composite = new Composite(this, SWT.TRANSPARENT);
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
      gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
      composite.setLayout(gridLayout);
      GridData gridData = new GridData();
      gridData.grabExcessHorizontalSpace = false;
      gridData.horizontalAlignment = GridData.BEGINNING;
      gridData.grabExcessVerticalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      // A fixed width scaled to the screen DPI; long label text wraps inside it because the labels
      // use SWT.WRAP.
      gridData.widthHint = DisplayScaling.scaleToDpiX(150);
      composite.setLayoutData(gridData);

      // Set up the Links title label
      Label linksLabel = new Label(composite, SWT.WRAP);
      linksLabel.setText(Translator.getMessage("debugconsole.links"));
      linksLabel.setFont(boldFont);
      GridData linksLabelGridData = new GridData();
      linksLabelGridData.horizontalAlignment = GridData.FILL;
      linksLabelGridData.grabExcessHorizontalSpace = true;
      linksLabelGridData.heightHint = DisplayScaling.scaleToDpiY(32);
      linksLabel.setLayoutData(linksLabelGridData);

      // set up the hand cursor
      handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);

      // Link to sys prop
      final Label sysPropLabel = new Label(composite, SWT.WRAP);
      sysPropLabel.setForeground(fgLinkColor);
      sysPropLabel.setText("System.properties");
      sysPropLabel.setFont(linkFont);
      GridData sysPropGridData = new GridData();
      sysPropGridData.horizontalAlignment = GridData.FILL;
      sysPropGridData.grabExcessHorizontalSpace = true;
      sysPropLabel.setLayoutData(sysPropGridData);
      sysPropLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.sysPropLinkClicked();
         }
      });
      sysPropLabel.setCursor(handCursor);

      // Link to file manager of the data folder
      final Label fdDataLabel = new Label(composite, SWT.WRAP);
      fdDataLabel.setForeground(fgLinkColor);
      fdDataLabel.setText("FDRS data folder");
      fdDataLabel.setFont(linkFont);
      GridData fdDataGridData = new GridData();
      fdDataGridData.horizontalAlignment = GridData.FILL;
      fdDataGridData.grabExcessHorizontalSpace = true;
      fdDataLabel.setLayoutData(fdDataGridData);
      fdDataLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.fdtDataLinkClicked();
         }
      });
      fdDataLabel.setCursor(handCursor);

      // DSP Sharepoint link
      final Label dspSpLabel = new Label(composite, SWT.WRAP);
      dspSpLabel.setForeground(fgLinkColor);
      dspSpLabel.setText(Translator.getMessage("debugconsole.dspsharepoint"));
      dspSpLabel.setFont(linkFont);
      GridData dspSpGridData = new GridData();
      dspSpGridData.horizontalAlignment = GridData.FILL;
      dspSpGridData.grabExcessHorizontalSpace = true;
      dspSpLabel.setLayoutData(dspSpGridData);
      dspSpLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.dspSharePointLinkClicked();
         }
      });
      dspSpLabel.setCursor(handCursor);

      // Installation directory
      final Label fdtOpenDirLabel = new Label(composite, SWT.WRAP);
      fdtOpenDirLabel.setForeground(fgLinkColor);
      fdtOpenDirLabel.setText(Translator.getMessage("debugconsole.installdir"));
      fdtOpenDirLabel.setFont(linkFont);
      GridData fdtOpenDirGridData = new GridData();
      fdtOpenDirGridData.horizontalAlignment = GridData.FILL;
      fdtOpenDirGridData.grabExcessHorizontalSpace = true;
      fdtOpenDirLabel.setLayoutData(fdtOpenDirGridData);
      fdtOpenDirLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.fdtOpenDirLinkClicked();
         }
      });
      fdtOpenDirLabel.setCursor(handCursor);

      // Raise Defect
      final Label fdtRaiseDefectLabel = new Label(composite, SWT.WRAP);
      fdtRaiseDefectLabel.setForeground(fgLinkColor);
      fdtRaiseDefectLabel.setText(Translator.getMessage("debugconsole.raisedefect"));
      fdtRaiseDefectLabel.setFont(linkFont);
      GridData fdtRaiseDefectGridData = new GridData();
      fdtRaiseDefectGridData.horizontalAlignment = GridData.FILL;
      fdtRaiseDefectGridData.grabExcessHorizontalSpace = true;
      fdtRaiseDefectLabel.setLayoutData(fdtRaiseDefectGridData);
      fdtRaiseDefectLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.fdtRaiseDefectLinkClicked();
         }
      });
      fdtRaiseDefectLabel.setCursor(handCursor);
      // PSR
      final Label psrLabel = new Label(composite, SWT.WRAP);
      psrLabel.setForeground(fgLinkColor);
      psrLabel.setText(Translator.getMessage("debugconsole.psrexe"));
      psrLabel.setFont(linkFont);
      GridData psrGridData = new GridData();
      psrGridData.horizontalAlignment = GridData.FILL;
      psrGridData.grabExcessHorizontalSpace = true;
      psrLabel.setLayoutData(psrGridData);
      psrLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.psrLinkClicked();
         }
      });
      psrLabel.setCursor(handCursor);
   }

   /**
    * Opens the given FDSP link in the browser.
    */
   private void fdspUiLinkClicked(String fdspLink)
   {

      if (Desktop.isDesktopSupported())
      {
         try
         {
            Desktop.getDesktop().browse(new URI(fdspLink));
         }
         catch (IOException e)
         {
            LOG.error(String.format("Could not open \"%s\"", fdspLink), e);
         }
         catch (URISyntaxException e)
         {
            LOG.error(String.format("Invalid URL \"%s\"", fdspLink), e);
         }
      }
      else
      {
         LOG.error("Desktop not supported!");
      }
   }

   /**
    * Opens the defect page in the default browser, logging I/O errors, a malformed URL or a
    * missing desktop instead of throwing.
    */
   private void fdtRaiseDefectLinkClicked()
   {
      if (Desktop.isDesktopSupported())
      {
         try
         {
            Desktop.getDesktop().browse(new URI(RALLY_DEFECT_LINK));
         }
         catch (IOException e)
         {
            LOG.error(String.format("Could not open \"%s\"", RALLY_DEFECT_LINK), e);
         }
         catch (URISyntaxException e)
         {
            LOG.error(String.format("Invalid URL \"%s\"", RALLY_DEFECT_LINK), e);
         }
      }
      else
      {
         LOG.error("Desktop not supported!");
      }
   }

   /**
    * Starts the recorder executable under the Windows directory with the arguments /sc 1 /maxsc
    * 100 and does not wait for it. If WINDIR is unset, the concatenated path begins with "null",
    * and the IOException from start() is only logged.
    */
   private void psrLinkClicked()
   {
      try
      {
         String psrPath = System.getenv("WINDIR") + PSR_COMMANDLINE;
         new ProcessBuilder(psrPath, "/sc", "1", "/maxsc", "100").start();
      }
      catch (IOException e)
      {
         LOG.error("Failed to launch PSR.exe", e);
      }
   }

   /**
    * Opens the process's current working directory in the system file manager; Paths.get(".")
    * resolves against that directory and normalize removes the trailing dot.
    */
   private void fdtOpenDirLinkClicked()
   {
      if (Desktop.isDesktopSupported())
      {
         String path = Paths.get(".").toAbsolutePath().normalize().toString();

         Desktop desktop = Desktop.getDesktop();
         File file = new File(path);
         try
         {
            desktop.open(file);
         }
         catch (IOException ioex)
         {
            LOG.error(String.format("Could not open \"%s\"", path), ioex);
         }

      }
      else
      {
         LOG.error("Desktop not supported!");
      }
   }

   /**
    * Opens conf\system.properties under the working directory with the desktop's registered
    * editor. If that throws, Notepad.exe is launched with the absolute path instead. A missing
    * file or desktop is only logged.
    */
   private void sysPropLinkClicked()
   {
      String path = Paths.get(".").toAbsolutePath().normalize().toString();
      File file = new File(path, "conf\\system.properties");
      if (file.exists())
      {
         if (Desktop.isDesktopSupported())
         {
            try
            {
               Desktop.getDesktop().edit(file);
            }
            catch (IOException ioex)
            {
               LOG.error(String.format("Could not open \"%s\"", file.toString()), ioex);
               LOG.info("Attempting to open system.properties using notepad.");
               try
               {
                  new ProcessBuilder("Notepad.exe", file.getAbsolutePath()).start();
               }
               catch (IOException ioex2)
               {
                  LOG.error(String.format("Could not open \"%s\" using Notepad", file.toString()), ioex2);
               }
            }
         }
         else
         {
            LOG.error("Desktop not supported!");
         }
      }
      else
      {
         LOG.error(String.format("Could not find \"%s\"", file.toString()));
      }
   }

   /**
    * Opens the directory returned by Installation.getFDRSDirectory() in the system file manager,
    * logging failure or a missing desktop.
    */
   private void fdtDataLinkClicked()
   {
      if (Desktop.isDesktopSupported())
      {
         String path = Installation.getFDRSDirectory().toString();

         Desktop desktop = Desktop.getDesktop();
         File file = new File(path);
         try
         {
            desktop.open(file);
         }
         catch (IOException ioex)
         {
            LOG.error(String.format("Could not open \"%s\"", path), ioex);
         }

      }
      else
      {
         LOG.error("Desktop not supported!");
      }
   }

   /**
    * Opens the DSP page in the default browser, logging I/O errors, a malformed URL or a missing
    * desktop.
    */
   private void dspSharePointLinkClicked()
   {
      if (Desktop.isDesktopSupported())
      {
         try
         {
            Desktop.getDesktop().browse(new URI(DSP_SHAREPOINT_LINK));
         }
         catch (IOException e)
         {
            LOG.error(String.format("Could not open \"%s\"", DSP_SHAREPOINT_LINK), e);
         }
         catch (URISyntaxException e)
         {
            LOG.error(String.format("Invalid URL \"%s\"", DSP_SHAREPOINT_LINK), e);
         }
      }
      else
      {
         LOG.error("Desktop not supported!");
      }
   }

   /**
    * Builds the middle column of status labels. Their text and colors are read once, here, and do
    * not update later; red marks simulation mode and enabled log sending.
    */
   private void createOverridesComposite()
   {
      // Composite for overrides
      Composite overridesComposite = new Composite(this, SWT.TRANSPARENT);
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
      gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
      overridesComposite.setLayout(gridLayout);
      GridData gridData = new GridData();
      gridData.grabExcessHorizontalSpace = false;
      gridData.horizontalAlignment = GridData.BEGINNING;
      gridData.grabExcessVerticalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      gridData.widthHint = DisplayScaling.scaleToDpiX(150);
      overridesComposite.setLayoutData(gridData);

      // Set up the Overrides title label
      Label overridesLabel = new Label(overridesComposite, SWT.WRAP);
      overridesLabel.setText(Translator.getMessage("debugconsole.overrides"));
      overridesLabel.setFont(boldFont);
      GridData overridesLabelGridData = new GridData();
      overridesLabelGridData.horizontalAlignment = GridData.FILL;
      overridesLabelGridData.grabExcessHorizontalSpace = true;
      overridesLabelGridData.heightHint = DisplayScaling.scaleToDpiY(32);
      overridesLabel.setLayoutData(overridesLabelGridData);

      // Set up the simulation mode label
      Label bootstrapLabel = new Label(overridesComposite, SWT.WRAP);
      if (FdtConfiguration.isSimulationMode())
      {
         bootstrapLabel.setText(Translator.getMessage("debugconsole.simulationmode"));
         bootstrapLabel.setForeground(fdHighlightedColor);
      }
      else
      {
         bootstrapLabel.setText(Translator.getMessage("debugconsole.realmode"));
         bootstrapLabel.setForeground(fgColor);
      }
      bootstrapLabel.setFont(normalFont);
      GridData bootstrapGridData = new GridData();
      bootstrapGridData.horizontalAlignment = GridData.FILL;
      bootstrapGridData.grabExcessHorizontalSpace = true;
      bootstrapLabel.setLayoutData(bootstrapGridData);

      // Set up the send-to-FDSP label
      Label cloudLabel = new Label(overridesComposite, SWT.WRAP);
      if (FdtConfiguration.isAnalyzeLogDisabled())
      {
         cloudLabel.setText(Translator.getMessage("debugconsole.sendtofdspdisabled"));
         cloudLabel.setForeground(fgColor);
      }
      else
      {
         cloudLabel.setText(Translator.getMessage("debugconsole.sendtofdspenabled"));
         cloudLabel.setForeground(fdHighlightedColor);
      }
      cloudLabel.setFont(normalFont);
      GridData cloudGridData = new GridData();
      cloudGridData.horizontalAlignment = GridData.FILL;
      cloudGridData.grabExcessHorizontalSpace = true;
      cloudLabel.setLayoutData(cloudGridData);

      // Set up the FDSP label
      final Label fdspLabel = new Label(overridesComposite, SWT.WRAP);
      // The text shows the location read at construction, while the click handler below reads it
      // again on each click.
      fdspLabel.setText(Translator.getMessage("debugconsole.server") + " : " + FdtConfiguration.getFdspLocation());
      fdspLabel.setForeground(fgColor);
      fdspLabel.setFont(normalFont);
      GridData fdspGridData = new GridData();
      fdspGridData.horizontalAlignment = GridData.FILL;
      fdspGridData.grabExcessHorizontalSpace = true;
      fdspLabel.setLayoutData(fdspGridData);
      // Uses handCursor, so createLinksComposite must have run before this method.
      fdspLabel.setCursor(handCursor);
      fdspLabel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.fdspUiLinkClicked(FdtConfiguration.getFdspLocation());
         }
      });
   }

   /**
    * Builds the right column, which takes all remaining space, as an 11-column grid: title,
    * separator, search field and two arrows, checkbox and its label, log-level label and combo,
    * then clear and scroll-lock buttons. The text view goes on the next row spanning 10 columns.
    * The method then registers for log messages and starts the polling thread.
    */
   private void createLoggerComposite()
   {
      // Composite for logger
      Composite loggerComposite = new Composite(this, SWT.TRANSPARENT);
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 11;
      gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
      gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
      loggerComposite.setLayout(gridLayout);
      GridData gridData = new GridData();
      gridData.grabExcessHorizontalSpace = true;
      gridData.horizontalAlignment = GridData.FILL;
      gridData.grabExcessVerticalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      loggerComposite.setLayoutData(gridData);

      // Set up the Logger title label
      Label loggerLabel = new Label(loggerComposite, SWT.WRAP);
      loggerLabel.setText(Translator.getMessage("valclient.tab.console.title"));
      loggerLabel.setFont(boldFont);
      GridData loggerLabelGridData = new GridData();
      loggerLabelGridData.horizontalAlignment = GridData.BEGINNING;
      loggerLabelGridData.grabExcessHorizontalSpace = false;
      loggerLabelGridData.heightHint = DisplayScaling.scaleToDpiY(32);
      loggerLabel.setLayoutData(loggerLabelGridData);

      // Set up the separator
      Composite separator = new Composite(loggerComposite, SWT.TRANSPARENT);
      GridData separatorGridData = new GridData();
      separatorGridData.grabExcessHorizontalSpace = true;
      separatorGridData.horizontalAlignment = GridData.FILL;
      separatorGridData.verticalAlignment = SWT.CENTER;
      separatorGridData.heightHint = DisplayScaling.scaleToDpiY(1);
      separator.setLayoutData(separatorGridData);

      createSearchWidgets(loggerComposite);
      createCheckboxWidgets(loggerComposite);

      // The log-level controls show unless this is a release build, where Alt+D must first have
      // set the property; for example, release true with the property unset gives
      // parseBoolean(null), which is false, so they stay hidden.
      isReleaseBuild = Boolean.parseBoolean(System.getProperty("release.build.loglevel", "false"));
      isaltKeyPressed = Boolean.parseBoolean(System.getProperty("isaltKey.Pressed"));
      if ((isReleaseBuild && isaltKeyPressed) || (!isReleaseBuild))
         enableLogLevel = true;
      else
         enableLogLevel = false;

      // Set up the log level selection
      logLevelLabel = new Label(loggerComposite, SWT.NONE);
      logLevelLabel.setText("  " + Translator.getMessage("settings.user.logLevel"));
      logLevelLabel.setFont(normalFont);

      GridData gridDataLogLevelLabel = new GridData();
      gridDataLogLevelLabel.horizontalAlignment = GridData.BEGINNING;
      gridDataLogLevelLabel.grabExcessHorizontalSpace = false;
      // An excluded control takes no grid cell; the Alt+D filter clears this flag later.
      gridDataLogLevelLabel.exclude = !enableLogLevel;

      logLevelLabel.setLayoutData(gridDataLogLevelLabel);

      logLevelCombo = new Combo(loggerComposite, SWT.READ_ONLY);
      String[] logLevels = new String[logLevelType.length];
      for (int i = 0; i < logLevels.length; i++)
      {
         // Item i shows the translated mnemonic of logLevelType[i], which keeps combo positions
         // aligned with the array.
         logLevels[i] = Translator.getMessage(logLevelType[i].getMnemonic());
      }
      logLevelCombo.setItems(logLevels);

      GridData gridDataLogLevelCombo = new GridData();
      gridDataLogLevelCombo.horizontalAlignment = GridData.BEGINNING;
      gridDataLogLevelCombo.grabExcessHorizontalSpace = false;
      gridDataLogLevelCombo.exclude = !enableLogLevel;
      logLevelCombo.setLayoutData(gridDataLogLevelCombo);
      logLevelCombo.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            ApplicationHostDebugConsole.this.updateUserLogLevel();
         }
      });
      // Selects the item for the stored user log level; if none matches, the combo is left with no
      // selection.
      refreshLogLevelCombo();

      Image clearDoc = ScaledImage.createDpiScaledImage("fdt-clear-doc.png");
      // Kept in the images list so widgetDisposed can dispose it.
      images.add(clearDoc);
      ButtonWidget clearButton = new ButtonWidget(loggerComposite, SWT.TRANSPARENT);
      clearButton.setImage(clearDoc);
      clearButton.setDepressedEnabled(false);
      clearButton.setToolTipText(Translator.getMessage("valclient.tip.clearconsole"));
      clearButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.clearConsole();
         }
      });

      Image scrollLockDoc = ScaledImage.createDpiScaledImage("fdt-scroll-lock-doc.png");
      images.add(scrollLockDoc);
      scrollLockButton = new ButtonWidget(loggerComposite, SWT.TRANSPARENT);
      scrollLockButton.setImage(scrollLockDoc);
      scrollLockButton.setDepressedEnabled(false);
      scrollLockButton.setToolTipText(Translator.getMessage("valclient.tip.scrolllock"));
      scrollLockButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            ApplicationHostDebugConsole.this.toggleScrollLock();
         }
      });

      // Read-only view that receives all log output; only outputBufferToConsole adds to it and
      // clearConsole empties it.
      multiLineTextField = new StyledText(loggerComposite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
      multiLineTextField.setEditable(false);
      multiLineTextField.setBackground(bgConsoleColor);
      multiLineTextField.setForeground(fgConsoleColor);
      GridData textFieldGridData = new GridData();
      textFieldGridData.grabExcessHorizontalSpace = true;
      textFieldGridData.horizontalAlignment = GridData.FILL;
      textFieldGridData.horizontalSpan = 10;
      textFieldGridData.grabExcessVerticalSpace = true;
      textFieldGridData.verticalAlignment = GridData.FILL;
      multiLineTextField.setLayoutData(textFieldGridData);

      // Called after the text view exists; log() only buffers text, and the view is filled later
      // by the polling thread.
      registerLogListener();

      // Set before the thread starts, so its first loop test passes.
      consoleRunning = true;

      // Runnable for the debug console
      Runnable r = new Runnable()
      {
         @Override
         public void run()
         {
            while (consoleRunning)
            {
               try
               {
                  outputBufferToConsole();

                  Thread.sleep(100);
               }
               catch (InterruptedException e)
               {
                  Thread.currentThread().interrupt();
               }
            }
         }
      };
      new HmiThread(r, "DEBUG_CONSOLE").start();
   }

   /**
    * Adds the IO-logging checkbox in its own row-layout composite and a clickable label in the
    * next grid cell. Both toggle islogIODataEnabled, sync the checkbox and write LOG_IO to the
    * system properties, and also store the flag in user settings when the validation client is
    * enabled.
    */
   private void createCheckboxWidgets(Composite composite)
   {
      // Set up the Logger Check Box label
      islogIODataEnabled = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.LOG_IO));
      Composite checkboxComposite = new Composite(composite, SWT.NONE);
      checkboxComposite.setLayout(new RowLayout());
      button = new Button(checkboxComposite, SWT.CHECK);

      final Label checkboxLabel = new Label(composite, SWT.WRAP);
      checkboxLabel.setText(Translator.getMessage("log.io.checkbox.title"));
      checkboxLabel.setFont(normalFont);

      button.setSelection(islogIODataEnabled);

      button.addSelectionListener(new SelectionListener()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // The field is flipped rather than read from the button, so field and checkbox stay in
            // step only while all changes go through these handlers or refreshLogIOData.
            islogIODataEnabled = !islogIODataEnabled;
            button.setSelection(islogIODataEnabled);
            SystemProperties.setProperty(SystemPropertyType.LOG_IO, Boolean.toString(islogIODataEnabled));
            if (FdtConfiguration.isValidationClientEnabled())
            {
               updateUserLogIOData();
            }
         }

         @Override
         public void widgetDefaultSelected(SelectionEvent e)
         {
            // do nothing
         }

      });
      checkboxLabel.addMouseListener(new MouseListener()
      {

         @Override
         public void mouseUp(MouseEvent event)
         {
            // do nothing

         }

         @Override
         public void mouseDown(MouseEvent event)
         {
            // Clicking the label performs the same toggle as the checkbox and updates the checkbox
            // to match.
            islogIODataEnabled = !islogIODataEnabled;
            button.setSelection(islogIODataEnabled);
            SystemProperties.setProperty(SystemPropertyType.LOG_IO, Boolean.toString(islogIODataEnabled));
            if (FdtConfiguration.isValidationClientEnabled())
            {
               updateUserLogIOData();
            }
         }

         @Override
         public void mouseDoubleClick(MouseEvent event)
         {
            // do nothing

         }
      });

      // When the validation client is enabled, the stored user setting replaces the system
      // property value read above.
      refreshLogIOData();
   }

   /**
    * Adds the search field and two arrow buttons. The arrows start disabled and are enabled only
    * after a search finds a match; the up arrow searches backward and the down arrow forward, and
    * both wrap around once.
    */
   private void createSearchWidgets(Composite composite)
   {
      SearchBarWidget searchField = new SearchBarWidget(composite, SWT.NONE);
      GridData searchFieldGridData = new GridData();
      searchFieldGridData.grabExcessHorizontalSpace = true;
      searchFieldGridData.horizontalAlignment = SWT.END;
      searchFieldGridData.widthHint = DisplayScaling.scaleToDpiX(200);
      searchField.setLayoutData(searchFieldGridData);
      searchField.setMessage(Translator.getMessage("toolbox.search"));
      searchField.addModifyListener(new ModifyListener()
      {
         @Override
         public void modifyText(ModifyEvent e)
         {
            ApplicationHostDebugConsole.this.searchFieldModified(e);
         }
      });

      Image searchUpImage = ScaledImage.createDpiScaledImage("fdt-general-up-arrow-small.png");
      images.add(searchUpImage);
      searchNextButton = new ButtonWidget(composite, SWT.TRANSPARENT);
      searchNextButton.setDepressedEnabled(false);
      searchNextButton.setImage(searchUpImage);
      searchNextButton.setToolTipText(Translator.getMessage("fdt.previous"));
      searchNextButton.setEnabled(false);
      searchNextButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            // Backward search that wraps to the end of the text when nothing lies before the
            // current match.
            ApplicationHostDebugConsole.this.findNextSearchStringInstance(false, true);
         }
      });

      Image searchDownImage = ScaledImage.createDpiScaledImage("fdt-general-down-arrow-small.png");
      images.add(searchDownImage);
      searchPreviousButton = new ButtonWidget(composite, SWT.TRANSPARENT);
      searchPreviousButton.setDepressedEnabled(false);
      searchPreviousButton.setImage(searchDownImage);
      searchPreviousButton.setToolTipText(Translator.getMessage("fdt.next"));
      searchPreviousButton.setEnabled(false);
      searchPreviousButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent e)
         {
            // Forward search that wraps to the start of the text when nothing lies after the
            // current match.
            ApplicationHostDebugConsole.this.findNextSearchStringInstance(true, true);
         }
      });
   }

   /**
    * Re-runs the search on each edit, without wrap-around.
    */
   private void searchFieldModified(ModifyEvent e)
   {
      if (e.widget != null)
      {
         Text text = (Text) e.widget;
         lowerCaseSearchString = text.getText().toLowerCase(Locale.getDefault());
         // Steps back one so the forward search, which starts at searchIndex + 1, can match again
         // at the current position as the term grows; for example, a match at 12 for "err" becomes
         // 11, and typing "o" searches from 12 and can match "erro" at 12.
         searchIndex = (searchIndex == -1 ? searchIndex : searchIndex - 1);
         if (findNextSearchStringInstance(true, false) == -1)
         {
            // Selecting the whole text with the console's own colors leaves no visible highlight.
            setSearchResult(0, multiLineTextField.getText().length(), bgConsoleColor, fgConsoleColor);
            searchIndex = -1;
         }
      }
   }

   /**
    * Finds the next (forward) or previous (backward) occurrence of the lower-cased term in a
    * lower-cased copy of the text, relative to searchIndex. On a miss with useStartAgain, it
    * resets searchIndex and recurses once with useStartAgain false, so it wraps at most once. A
    * hit is highlighted white on blue and becomes searchIndex; the arrows are enabled only on a
    * hit. An empty term matches with zero length at the start offset. Returns the match offset or
    * -1.
    */
   private int findNextSearchStringInstance(boolean searchForward, boolean useStartAgain)
   {
      int index = -1;
      String lowerCaseMultiLine = multiLineTextField.getText().toLowerCase(Locale.getDefault());

      if (searchForward)
      {
         // Starts one past the current match so the same match is not found again; searchIndex -1
         // searches from 0.
         index = lowerCaseMultiLine.indexOf(lowerCaseSearchString, searchIndex + 1);
      }
      else
      {
         // Only finds matches that start before the current match.
         index = lowerCaseMultiLine.lastIndexOf(lowerCaseSearchString, searchIndex - 1);
      }

      if (index == -1 && useStartAgain)
      {
         // -1 makes the forward retry start at 0; the text length makes the backward retry
         // consider matches up to the last position.
         searchIndex = (searchForward ? -1 : multiLineTextField.getText().length());
         index = findNextSearchStringInstance(searchForward, false);
      }
      else
      {
         boolean isSearchStringFound = index != -1 ? true : false;

         if (isSearchStringFound)
         {
            setSearchResult(index, index + lowerCaseSearchString.length(), ThemeEngine.getInstance()
               .getColor(ThemeColor.BLUE), ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
            searchIndex = index;
         }

         setSearchButtons(isSearchStringFound);
      }

      return index;
   }

   /**
    * Shows a range as the selection in the given colors; also used over the whole text with the
    * console colors to hide a previous highlight.
    */
   private void setSearchResult(int start, int end, Color backgroundColor, Color foregroundColor)
   {
      multiLineTextField.setSelection(start, end);
      multiLineTextField.setSelectionBackground(backgroundColor);
      multiLineTextField.setSelectionForeground(foregroundColor);
   }

   private void setSearchButtons(boolean state)
   {
      searchNextButton.setEnabled(state);
      searchPreviousButton.setEnabled(state);
   }

   /**
    * For refreshing the log level combo box.
    */
   public void refreshLogLevelCombo()
   {
      // Selects the first entry whose level equals the stored user level; the selection is left
      // unchanged when none matches.
      LogLevel logLevel = userSettingsService.getLogLevel();

      for (int i = 0; i < logLevelType.length; i++)
      {
         if (logLevelType[i].getLogLevel() == logLevel)
         {
            logLevelCombo.select(i);
            break;
         }
      }
   }

   /**
    * Writes the chosen level to user settings only when it differs from the stored one; index -1
    * (no selection) is ignored.
    */
   private void updateUserLogLevel()
   {
      int selectionIndex = logLevelCombo.getSelectionIndex();
      if (selectionIndex != -1)
      {
         LogLevel logLevel = userSettingsService.getLogLevel();
         if (logLevelType[selectionIndex].getLogLevel() != logLevel)
         {
            userSettingsService.setLogLevel(logLevelType[selectionIndex].getLogLevel());
         }
      }
   }

   /**
    * Stores the flag in user settings and mirrors it into the LOG_IO system property, so both
    * sources agree.
    */
   private void updateUserLogIOData()
   {
      userSettingsService.setLogIOData(islogIODataEnabled);
      SystemProperties.setProperty(SystemPropertyType.LOG_IO, String.valueOf(this.islogIODataEnabled));

   }

   /**
    * When the validation client is enabled, reloads the flag from user settings and writes it back
    * to both stores. It then syncs the checkbox in every case, so the checkbox must already exist.
    */
   public void refreshLogIOData()
   {
      if (FdtConfiguration.isValidationClientEnabled())
      {
         islogIODataEnabled = userSettingsService.getLogIOData();
         updateUserLogIOData();
      }
      button.setSelection(islogIODataEnabled);
   }

   /**
    * Registration goes through the command invoker; on failure the error is logged and the console
    * stays usable but receives no messages.
    */
   private void registerLogListener()
   {
      try
      {
         CommandHelper.getCommandInvoker().invoke(new RegisterLogListener(this));
      }
      catch (CommandInvokerException e)
      {
         LOG.error("Failed to call RegisterLogListener!", e);
      }
   }

   /**
    * Deregistration failure is only logged, and disposal continues.
    */
   private void deregisterLogListener()
   {
      try
      {
         CommandHelper.getCommandInvoker().invoke(new DeregisterLogListener(this));
      }
      catch (CommandInvokerException e)
      {
         LOG.error("Failed to call DeregisterLogListener!", e);
      }
   }

   /**
    * Append a message to the log buffer.
    * 
    * @param message the message to append
    */
   @Override
   public void log(String message)
   {
      // Called from any thread; it locks the same monitor as the drain in outputBufferToConsole,
      // so a message is never lost between toString and setLength(0). Each message gets a trailing
      // newline.
      synchronized (this)
      {
         logBuffer.append(message).append("\n");
      }
   }

   /**
    * Queues a UI-thread task that moves all buffered text into the view. If the combined length
    * exceeds the configured size, the view text is rebuilt; otherwise the batch is appended.
    * Without scroll lock the view then shows the last line at its left edge; with scroll lock the
    * top line and selection are restored.
    */
   private void outputBufferToConsole()
   {
      DisplayUtils.asyncExec(new Runnable()
      {
         @Override
         public void run()
         {
            // Skips work when the view is gone after disposal or nothing is buffered.
            if (!multiLineTextField.isDisposed() && logBuffer.length() > 0)
            {
               String currentLogText = multiLineTextField.getText();

               String logStr;
               synchronized (ApplicationHostDebugConsole.this)
               {
                  // Copy and clear happen under one lock, so a message logged at the same moment
                  // lands either in this batch or in the next one.
                  logStr = logBuffer.toString();
                  logBuffer.setLength(0);
               }

               int length = currentLogText.length() + logStr.length();
               if (length > FdtConfiguration.getDebufConsoleBufferSize())
               {

                  String newText = currentLogText + logStr;

                  // Replacing the text resets the view, so the top line and selection are saved
                  // and restored with redraw off to avoid flicker.
                  if (scrollLock)
                  {
                     multiLineTextField.setRedraw(false);
                     int currentTopIndex = multiLineTextField.getTopIndex();
                     Point currentSelection = multiLineTextField.getSelection();
                     multiLineTextField.setText(newText);
                     multiLineTextField.setSelection(currentSelection);
                     multiLineTextField.setTopIndex(currentTopIndex);
                     multiLineTextField.setRedraw(true);
                  }
                  else
                  {
                     // Keeps the newest characters up to the limit; for example, a limit of 1000,
                     // 900 shown and 300 new gives 1200, so the text is kept from offset 200.
                     String fixedLength = newText.substring(length - FdtConfiguration.getDebufConsoleBufferSize());
                     // Cuts at the first newline so the view starts on a whole line; the kept text
                     // begins with that newline.
                     String trimmedString = fixedLength.substring(fixedLength.indexOf('\n'));

                     multiLineTextField.setText(trimmedString);
                     // Scrolls to the last line so the newest output is visible.
                     multiLineTextField.setTopIndex(multiLineTextField.getLineCount() - 1);
                     multiLineTextField.setHorizontalIndex(0);
                  }
               }
               else
               {
                  if (scrollLock)
                  {
                     // Appending would move the view, so the top line and selection are saved and
                     // restored with redraw off.
                     multiLineTextField.setRedraw(false);
                     int currentTopIndex = multiLineTextField.getTopIndex();
                     Point currentSelection = multiLineTextField.getSelection();
                     multiLineTextField.append(logStr);
                     multiLineTextField.setSelection(currentSelection);
                     multiLineTextField.setTopIndex(currentTopIndex);
                     multiLineTextField.setRedraw(true);
                  }
                  else
                  {
                     multiLineTextField.append(logStr);
                     multiLineTextField.setTopIndex(multiLineTextField.getLineCount() - 1);
                     multiLineTextField.setHorizontalIndex(0);
                  }
               }
            }
         }
      });
   }

   /**
    * Empties the view and resets the search, because any stored match offset no longer refers to
    * this text.
    */
   private void clearConsole()
   {
      multiLineTextField.setText("");

      resetSearch();
   }

   private void resetSearch()
   {
      // -1 makes the next forward search start at offset 0, and the arrows stay disabled until a
      // new match is found.
      searchIndex = -1;

      setSearchButtons(false);
   }

   /**
    * Flips scroll lock and shows its state on the button; outputBufferToConsole reads the flag on
    * its next pass.
    */
   private void toggleScrollLock()
   {
      scrollLock = !scrollLock;

      scrollLockButton.setSelectionState(scrollLock);
   }
}
