package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.RangeLimitsHelper;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.WidgetHelper;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fills the value and unit columns of the per-module tables, colours them by trigger state, and
 * keeps search highlighting as StyledText overlays placed by a TableEditor over column 0 of each
 * row.
 */
public class TableViewScreenUtil implements ThemeEngineListener
{
    private List<Table> tableList = new ArrayList<>();
    private TableEditor[][] editors;
    private ThemeEngine themeEngine;
    private double xPosition = 0;
    private TableViewScreen tableViewScreen = null;
    private Theme theme;
    private static final String CLOCK_FORMAT = "hh:mm:ss";
    private String searchString = null;
    /**
     * @param tableList
     *            contains list of all the tables displayed per module
     * @param tableViewScreen
     *            allows us to call TableViewScreen methods
     */
    public TableViewScreenUtil(List<Table> tableList, TableViewScreen tableViewScreen)
    {
        this.tableViewScreen = tableViewScreen;
        this.tableList = tableList;
        themeEngine = ThemeEngine.getInstance();
        this.themeEngine.addThemeEngineListener(this);
        theme = ThemeFactory.getDefaultTheme();
    }

    /**
     * @param searchString
     *            string to be searched in the table per module
     */
    public void tableViewSearch(String searchString)
    {
        // Kept so applyHighlightafterSort can run the same search again after the rows are
        // reordered.
        this.searchString = searchString;
        for (int j = 0; j < tableList.size(); j++)
        {
            Table table = tableList.get(j);
            if (!table.isDisposed())
            {
                // Built only once, with one row array per table sized by that table's row count;
                // applyHighlightafterSort sets it back to null so it is rebuilt.
                if (this.editors == null)
                {
                    // initialising the tableeditor array based on number of table per module and number of rows per table.
                    this.editors = new TableEditor[tableList.size()][];
                }
                if (this.editors[j] == null)
                {
                    this.editors[j] = new TableEditor[table.getItems().length];
                }
                for (int i = 0; i < table.getItems().length; i++)
                {
                    searchTableItems(searchString, j, table, i);
                }
            }
        }
    }
    /**
     * @param searchString
     *            string to be searched in the table per module
     * @param j
     *            index of the table in the list of tables across all the modules
     * @param table
     *            current table object to be searched for the string
     * @param i
     *            index of the TableItems in the current table
     */
    private void searchTableItems(String searchString, int j, Table table, int i)
    {
        String acronymColumn = table.getItem(i).getText(0);
        // An empty search gives -1 so all highlighting is removed; indexOf("") would otherwise
        // match at 0 on every row. Only the acronym is lowercased, so a search string containing
        // capitals never matches.
        int startIndex = searchString.isEmpty() ? -1 : acronymColumn.toLowerCase(Locale.ENGLISH).indexOf(searchString);
        // Each row's editor is created once and kept, so later searches reuse it.
        if (this.editors[j][i] == null)
        {
            this.editors[j][i] = new TableEditor(table);
            this.editors[j][i].grabHorizontal = true;
            this.editors[j][i].grabVertical = true;
        }
        StyledText styledText = (StyledText) this.editors[j][i].getEditor();
        // On no match, the overlay is disposed and detached so the item's own column 0 text shows
        // again.
        if (startIndex == -1)
        {
            if (null != styledText)
            {
                styledText.dispose();
                this.editors[j][i].setEditor(null, table.getItem(i), 0);
            }
        }
        else
        {
            setStyledtext(searchString, j, table, i, acronymColumn, startIndex, styledText);
        }
    }
    /**
     * @param searchString
     *            string to be searched in the table per module
     * @param j
     *            index of the table in the list of tables across all the modules
     * @param table
     *            current table object to be searched for the string
     * @param i
     *            index of the TableItems in the current table
     * @param acronymColumn
     *            String of columm 1 where the acronym resides
     * @param startIndex
     *            Position in the acronym column where the search string begins
     * @param styledText
     *            StyledText object of the table item current in the tableeditor object which has styled ranges information
     */
    private void setStyledtext(String searchString, int j, Table table, int i, String acronymColumn, int startIndex, StyledText styledText)
    {
        List<StyleRange> styleRanges = new ArrayList<StyleRange>();
        int sIndex = startIndex;
        StyledText styledTxt = styledText;
        // An overlay is created only when the row has none; otherwise the existing one gets new
        // ranges.
        if (styledTxt == null)
        {
            styledTxt = new StyledText(table, SWT.NONE);
            styledTxt.setText(acronymColumn);
            styledTxt.setFont(ThemeEngine.getInstance().getCustomFont(this.tableViewScreen, 14, SWT.NORMAL));
            styledTxt.setEditable(false);
            this.editors[j][i].setEditor(styledTxt, table.getItem(i), 0);
            // The overlay covers the cell, so clicks on it would not reach the table; mouseDown
            // selects the row and fires Selection itself.
            styledTxt.addMouseListener(new MouseListener()
            {
                @SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON", justification = "SIC_INNER_SHOULD_BE_STATIC_ANON")
                @Override
                public void mouseUp(MouseEvent me)
                {
                    //To do nothing on mouseup event
                }

                @Override
                public void mouseDown(MouseEvent me)
                {
                    table.setSelection(table.getItem(i));
                    table.notifyListeners(SWT.Selection, null);
                }

                @Override
                public void mouseDoubleClick(MouseEvent me)
                {
                    //To do nothing on mouse double click event
                }
            });
        }
        // Steps one past each hit, so overlapping hits are found too: "aa" in "aaa" gives ranges
        // at 0 and 1.
        while (sIndex != -1)
        {
            StyleRange styleRange = new StyleRange();
            styleRange.start = sIndex;
            styleRange.length = searchString.length();
            styleRange.background = this.themeEngine.getColor(ThemeColor.YELLOW);
            styleRange.font = ThemeEngine.getInstance().getCustomFont(this.tableViewScreen, 14, SWT.NORMAL);
            styleRanges.add(styleRange);
            sIndex = acronymColumn.toLowerCase(Locale.ENGLISH).indexOf(searchString, sIndex + 1);
        }
        styledTxt.setStyleRanges(styleRanges.toArray(new StyleRange[styleRanges.size()]));
        // Matches the overlay to the even-row striping; odd rows keep the overlay's default
        // background.
        if (i % 2 == 0)
        {
            styledTxt.setBackground(this.themeEngine.getColor(ThemeColor.TABLE_ROW_EVEN_BACKGROUND));
        }
    }

