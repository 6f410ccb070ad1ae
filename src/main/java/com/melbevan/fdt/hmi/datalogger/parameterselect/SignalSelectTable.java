/*
 * Shows a list of HmiSignal objects in a virtual SWT table with its own header strip and a Slider
 * in place of native scroll bars, in one of two layouts. MAIN rows show acronym, description,
 * units, an optional settings icon and a selection checkbox; SELECTED rows show module, acronym,
 * units and a remove icon. The signal lists held by the superclass (allHmiSignals,
 * filteredHmiSignals, selectedSignals, moduleSelectedSignals) are the data source: after a list
 * change, updateItemCount sets the row count and clearAll makes SWT request rows again through
 * SetData for the current page. Custom erase and paint handlers draw stripes, selection,
 * PID-usage-exceeded and newly-added highlights and search matches. Clicks and select-all change
 * selection through updatedSelectedSignal and report it to listeners through
 * SignalSelectWidgetEvent; select-all also asks a command invoker for per-module PID usage.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHelper;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.GetPIDinUseCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsProperties;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsUpdateListener;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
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
 * SWT table based list of HmiSignals with selection, sort (on acronym, description, units, module) and filter
 * functionality.
 */
@SuppressWarnings("PMD.CyclomaticComplexity")
public class SignalSelectTable extends SignalSelectWidget implements ThemeEngineListener, SettingsUpdateListener
{
    private static final Logger LOG = LoggerFactory.getLogger(SignalSelectTable.class);
    /**
     * Each TableColumn below is a real column of the SWT table. Each one is paired in columnMap
     * with a SignalSelectTableColumn drawn by the separate header, so a click on a header cell can
     * find the table column to sort by.
     */
    private TableColumn checkBoxColumn;
    private TableColumn removeBoxColumn;
    // For Remote Diag
    private TableColumn moduleColumn;
    private TableColumn acronymColumn;
    private TableColumn unitsColumn;
    private TableColumn settingsColumn;
    private TableColumn descriptionColumn;
    // For Remote Diag
    private SignalSelectTableColumn moduleSelectColumn;
    /**
     * Header cells drawn by SignalSelectTableHeader. Their widths are set alongside the matching
     * table columns in resizeTableColumns, so header and rows stay aligned.
     */
    private SignalSelectTableColumn checkBoxSelectColumn;
    private SignalSelectTableColumn removeBoxSelectColumn;
    private SignalSelectTableColumn acronymSelectColumn;
    private SignalSelectTableColumn unitsSelectColumn;
    private SignalSelectTableColumn settingsSelectColumn;
    private SignalSelectTableColumn descriptionSelectColumn;
    /**
     * Fixes the column layout, which click and paint branches run, whether paging applies and
     * whether the add animation may run. MAIN lists signals to pick with checkboxes; SELECTED
     * lists picked signals with a remove icon.
     */
    public enum TableType
    {
        MAIN, SELECTED
    };
    /**
     * Used as a set: key and value are the same signal. It holds signals added since the last beep
     * animation, is filled by addHmiSignal and addHmiSignals only while animationEnabled is set,
     * and is emptied by beepAnimationWorker or by turning animation off.
     */
    @SuppressWarnings("PMD.LongVariable")
    private Map<HmiSignal, HmiSignal> addedHmiSignals;
    /**
     * Applied twice per row in tableMeasureItemEvent after DPI scaling, and unscaled as the top
     * offset of the animation fill in tableEraseItemEvent.
     */
    private static final int ROW_DIVIDER_HEIGHT = 2;
    private Color tableBgCol;
    private Color tableFgCol;
    private Color normalTableRowFgCol;
    private Color selectedTableRowBgCol;
    private Color selectedTableRowBgColGrey;
    private Color selectedTableRowFgCol;
    /**
     * Theme ERROR color, painted behind rows whose module usage percentage is above 100.
     */
    private Color exceededColor;
    private Image removeIconImage = null;
    private Image uncheckedIconImage = null;
    private Image checkedIconImage = null;
    /**
     * Stays null until setPidUsageIndicator is called; pidsUsagePercentage then reports 0, so
     * nothing counts as exceeded.
     */
    private PidUsageIndicator pidUsageind = null;
    private static final int DEFAULT_FONT_HEIGHT = 10;
    private static final int DEFAULT_CHECKBOX_HEIGHT = 24;
    private static final int DEFAULT_CHECKBOX_WIDTH = 24;
    /**
     * Node address to usage percentage for the SELECTED table, replaced as a whole by
     * setPidsThreshold. The MAIN table reads mainPidUsageMap instead.
     */
    private Map<Integer, Integer> pidUsageMap = new HashMap<Integer, Integer>();
    /**
     * Guards against starting more than one beep thread at a time. It is set in doAnimation and
     * cleared inside the syncExec block of beepAnimationWorker.
     */
    private volatile boolean beepAnimationRunning = false;
    private boolean animationEnabled = false;
    /**
     * Per-row state written by setExcededStatus during each EraseItem and read later in the same
     * handler. It holds the result for the row being painted, not for the whole table.
     */
    private boolean isExceeded = false;
    /**
     * Makes the first exceeded MAIN row trigger one full table.redraw, so rows painted before the
     * usage crossed 100 percent get repainted.
     */
    private boolean previousPercentExceeded = false;
    private ThemeEngine themeEngine = null;
    private Color animationColor = null;
    private org.eclipse.swt.graphics.Color selectedColor = null;
    private Color tableEvenColor;
    private Color tableOddColor;
    private Cursor handCursor;
    private Cursor arrowCursor;
    private SignalSelectTableHeader header;
    private Map<SignalSelectTableColumn, TableColumn> columnMap = new HashMap<SignalSelectTableColumn, TableColumn>();
    private TableType tableType;
    private int lastSelectedItemIndex = -1; // Stores the index of the last selected table row or -1 if none.
    /**
     * Subtracted from the width and height of the focus rectangle in drawBorder.
     */
    private int borderWidth = 3;
    /**
     * Passed to listeners when select-all is cleared in selectAllCheckBox.
     */
    private Map<Integer, Integer> percentMap = new HashMap<Integer, Integer>();
    /**
     * Slider width before DPI scaling, used as its grid width hint.
     */
    private static final int TABLE_SCROLL_BAR_WIDTH = 32;
    /**
     * The table is created with SWT.NO_SCROLL, so this Slider does the scrolling; its selection is
     * kept equal to the table's top index.
     */
    private Slider tableScrollBar = null;
    private Table table;
    /**
     * Bounds for the font height and checkbox size after the relative offsets from
     * ParameterSelectFontInformation are applied in the constructor.
     */
    private static final int MAX_FONT_HEIGHT = 18;
    private static final int MIN_FONT_HEIGHT = 7;
    private static final int MAX_CHECKBOX_HEIGHT_WIDTH = 32;
    private static final int MIN_CHECKBOX_HEIGHT_WIDTH = 21;
    private static final int DOWN_ARROW_KEY_EVENT_KEYCODE = SWT.ARROW_DOWN;
    private static final int UP_ARROW_KEY_EVENT_KEYCODE = SWT.ARROW_UP;
    /**
     * Static, so its value is shared by every instance. It is true when the MAIN table's slider
     * last took focus, and the display key filter then gives arrow keys to the slider.
     */
    private static boolean mainSliderFocus = true;
    /**
     * Kept so the same instance can be removed from the Display filters in widgetDisposed; the
     * Display outlives this widget.
     */
    private Listener displayListener = null;
    /**
     * Column positions set in the constructor. MAIN puts the checkbox at 4, or the settings icon
     * at 4 and the checkbox at 5 in CFR mode, after a zero-width column at 0. SELECTED puts the
     * remove icon at 3.
     */
    private int checkBoxColumnIndex;
    private int removeBoxColumnIndex;
    private int settingsColumnIndex;
    private Font mainFont;
    private Font acronymFont;
    protected Image settingsIconImage = null;
    /**
     * Row whose settings popup was opened last; updateYRange and updateTriggers write into its
     * signal.
     */
    private TableItem selectedItem;
    private VcmmSettingsPopup vcmmSettingsPopup;
    private Map<Signal, SignalLiveDisplayConfiguration> configMap =
            new HashMap<Signal, SignalLiveDisplayConfiguration>();
    /**
     * True while PID usage is above 100 percent. onClickTableItem reads it to skip listener
     * notices and counter changes, and clearSelectAllcheckBox and select-all reset it.
     */
    private boolean overSelected = false;
    private List<HmiSignal> addedSignals = new ArrayList<HmiSignal>();
    /**
     * Running count of selections made from the MAIN table, kept from going below zero.
     */
    private int signalAddedCounter;
    private boolean selectAllChecked;
    private boolean allSignalsAdded;
    /**
     * Static, so the value from the most recently built table applies to every instance.
     */
    private static boolean isCFRMode;

    /**
     * Constructor
     *
     * @param parent Parent composite
     * @param style Style constants (see org.eclipse.swt.widgets.Widget)
     */

