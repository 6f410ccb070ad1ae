/*
 * Presents a modal popup that lists playback recordings in a table and lets the user open, import,
 * export, send, archive, recover and delete them. A "Current" tab shows recordings from the static
 * availableRecordingDataSet. An optional "Archive" tab lists archive files and their member
 * recordings. A third tab, handled by FileManagerCurrentArchiveView, shows an archive that was
 * already loaded. Row check states live in maps keyed by the row's data object, and custom paint
 * handlers draw the checkbox images. fileManagerTabState, set by the tab listener, decides which
 * branch each button handler runs. Opening, closing and file changes reach the tools through
 * PlaybackFileManagerEvent and the registered listeners. Static fields carry the recording set,
 * focus flags and vehicle over to the next popup.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.etis.runtime.measurement.Activator;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommand;
import com.melbevan.fdt.hmi.host.moduletoolbox.GenericPlaybackStatusHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCaptureOpen;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileInfo;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds on DialogPopup, which supplies the client area, the buttons area, the header close
 * button, theme and fieldLabelFont. Every widget is built in the constructor, so each opening of
 * the file manager creates a new instance.
 */
public class PlaybackFileManagerPopup extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(PlaybackFileManagerPopup.class);

    /**
     * Unscaled minimum size in pixels. The constructor scales it to the display DPI for the
     * dialog, and the two table width hints reuse the width.
     */
    private static final int MIN_DIALOG_POPUP_WIDTH = 1000;
    private static final int MIN_DIALOG_POPUP_HEIGHT = 590;
    /**
     * Unscaled checkbox icon size. Both checked and unchecked images are scaled to this, and the
     * checkbox column width is this value plus 42 before DPI scaling.
     */
    private static final int DEFAULT_CHECKBOX_HEIGHT = 18;
    private static final int DEFAULT_CHECKBOX_WIDTH = 18;
    /**
     * Placeholder description for the VehicleFile objects that sendArchives builds only to scan
     * their signal configuration. It is never written to disk.
     */
    private static final String ARCHIVE_DESCRIPTION = "archive file data";
    /**
     * Static, so it survives between popups. It is set through isArchiveRecordingLoaded(boolean).
     * When true, and not in menu mode, the constructor moves focus to the current archive tab if
     * that tab is enabled.
     */
    private static boolean isArchiveRecordingLoaded = false;
    private Table table;
    private TableColumn dummyColumn;
    private TableColumn dateColumn;
    private TableColumn typeColumn;
    private TableColumn sequenceColumn;
    private TableColumn vinColumn;
    private TableColumn descColumn;
    private TableColumn checkBoxColumn;
    /**
     * Both tables create their columns in the same order: 0 dummy, 1 date, 2 type, 3 rec number, 4
     * VIN, 5 description, 6 checkbox. These two indexes and the literal 2, 3 and 4 used elsewhere
     * depend on that order.
     */
    static final int DESC_COLUMN_INDEX = 5;
    static final int CHECKBOX_COLUMN_INDEX = 6;
    // images to be used as check box inside table item
    private Image uncheckedIconImage = null;
    private Image checkedIconImage = null;
    // Image for Recover Button
    private Image recoverImage = null;
    /**
     * Group 6 is read as the tool's extension prefix. Tracing "ABC_20200101_120000_REC3.djson":
     * group 1 "ABC", group 2 "20200101_120000", group 4 "REC", group 5 "3", group 6 "d", group 7
     * "json". For "ABC_20200101_120000_REC3.dinfo" the lookahead rejects "d" because "info"
     * follows, so matches() fails.
     */
    static final Pattern FILENAME_PATTERN = Pattern.compile("(\\w+?)_(\\d+_\\d+)([+-]\\d{4})?_?([^\\d\\.]*)(\\d*)\\.(\\w(?!info))(\\w+[^_])(_?)");

    /**
     * Shared by all popups. null means the next constructor reloads it from RecordingUtils, and
     * clearCurrentRecordings sets it to null for that reason. The static setter passes every new
     * value through sortAvailableRecordingDataSet.
     */
    private static Set<RecordingMetaVehicleFile> availableRecordingDataSet;
    /**
     * Check state of each row in the current table, keyed by the row's data object, so it relies
     * on that type's equals and hashCode. A missing key reads as unchecked. createTableItem seeds
     * each row with false.
     */
    protected Map<RecordingMetaVehicleFile, Boolean> checkedStates = new HashMap<>();

    protected Map<File, Boolean> checkedArchives = new HashMap<>();

    private Set<RecordingMetaVehicleFile> selectedRecordingDataSet = new HashSet<>();
    /**
     * Keyed by the map entries of availableArchiveRecordingDataMap. onArcClickTableItem clears the
     * map before each toggle, so at most one archive is checked at a time.
     */
    protected Map<Map.Entry<File, ArchiveRecordingInfo>, Boolean> archiveCheckedStates = new HashMap<>();
    private Set<File> selectedArchiveDataSet = new HashSet<>();

    /**
     * Notified when recordings are opened, when the popup closes with changes, when the recover
     * popup must close, and when the measurement parser must be released.
     */
    private List<PlaybackFileManagerListener> listeners = new ArrayList<>();

    /**
     * Filters the current table through isMatchingToolType and picks file extensions in several
     * methods. ToolType.NONE shows every recording.
     */
    private ToolType toolType;

    /**
     * Either flag makes the close button send the full recording set to the listeners as a file
     * change, unless this is live display or menu mode.
     */
    private boolean listModified = false;

    private boolean descriptionModified = false;

    /**
     * When true, closing never reports list or description changes to the listeners.
     */
    private boolean isLiveDisplay = false;

    private HmiApplication hmiApplication;

    // TabBar to select Current, Archives, Current Archive tabs
    protected TabBar tabBar;

    // Current tab view
    private Composite currentTabView;

    // Archive tab view
    private Composite archiveTabView;

    // Current Archive tab view
    private Composite currentArchiveTabView;

    // used to added/remove widgets inside current archive tab
    private FileManagerCurrentArchiveView currentArchiveView;

    private Table arctable;
    private TableColumn archivedummyColumn;
    private TableColumn archivedateColumn;
    private TableColumn archivetypeColumn;
    private TableColumn archivesequenceColumn;
    private TableColumn archivedescColumn;
    private TableColumn archivevinColumn;
    private TableColumn archivecheckBoxColumn;
    private ButtonWidget archiveButton;
    /**
     * Menu mode. Exposed as isHamberMenuFM(). It hides the vehicle title, makes the import button
     * visible, allows opening the popup on the archive tab, and can disable the current tab while
     * applications run.
     */
    private boolean isMenuItem = false;
    /**
     * Compared with TabItem.getTabId() in the tab selection listener to set fileManagerTabState.
     * The current archive tab is matched against the literal "CURRENT_ARCHIVE_TAB" instead.
     */
    private String currentTabId = "CURRENT_TAB"; //$NON-NLS-1$
    private String archiveTabId = "ARCHIVE_TAB"; //$NON-NLS-1$
    private ButtonWidget importButtonMenu;
    /**
     * Select-all toggle state for the current table header. refreshTableContent resets it to
     * false.
     */
    private boolean selectionState = false;
    /**
     * Archive file mapped to its info, in the order RecordingUtils returned it. It is replaced on
     * refresh, narrowed by VIN in generic playback, and set to null by openArchives just before
     * the popup is disposed.
     */
    private Map<File, ArchiveRecordingInfo> availableArchiveRecordingDataMap = new LinkedHashMap<>();
    /**
     * The archive entry whose checkbox was last clicked. Open, export, send and screen capture
     * read it, and loadArchiveRecordingMetaVehicleFile clears it after use.
     */
    private Map.Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingData;

    /**
     * Archive-only mode loads every current recording, disables most buttons, hides the header
     * close button and shows exit. In this mode archiving deletes all current recordings and
     * closes the popup.
     */
    private boolean archiveOnlyMode;

    /**
     * Read once per instance. Any nonzero value of the property turns on the archive and current
     * archive tabs, the archive button and the archive description field.
     */
    private final boolean showArchive = PropertyManager.getIntProperty("file.manager.show.archive", 0) != 0;

    /**
     * Generic playback disables the recover button. Together with currentRecordingName it limits
     * the archive table to the VIN prefix of the open recording.
     */
    private boolean isGenericPlayback = false;

    private String currentRecordingName = null;

    /**
     * Description for a new archive, with a translated watermark as placeholder. The archive
     * button treats empty text or watermark text as "no description given".
     */
    private Text archiveTextField;

    /**
     * Static focus request, set through focusArchiveTab(boolean). The constructor selects the
     * archive tab when this is set and the archive tab is shown. The constructor does not reset
     * it.
     */
    private static boolean focusArchiveTab = false;

    /**
     * Static flag. When set at construction, listeners are told to dispose their measurement
     * parser and listModified is raised.
     */
    private static boolean isHighResRec = false;

    private Listener displayListener = null;

    /**
     * Set by the constructor, by the tab listener and by a few handlers that switch tabs. Every
     * button handler switches on it, and findTableItem uses it to pick the table.
     */
    private FileManagerTabState fileManagerTabState = FileManagerTabState.CURRENT;

    // buttons which are getting changing visibility based on tab
    private ButtonWidget exportButton;
    private ButtonWidget sendToFordButton;
    private ButtonWidget deleteButton;
    private ButtonWidget recoverButton;
    private ButtonWidget exitButton;
    private ButtonWidget openButton;
    private ButtonWidget sendSupportDataButton;
    private Button closeButtonX;

    /**
     * When true, the next refreshTableContent keeps the in-memory recording set, which
     * updateCurrentRecordings has already trimmed, instead of reloading it. refreshTableContent
     * then resets it to false.
     */
    private boolean isArchived = false;

    /**
     * Images disposed in widgetDisposed. The paint handlers also append the checkbox image they
     * draw, so the list grows with every repaint.
     */
    private List<Image> images = new ArrayList<>();

    /**
     * Static so that getCurrentVehicleData() can serve it without an instance. Each constructor
     * overwrites it under the class lock.
     */
    private static VehicleData currentVehicle;

    /**
     * Config and info extensions for the PB tool type. writefileDesctoVehicleinfo swaps one for
     * the other, and loadArchiveRecordingMetaVehicleFile uses the pair to pick files out of an
     * archive.
     */
    private static final String PB_CONFIG_FILE_EXT = ".pjson";
    private static final String PB_INFO_FILE_EXT = ".pinfo";

    /**
     * The same pair for the MF tool type. Its files use the "m" prefix, which matches the MM label
     * shown in the tables.
     */
    private static final String MM_CONFIG_FILE_EXT = ".mjson";
    private static final String MM_INFO_FILE_EXT = ".minfo";

    /**
     * The order of steps matters. Recording and archive data load first because building the tabs
     * fills the tables from them. The checkbox images exist before the checkbox column takes one.
     * The tab bar exists before any tab is added. The tab state is decided before createButtons,
     * which sets button visibility from it.
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public PlaybackFileManagerPopup(final ToolType toolType, final boolean isLiveDisplay, final boolean isMenuItem,
            final boolean archiveOnlyMode, final boolean isGenericPlayback, final String currentRecordingName) {

        super(new PlaybackFileManagerPopupOptions(toolType), DisplayScaling.scaleToDpiX(MIN_DIALOG_POPUP_WIDTH),
                DisplayScaling.scaleToDpiY(MIN_DIALOG_POPUP_HEIGHT));
        this.isMenuItem = isMenuItem;
        this.toolType = toolType;
        this.isLiveDisplay = isLiveDisplay;
        this.archiveOnlyMode = archiveOnlyMode;
        this.isGenericPlayback = isGenericPlayback;
        this.currentRecordingName = currentRecordingName;

        // currentVehicle is static, so this write is done under the class monitor while other
        // popups may read it.
        synchronized (PlaybackFileManagerPopup.class) {
            currentVehicle = GetCurrentVehicle.getCurrentVehicle();
        }

        // An existing static set from an earlier popup is reused unless archive-only mode is on.
        // That mode always reloads every recording so all of them can be archived and deleted.
        if (availableRecordingDataSet == null || archiveOnlyMode) {
            PlaybackFileManagerPopup.setAvailableRecordingDataSet(RecordingUtils.getAvailableRecordingData(toolType, true,
                    this.isMenuItem));
        }
        // Recorded files from Archive
        availableArchiveRecordingDataMap = RecordingUtils.getArchiveAvailableRecordingData(toolType, this.isMenuItem, null);
        // Must run after the archive map is loaded. An empty map returns false immediately.
        boolean openArchiveRecording = checkOpenArchiveFile();
        int checkboxheight = DisplayScaling.scaleToDpiY(DEFAULT_CHECKBOX_HEIGHT);
        int checkboxwidth = DisplayScaling.scaleToDpiX(DEFAULT_CHECKBOX_WIDTH);
        // Each checkbox image is loaded at DPI scale, then rescaled to the fixed checkbox size as
        // a new Image. The loaded and rescaled images are all added to images so they are disposed
        // together.
        Image tempUncheckedImg = ScaledImage.createDpiScaledImage("fdt-general-check-box-unchecked.png");
        images.add(tempUncheckedImg);
        ImageData checkBoxData = tempUncheckedImg.getImageData();
        ImageData imgData = checkBoxData.scaledTo(checkboxwidth, checkboxheight);
        uncheckedIconImage = new Image(getDisplay(), imgData);
        Image tempCheckedImg = ScaledImage.createDpiScaledImage("fdt-general-check-box-checked.png");
        ImageData checkData = tempCheckedImg.getImageData();
        images.add(tempCheckedImg);
        ImageData imgData1 = checkData.scaledTo(checkboxwidth, checkboxheight);
        checkedIconImage = new Image(getDisplay(), imgData1);
        recoverImage = ScaledImage.createDpiScaledImage("fdt-recover.png");
        images.add(checkedIconImage);
        images.add(uncheckedIconImage);
        images.add(recoverImage);
        createTabbedView();
        Composite clientArea = getDialogClientArea();
        // Two columns place the contents area and the buttons area side by side. A null layout
        // leaves the parent's default layout in place.
        GridLayout layout = (GridLayout) clientArea.getLayout();
        if (null != layout) {
            layout.numColumns = 2;
            clientArea.setLayout(layout);
        }

        // Buttons stack in one column of fixed hinted width on the right and fill the height.
        // recoverButton is added to this same composite later.
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (null != buttonsArea) {
            GridData gd = (GridData) buttonsArea.getLayoutData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = SWT.RIGHT;
            gd.grabExcessVerticalSpace = true;
            gd.verticalAlignment = SWT.FILL;
            gd.widthHint = DisplayScaling.scaleToDpiY(150);
            buttonsArea.setLayoutData(gd);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            buttonsArea.setLayout(gridLayout);
        }

        // Added before the archive tabs, so the current tab is always first in the tab bar.
        currentTabView = createCurrentTabArea();

        if (showArchive && (!archiveOnlyMode)) {
            createArchivesTabArea();
            currentArchiveTabView = createCurrentArchiveTabArea(openArchiveRecording);
        }
        // Tab priority runs in this order. First the archive tab, when opened from the menu, asked
        // for, or flagged by the utils. Then the current archive, when shown and not in menu
        // mode. Then the archive, when nothing is current but archives exist. Otherwise the
        // current tab. Each branch resets the flag that chose it.
        if ((isMenuItem || focusArchiveTab) && showArchive || PlaybackFileManagerUtils.isFocusArc()) {
            tabBar.setSelection(tabBar.findTab(archiveTabView));
            fileManagerTabState = FileManagerTabState.ARCHIVE;
            PlaybackFileManagerUtils.setFocusArcEnableCurrent(false);
        } else if (PlaybackFileManagerUtils.isCurrentArcFocus() && !isHamberMenuFM() && showArchive) {
            tabBar.setSelection(tabBar.findTab(currentArchiveView.getCurrentArcComposite()));
            fileManagerTabState = FileManagerTabState.CURRENT_ARCHIVE;
            PlaybackFileManagerUtils.setSelectionToCurrentArc(false);
        } else if (showArchive && !isMenuItem && availableRecordingDataSet.isEmpty()
                && availableArchiveRecordingDataMap != null && !availableArchiveRecordingDataMap.isEmpty()
                || PlaybackFileManagerUtils.getArchiveFocus()) {
            // when there is no current tab recording and archive exists then focus on archive tab.
            tabBar.setSelection(tabBar.findTab(archiveTabView));
            fileManagerTabState = FileManagerTabState.ARCHIVE;
            PlaybackFileManagerUtils.setArchiveFocus(false);
        } else {
            tabBar.setSelection(tabBar.findTab(currentTabView));
            fileManagerTabState = FileManagerTabState.CURRENT;
        }

        // Listeners release their measurement parser. listModified is raised so that closing the
        // popup still reports the recording set.
        if (isHighResRec()) {
            disposeMeasurementDataParser();
            listModified = true;
        }
        // Checked after the priority chain, so a loaded archive recording can override the tab
        // chosen above. It applies only when the current archive tab was built and is enabled.
        if (isArchiveRecordingLoaded && !isHamberMenuFM()) {
            if (currentArchiveTabView != null && currentArchiveTabView.isEnabled()) {
                // if current archive tab enabled i.e., archive recording loaded then set focus
                // on current archive tab
                tabBar.setSelection(tabBar.findTab(currentArchiveTabView));
                fileManagerTabState = FileManagerTabState.CURRENT_ARCHIVE;
            }
        }
        // Must follow the tab choice: createButtons ends with updateButtonStateOnTabChange, which
        // reads fileManagerTabState.
        createButtons();

        // Outside menu mode a hint spans both columns under the content. Archive-only mode
        // replaces it with a larger warning text.
        if (!isMenuItem) {
            CLabel label = new CLabel(clientArea, SWT.CENTER);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            label.setLayoutData(gd);
            label.setText(Translator.getMessage("to.see.all.files.go.to.main.menu"));
            label.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
            if (archiveOnlyMode) {
                label.setText(Translator.getMessage("non.archived.file.will.be.deleted"));
                label.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_BOLD));
            }
        }

        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                PlaybackFileManagerPopup.this.widgetDisposed();
            }
        });

        // The state is reset to CURRENT and then overridden by tab id, so any tab that is not
        // archive or current archive counts as current.
        tabBar.addTabSelectionListener(new TabSelectionListener() {
            @Override
            public void tabSelected(final TabSelectionEvent e) {
                TabItem selectedTabItem = e.getTabItem();
                fileManagerTabState = FileManagerTabState.CURRENT;
                if (selectedTabItem.getTabId().equals(archiveTabId)) {
                    fileManagerTabState = FileManagerTabState.ARCHIVE;
                } else if ("CURRENT_ARCHIVE_TAB".equals(selectedTabItem.getTabId())) {
                    fileManagerTabState = FileManagerTabState.CURRENT_ARCHIVE;
                }
                updateButtonStateOnTabChange();

            }

            @Override
            public void tabClosed(final TabSelectionEvent e) {
                // nothing to do when a tab is closed
            }
        });

        // The command result is unboxed from Object, so a null result throws a
        // NullPointerException here. The import button is disabled only when the tool type is NONE
        // and applications are running.
        boolean appsAlreadyRunning = (boolean) CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications());
        if (this.toolType.equals(ToolType.NONE) && appsAlreadyRunning) {
            importButtonMenu.setEnabled(false);
            importButtonMenu.getParent().setToolTipText(Translator.getMessage("close.applications.to.run.import"));
        }

        // Ctrl+Alt+W shows the hidden "send support data" button in the menu file manager
        displayListener = new Listener() {
            public void handleEvent(final Event e) {
                if ((e.stateMask & SWT.ALT) == SWT.ALT && (e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'w') {
                    if (isMenuItem) {
                        sendSupportDataButton.setVisible(true);
                    }
                }
            }
        };
        // The filter is display-wide, so the shortcut works whichever control has focus.
        // widgetDisposed removes it.
        getDisplay().addFilter(SWT.KeyDown, displayListener);

        // Size is computed after every widget exists. The popup is then raised above the popup
        // manager's root composite and repositioned.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Returns true only when the archive map is non-empty and a recording loaded in the current
     * archive view matches this tool type. A null loaded set means no archive was ever opened, so
     * the result is false.
     */
    private boolean checkOpenArchiveFile() {
        if (availableArchiveRecordingDataMap == null || availableArchiveRecordingDataMap.isEmpty()) {
            return false;
        } else {
            Set<RecordingMetaVehicleFile> currentArchiveRecordings =
                    FileManagerCurrentArchiveView.getCurrentArchiveRecordings();
            if (currentArchiveRecordings == null) { // when archive recording was never loaded in Current tab
                return false;
            }
            for (RecordingMetaVehicleFile recordingData : currentArchiveRecordings) {
                // Case-insensitive match of a loaded archive recording's type against this tool,
                // with the same MM-to-MF mapping as the table.
                if (isMatchingToolType(recordingData)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the current vehicle data.
     *
     */
    public static VehicleData getCurrentVehicleData() {
        // Returns the vehicle captured by the most recent constructor. It may be null, or it may
        // belong to a popup that has since closed.
        return currentVehicle;
    }

    /**
     * Based on where focus is moved, some buttons need to be hidden and shown, some buttons need to enabled and
     * disabled.
     */
    private void updateButtonStateOnTabChange() {
        switch (fileManagerTabState) {
        case CURRENT:
            updateButtonStateForCurrentOrArchive(true);
            break;
        case ARCHIVE:
            updateButtonStateForCurrentOrArchive(false);
            break;
        // Delete and open stay visible because their handlers have a CURRENT_ARCHIVE branch.
        // Export and send have none, so they are hidden here.
        case CURRENT_ARCHIVE:
            PlaybackFileManagerUtils.showOrHideButton(exportButton, false);
            PlaybackFileManagerUtils.showOrHideButton(sendToFordButton, false);
            PlaybackFileManagerUtils.showOrHideButton(exitButton, false);
            PlaybackFileManagerUtils.showOrHideButton(recoverButton, false);
            if (importButtonMenu != null) {
                PlaybackFileManagerUtils.showOrHideButton(importButtonMenu, false);
            }
            if (archiveButton != null) {
                PlaybackFileManagerUtils.showOrHideButton(archiveButton, false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * @param isCurrentTabSelected
     */
    private void updateButtonStateForCurrentOrArchive(boolean isCurrentTabSelected) {
        // Current and Archive show the same buttons, with two exceptions: the archive button
        // appears only on Current, and import appears only in menu mode. Exit is shown only in
        // archive-only mode, where it replaces the hidden close button.
        PlaybackFileManagerUtils.showOrHideButton(exportButton, true);
        PlaybackFileManagerUtils.showOrHideButton(sendToFordButton, true);
        PlaybackFileManagerUtils.showOrHideButton(deleteButton, true);
        if (archiveOnlyMode) {
            PlaybackFileManagerUtils.showOrHideButton(exitButton, true);
        }
        PlaybackFileManagerUtils.showOrHideButton(openButton, true);
        PlaybackFileManagerUtils.showOrHideButton(recoverButton, true);
        PlaybackFileManagerUtils.showOrHideButton(archiveButton, isCurrentTabSelected);
        PlaybackFileManagerUtils.showOrHideButton(importButtonMenu, isHamberMenuFM());
    }

    /**
     * Tab colours come from the inherited theme. createTabbedViewUtil does the rest of the tab bar
     * setup, which must be finished before createCurrentTabArea adds the first tab.
     */
    private void createTabbedView() {
        // Content area (space under the header area)
        Composite contentArea = getDialogClientArea().getContentsArea();

        // Set the theme options
        TabOptions options = new TabOptions();
        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));

        tabBar = new TabBar(contentArea, SWT.NONE, options);

        PlaybackFileManagerUtils.createTabbedViewUtil(theme, tabBar, contentArea, options);
    }

    /**
     * Frees the checkbox and recover images and removes the display key filter. Otherwise the
     * filter would keep running after the popup closes and touch a disposed button.
     */
    private void widgetDisposed() {
        for (Image img : images) {
            if (img != null) {
                img.dispose();
            }
        }
        getDisplay().removeFilter(SWT.KeyDown, displayListener);
    }

    /**
     * Creates the current tab area with the file list table.
     */
    @SuppressFBWarnings(value = { "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    private Composite createCurrentTabArea() {
        // Create the currentTab
        if (isHamberMenuFM()
                && (PlaybackFileManagerUtils.checkAnyApplicationRunning() || GenericPlaybackStatusHelper.isToolRunning())) {
            currentTabView = tabBar.addTab(currentTabId, Translator.getMessage("current"), null, null, null, false, false, // NON-NLS
                    true);
            tabBar.findTab(currentTabView).setToolTipText(PlaybackFileManagerUtils.getToolTipTextForCurrentTab());
            tabBar.findTab(currentTabView).setEnabled(false, true);
        } else {
            currentTabView = tabBar.addTab(currentTabId, Translator.getMessage("current"), null, null, null, false, false); // NON-NLS
        }

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        currentTabView.setLayout(gridLayout);

        VehicleData vehicleData = currentVehicle;
        String vin = ""; //$NON-NLS-1$
        String vehiclestr = ""; //$NON-NLS-1$
        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
        // The vehicle title appears only outside menu mode. Example: model year "2020", a
        // translated vehicle line "Line" and VIN "ABC" give "2020 Line-ABC".
        if (null != vehicleData && !isMenuItem) {
            vin = vehicleData.getVehicle().getVin().getVin();

            HmiVehicleInformation hmiVehicleInformation = new HmiVehicleInformation();
            hmiVehicleInformation.processRequestSuccess(vehicleData);
            Map<VehicleFeatures.FeatureKey, String> translatedFeatures = hmiVehicleInformation.getTranslatedFeatures();
            vehiclestr = vehicleData.getVehicle().getFeatures().getModelYear() + " "
                    + translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
            Label titleLabel = new Label(currentTabView, SWT.CENTER);
            titleLabel.setFont(fieldLabelFont);
            titleLabel.setText(vehiclestr + "-" + vin);
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessVerticalSpace = false;
            gd.verticalAlignment = SWT.TOP;
            gd.heightHint = DisplayScaling.scaleToDpiY(20);
            titleLabel.setLayoutData(gd);
        }

        GridData gd2 = new GridData();
        gd2.grabExcessHorizontalSpace = true;
        gd2.horizontalAlignment = SWT.END;
        gd2.grabExcessVerticalSpace = false;
        gd2.verticalAlignment = SWT.FILL;
        gd2.heightHint = DisplayScaling.scaleToDpiY(20);
        // The field is always created, but it gets layout data, watermark and focus handling only
        // when the archive feature is shown.
        archiveTextField = new Text(currentTabView, SWT.BORDER);
        if (showArchive) {
            Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
            archiveTextField.setFont(textLabelFont);
            archiveTextField.setForeground(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
            archiveTextField.setText(Translator.getMessage("watermark.text.archive"));
            archiveTextField.setLayoutData(gd2);

            // Gaining focus empties the field so the watermark does not become part of the text.
            // Losing focus with no text puts the watermark back, which the archive button treats
            // as "no description".
            archiveTextField.addFocusListener(new FocusAdapter() { // leave this boundary for formating
                        @Override
                        public void focusGained(final FocusEvent event) {
                            archiveTextField.setText(""); //$NON-NLS-1$
                        }

                        @Override
                        public void focusLost(final FocusEvent event) {

                            if (archiveTextField.getText().isEmpty()) {
                                archiveTextField.setText(Translator.getMessage("watermark.text.archive"));
                            } else {
                                archiveTextField.setText(archiveTextField.getText());
                            }
                        }

                    });
        }

        // SINGLE allows one highlighted row. Selection for actions comes from the painted images
        // in the checkbox column, not from the table's own selection.
        table = new Table(currentTabView, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        table.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        table.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setFont(fieldLabelFont);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.heightHint = DisplayScaling.scaleToDpiY(200);
        gd.widthHint = DisplayScaling.scaleToDpiX(MIN_DIALOG_POPUP_WIDTH);
        table.setLayoutData(gd);

        /**
         * Zero-width dummy column at index 0
         */
        dummyColumn = new TableColumn(table, SWT.LEFT, 0);
        dummyColumn.setText(""); //$NON-NLS-1$
        dummyColumn.setMoveable(false);
        dummyColumn.setResizable(false);
        dummyColumn.setWidth(0);

        // Date Column
        dateColumn = addTableColumn("eventViewer.sessions.date", table);
        dateColumn.setAlignment(SWT.CENTER);
        dateColumn.setResizable(false);

        // Type column
        typeColumn = addTableColumn("fdt.type", table);
        typeColumn.setAlignment(SWT.CENTER);
        typeColumn.setResizable(false);

        // sequence column
        sequenceColumn = addTableColumn("playback.rec", table);
        sequenceColumn.setAlignment(SWT.CENTER);
        sequenceColumn.setResizable(false);

        // VIN column
        vinColumn = addTableColumn("valclient.instance.vin", table);
        vinColumn.setAlignment(SWT.CENTER);
        vinColumn.setResizable(false);

        // description Column
        descColumn = addTableColumn("playback.file.desc", table);
        descColumn.setAlignment(SWT.CENTER);
        descColumn.setResizable(false);

        // checkbox column
        checkBoxColumn = addCheckBoxColumn();
        checkBoxColumn.setMoveable(false);
        checkBoxColumn.setResizable(false);
        checkBoxColumn.setAlignment(SWT.CENTER);

        // Filled only after all seven columns exist, because createTableItem writes text up to
        // index 6.
        populateTable();

        // add a listener to resize the columns to fill the client area/space
        table.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                resizeTableColumns();
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                onTableClick(e);
            }
        });

        // PaintItem draws the checked or unchecked image in the checkbox column from
        // checkedStates. The map, not the native check, holds the state.
        table.addListener(SWT.PaintItem, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                tablePaintItemEvent(e, table, checkedStates);
            }
        });

        return currentTabView;
    }

    /**
     * The current archive view builds its own tab and keeps its own widgets. openArchiveRecording
     * tells it whether a matching archive recording is already loaded.
     */
    private Composite createCurrentArchiveTabArea(final boolean openArchiveRecording) {
        currentArchiveView = new FileManagerCurrentArchiveView(this);
        return currentArchiveView.creatTabArea(tabBar, this.toolType, openArchiveRecording);
    }

    /**
     * Creates the archive tab area with the archive file list table.
     */
    private Composite createArchivesTabArea() {
        // Create the archive Tab
        archiveTabView = tabBar.addTab(archiveTabId, Translator.getMessage("archive"), null, null, null, false, false);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        archiveTabView.setLayout(gridLayout);

        VehicleData vehicleData = currentVehicle;
        String vin = ""; //$NON-NLS-1$
        String vehiclestr = ""; //$NON-NLS-1$
        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
        if (null != vehicleData && !isMenuItem) {
            vin = vehicleData.getVehicle().getVin().getVin();

            HmiVehicleInformation hmiVehicleInformation = new HmiVehicleInformation();
            hmiVehicleInformation.processRequestSuccess(vehicleData);
            Map<VehicleFeatures.FeatureKey, String> translatedFeatures = hmiVehicleInformation.getTranslatedFeatures();
            vehiclestr = vehicleData.getVehicle().getFeatures().getModelYear() + " "
                    + translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
            Label titleLabel = new Label(archiveTabView, SWT.CENTER);
            titleLabel.setFont(fieldLabelFont);
            titleLabel.setText(vehiclestr + "-" + vin);
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessVerticalSpace = false;
            gd.verticalAlignment = SWT.TOP;
            gd.heightHint = DisplayScaling.scaleToDpiY(20);
            titleLabel.setLayoutData(gd);
        }

        arctable = new Table(archiveTabView, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        arctable.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        arctable.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        arctable.setLinesVisible(true);
        arctable.setHeaderVisible(true);
        arctable.setFont(fieldLabelFont);

        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.grabExcessVerticalSpace = true;
        gd1.verticalAlignment = GridData.FILL;
        gd1.heightHint = DisplayScaling.scaleToDpiY(200);
        gd1.widthHint = DisplayScaling.scaleToDpiX(MIN_DIALOG_POPUP_WIDTH);
        arctable.setLayoutData(gd1);

        /**
         * Zero-width dummy column at index 0
         */
        archivedummyColumn = new TableColumn(arctable, SWT.LEFT, 0);
        archivedummyColumn.setText(""); //$NON-NLS-1$
        archivedummyColumn.setMoveable(false);
        archivedummyColumn.setResizable(false);
        archivedummyColumn.setWidth(0);
        // Date Column
        archivedateColumn = addTableColumn("eventViewer.sessions.date", arctable);
        archivedateColumn.setAlignment(SWT.CENTER);
        archivedateColumn.setResizable(false);

        // Type column
        archivetypeColumn = addTableColumn("fdt.type", arctable);
        archivetypeColumn.setAlignment(SWT.CENTER);
        archivetypeColumn.setResizable(false);

        // sequence column
        archivesequenceColumn = addTableColumn("playback.rec", arctable);
        archivesequenceColumn.setAlignment(SWT.CENTER);
        archivesequenceColumn.setResizable(false);

        // VIN column
        archivevinColumn = addTableColumn("valclient.instance.vin", arctable);
        archivevinColumn.setAlignment(SWT.CENTER);
        archivevinColumn.setResizable(false);

        // description Column
        archivedescColumn = addTableColumn("playback.file.desc", arctable);
        archivedescColumn.setAlignment(SWT.CENTER);
        archivedescColumn.setResizable(false);

        // checkbox column
        archivecheckBoxColumn = new TableColumn(arctable, SWT.CENTER);
        archivecheckBoxColumn.setText(Translator.getMessage("otx.select"));
        archivecheckBoxColumn.setToolTipText(Translator.getMessage("otx.select"));
        archivecheckBoxColumn.setMoveable(false);
        archivecheckBoxColumn.setResizable(false);
        archivecheckBoxColumn.setAlignment(SWT.CENTER);

        populateArcTable();

        // add a listener to resize the columns to fill the client area/space
        arctable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                resizeArchiveTableColumns();
            }
        });

        arctable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                onArcTableClick(e);
            }
        });

        arctable.addListener(SWT.PaintItem, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                arctablePaintItemEvent(e);
            }
        });

        return archiveTabView;
    }

    /**
     * Find table item based on the table item selected
     * @param point
     * @return
     */
    private TableItem findTableItem(final Point point) {
        if (fileManagerTabState == FileManagerTabState.ARCHIVE) {
            return arctable.getItem(point);
        }
        return table.getItem(point);
    }

    /**
     * Table click event
     *
     * @param e
     */
    void onTableClick(final MouseEvent e) {
        Point point = new Point(e.x, e.y);
        TableItem tableItem = findTableItem(point);
        if (tableItem == null) {
            return;
        }
        Rectangle rect = tableItem.getBounds(CHECKBOX_COLUMN_INDEX);
        if (rect.contains(point)) {
            onClickCurrentTableItem(tableItem);
        } else {
            onClickFiledescBox(point, tableItem);
        }
    }

    /**
     * On click of recording name editable text box to update new file description.
     *
     * @param point
     * @param tableItem
     */
    public void onClickFiledescBox(final Point point, final TableItem tableItem) {
        Rectangle rect1 = tableItem.getBounds(DESC_COLUMN_INDEX);
        if (rect1.contains(point)) {
            final TableEditor editor = new TableEditor(table);
            editor.horizontalAlignment = SWT.LEFT;
            editor.grabHorizontal = true;
            editor.minimumWidth = DisplayScaling.scaleToDpiX(50);

            // dispose any previous editor
            Control oldEditor = editor.getEditor();
            if (null != oldEditor) {
                oldEditor.dispose();
            }

            final Text newEditor = new Text(table, SWT.NONE);
            final RecordingMetaVehicleFile recordData = (RecordingMetaVehicleFile) tableItem.getData();
            final VehicleFile vehFile = recordData.getVehicleFile();
            String vehicleFileDescription = vehFile.getDescription();
            if (vehicleFileDescription == null) {
                vehicleFileDescription = ""; //$NON-NLS-1$
            }
            newEditor.setText(vehicleFileDescription);
            newEditor.addFocusListener(new FocusAdapter() { // leave this boundary for formating
                        @Override
                        public void focusLost(final FocusEvent evt) {
                            boolean isSelected = getCheckedState(recordData, checkedStates);
                            // The check state is read first. The entry is removed before the
                            // description changes and put back after, so a key whose hash depends
                            // on the description is stored under its new hash and keeps its check
                            // state.
                            PlaybackFileManagerPopup.this.checkedStates.remove(recordData);
                            String newFileDescription = newEditor.getText();
                            vehFile.setDescription(newFileDescription);
                            writefileDesctoVehicleinfo(newEditor, vehFile, tableItem, newFileDescription);
                            checkedStates.put(recordData, isSelected);
                            editor.getEditor().dispose();
                            editor.dispose();
                            // The editor is disposed first, so the redraw shows the new cell text
                            // and colour.
                            table.redraw();
                        }
                    });
            // set the editor
            if (!tableItem.isDisposed()) {
                newEditor.selectAll();
                newEditor.setFocus();
                editor.setEditor(newEditor, tableItem, DESC_COLUMN_INDEX);
            }
        }
    }

    /**
     * @param newEditor
     * @param vehFile
     * @param tableItem
     * @param newFileDescription
     */
    public void writefileDesctoVehicleinfo(final Text newEditor, final VehicleFile vehFile, final TableItem tableItem,
            final String newFileDescription) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        File recordingarcDirectory = commandInvoker.invoke(new GetRecordingArchiveWorkingDirectory());
        File[] recordarcfiles = recordingarcDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                String fileName = null;
                // DL, PB and MF each map their own pair. Every other tool type, CFR included, uses
                // the ".cjson" to ".cinfo" swap.
                if (toolType == ToolType.DL) {
                    fileName = vehFile.getVehicleFileId().getFileName().replace(".djson", ".dinfo");
                } else if (toolType == ToolType.PB) {
                    fileName = vehFile.getVehicleFileId().getFileName().replace(PB_CONFIG_FILE_EXT, PB_INFO_FILE_EXT);
                } else if (toolType == ToolType.MF) {
                    fileName = vehFile.getVehicleFileId().getFileName().replace(MM_CONFIG_FILE_EXT, MM_INFO_FILE_EXT);
                } else {
                    // CFR
                    fileName = vehFile.getVehicleFileId().getFileName().replace(".cjson", ".cinfo");
                }
                return name.equals(fileName);
            }
        });

        if (null != recordarcfiles && recordarcfiles.length > 0) {
            BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
            try {
                // Only the first matching file is written. A write failure is logged and the
                // description is still marked as modified.
                RecordingUtils.getSerializer(context).writeValue(recordarcfiles[0], vehFile.getVehicleFileInfo());
            } catch (IOException e) {
                LOG.error("error in writting data: ", e);
            }
        } else {
            PlaybackFileManagerUtils.setFileDescription(vehFile);
        }
        // Set even when the write failed, so closing the popup reports the change to listeners.
        descriptionModified = true;
        if (!tableItem.isDisposed()) {
            if (newFileDescription != null && !newFileDescription.isEmpty()) {
                tableItem.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
                tableItem.setText(DESC_COLUMN_INDEX, newFileDescription);
            } else {
                tableItem.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
                tableItem.setText(DESC_COLUMN_INDEX, Translator.getMessage("watermark.text"));
            }
        }
    }

    /**
     * Archive table click event
     *
     * @param e
     */
    private void onArcTableClick(final MouseEvent e) {
        Point point = new Point(e.x, e.y);
        TableItem tableItem = arctable.getItem(point);
        if (tableItem != null) {
            final String vehicleFileDescription = tableItem.getText(DESC_COLUMN_INDEX);
            final String typeCheck = tableItem.getText(2);
            Rectangle rect = tableItem.getBounds(CHECKBOX_COLUMN_INDEX);
            if (rect.contains(point)) {
                onArcClickTableItem(tableItem);
            } else {
                Rectangle rect1 = tableItem.getBounds(DESC_COLUMN_INDEX);
                if (rect1.contains(point)) {
                    final TableEditor editor = new TableEditor(arctable);
                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;
                    editor.minimumWidth = DisplayScaling.scaleToDpiX(50);

                    // dispose any previous editor
                    Control oldEditor = editor.getEditor();
                    if (null != oldEditor && (typeCheck.endsWith("ARC"))) {
                        oldEditor.dispose();
                    }
                    final Map.Entry<File, ArchiveRecordingInfo> recordData =
                            (Map.Entry<File, ArchiveRecordingInfo>) tableItem.getData();
                    if (typeCheck.endsWith("ARC")) {
                        final Text newEditor = new Text(arctable, SWT.NONE);
                        newEditor.addFocusListener(new FocusAdapter() { // leave this boundary for formating
                                    @Override
                                    public void focusLost(final FocusEvent evt) {
                                        ArchiveRecordingInfo recordingInfo;
                                        String newDescription = "";
                                        Text text = (Text) editor.getEditor();
                                        if (recordData != null) {
                                            descriptionModified = true;
                                            // An empty edit saves nothing and the cell falls back
                                            // to the text it showed before editing. A non-empty
                                            // edit is saved by saveNewDescription.
                                            if (!text.getText().equals("") && (typeCheck.endsWith("ARC"))) {
                                                recordingInfo = PlaybackFileManagerUtils.saveNewDescription(recordData, text);
                                                newDescription = text.getText();
                                                Map.Entry<File, ArchiveRecordingInfo> currentArchiveRecordingData =
                                                        (Map.Entry<File, ArchiveRecordingInfo>) tableItem.getData();
                                                // The saved info replaces the entry's value in
                                                // place, so getArchiveDescription reads the new
                                                // description from the same map entry on the next
                                                // refresh.
                                                currentArchiveRecordingData.setValue(recordingInfo);
                                            }
                                        }
                                        if (newDescription != null && !newDescription.isEmpty()) {
                                            tableItem.setForeground(DESC_COLUMN_INDEX,
                                                    theme.getColor(ThemeItem.APP_FG_COLOR));
                                            tableItem.setText(DESC_COLUMN_INDEX, newDescription);
                                        } else {
                                            tableItem.setForeground(DESC_COLUMN_INDEX,
                                                    theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
                                            tableItem.setText(DESC_COLUMN_INDEX, vehicleFileDescription);
                                        }
                                        editor.getEditor().dispose();
                                        editor.dispose();
                                        table.redraw();
                                    }
                                });
                        // set the editor
                        newEditor.selectAll();
                        newEditor.setFocus();
                        editor.setEditor(newEditor, tableItem, DESC_COLUMN_INDEX);
                    } else {
                        editor.setEditor(oldEditor, tableItem, DESC_COLUMN_INDEX);
                    }
                }
            }
        }
        // Redraws whether or not a row was hit, so the painted checkboxes stay current.
        arctable.redraw();
    }

    /**
     * Archive table item click event
     *
     * @param tableItem
     */
    private void onArcClickTableItem(final TableItem tableItem) {
        Map.Entry<File, ArchiveRecordingInfo> availableArchiveRecordingData =
                (Map.Entry<File, ArchiveRecordingInfo>) tableItem.getData();
        if (availableArchiveRecordingData != null) {
            selectedArchiveRecordingData = availableArchiveRecordingData;
            boolean currentCheckedState = getArchiveCheckedStates(availableArchiveRecordingData);
            boolean newCheckedState = !currentCheckedState;
            // Clearing before setting keeps the selection single: checking archive B unchecks A.
            // Clicking a checked archive again unchecks it, because the new state is the inverse
            // of the old one.
            archiveCheckedStates.clear();
            setArchiveCheckedStates(availableArchiveRecordingData, newCheckedState);
            arctable.redraw();
        }
    }

    /**
     * Updates the selection when the user clicks on the row's checkbox.
     *
     * @param tableItem
     */
    private void onClickCurrentTableItem(final TableItem tableItem) {

        RecordingMetaVehicleFile recordData = (RecordingMetaVehicleFile) tableItem.getData();
        if (recordData != null) {
            boolean currentCheckedState = getCheckedState(recordData, checkedStates);
            boolean newCheckedState = !currentCheckedState;
            setCheckedState(recordData, newCheckedState);
            checkBoxColumn.setImage(uncheckedIconImage);
            table.redraw();
        }
    }

    /**
     * Updates the Recording Object and its corresponding table item to the given state.
     *
     * @param tableItem
     *            Table item to be updated
     * @param state
     *            boolean state of the check.
     */
    private void updateTableItemState(final TableItem tableItem, final boolean state) {
        RecordingMetaVehicleFile recordData = (RecordingMetaVehicleFile) tableItem.getData();
        if (recordData != null) {
            setCheckedState(recordData, state);
            table.redraw();
        }
    }

    /**
     * Toggles the global selection state when user clicks on the select all check box.
     */
    private void onSelectAll() {
        boolean newCheckedState = !selectionState;
        selectionState = newCheckedState;
        selectAllCheckBox(selectionState);
    }

    /**
     * Sets the select all check box image based on boolean state
     *
     * @param state
     */
    private void selectAllCheckBox(final boolean state) {
        if (table.getItems().length != 0) { // update the whole table (all items)
            if (state) {
                for (TableItem tableItem : table.getItems()) {
                    updateTableItemState(tableItem, state);
                }
                // update image check all
                checkBoxColumn.setToolTipText("DeselectAll");
                checkBoxColumn.setImage(checkedIconImage);
            } else {
                for (TableItem tableItem : table.getItems()) {
                    updateTableItemState(tableItem, state);
                }
                // update image check none
                checkBoxColumn.setToolTipText("SelectAll");
                checkBoxColumn.setImage(uncheckedIconImage);
            }
        }
        table.redraw();
    }

    /**
     * @param button
     */
    public void setButtonLayout(final ButtonWidget button) {
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        button.setLayoutData(gd);
    }

    /**
     * Gets the selected recording data.
     *
     * @return
     */
    private Set<RecordingMetaVehicleFile> getSelection() {
        SortedSet<RecordingMetaVehicleFile> selected = new TreeSet<>();
        selected.clear();
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
            if (getCheckedState(recordingData, checkedStates)) {
                selected.add(recordingData);
            }
        }
        return selected;
    }

    /**
     * Gets the selected archive recording data.
     *
     * @return
     */
    private Set<File> getArchiveSelection() {
        SortedSet<File> selectedArchives = new TreeSet<>();
        if (availableArchiveRecordingDataMap != null && availableArchiveRecordingDataMap.size() > 0) {
            for (Map.Entry<File, ArchiveRecordingInfo> entry : availableArchiveRecordingDataMap.entrySet()) {
                if (getCheckedState(entry)) {
                    selectedArchives.add(entry.getKey());
                }
            }
        }
        return selectedArchives;
    }

    /**
     * Create action buttons.
     */
    private void createButtons() {
        // Invisible spacer button
        ButtonWidget emptyButton = this.createButton(0, ""); //$NON-NLS-1$
        GridData gridData = new GridData();
        gridData.heightHint = DisplayScaling.scaleToDpiY(40);
        emptyButton.setLayoutData(gridData);
        emptyButton.setVisible(false);

        if (showArchive) {
            // Create and configure the "Archive" button
            archiveButton = this.createButton(0, "fdt.archive");
            // With no typed description, the description column's header text is used, for example
            // the translated "playback.file.desc" label. In archive-only mode a successful archive
            // also deletes every current recording without confirmation and closes the popup.
            archiveButton.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDown(final MouseEvent me) {
                    String desc = archiveTextField.getText();
                    if (desc.isEmpty() || desc.equalsIgnoreCase(Translator.getMessage("watermark.text.archive"))) {
                        desc = descColumn.getText();
                    }
                    if (archiveRecordings(desc)) {
                        if (archiveOnlyMode) {
                            deleteRecordings(true);
                            dispose();
                        }
                    }
                }
            });
        }

        // Create and configure the "Import" button;
        importButtonMenu = this.createTooltipEnabledButton(0, "fdt.import");
        // On the Archive tab this imports archive files, otherwise recordings. Both paths require
        // the current table to be empty.
        importButtonMenu.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(final MouseEvent me) {
                if (PlaybackFileManagerPopupHelper.isArchive(fileManagerTabState)) {
                    importArchiveRecordings();
                } else {
                    importRecordings();
                }
            }
        });

        // Create and configure the "Export" button;
        exportButton = this.createButton(0, "fdt.export"); //$NON-NLS-1$
        // Export has no CURRENT_ARCHIVE branch; updateButtonStateOnTabChange hides the button on
        // that tab.
        exportButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(final MouseEvent me) {
                switch (fileManagerTabState) {
                case CURRENT:
                    exportRecordings();
                    break;
                case ARCHIVE:
                    exportArchives();
                    break;
                default:
                    LOG.error("Invalid file manager tab state given!");
                    break;
                }
            }
        });
        // Create and configure the "send to ford" button;
        sendToFordButton = this.createButton(0, "playback.send.to.ford"); //$NON-NLS-1$
        // The warning helper must confirm first. Sending then follows the tab: checked recordings
        // on Current, the checked archive on Archive.
        sendToFordButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent me) {
                boolean value = PlaybackFileManagerPopupHelper.showWarningBeforeSending(PlaybackFileManagerPopup.this);
                if (value) {
                    switch (fileManagerTabState) {
                    case CURRENT:
                        sendRecordings();
                        break;
                    case ARCHIVE:
                        sendArchives();
                        break;
                    default:
                        LOG.error("Invalid file manager tab state given!");
                        break;

                    }
                }
            }
        });

        deleteButton = this.createButton(0, "fdt.delete");
        deleteButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent me) {
                switch (fileManagerTabState) {
                case CURRENT_ARCHIVE:
                    // The current archive view deletes its own selection. Both tables are refilled
                    // only when it reports that something was deleted.
                    boolean deleteFlag = currentArchiveView.deleteSelected(toolType);
                    if (deleteFlag) {
                        populateArcTable();
                        refreshTableContent();
                    }
                    break;
                case CURRENT:
                    // Setting isArchived stops refreshTableContent from reloading the static set.
                    // deleteRecordings trims it itself through updateCurrentRecordings.
                    isArchived = true;
                    deleteRecordings(false);
                    break;
                case ARCHIVE:
                    isArchived = true;
                    deleteArchives();
                    break;
                default:
                    LOG.error("Invalid file manager tab state given!");
                    break;
                }
            }
        });
        // create and configure open button for recording
        openButton = this.createButton(0, "fdt.open");
        // On the current archive tab the view opens its selection. On Current the checked
        // recordings open and any remembered current archive is cleared. In both cases the tool
        // type is recorded on the event class.
        openButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(final MouseEvent me) {
                switch (fileManagerTabState) {
                case CURRENT_ARCHIVE:
                    PlaybackFileManagerEvent.setToolType(toolType.name());
                    currentArchiveView.openSelected();
                    break;
                case CURRENT:
                    openRecordings();
                    FileManagerCurrentArchiveView.setCurrentArchive(null, null);
                    PlaybackFileManagerEvent.setToolType(toolType.name());
                    break;
                case ARCHIVE:
                    // An archive can be opened only while the current table is empty. Otherwise
                    // the user is moved to the Current tab, unless that tab is locked because
                    // applications are running in menu mode, and told to empty it first.
                    if (table.getItems().length == 0) {
                        FileManagerCurrentArchiveView.setCurrentArchive(null, null);
                        PlaybackFileManagerUtils.setRecordingOpenState(false);
                        PlaybackFileManagerEvent.setToolType(toolType.name());
                        openArchives();
                    } else {
                        if (!isHamberMenuFM()
                                || (isHamberMenuFM()
                                        && !PlaybackFileManagerUtils.checkAnyApplicationRunning()
                                                && !GenericPlaybackStatusHelper.isToolRunning())) {
                            tabBar.setSelection(tabBar.findTab(currentTabView));
                            fileManagerTabState = FileManagerTabState.CURRENT;
                        }
                        NotifierDialogPopup.notifyMain(Translator.getMessage("archive.current.recordings"),
                                "\n" + Translator.getMessage("Open.requires.empty.current.tab"), 600,
                                120);
                    }
                    break;
                default:
                    LOG.error("Invalid file manager tab state given!");
                    break;
                }
            }
        });
        // Hidden until the Ctrl+Alt+W filter reveals it in menu mode.
        sendSupportDataButton = this.createButton(0, "send.support.data");
        sendSupportDataButton.setVisible(false);
        sendSupportDataButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(final MouseEvent e) {
                // The upload is refused while applications run. Otherwise the pending recordings
                // are uploaded first. Upload or device errors are only logged, and the support
                // files are sent with a VIN check either way.
                boolean appsAlreadyRunning =
                        (boolean) CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications());
                if (appsAlreadyRunning) {
                    DisplayUtils.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            String[] messages = new String[] {"close.running.applications"};
                            SimplePopup globalSettingsPopup = new SimplePopup("fdt.warn", messages, "fdt.ok");
                            globalSettingsPopup.doModal();
                        }
                    });

                } else {
                    CFRPendantRecordings cfrPenRec = new CFRPendantRecordings();
                    cfrPenRec.createDeviceCommsObject();
                    try {
                        cfrPenRec.startCFRUpload();
                    } catch (VehicleFileServiceException e1) {
                        LOG.error("Fail to upload", e1);
                    } catch (DeviceException e1) {
                        LOG.error("Fail to connect", e1);
                    }
                    PlaybackFileManagerUtils.sendSupportDataVincheck(PlaybackFileManagerUtils.sendSupportFiles(), PlaybackFileManagerPopup.this);
                }
            }
        });

        // Create and configure the close "X" button
        closeButtonX = this.getHeader().getCloseButton();
        closeButtonX.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent me) {
                // Close the dialog popup
                if ((listModified || descriptionModified) && !isLiveDisplay && !isHamberMenuFM()) {
                    PlaybackFileManagerEvent playbackFileManagerEvent =
                            new PlaybackFileManagerEvent(this, availableRecordingDataSet);
                    dispose();
                    PlaybackFileManagerEvent.notifyPlaybackFileChange(listeners, playbackFileManagerEvent);
                    listModified = false;
                    descriptionModified = false;
                } else {
                    PlaybackFileManagerEvent playbackFileManagerEvent = new PlaybackFileManagerEvent(this);
                    PlaybackFileManagerEvent.notifyToCloseRecoverPopup(listeners, playbackFileManagerEvent);
                    dispose();
                }
                // In menu mode, outside remote diagnostics, focus is released once when a running
                // application's process uid is in a fixed list. Failures are logged.
                if (isMenuItem) {
                    @SuppressWarnings("unchecked")
                    List<Application> application =
                            CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
                    if (application != null) {
                        for (Application app : application) {
                            if (!RemoteDiagManager.isRemoteDiag()
                                    && ("G1823199".equals(app.getProcUid()) || "G1823197".equals(app.getProcUid())
                                            || "G1908287".equals(app.getProcUid()) || "G1823198".equals(app.getProcUid())
                                            || "G1828988".equals(app.getProcUid()) || "G1962104".equals(app.getProcUid())
                                            || "G1847348".equals(app.getProcUid()) || "G1823201".equals(app.getProcUid())
                                            || "G1840660".equals(app.getProcUid()))) {
                                try {
                                    CommandHelper.getCommandInvoker().invoke(new NonAppReleaseFocusCommand());
                                } catch (Exception e) {
                                    LOG.error("Exception is", e);
                                }
                                break;
                            }
                        }
                    }

                }
                // Forces the next popup to reload recordings from disk and drops every check
                // state.
                clearCurrentRecordings();
            }
        });
        // Create and configure exit button for playback recording
        exitButton = this.createButton(0, "exit.foot.nt");
        exitButton.setVisible(false);
        exitButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(final MouseEvent me) {
                deleteRecordings(true);
                clearCurrentRecordings();
                dispose();
            }
        });
        ButtonWidget emptyButton2 = this.createButton(0, ""); //$NON-NLS-1$
        GridData gridData2 = new GridData();
        gridData2.heightHint = DisplayScaling.scaleToDpiY(50);
        emptyButton2.setLayoutData(gridData2);
        emptyButton2.setVisible(false);
        // create and configure recover button for recording
        recoverButton = new ButtonWidget(buttonsArea, SWT.NONE);
        recoverButton.setToolTipText(Translator.getMessage("playback.recover"));
        recoverButton.setImage(recoverImage);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.END;
        gd.grabExcessHorizontalSpace = false;
        recoverButton.setLayoutData(gd);
        if (isGenericPlayback) {
            recoverButton.setEnabled(false);
        } else {
            recoverButton.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDown(final MouseEvent me) {
                    recoverFileSelection();
                }
            });
        }

        // In archive-only mode the only ways out are archiving or exit, so the header close button
        // is hidden.
        if (archiveOnlyMode) {
            exportButton.setEnabled(false);
            sendToFordButton.setEnabled(false);
            deleteButton.setEnabled(false);
            openButton.setEnabled(false);
            recoverButton.setEnabled(false);
            closeButtonX.setVisible(false);
            exitButton.setVisible(true);
            GridData gridData3 = new GridData();
            gridData3.heightHint = DisplayScaling.scaleToDpiY(25);
            emptyButton2.setLayoutData(gridData3);
            emptyButton2.setVisible(false);
        }

        // sets the button visibility based on current tab enum state
        updateButtonStateOnTabChange();
    }

    /**
     * Checks if the data's checked state.
     *
     * @param recordData
     * @return
     */
    public boolean getCheckedState(final RecordingMetaVehicleFile recordData, final Map<RecordingMetaVehicleFile, Boolean> checkedStatesMap) {
        Boolean checkedState = false;
        if (Boolean.TRUE.equals(checkedStatesMap.get(recordData))) {
            checkedState = true;
        }
        return checkedState;
    }

    /**
     * Lets the user choose where to recover files from and recovers them.
     */
    private void recoverFileSelection() {
        RecoverFileSelectionPopup selectDevicePopup = new RecoverFileSelectionPopup();
        selectDevicePopup.setParentBasePopup(this);
        // stops user from accessing other components as long as the popup is in foreground.
        selectDevicePopup.doModal();

        switch (selectDevicePopup.getRecLoc()) {
        case CURRENT:
            recoverFiles();
            break;
        case ARCHIVE:
            recoverArchives();
            break;
        default:
            LOG.error("Invalid file manager tab state given!");
            break;
        }

    }

    /**
     * checks is Archive data selected or not.
     *
     * @param archiveData
     * @return
     */
    public boolean getCheckedState(final Map.Entry<File, ArchiveRecordingInfo> archiveData) {
        boolean checkedState = false;
        Boolean checkedStateObj = archiveCheckedStates.get(archiveData);
        if (checkedStateObj != null) {
            checkedState = checkedStateObj;
        }
        return checkedState;
    }

    /**
     * Sets the data's checked state.
     *
     * @param recordData
     * @param state
     */
    public void setCheckedState(final RecordingMetaVehicleFile recordData, final boolean state) {
        checkedStates.put(recordData, state);
    }

    /**
     * Sets the data's archive checked state.
     *
     * @param entry
     * @param state
     */
    public void setArchiveCheckedState(final Map.Entry<File, ArchiveRecordingInfo> entry, final boolean state) {
        archiveCheckedStates.put(entry, state);

    }

    /**
     * Checks if the archive data's checked state true or false.
     *
     * @param archiveRecordData
     * @return
     */
    public boolean getArchiveCheckedStates(final Map.Entry<File, ArchiveRecordingInfo> archiveRecordData) {
        boolean checkedState = false;
        Boolean checkedStateObj = archiveCheckedStates.get(archiveRecordData);
        if (checkedStateObj != null) {
            checkedState = checkedStateObj;
        }
        return checkedState;
    }

    /**
     * Sets the archive data's checked state.
     *
     * @param archiveRecordData
     * @param state
     */
    public void setArchiveCheckedStates(final Map.Entry<File, ArchiveRecordingInfo> archiveRecordData, final boolean state) {
        archiveCheckedStates.put(archiveRecordData, (state ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Adds a new column to the table.
     *
     * @param text
     * @return
     */
    public TableColumn addTableColumn(final String text, final Table tableObj) {
        TableColumn column = new TableColumn(tableObj, SWT.NONE);
        if ("playback.rec".equals(text)) {
            column.setText("Rec #");
            column.setToolTipText(Translator.getMessage("playback.recording.number"));
        } else {
            column.setText(Translator.getMessage(text));
            column.setToolTipText(Translator.getMessage(text));
        }

        column.setMoveable(false);
        return column;
    }

    /**
     * Adds the checkbox column to the right end of the table.
     *
     * @return
     */
    private TableColumn addCheckBoxColumn() {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                onSelectAll();
            }
        });
        column.setMoveable(false);
        column.setToolTipText("SelectAll");
        column.setImage(uncheckedIconImage);
        column.setAlignment(SWT.CENTER);
        return column;
    }

    /**
     * Refresh the contents of the table when recordings get imported, deleted, or recovered.
     */
    private void refreshTableContent() {
        // In menu mode recordings of every tool type are reloaded. After a delete or archive the
        // trimmed in-memory set is kept instead.
        if (!isArchived) {
            availableRecordingDataSet = RecordingUtils.getAvailableRecordingData(
                    (isMenuItem ? ToolType.NONE : this.toolType), true, this.isMenuItem);
        }
        populateTable();
        isArchived = false;
        if (showArchive && !archiveOnlyMode) {
            availableArchiveRecordingDataMap =
                    RecordingUtils.getArchiveAvailableRecordingData(this.toolType, this.isMenuItem, null);
            populateArcTable();
        }

        // restore the tab focus requested by the file manager flags
        if (PlaybackFileManagerUtils.getCurrentTabFlag()) {
            tabBar.setSelection(tabBar.findTab(currentTabView));
        } else if (PlaybackFileManagerUtils.getArchiveTabFlag() && showArchive) {
            tabBar.setSelection(tabBar.findTab(archiveTabView));
        }
        selectionState = false; // reset.
        selectAllCheckBox(false);
        checkBoxColumn.setImage(uncheckedIconImage); // reset
        PlaybackFileManagerUtils.resetTabSelection();
    }

    /**
     * Populate the table content.
     */
    private void populateTable() {
        table.removeAll();
        for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
            if (!isMatchingToolType(recordingData) && !this.toolType.equals(ToolType.NONE)) {
                continue;
            }
            createTableItem(recordingData);
        }
    }

    /**
     * Checks whether the given recording data's tool type matches to the tool type the recording is viewed from
     *
     * @param recordingData
     * @return boolean indicating a match or not
     */
    private boolean isMatchingToolType(final RecordingMetaVehicleFile recordingData) {
        String recordedFileToolType = recordingData.getMetaData().getLiveDisplayConfiguration().getType();
        if (recordedFileToolType.equals("MM")) {
            recordedFileToolType = "MF";
        }
        return recordedFileToolType.equalsIgnoreCase(this.toolType.name());
    }

    /**
     * Creates the table item from the given recording data
     *
     * @param recordingData
     */
    private void createTableItem(final RecordingMetaVehicleFile recordingData) {
        Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        RecordingMetadata metaData = recordingData.getMetaData();
        VehicleFile vehFile = recordingData.getVehicleFile();

        TableItem item = new TableItem(table, SWT.NONE);
        if (metaData != null) {
            setDateColumn(item, metaData, textLabelFont);

            setToolTypeColumn(item, metaData, textLabelFont);

            setSequenceAndVinColumns(item, vehFile, textLabelFont);

            setDescriptionColumn(item, vehFile.getDescription(), textLabelFont);

            item.setText(CHECKBOX_COLUMN_INDEX, " "); // $NON-NLS-1$
            item.setData(recordingData);
            // Every rebuild resets the row to unchecked, so selections do not survive a refresh.
            setCheckedState(recordingData, Boolean.FALSE);
        }
    }

    /**
     * @param item
     * @param metaData
     * @param font
     */
    private void setDateColumn(final TableItem item, final RecordingMetadata metaData, final Font font) {
        // The date comes from the recording file name, not from the file's timestamp.
        item.setText(1, RecordingUtils.getRecordingDate(metaData.getRecordingFileName()).toString());
        item.setFont(1, font);
    }

    /**
     * @param item
     * @param metaData
     * @param font
     */
    private void setToolTypeColumn(final TableItem item, final RecordingMetadata metaData, final Font font) {
        String displayText;
        String recText = " - REC";
        if (isMenuItem) {
            Matcher matcher = FILENAME_PATTERN.matcher(metaData.getRecordingFileName());
            if (matcher.matches()) {
                String extensionPrefix = matcher.group(6);
                ToolType tool = ToolType.from(extensionPrefix);
                displayText = tool + recText;

            } else {
                displayText = recText;
            }
        } else {
            String type = RecordingUtils.getRecordingToolType(metaData.getRecordingFileName());
            displayText = type + recText;
        }
        if (displayText.contains("MF")) {
            displayText = displayText.replace("MF", "MM");
        }
        item.setText(2, displayText);
        item.setFont(2, font);
    }

    /**
     * @param item
     * @param vehFile
     * @param font
     */
    private void setSequenceAndVinColumns(final TableItem item, final VehicleFile vehFile, final Font font) {
        // Example: sequence number 3 shows as "#3".
        item.setText(3, "#" + vehFile.getVehicleFileId().getSequenceNumber().intValue());
        item.setFont(3, font);
        item.setText(4, vehFile.getVehicleFileId().getVin());
        item.setFont(4, font);
    }

    /**
     * @param item
     * @param description
     * @param font
     */
    private void setDescriptionColumn(final TableItem item, final String description, final Font font) {
        if (description != null && !description.isEmpty()) {
            item.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
            item.setText(DESC_COLUMN_INDEX, description);
        } else {
            item.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
            item.setText(DESC_COLUMN_INDEX, Translator.getMessage("watermark.text"));
        }
        item.setFont(DESC_COLUMN_INDEX, font);
    }

    /**
     * Populates the archive table with the available archived files
     */
    private void populateArcTable() {
        Color lightGreen = new Color(Display.getCurrent(), new RGB(200, 250, 150));
        // In generic playback the map is reloaded for the VIN before the first "_" of the open
        // recording's name. Example: "ABC_20200101_120000" filters on "ABC".
        if (isGenericPlayback && currentRecordingName.contains("_")) {
            String vin = (currentRecordingName.subSequence(0, currentRecordingName.indexOf('_'))).toString();
            availableArchiveRecordingDataMap =
                    RecordingUtils.getArchiveAvailableRecordingData(this.toolType, this.isMenuItem, vin);
        }
        arctable.removeAll();
        if (availableArchiveRecordingDataMap != null && !availableArchiveRecordingDataMap.isEmpty()) {
            for (Map.Entry<File, ArchiveRecordingInfo> availableArchiveRecordingData : availableArchiveRecordingDataMap
                    .entrySet()) {
                String fileName = availableArchiveRecordingData.getKey().getName();
                if (fileName.endsWith("arc")) {
                    Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
                    TableItem item = new TableItem(arctable, SWT.NONE);
                    Date arcFilerecordingDate =
                            RecordingUtils.getRecordingDate(availableArchiveRecordingData.getKey().getName());
                    item.setBackground(lightGreen);
                    item.setFont(textLabelFont);
                    item.setText(1, arcFilerecordingDate.toLocaleString());
                    item.setText(2, RecordingUtils.getRecordingToolType(fileName) + " - ARC");
                    item.setText(3, "");
                    // The VIN column is the file name up to its first "_". A name without "_"
                    // makes substring throw.
                    item.setText(4, availableArchiveRecordingData.getKey().getName().substring(0,
                            availableArchiveRecordingData.getKey().getName().indexOf('_')));
                    item.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
                    item.setText(DESC_COLUMN_INDEX,
                            PlaybackFileManagerUtils.getArchiveDescription(availableArchiveRecordingData));
                    item.setText(CHECKBOX_COLUMN_INDEX, " "); // $NON-NLS-1$
                    item.setData(availableArchiveRecordingData);
                    setArchiveCheckedStates(availableArchiveRecordingData, Boolean.FALSE);
                    // Sorting by File order lists the member rows by name under their archive.
                    List<File> recordingFiles = availableArchiveRecordingData.getValue().getRecordingFiles();
                    Collections.sort(recordingFiles);
                    for (File recFile : recordingFiles) {
                        // Only the four config extensions become rows. The other files in the
                        // archive, such as rec or info files, are not listed.
                        if (recFile.getName().endsWith("djson") || recFile.getName().endsWith("cjson")
                                || recFile.getName().endsWith("pjson")
                                || recFile.getName().endsWith("mjson")) {
                            String vehicleFileDescription =
                                    RecordingUtils.getVehicleDescription(this.toolType, this.isMenuItem, recFile);
                            TableItem item2 = new TableItem(arctable, SWT.RIGHT);
                            Font textLabelSmallFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_NORMAL);
                            Date recordingDates = RecordingUtils.getRecordingDate(recFile.getName());
                            item2.setFont(textLabelSmallFont);
                            item2.setText(1, "      " + recordingDates.toLocaleString());
                            String recordingToolType = RecordingUtils.getRecordingToolType(recFile.getName());
                            if ("MF".equals(recordingToolType)) {
                                recordingToolType = "MM";
                            }
                            item2.setText(2, recordingToolType + " - REC");
                            // The header's type is rewritten from each member in turn, so it shows
                            // the last member's type with " - ARC".
                            item.setText(2, recordingToolType + " - ARC");
                            // Takes the text between "_REC" and the first dot. Example:
                            // "ABC_20200101_120000_REC3.djson" gives "3", shown as "#3".
                            String recordingNum = recFile.getName().substring(recFile.getName().indexOf("_REC") + 4,
                                    recFile.getName().indexOf('.'));
                            item2.setText(3, "#" + recordingNum);
                            item2.setText(4, recFile.getName().substring(0, recFile.getName().indexOf('_')));
                            if (vehicleFileDescription == null) {
                                item2.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
                                item2.setText(DESC_COLUMN_INDEX, " ");
                            } else {
                                item2.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
                                item2.setText(DESC_COLUMN_INDEX, vehicleFileDescription);
                            }
                            // The member row carries its archive's entry, so checking it or
                            // opening it acts on the whole archive.
                            item2.setData(availableArchiveRecordingData);
                        }
                    }
                } else if (fileName.endsWith("png")) {
                    VehicleFileId vehicleFileId = new VehicleFileId(fileName);
                    Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
                    TableItem item = new TableItem(arctable, SWT.NONE);
                    Date arcFilerecordingDate =
                            RecordingUtils.getRecordingDate(availableArchiveRecordingData.getKey().getName());
                    item.setBackground(lightGreen);
                    item.setFont(textLabelFont);
                    item.setText(1, arcFilerecordingDate.toLocaleString());
                    item.setText(2, vehicleFileId.getToolType() + " - PNG");
                    item.setText(3, "");
                    item.setText(4, fileName.substring(0, fileName.indexOf('_')));
                    item.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
                    String description = availableArchiveRecordingData.getValue().getDescription();
                    item.setText(DESC_COLUMN_INDEX, description);
                    item.setText(CHECKBOX_COLUMN_INDEX, " "); // $NON-NLS-1$
                    item.setData(availableArchiveRecordingData);
                    setArchiveCheckedStates(availableArchiveRecordingData, Boolean.FALSE);
                }

            }
        } else {
            Font textLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
            TableItem item = new TableItem(arctable, SWT.NONE);
            item.setForeground(DESC_COLUMN_INDEX, theme.getColor(ThemeItem.APP_FG_COLOR));
            item.setText(DESC_COLUMN_INDEX, Translator.getMessage("no.files.to.display"));
            item.setFont(DESC_COLUMN_INDEX, textLabelFont);
            item.setText(CHECKBOX_COLUMN_INDEX, " "); // $NON-NLS-1$
            item.setData(null);
            item.setImage(CHECKBOX_COLUMN_INDEX, null);
        }
        // The colour was created here, so it is disposed once every row has been given it.
        lightGreen.dispose();
    }

    /**
     * Method which gets called when user selects "Open" button. Display the selected recording and close the current
     * playback file manager popup.
     */
    private void openRecordings() {
        PlaybackFileManagerEvent.setArchiveRecording(false);
        PlaybackFileManagerEvent.setRecordingFromArchive(false);
        selectedRecordingDataSet = getSelection();
        if (selectedRecordingDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else if (PlaybackFileManagerUtils.isSameToolType(selectedRecordingDataSet)) {
            // The event is built only after dispose. Once listeners are notified, the shared set
            // is cleared so the next popup reloads it.
            dispose();
            PlaybackFileManagerEvent playbackFileManagerEvent =
                    new PlaybackFileManagerEvent(this, selectedRecordingDataSet);
            PlaybackFileManagerEvent.notifyPlaybackFileChange(listeners, playbackFileManagerEvent);
            clearCurrentRecordings();
            listModified = false;
        } else {
            PlaybackFileManagerPopupHelper.showWarningToUserForMultiApplication(this);
            selectAllCheckBox(false);
        }
    }

    /**
     * Loads the recordings of the selected archive and notifies the listeners.
     */
    private void loadArchiveRecordingMetaVehicleFile() {
        String vehicleFileName = "";
        Map<String, String> infoDescriptionMap = new HashMap<>();
        URI uri = null;
        if (selectedArchiveRecordingData != null) {
            Set<RecordingMetaVehicleFile> allRecordingData = new TreeSet<>();
            String configFileExt = "";
            String infoFileExt = "";
            // Menu mode matches any extension ending in "json" or "info", so recordings of every
            // tool type are read. Otherwise the tool type's own extension pair is used.
            if (isHamberMenuFM()) {
                configFileExt = "json";
                infoFileExt = "info";
            } else {
                if (toolType == ToolType.CFR) {
                    configFileExt = ".cjson";
                    infoFileExt = ".cinfo";
                } else if (toolType == ToolType.DL) {
                    configFileExt = ".djson";
                    infoFileExt = ".dinfo";
                } else if (toolType == ToolType.PB) {
                    configFileExt = PB_CONFIG_FILE_EXT;
                    infoFileExt = PB_INFO_FILE_EXT;
                } else if (toolType == ToolType.MF) {
                    configFileExt = MM_CONFIG_FILE_EXT;
                    infoFileExt = MM_INFO_FILE_EXT;
                }
            }

            BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
            // For each file, the config file is handled before the info file. So a description is
            // found only when that recording's info file appeared earlier in the file list.
            for (File fileName : selectedArchiveRecordingData.getValue().getRecordingFiles()) {
                getConfigFileExt(infoDescriptionMap, allRecordingData, configFileExt, context, fileName);
                getInfoFileExt(infoDescriptionMap, infoFileExt, context, fileName);
            }
            // The archive and its recordings are remembered for the current archive tab before
            // listeners open them.
            FileManagerCurrentArchiveView.setCurrentArchive(selectedArchiveRecordingData, allRecordingData);
            PlaybackFileManagerEvent playbackFileManagerEvent = new PlaybackFileManagerEvent(this, allRecordingData);
            playbackFileManagerEvent.setSelectedRecordingFromArchive(null, selectedArchiveRecordingData);
            PlaybackFileManagerEvent.setArchiveRecording(true);
            PlaybackFileManagerEvent.setRecordingDataSetArch(allRecordingData);
            PlaybackFileManagerEvent.setIsHamburgerMenu(isHamberMenuFM());
            PlaybackFileManagerEvent.setFileManager(true);
            PlaybackFileManagerEvent.notifyPlaybackFileChange(listeners, playbackFileManagerEvent);
            PlaybackFileManagerEvent.setRecordingFromArchive(true);
            // Cleared after notifying, so a second open needs a new checkbox click.
            selectedArchiveRecordingData = null;
        }
    }

    /**
     * @param infoDescriptionMap
     * @param infoFileExt
     * @param context
     * @param fileName
     */
    private void getInfoFileExt(Map<String, String> infoDescriptionMap, String infoFileExt, BundleContext context,
            File fileName) {
        URI uri;
        if (fileName.getAbsolutePath().endsWith(infoFileExt)) {
            String infoFileName = fileName.getAbsolutePath().substring(fileName.getAbsolutePath().lastIndexOf('\\') + 1);
            String infoFileNameWithoutExtension =
                    infoFileName.substring(0, infoFileName.lastIndexOf('.'));
            uri = fileName.toURI();
            VehicleFileInfo vehicleFileInfo = null;
            try {
                vehicleFileInfo = RecordingUtils.getSerializer(context).readValue(new File(uri), VehicleFileInfo.class);
                infoDescriptionMap.put(infoFileNameWithoutExtension, vehicleFileInfo.getDescription());
            } catch (IOException e) {
                LOG.error("Unable to deserialize object from {}", uri, e);
            }
        }
    }

    /**
     * @param infoDescriptionMap
     * @param allRecordingData
     * @param configFileExt
     * @param context
     * @param fileName
     */
    private void getConfigFileExt(Map<String, String> infoDescriptionMap,
            Set<RecordingMetaVehicleFile> allRecordingData, String configFileExt, BundleContext context, File fileName) {
        String vehicleFileName;
        URI uri;
        String recordingDescription;
        if (fileName.getAbsolutePath().endsWith(configFileExt)) {
            vehicleFileName = fileName.getAbsolutePath().substring(fileName.getAbsolutePath().lastIndexOf('\\') + 1);
            uri = fileName.toURI();
            // The description is looked up by the config file's name without its extension.
            // Example: "X.djson" looks up "X".
            recordingDescription =
                    infoDescriptionMap.get(vehicleFileName.substring(0, vehicleFileName.lastIndexOf('.')));

            VehicleFileId vehicleFileId = new VehicleFileId(vehicleFileName);
            VehicleFile vehicleFile = new VehicleFile(vehicleFileId, recordingDescription);
            RecordingMetadata recordingMetadata = null;
            try {
                recordingMetadata = RecordingUtils.getSerializer(context).readValue(new File(uri), RecordingMetadata.class);
                RecordingMetaVehicleFile recData = new RecordingMetaVehicleFile(vehicleFile, recordingMetadata);
                // A recording is kept only when its recording file name contains "." plus the
                // tool's extension prefix, or when the tool type is NONE. If the prefix is "d", a
                // name containing ".djson" passes.
                if (recData.getMetaData().getRecordingFileName().contains("." + toolType.getExtensionPrefix())
                        || toolType.equals(ToolType.NONE)) {
                    allRecordingData.add(recData);
                }
            } catch (IOException e) {
                LOG.error("Unable to deserialize object from {}", uri, e);
            }
        }
    }

    /**
     * Method which gets called when user selects "Open" button. Display the selected recording and close the current
     * playback file manager popup.
     */
    private void openArchives() {
        selectedArchiveDataSet = getArchiveSelection();
        if (selectedArchiveDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else {
            String fileName = "";
            for (File archiveFile : selectedArchiveDataSet) {
                fileName = archiveFile.getName();
            }
            // For an archive, the map and states are dropped, the shared set is cleared and the
            // popup closes before loading. If a recording is already open, the user is only told
            // to close its tab. A "png" file opens the screen capture viewer instead.
            if (fileName.endsWith("arc")) {
                availableArchiveRecordingDataMap = null;
                archiveCheckedStates = null;
                clearCurrentRecordings();
                dispose();
                if (PlaybackFileManagerUtils.getRecordingOpenState()) {
                    String[] messages =
                            new String[] {"close.playback.tab.to.open.recording"};
                    PlaybackFileManagerPopupHelper.displayPopup("open.recording", messages, this);
                } else {
                    loadArchiveRecordingMetaVehicleFile();
                }
            } else if (fileName.endsWith("png")) {
                openScreenCapturePopup();
            }
        }
    }

    /**
     * Export the selected recordings
     */
    private void exportRecordings() {
        Shell shell = getShell();
        selectedRecordingDataSet = getSelection();
        if (selectedRecordingDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else {
            if (!PlaybackFileManagerUtils.exportPlaybackFiles(selectedRecordingDataSet, shell)) {
                String[] failureMessages = new String[] {"playback.file.manager.exporting.recording.failed"}; //$NON-NLS-1$
                PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this); //$NON-NLS-1$
            }
        }
    }

    /**
     * Export the selected archives
     */
    private void exportArchives() {
        Shell shell = getShell();
        selectedArchiveDataSet = getArchiveSelection();
        if (selectedArchiveDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else {
            LOG.warn("Export button is currently disabled");
            if (!PlaybackFileManagerUtils.exportArchives(selectedArchiveDataSet, shell, selectedArchiveRecordingData)) {
                String[] failureMessages = new String[] {"playback.file.manager.exporting.recording.failed"}; //$NON-NLS-1$
                PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this); //$NON-NLS-1$
            }
        }
    }

    /**
     * Import the recordings.
     */
    private void importRecordings() {
        Shell shell = getShell();
        if (table.getItems().length == 0) {
            ImportState vinMatch = PlaybackFileManagerUtils.importPlaybackFiles(shell);
            String[] messages = new String[] {""};
            switch (vinMatch) {
            case FILES_FROM_CURRENT_VIN:
            case IMPORT_FROM_VEHICLE_SCREEN:
                listModified = true;
                refreshTableContent();
                NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.file.import"),
                        "\n" + Translator.getMessage("import.complete"), 600, 120);
                break;
            // Files for another VIN refresh the table and then try to leave for vehicle selection.
            // That step acts only when setHmiApplication was called.
            case FILES_FROM_DIFFERENT_VIN:
                refreshTableContent();
                switchToVehicleSelectionScreen();
                NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.file.import"),
                        "\n" + Translator.getMessage("import.complete"), 600, 120);
                break;
            case INVALID_ZIP:
                messages[0] = "fdt.file.import.invalid.zip";
                PlaybackFileManagerPopupHelper.displayFMPopup(messages, this);
                break;
            case NO_NEW_FILES:
                messages[0] = "fdt.file.import.no.new.files";
                PlaybackFileManagerPopupHelper.displayFMPopup(messages, this);
                break;
            default:
                break;
            }

        } else {
            NotifierDialogPopup.notifyMain(Translator.getMessage("archive.current.recordings"),
                    "\n" + Translator.getMessage("import.requires.empty.current.tab"), 600, 120);
        }
    }

    /**
     * Import the Archive recordings.
     */
    private void importArchiveRecordings() {
        Shell shell = getShell();
        if (table.getItems().length == 0) {
            ImportState vinMatch = PlaybackFileManagerUtils.importArchiveFiles(shell);
            String[] messages = new String[] {""};
            switch (vinMatch) {
            case FILES_FROM_CURRENT_VIN:
            case IMPORT_FROM_VEHICLE_SCREEN:
                listModified = true;
                refreshTableContent();
                NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.file.import"),
                        "\n" + Translator.getMessage("import.complete"), 600, 120);
                break;
            case FILES_FROM_DIFFERENT_VIN:
                refreshTableContent();
                switchToVehicleSelectionScreen();
                NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.file.import"),
                        "\n" + Translator.getMessage("import.complete"), 600, 120);
                break;
            case INVALID_ZIP:
                messages[0] = "fdt.file.import.invalid.zip";
                PlaybackFileManagerPopupHelper.displayFMPopup(messages, this);
                break;
            case NO_NEW_FILES:
                messages[0] = "fdt.file.import.no.new.files";
                PlaybackFileManagerPopupHelper.displayFMPopup(messages, this);
                break;
            default:
                break;
            }

        } else {
            NotifierDialogPopup.notifyMain(Translator.getMessage("archive.current.recordings"),
                    "\n" + Translator.getMessage("import.requires.empty.current.tab"), 600, 120);
            // By precedence this reads !menu || ((menu && !anyAppRunning) && !toolRunning).
            if (!isHamberMenuFM()
                    || (isHamberMenuFM() && !PlaybackFileManagerUtils.checkAnyApplicationRunning()) && !GenericPlaybackStatusHelper.isToolRunning()) {
                tabBar.setSelection(tabBar.findTab(currentTabView));
                fileManagerTabState = FileManagerTabState.CURRENT;
            }
        }

    }

    /**
     * Archive(Save all files zipped up) files which are selected from File List Screen
     */
    private boolean archiveRecordings(final String description) {
        Set<RecordingMetaVehicleFile> selectedRecordingData = getSelection();
        isArchived = true;
        // A fresh map drops every check. An empty or mixed selection returns false, so the user
        // has to re-check before trying again.
        checkedStates = new HashMap<>();
        if (selectedRecordingData.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
            return false;
        } else if (!PlaybackFileManagerUtils.isSameToolType(selectedRecordingData)) {
            PlaybackFileManagerPopupHelper.showWarningToUserForMultiApplication(this);
            selectAllCheckBox(false);
            return false;
        } else {
            // VINs are the file-name text before the first "_". The TreeSet keeps each VIN once,
            // and one archive metadata entry is saved per VIN.
            Set<String> vins = new TreeSet<>();
            for (RecordingMetaVehicleFile recFile : selectedRecordingData) {
                String[] splitString = recFile.getVehicleFile().getVehicleFileId().getFileName().split("_");
                if (splitString.length > 0) {
                    vins.add(splitString[0]);
                }
            }

            File recordingDirectory = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

            for (String vin : vins) {
                List<File> files = new ArrayList<>();

                for (RecordingMetaVehicleFile recFile : selectedRecordingData) {
                    // The base name is the text before the first dot. For
                    // "ABC_20200101_120000_REC3.djson" the files listed are
                    // "ABC_20200101_120000_REC3" with .djson, .dsav, .drec, .direc and .dinfo in
                    // the recording directory. Recordings that the utils class as fake are
                    // skipped.
                    String[] fileName = recFile.getVehicleFile().getVehicleFileId().getFileName().split("\\.");
                    if (fileName.length > 0
                            && !PlaybackFileManagerUtils.isFakeFile(recFile.getMetaData().getRecordingFileName())
                            && !PlaybackFileManagerUtils.isFakeFileCFR(recFile.getMetaData().getRecordingFileName())) {
                        // The recording's own tool type picks its extensions; the popup's tool
                        // type, which filters the table, is left as it was.
                        ToolType toolType = recFile.getVehicleFile().getVehicleFileId().getToolType();
                        // CFR and DL recordings add five files each, PB and MF four. An unknown
                        // prefix is only logged.
                        switch (toolType.getExtensionPrefix()) {
                        case "c":
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".cjson"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".csav"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".crec"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".cdtc"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".cinfo"));
                            break;
                        case "d":
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".djson"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".dsav"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".drec"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".direc"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".dinfo"));
                            break;
                        case "p":
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".pjson"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".psav"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".prec"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + PB_INFO_FILE_EXT));
                            break;
                        case "m":
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".mjson"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".msav"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + ".mrec"));
                            files.add(new File(recordingDirectory + "/" + fileName[0] + MM_INFO_FILE_EXT));
                            break;
                        default:
                            LOG.error("++++++ Unknown ToolType ++++");
                        }
                    }
                }

                // No metadata is saved for a VIN when nothing was collected.
                if (!files.isEmpty()) {
                    CommandUtil.invokeCommand(
                            new SaveRecordingArchiveMetadata(new ArchiveRecordingInfo(vin, description, files)));
                }
            }
            // Set List Modified
            listModified = true;
            // The archived recordings are removed from the shared set. refreshTableContent, seeing
            // isArchived, redraws from that set instead of reloading.
            updateCurrentRecordings(selectedRecordingData);
            refreshTableContent();
            PlaybackFileManagerPopupHelper.showArchivedPopup(this);
            return true;
        }
    }

    /**
     * Only acts when an application was injected. It then passes the imported VIN on for
     * auto-fill, closes the popup and stops the tool of the last running application.
     */
    public void switchToVehicleSelectionScreen() {
        String toolid = "";
        if (hmiApplication != null) {
            hmiApplication.setAutoPopulateVin(PlaybackFileManagerUtils.getImportedVin());
            dispose();
            @SuppressWarnings("unchecked")
            List<Application> runningApplications =
                    CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
            if (!runningApplications.isEmpty()) {
                for (Application application : runningApplications) {
                    toolid = application.getProcUid(); // Assumption--Only one tool will be opened so only last one will
                                                       // be stored
                }
            }
            // With no running applications, toolid stays empty and that empty uid is what gets
            // looked up.
            Tool tool = ToolboxUtils.getToolfromProcUid(toolid);
            ToolboxManagerSingleton.getInstance().stopTool(tool);
        }
    }

    /**
     * @param hmiApplication
     *            the hmiApplication to set
     */
    public void setHmiApplication(final HmiApplication hmiApplication) {
        this.hmiApplication = hmiApplication;
    }

    /**
     * Method which gets called when user selects "send to ford" button.
     */
    private void sendRecordings() {
        // create send to ford event to be observed by the application tool
        selectedRecordingDataSet = getSelection();
        // Nothing is sent when the connection check fails. The busy screen is closed before the
        // result is shown.
        if (selectedRecordingDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else {
            if (PlaybackFileManagerUtils.getFordConnection(this)) {
                boolean sent = PlaybackFileManagerUtils.sendPlaybackFiles(selectedRecordingDataSet, this);
                closeBusyScreen();
                if (!sent) {
                    String[] failureMessages =
                            new String[] {"playback.file.manager.send.recording.failed"};
                    PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this);
                } else {
                    if (!table.isDisposed()) {
                        boolean longTimeout = false;
                        // A longer notifier timeout is used when any sent recording has signals
                        // that checkForVCMMSignals matches. The search stops at the first match.
                        for (RecordingMetaVehicleFile recordingMetaFile : selectedRecordingDataSet) {
                            if (PlaybackFileManagerUtils.checkForVCMMSignals(recordingMetaFile
                                    .getMetaData().getLiveDisplayConfiguration()
                                    .getSignalLiveDisplayConfigurations())) {
                                longTimeout = true;
                                break;
                            }
                        }
                        PlaybackFileManagerUtils.delayNotifierPopupTimeout(longTimeout);
                        NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.send.to.ford"),
                                Translator.getMessage("upload.Complete"));
                        selectAllCheckBox(false);
                    }
                }
            }
        }
    }

    /**
     * closing existing busy screen during upload
     */
    private void closeBusyScreen() {
        // Runs on the UI thread, since the send may have opened busy screens from there.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().closeAllBusyScreens();
            }
        });

    }

    /**
     * Method which gets called when user selects "send to ford" button.
     */
    private void sendArchives() {
        // create send to ford event to be observed by the application tool
        selectedArchiveDataSet = getArchiveSelection();
        // After a successful send, the last clicked archive's config files are read only to decide
        // the notifier timeout. Files that fail to read are logged and skipped.
        if (selectedArchiveDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else {
            if (PlaybackFileManagerUtils.getFordConnection(this)) {
                boolean sent = PlaybackFileManagerUtils.sendArchiveFiles(selectedArchiveDataSet,
                        selectedArchiveRecordingData, this);
                closeBusyScreen();
                if (!sent) {
                    String[] failureMessages = new String[] {"playback.file.manager.send.recording.failed"};
                    PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this);
                } else {
                    if (!table.isDisposed()) {
                        boolean longTimeout = false;
                        String vehicleFileName = "";
                        URI uri = null;
                        if (selectedArchiveRecordingData != null) {
                            Set<RecordingMetaVehicleFile> allRecordingData = new TreeSet<>();
                            String configFileExt = "";
                            // Menu mode matches every "json" file, DL matches ".djson", and other
                            // tool types keep the initial value.
                            if (isHamberMenuFM()) {
                                configFileExt = "json";
                            } else {
                                if (toolType == ToolType.DL) {
                                    configFileExt = ".djson";
                                }
                            }

                            for (File fileName : selectedArchiveRecordingData.getValue().getRecordingFiles()) {
                                if (fileName.getAbsolutePath().endsWith(configFileExt)) {
                                    vehicleFileName = fileName.getAbsolutePath()
                                            .substring(fileName.getAbsolutePath().lastIndexOf('\\') + 1);
                                    uri = fileName.toURI();
                                    VehicleFileId vehicleFileId = new VehicleFileId(vehicleFileName);
                                    VehicleFile vehicleFile = new VehicleFile(vehicleFileId, ARCHIVE_DESCRIPTION);
                                    RecordingMetadata recordingMetadata = null;
                                    BundleContext context =
                                            FrameworkUtil.getBundle(Activator.class).getBundleContext();
                                    try {
                                        recordingMetadata = RecordingUtils.getSerializer(context).readValue(
                                                new File(uri), RecordingMetadata.class);
                                        RecordingMetaVehicleFile recData =
                                                new RecordingMetaVehicleFile(vehicleFile, recordingMetadata);
                                        allRecordingData.add(recData);
                                        // Rescans every recording collected so far after each add
                                        // and stops at the first signal match.
                                        for (RecordingMetaVehicleFile recordingMetaFile : allRecordingData) {
                                            if (PlaybackFileManagerUtils.checkForVCMMSignals(recordingMetaFile.getMetaData()
                                                    .getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations())) {
                                                longTimeout = true;
                                                break;
                                            }
                                        }
                                    } catch (IOException e) {
                                        LOG.error("Unable to deserialize object from {}", uri, e);
                                    }
                                }
                            }
                            PlaybackFileManagerUtils.delayNotifierPopupTimeout(longTimeout);
                        }
                        NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.send.to.ford"),
                                Translator.getMessage("upload.Complete"));
                        selectAllCheckBox(false);
                    }
                }
            }
        }
    }

    /**
     * On click of delete button with 'ARC' file selecyed, archive files get removed
     */
    private void deleteArchives() {
        // After confirmation, each archive's listed member files are renamed with "_" appended,
        // and then the archive itself is renamed the same way. A renamed name no longer ends in
        // "arc", so populateArcTable builds no row for it.
        selectedArchiveDataSet = getArchiveSelection();
        if (selectedArchiveDataSet.isEmpty()) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
        } else {
            String[] messages = new String[] {"playback.confirm.delete"};
            SimplePopup confirmPopup = new SimplePopup("playback.confirm.delete.title", messages, "fdt.cancel",
                    "fdt.ok");
            confirmPopup.setParentBasePopup(this);
            confirmPopup.doModal();
            int response = confirmPopup.getUserSelection();
            // Any other response leaves the files untouched.
            if (response == 64) { // user confirmed
                File archiveDirectory = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
                for (File file : selectedArchiveDataSet) {
                    // Only ".arc" files are read for members. A png archive entry is just renamed.
                    if (file.getName().contains(".arc")) {
                        BufferedReader bufferedReader = null;
                        try {
                            // Read the archive file line by line
                            bufferedReader = new BufferedReader(
                                    new InputStreamReader(new FileInputStream(file), "UTF8"));
                            String line;
                            File subFile = null;

                            // read all the lines of the archive
                            while ((line = bufferedReader.readLine()) != null) {
                                // extract the names of the files inside each archive
                                subFile = new File(archiveDirectory.getAbsolutePath() + "/" + line);

                                // Each line is joined to the archive directory. A line that
                                // resolves outside that directory, for example "../x", is logged
                                // and skipped.
                                if (!isInsideDirectory(archiveDirectory, subFile)) {
                                    LOG.error("File Manager: archive entry outside the archive directory; {}", line);
                                    continue;
                                }

                                // Missing members are skipped silently. A failed rename is logged
                                // and does not stop the loop.
                                if (subFile.exists()) {
                                    // mark the sub-file as deleted by renaming it
                                    File renamedFile = new File(subFile + "_");
                                    if (!subFile.renameTo(renamedFile)) {
                                        LOG.error("File Manager: unable to delete sub File from archive; {}",
                                                subFile.getName());
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // An IOException, including one from isInsideDirectory, ends reading
                            // this archive. The archive file itself is still renamed below.
                            LOG.error("Unable to pull line from archive file {}", e);
                        } finally {
                            try {
                                if (bufferedReader != null) {
                                    bufferedReader.close();
                                }
                            } catch (IOException | NullPointerException e) {
                                LOG.debug("Failed closing the archive file");
                            }
                        }
                    }

                    // Mark the archive as deleted by renaming it
                    File renamedArcFile = new File(file + "_");
                    // The archive's own failed rename is the only failure shown to the user.
                    if (!file.renameTo(renamedArcFile)) {
                        String[] failureMessages = new String[] {"playback.file.manager.delete.files.failed"};
                        PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages,
                                this);
                    }
                }
                // Update the archive listing
                refreshTableContent();
                // Set after the refresh, so closing the popup reports the change.
                listModified = true;
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The trailing separator stops
     * a sibling with a shared prefix, such as "/data/archive2" against "/data/archive", from
     * counting as inside. Throws IOException when a path cannot be resolved.
     */
    private static boolean isInsideDirectory(final File directory, final File file) throws IOException {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Deletes the selected recordings, or all current recordings in archive-only mode.
     *
     * @param isArchiving
     *            whether the recordings are deleted after being archived
     */
    private boolean deleteRecordings(final boolean isArchiving) {
        // Archive-only mode deletes every recording of this tool, or of all tools when the type is
        // NONE, instead of the checked ones.
        if (archiveOnlyMode) {
            selectedRecordingDataSet = RecordingUtils.getAvailableRecordingData(
                    this.toolType.equals(ToolType.NONE) ? null : toolType, true);
        } else {
            selectedRecordingDataSet = getSelection();
        }
        if (selectedRecordingDataSet.isEmpty() && !archiveOnlyMode) {
            PlaybackFileManagerPopupHelper.showWarningToUser(this);
            return false;
        } else {
            // When archiving is enabled and the deletion follows archiving, files are removed
            // without confirmation, and the table and shared set are not updated.
            if (showArchive && isArchiving) {
                if (!PlaybackFileManagerUtils.deletePlaybackFiles(selectedRecordingDataSet)) {
                    String[] failureMessages = new String[] {"playback.file.manager.delete.files.failed"};
                    PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this);
                }
                return true;
            }
            String[] messages = new String[] {"playback.confirm.delete"};
            SimplePopup confirmPopup = new SimplePopup("playback.confirm.delete.title", messages, "fdt.cancel",
                    "fdt.ok");
            confirmPopup.setParentBasePopup(this);
            confirmPopup.doModal();
            int response = confirmPopup.getUserSelection();
            // A confirmed delete updates the shared set and the table even if some files failed to
            // delete.
            if (response == 64) { // user confirmed

                if (!PlaybackFileManagerUtils.deletePlaybackFiles(selectedRecordingDataSet)) {
                    String[] failureMessages = new String[] {"playback.file.manager.delete.files.failed"};
                    PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this);
                }
                listModified = true;
                updateCurrentRecordings(selectedRecordingDataSet);
                refreshTableContent();
                return true;
            }
            return false;
        }
    }

    /**
     * Counts equal means everything was selected: the set is replaced with an empty one and the
     * archive-recording flag is raised. Otherwise only the selected entries are removed.
     */
    private void updateCurrentRecordings(final Set<RecordingMetaVehicleFile> selectedRecordingData) {
        if (selectedRecordingData.size() == availableRecordingDataSet.size()) {
            PlaybackFileManagerEvent.setArchiveRecording(true);
            setAvailableRecordingDataSet(new HashSet<RecordingMetaVehicleFile>());
        } else {
            availableRecordingDataSet.removeAll(selectedRecordingData);
        }
    }

    /**
     * Nulling the static set makes the next constructor reload it from disk.
     */
    private void clearCurrentRecordings() {
        selectedRecordingDataSet = null;
        setAvailableRecordingDataSet(null);
        checkedStates = new HashMap<>();
    }

    /**
     * Recover the selected files.
     */
    private void recoverFiles() {
        // Uses the active shell as parent for the recover dialogs. Tables are refreshed on both
        // success and failure.
        Shell shell = getDisplay().getActiveShell();
        if (PlaybackFileManagerUtils.recoverPlaybackFiles(shell, toolType)) {
            listModified = true;
            refreshTableContent();
            // When a file was picked, the utils flag is reset. Otherwise, in menu mode,
            // recoverPopup moves focus to the archive tab, when that tab is shown.
            if (PlaybackFileManagerUtils.isFileSelected()) {
                PlaybackFileManagerUtils.setFileSelected(false);
            } else {
                recoverPopup();
            }
        } else {
            String[] failureMessages = new String[] {"playback.file.manager.recover.files.failed"};
            PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this);
            refreshTableContent();
        }
    }

    /**
     * on Succesfull popup show only when call in case of Hamburger Menu Flow
     */
    private void recoverPopup() {
        // Only in menu mode: shows the recover result popup and moves focus to the archive tab
        // when it exists, then resets the utils archive-focus flag.
        if (isHamberMenuFM()) {
            PlaybackFileManagerUtils.checkingRecoverPopup();
            if (showArchive) {
                tabBar.setSelection(tabBar.findTab(archiveTabView));
                fileManagerTabState = FileManagerTabState.ARCHIVE;
            }
            PlaybackFileManagerUtils.setArchiveFocus(false);
        }
    }

    /**
     * Recover the selected archive files.
     */
    private void recoverArchives() {
        // A success only marks the list as modified. The refresh runs either way so the tables
        // match the disk.
        Shell shell = getDisplay().getActiveShell();
        if (PlaybackFileManagerUtils.recoverArchiveFiles(shell, toolType, isMenuItem)) {
            listModified = true;
        } else {
            String[] failureMessages = new String[] {"playback.file.manager.recover.files.failed"}; //$NON-NLS-1$
            PlaybackFileManagerPopupHelper.displayPopup("playback.file.manager.popup.title", failureMessages, this); //$NON-NLS-1$
        }
        refreshTableContent();
    }

    /**
     * At 100% scale the fixed widths are 210, 120, 70, 160 and 60, a total of 620. A client width
     * of 1000 leaves 380 for the description column.
     */
    private void resizeTableColumns() {
        Rectangle clientRect = table.getClientArea();
        int dateColumnWidth = DisplayScaling.scaleToDpiX(210);
        int typeColumnWidth = DisplayScaling.scaleToDpiX(120);
        int sequenceColumnWidth = DisplayScaling.scaleToDpiX(70);
        int vinColumnWidth = DisplayScaling.scaleToDpiX(160);
        int checkboxColumnWidth = DisplayScaling.scaleToDpiX(DEFAULT_CHECKBOX_WIDTH + 42);
        int descColumnWidth = clientRect.width
                - (dateColumnWidth + typeColumnWidth + sequenceColumnWidth + vinColumnWidth + checkboxColumnWidth);

        dummyColumn.setWidth(0);
        checkBoxColumn.setWidth(checkboxColumnWidth);
        dateColumn.setWidth(dateColumnWidth);
        typeColumn.setWidth(typeColumnWidth);
        sequenceColumn.setWidth(sequenceColumnWidth);
        vinColumn.setWidth(vinColumnWidth);
        descColumn.setWidth(descColumnWidth);

    }

    /**
     * @param e
     */
    private void arctablePaintItemEvent(final Event e) {
        // Draws only in the checkbox column and only on rows whose rec number cell (index 3) is
        // empty, which are the archive header rows, png rows and the placeholder. Member rows get
        // no checkbox.
        if (e.index == CHECKBOX_COLUMN_INDEX) {
            TableItem tableItem = (TableItem) e.item;
            if (tableItem.getText(3).isEmpty()) {
                @SuppressWarnings("unchecked")
                Map.Entry<File, ArchiveRecordingInfo> archiveRecordData =
                        (Map.Entry<File, ArchiveRecordingInfo>) tableItem.getData();
                Image tmpImage = getArchiveCheckedStates(archiveRecordData) ? checkedIconImage : uncheckedIconImage;

                int tmpWidth = arctable.getColumn(e.index).getWidth();
                int tmpHeight = tableItem.getBounds().height;
                int tmpX = tmpImage.getBounds().width;
                // Centres the image in the cell. Example: a column 60 wide and an 18-pixel image
                // give 60/2 - 18/2 = 21 from the cell's x. A negative or zero offset falls back to
                // the cell's origin.
                tmpX = tmpWidth / 2 - tmpX / 2;
                int tmpY = tmpImage.getBounds().height;
                tmpY = tmpHeight / 2 - tmpY / 2;

                tmpX = tmpX <= 0 ? e.x : tmpX + e.x;
                tmpY = tmpY <= 0 ? e.y : tmpY + e.y;

                e.gc.drawImage(tmpImage, tmpX, tmpY);
                images.add(tmpImage);
            }
        }
    }

    /**
     * Width is taken from the current table's client area. The description gets the width minus
     * 210, 120, 70 and 60 at 100% scale and a further 200. The VIN width is not subtracted.
     * Example: 1000 gives 340.
     */
    private void resizeArchiveTableColumns() {
        Rectangle clientRect = table.getClientArea();
        int dateColumnWidth = DisplayScaling.scaleToDpiX(210);
        int typeColumnWidth = DisplayScaling.scaleToDpiX(120);
        int sequenceColumnWidth = DisplayScaling.scaleToDpiX(70);
        int vinColumnWidth = DisplayScaling.scaleToDpiX(160);
        int checkboxColumnWidth = DisplayScaling.scaleToDpiX(DEFAULT_CHECKBOX_WIDTH + 42);
        int descColumnWidth =
                clientRect.width - (dateColumnWidth + typeColumnWidth + sequenceColumnWidth + checkboxColumnWidth) - 200;

        archivedummyColumn.setWidth(0);
        archivecheckBoxColumn.setWidth(checkboxColumnWidth);
        archivedateColumn.setWidth(dateColumnWidth);
        archivetypeColumn.setWidth(typeColumnWidth);
        archivesequenceColumn.setWidth(sequenceColumnWidth);
        archivevinColumn.setWidth(vinColumnWidth);
        archivedescColumn.setWidth(descColumnWidth);

    }

    /**
     * Adds the passed listener to the collection of listeners
     *
     * @param listener
     */
    public void addPlaybackManagerListener(final PlaybackFileManagerListener listener) {
        // Listeners are called in the order they were added. Adding the same listener twice makes
        // it be called twice.
        listeners.add(listener);
    }

    /**
     * Removes the passed listener to the collection of listeners
     *
     * @param listener
     */
    public void removePlaybackManagerListener(final PlaybackFileManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return collection of "PlaybackFileManagerListeners"
     */
    public List<PlaybackFileManagerListener> getPlaybackManagerListeners() {
        // Returns the live list, so changes made by a caller affect who gets notified.
        return listeners;
    }

    /**
     * @param e
     * @param tableObj
     * @param checkedStatesMap
     */
    void tablePaintItemEvent(final Event e, final Table tableObj, final Map<RecordingMetaVehicleFile, Boolean> checkedStatesMap) {
        // Same centring as the archive handler, using the given table and state map, and drawn 7
        // pixels further left. Rows with null data read as unchecked.
        if (e.index == CHECKBOX_COLUMN_INDEX) {
            TableItem tableItem = (TableItem) e.item;
            RecordingMetaVehicleFile recordingData = (RecordingMetaVehicleFile) tableItem.getData();
            Image tmpImage = getCheckedState(recordingData, checkedStatesMap) ? checkedIconImage : uncheckedIconImage;

            int tmpWidth = tableObj.getColumn(e.index).getWidth();
            int tmpHeight = tableItem.getBounds().height;
            int tmpX = tmpImage.getBounds().width;
            tmpX = tmpWidth / 2 - tmpX / 2;
            int tmpY = tmpImage.getBounds().height;
            tmpY = tmpHeight / 2 - tmpY / 2;

            tmpX = tmpX <= 0 ? e.x : tmpX + e.x;
            tmpY = tmpY <= 0 ? e.y : tmpY + e.y;

            e.gc.drawImage(tmpImage, tmpX - 7, tmpY);
            images.add(tmpImage);
        }
    }

    /**
     * For each file of the selected png entry, opens a modal screen capture viewer, after
     * disposing this popup.
     */
    private void openScreenCapturePopup() {
        for (File captureFile : selectedArchiveRecordingData.getValue().getRecordingFiles()) {
            ScreenCaptureOpen screenCaptureOpen = new ScreenCaptureOpen(ToolType.NONE, captureFile.toString());
            dispose();
            screenCaptureOpen.doModal();
        }
    }

    /**
     * @return the isMenuItem
     */
    public boolean isHamberMenuFM() {
        // Returns isMenuItem, the menu-mode flag.
        return isMenuItem;
    }

    /**
     * @param archiveRecordingLoaded
     *            the isArchiveRecordingLoaded to set
     */
    public static void isArchiveRecordingLoaded(final boolean archiveRecordingLoaded) {
        // Static setter despite its name. The next constructor reads the value.
        PlaybackFileManagerPopup.isArchiveRecordingLoaded = archiveRecordingLoaded;
    }

    /**
     * @param focusOnArchiveTab
     *            the focusArchiveTab to set
     */
    public static void focusArchiveTab(final boolean focusOnArchiveTab) {
        // Static focus request that the next constructor reads.
        focusArchiveTab = focusOnArchiveTab;
    }

    /**
     * @param listModified
     *            the listModified to set
     */
    protected void setListModified(final boolean listModified) {
        this.listModified = listModified;
    }

    /**
     * @return the isHighResRec
     */
    public static boolean isHighResRec() {
        return isHighResRec;
    }

    /**
     * @param highResRec
     *            the isHighResRec to set
     */
    public static void setHighResRec(final boolean highResRec) {
        isHighResRec = highResRec;
    }

    /**
     * Lets listeners release their measurement parser before the popup replaces the recordings
     * they show.
     */
    private void disposeMeasurementDataParser() {
        PlaybackFileManagerEvent playbackFileManagerEvent = new PlaybackFileManagerEvent(this);
        PlaybackFileManagerEvent.notifyToDisposeParser(listeners, playbackFileManagerEvent);
    }

    /**
     * @param dataSet
     *            the availableRecordingDataSet to set
     */
    public static void setAvailableRecordingDataSet(final Set<RecordingMetaVehicleFile> dataSet) {
        // Every new value, including null from clearCurrentRecordings, passes through
        // RecordingUtils' sorting before it becomes the shared set.
        PlaybackFileManagerPopup.availableRecordingDataSet = RecordingUtils.sortAvailableRecordingDataSet(dataSet);
    }
}
