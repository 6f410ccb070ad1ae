package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.livedisplay.InstrumentationSettingsUtil;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenUtil;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayVcmmHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsProperties;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsUpdateListener;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeId;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.ProbeChangeListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains table items of vcmm signals
 */
public class VCMMTable extends SignalSelectWidget implements ThemeEngineListener, SettingsUpdateListener,
        UnitChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(VCMMTable.class);

    /**
     * Default theme used to colour the description, scale, sample rate and probe editors when each
     * row is built; later theme changes reach only the table colours, through setTableColors.
     */
    protected Theme theme = null;

    /**
     * Static, so every instance shares it. populateVCMMTable overwrites it with 5 or 4, and
     * updateMeasurementUserDescription walks channels 1 up to this value, so it must match the row
     * count of the table whose descriptions are read.
     */
    private static int defaultMaxRow = 5;

    /** Column for channel Id */
    private TableColumn channelIdColumn;
    /** Column for vcmm probe */
    private TableColumn probeColumn;
    /** Column for user description */
    private TableColumn displayNameColumn;
    /** Column for vcmm scale */
    private TableColumn scaleColumn;
    /** Column for vcmm sample rate */
    private TableColumn sampleRateColumn;
    /** Column for vcmm settings */
    private TableColumn settingsColumn;
    /** Column for displaying checkbox images */
    private TableColumn checkBoxColumn;

    /** Column for channel Id */
    private SignalSelectTableColumn channelIdSelectColumn;
    /** Column for vcmm probe */
    private SignalSelectTableColumn probeSelectColumn;
    /** Column for user description */
    private SignalSelectTableColumn displayNameSelectColumn;
    /** Column for vcmm scale */
    private SignalSelectTableColumn scaleSelectColumn;
    /** Column for vcmm sample rate */
    private SignalSelectTableColumn sampleRateSelectColumn;
    /** Column for vcmm settings */
    private SignalSelectTableColumn settingsSelectColumn;
    /** Column for displaying checkbox images */
    private SignalSelectTableColumn checkBoxSelectColumn;

    /** Height of the divider row */
    private static final int ROW_DIVIDER_HEIGHT = 12;

    /** Background color for the table */
    private Color tableBgCol;

    /** Unselected row font color */
    private Color normalTableRowFgCol;

    /** Selected row background color */
    private Color selectedTableRowBgCol;

    /** Selected row font color */
    private Color selectedTableRowFgCol;

    /** This is used to indicate chosen or selected signals */
    protected Image uncheckedIconImage = null;

    /** This is used to indicate chosen or selected signals */
    protected Image checkedIconImage = null;

    /** This is used to indicate settings button in the column */
    protected Image settingsIconImage = null;

    /**
     * Base sizes before the relative DPI adjustment from ParameterSelectFontInformation is added;
     * the constructor clamps the results between the MIN and MAX constants below.
     */
    private static final int DEFAULT_FONT_HEIGHT = 10;

    private static final int DEFAULT_CHECKBOX_HEIGHT = 24;

    private static final int DEFAULT_CHECKBOX_WIDTH = 24;

    /**
     * Shared theme engine. This widget registers as its listener in the constructor and
     * deregisters in widgetDisposed, and it takes every table colour except the two property
     * colours from it.
     */
    private ThemeEngine themeEngine = null;

    /** Header above the table */
    protected VCMMTableHeader header;

    /**
     * Set through setPidUsageIndicator and passed to the add-selected-signals notification when a
     * checkbox is toggled; it stays null until a caller sets it.
     */
    private PidUsageIndicator pidUsageind = null;
    /**
     * Owned by this widget: built from PropertyManager in setTableColors, disposed before each
     * rebuild and in widgetDisposed. It fills the body of checked rows and is the channel-column
     * colour for signals that are not VMMSignal.
     */
    private Color selectedColor = null;

    /** Colours to alternate line colors for the table */
    private Color tableEvenColor;
    /**
     * Stripe colours for unchecked rows, chosen by row index parity. They are also used for the
     * manual channel, so that row never shows the checked colour or the probe colour.
     */
    private Color tableOddColor;
    /** Last selected row index of the table */
    private int lastSelectedItemIndex = -1;

    /** Border width */
    private int borderWidth = 3;
    /**
     * Unscaled width hint for the slider; the constructor scales it to the display DPI before use.
     */
    private static final int TABLE_SCROLL_BAR_WIDTH = 28;
    /** Slider to scroll the VCMM table */
    private Slider tableScrollBar = null;

    // Max and Min font and checkbox width launch parameters
    private static final int MAX_FONT_HEIGHT = 18;
    private static final int MIN_FONT_HEIGHT = 7;
    private static final int MAX_CHECKBOX_HEIGHT_WIDTH = 32;
    private static final int MIN_CHECKBOX_HEIGHT_WIDTH = 21;
    /**
     * resizeTableColumns makes the table columns wider than their header columns by these
     * separator widths, so the cell edges line up with the separators the header draws between its
     * titles.
     */
    private static final int SEPARATOR_WIDTH = 2;
    private static final int HALF_SEPARATOR_WIDTH = 1;
    /**
     * Holds only the most recently created settings button; each row's button is reached through
     * buttonEditorMap.
     */
    private ButtonWidget settingsButton;
    /**
     * Local cache of live display configuration per signal, keyed by a Signal rebuilt from the
     * diagnostic signal, its module and its parameters. updateSignalLiveDisplayConfiguration and
     * updateConfigMapWithRetrievedConfiguration fill it, the settings button and the description
     * update read it, and clearAllConfiguration empties it.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> configMap = new HashMap<Signal, SignalLiveDisplayConfiguration>();
    private VCMMProbeType vcmmProbetype[] = new VCMMProbeType[19];
    private final Map<String, ProbeId> probeMnemonicMap = new HashMap<String, ProbeId>();
    private String[] translatedProbeTypes;
    /**
     * Zero-based table column of the checkbox image. It is set to 7 because column 0 is the
     * zero-width placeholder and addColumns creates the channel, probe, description, scale, sample
     * rate, settings and checkbox columns as columns 1 to 7.
     */
    private int checkBoxColumnIndex;
    // Vcmm table declaration
    protected Table table;
    /**
     * Custom fonts from the theme engine at the clamped height: mainFont for header and table
     * text, and acronymFont, the bold one, for the channel labels. widgetDisposed disposes both.
     */
    private Font mainFont;
    private Font acronymFont;
    /**
     * A single StyleRange reused for every description box. setStyleRangeToTextBox rewrites its
     * start and length and passes it through the one-element styleRanges array, so all rows share
     * this one object.
     */
    private StyleRange styleRange;
    private StyleRange styleRanges[] = new StyleRange[1];
    /**
     * Sorted signal cache passed to the constructor; the rows are built from allHmiSignals, which
     * addHmiSignals fills from the same list.
     */
    private List<HmiSignal> hmiSignals;

    /**
     * The four editor maps are keyed by zero-based row index, so channel N uses key N-1.
     * populateVCMMTable gives every row one entry in each map, and this class never removes them,
     * so most lookups use the editor without a null check.
     */
    private final Map<Integer, TableEditor> comboEditorMap = new HashMap<Integer, TableEditor>();
    private final Map<Integer, TableEditor> textEditorMap = new HashMap<Integer, TableEditor>();
    private final Map<Integer, TableEditor> currentScaleEditorMap = new HashMap<Integer, TableEditor>();
    private final Map<Integer, TableEditor> currentSampleRateEditorMap = new HashMap<Integer, TableEditor>();
    /**
     * Translated watermark appended after a dash to a signal's description, as in
     * "description-watermark". Code that reads a description back finds the first dash and drops
     * the tail when that tail equals this text, ignoring case.
     */
    private final String instructionalText = Translator.getMessage("watermark.text");

    /**
     * Maps row index to settings button editor. Only rows filled by resetNewlyConnectedTableItem
     * get an entry, and removeSettingButton removes it, so a missing key means the row has no
     * button.
     */
    private final Map<Integer, TableEditor> buttonEditorMap = new HashMap<Integer, TableEditor>();
    /**
     * The VMMSignal subset of allHmiSignals, collected once in populateVCMMTable; it supplies the
     * probe combo items and every lookup by signal ID, probe or channel.
     */
    private final List<VMMSignal> vmmSignals = new ArrayList<VMMSignal>();
    /**
     * Only one settings popup is tracked. A click on any settings button while it is still open
     * disposes it instead of opening another.
     */
    private VcmmSettingsPopup vcmmSettingsPopup;
    /**
     * Last result of validateMeasurementConection; when the VcmmManager instance is null, the
     * previous value is kept.
     */
    private boolean connectionStatus = false;
    /**
     * Rows filled by resetNewlyConnectedTableItem. refreshVCMMTable removes each row it blanks,
     * and setComboSelection uses membership to decide whether a wrong probe choice returns to the
     * connected probe or to the blank entry.
     */
    private List<TableItem> autopopulatedTableItems = new ArrayList<TableItem>();
    /**
     * Probe combo items: "" at index 0, followed by the sorted signal IDs. Each call to
     * getProbeComboItems rebuilds it, and loops that look for a real probe start at index 1 to
     * skip the blank.
     */
    private String[] probeTypesArray;
    private List<MmProbeItem> connectedProbeItems = null;
    /**
     * Row the user last acted on through a scale or sample rate combo or a settings button. The
     * SettingsUpdateListener callbacks, and updateCurrentSettings in the description focus
     * handler, read the signal from this row, so it must be set before they run.
     */
    private TableItem selectedItem;
    private boolean notInParamSelect = true;
    private ProbeChangeListener prbListener;
    /**
     * One-based channel the user chose a probe for while the matching probe was not on that
     * channel, or -1 for none. That row is painted in stripe colours, its checkbox cannot be
     * toggled, and autoPopulatetableItem resets the value.
     */
    private int manualSelectedChannel = -1;
    /**
     * Signal chosen for manualSelectedChannel; autoPopulatetableItem clears it together with that
     * channel.
     */
    private VMMSignal manualVMMSignal = null;
    /**
     * Compared case-insensitively with a signal ID. For this signal, scales are rounded to whole
     * numbers and the settings popup uses minus the default high as its low.
     */
    public static final String PVT_PRESSURE = "PVT_PRESSURE";
    /**
     * Shown as the single, disabled scale entry of a DLC row.
     */
    private static final String NOT_SUPPORTED = "Not Supported";
    /**
     * Reflects the last unit change notification: false when the baton owner matched the process
     * UID checked in unitChangeNotification and the table was repopulated, true otherwise.
     */
    private boolean unitChangeEnabled = false;
    /**
     * Receives the probe-disconnected flag from the probe listener before the table is updated.
     */
    private LiveDisplayVcmmHelper liveDisplayVcmmHelper;
    /**
     * Overwritten for every row that is built, so after construction it refers to the description
     * box of the last row; widgetDisposed disposes it.
     */
    private StyledText text = null;

    /**
     * Always returns MAIN, so every comparison with MAIN in this class passes: row selection
     * colours, borders and checkbox toggling are always active.
     */
    public SignalSelectTable.TableType getVCMMTableType() {
        return SignalSelectTable.TableType.MAIN;
    }

    /**
     * The order of steps matters. addHmiSignals fills allHmiSignals before populateVCMMTable reads
     * it, the fonts exist before the header and table take them, and setTableColors and addColumns
     * run before populateVCMMTable, which uses the row foreground colours and writes into columns
     * 1 and 7.
     */
    public VCMMTable(Composite parent, int style, List<HmiSignal> hmiSignalSortedCache) {
        super(parent, style);
        theme = ThemeFactory.getDefaultTheme();
        this.hmiSignals = hmiSignalSortedCache;
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);
        // first add all hmi Signals
        addHmiSignals(hmiSignalSortedCache);

        // assign the font and checkbox width launch parameters according to the current dpi.
        int fontHeight = DEFAULT_FONT_HEIGHT + ParameterSelectFontInformation.getRelativeFontHeight();
        int checkboxheight = DEFAULT_CHECKBOX_HEIGHT + ParameterSelectFontInformation.getRelativecheckboxHeight();
        int checkboxwidth = DEFAULT_CHECKBOX_WIDTH + ParameterSelectFontInformation.getRelativecheckboxWidth();

        // Clamps the adjusted sizes: font height to 7..18 and checkbox sides to 21..32. For
        // example, a relative font height of -5 gives 10 - 5 = 5, raised to 7, and +10 gives 20,
        // lowered to 18.
        if (fontHeight <= MIN_FONT_HEIGHT) {
            fontHeight = MIN_FONT_HEIGHT;
        }

        if (checkboxheight <= MIN_CHECKBOX_HEIGHT_WIDTH) {
            checkboxheight = MIN_CHECKBOX_HEIGHT_WIDTH;
        }

        if (checkboxwidth <= MIN_CHECKBOX_HEIGHT_WIDTH) {
            checkboxwidth = MIN_CHECKBOX_HEIGHT_WIDTH;
        }

        if (fontHeight >= MAX_FONT_HEIGHT) {
            fontHeight = MAX_FONT_HEIGHT;
        }

        if (checkboxheight >= MAX_CHECKBOX_HEIGHT_WIDTH) {
            checkboxheight = MAX_CHECKBOX_HEIGHT_WIDTH;
        }

        if (checkboxwidth >= MAX_CHECKBOX_HEIGHT_WIDTH) {
            LOG.warn("checkboxwidth max limited to 32");
            checkboxwidth = MAX_CHECKBOX_HEIGHT_WIDTH;
        }

        // Scaling happens after clamping, so the limits apply to the unscaled sizes, not to the
        // DPI-scaled ones.
        checkboxwidth = DisplayScaling.scaleToDpiX(checkboxwidth);
        checkboxheight = DisplayScaling.scaleToDpiY(checkboxheight);

        this.createFonts(fontHeight);
        checkBoxColumnIndex = 7;
        // The three icons are owned by this widget and disposed in widgetDisposed.
        uncheckedIconImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-unchecked.png");

        checkedIconImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-checked.png");
        settingsIconImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-settings-alt3.png");

        // Two grid columns: the header spans both, the table fills the first, and the slider sits
        // in the narrow second column.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);
        this.header = new VCMMTableHeader(this, SWT.NONE, this);
        GridData gd = new GridData();

        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.BEGINNING;
        gd.horizontalSpan = 2;
        header.setLayoutData(gd);
        header.setFont(mainFont);

        // Create the list control
        table = new Table(this, SWT.FULL_SELECTION | SWT.NO_SCROLL);

        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;

        table.setLayoutData(gd);
        table.setFont(mainFont);

        // The table is created with SWT.NO_SCROLL, so this slider does the vertical scrolling;
        // vcmmtableScrollBarSelected uses its selection directly as the table's top row index.
        this.tableScrollBar = new Slider(this, SWT.VERTICAL);
        final Color systemWidgetBg = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        this.tableScrollBar.setBackground(systemWidgetBg);

        // One slider step moves the table by one row.
        tableScrollBar.setIncrement(1);

        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.END;
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = DisplayScaling.scaleToDpiX(TABLE_SCROLL_BAR_WIDTH);
        tableScrollBar.setLayoutData(gd);
        tableScrollBar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                vcmmtableScrollBarSelected();
            }
        });

        table.setToolTipText("");

        setTableColors();
        addColumns();
        // Builds the four or five rows and their editors; each row stays empty until a probe is
        // reported or chosen.
        populateVCMMTable(allHmiSignals);

        // MeasureItem sizes the rows to two lines plus dividers, and EraseItem paints every
        // background; PaintItem leaves drawing to the table.
        table.addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event e) {
                tableMeasureItemEvent(e);
            }
        });

        table.addListener(SWT.EraseItem, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                tableEraseItemEvent(e);
            }
        });

        table.addListener(SWT.PaintItem, new Listener() {
            @Override
            public void handleEvent(Event e) {
                tablePaintItemEvent(e);
            }
        });

        // A mouse-down anywhere on a row toggles that row's checked state through changeItemState,
        // not only a click in the checkbox column; clicks that land on the embedded editor
        // controls go to those controls instead.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onTableClick(e);
            }
        });

        // On resize, the column widths are recomputed from the new client width and the slider
        // range is recalculated without jumping back to the top.
        table.addControlListener(new ControlListener() {

            @Override
            public void controlMoved(ControlEvent e) {
            }

            @Override
            public void controlResized(ControlEvent e) {
                resizeTableColumns();
                updateTableScrollBar(false);
            }
        });

        // Releases fonts, owned colours, images and listeners when this composite is disposed.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                VCMMTable.this.widgetDisposed();
            }
        });

        // Initial slider setup; true also resets its selection to the first row.
        updateTableScrollBar(true);

        // Register for probe connect/Disconnect events
        registerForProbeChangeNotification();

        // Paired with the deregistration in widgetDisposed; unitChangeNotification is the
        // callback.
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    /**
     * Register to the probe connect/disconnect listener.
     */
    private void registerForProbeChangeNotification() {

        // The VcmmManager callbacks set the helper flag at once and hand their table work to
        // DisplayUtils.asyncExec, so the table widgets are touched on the UI thread.
        prbListener = new ProbeChangeListener() {

            @Override
            public void probeChangedConnect(long channelId) {
                LOG.info("Probe changed : Updating the vcmm table!");
                liveDisplayVcmmHelper.setProbeDisconnected(false);
                DisplayUtils.asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        // autoPopulatetableItem queues one more asyncExec, so the actual refresh
                        // runs in a later UI cycle than this runnable.
                        autoPopulatetableItem();
                    }
                });

            }

            @Override
            public void probeChangedDisconnect(final long channelId) {
                LOG.info("Probe changed : Updating the vcmm table!");
                liveDisplayVcmmHelper.setProbeDisconnected(true);
                DisplayUtils.asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        // Order matters. Listeners hear of the disconnect first. Then the
                        // disconnected channel's row is reset with PRB_NONE and no signal; if no
                        // signal matches, that row's probe combo gets the full item list and is
                        // enabled again. Last, the whole table is rebuilt from the probes still
                        // connected.
                        VCMMTableHelper.handleDisconnectProbe(getSignalSelectWidgetListeners(), vmmSignals, channelId, this);
                        resetNewlyConnectedTableItem((int) channelId, ProbeId.PRB_NONE, true, null);
                        autoPopulatetableItem();
                    }
                });

            }
        };

        // add listener
        VcmmManager.getInstance().addProbeChangeListener(prbListener);

        // remove listener on dispose
        addDisposeListener(new DisposeListener() {

            // Stops probe notifications from reaching a disposed table.
            @Override
            public void widgetDisposed(DisposeEvent event) {
                // remove listener
                if (prbListener != null) {
                    VcmmManager.getInstance().removeProbeChangeListener(prbListener);
                }

            }
        });
    }

    /**
     * Populate the vcmm table with the vcmm signals.
     * 
     * @param hmiSignals
     *            - signals from which the vcmm signals are taken
     */
    private void populateVCMMTable(List<HmiSignal> hmiSignals) {

        // Populate vcmmsignal list
        for (HmiSignal hmiSignal : hmiSignals) {
            // Only VMMSignal entries become candidates for the rows; other HmiSignal types in the
            // list are ignored.
            VMMSignal vmmSignal = null;
            if (hmiSignal instanceof VMMSignal) {
                vmmSignal = (VMMSignal) hmiSignal;
                vmmSignals.add(vmmSignal);
            }
        }

        // Five rows when DLC is enabled, with the fifth as the DLC channel, otherwise four; the
        // count goes into the static defaultMaxRow.
        if (VCMMTableHelper.isDLCEnabled()) {
            defaultMaxRow = 5;
        } else {
            defaultMaxRow = 4;
        }
        for (int i = 0; i < defaultMaxRow; i++) {
            new TableItem(table, SWT.NONE);
        }

        TableItem[] items = table.getItems();

        // Row i shows channel i+1; for example, row 0 gets the translated channel word followed by
        // " 1".
        for (int i = 0; i < items.length; i++) {
            int channelId = i + 1;
            String channelText = Translator.getMessage("vcmm.channel") + " " + String.valueOf(channelId);
            // setting the channel id as table rows
            items[i].setText(1, channelText);
            // The bold font is set for the whole row, not only for the channel cell.
            items[i].setFont(acronymFont);
            // adding probe channel id and compo box
            setProbeColumn(items, i);
            // adding description and text box
            setDisplayNameColumn(items, i);
            // adding scale and compo box
            setScaleColumn(items, i);
            // adding current sample rate and compo box
            setCurrentSampleRateColumn(items, i);
            // setting the checkbox images on the column
            items[i].setImage(checkBoxColumnIndex, uncheckedIconImage);

            // Newly created rows are normally not selected, so this usually picks the normal
            // foreground colour.
            boolean tableRowSelected = table.isSelected(i)
                    && (getVCMMTableType() == SignalSelectTable.TableType.MAIN);

            if (tableRowSelected) {

                items[i].setForeground(selectedTableRowFgCol);

            }

            else {

                items[i].setForeground(normalTableRowFgCol);

            }

        }
    }

    /**
     * Adds the Display Name Text column on the vcmm table
     * 
     * @param items
     *            - items to be added to the table on each line.
     * @param i
     *            - number of iteration
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void setDisplayNameColumn(final TableItem[] items, final int i) {
        // One StyledText per row in column 3, the description column, registered in textEditorMap
        // under the row index so other methods can fetch it by channel minus one.
        final TableEditor textBoxEditor = new TableEditor(table);

        final StyledText text = new StyledText(table, SWT.CENTER | SWT.BORDER | SWT.WRAP);
        this.text = text;

        text.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        text.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = DisplayScaling.scaleToDpiX(180);
        text.setLayoutData(gd);
        text.setText("");

        // Italic style in the popup foreground colour for the watermark tail; start and length are
        // placeholders that setStyleRangeToTextBox fills in.
        styleRange = new StyleRange(0, 0, theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1), null, SWT.ITALIC);

        textBoxEditor.horizontalAlignment = SWT.LEFT;
        textBoxEditor.verticalAlignment = SWT.CENTER;
        textBoxEditor.grabHorizontal = true;
        textBoxEditor.grabVertical = false;
        textBoxEditor.minimumHeight = DisplayScaling.scaleToDpiY(30);
        textBoxEditor.minimumWidth = text.getSize().x;

        textBoxEditor.setEditor(text, items[i], 3);
        textEditorMap.put(i, textBoxEditor);

        // Both focus handlers ignore rows with no bound signal.
        text.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent evt) {
                VMMSignal vmmSignal = (VMMSignal) items[i].getData();

                if (vmmSignal != null) {

                    // An empty box is refilled on focus loss with "description-watermark" in
                    // italics. For example, "Voltage" and watermark "W" give "Voltage-W", with
                    // "-W" italic from index 7.
                    if (text.getText().isEmpty()) {
                        String textContent = vmmSignal.getDescription() + "-" + instructionalText;
                        text.setText(textContent);
                        setStyleRangeToTextBox(text, textContent);

                    }
                    DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);

                    // Description changes are written only while the application view has a live
                    // display.
                    if (!text.getText().isEmpty() && appView.isLiveDisplayPresent()) {
                        int length = text.getText().length();
                        int index = text.getText().indexOf('-');
                        String userDescriptionText;
                        // Strips the watermark tail to get what the user entered: "Voltage-W"
                        // becomes "Voltage", while "Main-Line" stays as typed because "Line" is
                        // not the watermark.
                        userDescriptionText = (index != -1 && text.getText().substring(index + 1, length)
                                .equalsIgnoreCase(instructionalText)) ? text.getText().substring(0, index) : text
                                .getText();
                        String vmmSignalConfig;
                        vmmSignalConfig = VCMMTableHelper.getUserDescriptionText(vmmSignal, instructionalText);
                        // If the measurementSignalUserDescription is same as previous then ignore it.
                        if (userDescriptionText.compareToIgnoreCase(vmmSignalConfig) != 0) {
                            // Reached only when the text differs from the stored description
                            // ignoring case, so a change of letter case alone, such as "voltage"
                            // to "Voltage", writes nothing.
                            vmmSignal.setMeasurementSignalUserDescription(userDescriptionText);
                            // Pushes the signal's current sample rate, live sample rate and block
                            // size to the other signals that share channel settings through
                            // configMap. After that the row is refreshed, the instrumentation is
                            // reconfigured, and a live display already showing this signal is
                            // closed.
                            VCMMTableHelper.updateChannelSharedInstrumentationSettings(vmmSignal.getInstrumentationSettings()
                                    .getSampleRateAsSamplesPerSecond(), vmmSignal.getInstrumentationSettings()
                                    .getLiveSampleRateAsSamplesPerSecond(), vmmSignal.getInstrumentationSettings()
                                    .getVcmmBlockSize(), configMap, vmmSignals);
                            // while focus out action of the text field
                            // then call the update current settings
                            updateCurrentSettings(selectedItem, vmmSignal);
                            InstrumentationSettingsUtil.configureInstrumentationSettings(vmmSignal);
                            boolean isSignalActiveInLivedisplay = LiveDisplayScreenUtil.isSignalActiveInLivedisplay(
                                    vmmSignal, false);
                            if (isSignalActiveInLivedisplay) {
                                appView.closeExistingLiveDisplayScreen();
                            }

                        }

                    }

                    // Listeners re-evaluate the continue button, with false on focus loss and true
                    // on focus gain; the event is sent even when the text did not change.
                    SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, vmmSignal);

                    SignalSelectWidgetEvent.notifyUpdateContinueButton(getSignalSelectWidgetListeners(),
                            signalSelectWidgetEvent, false);
                }
            }

            @Override
            public void focusGained(FocusEvent evt) {

                VMMSignal vmmSignal = (VMMSignal) items[i].getData();

                if (vmmSignal != null) {
                    // Focus gain clears the box only while it still shows the generated text,
                    // which contains both the watermark and the stored description, so a typed
                    // description stays for editing.
                    if (text.getText().contains(instructionalText)
                            && text.getText().contains(vmmSignal.getMeasurementSignalUserDescription())) {
                        text.setText("");
                    }
                    SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, vmmSignal);
                    SignalSelectWidgetEvent.notifyUpdateContinueButton(getSignalSelectWidgetListeners(),
                            signalSelectWidgetEvent, true);
                }

            }
        });
    }

    /**
     * Sets the style range to the text box.
     * 
     * @param text
     * @param textContent
     */
    private void setStyleRangeToTextBox(StyledText text, final String textContent) {

        // Applies the italic range only when the text after the first dash equals the watermark,
        // ignoring case; otherwise the box keeps its existing style ranges. If the description
        // itself contains a dash, the tail after the first dash holds more than the watermark, so
        // no italic range is applied.
        int index = textContent.indexOf('-');
        int length = textContent.length();

        if (index != -1 && textContent.substring(index + 1, length).equalsIgnoreCase(instructionalText)) {

            // For "Voltage-W" the dash is at index 7, so start is 7 and length is 9 - 7 = 2,
            // covering "-W".
            styleRange.start = index;
            styleRange.length = textContent.length() - index;
            styleRanges[0] = styleRange;
            text.setStyleRanges(styleRanges);
        }
    }

    /**
     * Adds the current Scale combo box on the vcmm table
     * 
     * @param items
     *            - items to be added to the table on each line.
     * @param i
     *            - number of iteration
     */
    private void setScaleColumn(final TableItem[] items, final int i) {
        // Scale combo in column 4. Its items are the supported range strings. Its data, set in
        // resetNewlyConnectedTableItem, is the List<Double> of hardware ranges in the same order,
        // so a selection index maps straight to a range.
        final TableEditor currentScaleEditor = new TableEditor(table);
        final Combo scaleCombo = new Combo(table, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);

        scaleCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        scaleCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = DisplayScaling.scaleToDpiX(120);
        gd.heightHint = DisplayScaling.scaleToDpiY(30);
        scaleCombo.setLayoutData(gd);

        currentScaleEditor.horizontalAlignment = SWT.LEFT;
        currentScaleEditor.verticalAlignment = SWT.CENTER;
        currentScaleEditor.grabHorizontal = true;
        currentScaleEditor.grabVertical = false;
        currentScaleEditor.minimumHeight = scaleCombo.getSize().y;
        currentScaleEditor.minimumWidth = scaleCombo.getSize().x;

        currentScaleEditor.setEditor(scaleCombo, items[i], 4);
        currentScaleEditorMap.put(i, currentScaleEditor);

        scaleCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // selectedItem is set first because updateYRange, and updateCurrentSettings inside
                // confirmAndUpdateInstrSettings, read the signal from it.
                selectedItem = items[i];
                VMMSignal vmmSignal = (VMMSignal) selectedItem.getData();
                int selectionIndex = scaleCombo.getSelectionIndex();

                // Nothing happens for an unbound row or when no entry is selected.
                if (vmmSignal != null && selectionIndex != -1) {

                    @SuppressWarnings("unchecked")
                    final List<Double> rangeOptions = (List<Double>) scaleCombo.getData();

                    Double selectedHwRange = rangeOptions.get(selectionIndex);

                    InstrumentationSettings settings = vmmSignal.getInstrumentationSettings();
                    // The new Y maximum is the chosen hardware range in user units; the minimum is
                    // the signal's default display low.
                    final double maxValue = vmmSignal.convertValueMdxToUserUnits(selectedHwRange);
                    final double minValue = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                            .getDefaultDisplayRangeLow());

                    // set the selected hw range into Y range limits also, so that
                    // the Y-Limits also get override with this range
                    updateYRange(maxValue, minValue);

                    // Only the hardware range changes; the other settings are passed as they are.
                    // If confirmAndUpdateInstrSettings finds nothing different, it returns false
                    // and the combo text is rewritten to the current scale in the "+/- value
                    // units" form.
                    if (!confirmAndUpdateInstrSettings(selectedHwRange, settings.getSampleRateAsSamplesPerSecond(),
                            settings.getLiveSampleRateAsSamplesPerSecond(), settings.getSampleRateType(),
                            settings.getVcmmBlockSize(), vmmSignal, null)) {
                        e.doit = false;
                        scaleCombo.setText("+/- " + getScaleValue(vmmSignal) + " " + vmmSignal.getLiteralFormatUnits());
                    }
                }
            }
        });
    }

    /**
     * Adds the current sample rate combo box on the vcmm table
     * 
     * @param items
     *            - items to be added to the table on each line.
     * @param i
     *            - number of iteration
     */
    private void setCurrentSampleRateColumn(final TableItem[] items, final int i) {
        // Sample rate combo in column 5. It listens for modify rather than selection, so setText
        // calls elsewhere, such as in resetNewlyConnectedTableItem and updateCurrentSettings, also
        // reach this handler whenever the row holds a signal.
        final TableEditor sampleRateEditor = new TableEditor(table);
        final Combo srCombo = new Combo(table, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);

        srCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        srCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = DisplayScaling.scaleToDpiX(130);
        gd.heightHint = DisplayScaling.scaleToDpiY(30);
        srCombo.setLayoutData(gd);

        sampleRateEditor.horizontalAlignment = SWT.LEFT;
        sampleRateEditor.verticalAlignment = SWT.CENTER;
        sampleRateEditor.grabHorizontal = true;
        sampleRateEditor.grabVertical = false;
        sampleRateEditor.minimumHeight = srCombo.getSize().y;
        sampleRateEditor.minimumWidth = srCombo.getSize().x;

        sampleRateEditor.setEditor(srCombo, items[i], 5);

        currentSampleRateEditorMap.put(i, sampleRateEditor);

        srCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                selectedItem = items[i];
                VMMSignal vmmSignal = (VMMSignal) selectedItem.getData();

                if (vmmSignal != null) {
                    // Requested rate in samples per second, parsed from the combo text by the
                    // helper.
                    long samplesPerSecond = VCMMTableHelper.getSelectedSampleRate(srCombo);

                    InstrumentationSettings settings = vmmSignal.getInstrumentationSettings();

                    long previousFpgaPerSecond = settings.getSamplePeriod();

                    // when it's time to consider the max limitation on sample rate (top-most end)
                    long defaultFpgaPerSecondinPS = MeasurementHelper.getDefaultFPGASamplePeriod();
                    // The default FPGA period and the signal's period are treated as picoseconds,
                    // as the 10^12 factor shows. For example, a default period of 1,000,000 ps
                    // gives a ceiling of 10^12 / 10^6 = 1,000,000 samples per second.
                    long defaultFpgaPerSecond = 1000000000000L / defaultFpgaPerSecondinPS;

                    // A request above the ceiling shows a popup. When it is confirmed, the rate
                    // falls back to the one implied by the signal's previous period; otherwise the
                    // requested rate goes ahead unchanged.
                    if (defaultFpgaPerSecond < samplesPerSecond) {
                        final String title = "vcmmTable.sampleRate";
                        final String[] messages = { "smple.rate.exceeds.the.curr.fpga.property" };

                        boolean confirm = SimplePopupRunnable.showPopup(title, messages, "fdt.ok", false);

                        if (confirm) {
                            samplesPerSecond = (long) (1e12 / previousFpgaPerSecond);
                        }
                    }

                    // If the settings turn out unchanged, the combo text is reset to the signal's
                    // current rate; the row is refreshed from the signal in either case.
                    if (!confirmAndUpdateInstrSettings(settings.getHardwareRange(), samplesPerSecond,
                            settings.getLiveSampleRateAsSamplesPerSecond(), settings.getSampleRateType(),
                            settings.getVcmmBlockSize(), vmmSignal, null)) {
                        srCombo.setText(VCMMTableHelper.formatSampleRate(settings.getSampleRateAsSamplesPerSecond()));
                    }
                    updateCurrentSettings(selectedItem, vmmSignal);
                }
            }
        });
    }

    /**
     * Adds the probe Channel combo box on the vcmm table
     * 
     * @param items
     *            - items to be added to the table on each line.
     * @param i
     *            - number of iteration
     */
    private void setProbeColumn(final TableItem[] items, final int i) {

        // Probe combo in column 2, holding the blank entry plus every VMM signal ID. Choosing an
        // entry checks the probe hardware and may bind the signal to the row.
        final TableEditor comboEditor = new TableEditor(table);
        final Combo probeCombo = new Combo(table, SWT.CENTER | SWT.READ_ONLY);

        // setting and populating probe vcmmsignal list on combo box
        String[] probeTypesStringArray = getProbeComboItems();
        probeCombo.setItems(probeTypesStringArray);

        probeCombo.computeSize(DisplayScaling.scaleToDpiX(130), DisplayScaling.scaleToDpiY(30));
        probeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        probeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        probeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Probe choices are ignored while the connection is simulated.
                if (!Common.checkFakeConnection()) {
                    int selectionIndex = probeCombo.getSelectionIndex();
                    VCMMTableHelper.setSelectionIndex(selectionIndex);
                    if (selectionIndex != -1) {
                        String signalID = probeCombo.getItem(selectionIndex);
                        boolean bPVTonly = false;
                        // PVT-only is true when the chosen ID contains "PVT" and so does every
                        // item from index 1 on. That holds once resetNewlyConnectedTableItem has
                        // replaced the items with the PVT list; the full list, which includes
                        // non-PVT IDs, gives false.
                        if (signalID.contains("PVT")) {
                            // PVT only if all the other items of this combo are PVT probes too
                            bPVTonly = true;
                            for (int idx = 1; idx < probeCombo.getItemCount(); ++idx) {
                                if (!probeCombo.getItem(idx).contains("PVT")) {
                                    bPVTonly = false;
                                    break;
                                }
                            }
                        }
                        // Only the first signal whose signal ID equals the chosen text is used.
                        for (VMMSignal vmmSignal : vmmSignals) {
                            if (vmmSignal.getMDLItem().getSignalId().equals(signalID)) {
                                // This may set manualSelectedChannel to this row's channel, and it
                                // may blank the table through refreshVCMMTable.
                                validateVCMMConnection(items[i], vmmSignal);
                                // With a PVT-only combo, the signal is bound straight to the
                                // manual row and the manual state is cleared, which also skips the
                                // block below.
                                if (bPVTonly && manualSelectedChannel != -1)
                                {
                                    TableItem item = items[manualSelectedChannel-1];
                                    item.setData(vmmSignal);
                                    manualSelectedChannel = -1;
                                }
                                // When validateVCMMConnection has just set manualSelectedChannel,
                                // it is this row's channel, so key manualSelectedChannel - 1 names
                                // items[i]. It has also refreshed the table, so the combo text,
                                // the description and the row data are filled in again here, and
                                // the channel cell gets a second line saying no probe is
                                // connected.
                                if (manualSelectedChannel != -1) {
                                    TableEditor selectedComboEditor = comboEditorMap.get(manualSelectedChannel - 1);
                                    Combo selectedCombo = (Combo) selectedComboEditor.getEditor();
                                    for (int k = 1; k < probeTypesArray.length; k++) {
                                        if (probeTypesArray[k].equals((vmmSignal.getMDLItem().getSignalId()))) {
                                            selectedCombo.setText(probeTypesArray[k]);
                                            break;
                                        }
                                    }
                                    String channelText = Translator.getMessage("vcmm.channel") + " "
                                            + String.valueOf(manualSelectedChannel);
                                    items[i].setText(1, channelText + "\nNo probe connected");
                                    items[i].setFont(acronymFont);
                                    // adding description and text box
                                    TableEditor selectedtextEditor = textEditorMap.get(manualSelectedChannel - 1);
                                    StyledText selectedText = (StyledText) selectedtextEditor.getEditor();
                                    String desc = VCMMTableHelper.getUserDescriptionText(vmmSignal, instructionalText);
                                    selectedText.setText(desc);
                                    setStyleRangeToTextBox(selectedText, desc);
                                    vmmSignal.setMeasurementSignalUserDescription(desc);

                                    TableItem[] newItems = table.getItems();
                                    TableItem item = newItems[manualSelectedChannel - 1];
                                    item.setData(vmmSignal);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Editor layout: the combo is centred in its cell and its minimum size is taken from the
        // combo.
        comboEditor.horizontalAlignment = SWT.CENTER;
        comboEditor.verticalAlignment = SWT.CENTER;
        comboEditor.grabHorizontal = true;
        comboEditor.grabVertical = false;
        comboEditor.minimumHeight = probeCombo.getSize().y;
        comboEditor.minimumWidth = probeCombo.getSize().x;

        comboEditor.setEditor(probeCombo, items[i], 2);

        comboEditorMap.put(i, comboEditor);
    }

    /**
     * Validates the probe connection for the channel of the given item and updates the table accordingly.
     */
    public void validateVCMMConnection(final TableItem item, VMMSignal vmmSignal) {

        // One-based channel of the row.
        final int selectedChannel = table.indexOf(item) + 1;
        // check for fake connection
        if (!Common.checkFakeConnection()) {
            // check for actual connection status
            final VcmmManager vcmmManager = VcmmManager.getInstance();
            // The connection state is queried on every call; with no manager, the earlier state is
            // reused and an error is logged.
            if (vcmmManager != null) {
                connectionStatus = vcmmManager.validateMeasurementConection();
            } else {
                LOG.error("VcmmManager is null !!");
            }
            if (connectionStatus) {

                final List<MmProbeItem> probeItems = VCMMTableHelper.getVCMMprobeItems();

                // When no probes are reported, nothing changes.
                if (probeItems == null || probeItems.isEmpty()) {
                    // Do Nothing
                } else {

                    // Two cases to consider
                    // "No Probe connected" By using VcmmManager
                    if (!VCMMTableHelper.isProbeConnected(probeItems)) {
                        // A measurement connection with no probe at all: the choice is recorded as
                        // the manual channel and every row is blanked.
                        manualSelectedChannel = selectedChannel;
                        manualVMMSignal = vmmSignal;
                        refreshVCMMTable(table.getItems(), true);
                    } else {
                        // "Probe connected and check for actual probe" - By using VcmmManager
                        updatenewlyConnectedItemAndComboSelection(item, vmmSignal, selectedChannel, probeItems);
                        // Probes are connected: the rows are updated first, then the chosen
                        // channel is checked for any probe.
                        boolean probeOnSelectedChannel = false;
                        for (final MmProbeItem probeItem : probeItems) {
                            if (probeItem.getChannelID() == selectedChannel) {
                                probeOnSelectedChannel = true;
                            }
                        }
                        // The outcome of this loop does not depend on which probe it visits. With
                        // no probe on the chosen channel, channel 5, the DLC row, clears the
                        // manual state, and any other channel becomes the manual channel. For
                        // example, probes on channels 1 and 2 and a choice on channel 3 give
                        // manualSelectedChannel 3.
                        for (final MmProbeItem probeItem : probeItems) {
                            if (!probeOnSelectedChannel) {
                                if (selectedChannel == 5) // no popup message for DLC channel
                                {
                                    manualSelectedChannel = -1;
                                } else {
                                    manualSelectedChannel = selectedChannel;
                                    manualVMMSignal = vmmSignal;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Updates the table rows and the probe combo selection for the newly connected probes.
     * 
     * @param item
     * @param vmmSignal
     * @param selectedChannel
     * @param probeItems
     */
    private void updatenewlyConnectedItemAndComboSelection(TableItem item, VMMSignal vmmSignal, int selectedChannel,
            List<MmProbeItem> probeItems) {
        // For the probe on the chosen channel, a probe ID equal to the signal's MDL item name
        // means the right probe is attached. The row is then filled with this signal and the
        // method returns early, leaving the other rows untouched.
        for (final MmProbeItem probeItem : probeItems) {
            // Checking the actualprobeItems are as per selected probeitems
            if (probeItem.getChannelID() == selectedChannel) {
                int selectedProbeId = vmmSignal.getMDLItem().getName();
                if (probeItem.getProbeID().getProbeId() == selectedProbeId) {
                    resetNewlyConnectedTableItem(probeItem.getChannelID(), probeItem.getProbeID(), true, vmmSignal);
                    return;
                } else {
                    // Show popup error message
                    VCMMTableHelper.showErrorPopup(vmmSignal.getAcronym(), selectedChannel);
                    // A different probe is attached: an error popup is shown, and
                    // setComboSelection moves the combo back.
                    TableEditor probeComboEditor = comboEditorMap.get(table.indexOf(item));
                    Combo combo = (Combo) probeComboEditor.getEditor();
                    // Set the combo selection ""
                    setComboSelection(item, probeItem, combo);
                }

            }

        }

        // Reached when no probe on the chosen channel matched: every row is blanked and then
        // refilled from the probes reported now.
        TableItem[] items = table.getItems();
        refreshVCMMTable(items, true);

        // Still there are chances to have new probes connected?
        List<MmProbeItem> connectedProbeItems = VCMMTableHelper.getVCMMprobeItems();
        for (MmProbeItem probeItem : connectedProbeItems) {
            int connectedChannelId = probeItem.getChannelID();
            ProbeId connectedProbeId = probeItem.getProbeID();
            resetNewlyConnectedTableItem(connectedChannelId, connectedProbeId, true, null);
        }

        // The DLC row on channel 5 is filled with the chosen signal even without a reported probe.
        if (selectedChannel == 5) {
            resetNewlyConnectedTableItem(5, ProbeId.PRB_DLC, true, vmmSignal);

        }
    }

    /**
     * Sets the probe combo selection of the given item.
     * 
     * @param item
     * @param probeItem
     * @param combo
     */
    private void setComboSelection(TableItem item, MmProbeItem probeItem, Combo combo) {
        // signalId stays "" when no signal belongs to the connected probe.
        String signalId = "";
        VMMSignal signalByProbeId = VCMMTableHelper.findVmmSignalByProbeId(probeItem.getProbeID().getProbeId(),
                vmmSignals);

        if (signalByProbeId != null) {
            signalId = signalByProbeId.getMDLItem().getSignalId();
        }

        // An auto-populated row's combo returns to the connected probe's signal ID. The search
        // starts at index 1, so an empty signalId leaves the text unchanged. Other rows return to
        // the blank entry at index 0.
        if (autopopulatedTableItems.contains(item)) {
            for (int j = 1; j < probeTypesArray.length; j++) {
                if (probeTypesArray[j].equals(signalId)) {
                    combo.setText(probeTypesArray[j]);
                    break;
                }
            }
        } else {
            for (int k = 0; k < probeTypesArray.length; k++) {
                if (probeTypesArray[k].equals("")) {
                    combo.setText(probeTypesArray[k]);
                    break;
                }
            }
        }
    }

    /**
     * Returns the probe combo items on the each row of the vcmm table
     * 
     * 
     */
    private String[] getProbeComboItems() {
        // Example: signal IDs "PVT_PRESSURE" and "DLC_PINS" give ["", "DLC_PINS", "PVT_PRESSURE"].
        // The result is also stored in probeTypesArray, which other methods search, and duplicate
        // IDs are kept.
        List<String> probeTypes = new ArrayList<String>();

        for (VMMSignal vmmSignal : vmmSignals) {
            probeTypes.add(vmmSignal.getMDLItem().getSignalId());
        }

        Collections.sort(probeTypes);
        probeTypes.add(0, "");

        probeTypesArray = new String[probeTypes.size()];
        probeTypesArray = probeTypes.toArray(probeTypesArray);
        return probeTypesArray;
    }

    /**
     * Auto populate the probe combo box, when the user launch the application when probe is connected.
     */
    public void autoPopulatetableItem() {
        // The manual state is cleared at once, while the table rebuild itself is queued on the UI
        // thread.
        manualSelectedChannel = -1;
        manualVMMSignal = null;
        Display display = Display.getDefault();
        if (display != null) {
            display.asyncExec(new Runnable() {

                @Override
                public void run() {
                    TableItem[] items = table.getItems();
                    // Every row is blanked first, so the rows of probes no longer reported end up
                    // empty.
                    refreshVCMMTable(items, true);
                    if (!Common.checkFakeConnection()) {
                        connectedProbeItems = VCMMTableHelper.getVCMMprobeItems();
                        if (connectedProbeItems == null || connectedProbeItems.isEmpty()) {
                            // Do Nothing
                        } else {
                            // Each reported probe fills row channel - 1.
                            for (final MmProbeItem probeItem : connectedProbeItems) {

                                // set the appropriate row as per the probeitem channel id and if more than one probe is
                                // of same type
                                // then adjacent row need to filled with the same probe.
                                int connectedChannelId = probeItem.getChannelID();
                                ProbeId connectedProbeId = probeItem.getProbeID();
                                resetNewlyConnectedTableItem(connectedChannelId, connectedProbeId, true, null);

                            }

                        }

                        // A five-row table means DLC is enabled, so channel 5 is always filled as
                        // the DLC row.
                        if (items.length == 5) {
                            resetNewlyConnectedTableItem(5, ProbeId.PRB_DLC, true, null);
                        }

                    } else {

                        // For simulator testing
                        LOG.info("Fake connection Simulated channel - 1, simulated ProbeID - PRB_PVT");
                        // Simulated connection: channel 1 is filled as a PVT probe.
                        final int channelId = 1;
                        final ProbeId probeId = ProbeId.PRB_PVT;
                        resetNewlyConnectedTableItem(channelId, probeId, true, null);
                    }
                }
            });
        }

    }

    /**
     * When the probe connected / disconnected then update the particular channel row with the probe parameter and
     * fetched values from the VmmSignal object.
     * 
     * @param channelId
     * @param probeId
     * @param changeCombo
     * @param selectedVmmSignal
     */
    private void resetNewlyConnectedTableItem(final int channelId, final ProbeId probeId, boolean changeCombo,
            VMMSignal selectedVmmSignal) {
        // Fills one row from a signal: the one given, or else the one the helper finds for the
        // probe ID and channel. channelId is one-based and must name an existing row, because
        // every editor lookup uses channelId - 1.
        String scale = "";
        long sampleRate = 0;

        boolean isDLC = (probeId == ProbeId.PRB_DLC);

        VMMSignal vmmSignal = (selectedVmmSignal == null) ? VCMMTableHelper.findVmmSignalByProbeChannelId(
                probeId.getProbeId(), channelId, vmmSignals) : selectedVmmSignal;

        if (vmmSignal != null) {
            // When the signal moves to another channel, and always on channel 1, a copy is made
            // with the probe node address for that channel. Its identity fields are copied into
            // the first signal in vmmSignals with the same signal ID, and the third argument is
            // true only when the helper finds no duplicate probe. The signal then records the
            // channel and probe, and listeners are told a probe was added.
            if ((channelId != vmmSignal.getChannelNumber()) || (channelId == 1)) {
                // Duplicate signal with new nodeAddress
                VMMSignal vmmSignalNew = VCMMTableHelper.duplicateSignal(vmmSignal,
                        MeasurementHelper.makeProbeNodeAddress(channelId),
                        !VCMMTableHelper.isDuplicateProbe(channelId, probeId));
                for (VMMSignal vsig : vmmSignals) {
                    if (vsig.getMDLItem().getSignalId().compareTo(vmmSignalNew.getMDLItem().getSignalId()) == 0) {
                        updateVMMSignal(vsig, vmmSignalNew);
                        break;
                    }
                }
                vmmSignal.setChannelNumber(channelId);
                vmmSignal.setProbeId(probeId);
                SignalSelectWidgetEvent.notifyProbeAdded(getSignalSelectWidgetListeners(), vmmSignal);
            }

            TableEditor selectedtextEditor = textEditorMap.get(channelId - 1);

            // With changeCombo, the probe combo shows this signal's ID. An unselected PVT signal
            // gets the PVT-only list with index 1 selected, and the combo stays enabled so another
            // PVT probe can be picked; any other signal locks the combo.
            if (changeCombo) {
                // setting and populating probe vcmmsignal list on combo box
                TableEditor selectedComboEditor = comboEditorMap.get(channelId - 1);
                Combo selectedCombo = (Combo) selectedComboEditor.getEditor();

                for (int j = 1; j < probeTypesArray.length; j++) {
                    if (probeTypesArray[j].equals(vmmSignal.getMDLItem().getSignalId())) {
                        // if the probe is a PVT and the signal is not yet selected
                        // then enable the probe combobox.
                        if (vmmSignal.getMDLItem().getSignalId().contains("PVT") && !vmmSignal.isSelected()) {
                            selectedCombo.setItems(VCMMTableHelper.getPVTProbeComboItems(vmmSignals));
                            selectedCombo.select(1);
                            selectedCombo.setEnabled(true);
                        } else {
                            selectedCombo.setEnabled(false);
                        }

                        selectedCombo.setText(probeTypesArray[j]);

                        break;
                    }
                }
            }

            StyledText selectedText = (StyledText) selectedtextEditor.getEditor();

            String desc = null;
            // DLC rows show the pin settings text and other rows the user description; either
            // string is saved back as the signal's description.
            if (isDLC) {
                desc = VCMMTableHelper.getDLCPinValues(vmmSignal.getInstrumentationSettings()
                        .getDlcSettingsConfig());
            } else {
                desc = VCMMTableHelper.getUserDescriptionText(vmmSignal, instructionalText);
            }
            selectedText.setText(desc);
            setStyleRangeToTextBox(selectedText, desc);
            vmmSignal.setMeasurementSignalUserDescription(desc);

            // Enable current scale combo
            TableEditor currentScaleEditor = currentScaleEditorMap.get(channelId - 1);
            Combo currentScaleCombo = (Combo) currentScaleEditor.getEditor();

            // The key for live display configuration maps is rebuilt from the diagnostic signal,
            // its module and its parameters, the same way throughout this class.
            Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(), vmmSignal.getDiagnosticSignal().getModule(),
                    vmmSignal.getDiagnosticSignal().getParameters());
            // Sample rate and scale come from the global live display configuration when it has an
            // entry for the signal, and otherwise from the signal's own instrumentation settings.
            LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
            if (currentLDConfig != null) {
                Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfig = currentLDConfig
                        .getSignalLiveDisplayConfigurations();
                if (signalLiveDisplayConfig.containsKey(diagSignal)) {

                    SignalLiveDisplayConfiguration vmmSignalConfig = signalLiveDisplayConfig.get(diagSignal);

                    sampleRate = VCMMTableHelper.createInstrumentationSettingsFromConfig(
                            vmmSignalConfig.getInstrumentationConfiguration()).getSampleRateAsSamplesPerSecond();
                    // PVT_PRESSURE is rounded to a whole number, so 99.6 becomes "100"; other
                    // signals keep two decimals, so 5 becomes "5.00".
                    if (vmmSignal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
                        scale = String.format("%.0f", (double) Math.round(vmmSignal
                                .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignalConfig
                                        .getInstrumentationConfiguration().getHardwareRange())));
                    } else {
                        scale = String.format("%.2f", vmmSignal
                                .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignalConfig
                                        .getInstrumentationConfiguration().getHardwareRange()));
                    }
                } else {
                    sampleRate = vmmSignal.getInstrumentationSettings().getSampleRateAsSamplesPerSecond();
                    scale = getScaleValue(vmmSignal);
                }

            } else {
                sampleRate = vmmSignal.getInstrumentationSettings().getSampleRateAsSamplesPerSecond();
                scale = getScaleValue(vmmSignal);
            }

            // DLC rows show a single disabled "Not Supported" scale.
            if (isDLC) {
                currentScaleCombo.setItems(new String[] { NOT_SUPPORTED });
                currentScaleCombo.setText(NOT_SUPPORTED);
                currentScaleCombo.setEnabled(false);
            } else {
                // The range values are stored as combo data in the same order as the strings,
                // which the scale selection listener relies on.
                List<Double> hardWareRangeValues = VCMMTableHelper.getHardWareRangeValues(vmmSignal);
                List<String> supportedRangeOptions = VCMMTableHelper.getStringValuesOfRange(vmmSignal,
                        hardWareRangeValues);

                currentScaleCombo.setItems(supportedRangeOptions.toArray(new String[supportedRangeOptions.size()]));
                // The text has the form "+/- " + scale + " " + units, for example "+/- 5.00"
                // followed by the unit literal.
                currentScaleCombo.setText("+/- " + scale + " " + vmmSignal.getLiteralFormatUnits());
                currentScaleCombo.setData(hardWareRangeValues);
            }

            // Enable current sample rate
            TableEditor currentSampleRateEditor = currentSampleRateEditorMap.get(channelId - 1);
            Combo currentSampleRateTextBox = (Combo) currentSampleRateEditor.getEditor();
            // DLC rows use the fixed default FPGA sample rate, write it into the signal's settings
            // and lock the combo.
            if (isDLC) {
                String dlcSampleRate = VCMMTableHelper.formatSampleRate(MeasurementHelper.DEFAULT_FPGA_SAMPLE_RATE);
                currentSampleRateTextBox.setItems(new String[] { dlcSampleRate });
                currentSampleRateTextBox.setText(dlcSampleRate);
                // sets the sample rate value for DLC
                vmmSignal.getInstrumentationSettings().setSamplePeriodFromSamplesPerSecond(
                        MeasurementHelper.DEFAULT_FPGA_SAMPLE_RATE);

                currentSampleRateTextBox.setEnabled(false);
            } else {
                currentSampleRateTextBox.setItems(VCMMTableHelper.getHighResSampleRateOptions(vmmSignal));
                currentSampleRateTextBox.setText(VCMMTableHelper.formatSampleRate(sampleRate));
            }

            // The row data is bound only after the combos are filled. When refreshVCMMTable has
            // blanked the row, the sample rate modify handler therefore finds no signal during the
            // setText calls above.
            TableItem[] newItems = table.getItems();
            TableItem item = newItems[channelId - 1];
            item.setData(vmmSignal);

            // The checkbox image follows the signal's selected flag.
            if (vmmSignal.isSelected()) {
                item.setImage(checkBoxColumnIndex, checkedIconImage);
            } else {
                item.setImage(checkBoxColumnIndex, uncheckedIconImage);
            }

            autopopulatedTableItems.add(item);
            // A settings button is created each time a row is filled, and its editor replaces the
            // row's entry in buttonEditorMap.
            createSettingsButton(item);
            table.redraw();

        } else {
            // No signal found: the probe combo gets the full list again and is enabled, and the
            // rest of the row keeps its contents.
            if (changeCombo && (comboEditorMap.get(channelId - 1) != null)) {
                TableEditor selectedComboEditor = comboEditorMap.get(channelId - 1);
                Combo selectedCombo = (Combo) selectedComboEditor.getEditor();
                selectedCombo.setItems(getProbeComboItems());
                selectedCombo.setEnabled(true);
            }
        }

    }

    /**
     * copy necessary fields from vmmSignalNew to vsig
     * 
     * @param vsig
     * @param vmmSignalNew
     */
    private void updateVMMSignal(VMMSignal vsig, VMMSignal vmmSignalNew) {
        // Copies the identity fields from the duplicate. The caller sets the channel number and
        // probe ID, and the instrumentation settings are not copied here.
        vsig.setMmSignal(vmmSignalNew.getMmSignal());
        vsig.setMDLItem(vmmSignalNew.getMDLItem());
        vsig.setSignalId(vmmSignalNew.getSignalId());
        vsig.setSelected(vmmSignalNew.isSelected());
        vsig.setHmiModule(vmmSignalNew.getHmiModule());
    }

    /**
     * Returns the formatted scale value of the signal's hardware range in user units.
     * 
     * @param vmmSignal
     * @return scale
     */
    private String getScaleValue(VMMSignal vmmSignal) {
        // Formats the signal's current hardware range in user units: rounded to a whole number for
        // PVT_PRESSURE, two decimals for other signals.
        String scale = "";
        if (vmmSignal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
            scale = String.format(
                    "%.0f",
                    (double) Math.round(vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                            .getInstrumentationSettings().getHardwareRange())));
        } else {
            scale = String.format(
                    "%.2f",
                    vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal.getInstrumentationSettings()
                            .getHardwareRange()));
        }
        return scale;
    }

    /**
     * Refresh the vcmm table
     * 
     * @param items
     *            - items to be added to the table on each line.
     */
    private void refreshVCMMTable(final TableItem[] items, boolean changeCombo) {
        // clearAll resets every item's text and images to their defaults, which is why the channel
        // label and the unchecked image are set again for each row below. The signals' selected
        // flags are left as they are.
        table.deselectAll();
        table.clearAll();

        for (TableItem item : items) {
            int i = table.indexOf(item);
            String channelText = Translator.getMessage("vcmm.channel") + " " + String.valueOf(i + 1);
            // setting the channel id as table rows
            item.setText(1, channelText);
            item.setFont(1, acronymFont);
            // deselectAll has just run, so this is false and every row gets the normal foreground.
            boolean tableRowSelected = table.isSelected(i)
                    && (getVCMMTableType() == SignalSelectTable.TableType.MAIN);

            if (tableRowSelected) {
                item.setForeground(selectedTableRowFgCol);
            } else {
                item.setForeground(normalTableRowFgCol);
            }
            // Change the combo box selection to ""
            changeComboboxProbeTypeText(changeCombo, i);

            // reset and clear the data objects

            item.setData(null);
            // clear the description
            TableEditor textEditor = textEditorMap.get(i);
            StyledText text = ((StyledText) textEditor.getEditor());

            text.setText("");

            // reset older settings
            // scale
            TableEditor currentScaleEditor = currentScaleEditorMap.get(i);
            Combo currentScaleCombo = (Combo) currentScaleEditor.getEditor();
            currentScaleCombo.removeAll();
            currentScaleCombo.clearSelection();

            // sample rate
            TableEditor currentSampleRateEditor = currentSampleRateEditorMap.get(i);
            Combo currentSampleRateCombo = (Combo) currentSampleRateEditor.getEditor();
            // The row data was set to null above, so any modify event raised while the sample rate
            // combo is emptied finds no signal and does nothing.
            currentSampleRateCombo.clearSelection();
            currentSampleRateCombo.removeAll();

            // removeing the settings button if added while populate the vcmm table while previous session
            removeSettingButton(i);

            item.setImage(checkBoxColumnIndex, uncheckedIconImage);

            if (autopopulatedTableItems.contains(item)) {
                autopopulatedTableItems.remove(item);
            }
        }
    }

    /**
     * Removes the settings button of the given row.
     * 
     * @param i
     */
    private void removeSettingButton(int i) {
        // Disposes the button control, removes the map entry and then disposes the editor; rows
        // without a button are left alone.
        TableEditor settingsButtonEditor;
        Control settingsButton;
        settingsButtonEditor = buttonEditorMap.get(i);
        if (settingsButtonEditor != null) {
            settingsButton = settingsButtonEditor.getEditor();
            if ((settingsButton != null) && !settingsButton.isDisposed()) {
                settingsButton.dispose();
            }
            buttonEditorMap.remove(i);
            settingsButtonEditor.dispose();
        }
    }

    /**
     * Resets the probe combo of the given row to the empty entry.
     * 
     * @param changeCombo
     * @param i
     */
    private void changeComboboxProbeTypeText(boolean changeCombo, int i) {
        // The blank entry is at index 0 of probeTypesArray, so the loop stops at once and the
        // combo shows empty text.
        if (changeCombo) {
            TableEditor comboEditor = comboEditorMap.get(i);
            Combo combo = (Combo) comboEditor.getEditor();
            for (int k = 0; k < probeTypesArray.length; k++) {
                if (probeTypesArray[k].equals("")) {
                    combo.setText(probeTypesArray[k]);
                    break;
                }
            }
        }
    }

    /**
     * Creates the settings button settings option for each row of the vcmm table
     * 
     * @param item
     */
    private void createSettingsButton(final TableItem item) {

        // Settings button in column 6, registered under the row index.
        final TableEditor settingsButtonEditor = new TableEditor(table);
        settingsButton = new ButtonWidget(table, SWT.TRANSPARENT);

        settingsButton.setEnabled(true);
        settingsButton.setImage(settingsIconImage);
        settingsButton.setSize(DisplayScaling.scaleToDpiX(30), DisplayScaling.scaleToDpiY(30));
        settingsButton.setToolTipText(Translator.getMessage("vcmmTable.settings"));
        settingsButtonEditor.horizontalAlignment = SWT.CENTER;
        settingsButtonEditor.verticalAlignment = SWT.CENTER;
        settingsButtonEditor.grabHorizontal = false;
        settingsButtonEditor.grabVertical = false;
        settingsButtonEditor.minimumWidth = DisplayScaling.scaleToDpiX(30);
        settingsButtonEditor.minimumHeight = DisplayScaling.scaleToDpiY(30);

        settingsButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                SettingsProperties props = null;
                selectedItem = item;
                // The button toggles: with a popup already open, the click closes it and does
                // nothing else.
                if (vcmmSettingsPopup != null && !vcmmSettingsPopup.isDisposed()) {
                    vcmmSettingsPopup.dispose();
                    vcmmSettingsPopup = null;
                } else {
                    double high, low, maxRange = 100.0, minRange = 0;
                    // Buttons exist only on rows bound to a signal, because refreshVCMMTable
                    // disposes them when it clears the data.
                    VMMSignal vmmSignal = (VMMSignal) item.getData();
                    TriggerSettings triggers = vmmSignal.getTriggerSettings();
                    InstrumentationSettings instrumentationSettings = vmmSignal.getInstrumentationSettings();
                    // Creating signal for fetching the signal config from global list
                    Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(), vmmSignal.getDiagnosticSignal()
                            .getModule(), vmmSignal.getDiagnosticSignal().getParameters());

                    // Getting the LiveDisplayConfiguration from the Global Cache
                    LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
                    // Range limits, trigger settings and instrumentation settings come first from
                    // the global live display configuration, then from the local configMap, and
                    // otherwise from the signal's own values; the limits are converted to user
                    // units for the popup.
                    if (currentLDConfig != null) {
                        Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfig = currentLDConfig
                                .getSignalLiveDisplayConfigurations();
                        if (signalLiveDisplayConfig.containsKey(diagSignal)) {

                            SignalLiveDisplayConfiguration vmmSignalConfig = signalLiveDisplayConfig.get(diagSignal);
                            // To display Y lower and upper limits as per vmm signals
                            maxRange = vmmSignal
                                    .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignalConfig.getMaxRange());
                            minRange = vmmSignal
                                    .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignalConfig.getMinRange());

                            triggers = VCMMTableHelper.createTriggerSettingsFromConfig(vmmSignalConfig);
                            instrumentationSettings = VCMMTableHelper
                                    .createInstrumentationSettingsFromConfig(vmmSignalConfig
                                            .getInstrumentationConfiguration());

                        } else {
                            // To display Y lower and upper limits as per vmm signals
                            maxRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                    .getHardwareRange());
                            minRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                    .getDisplayRangeLow());
                        }

                    } else if (!configMap.isEmpty() && configMap.containsKey(diagSignal)) {
                        // first user click on setting button after signal selection
                        SignalLiveDisplayConfiguration vmmSignalConfig = configMap.get(diagSignal);
                        // To display Y lower and upper limits as per vmm signals
                        maxRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignalConfig
                                .getMaxRange());
                        minRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignalConfig
                                .getMinRange());

                        triggers = VCMMTableHelper.createTriggerSettingsFromConfig(vmmSignalConfig);
                        instrumentationSettings = VCMMTableHelper
                                .createInstrumentationSettingsFromConfig(vmmSignalConfig
                                        .getInstrumentationConfiguration());
                    } else {
                        // To display Y lower and upper limits as per vmm signals
                        if (vmmSignal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
                            maxRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                    .getHardwareRange());
                        } else {
                            maxRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                    .getDefaultDisplayRangeHigh());
                        }
                        minRange = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                .getDisplayRangeLow());
                    }

                    // The default high is clamped down to maxRange, and the default low is clamped
                    // up to minRange; PVT_PRESSURE uses minus the default high as its low. For
                    // example, a PVT_PRESSURE default high of 100 with a minRange of -50 gives low
                    // = -100, raised to -50.
                    high = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                            .getDefaultDisplayRangeHigh());
                    if (high > maxRange) {
                        high = maxRange;
                    }

                    if (vmmSignal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
                        low = -1
                                * vmmSignal
                                        .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                                .getDefaultDisplayRangeHigh());
                    } else {
                        low = vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                .getDefaultDisplayRangeLow());
                    }
                    if (low < minRange) {
                        low = minRange;
                    }

                    // Trigger limits are converted into user units before they reach the popup, and
                    // converted back by restoring them when the popup is not closed with OK.
                    double storedUpperLimit = triggers.getUpperLimit();
                    double storedLowerLimit = triggers.getLowerLimit();
                    triggers.setUpperLimit(vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(triggers
                            .getUpperLimit()));
                    triggers.setLowerLimit(vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(triggers
                            .getLowerLimit()));

                    // PVT_PRESSURE passes its values rounded with Math.round; other signals pass
                    // the exact converted values.
                    if (vmmSignal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
                        props = new SettingsProperties(Math.round(high), Math.round(low), Math.round(vmmSignal
                                .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal.getDefaultDisplayRangeHigh())),
                                Math.round(vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                        .getDefaultDisplayRangeLow())), Math.round(vmmSignal
                                        .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                                .getDefaultDisplayRangeHigh())), Math.round(vmmSignal
                                        .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                                .getDefaultDisplayRangeLow())), triggers, new CaptureSettings(),
                                instrumentationSettings,
                                vmmSignal.getLiteralFormatUnits());
                    } else {
                        props = new SettingsProperties(high, low, vmmSignal
                                .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal.getDefaultDisplayRangeHigh()),
                                vmmSignal.convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                        .getDefaultDisplayRangeLow()), vmmSignal
                                        .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                                .getDefaultDisplayRangeHigh()), vmmSignal
                                        .convertValueMdxToUserUnitsInParamSelectScreen(vmmSignal
                                                .getDefaultDisplayRangeLow()), triggers, new CaptureSettings(),
                                instrumentationSettings,
                                vmmSignal.getLiteralFormatUnits());
                    }

                    String title = String.format(Translator.getMessage("datalogger.settings.title"),
                            vmmSignal.getSignalID());
                    vcmmSettingsPopup = new VcmmSettingsPopup(title, props, true, vmmSignal);
                    // The popup reports changes back through this table's SettingsUpdateListener
                    // methods, which act on the selectedItem set above.
                    vcmmSettingsPopup.addSettingsUpdateListener(VCMMTable.this);
                    // doModal returns when the popup closes, so the check below sees the final
                    // state. On OK the row is refreshed from the signal; otherwise the trigger
                    // limits go back to the values stored before conversion.
                    vcmmSettingsPopup.doModal();
                    if (vcmmSettingsPopup.isOkPressed()) {
                        updateCurrentSettings(item, vmmSignal);
                    } else {
                        triggers.setUpperLimit(storedUpperLimit);
                        triggers.setLowerLimit(storedLowerLimit);
                    }
                }
            }
        });

        settingsButtonEditor.setEditor(settingsButton, item, 6);
        buttonEditorMap.put(table.indexOf(item), settingsButtonEditor);
    }

    /**
     * Update the current settings while changing in vcmm settings, like range and sample rate
     * 
     * @param item
     * @param vmmSignal
     */
    private void updateCurrentSettings(final TableItem item, final VMMSignal vmmSignal) {
        // A signal with ID "DLC_PINS" is handled as the DLC row.
        final boolean isDLC = vmmSignal.getMDLItem().getSignalId().equals("DLC_PINS");

        // Both branches first refresh the signal's entry in configMap.
        if (!isDLC) {
            updateSignalLiveDisplayConfiguration(vmmSignal);
            // update the corresponding changes in current Scale and sample rate
            TableEditor currentScaleEditor = currentScaleEditorMap.get(table.indexOf(item));
            Combo currentScaleCombo = (Combo) currentScaleEditor.getEditor();

            String scale = getScaleValue(vmmSignal);
            currentScaleCombo.setText("+/- " + scale + " " + vmmSignal.getLiteralFormatUnits());

            TableEditor currentSampleRateEditor = currentSampleRateEditorMap.get(table.indexOf(item));
            Combo currentSampleRateTextBox = (Combo) currentSampleRateEditor.getEditor();
            // Updating the sample rate
            long sampleRate = vmmSignal.getInstrumentationSettings().getSampleRateAsSamplesPerSecond();
            currentSampleRateTextBox.setText(VCMMTableHelper.formatSampleRate(sampleRate));

        } else {
            // DLC Case
            updateSignalLiveDisplayConfiguration(vmmSignal);
            // retrieving the stored DLC pin settings
            TableEditor selectedtextEditor = textEditorMap.get(table.indexOf(item));
            StyledText selectedText = (StyledText) selectedtextEditor.getEditor();
            // The pin text is rewritten only when the box already holds the generated "PIN A : ...
            // PIN B : ... METHOD : ..." form, so a description the user typed is kept.
            if (selectedText.getText().matches("PIN A :(.*)PIN B :(.*)METHOD :(.*)")) {
                DlcSettingsConfig dlcSettingsConfig = vmmSignal.getInstrumentationSettings().getDlcSettingsConfig();
                selectedText.setText(VCMMTableHelper.getDLCPinValues(dlcSettingsConfig));
            }

        }

    }

    /**
     * update the local cache with the corresponding (selected vmm signal) live display signal configurations while in
     * vcmm settings properties check box unchecked or checked.
     * 
     * @param vmmSignal
     */
    private void updateSignalLiveDisplayConfiguration(HmiSignal vmmSignal) {
        // Delegates to the helper, which writes into this table's configMap.
        VCMMTableHelper.updateSignalLiveDisplayConfiguration(vmmSignal, configMap);
    }

    /**
     * * While setting the description first time to be set to validate globally
     * 
     * @param vmmSignal
     */
    public void addToSignalConfigurationIfNotExists(VMMSignal vmmSignal) {
        // Adds a default entry only the first time; an existing entry is not overwritten.
        Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(), vmmSignal.getDiagnosticSignal().getModule(),
                vmmSignal.getDiagnosticSignal().getParameters());

        // Adding the default signal configuration to be set globally
        if (!configMap.containsKey(diagSignal)) {
            // Update the signal live display configuration through methods
            updateSignalLiveDisplayConfiguration(vmmSignal);
        }
    }

    /**
     * updating the check box images on the table column for the vmmsignals
     */
    public void updateChecboxes() {
        // Syncs each bound row's image with its signal's selected flag; unbound rows keep their
        // image.
        for (TableItem item : table.getItems()) {
            HmiSignal hmiSignal = (HmiSignal) item.getData();
            if (hmiSignal != null) {
                if (hmiSignal.isSelected()) {
                    item.setImage(checkBoxColumnIndex, checkedIconImage);
                } else {
                    if (hmiSignal.isSelected()) {
                        item.setImage(checkBoxColumnIndex, checkedIconImage);
                    } else {
                        item.setImage(checkBoxColumnIndex, uncheckedIconImage);
                    }
                }
            }
        }

    }

    /**
     * visibleCount is the client height divided by the row height. For a 200 px client and 48 px
     * rows it is 4, so five rows give maximum 5 and thumb 4, which leaves selections 0 and 1,
     * mapping to top rows 0 and 1. When every row fits, the slider is disabled with a one-unit
     * range, and true resets the slider to the top first.
     */
    private void updateTableScrollBar(boolean tableCountChanged) {
        final int itemHeight = table.getItemHeight();
        final Rectangle clientRect = table.getClientArea();
        final int visibleCount = clientRect.height / itemHeight;
        final int tableCount = table.getItemCount();

        if (tableCountChanged) {
            tableScrollBar.setSelection(0);
        }

        if (tableCount > visibleCount) {
            this.tableScrollBar.setMaximum(table.getItemCount());
            this.tableScrollBar.setThumb(visibleCount);
            this.tableScrollBar.setEnabled(true);

        } else {
            this.tableScrollBar.setMaximum(1);
            this.tableScrollBar.setThumb(1);
            this.tableScrollBar.setEnabled(false);
        }
    }

    /**
     * Both fonts share the clamped height, and only acronymFont is bold; mainFont also becomes
     * this composite's font.
     */
    private void createFonts(int fontHeight) {
        mainFont = ThemeEngine.getInstance().getCustomFont(this, fontHeight, SWT.NONE);
        setFont(mainFont);

        acronymFont = ThemeEngine.getInstance().getCustomFont(this, fontHeight, SWT.BOLD);
    }

    /**
     * Add the colmns SignalSelect
     * */
    protected void addColumns() {
        // Create dummy column to delete with header information
        TableColumn dummyColumn = new TableColumn(table, SWT.LEFT, 0);
        // Column 0 stays zero-width and fixed, so the real columns start at index 1, the index
        // used for the channel text and the base of checkBoxColumnIndex.
        dummyColumn.setText("");
        dummyColumn.setMoveable(false);
        dummyColumn.setResizable(false);
        dummyColumn.setWidth(0);

        // Each header title column is paired with a table column in the same order, and
        // resizeTableColumns later gives each pair its width.
        this.header.addSeparator();
        this.channelIdSelectColumn = this.header.addTitleColumn(Translator.getMessage("vcmmTable.channelId"));
        channelIdColumn = VCMMTableHelper.addTableColumn("vcmmTable.channelId", table);
        channelIdSelectColumn.setVCMMColumnFlag(true);

        this.header.addSeparator();
        this.probeSelectColumn = this.header.addTitleColumn(Translator.getMessage("vcmmTable.probe"));
        probeColumn = VCMMTableHelper.addTableColumn("vcmmTable.probe", table);
        probeSelectColumn.setVCMMColumnFlag(true);

        this.header.addSeparator();
        this.displayNameSelectColumn = this.header.addTitleColumn(Translator.getMessage("vcmmTable.displayName"));
        displayNameColumn = VCMMTableHelper.addTableColumn("vcmmTable.displayName", table);
        displayNameSelectColumn.setVCMMColumnFlag(true);

        this.header.addSeparator();
        this.scaleSelectColumn = this.header.addTitleColumn(Translator.getMessage("vcmmTable.scale"));
        scaleColumn = VCMMTableHelper.addTableColumn("vcmmTable.scale", table);
        scaleSelectColumn.setVCMMColumnFlag(true);

        this.header.addSeparator();
        this.sampleRateSelectColumn = this.header.addTitleColumn(Translator.getMessage("vcmmTable.sampleRate"));
        sampleRateColumn = VCMMTableHelper.addTableColumn("vcmmTable.sampleRate", table);
        sampleRateSelectColumn.setVCMMColumnFlag(true);

        this.header.addSeparator();
        this.settingsSelectColumn = this.header.addTitleColumn(Translator.getMessage("fdt.settings"));
        settingsColumn = VCMMTableHelper.addTableColumn("vcmmTable.settings", table);
        settingsSelectColumn.setVCMMColumnFlag(true);

        this.header.addSeparator();
        this.checkBoxSelectColumn = this.header.addCheckboxColumn();
        checkBoxColumn = VCMMTableHelper.addTableColumn("", table);

        // The header checkbox starts faded.
        this.header.setCheckBoxfadeState(true);
    }

    /**
     * Left empty; the table's default painting draws text and images after the EraseItem handler.
     */
    private void tablePaintItemEvent(Event event) {
    }

    /**
     * Handle the resizing of the table item based on the event calls
     * */
    private void tableMeasureItemEvent(Event event) {
        // Row height is two font lines plus two divider heights, never less than the default font
        // height plus the dividers, and at least the height of the cell text. For a 16 px font and
        // a scaled 12 px divider that is 16*2 + 12*2 = 56, which fits the two-line channel and
        // no-probe label.
        int dpiScaledRowDivHeight = DisplayScaling.scaleToDpiY(ROW_DIVIDER_HEIGHT);
        event.height = event.gc.getFontMetrics().getHeight() * 2 + dpiScaledRowDivHeight * 2;

        event.height = Math.max(event.height, DisplayScaling.scaleToDpiY(DEFAULT_FONT_HEIGHT) + dpiScaledRowDivHeight
                * 2);

        TableItem item = (TableItem) event.item;

        String text = item.getText(event.index);
        Point size = event.gc.textExtent(text);
        // Width is the extent of this cell's text.
        event.width = size.x;
        event.height = Math.max(event.height, size.y);

        event.height = Math.max(event.height, DisplayScaling.scaleToDpiY(DEFAULT_FONT_HEIGHT) + dpiScaledRowDivHeight
                * 2);

    }

    /**
     * Handle the vcmm table item event
     * */
    protected void tableEraseItemEvent(final Event e) {

        // The background layers are painted in order and later fills cover earlier ones; for bound
        // rows the last layer is the channel column in the probe colour.
        final TableItem tableItem = (TableItem) e.item;
        final HmiSignal hmiSignal = (HmiSignal) tableItem.getData();

        // The selected flag is read before the bits are cleared below.
        final boolean tableRowSelected = ((e.detail & SWT.SELECTED) != 0);
        e.detail &= ~SWT.HOT;

        // Disable default hot and select handling so we can do our own
        e.detail &= ~SWT.SELECTED;

        final int clientWidth = table.getClientArea().width;

        final int channelIdColumnWidth = channelIdColumn.getWidth();

        // For an empty row this gives selectedColor, but it is drawn only when a signal is bound.
        Color channelColumnColor = getProbeColor(hmiSignal);

        e.gc.setBackground(tableBgCol);

        // Base fill of the whole row.
        e.gc.fillRectangle(0, e.y, clientWidth, e.height);
        boolean checked = false;
        if (hmiSignal != null) {
            int index = table.indexOf((TableItem) e.item);
            checked = hmiSignal.isSelected();

            // A checked row paints its body, right of the channel column, in selectedColor, except
            // the manual channel, which keeps its stripe colour.
            if (checked) {

                if (manualSelectedChannel == (index + 1)) {

                    Color nonSelectedColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
                    e.gc.setBackground(nonSelectedColor);
                    e.gc.fillRectangle(channelIdColumnWidth, e.y, clientWidth, e.height);

                } else {

                    e.gc.setBackground(selectedColor);
                    e.gc.fillRectangle(channelIdColumnWidth, e.y, clientWidth, e.height);

                }

            }

            // The manual channel never shows the probe colour in its channel column.
            if (manualSelectedChannel == (index + 1)) {
                channelColumnColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
            }
            e.gc.setBackground(channelColumnColor);
            e.gc.fillRectangle(0, e.y, channelIdColumnWidth, e.height);

        }

        // Unchecked and unbound rows get plain stripes; only bound rows get a channel colour.
        if (!checked) {
            int index = table.indexOf((TableItem) e.item);
            setOddEvenColors(e, clientWidth, index);

            if (hmiSignal != null) {

                if (manualSelectedChannel == (index + 1)) {
                    channelColumnColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
                }
                e.gc.setBackground(channelColumnColor);
                e.gc.fillRectangle(0, e.y, channelIdColumnWidth, e.height);
            }

        }
        // For the focused row, the whole row is refilled with the last background set and a border
        // is drawn around it.
        if (tableRowSelected && (getVCMMTableType() == SignalSelectTable.TableType.MAIN)) {
            int index = table.indexOf((TableItem) e.item);
            if (checked) {
                e.gc.setBackground(channelColumnColor);
                e.gc.fillRectangle(0, e.y, channelIdColumnWidth, e.height);

                if (manualSelectedChannel == (index + 1)) {
                    Color nonSelectedColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
                    e.gc.setBackground(nonSelectedColor);
                    e.gc.fillRectangle(channelIdColumnWidth, e.y, clientWidth, e.height);

                } else {
                    e.gc.setBackground(selectedColor);
                    e.gc.fillRectangle(channelIdColumnWidth, e.y, clientWidth, e.height);

                }

                // This fill covers the channel column too; the last block of the method paints the
                // probe colour back over it.
                e.gc.fillRectangle(0, e.y, clientWidth, e.height);

                drawBorder(e, clientWidth);
            }

            else {

                if (hmiSignal != null) {
                    if (manualSelectedChannel == (index + 1)) {
                        channelColumnColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
                    }
                    e.gc.setBackground(channelColumnColor);
                    e.gc.fillRectangle(0, e.y, channelIdColumnWidth, e.height);
                }

                setOddEvenColors(e, clientWidth, index);
                e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                drawBorder(e, clientWidth);
            }
        }

        // Final pass for bound rows, so the body and the channel column end with the checked
        // colour and probe colour whatever was drawn above.
        if (hmiSignal != null) {
            int index = table.indexOf((TableItem) e.item);

            if (hmiSignal.isSelected() && (getVCMMTableType() == SignalSelectTable.TableType.MAIN)) {

                if (manualSelectedChannel == (index + 1)) {
                    Color nonSelectedColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
                    e.gc.setBackground(nonSelectedColor);
                    e.gc.fillRectangle(channelIdColumnWidth, e.y, clientWidth, e.height);

                } else {

                    e.gc.setBackground(selectedColor);
                    e.gc.fillRectangle(channelIdColumnWidth, e.y, clientWidth, e.height);

                }

            }

            if (manualSelectedChannel == (index + 1)) {
                channelColumnColor = (index % 2 == 0) ? tableEvenColor : tableOddColor;
            }
            e.gc.setBackground(channelColumnColor);
            e.gc.fillRectangle(0, e.y, channelIdColumnWidth, e.height);
        }

    }

    /**
     * Set the odd even tables and color
     * 
     * @param e
     * @param clientWidth
     * @param index
     */
    private void setOddEvenColors(Event e, int clientWidth, int index) {

        // Row index 0, channel 1, is even; row 1 is odd, and so on.
        if ((index % 2) == 0) {

            e.gc.setBackground(tableEvenColor);
            e.gc.fillRectangle(0, e.y, clientWidth, e.height);

        } else {

            e.gc.setBackground(tableOddColor);
            e.gc.fillRectangle(0, e.y, clientWidth, e.height);
        }

    }

    /**
     * Returns the probe color based on the probe type
     * 
     * @param hmiSignal
     * @return channelColumnColor
     */
    public Color getProbeColor(HmiSignal hmiSignal) {
        // VMM signals take the colour of their probe ID, derived from the MDL item's numeric name
        // when no ID is assigned; null and other signal types fall back to selectedColor.
        Color channelColumnColor;

        boolean isMeasurementSignal = (hmiSignal instanceof VMMSignal);
        if (isMeasurementSignal) {
            final VMMSignal vmmSignal = (VMMSignal) hmiSignal;
            ProbeId probeId = vmmSignal.getProbeId();
            if (probeId == null) {
                // no probe id assigned, derive it from the MDL item name
                final int probeIdValue = vmmSignal.getMDLItem().getName();
                probeId = MmProbeItem.getProbeValue(probeIdValue);
            }
            channelColumnColor = probeId.getColor();
        } else {

            channelColumnColor = selectedColor;
        }
        return channelColumnColor;
    }

    /**
     * Draws a border around the row of the event.
     * 
     * @param e
     * @param clientWidth
     */
    public void drawBorder(Event e, int clientWidth) {
        // Draws a 4 px rectangle inset by 2 and shrunk by borderWidth; for a row at y 100 that is
        // 500 wide and 56 high, the rectangle is (2, 102, 497, 53). The previous line width is
        // restored afterwards.
        Rectangle fillRect;

        fillRect = new Rectangle(0, e.y, clientWidth, e.height);
        int oldLineWidth = e.gc.getLineWidth();
        e.gc.setLineWidth(4);
        Rectangle borderRectangle = new Rectangle(0, 0, 0, 0);
        borderRectangle.x = fillRect.x + 2;
        borderRectangle.y = fillRect.y + 2;
        borderRectangle.width = fillRect.width - borderWidth;
        borderRectangle.height = fillRect.height - borderWidth;
        e.gc.drawRectangle(borderRectangle);
        e.gc.setLineWidth(oldLineWidth);

    }

    /**
     * Resize Vcmm table column based on the Table Column width.
     * */
    protected void resizeTableColumns() {
        // Every column except the description gets a fixed scaled width, and the description takes
        // the rest of the client width. If scaling leaves the values unchanged, a 1000 px client
        // gives the description 1000 - (60+110+130+120+130+80) = 370.
        final Rectangle clientRect = table.getClientArea();
        final int buttonColumnWidth = DisplayScaling.scaleToDpiX(60);
        final int channelIdColumnWidth = DisplayScaling.scaleToDpiX(110);
        final int probeColumnWidth = DisplayScaling.scaleToDpiX(130);
        final int currentScaleColumnWidth = DisplayScaling.scaleToDpiX(120);
        final int currentSampleRateColumnWidth = DisplayScaling.scaleToDpiX(130);
        final int settingsColumnWidth = DisplayScaling.scaleToDpiX(80);

        // the description column takes the remaining width
        final int displayNameColumnWidth = clientRect.width - buttonColumnWidth - channelIdColumnWidth
                - probeColumnWidth - currentScaleColumnWidth - currentSampleRateColumnWidth - settingsColumnWidth;

        // Table columns add separator widths on top of the header widths, so the cells line up
        // with the header separators.
        channelIdColumn.setWidth(SEPARATOR_WIDTH + channelIdColumnWidth + HALF_SEPARATOR_WIDTH);
        channelIdSelectColumn.setWidth(channelIdColumnWidth);

        probeColumn.setWidth(SEPARATOR_WIDTH + probeColumnWidth);
        probeSelectColumn.setWidth(probeColumnWidth);

        displayNameColumn.setWidth(displayNameColumnWidth + SEPARATOR_WIDTH);
        displayNameSelectColumn.setWidth(displayNameColumnWidth);

        scaleColumn.setWidth(currentScaleColumnWidth + SEPARATOR_WIDTH);
        scaleSelectColumn.setWidth(currentScaleColumnWidth);

        sampleRateColumn.setWidth(currentSampleRateColumnWidth + SEPARATOR_WIDTH);
        sampleRateSelectColumn.setWidth(currentSampleRateColumnWidth);

        settingsColumn.setWidth(settingsColumnWidth + SEPARATOR_WIDTH);
        settingsSelectColumn.setWidth(settingsColumnWidth);

        checkBoxColumn.setWidth(HALF_SEPARATOR_WIDTH + buttonColumnWidth);
        checkBoxSelectColumn.setWidth(buttonColumnWidth);

        // The header is laid out again so its columns take the new widths.
        header.layout(true, true);
    }

    /**
     * Adds each signal that isSignalDefined reports as not defined to allHmiSignals once; the
     * contains check skips duplicates in the input.
     */
    @Override
    public void addHmiSignals(List<HmiSignal> hmiSignals) {
        HmiSignal firstHmiSignalAdded = null;

        for (HmiSignal hmiSignal : hmiSignals) {
            if (!isSignalDefined(hmiSignal)) {
                if (firstHmiSignalAdded == null) {
                    firstHmiSignalAdded = hmiSignal;
                }
                if (!allHmiSignals.contains(hmiSignal)) {
                    allHmiSignals.add(hmiSignal);
                }
            }
        }
    }

    /**
     * The slider selection is used as the top row index, so selection 1 scrolls channel 1 out of
     * view.
     */
    private void vcmmtableScrollBarSelected() {
        final int scrollBarSelection = this.tableScrollBar.getSelection();
        this.table.setTopIndex(scrollBarSelection);
    }

    /**
     * Clicks outside any row give a null item, which changeItemState ignores.
     */
    private void onTableClick(MouseEvent e) {
        final Point point = new Point(e.x, e.y);

        // Obtain the TableItem on which mouse is clicked
        final TableItem tableItem = table.getItem(point);
        changeItemState(tableItem);
    }

    /**
     * A toggle is allowed only on rows bound to a signal and never on the manual channel; clicks
     * that are not toggles still go through onClickTableItem.
     */
    private void changeItemState(final TableItem tableItem) {

        if (tableItem != null) {
            boolean checkBoxClicked = false;

            final HmiSignal hmiSignal = (HmiSignal) tableItem.getData();
            final boolean checkBoxEnabled = (getVCMMTableType() == SignalSelectTable.TableType.MAIN)
                    && (hmiSignal != null);

            // Record the update if user clicks on the Check box
            if (checkBoxEnabled) {

                checkBoxClicked = true;

            }

            int selectedChannel = table.indexOf(tableItem) + 1;
            // the manually selected channel cannot be checked
            if (selectedChannel == manualSelectedChannel) {
                checkBoxClicked = false;
            }
            onClickTableItem(tableItem, checkBoxClicked);
        }

    }

    /**
     * Table click within the vcmm table to be handled
     * 
     * @param tableItem
     * 
     */
    private void onClickTableItem(final TableItem tableItem, final boolean checkBoxClicked) {
        final HmiSignal hmiSignal = (HmiSignal) tableItem.getData();

        // The image is first set to unchecked; it becomes checked only when the toggle below turns
        // the signal on.
        tableItem.setImage(checkBoxColumnIndex, uncheckedIconImage);

        if ((hmiSignal != null) && checkBoxClicked) {
            final boolean currentSelectedState = hmiSignal.isSelected();
            final boolean newSelectedState = !currentSelectedState;

            if (newSelectedState) {
                // Turning a signal on is refused when the helper reports the DLC plus two channel
                // limit exceeded; the early return also skips the notifications, the combo lock
                // and the redraw below.
                if (VCMMTableHelper.isDLCPlusTwoLimitExceeded(table.indexOf(tableItem) + 1, vmmSignals)) {
                    LOG.debug("DLC + 2 channel limit exceeded!");
                    return;
                }
                tableItem.setImage(checkBoxColumnIndex, checkedIconImage);
            }
            // The flag is flipped before listeners are notified, so they see the new state.
            hmiSignal.setSelected(newSelectedState);

            // setting the signal in the selected signal object list.
            updatedSelectedSignal(hmiSignal, newSelectedState);

            final SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, hmiSignal);

            SignalSelectWidgetEvent.notifyHighlightedSignalChanged(getSignalSelectWidgetListeners(),
                    signalSelectWidgetEvent);

            // Listeners are told whether the MDL item is a Command.
            final MDLItem mdlItem = hmiSignal.getMDLItem();
            final boolean isCommand = mdlItem instanceof Command;

            SignalSelectWidgetEvent.notifyToAddSelectedSignals(getSignalSelectWidgetListeners(),
                    signalSelectWidgetEvent, this.pidUsageind, isCommand, false, hmiSignal.getHmiModule());

        }

        // the probe combo of a PVT signal is locked while the signal is selected
        if ((hmiSignal != null) && hmiSignal.getMDLItem().getSignalId().contains("PVT")) {
            // A PVT signal's probe combo is disabled while the signal is selected and enabled
            // again when it is not.
            TableEditor probeComboEditor = comboEditorMap.get(table.indexOf(tableItem));
            Combo combo = (Combo) probeComboEditor.getEditor();
            combo.setEnabled(!hmiSignal.isSelected());
        }

        SignalSelectWidgetEvent.notifyToUpdatePidsUsagePercentage(getSignalSelectWidgetListeners());
        table.redraw();

    }

    /**
     * Set table colors
     * 
     */
    private void setTableColors() {

        // selectedColor and selectedTableRowBgCol are owned by this widget: they are built from
        // PropertyManager with theme defaults and disposed before each rebuild. The remaining
        // colours come from the theme engine and are not disposed here.
        if (selectedColor != null) {

            selectedColor.dispose();
            selectedColor = null;

        }

        selectedColor = PropertyManager.getColorProperty(this.getDisplay(), "SignalSelectTable.selectedColor",
                themeEngine.getColor(ThemeColor.TABLE_MAIN_SELECTED).getRGB());

        if (selectedTableRowBgCol != null) {
            selectedTableRowBgCol.dispose();
            selectedTableRowBgCol = null;
        }

        selectedTableRowBgCol = PropertyManager.getColorProperty(this.getDisplay(),
                "SignalSelectTable.selectedTableRowBgCol", themeEngine.getColor(ThemeColor.TABLE_ROW_SELECTED_BACKGROUND)
                        .getRGB());

        tableBgCol = themeEngine.getColor(ThemeColor.TABLE_BACKGROUND);

        final Color tableFgCol = themeEngine.getColor(ThemeColor.TABLE_FOREGROUND);

        normalTableRowFgCol = themeEngine.getColor(ThemeColor.TABLE_ROW_FOREGROUND);

        selectedTableRowFgCol = themeEngine.getColor(ThemeColor.WHITE);

        tableEvenColor = themeEngine.getColor(ThemeColor.TABLE_ROW_EVEN_BACKGROUND);

        tableOddColor = themeEngine.getColor(ThemeColor.TABLE_ROW_ODD_BACKGROUND);

        // overriding default theme colors
        table.setBackground(tableBgCol);
        table.setForeground(tableFgCol);
    }

    /**
     * Releases what this widget created: the theme listener, the fonts, the two property colours,
     * the icons, the last description box and the table. It then deregisters the unit change
     * listener.
     */
    private void widgetDisposed() {

        themeEngine.removeThemeEngineListener(this);
        this.mainFont.dispose();
        this.acronymFont.dispose();
        this.selectedColor.dispose();
        this.selectedTableRowBgCol.dispose();
        this.uncheckedIconImage.dispose();
        this.checkedIconImage.dispose();
        this.settingsIconImage.dispose();
        text.dispose();
        table.dispose();
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    @Override
    public void themeChanged(ThemeEngineEvent e) {
        // Loads the new colours, and clearAll resets the items so they are painted again with
        // them.
        setTableColors();
        table.clearAll();
    }

    /**
     * Only deselects highlighted rows; checked signals are untouched.
     */
    public void unHighlight() {
        final TableItem[] tableItems = table.getItems();
        for (TableItem otherTableItem : tableItems) {

            final int tableItemIndex = table.indexOf(otherTableItem);

            final boolean tableRowSelected = table.isSelected(tableItemIndex);

            if (tableRowSelected) {

                table.deselect(tableItemIndex);

            }

        }

    }

    public void setPage(int page) {
        // Do Nothing
    }

    @Override
    public void clearSelectAllcheckBox() {
        this.header.setCheckBoxState(false);
    }

    @Override
    public void refresh(HmiSignal hmiSignal) {
        // Do Nothing
    }

    @Override
    public void refreshAll() {
        table.redraw();
    }

    @Override
    public void exceededPidPercentage(boolean state) {
        // Do Nothing
    }

    @Override
    public void clearHighlightedSignal(boolean notifyListeners) {
        // Do Nothing
    }

    @Override
    public void setPidUsageIndicator(PidUsageIndicator pidUsageIndicator) {
        pidUsageind = pidUsageIndicator;
    }

    @Override
    public void updateYRange(double highRange, double lowRange) {
        // Converts user units to MDX units and stores them as the display range of the signal on
        // selectedItem, which must be a bound row.
        VMMSignal vmmSignal = (VMMSignal) selectedItem.getData();
        double mdxHighRange = vmmSignal.convertValueUserToMdxUnits(highRange);
        double mdxLowRange = vmmSignal.convertValueUserToMdxUnits(lowRange);
        vmmSignal.setDisplayRangeHigh(mdxHighRange);
        vmmSignal.setDisplayRangeLow(mdxLowRange);
    }

    @Override
    public void updateTriggers(double upperLimit, double lowerLimit, RangeLimitsType triggerType, boolean autoCapture,
            boolean beepFlag, boolean isTransition, int selectedState, boolean stateNotEqualTo) {
        // Same pattern for trigger limits: user units are converted to MDX before they are stored
        // on the selectedItem signal.
        VMMSignal vmmSignal = (VMMSignal) selectedItem.getData();
        double mdxUpperLimit = vmmSignal.convertValueUserToMdxUnits(upperLimit);
        double mdxLowerLimit = vmmSignal.convertValueUserToMdxUnits(lowerLimit);
        vmmSignal.setTriggerSettings(mdxUpperLimit, mdxLowerLimit, triggerType, autoCapture, beepFlag, isTransition,
                selectedState, stateNotEqualTo);
    }

    @Override
    public void updateInstrumentationSettings(final double hardwareRange, final long sampleRate,
            final long liveSampleRate, final String sampleRateType, final int vcmmBlockSize,
            final DlcSettingsConfig dlcSettingsConfig) {

        // The signal is read now but the settings are applied in a later UI cycle, after this
        // callback returns; updateCurrentSettings inside still uses whatever selectedItem is at
        // that time.
        final VMMSignal vmmSignal = (VMMSignal) selectedItem.getData();
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                confirmAndUpdateInstrSettings(hardwareRange, sampleRate, liveSampleRate, sampleRateType, vcmmBlockSize,
                        vmmSignal, dlcSettingsConfig);
            }
        });

    }

    /**
     * Applies the instrumentation settings to the signal if they differ from the current ones.
     * 
     * @param hardwareRange
     * @param sampleRate
     * @param liveSampleRate
     * @param sampleRateType
     * @param vcmmBlockSize
     * @param vmmSignal
     * @param dlcSettingsConfig
     * @return false if nothing changed
     */
    private boolean confirmAndUpdateInstrSettings(double hardwareRange, long sampleRate, long liveSampleRate,
            String sampleRateType, int vcmmBlockSize, VMMSignal vmmSignal, DlcSettingsConfig dlcSettingsConfig) {

        // Unchanged means the hardware range is within 1e-6 and the rate, live rate, rate type and
        // block size are equal; for example, 5.0 against 5.0000004 counts as equal. DLC pins are
        // compared only when a DLC config is given, and when everything matches, false is returned
        // and nothing is written.
        if (!(Math.abs(vmmSignal.getInstrumentationSettings().getHardwareRange() - hardwareRange) > 1e-6)
                && (vmmSignal.getInstrumentationSettings().getSampleRateAsSamplesPerSecond() == sampleRate)
                && (vmmSignal.getInstrumentationSettings().getLiveSampleRateAsSamplesPerSecond() == liveSampleRate)
                && (vmmSignal.getInstrumentationSettings().getSampleRateType().equals(sampleRateType))
                && (vmmSignal.getInstrumentationSettings().getVcmmBlockSize() == vcmmBlockSize)) {

            // if DLC pin settings change, then check for that case too
            if (dlcSettingsConfig == null
                    || ((vmmSignal.getInstrumentationSettings().getDlcSettingsConfig().getDlcMode() == dlcSettingsConfig
                            .getDlcMode())
                            && (vmmSignal.getInstrumentationSettings().getDlcSettingsConfig().getDlcPinA() == dlcSettingsConfig
                                    .getDlcPinA())
                            && (vmmSignal.getInstrumentationSettings().getDlcSettingsConfig().getDlcPinB() == dlcSettingsConfig
                                    .getDlcPinB()))) {
                return false;
            }
        }

        // The hardware range goes into both the settings and the signal, and the sample rate
        // becomes a period; the live rate and block size are passed only to the channel-shared
        // update below.
        vmmSignal.getInstrumentationSettings().setHardwareRange(hardwareRange);
        vmmSignal.setHardwareRange(hardwareRange);

        vmmSignal.getInstrumentationSettings().setSamplePeriodFromSamplesPerSecond(sampleRate);
        vmmSignal.getInstrumentationSettings().setSampleRateType(sampleRateType);

        if (dlcSettingsConfig != null) {
            vmmSignal.getInstrumentationSettings().setDlcSettingsConfig(dlcSettingsConfig);
        }

        VCMMTableHelper.updateChannelSharedInstrumentationSettings(sampleRate, liveSampleRate, vcmmBlockSize,
                configMap, vmmSignals);

        // Then the row on selectedItem is refreshed, the instrumentation is reconfigured, and a
        // live display showing this signal is closed.
        updateCurrentSettings(selectedItem, vmmSignal);
        InstrumentationSettingsUtil.configureInstrumentationSettings(vmmSignal);
        boolean isSignalActiveInLivedisplay = LiveDisplayScreenUtil.isSignalActiveInLivedisplay(
                vmmSignal, false);
        if (isSignalActiveInLivedisplay) {
            DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
            appView.closeExistingLiveDisplayScreen();
        }
        return true;
    }

    @Override
    public void updatePlotType(boolean fillSelect, PlotSelectionType plotSelType) {

    }

    @Override
    public void updateCaptureSettings(int duration, int preTriggerDuration) {

    }

    @Override
    public void setPreviousDurationSelection(int playbackDduration) {

    }

    public void updateMeasurementUserDescription() {

        // Runs only when configMap has entries. Every signal's description and its cached
        // description are cleared first; then each row's box text, minus the watermark, is written
        // to the signals on that channel.
        if (!configMap.isEmpty()) {

            for (VMMSignal vcmmSignal : vmmSignals) {

                vcmmSignal.setMeasurementSignalUserDescription("");
                Signal diagSignal = new Signal(vcmmSignal.getDiagnosticSignal(), vcmmSignal.getDiagnosticSignal()
                        .getModule(), vcmmSignal.getDiagnosticSignal().getParameters());
                if (configMap.containsKey(diagSignal)) {
                    SignalLiveDisplayConfiguration vmmSignalConfig = configMap.get(diagSignal);
                    InstrumentationSettingsConfiguration instConf = vmmSignalConfig.getInstrumentationConfiguration();
                    if (instConf != null) {
                        instConf.setMeasurementSignalUserDescription("");
                    }
                }
            }

            for (int channelId = 1; channelId <= defaultMaxRow; channelId++) {
                TableEditor selectedtextEditor = textEditorMap.get(channelId - 1);
                StyledText selectedText = (StyledText) selectedtextEditor.getEditor();
                String strDesc = selectedText.getText();
                String userDescription = "";
                int length = strDesc.length();
                int index = strDesc.indexOf('-');
                // Strips the watermark: "Voltage-W" gives "Voltage", and text without the
                // watermark tail is kept whole.
                if ((index != -1) && strDesc.substring(index + 1, length).equalsIgnoreCase(instructionalText)) {
                    userDescription = strDesc.substring(0, index);
                } else {
                    userDescription = strDesc;
                }
                updateUserEnterDescription(channelId, userDescription);
            }
        }

    }

    private void updateUserEnterDescription(int channelId, String strDesc) {
        for (VMMSignal vcmmSignal : vmmSignals) {
            // Signals are matched by channel number, so more than one signal may match.
            if (vcmmSignal.getChannelNumber() == channelId) {
                int nodeAddress = vcmmSignal.getNodeAddress();
                Signal originalSignal = vcmmSignal.getDiagnosticSignal();
                Signal diagSignal = new Signal(originalSignal, originalSignal.getModule(),
                        originalSignal.getParameters());
                Signal alternateSignal = null;
                // When the signal has the generic probe node address, or a probe node on channel
                // 1, a key whose module carries the channel's probe node address is tried as well.
                if ((nodeAddress == MeasurementHelper.getProbeNodeAddress())
                        || (MeasurementHelper.isProbeNode(nodeAddress) && (channelId == 1))) {
                    Module module = vcmmSignal.getMDLItem().getModule();
                    // same module with the probe node address of the channel
                    Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(),
                            module.getUid(), MeasurementHelper.makeProbeNodeAddress(channelId), module.getSpec(),
                            module.isOnCdl());
                    alternateSignal = new Signal(originalSignal, newModule, originalSignal.getParameters());
                }
                SignalLiveDisplayConfiguration vmmSignalConfig = null;
                // The plain key wins; the description is written only where a cached configuration
                // with instrumentation settings exists.
                if (configMap.containsKey(diagSignal)) {
                    vmmSignalConfig = configMap.get(diagSignal);
                } else if ((alternateSignal != null) && configMap.containsKey(alternateSignal)) {
                    vmmSignalConfig = configMap.get(alternateSignal);
                }
                if (vmmSignalConfig != null) {
                    InstrumentationSettingsConfiguration instConf = vmmSignalConfig.getInstrumentationConfiguration();
                    if (instConf != null) {
                        vcmmSignal.setMeasurementSignalUserDescription(strDesc);
                        instConf.setMeasurementSignalUserDescription(strDesc);
                    }
                }
            }

        }
    }

    /**
     * Copies every entry of the global live display configuration whose node address matches the
     * signal's into configMap. It forwards each one to the application view under a SignalId built
     * from the key's node address, name, ID and bit range.
     */
    public void updateConfigMapWithRetrievedConfiguration(HmiSignal signal) {

        // if configuration cached in Livedisplay assign it to contain signal
        LiveDisplayConfiguration config = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (config != null) {
            Map<Signal, SignalLiveDisplayConfiguration> currentLivedisplayConfigmap = config
                    .getSignalLiveDisplayConfigurations();
            Signal diagSignal = new Signal(signal.getDiagnosticSignal(), signal.getDiagnosticSignal().getModule(), signal
                    .getDiagnosticSignal().getParameters());
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : currentLivedisplayConfigmap.entrySet()) {
                Signal tempSignal = entry.getKey();
                if (MeasurementHelper.sameNodeAddress(tempSignal.getNodeAddress(), diagSignal.getNodeAddress())) {
                    SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(),
                            tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
                    SignalLiveDisplayConfiguration currentSignalConfig = entry.getValue();
                    configMap.put(tempSignal, currentSignalConfig);

                    // Update for MM Applet SignalID
                    DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
                    appView.updateConfigMap(tempID, currentSignalConfig);
                }
            }
        }

    }

    /**
     * Clears the local cache and the application view's map together.
     */
    public void clearAllConfiguration() {
        configMap.clear();
        // update the MM app config map also so it too can pick up the new/ changed descriptions
        DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
        appView.clearConfigMap();
    }

    /**
     * reset the description in VCMM Table
     * 
     * @param signal
     */

    public void resetDescription(VMMSignal signal) {

        // The row is found from the signal's channel number, which must be between 1 and the row
        // count.
        int channelId = signal.getChannelNumber();
        TableEditor textEditor = textEditorMap.get(channelId - 1);
        StyledText text = (StyledText) textEditor.getEditor();

        text.setText(VCMMTableHelper.getUserDescriptionText(signal, instructionalText));
        setStyleRangeToTextBox(text, VCMMTableHelper.getUserDescriptionText(signal, instructionalText));

    }

    /**
     * Removes each signal from the local cache and from the global live display configuration.
     */
    public void clearSelectedSignalConfiguration(List<HmiSignal> signals) {

        for (HmiSignal hmiSignalObj : signals) {
            Signal diagSignal = new Signal(hmiSignalObj.getDiagnosticSignal(), hmiSignalObj.getDiagnosticSignal()
                    .getModule(), hmiSignalObj.getDiagnosticSignal().getParameters());
            if (!configMap.isEmpty() && configMap.containsKey(diagSignal)) {
                configMap.remove(diagSignal);
            }

            // clearing the selected signal from the global cache also.
            VCMMTableHelper.removeFromLDConfig(hmiSignalObj);
        }

    }

    @Override
    public void unitChangeNotification() {
        // When the baton owner's application has the fixed process UID below, the table is
        // repopulated and the flag set to false; any other owner, or none, sets it to true.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        final BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equals("G1823197")) {
            unitChangeEnabled = false;
            LOG.info("Unit change notification recieved.");
            autoPopulatetableItem();
        } else {
            unitChangeEnabled = true;
        }

    }

    /**
     * @return unitChangeEnabled
     */
    public boolean isUnitChangeEnabled() {
        return unitChangeEnabled;
    }

    /**
     * Populates the table row of the signal's channel from the given live display configuration.
     * 
     * @param signal
     * @param signalLiveDisplayConfiguration
     */
    public void populateCorrespondingTableItem(HmiSignal signal,
            SignalLiveDisplayConfiguration signalLiveDisplayConfiguration) {

        // Shows a stored configuration read-only: each editor gets a single entry and is disabled,
        // and the row is bound to the signal.
        int channelId = getCorrespondingChannelId(signal, signalLiveDisplayConfiguration);

        // setting and populating probe vcmmsignal list on combo box
        TableEditor selectedComboEditor = comboEditorMap.get(channelId - 1);
        Combo selectedCombo = (Combo) selectedComboEditor.getEditor();
        // Adding the probe to combo box
        selectedCombo.setItems(new String[] { signal.getMDLItem().getSignalId() });
        selectedCombo.setText(signal.getMDLItem().getSignalId());
        selectedCombo.setEnabled(false);
        // Populating the corresponding text box
        TableEditor textEditor = textEditorMap.get(channelId - 1);
        StyledText text = ((StyledText) textEditor.getEditor());
        // The description is shown exactly as stored, without the watermark style.
        text.setText(signalLiveDisplayConfiguration.getInstrumentationConfiguration()
                .getMeasurementSignalUserDescription());
        text.setEnabled(false);

        TableEditor currentScaleEditor = currentScaleEditorMap.get(channelId - 1);
        Combo currentScaleCombo = (Combo) currentScaleEditor.getEditor();
        String scale = "";

        // Same formatting as getScaleValue, but from the configuration's hardware range.
        if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
            scale = String.format("%.0f", (double) Math.round(signal.convertValueMdxToUserUnitsInParamSelectScreen(signalLiveDisplayConfiguration
                    .getInstrumentationConfiguration().getHardwareRange())));
        } else {
            scale = String.format("%.2f", signal.convertValueMdxToUserUnitsInParamSelectScreen(signalLiveDisplayConfiguration
                    .getInstrumentationConfiguration().getHardwareRange()));
        }

        currentScaleCombo.setItems(new String[] { "+/- " + scale + " " + signal.getLiteralFormatUnits() });
        currentScaleCombo.setText("+/- " + scale + " " + signal.getLiteralFormatUnits());
        currentScaleCombo.setEnabled(false);
        
        TableEditor currentSampleRateEditor = currentSampleRateEditorMap.get(channelId - 1);
        Combo currentSampleRateTextBox = (Combo) currentSampleRateEditor.getEditor();
        Long sampleRate = VCMMTableHelper.createInstrumentationSettingsFromConfig( signalLiveDisplayConfiguration
                .getInstrumentationConfiguration()).getSampleRateAsSamplesPerSecond();
        currentSampleRateTextBox.setItems(new String[] { VCMMTableHelper.formatSampleRate(sampleRate) });
        currentSampleRateTextBox.setText(VCMMTableHelper.formatSampleRate(sampleRate));
        currentSampleRateTextBox.setEnabled(false);

        // Add probe to the table
        table.getItem(channelId - 1).setData(signal);
        // check the checkfield also
        if (signal.isSelected()) {
            table.getItem(channelId - 1).setImage(checkBoxColumnIndex, checkedIconImage);
        } else {
            table.getItem(channelId - 1).setImage(checkBoxColumnIndex, uncheckedIconImage);
        }

        table.redraw();
    }

    /**
     * Returns the channel id the signal belongs to, 1 if no playback screen is present.
     * 
     * @param signal
     * @param signalLiveDisplayConfiguration
     * @return channel id
     */
    private int getCorrespondingChannelId(HmiSignal signal,
            SignalLiveDisplayConfiguration signalLiveDisplayConfiguration) {
        // Defaults to channel 1 when there is no playback screen. Otherwise, a signal that is not
        // among the playback VMM signals takes its channel from the configuration's converter. Any
        // playback signal with the same description overrides that with its MM signal's channel,
        // and the last match wins.
        int channelId = 1;

        DlPlaybackScreenImpl playBackScreen = DataLoggerApplicationView.getSingleton(false).getPlayBackScreen();

        if (playBackScreen != null) {

            List<HmiSignal> playbackHmiSignals = playBackScreen.getHmiSignals();
            List<VMMSignal> vmmSignals = LiveDisplayHelper.getVmmSignalsFromHmiSignals(playbackHmiSignals);
            // channel id from MM
            if (!vmmSignals.contains(signal)) {
                channelId = ((GenericSignal) signalLiveDisplayConfiguration.getConverter().getSignal())
                        .getChannelConfig().getChannelID().getID();
            }
            for (VMMSignal vmmSignal : vmmSignals) {
                if (vmmSignal.getDescription().equals(signal.getDescription())) {
                    channelId = vmmSignal.getMmSignal().getChannelNumber();
                }

            }
        }

        return channelId;

    }

}
