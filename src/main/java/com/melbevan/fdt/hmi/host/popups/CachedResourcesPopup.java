/*
 * Shows a popup with two tabs, each listing cached resources in a five-column table (module, type,
 * ID, version, creation date) with a combo box above it that filters the rows by resource type.
 * The constructor fetches the current VIN once, and that value decides whether the vehicle tab
 * gets a table and combo or only a message. Filtering rebuilds the filtered lists from
 * ResourceCacheDataUtils, and the table is then refilled from those lists. A right-click on an ID
 * or creation-date cell enlarges that cell's font and stores its text in shared fields, and the
 * table's Copy menu item puts that text on the system clipboard.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.ResourceCacheData;
import com.melbevan.fdt.hmi.core.ResourceCacheDataUtils;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup for Cached Resources TabPopup
 */
@SuppressWarnings({"PMD.TooManyFields", "PMD.FieldCount", "PMD.CyclomaticComplexity"})
public class CachedResourcesPopup extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(CachedResourcesPopup.class);

    // Holds both tabs; its tab pane is wired in createTabbedViewUtil, and createResourcesTabArea
    // adds the tabs to it.
    protected TabBar tabBar;

    // Parent composites returned by addTab; every control of a tab is created inside one of these.
    private Composite baseResourcesTabView;
    private Composite vehicleResourcesTabView;

    // The vehicle table and its combo stay null when no VIN is known, so code that reaches them
    // runs only when currentVin is non-null or checks for null.
    private Table baseResourceTable;
    private Table vehicleResourceTable;
    private Button closeButtonX;

    // Minimum size in unscaled pixels; the constructor converts both values to the display's DPI
    // before passing them up.
    private static final int MIN_DIALOG_POPUP_WIDTH = 900;
    private static final int MIN_DIALOG_POPUP_HEIGHT = 500;

    // Column handles are kept so the resize methods can set each width directly, since the columns
    // are created non-resizable.
    private TableColumn baseModuleColumn;
    private TableColumn baseResourceTypeColumn;
    private TableColumn baseResourceIDColumn;
    private TableColumn baseResourceVersionColumn;
    private TableColumn baseResourceCreationDateColumn;
    private TableColumn vehicleModuleColumn;
    private TableColumn vehicleResourceTypeColumn;
    private TableColumn vehicleResourceIDColumn;
    private TableColumn vehicleResourceVersionColumn;
    private TableColumn vehicleResourceCreationDateColumn;

    // Read-only combos whose item at index 0 is always the translated "show all" entry added in
    // populateSelectionCombo.
    private Combo baseResourceComboField;
    private Combo vehicleResourceComboField;

    // Set by field initialisers, which run after the super constructor and before the rest of the
    // constructor body, so the lists are already filled when createResourcesTabArea checks whether
    // the base list is empty.
    private List<ResourceCacheData> filteredBaseResourceData = ResourceCacheDataUtils.getAvailableBaseResourceData();
    private List<ResourceCacheData> filteredVehicleResourceData = ResourceCacheDataUtils.getAvailableVehicleResourceData();

    // Result of GetCurrentVin; null means no vehicle is identified, and the vehicle tab then shows
    // only the message label.
    private String currentVin;
    // Shared column index: copyTableCellText leaves it at the matched cell's column, and
    // changeFont reads it to decide which cell's font to change.
    private int column = 0;
    // Row whose cell was enlarged; the Copy menu handler uses it to restore that cell's normal
    // font after copying.
    private int selectedRow = 0;
    // Text of the last right-clicked ID or creation-date cell; it stays empty until such a click
    // happens.
    private  String selectedText = "";

    /**
     * Create the contents of the dialog.
     *
     */
    public CachedResourcesPopup() {
        // The DPI-scaled minimums go to DialogPopup together with the options object, which sets
        // up the dialog area and header used below.
        super(new CachedResourcesPopupOptions(), DisplayScaling.scaleToDpiX(MIN_DIALOG_POPUP_WIDTH), DisplayScaling.scaleToDpiY(MIN_DIALOG_POPUP_HEIGHT));
        LOG.info("Creating Cached Resources Combo");
        createTabbedView();

        Composite dialogClientArea = this.getDialogClientArea();
        // The existing layout is cast and changed in place, so the contents area stacks its
        // children in one column.
        GridLayout layout = (GridLayout) dialogClientArea.getLayout();

        // Use only one column in the grid.
        if (layout != null) {
            layout.numColumns = 1;
            dialogClientArea.setLayout(layout);
        }

        // The VIN must be known before the tab area is built, because createResourcesTabArea picks
        // the vehicle tab's contents from it.
        currentVin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());

        createCloseButton();
        createResourcesTabArea();
        // The base table exists in every case, so it is filled without a check; the vehicle table
        // exists only when a VIN was found.
        populateBaseTable();

        if (currentVin != null) {
            populateVehicleTable();
        }

        // pack sizes the popup to its contents before it is raised and placed.
        pack();

        /* Move the popup above the root composite. */
        moveAbove(getPopupManager().getRootComposite());
        // The popup is placed only after pack, because placement depends on the final size.
        reposition();
    }

    private void createTabbedView() {

        // The tab bar and its pane both go into the contents area of the dialog's client area.
        Composite contentsArea = this.getDialogClientArea().getContentsArea();
        TabOptions tabOptions = new TabOptions();

        tabOptions.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        tabOptions.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        tabOptions.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        tabOptions.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        tabOptions.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        tabOptions.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));

        // The bar is created before the pane, so in the single-column grid it sits above the pane.
        tabBar = new TabBar(contentsArea, SWT.NONE, tabOptions);

        // Lays out the contents area and attaches a new TabPane to the bar; without this call the
        // bar has no pane to show the tab bodies.
        createTabbedViewUtil(theme, tabBar, contentsArea, tabOptions);
    }

    private static void createTabbedViewUtil(Theme theme, TabBar tabBar, Composite parent, TabOptions options) {

        // One column with an 8-pixel scaled margin and no spacing, so the bar and pane touch and
        // fill the width.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = DisplayScaling.scaleToDpiY(8);
        layout.marginWidth = DisplayScaling.scaleToDpiX(8);
        layout.horizontalSpacing = DisplayScaling.scaleToDpiY(0);
        layout.verticalSpacing = DisplayScaling.scaleToDpiX(0);
        parent.setLayout(layout);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gridData);

        TabPane tabPane = new TabPane(parent, SWT.NONE, options);

        GridData tabPaneLayout = new GridData();
        tabPaneLayout.grabExcessHorizontalSpace = true;
        // The pane fills the width but gets no extra height from the grid.
        tabPaneLayout.grabExcessVerticalSpace = false;
        tabPaneLayout.horizontalAlignment = SWT.FILL;
        tabPane.setLayoutData(tabPaneLayout);

        // Links the pane to the bar; the composites that addTab returns later are shown in this
        // pane.
        tabBar.setTabPane(tabPane);
    }

    /**
     * Creates X button
     */
    private void createCloseButton() {

        LOG.info("Creating Cached Resources Combo Close button");

        // The header already owns the close button; only a mouse-down listener is added here.
        closeButtonX = getHeader().getCloseButton();
        // The popup closes on mouse-down rather than on a full click, so releasing the button
        // elsewhere does not cancel the close.
        closeButtonX.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                CachedResourcesPopup.this.dispose();
            }
        });
    }

    /**
     * Creates the Base Resource and Vehicle Resource Tab Area
     */
    @SuppressWarnings("squid:S1604")
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void createResourcesTabArea() {

        // addTab returns each tab's body composite, which later becomes the parent of that tab's
        // combo, table or message.
        baseResourcesTabView = tabBar.addTab("commonResourcesTabId", Translator.getMessage("fap.base.resources"), null, null, null, false, false);
        vehicleResourcesTabView = tabBar.addTab("vehicleResourcesTabId", Translator.getMessage("fap.vehicle.resources"), null, null, null, false, false);

        // select the base resources tab first
        TabItem tabItem = tabBar.findTab(baseResourcesTabView);
        // The base tab is selected first; this changes only when there is no VIN and no base data.
        tabBar.setSelection(tabItem);

        // The base input area is always built, so baseResourceComboField and baseResourceTable are
        // never null after this call.
        createCommonResourceInputArea();

        // With a VIN the vehicle tab gets its own combo and table; without one it gets a message
        // label, and vehicleResourceComboField stays null.
        if (currentVin != null) {

            createVehicleResourceInputArea();

        } else {

            createMessageArea();

            // With no VIN and no base data, the base tab is disabled and the vehicle tab, which
            // holds the message, is selected and focused.
            if (filteredBaseResourceData.isEmpty()) {
                tabBar.findTab(baseResourcesTabView).setEnabled(false);
                TabItem item = tabBar.findTab(vehicleResourcesTabView);
                tabBar.setSelection(item);
                item.setFocus();
            }
        }

        // Runs last because it needs the combos created above; it checks the vehicle combo for
        // null itself.
        populateSelectionCombo();
    }

    /**
     * Creates the message screen area that informs user vehicle data is
     * not available
     */
    private void createMessageArea() {
        // Replaces the vehicle tab's layout with a single column without margins, so the label can
        // center itself in the whole tab.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        vehicleResourcesTabView.setLayout(layout);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.CENTER;
        gridData.verticalAlignment = SWT.CENTER;
        gridData.horizontalSpan = 5;
        gridData.verticalSpan = 5;

        Font acknowledgementLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);

        Label warningLabel = new Label(vehicleResourcesTabView, SWT.CENTER);
        // Two translated messages joined by blank-line separators, shown in a large bold font in
        // the middle of the tab.
        warningLabel.setText(Translator.getMessage("veh.id.required") + "\n\r" + "\n" + Translator.getMessage("only.available.when.VIN.IDd"));
        warningLabel.setFont(acknowledgementLabelFont);
        warningLabel.setLayoutData(gridData);
    }

    /**
     * Creates the Common Resource Input Area
     */
    private void createCommonResourceInputArea() {

        // Row-layout holder for the combo, with a 10-pixel bottom margin that separates it from
        // the table below.
        Composite container = new Composite(baseResourcesTabView, SWT.RIGHT);
        RowLayout rowLayout = new RowLayout();
        rowLayout.marginBottom = 10;
        container.setLayout(rowLayout);

        // Read-only, so only types taken from the data (plus "show all") can be chosen.
        baseResourceComboField = new Combo(container, SWT.READ_ONLY);
        Font fieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        baseResourceComboField.setFont(fieldFont);
        baseResourceComboField.setForeground(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        baseResourceComboField.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(200), DisplayScaling.scaleToDpiY(25)));
        // A selection reruns the base filter; the default-selection event (for example Enter) is
        // ignored.
        baseResourceComboField.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                applyFilterBaseResourceTab();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                // Not yet implemented
            }
        });

        // This grid is set on the tab after the container and combo exist, so the combo row sits
        // in the first cell and the table below it in the next.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        layout.marginWidth = DisplayScaling.scaleToDpiX(12);
        layout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        layout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        baseResourcesTabView.setLayout(layout);

        // Bold font for the table, which affects the header row; populateBaseTable sets each cell
        // back to the regular font.
        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
        // Single selection with full-row highlighting, so getSelectionIndex returns one row or -1.
        baseResourceTable = new Table(baseResourcesTabView, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        baseResourceTable.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        baseResourceTable.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        baseResourceTable.setLinesVisible(true);
        baseResourceTable.setHeaderVisible(true);
        baseResourceTable.setFont(fieldLabelFont);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        // Preferred size of 800 by 400 scaled pixels, which also leaves the grid room to grow the
        // table.
        gridData.heightHint = DisplayScaling.scaleToDpiY(400);
        gridData.widthHint = DisplayScaling.scaleToDpiX(800);
        baseResourceTable.setLayoutData(gridData);

        // The order of these calls fixes the column indexes 0 to 4 used by populateBaseTable and
        // copyTableCellText: 2 is the ID and 4 is the creation date.
        baseModuleColumn = this.addTableColumn("fdt.module", baseResourceTable);
        baseResourceTypeColumn = this.addTableColumn("fap.resource.type", baseResourceTable);
        baseResourceIDColumn = this.addTableColumn("fap.resource.id", baseResourceTable);
        baseResourceVersionColumn = this.addTableColumn("fap.resource.version", baseResourceTable);
        baseResourceCreationDateColumn = this.addTableColumn("fap.resource.creation.date", baseResourceTable);

        // Column widths are recalculated whenever the table's size changes, which includes the
        // first layout after pack.
        baseResourceTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                resizeBaseTableColumns();
            }
        });

        /**
         * Mouse listener for Text Selection
         */
        baseResourceTable.addListener(SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The selection read here is the one before this click, so a right-click with no
                // earlier selection gives an empty array, and copyTableCellText then does not
                // highlight the cell.
                TableItem[] selectedItem = baseResourceTable.getSelection();
                // The row and selection are read as they stand when the mouse goes down. The
                // highlight and the copied text come from the clicked row.
                selectedRow = baseResourceTable.getSelectionIndex();
                Point point = new Point(event.x, event.y);
                // getItem(Point) returns null when the click is below the last row, and
                // copyTableCellText then does nothing.
                TableItem item = baseResourceTable.getItem(point);
                copyTableCellText(baseResourceTable, item, point, event, selectedItem, selectedRow);
            }
        });
    }

    /**
     * Method creates Menu
     *
     * @param resourceTable Base Resource Table
     */
    private void addMenu(Table resourceTable) {
        //Context Menu
        if (resourceTable.getMenu() != null) {
            // Any old menu is disposed first, so each call leaves exactly one menu with one Copy
            // item on the table.
            resourceTable.getMenu().dispose();
        }
        Menu menu = new Menu(resourceTable);
        resourceTable.setMenu(menu);

        // The item's label is fixed text, not a Translator message.
        final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
        menuItem.setText("Copy");
        menuItem.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {

                // The AWT system clipboard is used from the SWT handler, with a StringSelection
                // holding the last stored cell text.
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                final StringSelection selection = new StringSelection((selectedText));

                clipboard.setContents(selection, null);
                // Restores the normal font of the highlighted cell; it uses the shared column
                // field, still set to the matched column from the click.
                changeFont(resourceTable, true, selectedRow);
            }
        });
    }

    /**
     * Highlights the right-clicked ID or creation date cell and remembers its text for the copy menu
     */
    private void copyTableCellText(Table selection, TableItem contents, Point menu, Event e, TableItem[] selectedItem, int selectedRow) {
        // A null item means the click missed every row, so neither the font nor the menu changes.
        if (contents != null) {
            // Iterates the shared column field itself, so when the loop breaks it leaves the
            // matched column in place for changeFont and the Copy handler.
            for (column = 0; column < selection.getColumnCount(); column++) {
                Rectangle rect = contents.getBounds(column);
                // The menu is rebuilt for each column checked, so the last action of the loop
                // decides whether a Copy menu remains when it ends.
                addMenu(selection);
                // All four must hold: the click is inside this cell, the cell is the ID (2) or
                // creation date (4), the button is the right one (3), and a row was already
                // selected.
                if (rect.contains(menu) && (column == 2 || column==4) && (e.button == 3) && selectedItem.length != 0) {
                    // The field is updated from the clicked item's own index, while the parameter
                    // with the same name still holds the selection read earlier.
                    this.selectedRow = selection.indexOf(contents);
                    changeFont(selection, false , this.selectedRow);
                    // With a match the loop stops while a fresh menu exists, so the right-click
                    // opens a Copy menu for this text.
                    selectedText = contents.getText(column);
                    break;
                } else {
                    // A left or middle click restores the regular font on the previously selected
                    // row; -1, meaning no selection, is skipped.
                    if (e.button != 3) {
                        if (selectedRow >= 0) {
                            changeFont(selection, true, selectedRow);
                        }
                    } else {
                        // For a right-click outside a matching cell, each pass disposes the new
                        // menu, so after the last column no context menu remains.
                        if(selection.getMenu() != null) {
                            selection.getMenu().dispose();
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to change Font of Column cell
     */
    private void changeFont(Table selected , boolean originalFont, int currentRow) {
        // true restores REGULAR_NORMAL and false enlarges the cell with LARGE_BOLD; both change
        // only the cell at the shared column field in row currentRow, which must be a valid row
        // index.
        if (originalFont) {
            Font fieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
            TableItem item = selected.getItem(currentRow);
            item.setFont(column, fieldFont);
            selected.redraw();
        } else {
            Font fieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_BOLD);
            TableItem item = selected.getItem(currentRow);
            item.setFont(column, fieldFont);
            selected.redraw();
        }
    }

    /**
     * Creates the Vehicle Resource Input Area
     */
    private void createVehicleResourceInputArea() {

        // Builds the same layout as the base tab, with the vehicle fields and the vehicle filter.
        Composite container = new Composite(vehicleResourcesTabView, SWT.RIGHT);
        RowLayout rowLayout = new RowLayout();
        rowLayout.marginBottom = 10;
        container.setLayout(rowLayout);

        vehicleResourceComboField = new Combo(container, SWT.READ_ONLY);
        Font fieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        vehicleResourceComboField.setFont(fieldFont);
        vehicleResourceComboField.setForeground(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        vehicleResourceComboField.setLayoutData(new RowData(DisplayScaling.scaleToDpiX(200), DisplayScaling.scaleToDpiY(25)));
        // Unlike the base filter, the vehicle filter declares IOException; it is logged here and
        // the popup stays open.
        vehicleResourceComboField.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    applyFilterVehicleResourceTab();
                } catch (IOException e) {
                    LOG.error("IO Exception", e);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                // Not yet implemented
            }
        });

        // As in the base tab, the grid is set after the combo row is created, so the combo stays
        // above the table.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        layout.marginWidth = DisplayScaling.scaleToDpiX(12);
        layout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        layout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        vehicleResourcesTabView.setLayout(layout);

        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
        // Same single-selection, full-row table as the base tab, so the shared mouse handling
        // works the same on both.
        vehicleResourceTable = new Table(vehicleResourcesTabView, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        vehicleResourceTable.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        vehicleResourceTable.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
        vehicleResourceTable.setLinesVisible(true);
        vehicleResourceTable.setHeaderVisible(true);
        vehicleResourceTable.setFont(fieldLabelFont);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        gridData.heightHint = DisplayScaling.scaleToDpiY(400);
        gridData.widthHint = DisplayScaling.scaleToDpiX(800);
        vehicleResourceTable.setLayoutData(gridData);

        // Same column order as the base table: the copy logic again treats 2 as the ID and 4 as
        // the creation date.
        vehicleModuleColumn = this.addTableColumn("fdt.module", vehicleResourceTable);
        vehicleResourceTypeColumn = this.addTableColumn("fap.resource.type", vehicleResourceTable);
        vehicleResourceIDColumn = this.addTableColumn("fap.resource.id", vehicleResourceTable);
        vehicleResourceVersionColumn = this.addTableColumn("fap.resource.version", vehicleResourceTable);
        vehicleResourceCreationDateColumn = this.addTableColumn("fap.resource.creation.date", vehicleResourceTable);

        // Resizing this table recalculates only its own column widths.
        vehicleResourceTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                resizeVehicleTableColumns();
            }
        });

        /**
         * Mouse listener for Text Selection
         */
        vehicleResourceTable.addListener(SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // As in the base table, the row and selection are read on mouse-down and passed
                // on, with the clicked item, to the shared copy logic.
                TableItem[] selectedItem = vehicleResourceTable.getSelection();
                selectedRow = vehicleResourceTable.getSelectionIndex();
                Point point = new Point(event.x, event.y);
                TableItem item = vehicleResourceTable.getItem(point);
                copyTableCellText(vehicleResourceTable, item, point, event, selectedItem, selectedRow);
            }
        });
    }

    /**
     * Calculates the width of the baseResource table columns
     */
    private void resizeBaseTableColumns() {

        // The client area leaves out the border and scroll bar, so the columns share only the
        // visible width.
        Rectangle area = baseResourceTable.getClientArea();
        int width = area.width;

        // Module, type, ID and version have fixed scaled widths of 150, 200, 150 and 75 pixels.
        int width2 = DisplayScaling.scaleToDpiX(150);
        int width3 = DisplayScaling.scaleToDpiX(200);
        int width4 = DisplayScaling.scaleToDpiX(150);
        int width5 = DisplayScaling.scaleToDpiX(75);
        // The creation-date column gets the rest: at scale 1 with an 800-pixel client area, 800 -
        // (150 + 200 + 150 + 75) = 225.
        int width1 = width - (width2 + width3 + width4 + width5);

        // width2 to width5 go to the first four columns and width1 to the last; the numbers do not
        // match the column order.
        baseModuleColumn.setWidth(width2);
        baseResourceTypeColumn.setWidth(width3);
        baseResourceIDColumn.setWidth(width4);
        baseResourceVersionColumn.setWidth(width5);
        baseResourceCreationDateColumn.setWidth(width1);
    }

    /**
     * Calculates the width of the vehicle table columns
     */
    private void resizeVehicleTableColumns() {

        // Same width rule as the base table, applied to the vehicle table's own client area.
        Rectangle area = vehicleResourceTable.getClientArea();
        int width = area.width;

        int width2 = DisplayScaling.scaleToDpiX(150);
        int width3 = DisplayScaling.scaleToDpiX(200);
        int width4 = DisplayScaling.scaleToDpiX(150);
        int width5 = DisplayScaling.scaleToDpiX(75);
        // The leftover width again goes to the creation-date column: a 1000-pixel area gives it
        // 1000 - 575 = 425 at scale 1.
        int width1 = width - (width2 + width3 + width4 + width5);

        vehicleModuleColumn.setWidth(width2);
        vehicleResourceTypeColumn.setWidth(width3);
        vehicleResourceIDColumn.setWidth(width4);
        vehicleResourceVersionColumn.setWidth(width5);
        vehicleResourceCreationDateColumn.setWidth(width1);
    }

    /**
     * This method populates the data on the base resources table with data for base resources
     */
    private void populateBaseTable() {
        // Existing rows are removed first, so refilling after a filter change does not add
        // duplicates.
        baseResourceTable.removeAll();
        Font fieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        // One row per entry in the current filtered list, in list order; an empty list leaves only
        // the header.
        for (ResourceCacheData cpt : filteredBaseResourceData) {

            TableItem item = new TableItem(baseResourceTable, SWT.NONE);
            item.setText(0, cpt.getModule());
            // Each cell gets REGULAR_NORMAL explicitly, the same font changeFont uses to undo a
            // highlight.
            item.setFont(0,fieldFont);
            item.setText(1, cpt.getResourceType());
            item.setFont(1, fieldFont);
            item.setText(2, cpt.getUid());
            item.setFont(2, fieldFont);
            item.setText(3, cpt.getVersion());
            item.setFont(3, fieldFont);
            // The creation date is shown through its toString form, with no other formatting.
            item.setText(4, cpt.getCreationDate().toString());
            item.setFont(4, fieldFont);
        }
    }

    /**
     * This method populates the data on the vehicle resources table with data for vehicle resources
     */
    private void populateVehicleTable() {
        // Called only when a VIN exists, because the vehicle table is created only then.
        vehicleResourceTable.removeAll();
        Font fieldFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        for (ResourceCacheData cpt : filteredVehicleResourceData) {

            TableItem item = new TableItem(vehicleResourceTable, SWT.NONE);
            item.setText(0, cpt.getModule());
            item.setFont(0, fieldFont);
            item.setText(1, cpt.getResourceType());
            item.setFont(1, fieldFont);
            item.setText(2, cpt.getUid());
            item.setFont(2, fieldFont);
            item.setText(3, cpt.getVersion());
            item.setFont(3, fieldFont);
            item.setText(4, cpt.getCreationDate().toString());
            item.setFont(4, fieldFont);
        }
    }

    /**
     * Adds extra column to table
     *
     * @param text  message key for column
     * @param table table
     * @return column
     */
    public TableColumn addTableColumn(String text, Table table) {
        // Adds to the end of the table, so the order of calls sets each column's index.
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(Translator.getMessage(text));
        column.setToolTipText(Translator.getMessage(text));
        // Columns cannot be moved or resized, so the indexes 2 and 4 always match the ID and
        // creation-date cells, and widths come only from the resize methods.
        column.setMoveable(false);
        column.setAlignment(SWT.CENTER);
        column.setResizable(false);

        return column;
    }

    /**
     * This method populates each item in the Combo drop down and creates Show All option
     */
    private void populateSelectionCombo() {
        // TreeSets remove duplicate types and sort them, so types B, A, B become the items A, B.
        Set<String> baseResourceType = new TreeSet<>();
        Set<String> vehicleResourceType = new TreeSet<>();
        for (ResourceCacheData cpt : filteredBaseResourceData) {
            baseResourceType.add(cpt.getResourceType());
        }
        for (ResourceCacheData cpt : filteredVehicleResourceData) {
            vehicleResourceType.add(cpt.getResourceType());
        }

        // The sorted types replace any existing items; "show all" is then inserted at index 0,
        // giving "show all", A, B.
        baseResourceComboField.setItems(baseResourceType.toArray(new String[baseResourceType.size()]));
        baseResourceComboField.add(Translator.getMessage("fap.show.all"), 0);
        // Shows "show all" as the starting choice, which matches the unfiltered lists set at
        // construction.
        baseResourceComboField.setText(Translator.getMessage("fap.show.all"));
        // The vehicle combo exists only when a VIN was found.
        if (vehicleResourceComboField != null) {
            vehicleResourceComboField.setItems(vehicleResourceType.toArray(new String[vehicleResourceType.size()]));
            vehicleResourceComboField.add(Translator.getMessage("fap.show.all"), 0);
            vehicleResourceComboField.setText(Translator.getMessage("fap.show.all"));
        }
    }

    /**
     * Method to filter table contents based on selection
     */
    private void applyFilterBaseResourceTab() {
        // A fresh list is fetched on each change, so a new filter works from the full data and not
        // from the last filtered result.
        List<ResourceCacheData> availableBaseResourceData = ResourceCacheDataUtils.getAvailableBaseResourceData();
        baseResourceTable.removeAll();
        String selectedBaseData = baseResourceComboField.getText();
        // Index 0 is the "show all" entry that populateSelectionCombo inserted.
        int selectedBaseDataIndex = baseResourceComboField.getSelectionIndex();

        // Any other index keeps only the entries whose type matches the combo text, ignoring case;
        // for example, choosing "a" keeps the types "A" and "a".
        if (selectedBaseDataIndex != 0) {
            // The filter list is emptied in place and refilled, rather than replaced with a new
            // list.
            filteredBaseResourceData.clear();

            for (ResourceCacheData cpt : availableBaseResourceData) {

                if (selectedBaseData.equalsIgnoreCase(cpt.getResourceType())) {
                    filteredBaseResourceData.add(cpt);

                }
            }
        } else if (selectedBaseDataIndex == 0) {

            // Show all: the whole fresh list becomes the filtered list.
            filteredBaseResourceData = availableBaseResourceData;
        }

        populateBaseTable();
    }

    /**
     * Method to filter table contents based on selection
     */
    private void applyFilterVehicleResourceTab() throws IOException {
        // Same method as the base filter, but it uses the vehicle source, combo and table.
        List<ResourceCacheData> availableVehicleResourceData = ResourceCacheDataUtils.getAvailableVehicleResourceData();
        vehicleResourceTable.removeAll();
        String selectedVehicleData = vehicleResourceComboField.getText();
        int selectedVehicleDataIndex = vehicleResourceComboField.getSelectionIndex();

        // Index 0 is "show all"; any other index keeps only the entries whose type matches the
        // combo text, ignoring case.
        if (selectedVehicleDataIndex != 0) {
            filteredVehicleResourceData.clear();

            for (ResourceCacheData cpt : availableVehicleResourceData) {

                if (selectedVehicleData.equalsIgnoreCase(cpt.getResourceType())) {
                    filteredVehicleResourceData.add(cpt);
                }
            }
        } else if (selectedVehicleDataIndex == 0) {

            // Show all: the whole fresh vehicle list becomes the filtered list.
            filteredVehicleResourceData = availableVehicleResourceData;
        }

        // Refills the vehicle table from the updated filtered list, which resets every cell to the
        // regular font.
        populateVehicleTable();
    }
}
