/*
 * Shows live signal values in one or two SWT tables, each paired with a separate header table, and
 * ties every filled row to a plot series created by the owning screen. addTables splits the signal
 * list, addTable builds each header and data table and wires its listeners, and displayDataInTable
 * creates one series per row. Clicking a header column sorts the shared signal list in place,
 * hands fresh sublists to the tables, and re-binds rows to series by MDL item. Hovering opens a
 * small pop-up shell, and selecting a row selects the matching live display widget. setcommandBar
 * and setTableViewScreenUtil must be called before triggers are edited or a column is sorted, and
 * cleanupObjects releases the shells and the theme listener.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.xyplot.LiveModeTimeSynchronizer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator.ComparatorField;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Of the settings callbacks only updateTriggers does work; the other settings methods,
 * themeChanged and handleEvent have empty bodies here.
 */
public class TableViewScreenHelper implements SettingsUpdateListener, ThemeEngineListener, Listener
{
	/**
	 * Owning screen that supplies the table font and builds series; cleared in cleanupObjects.
	 */
	private TableViewScreen tableViewScreen = null;
	private LiveDisplayCommandBar commandBar;
	/**
	 * Full list given to addTables; sorting reorders it in place, and each data table's data is a
	 * subList view of it.
	 */
	private List<HmiSignal> hmiSignals;
	/**
	 * Last row stored by a table's selection listener; updateTriggers reads its series, so a
	 * filled row must have been selected first.
	 */
	private TableItem selectedItem;
	private ScrolledComposite mainComposite;
	private CommonLiveDisplayScreen commonLiveDisplayScreen;
	private Table tableheader;
	private Composite tableComposite;
	private Composite headerComposite;
	/**
	 * The list passed to the constructor replaces this one; addTable appends one header per table.
	 */
	private List<Table> headerList = new ArrayList<>();
	private ThemeEngine themeEngine;

	/**
	 * Also replaced by the constructor's list; index 0 is the first table, index 1 exists only
	 * after a second addTable call.
	 */
	private List<Table> tableList = new ArrayList<>();
	private Image sortUpIconImage;
	private Image sortDownIconImage;
	/**
	 * Both directions start at UP and sortTable flips them before use, so the first click on a
	 * column sorts in reverse comparator order.
	 */
	private int acronymColSortDirection = SWT.UP;
	private int moduleColSortDirection = SWT.UP;
	private Theme theme;
	/**
	 * Current hover pop-up, or null when none is open; handleTableListener disposes it and clears
	 * it together with label.
	 */
	private Shell tip = null;
	private List<XyPlotSeries> xyPlotSeriesList = new ArrayList<>();
	private Label label = null;
	/**
	 * Hidden shell created with this object; every pop-up uses it as parent, and cleanupObjects
	 * disposes it.
	 */
	private Shell parentShell = new Shell();
	/**
	 * Keeps the last sort key; a clicked column whose text matches neither caption sorts by the
	 * previous key.
	 */
	private ComparatorField comparatorField = ComparatorField.ACRONYM;
	/**
	 * Up to 25 signals fill one table, 26 to 50 are split 25 plus the rest, and more than 50 are
	 * split into two halves.
	 */
	private static final int SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL = 50;
	private static final int SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL = 25;
	/**
	 * Both values are handed to createSeries for each row, so they must be set before addTables to
	 * take effect.
	 */
	private int playbackDurationSec = 0;
	private int preTriggerTimeSec = 0;
	private TableViewScreenUtil tableViewScreenUtil = null;