    /**
     * @param xIndicatorPosition
     *            horizontal position wrt to the plotter
     */
    public void setxPosition(double xIndicatorPosition)
    {
        this.xPosition = xIndicatorPosition;
    }

    /**
     * @param hmiSignalCommanded
     *            the signal that user trying to command
     */
    public void setCommandedModeState(HmiSignal hmiSignalCommanded, boolean intoMode)
    {
        // Set first, because getTableItem reads the command mode to choose the suffix.
        hmiSignalCommanded.setCommandButtonInCommandMode(intoMode);
        for (Table oneTable : this.tableList)
        {
            if (!oneTable.isDisposed())
            {
                for (int count = 0; count < oneTable.getItems().length; count++)
                {
                    TableItem item = oneTable.getItem(count);
                    if (item.getData() != null)
                    {
                        XyPlotSeries xyplotSeries = (XyPlotSeries) item.getData();
                        // Rows are matched by series title against the signal acronym; break stops
                        // at the first match within a table, but the other tables are still
                        // searched.
                        if (xyplotSeries.getTitle().equals(hmiSignalCommanded.getAcronym()))
                        {
                            getTableItem(hmiSignalCommanded, item, xyplotSeries);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * @param hmiSignalCommanded
     *            the signal that user trying to command
     * @param item
     *            current table item present in the current table
     * @param xyplotSeries
     *            series for the table object, to obtain unit (etc.) for displaying in the table
     */
    private void getTableItem(HmiSignal hmiSignalCommanded, TableItem item, XyPlotSeries xyplotSeries)
    {
        String acronym = hmiSignalCommanded.getAcronym();
        // Set special symbol indicating that a command button is "active" but not currently in command state
        // ASCII NUMBER SIGN: U+0023
        if (hmiSignalCommanded.getIOControlEnabled() && !hmiSignalCommanded.isCommandButtonInCommandMode())
        {
            acronym = acronym + " #";
        }
        // Set special symbol indicating that a command button is "active" AND currently in command state
        // ASCII EQUALS SIGN: U+003D
        else if (hmiSignalCommanded.getIOControlEnabled() && hmiSignalCommanded.isCommandButtonInCommandMode())
        {
            acronym = acronym + " =";
        }
        // The overlay hides the item's column 0 text, so the overlay text is updated as well as
        // the item.
        editTableItemText(acronym);
        item.setText(0, acronym);
        item.setText(1, hmiSignalCommanded.getMDLItem().getModule().getAcronym());
        displayValueandUnits(xyplotSeries, item);
        updateColors(item, hmiSignalCommanded);
    }
    /**
     * @param acronym
     *            modifying acronym column 0, if # is turned to = or vice versa.
     */
    private void editTableItemText(String acronym)
    {
        if (editors != null)
        {
            for (int j = 0; j < tableList.size(); j++)
            {
                Table table = tableList.get(j);
                if (!table.isDisposed())
                {
                    for (int i = 0; i < table.getItems().length; i++)
                    {
                        String text = table.getItem(i).getText();
                        // Strips every '#' and '=' but not the space before them, so "ABC #" and
                        // "ABC =" both reduce to "ABC " and match.
                        text = text.replaceAll("[#=]*", "");
                        String editedAcronym = acronym.replaceAll("[#=]*", "");
                        if (text.equals(editedAcronym))
                        {
                            StyledText styledText = (StyledText) editors[j][i].getEditor();
                            if (null != styledText)
                            {
                                // Saved before setText, because setText on a StyledText discards
                                // its style ranges; they are then applied again.
                                StyleRange[] style = styledText.getStyleRanges();
                                styledText.setText(acronym);
                                styledText.setStyleRanges(style);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * @param item
     *            current table item present in the current table
     * @param hmisignal
     *            each hmiSignal object will be mapped to each table item.
     */
    public void updateColors(TableItem item, HmiSignal hmisignal)
    {
        Variable variable = hmisignal.getAppVariable();

        // Trigger colouring applies only when trigger settings exist, their type is not NONE and
        // monitoring is enabled; otherwise normal or static-signal colours are used.
        if (hmisignal.getTriggerSettings() != null && (!(hmisignal.getTriggerSettings().getTriggerType() == RangeLimitsType.NONE))
                && variable.isTriggerMonitoringEnabled())
        {
            tableViewScreen.setTableViewScreenFont(ThemeEngine.getInstance().getCustomFont(this.tableViewScreen, 14, SWT.BOLD));

            if (variable instanceof FloatVariable)
            {
                // An empty row, the "---" placeholder or a missing range type cannot be tested, so
                // it is shown as out of range.
                if (item.getText().isEmpty() || item.getText(2).equals("---") || ((FloatVariable) variable).getRangeType() == null)
                {
                    setTriggeroutOfRangeColor(item);
                }
                else
                {
                    // The comma is swapped because Double.parseDouble accepts only '.': "12,5" is
                    // read as 12.5.
                    if (RangeLimitsHelper.isInTriggerRange(((FloatVariable) variable).getRangeType(), ((FloatVariable) variable).getUpperRangeLimit(), ((FloatVariable) variable).getLowerRangeLimit(),
                            parseDisplayedValue(item, (FloatVariable) variable))) //decimal comma from locale-specific formatting
                    {
                        setTriggerInRangeColor(item);
                    }
                    else
                    {
                        setTriggeroutOfRangeColor(item);
                    }
                }
            }
            else if (variable instanceof StateVariable)
            {
                // A StateVariable is in range only when it is monitored and its value is in the
                // trigger state.
                if (((StateVariable) variable).isTriggerMonitoringEnabled() && ((StateVariable) variable).isValueInTriggerState())
                {
                    setTriggerInRangeColor(item);
                }
                else
                {
                    setTriggeroutOfRangeColor(item);
                }
            }
        }
        else
        {
            if (hmisignal instanceof HmiStaticSignal)
            {
                setItemColorsStaticSignal(item, hmisignal);
            }
            else
            {
                item.setForeground(2, theme.getColor(ThemeItem.BLACK_COLOR));
                tableViewScreen.setTableViewScreenFont(ThemeEngine.getInstance().getCustomFont(this.tableViewScreen, 14, SWT.NORMAL));
                // The old font is disposed and replaced only when it differs from the screen font.
                if (!item.getFont().equals(tableViewScreen.getTableViewScreenFont()))
                {
                    disposeItemFont(item);
                    item.setFont(2, tableViewScreen.getTableViewScreenFont());
                    item.setFont(tableViewScreen.getTableViewScreenFont());
                }
            }
        }
    }
    /**
     * @param item
     *            current table item present in the current table
     * @param hmisignal
     *            each hmiSignal object will be mapped to each table item.
     */
    private void setItemColorsStaticSignal(TableItem item, HmiSignal hmisignal)
    {
        // Static signals get an orange black-text acronym cell and "FF" in the module column.
        item.setBackground(0, theme.getColor(ThemeItem.ORANGE_COLOR));
        item.setForeground(0, theme.getColor(ThemeItem.BLACK_COLOR));
        item.setText(1, "FF");
        tableViewScreen.setTableViewScreenFont(ThemeEngine.getInstance().getCustomFont(this.tableViewScreen, 14, SWT.NORMAL));
        if (!item.getFont().equals(tableViewScreen.getTableViewScreenFont()))
        {
            disposeItemFont(item);
            item.setFont(2, tableViewScreen.getTableViewScreenFont());
            item.setFont(tableViewScreen.getTableViewScreenFont());
        }
    }
    /**
     * @param item
     *            current table item present in the current table
     */
    private void setTriggerInRangeColor(TableItem item)
    {
        if (!item.getFont().equals(tableViewScreen.getTableViewScreenFont()))
        {
            disposeItemFont(item);
            item.setFont(2, tableViewScreen.getTableViewScreenFont());
            item.setFont(tableViewScreen.getTableViewScreenFont());
        }
        item.setForeground(2, theme.getColor(ThemeItem.WIDGET_DIG_VALUE_IN_TRIGGER_RANGE_BG_COLOR));
    }

    /**
     * @param item
     *            current table item present in the current table
     */
    private void setTriggeroutOfRangeColor(TableItem item)
    {
        if (!item.getFont().equals(tableViewScreen.getTableViewScreenFont()))
        {
            disposeItemFont(item);
            item.setFont(tableViewScreen.getTableViewScreenFont());
            item.setFont(2, tableViewScreen.getTableViewScreenFont());
        }
        item.setForeground(2, theme.getColor(ThemeItem.WIDGET_DIG_NOT_IN_TRIGGER_RANGE_BG_COLOR));
    }
    /**
     * @param xyplotSeries
     *            series for the table object, to obtain raw value, unit (etc.) for displaying in the table object
     * @param item
     *            current table item present in the current table
     */
    public void displayValueandUnits(XyPlotSeries xyplotSeries, TableItem item)
    {
        // "---" is the placeholder; column 2 is written only when both the axis provider and the
        // variable exist, otherwise it keeps its old text.
        String displayValue = "---";
        XyPlotAxisInformationProvider yAxisInformationProvider = xyplotSeries.getYAxisInformationProvider();
        if (yAxisInformationProvider != null)
        {
            Variable variable = xyplotSeries.getVariable();
            if (variable != null)
            {
                String valueOverrideString = variable.getValueOverrideString();
                // An override string takes precedence over any type-specific formatting.
                if (valueOverrideString != null)
                {
                    displayValue = valueOverrideString;
                }
                else if (variable instanceof FloatVariable)
                {
                    // Rescaled to the axis units before formatting, so the table shows the same
                    // units as the plot.
                    FloatVariable scaledVariable = WidgetHelper.rescaleUnits((FloatVariable) variable, yAxisInformationProvider.getUnitsLiteral(), yAxisInformationProvider.useNativeUnits());
                    displayValue = floatVariableToDisplayString(scaledVariable, yAxisInformationProvider, xyplotSeries, item);
                }
                else if (variable instanceof StateVariable)
                {
                    displayValue = stateVariableToDisplayString((StateVariable) variable, yAxisInformationProvider, xyplotSeries, item);
                }
                else if (variable instanceof StringVariable)
                {
                    displayValue = variable.toString();
                }
                item.setText(2, displayValue);
            }
        }
    }
    /**
     * @param floatVariable
     *            each xyseries per table item will have corresponding floatVariable object
     * @param yAxisInformationProvider
     *            y axis information like unit relative to each xyplot series
     * @param xyplotSeries
     *            series for the table object, to obtain unit (etc.) for displaying in the table
     * @param item
     *            current table item present in the current table
     */
    private String floatVariableToDisplayString(FloatVariable floatVariable, XyPlotAxisInformationProvider yAxisInformationProvider, XyPlotSeries xyplotSeries, TableItem item)
    {
        String stringValue = "---";
        String units = floatVariable.getUnits();
        if (floatVariable.isValueDefined())
        {
            // In playback the value comes from the data buffer at the indicator position, relative
            // to the trigger when the buffer has a trigger timestamp; with no point there the
            // result stays "---".
            if (tableViewScreen.isPlayback())
            {
                DataBuffer dataBuffer = xyplotSeries.getPreferredDataBuffer();
                XyPlotDataPoint lastPoint;
                if (null != dataBuffer.getTriggerTimestamp()) //Checking whether data buffer has trigger timestamp.
                {
                    lastPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
                }
                else
                {
                    lastPoint = dataBuffer.getLastPoint(xPosition);
                }
                if (lastPoint != null)
                {
                    double indicatorValue = lastPoint.getY();
                    stringValue = yAxisInformationProvider.valueToString(xyplotSeries, indicatorValue);
                }
            }
            else
            {
                /** Special case for fuel economy (DID 4196 with unit "mpg"):
                 *  the value is inverted so it is displayed in miles/gallon rather than gallons/mile.
                 */
                if (floatVariable.getName().equals("4196") && units.equals("mpg"))
                {
                    // For example, 0.04 becomes 1/0.04 = 25; a value of 0 gives a quotient of
                    // Infinity.
                    stringValue = yAxisInformationProvider.valueToString(xyplotSeries, 1 / floatVariable.getValue());
                }
                else if ("s".equalsIgnoreCase(units)) //displaying time in format hh:mm:ss for any signal which has unit equal to sec's (s).
                {
                    // The clock converter takes minutes: 90 s becomes 1.5.
                    double valueInMins = floatVariable.getValue() / 60; //converting sec's to mins
                    stringValue = DisplayClockTimeFormat.convertToStandardClockFormat(valueInMins);

                }
                else if ("min".equalsIgnoreCase(units)) //displaying time in format hh:mm:ss for any signal which has unit equal to min's
                {
                    stringValue = DisplayClockTimeFormat.convertToStandardClockFormat(floatVariable.getValue());
                }
                else
                {
                    stringValue = yAxisInformationProvider.valueToString(xyplotSeries, floatVariable.getValue());
                }
            }
            // Seconds and minutes are shown as a clock, so the unit column shows the format
            // instead of "s" or "min".
            if ("s".equalsIgnoreCase(units) || "min".equalsIgnoreCase(units))
            {
                units = CLOCK_FORMAT;
            }
            // The unit column is written only when the value is defined.
            item.setText(3, units);
        }
        return stringValue;
    }
    /**
     * @param stateVariable
     *            each xyseries per table item will have corresponding stateVariable object
     * @param yAxisInformationProvider
     *            y axis information like unit relative to each xyplot series
     * @param xyplotSeries
     *            series for the table object, to obtain unit (etc.) for displaying in the table
     * @param item
     *            current table item present in the current table
     */
    private String stateVariableToDisplayString(StateVariable stateVariable, XyPlotAxisInformationProvider yAxisInformationProvider, XyPlotSeries xyplotSeries, TableItem item)
    {
        String stringValue = "---";
        if (stateVariable.isValueDefined())
        {
            if (tableViewScreen.isPlayback())
            {
                DataBuffer dataBuffer = xyplotSeries.getPreferredDataBuffer();
                XyPlotDataPoint lastPoint;
                if (null != dataBuffer.getTriggerTimestamp()) //Checking whether data buffer has trigger timestamp
                {
                    lastPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
                }
                else
                {
                    lastPoint = dataBuffer.getLastPoint(xPosition);
                }
                if (lastPoint != null)
                {
                    double indicatorValue = lastPoint.getY();
                    stringValue = yAxisInformationProvider.valueToString(xyplotSeries, indicatorValue);
                }
            }
            else
            {
                stringValue = yAxisInformationProvider.valueToString(xyplotSeries, stateVariable.getValue());
            }
            // State values have no unit, so the column is cleared.
            item.setText(3, "");
        }
        return stringValue;
    }

    /**
     * Theme changes are ignored; the listener is registered in the constructor and removed in
     * cleanupObjects.
     */
    @Override
    public void themeChanged(ThemeEngineEvent e)
    {
    }

    /**
     * @param tableList
     *            contains list of all the tables displayed per module , after sorting
     */
    protected void applyHighlightafterSort(List<Table> tableList)
    {
        // Editors are indexed by the old row positions, so the overlays and editors are disposed before the
        // editor array is rebuilt for the sorted rows.
        for (int j = 0; j < tableList.size(); j++)
        {
            Table table = tableList.get(j);
            if (!table.isDisposed())
            {
                for (int i = 0; i < table.getItems().length; i++)
                {
                    StyledText styledText = (StyledText) this.editors[j][i].getEditor();
                    if (null != styledText)
                    {
                        styledText.dispose();
                    }
                    this.editors[j][i].dispose();
                }
            }
        }
        this.editors = null;
        this.tableList = tableList;
        // Runs the stored search again so the highlighting follows the new row order.
        tableViewSearch(this.searchString);
    }
    /**
     * @return the table editors used for search highlighting, or null if none were created
     */
    protected TableEditor[][] getEditors()
    {
        return this.editors;
    }

    /**
     * Free Objects
     */
    public void cleanupObjects()
    {
        tableViewScreen = null;
        // The engine is a singleton, so without this call it keeps a reference to this object.
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * Each row's font is made by getCustomFont for that row alone, so the old one is disposed when
     * it is replaced. A row without a font of its own returns the table's font, which is shared and
     * stays.
     * 
     * @param item
     *            current table item present in the current table
     */
    private void disposeItemFont(TableItem item)
    {
        if (!item.getFont().equals(item.getParent().getFont()))
        {
            item.getFont().dispose();
        }
    }

    /**
     * @param item
     *            current table item present in the current table
     * @param variable
     *            float variable shown in the row
     * @return the number shown in column 2, or the variable's value when that text is not a plain number
     */
    private double parseDisplayedValue(TableItem item, FloatVariable variable)
    {
        try
        {
            return Double.parseDouble(item.getText(2).replace(",", "."));
        }
        catch (NumberFormatException e)
        {
            return variable.getValue();
        }
    }
}
