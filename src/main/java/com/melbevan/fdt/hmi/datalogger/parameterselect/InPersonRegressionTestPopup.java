/*
 * Builds a modal popup where the user picks networks with radio buttons and individual modules in
 * a four-column table (network, module acronym, max elements, override), then starts the PID
 * read-rate regression script. The constructor builds the close button and the display area, which
 * creates the table, loads toolbox network names, groups the given modules per network and fills
 * one row per module. Radio handlers and row selection record their state in row data tags and in
 * the maps selectNetwork and moduleNetworkTableSelectedMap, while the EraseItem handler repaints
 * rows through the helper based on those tags. Continue merges both selections with the
 * max-element values into moduleMaxElementsMapFinal and moduleNetworkMap, disposes the popup and
 * runs the script on an HmiThread with the typed comment and the 1 to 5 overrides.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.InPersonScriptUtilsPid;
import com.melbevan.fdt.hmi.datalogger.InPersonScriptUtilsPidHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * InPersonRegressionTestPopup class is user interface presentation
 * which will prompt properties design, function and event handling 
 * to configure inputs and outputs for In Person Regression Test
 * PID Read Rate test.
 */

public class InPersonRegressionTestPopup extends DialogPopup {
	private static final Logger LOG = LoggerFactory.getLogger(InPersonRegressionTestPopup.class);
	/**
	 * Selection state of the radio button that fired last; SWT fires on the button losing
	 * selection as well as on the one gaining it, so this can be false.
	 */
	private boolean networkSelected;
	/**
	 * Networks currently highlighted through single-network radio choices; added on selection and
	 * removed on deselection.
	 */
	private final List<String> physicalNetworkList = new ArrayList<String>();
	/**
	 * Passed to the helper when it builds the radio buttons.
	 */
	private List<String> listPhysical = new ArrayList<String>();
	/**
	 * Physical network names read from the toolbox data, in toolbox order, used to group modules
	 * per network.
	 */
	private List<String> physicalNetworkModuleTable = new ArrayList<String>();
	private Text commentsTextField;
	private Label inputErrorLabel;
	private Label textLabelMaxElement;
	private Table networkModuleMDXTable;
	private TableColumn retrieveNetworkColumn;
	private TableColumn retrieveModuleColumn;
	private TableColumn retrieveMdxColumn;
	private TableColumn retrieveMdxOverrideColumn;
	private String selectedChoice;
	private InPersonScriptUtilsPid ipScriptUtils;
	private InPersonScriptUtilsPidHelper ipScriptUtilsHelper;
	/**
	 * Network name to the modules on that network; each entry becomes one table row per module.
	 */
	private Map<String, List<Module>> networkModuleMap = new HashMap<String, List<Module>>();
	private List<Module> modulesList = new ArrayList<Module>();
	/**
	 * Module to its max element count; populateData shows these values in column 2 and the send
	 * methods copy them into the final map.
	 */
	private Map<Module, Integer> moduleMaxElementsMap = new HashMap<Module, Integer>();
	/**
	 * Filled only when Continue is pressed, holding just the modules chosen by network or by row.
	 */
	private Map<Module, Integer> moduleMaxElementsMapFinal = new HashMap<Module, Integer>();
	private Color lightBlue;
	private Color lightYellow;
	private String comment = "";
	/**
	 * Module acronym to the override text typed in column 3; holds only values that passed the 1
	 * to 5 check.
	 */
	private Map<String, String> moduleMdxOverrideMap = new HashMap<String, String>();
	/**
	 * Module acronym to network name for every chosen module, built on Continue.
	 */
	private Map<String, String> moduleNetworkMap = new HashMap<String, String>();
	/**
	 * Acronym (column 1) of the row last picked through the table selection listener.
	 */
	private String selectedModule;
	/**
	 * Passed to the helper's select and deselect erase methods; its keys are matched against
	 * module acronyms and its values become network names on Continue.
	 */
	private Map<String, String> moduleNetworkTableSelectedMap = new HashMap<String, String>();
	/**
	 * Module acronym to network name for rows highlighted by a radio choice; entries are removed
	 * only when both key and value match.
	 */
	private Map<String, String> selectNetwork = new HashMap<String, String>();
	/**
	 * Data tag of the last selected row, also set by highlightBlueColor; the erase handlers choose
	 * which helper method to call from it.
	 */
	private String tableItemSelected;
	/**
	 * The one live inline editor for column 3; the previous editor and its Text are disposed
	 * before a new one is stored.
	 */
	private TableEditor overrideEditor;

