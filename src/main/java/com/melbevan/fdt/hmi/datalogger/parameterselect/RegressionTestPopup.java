/*
 * Shows a modal popup in which the user picks vehicle modules, either by physical network radio
 * choices or by clicking rows of a six-column table, and can give a module an MDX override of 1 to
 * 5 and an added delay of 1 to 999 ms, plus a free-text comment. Table rows are built once during
 * construction from the toolbox network names, the module list and the per-module PID counts.
 * Selection state lives in each row's data string and in two acronym-to-network maps, one fed by
 * radio choices and one by row picks. Row picks are applied by the EraseItem paint handler, using
 * the marker that the preceding selection event read from the row. The save button merges both
 * maps into the final module and network maps, disposes the popup and starts a background call to
 * RDScriptUtilsPid.rdScriptPid with them.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.RDScriptUtilsPid;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup whose whole widget tree, table rows and listeners are created inside the constructor, so
 * an instance is ready to show as soon as it is built; doModal blocks until the modal loop ends.
 */
public class RegressionTestPopup extends DialogPopup
{
    private static final Logger LOG = LoggerFactory.getLogger(RegressionTestPopup.class);

    private Button closeButtonX;
    private ButtonWidget saveButton;
    /**
     * Selection state of the radio button that fired last: true for the newly chosen button, false
     * for the one being cleared; network-mode row toggles in selectDeselectModuleNetwork run only
     * while it is true.
     */
    private boolean networkSelected;
    /**
     * Row most recently created by populateData; the row loops further down declare a local of the
     * same name that shadows it.
     */
    private TableItem item;
    /**
     * Networks currently chosen through the radio group; a name is added on selection and removed
     * only after its rows have been unhighlighted.
     */
    private final List<String> physicalNetworkList = new ArrayList<String>();
    private List<String> listPhysical = new ArrayList<String>();
    private List<String> physicalNetworkModuleTable = new ArrayList<String>();
    private Text commentsTextField;
    private Label textLabelMaxElement;
    private Label inputErrorLabel;
    private Table retrieveTable;

    private Table networkModuleMDXTable;
    private TableColumn retrieveNetworkColumn;
    private TableColumn retrieveModuleColumn;
    private TableColumn retrieveMdxColumn;
    private TableColumn retrieveMdxOverrideColumn;
    private Button mdxbutton;

    /**
     * Data string, either a network name or "All", of the radio button that fired last; it stays
     * null until a radio is used, and then the save path skips the network merge.
     */
    private String selectedChoice;
    private RDScriptUtilsPid rdScriptUtils;
    /**
     * Network name mapped to its modules; populateData creates one row per module under each key,
     * so this map fixes the row order and content.
     */
    private Map<String, List<Module>> networkModuleMap = new HashMap<String, List<Module>>();
    private Map<String, List<Module>> networkModuleMapFromTable = new HashMap<String, List<Module>>();
    private List<Module> modulesList = new ArrayList<Module>();
    /**
     * Per-module value shown in the MDX column; on save it is searched by acronym to find the
     * Module objects that enter the final map.
     */
    private Map<Module, Integer> moduleMaxElementsMap = new HashMap<Module, Integer>();
    /**
     * Filled only on save, with just the modules chosen by network or by row pick, each with its
     * value from moduleMaxElementsMap.
     */
    private Map<Module, Integer> moduleMaxElementsMapFinal = new HashMap<Module, Integer>();
    private ThemeEngine themeEngine;
    /**
     * Created in the constructor and disposed in widgetDisposed, since an SWT Color built with new
     * holds a native resource until disposed.
     */
    private Color lightBlue;
    /**
     * Created lazily on the first table click and disposed with lightBlue.
     */
    private Color lightYellow;
    private static Object threadLock = new Object();
    /**
     * Comment text copied from the comments field on save, before the popup and its widgets are
     * disposed.
     */
    private String comment = "";
    /**
     * Module acronym mapped to the accepted MDX override text, passed unchanged to rdScriptPid.
     */
    private Map<String, String> moduleMdxOverrideMap = new HashMap<String, String>();
    /**
     * Module acronym mapped to its network name, filled on save from both selection maps.
     */
    private Map<String, String> moduleNetworkMap = new HashMap<String, String>();
    private List<String> selectedModList = new ArrayList<String>();
    private Image clearImage;
    private boolean selectTable = false;
    private boolean selectNetworkTable = false;
    /**
     * Acronym (column 1 text) of the row last selected; the EraseItem handlers act only on a
     * selected row whose acronym matches it, case-insensitively.
     */
    private String selectedModule;
    private List<String> removedModList = new ArrayList<String>();
    /**
     * Acronym mapped to network for modules picked row by row; entries are added and removed by
     * the table-mode EraseItem handlers.
     */
    private Map<String, String> moduleNetworkTableSelectedMap = new HashMap<String, String>();
    /**
     * Acronym mapped to network for modules chosen through the network radios or through
     * network-mode row toggles.
     */
    private Map<String, String> selectNetwork = new HashMap<String, String>();
    /**
     * Copy of the data marker of the row last selected; it decides which toggle the next paint of
     * that row applies.
     */
    private String tableItemSelected;
    /**
     * PID counts keyed by module acronym, shown in column 4.
     */
    private Map<String, Integer> modulesPidsCountMap;
    /**
     * Acronym mapped to delay text; populateData sets every listed module to "0" so each one
     * reaches rdScriptPid with a value.
     */
    private Map<String, String> moduleAddDelayMap = new HashMap<String, String>();
    /**
     * Text editor placed by the last click on column 3 or 5, disposed at the start of the next
     * click.
     */
    private Control newTempEditor = null;
    private TableColumn addDelayColumn;
    private TableColumn pidCountColumn;
    private Application application;