	/**
	 * Registers with the theme engine singleton, undone in cleanupObjects, and loads the
	 * DPI-scaled sort icons once for all columns.
	 */
	public TableViewScreenHelper(TableViewScreen tableViewScreen, CommonLiveDisplayScreen commonLiveDisplayScreen, ScrolledComposite mainComposite,
			Composite headerComposite, Composite tableComposite, List<Table> tableList, List<Table> headerList)
	{
		this.tableViewScreen = tableViewScreen;
		this.commonLiveDisplayScreen = commonLiveDisplayScreen;
		this.mainComposite = mainComposite;
		this.headerComposite = headerComposite;
		this.tableComposite = tableComposite;
		this.tableList = tableList;
		this.headerList = headerList;
		this.theme = ThemeFactory.getDefaultTheme();
		this.themeEngine = ThemeEngine.getInstance();
		this.themeEngine.addThemeEngineListener(this);
		sortUpIconImage = ScaledImage.createDpiScaledImage("fdt-sort-up.png");
		sortDownIconImage = ScaledImage.createDpiScaledImage("fdt-sort-down.png");
	}

	@Override
	public void updateYRange(double highRange, double lowRange)
	{

	}

	public Image getUpImage()
	{
		return this.sortUpIconImage;
	}

	public Image getDownImage()
	{
		return this.sortDownIconImage;
	}

	/**
	 * Converts both limits from user units to MDX units through the selected row's signal and
	 * stores them on it. For a state variable, selectedState is an index into the sorted keys of
	 * the state map, not a key; -1 passes a null set. The command bar is then refreshed with the
	 * whole signal list and the widget view is updated, so commandBar must be set.
	 */
	@Override
	public void updateTriggers(double upperLimit, double lowerLimit, RangeLimitsType triggerType, boolean autoCapture, boolean beepFlag,
			boolean isTransition, int selectedState, boolean stateNotEqualTo)
	{
		XyPlotSeries selectedSeries = (XyPlotSeries) selectedItem.getData();
		HmiSignal hmiSignal = (HmiSignal) selectedSeries.getCustomData(HmiSignal.class.getName());

		double mdxUpperLimit = hmiSignal.convertValueUserToMdxUnits(upperLimit);
		double mdxLowerLimit = hmiSignal.convertValueUserToMdxUnits(lowerLimit);

		hmiSignal.setTriggerSettings(mdxUpperLimit, mdxLowerLimit, triggerType, autoCapture, beepFlag, isTransition, selectedState, stateNotEqualTo);

		Variable variable = selectedSeries.getVariable();
		if (variable instanceof StateVariable)
		{
			Set<Integer> triggerStates = null;
			if (selectedState > -1)
			{
				triggerStates = new HashSet<>();
				TreeMap<Integer, ConverterState> states = ((StateVariable) variable).getStates();
				Integer[] keys = states.keySet().toArray(new Integer[states.size()]);

				// Example: state keys {0, 2, 5} and selectedState 1 give {2} when stateNotEqualTo
				// is false and {0, 5} when it is true.
				for (int i = 0; i < keys.length; i++)
				{
					if (i == selectedState && !stateNotEqualTo || i != selectedState && stateNotEqualTo)
					{
						triggerStates.add(keys[i]);
					}
				}
			}
			((StateVariable) variable).setTriggerStates(triggerStates);
		}

		// Runs after the limits and state set are stored, so configureTrigger gets the signal with
		// its new settings.
		TriggerUtil tUtil = new TriggerUtil();
		tUtil.configureTrigger(hmiSignal);
		commandBar.updateTriggers(hmiSignals);
		tableViewScreen.updateWidgetsView();

	}

	@Override
	public void updatePlotType(boolean fillSelect, PlotSelectionType plotSelType)
	{

	}

	@Override
	public void updateCaptureSettings(int duration, int preTriggerDuration)
	{

	}

	@Override
	public void setPreviousDurationSelection(int playbackDduration)
	{

	}

	@Override
	public void updateInstrumentationSettings(double hardwareRange, long sampleRate, long liveSampleRate, String sampleRateType, int vcmmBlockSize,
			DlcSettingsConfig dlcSettingsConfig)
	{

	}

	public void setcommandBar(LiveDisplayCommandBar commandBar)
	{
		this.commandBar = commandBar;
	}