	public InPersonRegressionTestPopup(List<Module> modulesList) {
		// The option object passed to the superclass sets up the base dialog before any widget
		// below is created.
		super(new InPersonRegressionTestPopupOptions());
		// The blue is created here because the erase handlers can run before any radio
		// button is selected.
		lightBlue = new Color(Display.getCurrent(), new RGB(66, 167, 245));
		this.modulesList = modulesList;
		// The helper receives this popup, and the script utility is built on top of the helper, so
		// both share the same popup state.
		ipScriptUtilsHelper = new InPersonScriptUtilsPidHelper(this);
		ipScriptUtils = new InPersonScriptUtilsPid(ipScriptUtilsHelper);

		Composite clientArea = this.getDialogClientArea();
		GridLayout layout = (GridLayout) clientArea.getLayout();
		// The client area is forced to one column when it already has a grid layout; without one
		// it keeps its layout unchanged.
		if (layout != null) {
			layout.numColumns = 1;
			clientArea.setLayout(layout);
		}

		// The buttons area is right-aligned with a one-column grid so its buttons stack
		// vertically.
		this.buttonsArea = this.getDialogClientArea().getButtonsArea();
		if (this.buttonsArea != null) {
			GridData gd = (GridData) this.buttonsArea.getLayoutData();
			gd.grabExcessHorizontalSpace = false;
			gd.horizontalAlignment = SWT.RIGHT;
			gd.grabExcessVerticalSpace = true;
			gd.verticalAlignment = SWT.FILL;
			this.buttonsArea.setLayoutData(gd);

			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			this.buttonsArea.setLayout(gridLayout);
		}

		// Order matters: the display area creates the table and loads its rows, so it must exist
		// before pack measures the popup.
		createCloseButton();
		createDisplayArea();
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Frees the two colors this class allocates, which SWT does not dispose with the
				// widgets.
				InPersonRegressionTestPopup.this.widgetDisposed();
			}
		});
		// pack uses the overridden computeSize, so the popup is widened and clamped to the root
		// composite before it is placed.
		pack();
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}

	/**
	 * This method addModuleAndMDXSelectedTable adds a new table widget form the
	 * network module MDX table data is sent top populated data method.
	 */

	private void addModuleAndMDXSelectedTable(Composite parent) {
		// addColumns creates the table, so it must run before createGrid and the listeners that
		// reference networkModuleMDXTable.
		addColumns(parent);
		createGrid();
		networkModuleMDXTable.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Column widths are fixed scaled values, so a resize only reapplies them instead
				// of spreading the extra width.
				resizeTableColumns();
			}
		});

		networkModuleMDXTable.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {
				// Runs before each row cell is painted, letting the helper recolor rows that match
				// the current selection.
				eraseItemFunction(event);
			}
		});

		networkModuleMDXTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// A mouse press opens the override editor only when it lands in column 3 of an
				// existing row.
				onTableClick(e);
			}
		});

		SelectionListener tableSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Records the picked row's acronym and tag, which the next erase pass reads.
				selectTableItem(event);
			}
		};

		networkModuleMDXTable.addSelectionListener(tableSelectionListener);
		// Only the first three columns are packed; the override column gets its width from
		// resizeTableColumns.
		for (int i = 0; i < 3; i++) {
			networkModuleMDXTable.getColumn(i).pack();
		}

		// Rows are filled after the listeners are attached, from the same toolbox data the radio
		// buttons use.
		List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
		collectNetworkModuleDetails(toolboxDataSet);
		populateData();
	}

	/**
	 * This method collectNetworkModuleDetails collects the module list and
	 * network data from the toolbox data.
	 */

	private void collectNetworkModuleDetails(List<ToolboxDataSet> toolboxDataSet) {
		// Names are appended, so a second call would add each network again.
		for (ToolboxDataSet toolboxData : toolboxDataSet) {
			physicalNetworkModuleTable.add(toolboxData.getPhysicalNetworkName());
		}
		// The helper groups the constructor's module list under each network name.
		networkModuleMap = ipScriptUtils.moduleListForEachNetwork(physicalNetworkModuleTable, modulesList);
		for (Entry<String, List<Module>> entry : networkModuleMap.entrySet()) {
			// Each call's returned map replaces moduleMaxElementsMap rather than being merged into
			// it.
			moduleMaxElementsMap = ipScriptUtils.retrieveMaxElementsFromMdx(entry);
		}
	}

	/**
	 * This method createGrid will create grid layout for the network module MDX
	 * table.
	 */

	private void createGrid() {
		GridData gd1 = new GridData();
		gd1.grabExcessHorizontalSpace = true;
		gd1.grabExcessVerticalSpace = true;
		gd1.verticalAlignment = SWT.FILL;
		// The indent is a raw pixel value, unlike the width and height hints, which are scaled to
		// the screen DPI.
		gd1.horizontalIndent = 200;
		gd1.heightHint = DisplayScaling.scaleToDpiY(200);
		gd1.widthHint = DisplayScaling.scaleToDpiX(340);
		networkModuleMDXTable.setLayoutData(gd1);
	}

	/**
	 * This method selectTableItem will handles the table item selected from the
	 * network module MDX table.
	 */

	private void selectTableItem(SelectionEvent event) {
		TableItem selectedItem = (TableItem) event.item;
		// Column 1 holds the module acronym, which the erase handlers compare against each row.
		selectedModule = selectedItem.getText(1);
		// Each row carries one of four tags; a tag matching none of these leaves tableItemSelected
		// unchanged.
		if (selectedItem.getData().toString().equalsIgnoreCase("ModuleNotSelectedTable")) {
			tableItemSelected = "ModuleNotSelectedTable";
		}
		if (selectedItem.getData().toString().equalsIgnoreCase("ModuleSelectedTable")) {
			tableItemSelected = "ModuleSelectedTable";
		}
		if (selectedItem.getData().toString().equalsIgnoreCase("ModuleSelectedNetwork")) {
			tableItemSelected = "ModuleSelectedNetwork";
		}
		if (selectedItem.getData().toString().equalsIgnoreCase("ModuleDeselectedNetwork")) {
			tableItemSelected = "ModuleDeselectedNetwork";
		}
	}

	/**
	 * This method addColumns will add particular column to the network module
	 * MDX table.
	 */

	private void addColumns(Composite parent) {

		// SWT.SINGLE allows at most one selected row, so selectedModule and tableItemSelected
		// describe a single row.
		networkModuleMDXTable = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		networkModuleMDXTable.setLinesVisible(true);
		networkModuleMDXTable.setHeaderVisible(true);
		networkModuleMDXTable.setFont(fieldLabelFont);

		// Column indexes are relied on elsewhere: 0 network, 1 module acronym, 2 max elements, 3
		// override.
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
	}

	/**
	 * This method populateData will read the data from the map which is sent
	 * from the collect network module details method and set the data on to the
	 * table item on the network column, module column and MDX column.
	 */

	@SuppressWarnings("deprecation")
	private void populateData() {
		// Clearing first keeps a repeated call from duplicating rows.
		networkModuleMDXTable.removeAll();
		TableItem item;
		for (Entry<String, List<Module>> entry : networkModuleMap.entrySet()) {
			for (Module mod : entry.getValue()) {
				item = new TableItem(networkModuleMDXTable, SWT.NONE);
				item.setText(0, entry.getKey());
				item.setText(1, mod.getAcronym());
				// Every listed module needs an entry in moduleMaxElementsMap; a missing one makes
				// get return null and toString throw.
				item.setText(2, moduleMaxElementsMap.get(mod).toString());
				item.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
				item.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
				item.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
				// Every row starts with the not-selected tag, which the selection and erase
				// handlers compare against.
				item.setData("ModuleNotSelectedTable");
			}
		}
		// The whole grouping map is also stored on the table itself as its data.
		networkModuleMDXTable.setData(networkModuleMap);
	}

	/**
	 * This method resizeTableColumns will resize the column table according to
	 * the width and height provided.
	 */

	private void resizeTableColumns() {
		// The four widths add up to 340 scaled pixels (80 + 100 + 60 + 100), matching the table's
		// width hint in createGrid.
		int networkColumnWidth = DisplayScaling.scaleToDpiX(80);
		int moduleColumnWidth = DisplayScaling.scaleToDpiX(100);
		retrieveNetworkColumn.setWidth(networkColumnWidth);
		retrieveModuleColumn.setWidth(moduleColumnWidth);
		int mdxColumnWidth = DisplayScaling.scaleToDpiX(60);
		retrieveMdxColumn.setWidth(mdxColumnWidth);
		int buttonColumnWidth = DisplayScaling.scaleToDpiX(100);
		retrieveMdxOverrideColumn.setWidth(buttonColumnWidth);
	}

	/**
	 * This method findTableItem returns the item corresponding to the point on
	 * given location.
	 */

	private TableItem findTableItem(Point point) {
		// Returns null when the point lies below the last row or outside any item.
		return networkModuleMDXTable.getItem(point);
	}

	/**
	 * This method eraseItemFunction is an event handler which will check for
	 * the event selection and call the methods like selectModuleEraseItem,
	 * deselectModuleEraseItem, deselectModuleInNetworkEraseItem,
	 * selectModuleAfterDeselectionEraseItem as per the selected event.
	 */

	private void eraseItemFunction(Event event) {
		TableItem selectedItem = (TableItem) event.item;
		// True only when this row is the table's selected row; the helpers act only on that row.
		boolean tableRowSelected = (networkModuleMDXTable.isSelected(networkModuleMDXTable.indexOf(selectedItem)));
		// Clearing the HOT and SELECTED bits stops the platform drawing its own hover and
		// selection highlight, so the helper's colors show instead.
		event.detail &= ~SWT.HOT;
		event.detail &= ~SWT.SELECTED;

		// Table choices are handled before network choices; both paths can act on the same row in
		// one paint.
		selectDeselectModuleTable(event, selectedItem, tableRowSelected);

		selectDeselectModuleNetwork(event, selectedItem, tableRowSelected);

	}

	private void selectDeselectModuleNetwork(Event event, TableItem selectedItem, boolean tableRowSelected) {
		// True only if this row is selected, a tag has been recorded, a radio is currently on and
		// the row's acronym matches selectedModule; for example, with radio "All" on and row
		// "MOD1" selected after tagging, it is true.
		boolean determineNetworkSelected = (tableRowSelected && tableItemSelected != null && networkSelected
				&& selectedModule != null) ? selectedModule.equalsIgnoreCase(selectedItem.getText(1)) : false;
		// A row highlighted by a network choice is cleared, while a row previously cleared is
		// highlighted again in light blue.
		if (determineNetworkSelected && tableItemSelected.equalsIgnoreCase("ModuleSelectedNetwork")) {
			ipScriptUtilsHelper.deselectModuleInNetworkEraseItem(event, selectedItem, selectNetwork);
		} else if (determineNetworkSelected && tableItemSelected.equalsIgnoreCase("ModuleDeselectedNetwork")) {
			ipScriptUtilsHelper.selectModuleAfterDeselectionEraseItem(event, selectedItem, lightBlue, selectNetwork);
		}
	}

	private void selectDeselectModuleTable(Event event, TableItem selectedItem, boolean tableRowSelected) {
		// Same check as for networks but without requiring a radio to be on, so table choices work
		// without any network selected.
		boolean determineModuleSelected = (tableRowSelected && tableItemSelected != null && selectedModule != null)
 ? selectedModule
				.equalsIgnoreCase(selectedItem.getText(1)) : false;
		// Untagged rows are highlighted and recorded in moduleNetworkTableSelectedMap; rows
		// already tagged selected are cleared and removed by the helper.
		if (determineModuleSelected && tableItemSelected.equalsIgnoreCase("ModuleNotSelectedTable")) {
			ipScriptUtilsHelper.selectModuleEraseItem(event, selectedItem, lightBlue, moduleNetworkTableSelectedMap);
		} else if (determineModuleSelected && tableItemSelected.equalsIgnoreCase("ModuleSelectedTable")) {
			ipScriptUtilsHelper.deselectModuleEraseItem(event, selectedItem, moduleNetworkTableSelectedMap);
		}
	}

	void onTableClick(MouseEvent e) {
		// The yellow is created lazily on the first click and freed in widgetDisposed.
		if (lightYellow == null) {
			lightYellow = new Color(Display.getCurrent(), new RGB(251, 252, 157));
		}
		Point point = new Point(e.x, e.y);
		TableItem tableItem = findTableItem(point);
		// Clicks on empty table space return no item and open no editor.
		if (tableItem != null) {
			executeOnTableClick(point, tableItem);
		}
	}

	private void executeOnTableClick(Point point, TableItem tableItem) {
		if (!tableItem.isDisposed()) {
			// Only column 3 is editable; clicks in other columns are left to the selection
			// listener.
			Rectangle rect = tableItem.getBounds(3);
			if (rect.contains(point)) {
				final TableEditor editor = new TableEditor(networkModuleMDXTable);
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				editor.minimumWidth = DisplayScaling.scaleToDpiX(80);
				// The previous editor's Text and the TableEditor are disposed first, so at most
				// one edit field exists at a time.
				Control oldEditor = overrideEditor != null ? overrideEditor.getEditor() : null;
				if (oldEditor != null) {
					oldEditor.dispose();
				}
				if (overrideEditor != null) {
					overrideEditor.dispose();
				}
				overrideEditor = editor;

				final Text newEditor = new Text(networkModuleMDXTable, SWT.NONE);
				final String editedTextDataModule = tableItem.getText(1);
				// The field opens empty instead of showing the current override.
				String editedText = "";
				newEditor.setText(editedText);
				editor.setEditor(newEditor, tableItem, 3);

				// Validation is attached before focus is given, so every keystroke is checked.
				newEditorListener(tableItem, editor, newEditor, editedTextDataModule);
				if (!tableItem.isDisposed()) {
					newEditor.selectAll();
					newEditor.setFocus();
					editor.setEditor(newEditor, tableItem, 3);
				}
			}
		}
	}

	/**
	 * Runs on every text change: empty hides the error, digits only go on to the range check, and
	 * anything else shows the error.
	 */
	private void newEditorListener(TableItem tableItem, TableEditor editor, Text newEditor, String editedTextDataModule) {
		newEditor.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				String editedText = newEditor.getText();
				if (editedText.isEmpty()) {
					inputErrorLabel.setVisible(false);
				} else if (!editedText.isEmpty() && editedText.matches("[0-9]+")) {
					int intEditedText;
					try {
						// A digit string too large for an int, such as "99999999999", throws here
						// and falls back to 0, which then fails the range check.
						intEditedText = Integer.parseInt(editedText);
					} catch (NumberFormatException ex) {
						intEditedText = 0;
					}
					LOG.info("Changed Module" + editedTextDataModule + "Changed MDX Value" + editedText);
					// Only 1 to 5 is accepted; for example "3" is committed and "7" shows the
					// error, and since committing disposes the Text, the first valid digit ends
					// the edit.
					if (intEditedText >= 1 && intEditedText <= 5) {
						executeNewEditorListerner(editedText, tableItem, editor, editedTextDataModule);
					} else {
						inputErrorLabel.setText("Enter Numeric Value Between 1 to 5");
						inputErrorLabel.setVisible(true);
					}
				} else {
					inputErrorLabel.setText("Enter Numeric Value Between 1 to 5");
					inputErrorLabel.setVisible(true);
				}
			}
		});
	}

	/**
	 * Commits a validated override: stores it by acronym, shows it yellow in column 3, greys
	 * column 2 and disposes the edit field.
	 */
	private void executeNewEditorListerner(String editedText, TableItem tableItem, TableEditor editor, String editedTextDataModule) {
		inputErrorLabel.setVisible(false);
		if (!tableItem.isDisposed() && !editedText.isEmpty()) {
			// The key is the acronym captured when the editor opened, not read again from the row.
			moduleMdxOverrideMap.put(editedTextDataModule, editedText);
			tableItem.setBackground(3, lightYellow);
			tableItem.setFont(3, fieldLabelFont);
			tableItem.setText(3, editedText);
			tableItem.setBackground(2, theme.getColor(ThemeItem.LIGHT_GREY));
		}
		editor.getEditor().dispose();
		// Redrawing reruns the erase handlers so selection colors are reapplied over the new cell
		// colors.
		networkModuleMDXTable.redraw();
	}

	/**
	 * This method addCheckbox adds a selection button with the given label
	 * that highlights the matching networks when selected.
	 */

	@SuppressWarnings({ "unused" })
	public void addCheckbox(Composite parent, String txtLable) {
		// The label is stored as the button's data; checkBoxSelection reads it back as the chosen
		// network or "All".
		final Button checkButton = new Button(parent, SWT.RADIO);
		checkButton.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
		checkButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		checkButton.setSelection(false);
		checkButton.setText(txtLable);
		checkButton.setData(txtLable);

		// Toolbox data is fetched once per button and captured by its listener for later clicks.
		List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
		SelectionListener checkBoxSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				checkBoxSelection(toolboxDataSet, event);
			}
		};
		checkButton.addSelectionListener(checkBoxSelectionListener);
	}

	private void checkBoxSelection(List<ToolboxDataSet> toolboxDataSet, SelectionEvent event) {
		// The constructor already creates the blue, so this only matters if it was released before
		// a click.
		if (lightBlue == null) {
			lightBlue = new Color(Display.getCurrent(), new RGB(66, 167, 245));
		}
		selectedChoice = (String) ((Button) event.getSource()).getData();
		// SWT radios notify both the button turning off and the one turning on, so the selection
		// state decides between highlighting and clearing.
		networkSelected = ((Button) event.getSource()).getSelection();
		// "All" is compared ignoring case; any other label goes through each toolbox network.
		if (selectedChoice.equalsIgnoreCase("All")) {
			allChoiceSelection();
		} else {
			for (ToolboxDataSet toolboxData : toolboxDataSet) {
				String physicalNetworkName = toolboxData.getPhysicalNetworkName();
				networkSelection(toolboxData, physicalNetworkName);
			}

		}
	}

	private void networkSelection(ToolboxDataSet toolboxData, String physicalNetworkName) {
		// Network names are compared case-sensitively here, unlike the "All" check.
		if (selectedChoice.equals(physicalNetworkName)) {
			if (networkSelected) {
				this.physicalNetworkList.add(toolboxData.getPhysicalNetworkName());
				highlightNetworkModuleColumnData(this.physicalNetworkList);
			} else {
				// Clearing runs before removal so the network being turned off is still in the
				// list and its rows get whitened.
				unHighlightNetworkModuleColumnData();
				this.physicalNetworkList.remove(toolboxData.getPhysicalNetworkName());
			}
		}
	}

	/**
	 * Recolors every row's first three cells and retags each one, so later erase passes and the
	 * send methods see the whole table as chosen or cleared.
	 */
	private void allChoiceSelection() {
		if (networkSelected) {
			for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++) {
				TableItem item = networkModuleMDXTable.getItem(count);
				item.setBackground(0, lightBlue);
				item.setBackground(1, lightBlue);
				item.setBackground(2, lightBlue);
				item.setData("ModuleSelectedNetwork");
				// Every acronym is mapped to its row's network, so Continue picks up all modules.
				selectNetwork.put(item.getText(1), item.getText(0));
			}
		} else {
			for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++) {
				TableItem item = networkModuleMDXTable.getItem(count);
				item.setBackground(0, theme.getColor(ThemeItem.WHITE_COLOR));
				item.setBackground(1, theme.getColor(ThemeItem.WHITE_COLOR));
				item.setBackground(2, theme.getColor(ThemeItem.WHITE_COLOR));
				item.setData("ModuleDeselectedNetwork");
				// Removes only when the acronym is still mapped to this row's network.
				selectNetwork.remove(item.getText(1), item.getText(0));
			}

		}
	}

	/**
	 * Re-highlights the rows of every network in the list, not only the newest one.
	 */
	private void highlightNetworkModuleColumnData(List<String> selectedNetworkList) {
		for (String selectedNetwork : selectedNetworkList) {
			for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++) {
				highlightBlueColor(selectedNetwork, count);
			}
		}
	}

	private void highlightBlueColor(String selectedNetwork, int count) {
		TableItem item = networkModuleMDXTable.getItem(count);
		// getText() with no index reads column 0, the network name.
		if (selectedNetwork.equalsIgnoreCase(item.getText())) {
			// A row cleared earlier and not yet recorded keeps its deselected tag but sets
			// tableItemSelected, so the erase path can re-highlight it; any other row is tagged as
			// network-selected.
			if (item.getData().toString().equalsIgnoreCase("ModuleDeselectedNetwork")
					&& !selectNetwork.containsKey(item.getText(1))) {
				tableItemSelected = "ModuleDeselectedNetwork";
				item.setBackground(0, lightBlue);
				item.setBackground(1, lightBlue);
				item.setBackground(2, lightBlue);
				selectNetwork.put(item.getText(1), item.getText(0));
			} else {
				item.setBackground(0, lightBlue);
				item.setBackground(1, lightBlue);
				item.setBackground(2, lightBlue);
				item.setData("ModuleSelectedNetwork");
				selectNetwork.put(item.getText(1), item.getText(0));
			}
			// Scrolls the table so the last matched row is visible.
			networkModuleMDXTable.showItem(item);
		}
	}

	private void unHighlightNetworkModuleColumnData() {
		// Whitens and retags every row whose network is in the list, and drops those rows from
		// selectNetwork.
		for (String selectedNetwork : physicalNetworkList) {
			for (int count = 0; count < networkModuleMDXTable.getItemCount(); count++) {
				TableItem item = networkModuleMDXTable.getItem(count);
				if (selectedNetwork.equalsIgnoreCase(item.getText())) {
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
	 * This method createDisplayArea creates the base popup graphic user
	 * interface, adds the labels and buttons with function to create the other
	 * subsequent widget.
	 */

	private void createDisplayArea() {

		// Builds the content area top to bottom: title label, Continue button, then a panel
		// holding the three-column grid with headers, radio buttons, table and comments field.
		Composite contentArea = this.getDialogClientArea().getContentsArea();

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
		contentArea.setLayout(gridLayout);

		textLabelMaxElement = new Label(contentArea, SWT.NONE);
		textLabelMaxElement.setText(Translator.getMessage("pid.read"));
		textLabelMaxElement.setFont(fieldLabelFont);
		textLabelMaxElement.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData labelGridData = new GridData();
		labelGridData.widthHint = DisplayScaling.scaleToDpiX(600);
		textLabelMaxElement.setLayoutData(labelGridData);

		// Placed here so the Continue button sits between the title and the inner panel.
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
		// Three columns, so widgets fill cells left to right in creation order; the error label
		// spans all three to take a row of its own.
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
		gridLayout.marginWidth = DisplayScaling.scaleToDpiX(10);
		gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
		gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
		innerContentAreaNetwork.setLayout(gridLayout);

		addTextField(innerContentAreaNetwork, Translator.getMessage("fdt.network"));
		addTextFieldModule(innerContentAreaNetwork,
				Translator.getMessage("modules.selected") + "\t" + Translator.getMessage("pids.per.request"));
		// addLabel reassigns textLabelMaxElement, so afterwards the field refers to the comments
		// label rather than the title.
		addLabel(labelGridData, innerContentAreaNetwork);
		addAnotherLabel(innerContentAreaNetwork);
		List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
		// Radio buttons are created before the table, but their handlers only touch rows when
		// clicked, after the table exists.
		ipScriptUtilsHelper.createCheckBox(innerContentAreaNetwork, toolboxDataSet, listPhysical);
		addModuleAndMDXSelectedTable(innerContentAreaNetwork);
		// Stored so Continue can read the comment before the popup is disposed.
		commentsTextField = addTextFieldComments(innerContentAreaNetwork);

	}

	private Text addTextFieldComments(Composite innerContentAreaNetwork) {
		// A plain Text with a fixed 150 by 150 scaled size holds the free-form comment sent with
		// the script.
		Text textField = new Text(innerContentAreaNetwork, SWT.NONE);
		textField.setFont(fieldLabelFont);
		textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
		GridData textGridData = new GridData();
		textGridData.widthHint = DisplayScaling.scaleToDpiX(150);
		textGridData.heightHint = DisplayScaling.scaleToDpiY(150);
	
		textField.setLayoutData(textGridData);
		return  textField;
	}

	private void addLabel(GridData labelGridData, Composite innerContentAreaNetwork) {
		textLabelMaxElement = new Label(innerContentAreaNetwork, SWT.NONE);
		textLabelMaxElement.setText(Translator.getMessage("eventViewer.sessions.event.tools.comments"));
		textLabelMaxElement.setFont(fieldLabelFont);
		textLabelMaxElement.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		// The passed GridData is replaced, so the caller's title layout is not changed.
		labelGridData = new GridData();
		labelGridData.widthHint = DisplayScaling.scaleToDpiX(80);
		labelGridData.horizontalIndent = 30;
		textLabelMaxElement.setLayoutData(labelGridData);
	}

	private void addAnotherLabel(Composite innerContentAreaNetwork) {

		inputErrorLabel = new Label(innerContentAreaNetwork, SWT.NONE);
		// Starts hidden; the override validator sets its text and shows it when input is out of
		// range.
		inputErrorLabel.setText("Enter Value 1 to 5");
		inputErrorLabel.setFont(fieldLabelFont);
		inputErrorLabel.setForeground(theme.getColor(ThemeItem.DARK_RED_COLOR));
		inputErrorLabel.setVisible(false);
		GridData labelGridData1 = new GridData();

		labelGridData1.widthHint = DisplayScaling.scaleToDpiX(300);
		labelGridData1.horizontalSpan = 3;
		// A raw 380-pixel indent places the message near the table's override column.
		labelGridData1.horizontalIndent = 380;
		inputErrorLabel.setLayoutData(labelGridData1);

	}

	/**
	 * An editable Text used as a column caption above the table, showing the given label.
	 */
	private Text addTextField(Composite contentsArea, String labelText) {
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
	 * Same caption style as addTextField but wider with a larger indent, placed over the module
	 * and PIDs columns.
	 */
	private Text addTextFieldModule(Composite contentsArea, String labelText) {
		Text textField = new Text(contentsArea, SWT.NONE);
		textField.setFont(fieldLabelFont);
		textField.setText(labelText);
		textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		textField.setBackground(theme.getColor(ThemeItem.WHITE_COLOR));
		GridData textGridData = new GridData();
		textGridData.widthHint = DisplayScaling.scaleToDpiX(250);
		textGridData.heightHint = DisplayScaling.scaleToDpiY(24);
		textGridData.horizontalIndent = 220;
		textField.setLayoutData(textGridData);
		return textField;
	}

	private void widgetDisposed() {
		// Colors made with new Color hold native resources that SWT frees only when dispose is
		// called.
		if (lightBlue != null && !lightBlue.isDisposed()) {
			lightBlue.dispose();
		}
		if (lightYellow != null && !lightYellow.isDisposed()) {
			lightYellow.dispose();
		}
	}

	private void createButtons() {

		// Index 0 and the message key are passed to the base dialog's createButton.
		ButtonWidget saveButton = createButton(0, "licensemanager.button.continue");

		saveButton.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent me) {
				LOG.info("Radio button Choice" + selectedChoice);
				LOG.info("Comments Text" + commentsTextField.getText());
				// Values are read before dispose, since reading a disposed SWT Text throws.
				comment = commentsTextField.getText();

				// Network choices are merged first, so a module also picked in the table
				// overwrites its network entry in moduleNetworkMap.
				sendDataNetworkSelection(selectedChoice);

				sendDataModuleSelection();
				LOG.info("Module Map Element for particular Network" + moduleMaxElementsMapFinal);
				LOG.info("ModuleNetworkMap" + moduleNetworkMap);
				// The popup closes before the script starts, and the maps passed on stay
				// referenced by the new thread.
				dispose();
				new HmiThread(new Runnable() {

					@Override
					public void run() {
						// Runs on a separate HmiThread with the chosen modules, their networks and
						// max elements, the radio label, the comment and the overrides.
						ipScriptUtils.regressionScriptPid(moduleNetworkMap, selectedChoice, moduleMaxElementsMapFinal,
								comment, moduleMdxOverrideMap);
					}

				}).start();
			}
		});
	}

	/**
	 * For every acronym in selectNetwork, finds the module with that acronym (ignoring case) and
	 * copies its max elements and network; for example {"MOD1" to "NET1"} with MOD1 at 3 gives
	 * final {MOD1 to 3} and {"MOD1" to "NET1"}.
	 */
	public void sendDataNetworkSelected() {
		if (selectNetwork != null && selectNetwork.size() > 0) {
			for (Entry<String, String> entry : selectNetwork.entrySet()) {
				for (Entry<Module, Integer> moduleMaxElement : moduleMaxElementsMap.entrySet()) {
					if (entry.getKey().equalsIgnoreCase(moduleMaxElement.getKey().getAcronym())) {
						moduleMaxElementsMapFinal.put(moduleMaxElement.getKey(), moduleMaxElement.getValue());
						moduleNetworkMap.put(moduleMaxElement.getKey().getAcronym(), entry.getValue());
					}
				}
			}

		}
	}

	/**
	 * Same merge as sendDataNetworkSelected, used when the "All" radio was the choice.
	 */
	public void sendDataAllNetworkSelected() {
		if (selectNetwork != null && selectNetwork.size() > 0) {
			for (Entry<String, String> entry : selectNetwork.entrySet()) {
				for (Entry<Module, Integer> moduleMaxElement : moduleMaxElementsMap.entrySet()) {
					if (entry.getKey().equalsIgnoreCase(moduleMaxElement.getKey().getAcronym())) {
						moduleMaxElementsMapFinal.put(moduleMaxElement.getKey(), moduleMaxElement.getValue());
						moduleNetworkMap.put(moduleMaxElement.getKey().getAcronym(), entry.getValue());
					}
				}
			}

		}
	}

	/**
	 * Merges the rows chosen directly in the table the same way; when nothing was chosen, the maps
	 * stay as the network merge left them.
	 */
	private void sendDataModuleSelection() {
		if (moduleNetworkTableSelectedMap != null && moduleNetworkTableSelectedMap.size() > 0) {
			for (Entry<String, String> entry : moduleNetworkTableSelectedMap.entrySet()) {
				for (Entry<Module, Integer> moduleMaxElement : moduleMaxElementsMap.entrySet()) {
					if (entry.getKey().equalsIgnoreCase(moduleMaxElement.getKey().getAcronym())) {
						moduleMaxElementsMapFinal.put(moduleMaxElement.getKey(), moduleMaxElement.getValue());
						moduleNetworkMap.put(moduleMaxElement.getKey().getAcronym(), entry.getValue());
					}
				}
			}

		}
	}

	private void createCloseButton() {
		// Closing from the header disposes the popup without starting the script.
		Button closeButtonX = this.getHeader().getCloseButton();

		closeButtonX.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent me) {
				dispose();
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Get the root composite width and height
		int rootCompositeWidth = rootComposite.getSize().x;
		int rootCompositeHeight = rootComposite.getSize().y;

		Point computedSize = super.computeSize(wHint, hHint, changed);
		// -1 means no minimum was configured, so scaled defaults of 400 by 200 apply; for example,
		// a computed height of 150 with root 720 gives 200.
		int minWidth = minDialogWidth != -1 ? minDialogWidth : DisplayScaling.scaleToDpiX(400);
		int minHeight = minDialogHeight != -1 ? minDialogHeight : DisplayScaling.scaleToDpiY(200);

		// Adjust the computed width and height to fit within root
		int width = Math.max(computedSize.x, minWidth);
		// The 600 is added before clamping, so the width never exceeds the root. For example,
		// computed 500 with minimum 400 and root 1280 gives 1100, while computed 1000 gives 1280.
		// The height is clamped to the root.
		width = Math.min(width + 600, rootCompositeWidth);
		int height = Math.max(computedSize.y, minHeight);
		height = Math.min(height, rootCompositeHeight);

		return new Point(width, height);
	}

	@Override
	public void doModal() {

		// Disable the parent composite
		getPopupManager().getRootComposite().setEnabled(false);

		// Open the popup
		setVisible(true);

		// Put the dialog in a modal loop waiting for it to be closed
		DisplayUtils.runModalLoop(this);

		// Enable the parent composite
		getPopupManager().getRootComposite().setEnabled(true);
	}

	/*
	 * Sets the module list.
	 */
	public void setModuleList(List<Module> moduleListFlag) {
		// Rows are built from the list given to the constructor, so replacing it later does not
		// rebuild the table.
		this.modulesList = moduleListFlag;
	}


	private void sendDataNetworkSelection(String selectedChoice) {
		// Null when no radio was ever clicked, in which case only table choices reach the script.
		if (selectedChoice != null) {
			if (selectedChoice.equalsIgnoreCase("All")) {
				sendDataAllNetworkSelected();
			} else {
				sendDataNetworkSelected();
			}
		}

	}
}