    /**
     * Each module in modulesList must have an entry in modulesPidsCountMap under its acronym,
     * because populateData calls toString on the looked-up value.
     */
    public RegressionTestPopup(List<Module> modulesList, Map<String,Integer> modulesPidsCountMap, Application application)
    {
        super(new RegressionTestPopupOptions());
        themeEngine = ThemeEngine.getInstance();
        // Built here on the current display, so the constructor must run on the SWT UI thread.
        lightBlue = new Color(Display.getCurrent(), new RGB(66, 167, 245));
        this.modulesList = modulesList;
        this.modulesPidsCountMap = modulesPidsCountMap;
        this.application = application;
        rdScriptUtils = new RDScriptUtilsPid();

        // The client area is set to one column so that the contents area and the buttons area are
        // stacked vertically.
        Composite clientArea = getDialogClientArea();
        GridLayout layout = (GridLayout) clientArea.getLayout();
        if (layout != null)
        {
            layout.numColumns = 1;
            clientArea.setLayout(layout);
        }



        // The buttons area keeps its natural width, sits at the right and fills the height, with
        // its buttons laid out in one column.
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (buttonsArea != null)
        {
            GridData gd = (GridData) buttonsArea.getLayoutData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = SWT.RIGHT;
            gd.grabExcessVerticalSpace = true;
            gd.verticalAlignment = SWT.FILL;
            buttonsArea.setLayoutData(gd);

            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            buttonsArea.setLayout(gridLayout);
        }

        // The close button and the contents are created before pack so that the packed size
        // includes them.
        createCloseButton();
        createDisplayArea();

        // Frees the two colors when the popup is disposed, whichever way it is closed.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(final DisposeEvent e)
            {
                RegressionTestPopup.this.widgetDisposed();
            }
        });

        // pack goes through the computeSize override below, which widens the result and clamps it
        // to the root composite.
        pack();

        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Creates the table, wires its listeners and fills it; the listeners are added before
     * populateData, and the rows come from the toolbox data read again here.
     */
    private void addModuleAndMDXSelectedTable(Composite parent)
    {
        addColumns(parent);
        createGrid();

        // Call resize method when module and mdx selected table is resized
        networkModuleMDXTable.addControlListener(new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                resizeTableColumns();
            }
        });

        // Call erase item method , which will call required methods for select deselect and network selection module and mdx
        networkModuleMDXTable.addListener(SWT.EraseItem, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                eraseItemFunction(event);
            }
        });

        // A mouse click on the table opens the editor of the MDX override or delay field
        networkModuleMDXTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                onTableClick(e);
            }
        });

        // Picks and stores the selected item
        SelectionListener tableSelectionListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                selectTableItem(event);
            }
        };
        networkModuleMDXTable.addSelectionListener(tableSelectionListener);

        // Packs only the network, module and MDX columns, the ones filled at this point.
        for (int i = 0; i < 3; i++)
        {
            networkModuleMDXTable.getColumn(i).pack();
        }

        List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
        collectNetworkModuleDetails(toolboxDataSet);
        populateData();

    }

    /**
     * Collects one network name per toolbox entry, asks rdScriptUtils to group modulesList by
     * those networks, then fills moduleMaxElementsMap from the grouped entries.
     */
    private void collectNetworkModuleDetails(List<ToolboxDataSet> toolboxDataSet)
    {
        for (ToolboxDataSet toolboxData : toolboxDataSet)
        {
            physicalNetworkModuleTable.add(toolboxData.getPhysicalNetworkName());

        }

        // The result replaces the empty map created at field initialisation and drives both the
        // row list and the max-elements lookup.
        networkModuleMap = rdScriptUtils.moduleListForEachNetwork1(physicalNetworkModuleTable, modulesList);

        for (Map.Entry<String, List<Module>> entry : networkModuleMap.entrySet())
        {
            // The returned map is assigned as a whole on each pass; populateData later looks up
            // every module of every network in it.
            moduleMaxElementsMap = rdScriptUtils.retrieveMaxElementsFromMdx1(entry);
        }
    }

    /**
     * Width and height hints are scaled for DPI, while the 200 px indent is a raw pixel value.
     */
    private void createGrid()
    {
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;

        gd1.verticalAlignment = SWT.FILL;
        gd1.horizontalIndent = 200;
        gd1.heightHint = DisplayScaling.scaleToDpiY(300);
        gd1.widthHint = DisplayScaling.scaleToDpiX(540);
        networkModuleMDXTable.setLayoutData(gd1);
    }

    /**
     * A row whose data matches none of the four markers leaves tableItemSelected at its previous
     * value; every row carries one marker, since populateData sets it.
     */
    private void selectTableItem(SelectionEvent event)
    {
        TableItem selectedItem = (TableItem) event.item;
        // Column 1 holds the module acronym, which is the key used by every selection map.
        selectedModule = selectedItem.getText(1);
        if (selectedItem.getData().toString().equalsIgnoreCase("ModuleNotSelectedTable"))
        {
            tableItemSelected = "ModuleNotSelectedTable";
        }

        if (selectedItem.getData().toString().equalsIgnoreCase("ModuleSelectedTable"))
        {
            tableItemSelected = "ModuleSelectedTable";
        }

        if (selectedItem.getData().toString().equalsIgnoreCase("ModuleSelectedNetwork"))
        {
            tableItemSelected = "ModuleSelectedNetwork";
        }

        if (selectedItem.getData().toString().equalsIgnoreCase("ModuleDeselectedNetwork"))
        {
            tableItemSelected = "ModuleDeselectedNetwork";
        }
    }

    private void addColumns(final Composite parent)
    {
        // SINGLE allows one selected row at a time and FULL_SELECTION selects the whole row, which
        // is the row eraseItemFunction tests.
        networkModuleMDXTable = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        networkModuleMDXTable.setLinesVisible(true);
        networkModuleMDXTable.setHeaderVisible(true);
        networkModuleMDXTable.setFont(fieldLabelFont);

        // Column order is fixed, and code below refers to columns by index: 0 network, 1 module, 2
        // MDX, 3 MDX override, 4 PID count, 5 delay.
        retrieveNetworkColumn = new TableColumn(networkModuleMDXTable, SWT.NONE);
        retrieveNetworkColumn.setText(Translator.getMessage("fdt.network"));
        retrieveNetworkColumn.setAlignment(SWT.CENTER);
        retrieveNetworkColumn.setResizable(false);

        retrieveModuleColumn = new TableColumn(networkModuleMDXTable, SWT.NONE);
        retrieveModuleColumn.setText(Translator.getMessage("eventViewer.sessions.event.vehicle.evis.module"));
        retrieveModuleColumn.setAlignment(SWT.CENTER);
        retrieveModuleColumn.setResizable(false);

        retrieveMdxColumn = new TableColumn(networkModuleMDXTable, SWT.NONE);
        retrieveMdxColumn.setText(Translator.getMessage("rdscript.mdx"));
        retrieveMdxColumn.setAlignment(SWT.CENTER);
        retrieveMdxColumn.setResizable(false);

        retrieveMdxOverrideColumn = new TableColumn(networkModuleMDXTable, SWT.NONE);
        retrieveMdxOverrideColumn.setText(Translator.getMessage("rdscript.mdx.override"));
        retrieveMdxOverrideColumn.setAlignment(64);
        retrieveMdxOverrideColumn.setResizable(false);

        pidCountColumn = new TableColumn(networkModuleMDXTable, SWT.CENTER);
        pidCountColumn.setText(Translator.getMessage("rd.script.pid.count"));
        pidCountColumn.setAlignment(64);
        pidCountColumn.setResizable(false);

        addDelayColumn = new TableColumn(networkModuleMDXTable, SWT.CENTER);
        addDelayColumn.setText(Translator.getMessage("rd.script.add.delay"));
        addDelayColumn.setAlignment(64);
        addDelayColumn.setResizable(false);
    }

    /**
     * Column 3 is left empty and column 5 shows "--" until the user edits them; every row starts
     * with the "ModuleNotSelectedTable" marker.
     */
    private void populateData()
    {
        networkModuleMDXTable.removeAll();

        for (Map.Entry<String, List<Module>> entry : networkModuleMap.entrySet())
        {
            for (Module mod : entry.getValue())
            {
                item = new TableItem(networkModuleMDXTable, SWT.NONE);
                item.setText(0, entry.getKey());
                item.setText(1, mod.getAcronym());
                // Each module must have an entry in moduleMaxElementsMap and its acronym one in
                // modulesPidsCountMap, since both looked-up values are dereferenced.
                item.setText(2, (moduleMaxElementsMap.get(mod).toString()));
                item.setText(4, modulesPidsCountMap.get(mod.getAcronym()).toString());
                item.setText(5, "--");
                moduleAddDelayMap.put(mod.getAcronym(), "0");
                item.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
                item.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
                item.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
                item.setData("ModuleNotSelectedTable");

            }
        }
        // The grouping map is attached to the table as its data.
        networkModuleMDXTable.setData(networkModuleMap);
    }

    /**
     * Unscaled widths 80 + 100 + 60 + 100 + 80 + 120 add up to 540, the same base value as the
     * table's width hint in createGrid.
     */
    private void resizeTableColumns()
    {
        int networkColumnWidth = DisplayScaling.scaleToDpiX(80);
        int moduleColumnWidth = DisplayScaling.scaleToDpiX(100);
        retrieveNetworkColumn.setWidth(networkColumnWidth);
        retrieveModuleColumn.setWidth(moduleColumnWidth);
        int mdxColumnWidth = DisplayScaling.scaleToDpiX(60);
        retrieveMdxColumn.setWidth(mdxColumnWidth);
        int buttonColumnWidth = DisplayScaling.scaleToDpiX(100);
        retrieveMdxOverrideColumn.setWidth(buttonColumnWidth);
        int clearImageWidth = DisplayScaling.scaleToDpiX(80);
        pidCountColumn.setWidth(clearImageWidth);

        int delayWidth = DisplayScaling.scaleToDpiX(120);
        addDelayColumn.setWidth(delayWidth);
    }

    /**
     * Returns the row under a point in table coordinates, or null when the point is below the last
     * row or on the header.
     */
    private TableItem findTableItem(Point point)
    {
        return networkModuleMDXTable.getItem(point);
    }

    /**
     * Clearing HOT and SELECTED stops the native hover and selection highlight from painting over
     * the custom fill, so the selected row shows its toggle color instead.
     */
    private void eraseItemFunction(Event event)
    {
        TableItem selectedItem = (TableItem) event.item;
        boolean tableRowSelected = networkModuleMDXTable.isSelected(networkModuleMDXTable
                .indexOf(selectedItem));
        event.detail &= ~SWT.HOT;
        event.detail &= ~SWT.SELECTED;
        // Both handlers run for every painted row; each acts only on the selected row whose
        // acronym equals selectedModule, and each reacts only to its own pair of markers.
        selectDeselectModuleTable(event, selectedItem, tableRowSelected);
        selectDeselectModuleNetwork(event, selectedItem, tableRowSelected);
    }

    /**
     * Network-mode toggle: with a radio selected, a selected row marked "ModuleSelectedNetwork" is
     * removed from selectNetwork and a row marked "ModuleDeselectedNetwork" is added back.
     */
    private void selectDeselectModuleNetwork(Event event, TableItem selectedItem, boolean tableRowSelected)
    {
        boolean determineNetworkSelected = tableRowSelected && (tableItemSelected != null) && networkSelected
                && selectedModule != null && selectedModule.equalsIgnoreCase(selectedItem.getText(1));

        // The test reads tableItemSelected, not the row's current data, so repeated paints of the
        // same row repeat the same toggle and do not flip it back; the reverse toggle needs a new
        // selection event that reads the updated marker.
        if (determineNetworkSelected && tableItemSelected.equalsIgnoreCase("ModuleSelectedNetwork"))
        {
            deselectModuleInNetworkEraseItem(event, selectedItem);
        }

        else if (determineNetworkSelected && tableItemSelected.equalsIgnoreCase("ModuleDeselectedNetwork"))
        {
            selectModuleAfterDeselectionEraseItem(event, selectedItem);
        }
    }

    /**
     * Table-mode toggle: a selected row marked "ModuleNotSelectedTable" is added to
     * moduleNetworkTableSelectedMap and turned blue, one marked "ModuleSelectedTable" is removed
     * and turned white.
     */
    private void selectDeselectModuleTable(Event event, TableItem selectedItem, boolean tableRowSelected)
    {
        boolean determineModuleSelected = tableRowSelected && (tableItemSelected != null) && selectedModule != null
                && selectedModule.equalsIgnoreCase(selectedItem.getText(1));

        if (determineModuleSelected && tableItemSelected.equalsIgnoreCase("ModuleNotSelectedTable"))
        {
            selectModuleEraseItem(event, selectedItem);
        }

        else if (determineModuleSelected && tableItemSelected.equalsIgnoreCase("ModuleSelectedTable"))
        {
            deselectModuleEraseItem(event, selectedItem);
        }
    }

    /**
     * Paints a blue strip, 355 px wide from x = 5 and not scaled, then colors the first three
     * cells so the highlight remains on later paints.
     */
    private void selectModuleAfterDeselectionEraseItem(Event event, TableItem selectedItem)
    {
        GC gc = event.gc;
        gc.setBackground(lightBlue);
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0, lightBlue);
        selectedItem.setBackground(1, lightBlue);
        selectedItem.setBackground(2, lightBlue);
        // Records the row's acronym with its network, column 0, in the network selection map.
        selectNetwork.put(selectedItem.getText(1), selectedItem.getText(0));
        selectedItem.setData("ModuleSelectedNetwork");
    }

    /**
     * Removes the row's acronym from selectNetwork and whitens its first three cells.
     */
    private void deselectModuleInNetworkEraseItem(Event event, TableItem selectedItem)
    {
        GC gc = event.gc;
        gc.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0, ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(1, ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(2, ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectNetwork.remove(selectedItem.getText(1));
        selectedItem.setData("ModuleDeselectedNetwork");
    }

    /**
     * Removes the row's acronym from the row-pick map and whitens its first three cells.
     */
    private void deselectModuleEraseItem(Event event, TableItem selectedItem)
    {
        GC gc = event.gc;
        gc.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0, ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(1, ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(2, ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        moduleNetworkTableSelectedMap.remove(selectedItem.getText(1));
        selectedItem.setData("ModuleNotSelectedTable");
    }

    /**
     * Records the acronym with its network, column 0, in the row-pick map; this is what a row
     * click adds to the saved selection.
     */
    private void selectModuleEraseItem(Event event, TableItem selectedItem)
    {
        GC gc = event.gc;
        gc.setBackground(lightBlue);
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0, lightBlue);
        selectedItem.setBackground(1, lightBlue);
        selectedItem.setBackground(2, lightBlue);
        moduleNetworkTableSelectedMap.put(selectedItem.getText(1), selectedItem.getText(0));
        selectedItem.setData("ModuleSelectedTable");
    }

    /**
     * Mouse coordinates are relative to the table, matching the point that findTableItem and
     * getBounds expect.
     */
    void onTableClick(MouseEvent e)
    {
        if (lightYellow == null)
        {
            lightYellow = new Color(Display.getCurrent(), new RGB(251, 252, 157));
        }
        Point point = new Point(e.x, e.y);
        TableItem tableItem = findTableItem(point);
        if (tableItem != null)
        {
            executeOnTableClick(point, tableItem);
        }
    }

    private void executeOnTableClick(Point point, TableItem tableItem)
    {
        // Disposes the editor left open by the last click, and with it its TableEditor, before
        // another editor is placed. Disposing an editor twice does nothing.
        if (newTempEditor != null)
        {
            newTempEditor.dispose();
            networkModuleMDXTable.redraw();
        }

        // A click inside column 3 opens the MDX override editor and one inside column 5 the delay
        // editor; a click elsewhere only closes the previous editor.
        if (!tableItem.isDisposed())
        {
            Rectangle rect1 = tableItem.getBounds(3);
            Rectangle rectDelay = tableItem.getBounds(5);

            if (rect1.contains(point))
            {
                // adds editor to table
                TableEditor editor = new TableEditor(networkModuleMDXTable);
                editor.horizontalAlignment = SWT.LEFT;
                editor.grabHorizontal = true;
                editor.minimumWidth = DisplayScaling.scaleToDpiX(80);
                // disposing previous editor
                Control oldEditor = editor.getEditor();
                if (oldEditor != null)
                {
                    oldEditor.dispose();
                }

                final Text newEditor = new Text(networkModuleMDXTable, SWT.NONE);
                newTempEditor = newEditor;
                // Disposing the Text also disposes its TableEditor, so disposing newTempEditor on
                // the next click clears both.
                newEditor.addDisposeListener(new DisposeListener()
                {
                    @Override
                    public void widgetDisposed(final DisposeEvent e)
                    {
                        editor.dispose();
                    }
                });
                final String editedTextDataModule = tableItem.getText(1);
                String editedText = "";
                // The editor opens empty rather than showing the cell's current value.
                newEditor.setText(editedText);
                editor.setEditor(newEditor, tableItem, 3);

                // The listener commits as soon as the text becomes a valid value, which then
                // closes this editor.
                newEditorListener(tableItem, editor, newEditor, editedTextDataModule);

                if (!tableItem.isDisposed())
                {
                    newEditor.selectAll();

                    newEditor.setFocus();
                    // Set again after focus so the editor is placed over column 3 of this row.
                    editor.setEditor(newEditor, tableItem, 3);
                }
            }

            else if (rectDelay.contains(point))
            {
                // adds delay editor to table
                TableEditor editor = new TableEditor(networkModuleMDXTable);
                editor.horizontalAlignment = SWT.CENTER;
                editor.grabHorizontal = true;
                editor.minimumWidth = DisplayScaling.scaleToDpiX(80);
                // disposing previous editor
                Control oldEditor = editor.getEditor();
                if (oldEditor != null)
                {
                    oldEditor.dispose();
                }

                // Text style CENTER matches the centered delay editor placement.
                final Text newEditor = new Text(networkModuleMDXTable, SWT.CENTER);
                newTempEditor = newEditor;
                newEditor.addDisposeListener(new DisposeListener()
                {
                    @Override
                    public void widgetDisposed(final DisposeEvent e)
                    {
                        editor.dispose();
                    }
                });
                final String editedTextDataModule = tableItem.getText(1);
                String editedText = "";
                newEditor.setText(editedText);
                editor.setEditor(newEditor, tableItem, 5);

                // Unlike the MDX editor, the delay editor stays open after each accepted value, so
                // a multi-digit delay can be typed.
                newDelayEditorListener(tableItem, editor, newEditor, editedTextDataModule);

                if (!tableItem.isDisposed())
                {
                    newEditor.selectAll();

                    newEditor.setFocus();
                    editor.setEditor(newEditor, tableItem, 5);
                }
            }
        }

    }

    /**
     * Validates on each change: empty hides the error label, digits parsed to a value from 1 to 5
     * commit, and anything else shows the error label.
     */
    private void newEditorListener(TableItem tableItem, final TableEditor editor, final Text newEditor,
            final String editedTextDataModule)
    {
        newEditor.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent evt)
            {
                String editedText = newEditor.getText();
                if (editedText.isEmpty())
                {
                    inputErrorLabel.setVisible(false);
                }
                else if (!(editedText.isEmpty()) && editedText.matches("[0-9]+"))
                {
                    int intEditedText;
                    try
                    {
                        intEditedText = Integer.parseInt(editedText);
                    }
                    catch (NumberFormatException ex)
                    {
                        intEditedText = 0;
                    }
                    LOG.info("Changed Module" + editedTextDataModule + "Changed MDX Value" + editedText);
                    // For example typing "3" commits at once, while "0" or "7" shows the error and
                    // leaves the cell unchanged.
                    if (intEditedText >= 1 && intEditedText <= 5)
                    {
                        executeNewEditorListerner(editedText, tableItem, editor, editedTextDataModule);
                    }
                    else
                    {
                        inputErrorLabel.setText("Enter Numeric Value Between 1 to 5");
                        inputErrorLabel.setVisible(true);
                    }
                }
                else
                {
                    inputErrorLabel.setText("Enter Numeric Value Between 1 to 5");
                    inputErrorLabel.setVisible(true);
                }
            }
        });
    }

    /**
     * Stores the override by acronym, shows it in column 3 on a yellow background, grays the MDX
     * column, then disposes the editor, which also disposes its TableEditor.
     */
    private void executeNewEditorListerner(String editedText, TableItem tableItem, TableEditor editor,
            String editedTextDataModule)
    {
        inputErrorLabel.setVisible(false);
        if (!tableItem.isDisposed() && !editedText.isEmpty())
        {
            // A later valid value for the same module replaces the earlier one in the map.
            moduleMdxOverrideMap.put(editedTextDataModule, editedText);
            tableItem.setBackground(3, lightYellow);
            tableItem.setFont(3, fieldLabelFont);

            tableItem.setText(3, editedText);
            tableItem.setBackground(2, theme.getColor(ThemeItem.LIGHT_GREY));
        }
        editor.getEditor().dispose();
        networkModuleMDXTable.redraw();
    }

    /**
     * Builds one radio button whose data is its label, so checkBoxSelection can read the network
     * name or "All" from the event source.
     */
    private void addCheckbox(Composite parent, String txtLable)
    {
        // Radios sharing the same parent group are exclusive, and choosing one also fires
        // selection on the one being cleared, with getSelection false.
        Button checkButton = new Button(parent, SWT.RADIO);
        checkButton.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
        checkButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        checkButton.setSelection(false);
        checkButton.setText(txtLable);
        checkButton.setData(txtLable);

        final List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();

        SelectionListener checkBoxSelectionListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                checkBoxSelection(toolboxDataSet, event);

            }
        };
        checkButton.addSelectionListener(checkBoxSelectionListener);
    }

    /**
     * Called for both the newly chosen and the cleared radio; networkSelected tells which, so one
     * call highlights and the other unhighlights.
     */
    private void checkBoxSelection(List<ToolboxDataSet> toolboxDataSet, SelectionEvent event)
    {
        if (lightBlue == null)
        {
            lightBlue = new Color(Display.getCurrent(), new RGB(66, 167, 245));
        }
        selectedChoice = (String) ((Button) event.getSource()).getData();
        networkSelected = ((Button) event.getSource()).getSelection();

        // "All" is compared ignoring case, while network names are compared exactly in
        // networkSelection.
        if (selectedChoice.equalsIgnoreCase("All"))
        {
            allChoiceSelection();
        }
        else
        {
            for (ToolboxDataSet toolboxData : toolboxDataSet)
            {
                String physicalNetworkName = toolboxData.getPhysicalNetworkName();
                networkSelection(toolboxData, physicalNetworkName);
            }
        }
    }

    /**
     * Acts only when the fired radio's name equals this toolbox entry's network name.
     */
    private void networkSelection(ToolboxDataSet toolboxData, String physicalNetworkName)
    {
        if (selectedChoice.equals(physicalNetworkName))
        {
            if (networkSelected)
            {
                physicalNetworkList.add(toolboxData.getPhysicalNetworkName());

                // Highlights rows of every network in the list.
                highlightNetworkModuleColumnData(physicalNetworkList);
            }
            else
            {
                // Unhighlighting runs before removal because it walks physicalNetworkList;
                // removing first would leave this network's rows highlighted.
                unHighlightNetworkModuleColumnData(physicalNetworkList);
                physicalNetworkList.remove(toolboxData.getPhysicalNetworkName());
            }
        }
    }

    /**
     * Marks every row as network-selected and adds it to selectNetwork, or marks every row
     * deselected and removes it.
     */
    private void allChoiceSelection()
    {
        if (networkSelected)
        {
            for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++)
            {
                TableItem item = networkModuleMDXTable.getItem(count);
                item.setBackground(0, lightBlue);
                item.setBackground(1, lightBlue);
                item.setBackground(2, lightBlue);
                item.setData("ModuleSelectedNetwork");
                selectNetwork.put(item.getText(1), item.getText(0));
            }
        }
        else
        {
            for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++)
            {
                TableItem item = networkModuleMDXTable.getItem(count);
                item.setBackground(0, theme.getColor(ThemeItem.WHITE_COLOR));
                item.setBackground(1, theme.getColor(ThemeItem.WHITE_COLOR));
                item.setBackground(2, theme.getColor(ThemeItem.WHITE_COLOR));
                item.setData("ModuleDeselectedNetwork");
                // The two-argument remove drops an entry only when the acronym is still mapped to
                // this row's network.
                selectNetwork.remove(item.getText(1), item.getText(0));
            }
        }

    }

    /**
     * Repeats highlightBlueColor over every row for each network in the list.
     */
    private void highlightNetworkModuleColumnData(List<String> selectedNetworkList)
    {
        for (String selectedNetwork : selectedNetworkList)
        {
            for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++)
            {
                highlightBlueColor(selectedNetwork, count);
            }
        }

    }

    /**
     * getText() without an index reads column 0, the network name, so only rows of this network
     * are colored.
     */
    private void highlightBlueColor(String selectedNetwork, int count)
    {
        TableItem item = networkModuleMDXTable.getItem(count);
        if (selectedNetwork.equalsIgnoreCase(item.getText()))
        {
            // A row deselected earlier and not in selectNetwork keeps its marker while
            // tableItemSelected is set to "ModuleDeselectedNetwork"; if it is also the selected
            // row, the next paint runs the reselect handler, which sets the marker.
            if (item.getData().toString().equalsIgnoreCase("ModuleDeselectedNetwork")
                    && selectNetwork.containsKey(item.getText(1)) == false)
            {
                tableItemSelected = "ModuleDeselectedNetwork";
                item.setBackground(0, lightBlue);
                item.setBackground(1, lightBlue);
                item.setBackground(2, lightBlue);
                selectNetwork.put(item.getText(1), item.getText(0));
            }

            else
            {
                item.setBackground(0, lightBlue);
                item.setBackground(1, lightBlue);
                item.setBackground(2, lightBlue);
                item.setData("ModuleSelectedNetwork");
                selectNetwork.put(item.getText(1), item.getText(0));
            }
            // Scrolls the table so the highlighted row is visible.
            networkModuleMDXTable.showItem(item);
        }
    }

    /**
     * Walks physicalNetworkList rather than the argument; rows are whitened, marked deselected and
     * removed from selectNetwork only where the acronym still maps to that network.
     */
    private void unHighlightNetworkModuleColumnData(List<String> selectedNetworkList)
    {
        for (String selectedNetwork : physicalNetworkList)
        {
            for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++)
            {
                TableItem item = networkModuleMDXTable.getItem(count);
                if (selectedNetwork.equalsIgnoreCase(item.getText()))
                {
                    item.setBackground(0, theme.getColor(ThemeItem.WHITE_COLOR));
                    item.setBackground(1, theme.getColor(ThemeItem.WHITE_COLOR));
                    item.setBackground(2, theme.getColor(ThemeItem.WHITE_COLOR));
                    item.setData("ModuleDeselectedNetwork");
                    selectNetwork.remove(item.getText(1), item.getText(0));
                }
            }
        }
    }

    /**
     * Builds the content area top to bottom: heading label, inner panel with a three-column grid,
     * then the selection controls.
     */
    private void createDisplayArea()
    {
        Composite contentArea = getDialogClientArea().getContentsArea();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        contentArea.setLayout(gridLayout);

        textLabelMaxElement = new Label(contentArea, SWT.NONE);
        textLabelMaxElement.setText(Translator.getMessage("rd.pid.read"));
        textLabelMaxElement.setFont(fieldLabelFont);
        textLabelMaxElement.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData labelGridData = new GridData();

        labelGridData.widthHint = DisplayScaling.scaleToDpiX(600);
        textLabelMaxElement.setLayoutData(labelGridData);

        // Buttons are created between the heading and the panel.
        createButtons();

        Composite innerContentArea = new Composite(contentArea, SWT.NONE);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        innerContentArea.setLayoutData(gd);

        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));

        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(6);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(6);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        innerContentArea.setLayout(gridLayout);

        Composite innerContentAreaNetwork = new Composite(innerContentArea, SWT.NONE);

        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        innerContentAreaNetwork.setLayoutData(gd1);

        innerContentAreaNetwork.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));
        gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(10);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        // The three-column grid fills row by row: network title, module header and comments label;
        // then the error label spanning all three columns; then the radio group, the table and the
        // comments field.
        innerContentAreaNetwork.setLayout(gridLayout);

        addTextField(innerContentAreaNetwork, Translator.getMessage("fdt.network"));
        addTextFieldModule(innerContentAreaNetwork,
                Translator.getMessage("modules.selected") + "\t\t" + Translator.getMessage("pids.per.request") + "\t\t"
                        + Translator.getMessage("rd.script.add.delay"));
        addLabel(labelGridData, innerContentAreaNetwork);
        addInputErrorLabel(labelGridData, innerContentAreaNetwork);

        final List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();

        // one choice button per physical network, plus "All"
        createCheckBox(innerContentAreaNetwork, toolboxDataSet);
        addModuleAndMDXSelectedTable(innerContentAreaNetwork);

        commentsTextField = addTextFieldComments(innerContentAreaNetwork);

    }

    /**
     * Adds "All" to the toolbox network names and sorts them in natural, case-sensitive order, so
     * the radio order follows the names rather than the toolbox order.
     */
    private void createCheckBox(Composite innerContentAreaNetwork, List<ToolboxDataSet> toolboxDataSet)
    {
        for (ToolboxDataSet toolboxData : toolboxDataSet)
        {
            listPhysical.add(toolboxData.getPhysicalNetworkName());
        }
        listPhysical.add("All");
        Collections.sort(listPhysical);

        Group unitMeasurementSystemGroup = new Group(innerContentAreaNetwork, SWT.SHADOW_ETCHED_IN);
        unitMeasurementSystemGroup.setText("");
        unitMeasurementSystemGroup.setLayout(new RowLayout(SWT.VERTICAL));
        for (String physicalName : listPhysical)
        {
            addCheckbox(unitMeasurementSystemGroup, physicalName);
        }
    }

    private Text addTextFieldComments(Composite innerContentAreaNetwork)
    {
        Text textField = new Text(innerContentAreaNetwork, SWT.NONE);
        textField.setFont(fieldLabelFont);
        textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));

        GridData textGridData = new GridData();

        textGridData.widthHint = DisplayScaling.scaleToDpiX(150);
        textGridData.heightHint = DisplayScaling.scaleToDpiY(150);
        textField.setLayoutData(textGridData);
        return textField;
    }

    /**
     * Reassigns textLabelMaxElement, so after this call the field refers to the comments label;
     * reassigning the labelGridData parameter does not affect the caller's object.
     */
    private void addLabel(GridData labelGridData, Composite innerContentAreaNetwork)
    {
        textLabelMaxElement = new Label(innerContentAreaNetwork, SWT.NONE);
        textLabelMaxElement.setText(Translator.getMessage("eventViewer.sessions.event.tools.comments"));
        textLabelMaxElement.setFont(fieldLabelFont);
        textLabelMaxElement.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        labelGridData = new GridData();
        labelGridData.widthHint = DisplayScaling.scaleToDpiX(80);
        labelGridData.horizontalIndent = 30;
        textLabelMaxElement.setLayoutData(labelGridData);
    }

    /**
     * Starts hidden; the editor listeners set its text and show it on invalid input.
     */
    private void addInputErrorLabel(GridData labelGridData, Composite innerContentAreaNetwork)
    {
        inputErrorLabel = new Label(innerContentAreaNetwork, SWT.NONE);
        inputErrorLabel.setText("Enter Numeric Value 1 to 5");
        inputErrorLabel.setFont(fieldLabelFont);
        inputErrorLabel.setForeground(theme.getColor(ThemeItem.DARK_RED_COLOR));
        inputErrorLabel.setVisible(false);

        GridData labelGridData1 = new GridData();
        labelGridData1.widthHint = DisplayScaling.scaleToDpiX(300);
        labelGridData1.horizontalSpan = 3;
        // The 510 px indent is raw pixels, not scaled like the width hint.
        labelGridData1.horizontalIndent = 510;
        inputErrorLabel.setLayoutData(labelGridData1);

    }

    /**
     * A Text used as a caption, sized to a narrow 50 px base width.
     */
    private Text addTextField(final Composite contentsArea, String labelText)
    {
        Text textField = new Text(contentsArea, SWT.NONE);
        textField.setFont(fieldLabelFont);
        textField.setText(labelText);
        textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));

        GridData textGridData = new GridData();

        textGridData.widthHint = DisplayScaling.scaleToDpiX(50);
        textGridData.heightHint = DisplayScaling.scaleToDpiY(24);
        textGridData.horizontalIndent = 30;
        textField.setLayoutData(textGridData);

        return textField;
    }

    /**
     * Caption over the module columns, indented by 220 raw pixels.
     */
    private Text addTextFieldModule(final Composite contentsArea, String labelText)
    {
        Text textField = new Text(contentsArea, SWT.NONE);
        textField.setFont(fieldLabelFont);
        textField.setText(labelText);
        textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));

        GridData textGridData = new GridData();

        textGridData.widthHint = DisplayScaling.scaleToDpiX(500);
        textGridData.heightHint = DisplayScaling.scaleToDpiY(24);
        textGridData.horizontalIndent = 220;
        textField.setLayoutData(textGridData);

        return textField;
    }

    /**
     * Each color is disposed only if it was created, since lightYellow may never be created when
     * the table is never clicked.
     */
    private void widgetDisposed()
    {
        if (lightBlue != null)
        {
            lightBlue.dispose();
        }
        if (lightYellow != null)
        {
            lightYellow.dispose();
        }
    }

    private void createButtons()
    {
        // The save button collects the selections, closes the popup and runs the script in the
        // background.
        saveButton = createButton(SWT.NONE, "licensemanager.button.continue");
        saveButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent me)
            {
                LOG.info("Radio button Choice" + selectedChoice);
                // The comment must be read before dispose, since the Text widget is disposed with
                // the popup.
                LOG.info("Comments Text" + commentsTextField.getText());
                comment = commentsTextField.getText();
                // Network picks merge first and row picks second, so for an acronym in both maps
                // the row-pick network is the one kept in moduleNetworkMap.
                sendDataNetworkSelection();
                sendDataModuleSelection();
                LOG.info("Module Map Element for particular Network" + moduleMaxElementsMapFinal);
                LOG.info("ModuleNetworkMap" + moduleNetworkMap);
                LOG.debug("moduleAddDelayMap" + moduleAddDelayMap);
                dispose();
                // The script runs on a new HmiThread, so the UI is not blocked; it reads the
                // popup's map fields, which disposing the popup leaves in place.
                new HmiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        rdScriptUtils.setApplication(application);
                        rdScriptUtils.rdScriptPid(moduleNetworkMap, selectedChoice, moduleMaxElementsMapFinal, comment,
                                moduleMdxOverrideMap, moduleAddDelayMap);
                    }
                }).start();

            }
        });
    }

    /**
     * For each acronym in selectNetwork, finds the module with that acronym, ignoring case, in
     * moduleMaxElementsMap and copies its value into the final map along with its network; for
     * example {"ABC" to "NET1"} and {ABC to 3} give final {ABC to 3} and moduleNetworkMap {"ABC"
     * to "NET1"}.
     */
    private void sendDataNetworkSelected()
    {
        if (selectNetwork != null && selectNetwork.size() > 0)
        {

            for (Map.Entry<String, String> entry : selectNetwork.entrySet())
            {
                for (Map.Entry<Module, Integer> entry1 : moduleMaxElementsMap.entrySet())
                {
                    if (entry.getKey().equalsIgnoreCase(entry1.getKey().getAcronym()))
                    {
                        moduleMaxElementsMapFinal.put(entry1.getKey(), entry1.getValue());
                        moduleNetworkMap.put(entry1.getKey().getAcronym(), entry.getValue());
                    }
                }
            }
        }

    }

    /**
     * Used when "All" is the chosen radio; it merges selectNetwork entries by acronym in the same
     * way.
     */
    private void sendDataAllNetworkSelected()
    {
        if (selectNetwork != null && selectNetwork.size() > 0)
        {
            for (Map.Entry<String, String> entry : selectNetwork.entrySet())
            {
                for (Map.Entry<Module, Integer> entry1 : moduleMaxElementsMap.entrySet())
                {
                    if (entry.getKey().equalsIgnoreCase(entry1.getKey().getAcronym()))
                    {
                        moduleMaxElementsMapFinal.put(entry1.getKey(), entry1.getValue());
                        moduleNetworkMap.put(entry1.getKey().getAcronym(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Merges row picks into the final maps by the same acronym match; an acronym with no module in
     * moduleMaxElementsMap adds nothing.
     */
    private void sendDataModuleSelection()
    {
        if (moduleNetworkTableSelectedMap != null && moduleNetworkTableSelectedMap.size() > 0)
        {

            for (Map.Entry<String, String> entry : moduleNetworkTableSelectedMap.entrySet())
            {
                for (Map.Entry<Module, Integer> entry1 : moduleMaxElementsMap.entrySet())
                {
                    if (entry.getKey().equalsIgnoreCase(entry1.getKey().getAcronym()))
                    {
                        moduleMaxElementsMapFinal.put(entry1.getKey(), entry1.getValue());
                        moduleNetworkMap.put(entry1.getKey().getAcronym(), entry.getValue());
                    }
                }
            }
        }

    }

    /**
     * With no radio used, selectedChoice is null and only row picks reach the final maps.
     */
    private void sendDataNetworkSelection()
    {
        if (selectedChoice != null)
        {
            if (selectedChoice.equalsIgnoreCase("All"))
            {
                LOG.debug("Module Map Element" + moduleMaxElementsMap);
                sendDataAllNetworkSelected();
            }
            else
            {
                sendDataNetworkSelected();
            }
        }
    }

    /**
     * The header's close button disposes the popup without collecting any selection or running the
     * script.
     */
    private void createCloseButton()
    {
        closeButtonX = getHeader().getCloseButton();
        closeButtonX.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(final MouseEvent me)
            {
                dispose();
            }
        });

    }

    /**
     * 600 is added to the width before it is clamped to the root composite, so the result is never
     * wider than the root. For example, a computed width of 900 with a root of 800 gives
     * min(900 + 600, 800) = 800. Height is only raised to the minimum and clamped to the root height.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        int rootCompositeWidth = rootComposite.getSize().x;
        int rootCompositeHeight = rootComposite.getSize().y;

        Point computedSize = super.computeSize(wHint, hHint, changed);

        // A minimum of -1 means none was set, so the scaled default of 400 by 200 is used.
        int minWidth = (minDialogWidth != -1) ? minDialogWidth : DisplayScaling.scaleToDpiX(400);
        int minHeight = (minDialogHeight != -1) ? minDialogHeight : DisplayScaling.scaleToDpiY(200);

        int width = Math.max(computedSize.x, minWidth);
        width = Math.min(width + 600, rootCompositeWidth);

        int height = Math.max(computedSize.y, minHeight);
        height = Math.min(height, rootCompositeHeight);

        return new Point(width, height);
    }

    /**
     * The root composite is disabled while the modal loop runs and enabled again once the loop
     * returns.
     */
    @Override
    public void doModal()
    {
        getPopupManager().getRootComposite().setEnabled(false);
        setVisible(true);
        DisplayUtils.runModalLoop(this);
        getPopupManager().getRootComposite().setEnabled(true);
    }

    /**
     * The table is built from modulesList during construction, so a list set here does not change
     * rows already shown.
     */
    public void setModuleList(List<Module> moduleListFlag)
    {
        modulesList = moduleListFlag;
    }

    /**
     * Validates each change against 1 to 999: empty hides the error, digits within range commit,
     * other text shows the error.
     */
    private void newDelayEditorListener(TableItem tableItem, final TableEditor editor, final Text newEditor,
            final String editedTextDataModule)
    {
        newEditor.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent evt)
            {
                String editedDelayText = newEditor.getText();
                if (editedDelayText.isEmpty())
                {
                    inputErrorLabel.setVisible(false);
                }
                else if (!(editedDelayText.isEmpty()) && editedDelayText.matches("[0-9]+"))
                {
                    int intEditedText;
                    try
                    {
                        intEditedText = Integer.parseInt(editedDelayText);
                    }
                    catch (NumberFormatException ex)
                    {
                        intEditedText = 0;
                    }
                    LOG.info("Changed MS For Module: " + editedTextDataModule + "\n Changed MS Value: " + editedDelayText);
                    // Because each valid keystroke commits, typing "120" stores "1", then "12",
                    // then "120"; typing a further "0" gives 1200, which shows the error and
                    // leaves "120" stored.
                    if (intEditedText >= 1 && intEditedText <= 999)
                    {
                        executeNewDelayEditorListener(editedDelayText, tableItem, editor, editedTextDataModule);
                    }
                    else
                    {
                        inputErrorLabel.setText("Enter Numeric Value Below 999 for Milliseconds");
                        inputErrorLabel.setVisible(true);
                    }
                }
                else
                {
                    inputErrorLabel.setText("Enter Numeric Value Below 999 for Milliseconds");
                    inputErrorLabel.setVisible(true);
                }
            }
        });
    }

    /**
     * Stores the delay text as typed, so "05" is stored as "05", shows it in column 5 on yellow
     * and whitens the PID count cell.
     */
    private void executeNewDelayEditorListener(String editedDelayText, TableItem tableItem, TableEditor editor,
            String editedTextDataModule)
    {
        inputErrorLabel.setVisible(false);
        if (!tableItem.isDisposed() && !editedDelayText.isEmpty())
        {
            moduleAddDelayMap.put(editedTextDataModule, editedDelayText);
            tableItem.setBackground(5, lightYellow);
            tableItem.setFont(5, fieldLabelFont);

            tableItem.setText(5, editedDelayText);
            tableItem.setBackground(4, theme.getColor(ThemeItem.WHITE_COLOR));
        }
        // The editor is kept open and remembered, so the next table click disposes it.
        newTempEditor = editor.getEditor();
        networkModuleMDXTable.redraw();
    }

}