	/**
	 * An empty list reaches the last branch and gets two tables built from subList(0, 0), each
	 * showing 25 blank rows.
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void addTables(List<HmiSignal> hmiSignals)
	{
		this.hmiSignals = hmiSignals;
		if (!hmiSignals.isEmpty() && hmiSignals.size() <= SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL)
		{
			addTable(hmiSignals);
		}
		else if (!hmiSignals.isEmpty() && hmiSignals.size() > SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL && hmiSignals.size() <= SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL)
		{
			// Example: 30 signals give a first table of 25 and a second of 5.
			addTable(hmiSignals.subList(0, SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL));
			addTable(hmiSignals.subList(SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL, hmiSignals.size()));
		}

		else
		{
			// The first table takes the larger half: 61 signals give 31 and 30, 60 give 30 and 30.
			addTable(hmiSignals.subList(0, (hmiSignals.size() + 1) / 2));
			addTable(hmiSignals.subList((hmiSignals.size() + 1) / 2, hmiSignals.size()));
		}
		this.mainComposite.setContent(this.tableComposite);

		// Every click on a sortable header column goes to sortTable with that column.
		SelectionListener columnSelectionListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{

				TableColumn selectColumn = (TableColumn) e.widget;
				sortTable(selectColumn);
			}
		};

		// Only the first header table's acronym and module columns become sortable; both start
		// with the down icon.
		if (!headerList.get(0).isDisposed())
		{
			headerList.get(0).getColumn(0).setImage(sortDownIconImage);
			headerList.get(0).getColumn(0).addSelectionListener(columnSelectionListener);
			headerList.get(0).getColumn(1).setImage(sortDownIconImage);
			headerList.get(0).getColumn(1).addSelectionListener(columnSelectionListener);
			Rectangle r = mainComposite.getClientArea();
			// Minimum height is the first table's row count times 25 pixels, which lets the
			// scrolled composite scroll over all rows.
			this.mainComposite.setMinSize(tableComposite.computeSize(r.width, tableList.get(0).getItemCount() * 25));
			tableList.get(0).addListener(SWT.MouseHover, this);
			tableList.get(0).addListener(SWT.MouseMove, this);
			if (tableList.size() > 1)
			{
				tableList.get(1).addListener(SWT.MouseHover, this);
				tableList.get(1).addListener(SWT.MouseMove, this);
			}
		}
		// Layout and pack run once after all tables exist, so both header and data tables are
		// sized together.
		this.headerComposite.layout();
		this.headerComposite.pack();
		this.mainComposite.layout();
		this.mainComposite.pack();
	}

	/**
	 * Builds one header table and one data table with matching column widths taken from half the
	 * display width. Example: a display 1920 wide gives 960, so acronym 274, module 128, value 426
	 * and units 112 pixels.
	 */
	private void addTable(List<HmiSignal> hmiSignalsTobeAdded)
	{
		tableheader = new Table(headerComposite, 268503057);
		tableheader.setHeaderVisible(true);
		tableheader.setHeaderBackground(this.theme.getColor(ThemeItem.WIDGET_DIG_BG_COLOR));
		tableheader.setHeaderForeground(theme.getColor(ThemeItem.WHITE_COLOR));
		// The font is stored on the screen here and read back for the data table below.
		tableViewScreen.setTableViewScreenFont(ThemeEngine.getInstance().getCustomFont(tableViewScreen, 14, SWT.NORMAL));
		tableheader.setFont(ThemeEngine.getInstance().getCustomFont(tableViewScreen, 14, SWT.NORMAL));
		GridData gridHeader = new GridData();
		gridHeader.grabExcessHorizontalSpace = true;
		gridHeader.grabExcessVerticalSpace = true;
		gridHeader.verticalAlignment = SWT.FILL;
		tableheader.setLayoutData(gridHeader);
		headerList.add(tableheader);

		Table table = new Table(tableComposite, 268503057);
		table.setLinesVisible(true);

		// Row count follows the whole signal list, not this sublist: with 51 signals each table
		// has 26 rows, the second holding 25 signals and one blank row; at 50 or fewer each table
		// has 25 rows.
		if (hmiSignals.size() > SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL)
		{
			table.setItemCount((hmiSignals.size() + 1) / 2);
		}
		else
		{
			table.setItemCount(SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL);
		}

		table.setFont(this.tableViewScreen.getTableViewScreenFont());

		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.grabExcessVerticalSpace = true;
		grid.verticalAlignment = SWT.FILL;
		// The large scaled height hint lets the table grow to the grid's full height.
		grid.heightHint = DisplayScaling.scaleToDpiY(3000);
		table.setLayoutData(grid);

		int width = table.getDisplay().getClientArea().width / 2;
		TableColumn acronymColHeader = new TableColumn(tableheader, SWT.LEFT);
		acronymColHeader.setText(Translator.getMessage("framework.data.acronym"));
		acronymColHeader.setWidth((int) (width / 3.5));
		acronymColHeader.setResizable(false);

		TableColumn moduleColHeader = new TableColumn(tableheader, SWT.LEFT);
		moduleColHeader.setText(Translator.getMessage("fdt.module"));
		moduleColHeader.setWidth((int) (width / 7.5));
		moduleColHeader.setResizable(false);

		TableColumn valueColHeader = new TableColumn(tableheader, SWT.LEFT);
		valueColHeader.setText(Translator.getMessage("fdt.value"));
		valueColHeader.setWidth((int) (width / 4.5 * 2));
		valueColHeader.setResizable(false);

		TableColumn unitsColHeader = new TableColumn(tableheader, SWT.LEFT);
		unitsColHeader.setText(Translator.getMessage("fdt.units"));
		unitsColHeader.setWidth((int) (width / 8.5));
		unitsColHeader.setResizable(false);

		// Data columns carry no captions; the header table shows them, and the equal widths keep
		// both tables aligned.
		TableColumn acronymCol = new TableColumn(table, SWT.LEFT);
		acronymCol.setWidth((int) (width / 3.5));
		acronymCol.setResizable(true);

		TableColumn moduleCol = new TableColumn(table, SWT.LEFT);
		moduleCol.setWidth((int) (width / 7.5));

		TableColumn valueCol = new TableColumn(table, SWT.LEFT);
		valueCol.setWidth((int) (width / 4.5 * 2));

		TableColumn unitsCol = new TableColumn(table, SWT.LEFT);
		unitsCol.setWidth((int) (width / 8.5));

		table.setEnabled(true);
		table.setVisible(true);
		tableList.add(table);
		// displayDataInTable reads the signal sublist from the table's data, so it must be set
		// before that call.
		table.setData(hmiSignalsTobeAdded);
		displayDataInTable(table);
		table.setData(hmiSignalsTobeAdded);

		// The singleton loop only gives the listeners below a final reference to this table.
		for (Table table1 : Collections.singletonList(table))
		{
			// Handles events on the pop-up label; the label's own shell is the pop-up.
			Listener labelListener = new Listener()
			{
				public void handleEvent(Event event)
				{
					Label label = (Label) event.widget;
					Shell shell = label.getShell();
					handleLabelListener(event, table1, label, shell);
				}
			};

			Listener tableListener = new Listener()
			{
				public void handleEvent(Event event)
				{
					handleTableListener(event, table1, labelListener);
				}
			};

			// Each selected row is stored and its widget selected in turn, so with several
			// selected rows the last one stays in selectedItem.
			table1.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					TableItem[] selection = table1.getSelection();

					for (int i = 0; i < selection.length; i++)
					{
						selectedItem = selection[i];
						setSelectedTableItemtoWidget(selectedItem);
					}
				}
			});
			// Disposal, key presses and pointer moves close the pop-up; hovering opens a new one.
			if (!table1.isDisposed())
			{
				table1.addListener(SWT.Dispose, tableListener);
				table1.addListener(SWT.KeyDown, tableListener);
				table1.addListener(SWT.MouseMove, tableListener);
				table1.addListener(SWT.MouseHover, tableListener);
			}
		}
	}

	/**
	 * A click on the pop-up selects the hovered row and fires the table's Selection listeners with
	 * it, so the widget selection runs as if the row itself were clicked; the pop-up then closes
	 * and focus returns to the table.
	 */
	private void handleLabelListener(Event event, Table table1, Label label, Shell shell)
	{
		switch (event.type)
		{
		case SWT.MouseExit:
			shell.dispose();
			break;
		case SWT.MouseDown:
			Event e = new Event();
			e.item = (TableItem) label.getData("_TABLEITEM");
			table1.setSelection(new TableItem[] { (TableItem) e.item });
			table1.notifyListeners(SWT.Selection, e);
			shell.dispose();
			table1.setFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * Dispose, KeyDown and MouseMove fall through to the same branch; with no open pop-up they do
	 * nothing.
	 */
	private void handleTableListener(Event event, Table table1, Listener labelListener)
	{
		switch (event.type)
		{
		case SWT.Dispose:
		case SWT.KeyDown:
		case SWT.MouseMove:
			if (tip == null)
				break;
			tip.dispose();
			tip = null;
			label = null;
			break;
		case SWT.MouseHover:
			displayTooltip(event, table1, labelListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the pointer is below the last row. Any open pop-up is replaced, and the
	 * label stores the hovered row under "_TABLEITEM" for the MouseDown handler. A pop-up shows
	 * only over the acronym or value cell; over other cells the shell is created but not made
	 * visible.
	 */
	private void displayTooltip(Event event, Table table1, Listener labelListener)
	{
		TableItem item = table1.getItem(new Point(event.x, event.y));
		HmiSignal hmiSig = null;
		if (item != null)
		{
			hmiSig = getHoverHmiSignal(item);

			if (tip != null && !tip.isDisposed())
			{
				tip.dispose();

			}
			tip = new Shell(parentShell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
			FillLayout layout = new FillLayout();
			layout.marginWidth = 2;
			tip.setLayout(layout);
			label = new Label(tip, SWT.NONE);
			label.setData("_TABLEITEM", item);
			Rectangle acronymRect = item.getBounds(0);
			Rectangle valueRect = item.getBounds(2);
			if (acronymRect.contains(event.x, event.y))
			{
				showTooltipforAcronymColumn(acronymRect, hmiSig, table1);
			}
			else if (valueRect.contains(event.x, event.y))
			{
				showTooltipforModuleColumn(acronymRect, hmiSig, table1, item);
			}
			label.addListener(SWT.MouseExit, labelListener);
			label.addListener(SWT.MouseDown, labelListener);
		}
	}

	/**
	 * Compares the row's first-column text with each acronym, bare or with the " #" or " =" suffix
	 * added by redrawTablesAfterSort; the first match wins, and null is returned when none
	 * matches.
	 */
	private HmiSignal getHoverHmiSignal(TableItem item)
	{
		HmiSignal hmiSig = null;
		for (HmiSignal hmiSignal : hmiSignals)
		{
			if (item.getText().equals(hmiSignal.getAcronym()) || item.getText().equals(hmiSignal.getAcronym() + " #")
					|| item.getText().equals(hmiSignal.getAcronym() + " ="))
			{
				hmiSig = hmiSignal;
				break;
			}

		}
		return hmiSig;
	}

	/**
	 * Measures the value text with a throwaway Text widget and shows the pop-up only when that
	 * width reaches the value column width. It sits 25 pixels above the value cell, or starts
	 * further left when the text is wider: example widths acronym 274, module 128, value 426 give
	 * a total of 828, so text 900 wide starts at the module cell and text above 1278 at the
	 * acronym cell.
	 */
	private void showTooltipforModuleColumn(Rectangle acronymRect, HmiSignal hmiSig, Table table1, TableItem item)
	{
		int EACH_TEXT_LENGTH = 14;
		Shell tempShell = new Shell();
		Text textName = new Text(tempShell, SWT.BORDER);
		String itemText = item.getText(2);
		textName.setText(itemText);
		int width = textName.computeSize(itemText.length() * EACH_TEXT_LENGTH, -1).x;
		tempShell.dispose();

		TableColumn valueCol = table1.getColumn(2);
		if (width >= valueCol.getWidth())
		{
			if (hmiSig != null)
			{
				label.setText(item.getText(2));
			}
			Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);

			Rectangle itemRect = item.getBounds(0);

			int PIXEL_HEIGHT = 25;
			Point pt = table1.toDisplay(item.getBounds(2).x, item.getBounds(2).y - PIXEL_HEIGHT);
			TableColumn acronymCol = table1.getColumn(0);
			TableColumn moduleCol = table1.getColumn(1);
			if (width > valueCol.getWidth() * 3)
			{
				pt = table1.toDisplay(itemRect.x, itemRect.y - PIXEL_HEIGHT);
			}

			else if (width > acronymCol.getWidth() + moduleCol.getWidth() + valueCol.getWidth())
			{
				pt = table1.toDisplay(item.getBounds(1).x, item.getBounds(1).y - PIXEL_HEIGHT);
			}

			tip.setBounds(pt.x, pt.y, size.x, size.y);
			tip.setVisible(true);
		}
	}

	/**
	 * Shows the signal description over the acronym cell's top-left corner; nothing is shown when
	 * no signal matched the row.
	 */
	private void showTooltipforAcronymColumn(Rectangle acronymRect, HmiSignal hmiSig, Table table1)
	{
		if (hmiSig != null)
		{
			label.setText(hmiSig.getDescription());
			Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Point pt = table1.toDisplay(acronymRect.x, acronymRect.y);
			tip.setBounds(pt.x, pt.y, size.x, size.y);
			tip.setVisible(true);
		}
	}

	/**
	 * Blank rows carry no series and return at once. Otherwise the matching widget becomes the
	 * screen's selected widget and is marked selected by type, skipping disposed digital and plot
	 * widgets, before selectSignalWidget runs.
	 */
	private void setSelectedTableItemtoWidget(TableItem selectedItem)
	{
		XyPlotSeries xyplotSeries = (XyPlotSeries) selectedItem.getData();

		if (xyplotSeries == null)
		{
			return;
		}
		HmiSignal hmiSignal = (HmiSignal) xyplotSeries.getCustomData("com.melbevan.fdt.hmi.tools.common.HmiSignal");
		LiveDisplayWidget selectedWidget = commonLiveDisplayScreen.findLiveDisplayWidget(hmiSignal);

		if (selectedWidget != null)
		{
			this.commonLiveDisplayScreen.selectedWidget = selectedWidget;
			if (selectedWidget instanceof LiveDisplayDigitalWidget)
			{
				selectedWidget = (LiveDisplayDigitalWidget) selectedWidget;
				if (!((LiveDisplayDigitalWidget) selectedWidget).isDisposed())
				{
					((DigitalWidget) selectedWidget).setSelection(true);
				}
			}

			else if (selectedWidget instanceof LiveDisplayXyPlotWidget)
			{
				if (!((LiveDisplayXyPlotWidget) selectedWidget).isDisposed())
				{
					selectedWidget = (LiveDisplayXyPlotWidget) selectedWidget;
					((LiveDisplayXyPlotWidget) selectedWidget).setSelection(true);
				}
			}

			else if (selectedWidget instanceof LiveDisplayBargraphWidget)
			{
				selectedWidget = (LiveDisplayBargraphWidget) selectedWidget;
				((LiveDisplayBargraphWidget) selectedWidget).setSelection(true);
			}

			else if (selectedWidget instanceof LiveDisplayHistogramWidget)
			{
				selectedWidget = (LiveDisplayHistogramWidget) selectedWidget;
				((LiveDisplayHistogramWidget) selectedWidget).setSelection(true);
			}

			commonLiveDisplayScreen.selectSignalWidget((FdtWidget) selectedWidget);
		}
	}

	/**
	 * Only rows within the signal sublist get a series, each with its own time synchronizer, and
	 * every series is added to the one list shared by all tables. Even rows, counting from 0, are
	 * shaded including blank ones; no cell text is set here.
	 */
	private void displayDataInTable(Table table)
	{
		for (int count = 0; count < table.getItemCount(); count++)
		{
			@SuppressWarnings("unchecked")
			List<HmiSignal> hmiSignals = (List<HmiSignal>) table.getData();
			TableItem item = table.getItem(count);
			if (count < hmiSignals.size())
			{
				HmiSignal hmiSignal = hmiSignals.get(count);
				XyPlotSeries xyPlotSeries = tableViewScreen.createSeries(hmiSignal, playbackDurationSec, preTriggerTimeSec);
				item.setData(xyPlotSeries);
				xyPlotSeriesList.add(xyPlotSeries);
				LiveModeTimeSynchronizer liveModeTimeSynchronizer = new LiveModeTimeSynchronizer();
				xyPlotSeries.setLiveModeTimeSynchronizer(liveModeTimeSynchronizer);
			}

			if ((count % 2) == 0)
			{
				item.setBackground(this.themeEngine.getColor(ThemeColor.TABLE_ROW_EVEN_BACKGROUND));
			}
		}
	}

	/**
	 * Any column other than the acronym column flips the module direction. Sorting and reassigning
	 * table data run while holding the signal list's monitor, and the view then scrolls back to
	 * the top.
	 */
	private void sortTable(TableColumn tableColumn)
	{
		int sortDirection = SWT.UP;

		if (tableColumn.getText().equals(Translator.getMessage("framework.data.acronym")))
		{
			acronymColSortDirection = acronymColSortDirection == SWT.UP ? SWT.DOWN : SWT.UP;
			sortDirection = acronymColSortDirection;
		}
		else
		{
			moduleColSortDirection = moduleColSortDirection == SWT.UP ? SWT.DOWN : SWT.UP;
			sortDirection = moduleColSortDirection;
		}
		synchronized (this.hmiSignals)
		{
			sortSignals(tableColumn, sortDirection);
			setDatainTableafterSort(tableColumn);
		}

		this.mainComposite.getVerticalBar().setSelection(0);
	}

	/**
	 * Collections.sort is stable, so signals with equal keys keep their previous relative order;
	 * DOWN uses the reversed comparator.
	 */
	private void sortSignals(TableColumn tableColumn, int sortDirection)
	{
		if (tableColumn.getText().equals(Translator.getMessage("framework.data.acronym")))
		{
			comparatorField = ComparatorField.ACRONYM;
		}
		if (tableColumn.getText().equals(Translator.getMessage("fdt.module")))
		{
			comparatorField = ComparatorField.MODULE;
		}
		if (sortDirection == SWT.UP)
		{
			Collections.sort(this.hmiSignals, new HmiSignalComparator(comparatorField));
		}
		else
		{
			Collections.sort(this.hmiSignals, Collections.reverseOrder(new HmiSignalComparator(comparatorField)));
		}
	}

	/**
	 * Splits the sorted list with the same bounds as addTables, so fresh sublist views replace the
	 * old ones; exactly 25 signals take the first branch. The clicked column's icon swaps to the
	 * other one, and highlights are reapplied when the util has editors, so tableViewScreenUtil
	 * must be set.
	 */
	private void setDatainTableafterSort(TableColumn tableColumn)
	{
		if (this.hmiSignals.size() <= SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL)
		{
			tableList.get(0).setData(this.hmiSignals);
		}
		else if (this.hmiSignals.size() >= SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL && this.hmiSignals.size() <= SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL)
		{

			tableList.get(0).setData(this.hmiSignals.subList(0, SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL));

			tableList.get(1).setData(this.hmiSignals.subList(SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL, this.hmiSignals.size()));

		}
		else
		{
			tableList.get(0).setData(this.hmiSignals.subList(0, (this.hmiSignals.size() + 1) / 2));

			tableList.get(1).setData(this.hmiSignals.subList((this.hmiSignals.size() + 1) / 2, this.hmiSignals.size()));
		}
		if (tableColumn.getImage().equals(this.sortUpIconImage))
		{
			tableColumn.setImage(sortDownIconImage);
		}
		else
		{
			tableColumn.setImage(sortUpIconImage);
		}
		redrawTablesAfterSort();
		if (tableViewScreenUtil.getEditors() != null)
		{
			tableViewScreenUtil.applyHighlightafterSort(tableList);
		}

	}

	/**
	 * For each row, finds the series whose signal has the same MDL item and rebinds the row to it,
	 * so selection and hover follow the sorted order. The acronym gets " #" when IO control is on
	 * outside command mode and " =" in command mode; a row with no matching series keeps its old
	 * data and text.
	 */
	private void redrawTablesAfterSort()
	{
		for (Table table : tableList)
		{
			@SuppressWarnings("unchecked")
			List<HmiSignal> hmiSignalsfrmTable = (List<HmiSignal>) table.getData();
			for (int count = 0; count < hmiSignalsfrmTable.size(); count++)
			{

				if (count < table.getItemCount())
				{

					TableItem item = table.getItem(count);
					for (int i = 0; i < this.xyPlotSeriesList.size(); i++)
					{
						HmiSignal hmiSignalfromList = (HmiSignal) this.xyPlotSeriesList.get(i).getCustomData("com.melbevan.fdt.hmi.tools.common.HmiSignal");
						HmiSignal hmiSignal = hmiSignalsfrmTable.get(count);
						if (hmiSignal != null && hmiSignal.getMDLItem().equals(hmiSignalfromList.getMDLItem()))
						{
							item.setData(this.xyPlotSeriesList.get(i));
							String acronym = hmiSignal.getAcronym();
							if (hmiSignal.getIOControlEnabled() && !hmiSignal.isCommandButtonInCommandMode())
							{
								acronym = acronym + " #";
							}
							else if (hmiSignal.getIOControlEnabled() && hmiSignal.isCommandButtonInCommandMode())
							{
								acronym = acronym + " =";
							}

							item.setText(0, acronym);
							break;
						}

					}
				}
			}
			table.redraw();
			table.layout();

		}

	}

	@Override
	public void themeChanged(ThemeEngineEvent e)
	{

	}

	@Override
	public void handleEvent(Event event)
	{
	}

	/**
	 * Affects only series created after this call.
	 */
	public void setPlaybackAndTriggerDuration(int playBackDuration, int preTriggerTime)
	{
		this.playbackDurationSec = playBackDuration;
		this.preTriggerTimeSec = preTriggerTime;
	}

	protected List<XyPlotSeries> getXyPlotSeriesList()
	{
		return xyPlotSeriesList;
	}

	/**
	 * redrawTablesAfterSort searches this list, so a replacement must hold the series for all
	 * shown signals.
	 */
	protected void setXyPlotSeriesList(List<XyPlotSeries> xyPlotSeriesList)
	{
		this.xyPlotSeriesList = xyPlotSeriesList;
	}

	protected List<HmiSignal> getHmiSignals()
	{
		return hmiSignals;
	}

	protected TableItem getSelectedItem()
	{
		return selectedItem;
	}

	protected void setTableViewScreenUtil(TableViewScreenUtil tableViewScreenUtil)
	{
		this.tableViewScreenUtil = tableViewScreenUtil;
	}

	/**
	 * Disposes the pop-up and hidden parent shell, drops the screen references and leaves the
	 * theme engine; methods that use those references must not run afterwards.
	 */
	public void cleanupObjects()
	{
		if (tip != null && !tip.isDisposed())
		{
			tip.dispose();
		}
		if (!parentShell.isDisposed())
		{
			parentShell.dispose();
		}
		tableViewScreen = null;

		tableViewScreenUtil = null;

		commonLiveDisplayScreen = null;

		themeEngine.removeThemeEngineListener(this);

	}

}