    public SignalSelectTable(Composite parent, boolean isCFRMode, int style, TableType tableType,
            Map<Integer, Integer> pidUsageMap)
    {

        // The superclass constructor runs first, so its signal lists and paging fields exist
        // before any handler below can use them.
        super(parent, style);


        setCFRMode(isCFRMode);
        themeEngine = ThemeEngine.getInstance();
        themeEngine.addThemeEngineListener(this);
        // Stores the map that the MAIN erase path reads through setExcededStatus.
        setMainPidsThreshold(pidUsageMap);
        this.tableType = tableType;
        // Only a SELECTED table flashes newly added rows; setAnimationEnabled keeps MAIN off.
        animationEnabled = (this.tableType == TableType.SELECTED);
        // Sizes start from defaults plus user offsets, then are clamped. For example, a font
        // offset of -5 gives 5, which becomes 7; an offset of +10 gives 20, which becomes 18.
        int fontHeight = DEFAULT_FONT_HEIGHT + ParameterSelectFontInformation.getRelativeFontHeight();
        int checkboxheight = DEFAULT_CHECKBOX_HEIGHT + ParameterSelectFontInformation.getRelativecheckboxHeight();
        int checkboxwidth = DEFAULT_CHECKBOX_WIDTH + ParameterSelectFontInformation.getRelativecheckboxWidth();

        // Clamp font height and checkbox size to their minimum values
        if ((fontHeight) <= MIN_FONT_HEIGHT)
            fontHeight = MIN_FONT_HEIGHT;
        if (checkboxheight <= MIN_CHECKBOX_HEIGHT_WIDTH)
            checkboxheight = MIN_CHECKBOX_HEIGHT_WIDTH;
        if (checkboxwidth <= MIN_CHECKBOX_HEIGHT_WIDTH)
            checkboxwidth = MIN_CHECKBOX_HEIGHT_WIDTH;

        // Clamp font height and checkbox size to their maximum values
        if ((fontHeight) >= MAX_FONT_HEIGHT)
            fontHeight = MAX_FONT_HEIGHT;
        if (checkboxheight >= MAX_CHECKBOX_HEIGHT_WIDTH)
            checkboxheight = MAX_CHECKBOX_HEIGHT_WIDTH;
        if (checkboxwidth >= MAX_CHECKBOX_HEIGHT_WIDTH)
        {

            LOG.warn("checkboxwidth max limited to 32");
            checkboxwidth = MAX_CHECKBOX_HEIGHT_WIDTH;

        }
        DisplayScaling.scaleToDpiX(checkboxwidth);
        DisplayScaling.scaleToDpiY(checkboxheight);

        // Fonts must exist before the header and table are created, because both are given
        // mainFont right away.
        createFonts(fontHeight);

        // Column indices must match the order in which addColumns creates the columns, since
        // SetData and click handling address cells by these numbers.
        if (this.tableType == TableType.MAIN)
        {
            if (isCFRMode)
            {
                settingsColumnIndex = 4;
                checkBoxColumnIndex = 5;
            }

            else
            {
                checkBoxColumnIndex = 4;
            }
            // Only MAIN pages its rows. The page size comes from a property with a default, and -1
            // turns paging off in the SetData offset.
            maxPageSize = PropertyManager.getIntProperty("SignalSelectTable.maxPageSize", DEFAULT_PAGE_SIZE);
            LOG.debug("SignalSelectTable.maxPageSize set to {}", Integer.valueOf(maxPageSize));
        }
        else
        {
            // set the checkbox column to 0
            checkBoxColumnIndex = 0;
            removeBoxColumnIndex = 3;
        }

        // DPI-scaled icons used in row cells; widgetDisposed releases all four.
        uncheckedIconImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-unchecked.png");

        checkedIconImage = ScaledImage.createDpiScaledImage("fdt-general-check-box-checked.png");

        removeIconImage = ScaledImage.createDpiScaledImage("fdt-search-cancel-hover.png");

        settingsIconImage = ScaledImage.createDpiScaledImage("fdt-cmd-bar-settings-alt3.png");

        // Two grid columns: the header spans both, the table fills the left cell and the Slider
        // sits at the right edge.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);

        header = new SignalSelectTableHeader(this, SWT.NONE, this);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.BEGINNING;
        gd.horizontalSpan = 2;
        header.setLayoutData(gd);
        header.setFont(mainFont);

        // VIRTUAL means rows hold no data until SWT sends SetData for them. NO_SCROLL hides the
        // native scroll bar, so scrolling goes through the Slider and the wheel filter.
        table = new Table(this, SWT.NO_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        table.setLayoutData(gd);
        table.setFont(mainFont);

        tableScrollBar = new Slider(this, SWT.VERTICAL);

        Color systemWidgetBg = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        tableScrollBar.setBackground(systemWidgetBg);
        tableScrollBar.setIncrement(1);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.END;
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = DisplayScaling.scaleToDpiX(TABLE_SCROLL_BAR_WIDTH);
        tableScrollBar.setLayoutData(gd);
        // Moving the Slider sets the table's top row to the Slider's value.
        tableScrollBar.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                tableScrollBarSelected();
            }
        });

        // Cursors shown when the pointer moves over or off the settings column; both are disposed
        // with the widget.
        handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
        arrowCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
        /*
         * Listener to let the table scroll when the mouse wheel is scrolled. This listener is stored as a reference and
         * removed when the widget is disposed. Without this listener, the table does not scroll using the mouse wheel.
         */
        displayListener = new org.eclipse.swt.widgets.Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                // The filter sees wheel events from the whole display. Only those with the cursor
                // inside this composite scroll the table, and doit=false stops them reaching the
                // widget under the cursor.
                if ((e.type == SWT.MouseVerticalWheel) && (isInRegion(e)))
                {
                    mouseScroll(e.count);
                    e.doit = false;
                }
                // Arrow keys move focus to the Slider only while the MAIN slider flag is set and
                // this table is visible.
                if (mainSliderFocus)
                {
                    if ((e.keyCode == DOWN_ARROW_KEY_EVENT_KEYCODE || e.keyCode == UP_ARROW_KEY_EVENT_KEYCODE)
                            && table.isVisible())
                    {
                        tableScrollBar.setFocus();
                    }
                }
            }

            // Converts this composite's location to display coordinates and tests the cursor
            // position against that rectangle with inclusive edges.
            private boolean isInRegion(Event e)
            {

                // gets the parent object that contains the table
                // (Main and Selected Table)
                Point compositeLocation = getLocation();
                Rectangle compositeBounds = getBounds();
                // converts the location of the parent relative to
                // the monitor
                Point relativeCompositeLocation = toDisplay(compositeLocation);
                // gets the current location of the cursor
                Point relativeXyLocation = getDisplay().getCursorLocation();
                // gets the width and height of the parent object
                int compositeWidth = compositeBounds.width;
                int compositeHeight = compositeBounds.height;
                // checks to see if the cursor was within the bounds
                // of the parent object
                return ((relativeXyLocation.x >= relativeCompositeLocation.x)
                        && (relativeXyLocation.x <= (relativeCompositeLocation.x + compositeWidth))
                        && (relativeXyLocation.y >= relativeCompositeLocation.y)
                        && (relativeXyLocation.y <= (relativeCompositeLocation.y + compositeHeight)));
            }
        };
        // Filters are added on the Display, not on the table, so wheel and key events are seen
        // even when the table lacks focus; widgetDisposed removes both.
        getDisplay().addFilter(SWT.MouseVerticalWheel, displayListener);
        getDisplay().addFilter(SWT.KeyDown, displayListener);
        table.setToolTipText("");

        // Colors must be loaded before the first paint event, since the erase handler uses them
        // unchecked.
        setTableColors();

        // row selection listener
        SelectionListener rowSelectionListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                tableRowSelected();
            }
        };
        table.addSelectionListener(rowSelectionListener);

        // Columns must exist before SetData runs, because it writes cells by column index.
        addColumns();
        // SetData fills each virtual row's text, images and data on demand. The three paint
        // listeners below then set the row height, paint the background and overlay search
        // matches.
        table.addListener(SWT.SetData, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                tableSetDataEvent(e);
            }
        });
        table.addListener(SWT.MeasureItem, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                tableMeasureItemEvent(e);
            }
        });
        table.addListener(SWT.EraseItem, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                tableEraseItemEvent(e);
            }
        });
        table.addListener(SWT.PaintItem, new Listener()
        {
            @Override
            public void handleEvent(Event e)
            {
                tablePaintItemEvent(e);
            }
        });
        // A mouse-down drives toggling, the settings popup and removal; see onTableClick.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                onTableClick(e);
            }
        });

        // After a resize, column widths and the Slider's page size both depend on the new client
        // area.
        table.addControlListener(new ControlListener()
        {
            @Override
            public void controlMoved(ControlEvent e)
            {
            }

            @Override
            public void controlResized(ControlEvent e)
            {
                resizeTableColumns();
                updateTableScrollBar(false);
            }
        });

        // Table Item selection using spacebar
        table.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Space toggles the selected row like a click, but passes false, so
                // onClickTableItem only repaints and refreshes the header state.
                if (e.keyCode == SWT.SPACE) // check keyCode and block others
                {
                    TableItem[] selection = table.getSelection();
                    if (selection.length != 0)
                        onClickTableItem(selection[0], false);
                }
            }
        });


        // The hand cursor over the settings column is needed only where that column exists: MAIN
        // in CFR mode.
        if ((this.tableType == TableType.MAIN) && isCFRMode)
        {
            table.addMouseMoveListener(new MouseMoveListener()
            {
                @Override
                public void mouseMove(MouseEvent mouseEvent)
                {
                    onMouseMove(mouseEvent);
                }
            });
        }

        // Hover events on the table go to a TableToolTip created for this table type.
        TableToolTip tableToolTip = new TableToolTip(table, getTabletype());
        table.addListener(SWT.MouseHover, tableToolTip);

        // Resources created here are released when this composite is disposed.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                SignalSelectTable.this.widgetDisposed();
            }
        });
        // The table starts empty; passing true to updateTableScrollBar resets the Slider to the
        // top and disables it.
        addedHmiSignals = new HashMap<HmiSignal, HmiSignal>();
        table.setItemCount(0);
        updateTableScrollBar(true);
    }

    /**
     * Checks columns 0 up to the checkbox column. Each pass sets the cursor, so the last pass
     * wins: with settings at 4 and the checkbox at 5, pass 4 shows the hand only when the pointer
     * is in the settings cell.
     */
    private void onMouseMove(MouseEvent mouseEvent)
    {
        Point point = new Point(mouseEvent.x, mouseEvent.y);
        TableItem tableItem = table.getItem(point);

        if ((tableItem != null) && getCFRMode())
        {
            for (int i = 0; i < checkBoxColumnIndex; i++)
            {
                Rectangle rect = tableItem.getBounds(i);
                if (rect.contains(point) && (i == settingsColumnIndex))
                {
                    setCursor(handCursor);
                }
                else
                {
                    setCursor(arrowCursor);
                }
            }
        }
    }

    /**
     * Writes the static flag, so it affects arrow-key focus for every instance.
     */
    public static void setMainSliderFocus(boolean flag)
    {
        mainSliderFocus = flag;
    }

    TableColumn getAcronymColumn()
    {
        return acronymColumn;
    }

    /**
     * The header checkbox is recomputed from filteredHmiSignals after the filter is stored.
     */
    @Override
    public void setSearchFilter(String searchFilter)
    {
        super.setSearchFilter(searchFilter);
        updateHeaderStatus();
    }

    public boolean isAnimationEnabled()
    {
        return animationEnabled;
    }

    /**
     * MAIN tables always end with animation off. Turning it off on a SELECTED table also drops
     * pending rows, so they stop painting in animationColor.
     */
    public void setAnimationEnabled(boolean animationEnabled)
    {
        if (tableType == TableType.SELECTED)
        {
            this.animationEnabled = animationEnabled;
            if (!this.animationEnabled)
            {
                addedHmiSignals.clear();
            }
        }
        else
        {
            this.animationEnabled = false;
        }
    }

    /**
     * Both fonts share the height from the constructor and differ only in weight; the bold one is
     * used for acronym cells. widgetDisposed releases them.
     */
    private void createFonts(int fontHeight)
    {
        mainFont = ThemeEngine.getInstance().getCustomFont(this, fontHeight, SWT.NORMAL);
        this.setFont(mainFont);
        acronymFont = ThemeEngine.getInstance().getCustomFont(this, fontHeight, SWT.BOLD);
    }

    /**
     * Every table column is created together with its header cell and paired in columnMap, so a
     * header click reaches sortTable with the matching table column.
     */
    private void addColumns()
    {
        SelectionListener columnSelectionListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                SignalSelectTableColumn selectColumn = (SignalSelectTableColumn) e.widget;
                sortTable(columnMap.get(selectColumn));
            }
        };

        if (tableType == TableType.MAIN)
        {
            // A zero-width first column shifts the visible MAIN columns to indices 1 and up,
            // matching the cell indices written in tableSetDataEvent.
            TableColumn dummyColumn = new TableColumn(table, SWT.LEFT, 0);
            dummyColumn.setText("");
            dummyColumn.setMoveable(false);
            dummyColumn.setResizable(false);
            dummyColumn.setWidth(0);

            acronymColumn = addTableColumn("framework.data.acronym");
            acronymSelectColumn = header.addTitleColumn(Translator.getMessage("framework.data.acronym"),
                    columnSelectionListener);
            columnMap.put(acronymSelectColumn, acronymColumn);

            descriptionColumn = addTableColumn("fdt.description");
            descriptionSelectColumn = header.addTitleColumn(Translator.getMessage("fdt.description"),
                    columnSelectionListener);
            columnMap.put(descriptionSelectColumn, descriptionColumn);

            unitsColumn = addTableColumn("fdt.units");
            unitsSelectColumn = header.addTitleColumn(Translator.getMessage("fdt.units"), columnSelectionListener);
            columnMap.put(unitsSelectColumn, unitsColumn);

            if (getCFRMode())
            {
                settingsColumn = addTableColumn("vcmmTable.settingss");
                settingsSelectColumn = header.addTitleColumn(Translator.getMessage("fdt.settings"),
                        columnSelectionListener);
                columnMap.put(settingsSelectColumn, settingsColumn);
                settingsSelectColumn.setVCMMColumnFlag(true);
            }

            checkBoxColumn = addTableColumn("");
            // Clicks on the header checkbox go through the same listener, so they also reach
            // sortTable; checkBoxColumn matches no branch there, so the acronym order is used.
            checkBoxSelectColumn = header.addCheckboxColumn(columnSelectionListener);
            checkBoxSelectColumn.setSelectionState(false);
            columnMap.put(checkBoxSelectColumn, checkBoxColumn);
        }
        // Selected Table
        else
        {
            // SELECTED has no spacer column, so the module column is index 0 and the remove column
            // ends up at index 3.
            moduleColumn = addTableColumn("");
            moduleSelectColumn = header.addTitleColumn(Translator.getMessage("fdt.module"), columnSelectionListener);
            columnMap.put(moduleSelectColumn, moduleColumn);
            moduleColumn.setAlignment(SWT.CENTER);

            acronymColumn = addTableColumn("framework.data.acronym");
            acronymSelectColumn = header.addTitleColumn(Translator.getMessage("framework.data.acronym"),
                    columnSelectionListener);
            columnMap.put(acronymSelectColumn, acronymColumn);

            unitsColumn = addTableColumn("fdt.units");
            unitsSelectColumn = header.addTitleColumn(Translator.getMessage("fdt.units"), columnSelectionListener);
            columnMap.put(unitsSelectColumn, unitsColumn);

            removeBoxColumn = addTableColumn("");
            removeBoxSelectColumn = header.addTitleColumn("", columnSelectionListener);
            columnMap.put(removeBoxSelectColumn, removeBoxColumn);
        }
    }

    /**
     * The text is treated as a translation key; an empty key still goes through
     * Translator.getMessage.
     */
    private TableColumn addTableColumn(String text)
    {
        TableColumn column = new TableColumn(table, SWT.NULL);
        column.setText(Translator.getMessage(text));
        column.setMoveable(false);
        column.setResizable(false);
        return column;
    }

    /**
     * A positive wheel count moves the top row up: top row 10 and count 3 give 7. The Slider is
     * set to the resulting top index.
     */
    private void mouseScroll(int count)
    {
        Module module = null;
        HmiSignal signal = null;
        module = getModule();
        signal = table.getItems().length > 0 ? (HmiSignal) table.getItem(0).getData() : null;

        // SELECTED tables always scroll. MAIN scrolls only when its first row's signal belongs to
        // the module getModule reports, so an empty MAIN table does not scroll.
        if ((signal != null
                && (tableType == TableType.MAIN) && module.equals(signal.getHmiModule().getRuntimeModule()))
                || tableType == TableType.SELECTED)
        {

            table.setTopIndex(table.getTopIndex() - count);
            tableScrollBar.setSelection(table.getTopIndex());
        }

    }

    /**
     * With the filter display active, the module comes from FilterDisplayPopupData; otherwise it
     * comes from the strategy chosen by getCFRMode.
     */
    private Module getModule() {
        boolean filter = FilterDisplayPopupData.getSingleton().getFilterDisplay();
        Module module = null;
        if (!filter)
        {
            module = DetermineHmiRDStrategy.getStrategy(getCFRMode()).getRuntimeModule();
        }
        else
        {
            module = FilterDisplayPopupData.getSingleton().getRuntimeModule();

        }
        return module;
    }

    private void resizeTableColumns()
    {
        Rectangle clientRect = table.getClientArea();
        if (tableType == TableType.MAIN)
        {
            // Set checkbox column and button column to the same width, and have the acronym column be a certain
            // length, and size the other two columns.
            int buttonColumnWidth = DisplayScaling.scaleToDpiX(40);
            int acronymColumnWidth = DisplayScaling.scaleToDpiX(180);
            int unitsColumnWidth = DisplayScaling.scaleToDpiX(100);
            // Fixed widths for button, acronym and units; description takes the rest. For example,
            // at 100 percent scaling and 800 px: 800-40-180-100 = 480, or 420 after the 60 px
            // settings column in CFR mode.
            int descriptionColumnWidth = clientRect.width - buttonColumnWidth - acronymColumnWidth - unitsColumnWidth;
            if (getCFRMode())
            {
                int settingsColumnWidth = DisplayScaling.scaleToDpiX(60);
                descriptionColumnWidth = descriptionColumnWidth - settingsColumnWidth;
                settingsColumn.setWidth(settingsColumnWidth);
                settingsSelectColumn.setWidth(settingsColumnWidth);
            }

            checkBoxColumn.setWidth(buttonColumnWidth);
            acronymColumn.setWidth(acronymColumnWidth);
            descriptionColumn.setWidth(descriptionColumnWidth);
            unitsColumn.setWidth(unitsColumnWidth);

            checkBoxSelectColumn.setWidth(buttonColumnWidth);
            acronymSelectColumn.setWidth(acronymColumnWidth);
            descriptionSelectColumn.setWidth(descriptionColumnWidth);
            unitsSelectColumn.setWidth(unitsColumnWidth);
        }
        else
        {
            int moduleColumnWidth = DisplayScaling.scaleToDpiX(85);
            int buttonColumnWidth = DisplayScaling.scaleToDpiX(30);
            int unitsColumnWidth = DisplayScaling.scaleToDpiX(80);
            // Acronym takes the rest. For example, at 100 percent scaling and 800 px: 800-30-80-85
            // = 605.
            int acronymColumnWidth =
                    clientRect.width - buttonColumnWidth - unitsColumnWidth - moduleColumnWidth;

            removeBoxColumn.setWidth(buttonColumnWidth);
            moduleColumn.setWidth(moduleColumnWidth);
            acronymColumn.setWidth(acronymColumnWidth);
            unitsColumn.setWidth(unitsColumnWidth);

            removeBoxSelectColumn.setWidth(buttonColumnWidth);
            moduleSelectColumn.setWidth(moduleColumnWidth);
            acronymSelectColumn.setWidth(acronymColumnWidth);
            unitsSelectColumn.setWidth(unitsColumnWidth);
        }
        // The header is laid out again so its cells follow the widths just set.
        header.layout(true, true);
    }

    private void updateTableScrollBar(boolean tableCountChanged)
    {
        if ((table != null) && !table.isDisposed())
        {
            int itemHeight = table.getItemHeight();
            Rectangle clientRect = table.getClientArea();
            // Whole rows that fit. For example, a 300 px client area with 40 px rows gives 7. That
            // becomes the thumb when the table has more rows: 50 rows give maximum 50 and thumb 7.
            int visibleCount = clientRect.height / itemHeight;
            int tableCount = table.getItemCount();
            // True after a row-count change, so the Slider returns to the top along with the
            // table.
            if (tableCountChanged)
            {
                tableScrollBar.setSelection(0);
            }
            if (tableCount > visibleCount)
            {
                tableScrollBar.setMaximum(table.getItemCount());
                tableScrollBar.setThumb(visibleCount);
                tableScrollBar.setEnabled(true);
            }
            else
            {
                // When every row fits, the Slider is parked at maximum 1 and thumb 1 and disabled.
                tableScrollBar.setMaximum(1);
                tableScrollBar.setThumb(1);
                tableScrollBar.setEnabled(false);
            }
        }
    }

    private void tableScrollBarSelected()
    {
        tableScrollBar.setFocus();

        // Records which table's Slider was used, so the display key filter knows whether to send
        // arrow keys to the MAIN Slider.
        if (tableType == TableType.MAIN)
        {
            mainSliderFocus = true;
        }
        else
        {
            mainSliderFocus = false;
        }

        int scrollBarSelection = tableScrollBar.getSelection();
        table.setTopIndex(scrollBarSelection);
    }

    /**
     * Fills a virtual row when SWT first needs it. e.index is relative to the current page. For
     * example, with currentPage 2 and maxPageSize 100, row 5 shows filteredHmiSignals[205]. A
     * maxPageSize of -1 turns the offset off. Rows past the end of the list, and rows that
     * removeAll is dropping (e.index -1), get no data, so the erase and paint handlers skip them.
     */
    private void tableSetDataEvent(Event e)
    {
        TableItem tableItem = (TableItem) e.item;
        boolean checkboxStatus = true;
        int offset = maxPageSize != -1 ? currentPage * maxPageSize : 0;
        int index = e.index + offset;
        if (e.index >= 0 && index < filteredHmiSignals.size())
        {
            HmiSignal hmiSignal = filteredHmiSignals.get(index);
            String acronym = hmiSignal.getAcronym();
            // Rows whose signal has IO control enabled show " #" after the acronym.
            if (hmiSignal.getIOControlEnabled())
            {
                acronym = acronym + " #";
            }
            String description = hmiSignal.getDescription();
            String units = hmiSignal.getUnits(hmiSignal.getApplication());
            if (tableType == TableType.MAIN)
            {
                tableItem.setText(1, acronym);
                tableItem.setFont(1, acronymFont);
                tableItem.setText(2, description);
                tableItem.setText(3, units);
                if (getCFRMode())
                {
                    tableItem.setText(settingsColumnIndex, "");
                    tableItem.setImage(settingsColumnIndex, settingsIconImage);

                }
                // The checkbox cell is a text cell with an image
                tableItem.setText(checkBoxColumnIndex, "");
            }
            else
            {
                HmiModule hmiModule = hmiSignal.getHmiModule();
                String moduleAcronym = "";
                // A static signal shows its type in the module cell. Other signals show their
                // runtime module's acronym, or an empty cell when there is none.
                if (hmiSignal instanceof HmiStaticSignal)
                {
                    moduleAcronym = ((HmiStaticSignal) hmiSignal).getType();
                }
                else
                {
                    if (hmiModule.getRuntimeModule() != null)
                        moduleAcronym = hmiModule.getRuntimeModule().getAcronym();
                }
                tableItem.setText(1, moduleAcronym);
                tableItem.setText(2, acronym);
                tableItem.setFont(2, acronymFont);
                tableItem.setText(3, units);
                tableItem.setText(0, moduleAcronym);
                tableItem.setText(1, acronym);
                tableItem.setFont(1, acronymFont);
                tableItem.setText(2, units);
                tableItem.setFont(2, mainFont);
                tableItem.setText(removeBoxColumnIndex, "");
            }

            // Only MAIN rows take the selected-row foreground.
            boolean tableRowSelected = (table.isSelected(table.indexOf(tableItem)) && (tableType == TableType.MAIN));
            if (tableRowSelected)
            {
                tableItem.setForeground(selectedTableRowFgCol);
            }
            else
            {
                tableItem.setForeground(normalTableRowFgCol);
            }

            Display display = Display.getDefault();
            Color red = display.getSystemColor(SWT.COLOR_RED);

            if (tableType == TableType.MAIN)
            {
                // Rows of a GPS module get no checkbox image; their description gains a translated
                // suffix and is drawn in red.
                if (DetermineHmiRDStrategy.getStrategyHelper(getCFRMode()).isGPSModule(hmiSignal))
                {
                    tableItem.setImage(checkBoxColumnIndex, null);
                    String descriptionGPS = description + " - "
                            + String.format(Translator.getMessage("not.supported.rd"));
                    tableItem.setText(2, descriptionGPS);
                    tableItem.setForeground(2, red);
                }
                else if (hmiSignal.isSelected())
                {
                    tableItem.setImage(checkBoxColumnIndex, checkedIconImage);
                }
                else
                {
                    tableItem.setImage(checkBoxColumnIndex, uncheckedIconImage);
                }
            }
            else
            {
                // Static signals in SELECTED get no remove icon.
                if (!(hmiSignal instanceof HmiStaticSignal))
                {
                    tableItem.setImage(removeBoxColumnIndex, removeIconImage);
                }
            }
            // The erase, paint, click and tooltip paths read the signal from the row's data; rows
            // without data are skipped.
            tableItem.setData(hmiSignal);
        }

        /* Check and uncheck header checkbox when signal selection is changed */
        for (HmiSignal hmiSignal : filteredHmiSignals)
        {
            boolean currentCheckedState = hmiSignal.isSelected();
            if (currentCheckedState == false)
            {
                checkboxStatus = false;
                break;
            }
        }
        // This scan runs on every SetData, including calls for rows with no data. An empty
        // filtered list leaves the status true, so the header box shows checked.
        header.setCheckBoxState(checkboxStatus);
    }

    private void tableMeasureItemEvent(Event e)
    {
        int dpiScaledRowDivHeight = DisplayScaling.scaleToDpiY(ROW_DIVIDER_HEIGHT);
        // The row height allows two lines of text plus a divider above and below. For example, a
        // 16 px font and a 2 px scaled divider give 36, with a floor of scaled 10 plus 4.
        e.height = e.gc.getFontMetrics().getHeight() * 2 + dpiScaledRowDivHeight * 2; // Row height and row divider for
                                                                                      // selection table.
        e.height = Math.max(e.height, DisplayScaling.scaleToDpiY(DEFAULT_FONT_HEIGHT) + dpiScaledRowDivHeight * 2);
    }

    private void tableEraseItemEvent(Event e)
    {
        TableItem tableItem = (TableItem) e.item;
        Color customBackground = null;
        HmiSignal hmiSignal = (HmiSignal) tableItem.getData();
        if (hmiSignal != null)
        {
            // The selection state is read before the HOT and SELECTED bits are cleared, so SWT
            // draws no native highlight and every fill below is custom. Later fills cover earlier
            // ones.
            boolean tableRowSelected = ((e.detail & SWT.SELECTED) != 0);
            e.detail &= ~SWT.HOT;
            e.detail &= ~SWT.SELECTED;

            int clientWidth = table.getClientArea().width;
            boolean isGps = false;
            // GPS rows skip the setBackground call, so their base fill uses whatever background
            // the GC already holds.
            if (DetermineHmiRDStrategy.getStrategyHelper(DetermineHmiRDStrategy.isCFRRunning()) != null
                    && DetermineHmiRDStrategy.getStrategyHelper(DetermineHmiRDStrategy.isCFRRunning())
                            .isGPSModule(hmiSignal))
            {
                isGps = true;
                customBackground = null;
            }
            else
            {
                customBackground = tableBgCol;
                e.gc.setBackground(customBackground);
            }
            // Set table item background
            e.gc.fillRectangle(0, e.y, clientWidth, e.height);

            // MAIN rows whose signal is selected get the selection color, or PALE_GOLD while the
            // filter display is active.
            if (hmiSignal.isSelected() && tableType == TableType.MAIN)
            {

                if ((FilterDisplayPopupData.getSingleton().getFilterDisplay()))
                {
                    e.gc.setBackground(themeEngine.getColor(ThemeColor.PALE_GOLD));
                }
                else
                {
                    e.gc.setBackground(selectedColor);
                }
                e.gc.fillRectangle(0, e.y, clientWidth, e.height);
            }

            // Sets isExceeded for this row. SELECTED reads pidUsageMap and MAIN reads
            // mainPidUsageMap; only MAIN also paints the error fill inside setExcededStatus.
            if (tableType == TableType.SELECTED)
            {
                setExcededStatus(pidUsageMap, e, hmiSignal, clientWidth, false);
            }
            if (tableType == TableType.MAIN)
            {
                setExcededStatus(mainPidUsageMap, e, hmiSignal, clientWidth, true);
            }

            // The focused row gets a fill and border: in MAIN only if its signal is not selected,
            // in SELECTED always.
            if ((tableRowSelected && (!(hmiSignal.isSelected()) && tableType == TableType.MAIN))
                    || (tableRowSelected && (tableType == TableType.SELECTED)))
            {

                if (FilterDisplayPopupData.getSingleton().getFilterDisplay())
                {
                    e.gc.setBackground(themeEngine.getColor(ThemeColor.PALE_GOLD));
                }
                else if (!isGps)
                {
                    e.gc.setBackground(selectedColor);
                }

                /* Unselected Background highlights rectangle width */
                e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                // The border drawn next uses this foreground.
                e.gc.setForeground(normalTableRowFgCol);
                drawBorder(e, clientWidth);
            }

            // Handles unselected MAIN signals and selected SELECTED signals; other rows fall to
            // the exceeded branch below.
            if (((!hmiSignal.isSelected()) && (tableType == TableType.MAIN))
                    || (hmiSignal.isSelected()) && (tableType == TableType.SELECTED))
            {
                // Set background color for selected and non-selected row
                int index = table.indexOf((TableItem) e.item);
                // Highlight the row if a block filter is applied on the parameters
                if (FilterDisplayPopupData.getSingleton().getFilterDisplay())
                {
                    // A block filter paints CORN_SILK. Otherwise even and odd row positions on the
                    // current page alternate between two theme colors, and GPS rows keep the
                    // current background.
                    e.gc.setBackground(themeEngine.getColor(ThemeColor.CORN_SILK));
                    e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                }
                else if (index % 2 == 0)
                {

                    if (!isGps)
                        e.gc.setBackground(tableEvenColor);
                    e.gc.fillRectangle(0, e.y, clientWidth, e.height);

                }
                else
                {

                    if (!isGps)
                        e.gc.setBackground(tableOddColor);
                    e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                }

                if (hmiSignal.isSelected() && (tableType == TableType.MAIN))
                {
                    if (isExceeded)
                    {
                        e.gc.setBackground(exceededColor);
                        e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                        Display display = Display.getDefault();

                        tableItem.setForeground(1, display.getSystemColor(SWT.COLOR_WHITE));
                        tableItem.setForeground(2, display.getSystemColor(SWT.COLOR_WHITE));
                        tableItem.setForeground(3, display.getSystemColor(SWT.COLOR_WHITE));
                    }
                    else
                    {
                        if (FilterDisplayPopupData.getSingleton().getFilterDisplay())
                        {
                            e.gc.setBackground(themeEngine.getColor(ThemeColor.PALE_GOLD));
                        }
                        else
                        {

                            e.gc.setBackground(selectedColor);
                        }
                        e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                    }
                }
                // The focus border is drawn again after the stripe fill, because that fill covered
                // the one drawn earlier.
                if ((tableRowSelected && !(hmiSignal.isSelected()) && (tableType == TableType.MAIN))
                        || (tableRowSelected && (hmiSignal.isSelected()) && (tableType == TableType.SELECTED)))

                {
                    drawBorder(e, clientWidth);
                }
            }
            else if (isExceeded)
            {
                // Rows outside the branch above whose module exceeds 100 percent get the error
                // color, and text in cells 1 to 3 turns white.
                e.gc.setBackground(exceededColor);
                e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                Display display = Display.getDefault();

                tableItem.setForeground(1, display.getSystemColor(SWT.COLOR_WHITE));
                tableItem.setForeground(2, display.getSystemColor(SWT.COLOR_WHITE));
                tableItem.setForeground(3, display.getSystemColor(SWT.COLOR_WHITE));
            }
            // doAnimation may set the background to animationColor and start the timer thread.
            doAnimation(hmiSignal, e.gc);
            // A recently added row is filled again, starting ROW_DIVIDER_HEIGHT below the row top;
            // with animation on, doAnimation has just set the background to animationColor.
            boolean recentlyAdded = addedHmiSignals.containsKey(hmiSignal);
            if (recentlyAdded)
            {
                e.gc.fillRectangle(0, e.y + ROW_DIVIDER_HEIGHT, clientWidth, e.height - ROW_DIVIDER_HEIGHT);
            }
        }
    }


    /**
     * Looks up the module's usage by node address; only a value above 100 counts as exceeded, so
     * exactly 100 does not. isExceeded is one field shared by every row. When the address is
     * missing from the map, the field is reset to false.
     */
    private void setExcededStatus(Map<Integer, Integer> map, Event e, HmiSignal hmiSignal, int clientWidth,
            boolean checkState)
    {
        if (map.containsKey(hmiSignal.getHmiModule().getNodeAddress()))
        {
            int percentageUsed = map.get(hmiSignal.getHmiModule().getNodeAddress());
            if (percentageUsed > 100)
            {
                isExceeded = true;
                // Only the MAIN call passes checkState true, so only selected MAIN signals get the
                // error fill here.
                if (checkState && hmiSignal.isSelected())
                {
                    e.gc.setBackground(exceededColor);
                    e.gc.fillRectangle(0, e.y, clientWidth, e.height);
                    // The first exceeded row triggers one table.redraw; the flag stays set until a
                    // later row reports 100 percent or less.
                    if (!previousPercentExceeded)
                    {
                        previousPercentExceeded = true;
                        table.redraw();
                    }
                }
            }
            else
            {
                isExceeded = false;
                if (previousPercentExceeded)
                {
                    previousPercentExceeded = false;
                }
            }
        }
        else
        {
            // A module with no usage entry counts as not exceeded.
            isExceeded = false;
        }
    }

    /**
     * Runs on the UI thread during EraseItem. For a row in addedHmiSignals it sets the GC
     * background to animationColor and starts one timer thread, which clears the pending rows
     * later.
     */
    public void doAnimation(HmiSignal hmiSignal, GC gc)
    {

        if (animationEnabled)
        {
            boolean newAdded = addedHmiSignals.containsKey(hmiSignal);
            if (newAdded)
            {
               gc.setBackground(animationColor);
               if (!beepAnimationRunning)
               {
                beepAnimationRunning = true;
                  HmiThread beepAnimationThread = new HmiThread(new Runnable()
                  {
                      @Override
                      public void run()
                      {
                          beepAnimationWorker();
                      }
                  });
                    beepAnimationThread.start();
                }
            }
        }
    }

    /**
     * Draws a 4 px outline inset by 2 px and shrunk by borderWidth. For example, row y=40, height
     * 36 and width 500 give the rectangle (2, 42, 497, 33). The line width is restored afterwards.
     */
    public void drawBorder(Event e, int clientWidth)
    {
        Rectangle fillRect = new Rectangle(0, e.y, clientWidth, e.height);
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

    private void beepAnimationWorker()
    {

        try
        {
            // Runs off the UI thread. An interrupt only shortens the 500 ms highlight.
            Thread.sleep(500);
        }

        catch (InterruptedException e1)
        {

            // Not a problem to interrupt early

        }

        Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed())
        {
            // syncExec moves the reset onto the UI thread, where addedHmiSignals and the table are
            // used, and blocks this worker until it is done.
            display.syncExec(new Runnable()
            {


                @Override
                public void run()
                {
                    // Clearing the map and the flag before the redraw lets the repaint drop the
                    // highlight, and lets a later addition start a new animation.
                    addedHmiSignals.clear();
                    beepAnimationRunning = false;
                    if (table.isDisposed() == false)
                    {
                        table.redraw();
                    }
                }
            });
        }
    }

    private void tablePaintItemEvent(Event e)
    {
        TableItem tableItem = (TableItem) e.item;
        HmiSignal hmiSignal = (HmiSignal) tableItem.getData();
        // Search matches are overlaid only in MAIN cells 0 to 2, which covers acronym and
        // description but not units. The GC's line width and background are restored afterwards.
        if (searchFilter != null && tableType == TableType.MAIN && e.index < 3)
        {
            GC gc = e.gc;
            int oldLineWidth = gc.getLineWidth();
            Color oldBgColor = gc.getBackground();

            highlightSearchString(tableItem, gc, e.index);
            e.gc.setLineWidth(oldLineWidth);
            gc.setBackground(oldBgColor);
        }
        // Rows with no signal data get no default drawing.
        if (hmiSignal == null)
        {
            e.doit = false;
        }
    }

    private void highlightSearchString(TableItem tableItem, GC gc, int columnIndex)
    {
        String columnValue = tableItem.getText(columnIndex);
        // The match is case-insensitive in the default locale. For example, "Engine Speed" with
        // filter "speed" matches at 7 and draws "Speed" at textBounds.x plus the width of "Engine
        // ".
        int searchStrLocation = columnValue.toLowerCase(Locale.getDefault())
                .indexOf(searchFilter.toLowerCase(Locale.getDefault()));
        if (searchStrLocation != -1)
        {
            Rectangle textBounds = tableItem.getTextBounds(columnIndex);
            Rectangle cellBound = tableItem.getTextBounds(columnIndex);
            // The matched text is drawn with animationColor as its background, which makes the
            // highlight box.
            gc.setBackground(animationColor);
            gc.setLineWidth(textBounds.width);
            String highlightedStr = columnValue.substring(searchStrLocation,
                    searchStrLocation + searchFilter.length());
            Point strPt =
                    gc.stringExtent(columnValue.substring(0, searchStrLocation));
            boolean nextLine = false;
            // If the cell text wraps, a match after the break is measured from the break and drawn
            // at three quarters of the cell height; a match before it is drawn at one quarter.
            int nextLineIndex = findNexLineIndexWithinColumBound(gc, columnValue, textBounds);
            if (nextLineIndex != -1 && searchStrLocation > nextLineIndex)
            {
                strPt = gc.stringExtent(columnValue.substring(nextLineIndex, searchStrLocation));
                nextLine = true;
            }
            // Without wrapping, the highlight is centred vertically in the cell.
            int yPos = cellBound.y + (cellBound.height / 2) - (strPt.y / 2);
            if (nextLineIndex != -1)
            {
                yPos = cellBound.y + ((((nextLine) ? 3 : 1) * cellBound.height) / 4) - (strPt.y / 2);
            }
            gc.drawText(highlightedStr, textBounds.x + strPt.x, yPos);
        }
    }

    /**
     * Returns the index of the last space whose prefix fits the cell, or -1 when the whole text
     * fits or no prefix fits. For example, "Engine Coolant Temperature" too wide, with "Engine
     * Coolant" fitting, returns 14.
     */
    private int findNexLineIndexWithinColumBound(GC gc, String text, Rectangle textBounds)
    {
        if (gc.stringExtent(text).x > textBounds.width)
        {

            String substring = text;
            int lastIndex = text.lastIndexOf(' ');

            while (lastIndex != -1)
            {
                substring = substring.substring(0, lastIndex);
                if (gc.stringExtent(substring).x <= textBounds.width)
                {
                    return lastIndex;
                }
                lastIndex = substring.lastIndexOf(' ');
            }
        }
        return -1;
    }

    /**
     * Removes the theme listener and the two Display filters, and disposes the table, fonts,
     * images, cursors and the colors that setTableColors created through PropertyManager. Colors
     * taken from themeEngine.getColor are not disposed here.
     */
    private void widgetDisposed()
    {
        themeEngine.removeThemeEngineListener(this);
        tableType = null;
        table.dispose();
        mainFont.dispose();
        acronymFont.dispose();
        animationColor.dispose();
        selectedColor.dispose();
        selectedTableRowBgCol.dispose();
        uncheckedIconImage.dispose();
        checkedIconImage.dispose();
        settingsIconImage.dispose();
        removeIconImage.dispose();
        handCursor.dispose();
        arrowCursor.dispose();
        selectedTableRowBgColGrey.dispose();
        selectedTableRowBgCol.dispose();
        getDisplay().removeFilter(SWT.MouseVerticalWheel, displayListener);
        getDisplay().removeFilter(SWT.KeyDown, displayListener);
        displayListener = null;
    }

    /**
     * Setting the table item selection on the passed HmiSignal.
     *
     * @param targetHmiSignal - HmiSignal object that is to be displayed
     */
    public void showHmiSignal(HmiSignal targetHmiSignal)
    {
        int targetIndex;
        // Get the signal index
        for (int index = 0; index < filteredHmiSignals.size(); index++)
        {
            // Matches by identity. The list index, less the current page offset, is used as the
            // table row; when nothing matches, nothing changes.
            if (filteredHmiSignals.get(index) == targetHmiSignal)
            {
                targetIndex = index - (maxPageSize != -1 ? currentPage * maxPageSize : 0);
                // Set the selection on that table row
                table.setSelection(targetIndex);
                // setSelection scrolls the row into view, and the Slider follows the new top
                // index. For example, page 1 of size 100 and list index 130 select row 30.
                tableScrollBar.setSelection(table.getTopIndex());
                break;
            }
        }
    }

    @Override
    public void addHmiSignal(HmiSignal hmiSignal)
    {
        super.addHmiSignal(hmiSignal);
        // The row count is updated, and the signal queued for the beep animation, only when
        // isSignalDefined reports false after the superclass call.
        if (!isSignalDefined(hmiSignal))
        {
            updateItemCount();
            if (animationEnabled)
            {
                // Queues the row for the add highlight; doAnimation starts the timer at the next
                // paint.
                addedHmiSignals.put(hmiSignal, hmiSignal);
            }
        }
    }

    @Override
    public void addHmiSignals(List<HmiSignal> hmiSignals)
    {
        HmiSignal firstHmiSignalAdded = null;
        for (HmiSignal hmiSignal : hmiSignals)
        {
            // Each new signal goes into allHmiSignals once; it goes into filteredHmiSignals only
            // if it matches the current filter.
            if (!isSignalDefined(hmiSignal))
            {
                if (firstHmiSignalAdded == null)
                {
                    firstHmiSignalAdded = hmiSignal;
                }
                if (!allHmiSignals.contains(hmiSignal))
                {
                    allHmiSignals.add(hmiSignal);
                }
                if (matchesFilter(hmiSignal))
                {
                    filteredHmiSignals.add(hmiSignal);
                }
                if (animationEnabled)
                {
                    addedHmiSignals.put(hmiSignal, hmiSignal);
                }

            }
        }
        // The row count is set once for the whole batch, and the page returns to the first.
        updateItemCount();
        currentPage = 0;
        // The Slider update is posted to run later on the UI thread rather than inline.
        DisplayUtils.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {

                updateTableScrollBar(false);
            }
        });
    }

    /**
     * @param hmiSignals - List of Signals to be removed from AllSignals, SelectedSignals list.
     */
    public void removeHmiSignals(List<HmiSignal> hmiSignals)
    {
        // Each signal is removed from allHmiSignals, selectedSignals and filteredHmiSignals;
        // moduleSelectedSignals is left as it is. Outside CFR mode, its paired static signal is
        // removed first.
        for (HmiSignal hmiSignal : hmiSignals)
        {
            if (!getCFRMode())
            {
                removePairedStaticSignal(allHmiSignals, hmiSignal);

            }
            allHmiSignals.remove(hmiSignal);
            selectedSignals.remove(hmiSignal);
            filteredHmiSignals.remove(hmiSignal);
        }

        updateItemCount();
        currentPage = 0;
        // clearAll drops cached row contents, so SetData refills rows from the shortened list.
        table.clearAll();
    }

    /**
     * Removes a static signal that is paired with the given signal.
     */
    private void removePairedStaticSignal(List<HmiSignal> allHmiSignals, HmiSignal hmiSignal)
    {
        // Hands the list and this table to the strategy chosen for the current mode.
        DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).removePairedStaticSignal(allHmiSignals,
                hmiSignal, this);
    }

    /**
     * removeAllHmiSignals() removes all the signals from the lists and updates the table
     */
    public void removeAllHmiSignals()
    {
        // Unlike removeHmiSignals, this also empties moduleSelectedSignals.
        allHmiSignals.clear();
        selectedSignals.clear();
        filteredHmiSignals.clear();
        moduleSelectedSignals.clear();
        updateItemCount();
        currentPage = 0;
        // This may run after the table is disposed, so clearAll is guarded.
        if (!table.isDisposed())
        {
            table.clearAll();
        }

    }

    /**
     * To set keys and values to pidUsageMap
     *
     * @param pidUsageMap PID percentage usage in a single message
     */
    public void setPidsThreshold(Map<Integer, Integer> pidUsageMap)
    {
        this.pidUsageMap = pidUsageMap;
        // Only a SELECTED table paints from pidUsageMap, so only it is redrawn.
        if (tableType == TableType.SELECTED)
        {
            table.redraw();
        }
    }

    /**
     * A click on the settings cell opens its popup and blocks the toggle. In SELECTED only a click
     * on the remove cell acts. In MAIN any other click toggles, even off a row, since
     * onClickTableItem ignores a null item.
     */
    private void onTableClick(MouseEvent e)
    {
        Point point = new Point(e.x, e.y);
        TableItem tableItem = table.getItem(point);
        boolean changeState = true;
        if ((tableItem != null) && getCFRMode())
        {
            // Runs only in CFR mode, where a settings column exists before the checkbox column.
            for (int i = 0; i < checkBoxColumnIndex; i++)
            {
                Rectangle rect = tableItem.getBounds(i);
                if (rect.contains(point) && (i == settingsColumnIndex))
                {
                    changeState = false;
                    showSettingsPopup(tableItem);
                }
            }

        }

        if ((tableItem != null) && (tableType == TableType.SELECTED))
        {
            Rectangle remove = tableItem.getBounds(removeBoxColumnIndex);
            // Only a click in the remove column changes the state
            if (remove.contains(point) && changeState)
            {
                onClickTableItem(tableItem, true);
            }
        }

        if (tableType == TableType.MAIN && changeState)
        {
            onClickTableItem(tableItem, true);
        }

    }

    private void showSettingsPopup(TableItem item)
    {

        // A second click while the popup is open closes it instead of opening another.
        if ((item.isDisposed() == false) && (item.getData() != null))
        {
            selectedItem = item;

            if ((vcmmSettingsPopup != null) && (vcmmSettingsPopup.isDisposed() == false))
            {
                vcmmSettingsPopup.dispose();
                vcmmSettingsPopup = null;
            }
            else
            {
                HmiSignal hmiSignal = (HmiSignal) item.getData();
                double minRange = hmiSignal.getDisplayRangeLow();
                double maxRange = hmiSignal.getDisplayRangeHigh();
                TriggerSettings triggers = hmiSignal.getTriggerSettings();
                double storedUpperLimit = triggers.getUpperLimit();
                double storedLowerLimit = triggers.getLowerLimit();
                // The popup works in user units, so ranges and trigger limits are converted from
                // MDX units. The trigger limits are converted in place, so the stored values are
                // kept for restoring on cancel.
                double high = hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(maxRange);
                double low = hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(minRange);
                triggers.setUpperLimit(hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(triggers
                        .getUpperLimit()));
                triggers.setLowerLimit(hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(triggers
                        .getLowerLimit()));
                // Both default range pairs passed to SettingsProperties are the signal's default
                // display range.
                SettingsProperties props = new SettingsProperties(
                        high, low,
                        hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(hmiSignal.getDefaultDisplayRangeHigh()),
                        hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(hmiSignal.getDefaultDisplayRangeLow()),
                        hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(hmiSignal.getDefaultDisplayRangeHigh()),
                        hmiSignal.convertValueMdxToUserUnitsInParamSelectScreen(hmiSignal.getDefaultDisplayRangeLow()),
                        triggers, new CaptureSettings(),
                        hmiSignal.getLiteralFormatUnits());
                // set the title with the signal id
                String title = String.format(Translator.getMessage("datalogger.settings.title"), hmiSignal.getSignalID());
                // create the popup
                vcmmSettingsPopup = new VcmmSettingsPopup(title, props, false, true, hmiSignal);
                // listen for settings updates
                vcmmSettingsPopup.addSettingsUpdateListener(this);
                // disable continue button
                paraSelectScrnContinueBtnEnability(false);
                // show the popup
                vcmmSettingsPopup.doModal();
                // doModal blocks until the popup closes. Without OK, the trigger limits go back to
                // their stored MDX values.
                if (!vcmmSettingsPopup.isOkPressed())
                {
                    triggers.setUpperLimit(storedUpperLimit);
                    triggers.setLowerLimit(storedLowerLimit);
                }

                // select the signal if OK was pressed on an unselected signal
                if (getCFRMode() && vcmmSettingsPopup.isOkPressed() && (item.getChecked() == false) && !hmiSignal.isSelected())
                {
                    onClickTableItem(item, true);
                }

                // enable continue button
                paraSelectScrnContinueBtnEnability(true);
                // The live display configuration is refreshed from the signal after the popup
                // closes.
                DataLoggerHelper.updateSignalLiveDisplayConfiguration(hmiSignal, getCFRMode());
            }
        }
    }

    /**
     * @param isEnable - Enable or disable
     *            Enables or disables the Continue button on the Parameter Select Screen in CFR mode.
     */
    private void paraSelectScrnContinueBtnEnability(boolean isEnable)
    {
        // Has an effect only in CFR mode.
        if (getCFRMode())
        {
            ParameterSelectScreen.setContinueBtnEnable(isEnable);
        }
    }

    private boolean isPidsPercentageExceeded()
    {
        // Exactly 100 percent does not count as exceeded. Below the limit the module-selected list
        // is emptied as a side effect.
        if (pidsUsagePercentage() > 100)
        {
            overSelected = true;
            return true;
        }
        else
        {
            overSelected = false;
            moduleSelectedSignals.clear();
            return false;
        }
    }

    private int pidsUsagePercentage()
    {
        int percentage = 0;
        // No indicator means 0 percent.
        if (pidUsageind != null && pidUsageind.getPercentage() != 0)
        {
            percentage = pidUsageind.getPercentage();
        }
        return percentage;
    }

    @SuppressWarnings("nls")
    private void updateModuleSelectedSignals(boolean state, HmiSignal hmiSignal)
    {
        // A signal is added only when usage is over 100 percent and it is being selected.
        // Otherwise it is removed, from a list that isPidsPercentageExceeded may already have
        // emptied.
        if (isPidsPercentageExceeded() && state)
        {
            moduleSelectedSignals.add(hmiSignal);
        }
        else
        {
            moduleSelectedSignals.remove(hmiSignal);
        }
    }

    private void onClickTableItem(TableItem tableItem, boolean checkBoxClicked)

    {
        // Null rows and rows without data are ignored; the table is then neither redrawn nor its
        // header updated.
        if (tableItem != null)
        {
            HmiSignal hmiSignal = (HmiSignal) tableItem.getData();
            if (hmiSignal != null)
            {
                boolean isGpsModule = false;
                isGpsModule = DetermineHmiRDStrategy.getStrategyHelper(getCFRMode()).isGPSModule(hmiSignal);

                // GPS-module signals cannot be toggled, and a call from the space key only
                // repaints.
                if (checkBoxClicked && !isGpsModule)
                {
                    boolean currentSelectedState = hmiSignal.isSelected();
                    boolean newSelectedState = !currentSelectedState;
                    SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, hmiSignal);
                    // Listeners refresh the usage figure before the selection changes, so
                    // overSelected reflects the state before this toggle.
                    SignalSelectWidgetEvent.setPidsUsagePercentage(getSignalSelectWidgetListeners());
                    updatedSelectedSignal(hmiSignal, newSelectedState);
                    updateModuleSelectedSignals(newSelectedState, hmiSignal);
                    // Notify all listeners
                    if ((!overSelected && (tableType == TableType.MAIN)) || (tableType == TableType.SELECTED)
                            || (overSelected && (tableType == TableType.MAIN) && !newSelectedState))
                    {
                        // MAIN notifies only while not over the limit, or when deselecting while
                        // over it; SELECTED always notifies.
                        SignalSelectWidgetEvent.notifyHighlightedSignalChanged(getSignalSelectWidgetListeners(),
                        signalSelectWidgetEvent);
                    }
                    // In MAIN, the counter goes up on select and down on deselect while under the
                    // limit; over the limit only a deselect lowers it. In SELECTED, every toggle
                    // lowers it. It never drops below zero.
                    if (tableType == TableType.MAIN && !overSelected)
                    {
                        if (newSelectedState)
                        {
                            signalAddedCounter++;
                        }
                        else
                        {
                            signalAddedCounter--;
                            if (signalAddedCounter < 0)
                            {
                                signalAddedCounter = 0;
                            }
                        }
                    }
                    if (((tableType == TableType.MAIN) && (overSelected && !newSelectedState))
                            || (tableType == TableType.SELECTED))
                    {
                        signalAddedCounter--;
                        if (signalAddedCounter < 0)
                        {
                            signalAddedCounter = 0;
                        }
                    }
                    MDLItem mdlItem = hmiSignal.getMDLItem();
                    boolean isCommand = (mdlItem instanceof Command);
                    // Usage is recomputed after the change. At 99 percent or more, listeners
                    // receive an add notice for this signal together with its module and whether
                    // it is a Command.
                    SignalSelectWidgetEvent.notifyToUpdatePidsUsagePercentage(getSignalSelectWidgetListeners());
                    if (pidsUsagePercentage() >= 99)
                    {
                        SignalSelectWidgetEvent.notifyToAddSelectedSignals(getSignalSelectWidgetListeners(),
                                signalSelectWidgetEvent, pidUsageind, isCommand, false, hmiSignal.getHmiModule());
                    }
                }
                // Redraws the whole table, since selection colors and the exceeded state can
                // change on many rows.
                table.redraw();
                updateHeaderStatus();
            }
        }
    }

    /**
     * Returns whether CFR mode is running.
     */
    public final boolean getCFRMode()
    {
        // Reads the strategy's running state rather than the static flag set in the constructor.
        return DetermineHmiRDStrategy.isCFRRunning();
    }

    @Override
    public void applySearchFilter()
    {
        super.applySearchFilter();
        // The filtered list is rebuilt by the superclass, so the current sort is reapplied to it.
        resortTable();
    }

    public void resortTable()
    {
        int currentSortDirection = table.getSortDirection();
        TableColumn currentSortColumn = table.getSortColumn();
        // Nothing happens until a column has been sorted once.
        if (currentSortColumn != null && currentSortDirection != SWT.NONE)
        {
            sortTable(currentSortColumn, currentSortDirection);
        }
    }

    public void sortTable(TableColumn column)
    {
        // A new sort always starts on the first page.
        currentPage = 0;
        TableColumn currentSortColumn = table.getSortColumn();
        int newSortDirection;
        // Clicking the sorted column flips UP to DOWN; anything else starts at UP. For example,
        // three clicks on acronym give UP, DOWN, UP.
        if (currentSortColumn == column)
        {
            // Same column, reverse the direction
            int currentSortDirection = table.getSortDirection();
            switch (currentSortDirection)
            {
            case SWT.UP:
                newSortDirection = SWT.DOWN;
                break;
            default:
                newSortDirection = SWT.UP;
                break;
            }
        }
        else
        {
            // User selected a sort column that wasn't the one currently sorted.
            // Set the sort direction to SWT.UP by default
            newSortDirection = SWT.UP;
        }
        sortTable(column, newSortDirection);
    }

    private void updateHeaderSort(TableColumn column, int sortDirection)
    {
        SignalSelectTableColumn key = null;
        Set<Entry<SignalSelectTableColumn, TableColumn>> entrySet = columnMap.entrySet();
        // Reverse lookup in columnMap to find the header cell that shows the sort arrow.
        for (Entry<SignalSelectTableColumn, TableColumn> entry : entrySet)
        {
            if (column.equals(entry.getValue()))
            {
                key = entry.getKey();
                break;
            }
        }
        if (key != null)
        {
            header.updateHeaderSort(key, sortDirection);
        }
    }

    public void sortTable(TableColumn column, int direction)
    {
        LOG.trace("Sorting list of {} signals...", Integer.valueOf(filteredHmiSignals.size()));
        List<HmiSignal> sortedHmiSignals = new ArrayList<HmiSignal>(filteredHmiSignals);
        // Columns with no comparator field, such as checkbox, settings or remove, fall back to
        // acronym order.
        HmiSignalComparator.ComparatorField comparatorField = HmiSignalComparator.ComparatorField.ACRONYM;
        if (column == acronymColumn)
        {
            comparatorField = HmiSignalComparator.ComparatorField.ACRONYM;
        }
        else if (column == descriptionColumn)
        {
            comparatorField = HmiSignalComparator.ComparatorField.DESCRIPTION;
        }
        else if (column == unitsColumn)
        {
            comparatorField = HmiSignalComparator.ComparatorField.UNITS;
        }
        // For Remote Diag
        else if (column == moduleColumn)
        {
            comparatorField = HmiSignalComparator.ComparatorField.MODULE;
        }
        if (direction == SWT.UP)
        {
            Collections.sort(sortedHmiSignals, new HmiSignalComparator(comparatorField));
        }
        else
        {
            // Use a reverse comparator
            Collections.sort(sortedHmiSignals, Collections.reverseOrder(new HmiSignalComparator(comparatorField)));
        }

        // removeAll comes before the list is refilled, so no virtual row keeps a signal from the
        // old order.
        table.removeAll();
        filteredHmiSignals.clear();

        for (HmiSignal hmiSignal : sortedHmiSignals)
        {
            filteredHmiSignals.add(hmiSignal);
        }

        // The order matters: row count from the new list first, then sort state, then clearAll so
        // SetData refills in the new order.
        updateItemCount();
        table.setSortColumn(column);
        table.setSortDirection(direction);
        table.clearAll();

        updateHeaderSort(column, direction);
    }

    public void setPage(int page)
    {
        lastSelectedItemIndex = -1;
        // With a page size of -1 there is no paging and the call is ignored, although the last
        // selected row index is still reset.
        if (maxPageSize != -1)
        {
            LOG.info("Page set to " + page);
            currentPage = page;
            // removeAll, then the new count, then clearing the highlight (which notifies MAIN
            // listeners), then clearAll, so no row shows data from the old page.
            table.removeAll(); // To avoid the displayed value reflecting the
                               // data
            updateItemCount();

            // Clear the highlight when the page changes
            clearHighlightedSignal(true);

            table.clearAll();
        }
    }

    /**
     * Sets the table item count from the widget's item count and resets the scroll bar.
     */
    protected void updateItemCount()
    {
        int itemCount = super.getItemCount();
        if ((table != null) && !table.isDisposed()) // the widget is not null
        {
            table.setItemCount(itemCount);
            // Passing true returns the Slider to the top whenever the row count is set.
            updateTableScrollBar(true);
        }
    }

    /**
     * Also resets overSelected, so MAIN clicks notify listeners again.
     */
    @Override
    public void clearSelectAllcheckBox()
    {
        header.setCheckBoxState(false);
        overSelected = false;
    }

    @Override
    public void refresh(HmiSignal hmiSignal)
    {
        TableItem[] tableItems = table.getItems();
        for (TableItem tableItem : tableItems)
        {
            HmiSignal tableItemHmiSignal = (HmiSignal) tableItem.getData();
            // Only rows SWT has already created are searched, matched by identity. clear makes
            // SetData refill that one row.
            if ((tableItemHmiSignal != null) && (tableItemHmiSignal == hmiSignal))
            {
                table.clear(table.indexOf(tableItem));
                break;
            }
        }
    }

    @Override
    public void refreshAll()
    {
        table.clearAll();
        // The selection index is read after clearAll and set again after deselecting, which keeps
        // the same row highlighted.
        int tableSelectedIndex = table.getSelectionIndex();
        table.deselectAll();
        table.setSelection(tableSelectedIndex);

    }

    @Override
    public void clearHighlightedSignal(boolean notifyListeners)
    {
        table.deselectAll();
        // MAIN listeners receive an event with a null signal to show that nothing is highlighted.
        if ((tableType == TableType.MAIN) && notifyListeners)
        {
            SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, null);
            SignalSelectWidgetEvent.notifyHighlightedSignalChanged(getSignalSelectWidgetListeners(),
                    signalSelectWidgetEvent);
        }
        table.clearAll();
    }

    @Override
    public void setPidUsageIndicator(PidUsageIndicator pidUsageIndicator)
    {
        pidUsageind = pidUsageIndicator;
    }

    private void setTableColors()
    {
        // Each PropertyManager color is a new object built from a property or a theme default, so
        // the previous one is disposed before it is replaced.
        if (animationColor != null)
        {
            animationColor.dispose();
            animationColor = null;
        }
        animationColor = PropertyManager.getColorProperty(getDisplay(), "SignalSelectTable.animationColor",
                themeEngine.getColor(ThemeColor.BEEP).getRGB());
        if (selectedColor != null)
        {
            selectedColor.dispose();
            selectedColor = null;
        }

        selectedColor = PropertyManager.getColorProperty(getDisplay(), "SignalSelectTable.selectedColor",
                themeEngine.getColor(ThemeColor.TABLE_MAIN_SELECTED).getRGB());

        if (selectedTableRowBgCol != null)
        {
            selectedTableRowBgCol.dispose();
            selectedTableRowBgCol = null;
        }

        selectedTableRowBgCol = PropertyManager.getColorProperty(getDisplay(),
                "SignalSelectTable.selectedTableRowBgCol",
                themeEngine.getColor(ThemeColor.TABLE_ROW_SELECTED_BACKGROUND).getRGB());

        if (selectedTableRowBgColGrey != null)
        {
            selectedTableRowBgColGrey.dispose();
            selectedTableRowBgColGrey = null;
        }

        selectedTableRowBgColGrey = PropertyManager.getColorProperty(getDisplay(),
                "SignalSelectTable.selectedTableRowBgColGrey",
                themeEngine.getColor(ThemeColor.TABLE_ROW_SELECTED_BACKGROUND_SPANISH_GRAY).getRGB());
        // These come straight from the theme engine and are not disposed by this class.
        tableBgCol = themeEngine.getColor(ThemeColor.TABLE_BACKGROUND);

        tableFgCol = themeEngine.getColor(ThemeColor.TABLE_FOREGROUND);
        normalTableRowFgCol = themeEngine.getColor(ThemeColor.TABLE_ROW_FOREGROUND);
        selectedTableRowFgCol = themeEngine.getColor(ThemeColor.TABLE_ROW_FOREGROUND);
        exceededColor = themeEngine.getColor(ThemeColor.ERROR);
        tableEvenColor = themeEngine.getColor(ThemeColor.TABLE_ROW_EVEN_BACKGROUND);
        tableOddColor = themeEngine.getColor(ThemeColor.TABLE_ROW_ODD_BACKGROUND);
        // The strategy for the current mode receives this table, which exposes setTableBackground.
        DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).setTableBackground(this);
    }

    public void setTableBackground()
    {
        table.setBackground(tableBgCol);
        table.setForeground(tableFgCol);
    }

    /**
     * Reloads all colors, then clears the rows so they repaint with the new theme.
     */
    @Override
    public void themeChanged(ThemeEngineEvent e)
    {
        setTableColors();
        table.clearAll();

    }

    @SuppressWarnings("unchecked")
    public void selectAllCheckBox(boolean isChecked)
    {
        boolean isTableTypeSelected = false;
        if (tableType == TableType.SELECTED)
        {
            isTableTypeSelected = true;
        }
        // Only a MAIN table checking all uses the invoker; unchecking, or any SELECTED call, takes
        // the else branch.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if ((tableType == TableType.MAIN) && isChecked)
        {
            selectAllChecked = true;
            // Kept so the list can be restored if the usage query fails.
            List<HmiSignal> previousModuleSelectedSignals = new ArrayList<HmiSignal>(moduleSelectedSignals);
            moduleSelectedSignals.clear();
            if (commandInvoker != null)
            {
                try
                {
                    Map<Integer, Integer> percentagesMap = new HashMap<Integer, Integer>();
                    // While the filter display is active no query is made, the map stays empty and
                    // nothing counts as over the limit.
                    if (!FilterDisplayPopupData.getSingleton().getFilterDisplay())
                    {
                        percentagesMap = commandInvoker
                                .invoke(new GetPIDinUseCommand(getCommandsAndSignals(isChecked)));
                    }
                    LOG.debug("{}", percentagesMap);
                    Collection<Integer> percentages = percentagesMap.values();
                    // Any module above 100 percent marks the selection as over the limit.
                    for (Integer percentage : percentages)
                    {
                        if (percentage.intValue() > 100)
                        {
                            overSelected = true;
                            break;
                        }
                    }
                    // Over the limit, every filtered signal is marked selected and listed, but no
                    // per-signal add notice is sent; listeners only refresh the usage figure.
                    if (overSelected)
                    {
                        allSignalsAdded = false;
                        header.setCheckBoxState(true);
                        moduleSelectedSignals.clear();
                        for (HmiSignal hmiSignal : filteredHmiSignals)
                        {
                            // make sure all signals are selected
                            updatedSelectedSignal(hmiSignal, isChecked);
                            moduleSelectedSignals.add(hmiSignal);
                            setMainPidsThreshold(percentagesMap);
                        }
                        SignalSelectWidgetEvent.notifyToUpdatePidsUsagePercentage(getSignalSelectWidgetListeners());
                        refreshAll();
                        table.redraw();
                        return;
                    }
                    // Under the limit, each unselected filtered signal is selected and announced
                    // to listeners; already selected ones are only collected.
                    allSignalsAdded = true;
                    moduleSelectedSignals.clear();
                    for (HmiSignal hmiSignal : filteredHmiSignals)
                    {
                        if (!hmiSignal.isSelected())
                        {
                            moduleSelectedSignals.add(hmiSignal);
                            addedSignals.add(hmiSignal);
                            updatedSelectedSignal(hmiSignal, isChecked);
                            SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this,
                                    hmiSignal);
                            MDLItem mdlItem = hmiSignal.getMDLItem();
                            boolean isCommand = (mdlItem instanceof Command);
                            SignalSelectWidgetEvent.notifyToAddSelectedSignals(getSignalSelectWidgetListeners(),
                                    signalSelectWidgetEvent, pidUsageind, isCommand, false, hmiSignal.getHmiModule());
                        }
                        else
                        {
                            addedSignals.add(hmiSignal);
                        }
                    }
                    moduleSelectedSignals.addAll(addedSignals);
                    addedSignals.clear();
                    SignalSelectWidgetEvent.notifyToUpdatePidsUsagePercentage(getSignalSelectWidgetListeners());
                    refreshAll();
                    table.redraw();
                    header.setCheckBoxState(true);
                }
                catch (CommandInvokerException e)
                {
                    // On failure the flag is reset and the earlier module list is put back.
                    LOG.error("selectAllCheckBox failed", e);
                    selectAllChecked = false;
                    moduleSelectedSignals.addAll(previousModuleSelectedSignals);
                }
            }
        }
        else
        {
            // Clearing resets the counters and flags, deselects every filtered signal and sends
            // each a remove notice with the current over-limit state.
            signalAddedCounter = 0;
            allSignalsAdded = false;
            selectAllChecked = false;
            for (HmiSignal hmiSignal : filteredHmiSignals)
            {
                SignalSelectWidgetEvent signalSelectWidgetEvent = new SignalSelectWidgetEvent(this, hmiSignal);
                updatedSelectedSignal(hmiSignal, isChecked);
                SignalSelectWidgetEvent.notifyToRemoveSelectedSignals(getSignalSelectWidgetListeners(),
                        signalSelectWidgetEvent, percentMap, overSelected, hmiSignal.getHmiModule(),
                        isTableTypeSelected);
            }
            moduleSelectedSignals.clear();
            SignalSelectWidgetEvent.notifyToUpdatePidsUsagePercentage(getSignalSelectWidgetListeners());

            refreshAll();
            table.redraw();
            header.setCheckBoxState(false);
            // Reset last, after the remove notices have carried the earlier value.
            overSelected = false;
        }
    }

    public void updateHeaderStatus()
    {
        boolean checkboxStatus = true;
        // the header checkbox is checked only if every filtered signal is selected
        for (HmiSignal hmiSignal : filteredHmiSignals)
        {
            boolean currentCheckedState = hmiSignal.isSelected();
            if (currentCheckedState == false)
            {
                checkboxStatus = false;
                break;
            }
        }
        header.setCheckBoxState(checkboxStatus);
        // When all are selected, the flags are set and the filtered signals are added to
        // moduleSelectedSignals.
        if (checkboxStatus)
        {
            allSignalsAdded = true;
            selectAllChecked = true;
            moduleSelectedSignals.addAll(filteredHmiSignals);
        }
        else
        {
            allSignalsAdded = false;
            selectAllChecked = false;
        }
        // An empty list first counts as all selected; this then unchecks the header and resets
        // overSelected.
        if (filteredHmiSignals.isEmpty())
        {
            clearSelectAllcheckBox();
        }
    }

    public void unHighlight()
    {
        TableItem[] tableItems = table.getItems();
        for (TableItem otherTableItem : tableItems)
        {
            int tableItemIndex = table.indexOf(otherTableItem);
            boolean tableRowSelected = table.isSelected(tableItemIndex);
            if (tableRowSelected)
            {
                // clear makes each formerly selected row repaint without its highlight.
                table.deselect(tableItemIndex);
                table.clear(tableItemIndex);
            }
        }

    }

    public TableType getTabletype()
    {
        return tableType;
    }

    public SignalSelectTableHeader getHeader()
    {
        return header;
    }

    private void tableRowSelected()
    {
        // The previous row is cleared so it repaints without the focus border; the bound check
        // covers a row count that has since shrunk.
        if ((lastSelectedItemIndex != -1) && (lastSelectedItemIndex < table.getItemCount()))
        {
            table.clear(lastSelectedItemIndex);
        }
        lastSelectedItemIndex = table.getSelectionIndex();
        // The Slider follows the selection and takes focus, and the table type decides the shared
        // focus flag.
        tableScrollBar.setSelection(table.getTopIndex());
        tableScrollBar.setFocus();
        if (tableType == TableType.MAIN)
        {
            mainSliderFocus = true;
        }
        else
        {
            mainSliderFocus = false;
        }
    }

    /**
     * The exceeded state is worked out per row during painting, so this settings callback is not
     * used here.
     */
    @Override
    public void exceededPidPercentage(boolean state)
    {
        // Not needed here
    }

    @Override
    public void updateYRange(double highRange, double lowRange)
    {
        // Popup callback. selectedItem was set in showSettingsPopup before the popup opened, and
        // the values are converted back to MDX units before they are stored.
        HmiSignal hmiSignal = (HmiSignal) selectedItem.getData();
        double mdxHighRange = hmiSignal.convertValueUserToMdxUnits(highRange);
        double mdxLowRange = hmiSignal.convertValueUserToMdxUnits(lowRange);
        hmiSignal.setDisplayRangeHigh(mdxHighRange);
        hmiSignal.setDisplayRangeLow(mdxLowRange);
    }

    @Override
    public void updateTriggers(double upperLimit, double lowerLimit, RangeLimitsType triggerType,
            boolean autoCapture, boolean beepFlag, boolean isTransition, int selectedState, boolean stateNotEqualTo)
    {
        // Same conversion as updateYRange, applied to the trigger limits; the other trigger fields
        // are passed through unchanged.
        HmiSignal hmiSignal = (HmiSignal) selectedItem.getData();
        double mdxUpperLimit = hmiSignal.convertValueUserToMdxUnits(upperLimit);
        double mdxLowerLimit = hmiSignal.convertValueUserToMdxUnits(lowerLimit);
        hmiSignal.setTriggerSettings(mdxUpperLimit, mdxLowerLimit, triggerType,
                autoCapture, beepFlag, isTransition, selectedState, stateNotEqualTo);
    }

    /**
     * Plot, capture and duration settings from the popup do not apply to this table.
     */
    @Override
    public void updatePlotType(boolean fillSelect, PlotSelectionType plotSelType)
    {
    }

    @Override
    public void updateCaptureSettings(int duration, int preTriggerDuration)
    {
    }

    /* To update the previously selected playback duration value */
    @Override
    public void setPreviousDurationSelection(int playbackDduration)
    {

    }

    @Override
    public void updateInstrumentationSettings(double hardwareRange, long samplePeriod, long liveSamplePeriod,
            String sampleRateType, int vcmmBlockSize, DlcSettingsConfig dlcSettingsConfig)
    {
        // No need here
    }

    /**
     * @return the signalAddedCounter
     */
    public int getSignalAddedCounter()
    {
        return signalAddedCounter;
    }

    /**
     * @return the allSignalsAdded
     */
    public boolean isAllSignalsAdded()
    {
        return allSignalsAdded;
    }

    /**
     * @param signalAddedCounter the signalAddedCounter to set
     */
    public void setSignalAddedCounter(int signalAddedCounter)
    {
        // Lets callers set the count directly, for example to zero.
        this.signalAddedCounter = signalAddedCounter;
    }

    /**
     * @return the selectAllChecked
     */
    public boolean isSelectAllChecked()
    {
        return selectAllChecked;
    }

    /**
     * Removes the static signal paired (by acronym) with the given signal from the remote diagnostics view and from
     * the signal lists.
     */

    public void removePairedRdStaticSignal(List<HmiSignal> allHmiSignals, HmiSignal hmiSignal)
    {
        // Static signals are matched by acronym; if several share it, the last one found is
        // removed.
        HmiSignal hmiPairedSignal = null;
        DataLoggerRdApplicationView dlView = DataLoggerRdApplicationView.getSingleton(getCFRMode());
        List<? extends HmiSignal> selectedHmiSignals = dlView.getHmiStaticSignals();
        for (HmiSignal selectedHmiSignal : selectedHmiSignals)
        {

            if (selectedHmiSignal.getAcronym().equals(hmiSignal.getAcronym()))
            {
                hmiPairedSignal = selectedHmiSignal;
            }
        }
        // The paired signal leaves the view's static list and all four signal lists.
        if (hmiPairedSignal != null)
        {
            dlView.getHmiStaticSignals().remove(hmiPairedSignal);
            allHmiSignals.remove(hmiPairedSignal);

            filteredHmiSignals.remove(hmiPairedSignal);

            selectedSignals.remove(hmiPairedSignal);
            moduleSelectedSignals.remove(hmiPairedSignal);
        }
    }

    /**
     * Removes the static signal paired (by acronym) with the given signal from the in-person view and from the signal
     * lists.
     */
    public void removePairedInpersonStaticSignal(List<HmiSignal> allHmiSignals, HmiSignal hmiSignal)
    {
        // Same as removePairedRdStaticSignal, but with the in-person view's static signal list.
        HmiSignal hmiPairedSignal = null;
        DataLoggerApplicationView dlView = DataLoggerApplicationView.getSingleton(getCFRMode());
        List<? extends HmiSignal> selectedHmiSignals = dlView.getHmiStaticSignals();
        for (HmiSignal selectedHmiSignal : selectedHmiSignals)
        {

            if (selectedHmiSignal.getAcronym().equals(hmiSignal.getAcronym()))
            {
                hmiPairedSignal = selectedHmiSignal;
            }
        }
        if (hmiPairedSignal != null)
        {
            dlView.getHmiStaticSignals().remove(hmiPairedSignal);
            allHmiSignals.remove(hmiPairedSignal);

            filteredHmiSignals.remove(hmiPairedSignal);

            selectedSignals.remove(hmiPairedSignal);
            moduleSelectedSignals.remove(hmiPairedSignal);
        }
    }

    /**
     * @param cfrMode the isCFRMode to set
     */
    protected static void setCFRMode(boolean cfrMode)
    {
        // Writes the static flag, so it applies to every instance.
        isCFRMode = cfrMode;

    }
}
