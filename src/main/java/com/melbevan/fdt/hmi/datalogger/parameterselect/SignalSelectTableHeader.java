package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container of custom column headers for use in a SignalSelectTable.
 *
 */
public class SignalSelectTableHeader extends Composite implements ThemeEngineListener
{
	private static final transient Logger LOG = LoggerFactory.getLogger(SignalSelectTableHeader.class);

	private ThemeEngine themeEngine = null;

	private SignalSelectTable tableWidget;

	private List<SignalSelectTableColumn> columns = new ArrayList<SignalSelectTableColumn>();

	/**
	 * Constructor
	 * @param parent The parent container.
	 * @param style The style.
	 * @param tableWidget The table this header belongs to.
	 */
	public SignalSelectTableHeader(final Composite parent, final int style, SignalSelectTable tableWidget)
	{
		super(parent, style);
		// register with the theme engine
		themeEngine = ThemeEngine.getInstance();
		themeEngine.addThemeEngineListener(this);
		setBackground(themeEngine.getColor(ThemeColor.TABLE_BACKGROUND));

		this.tableWidget = tableWidget;

		// With no margins or spacing, the columns sit edge to edge at the widths set through
		// setWidth. With fill, every column takes the full row height.
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginLeft = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginBottom = 0;
		rowLayout.spacing = 0;
		rowLayout.wrap = false;
		rowLayout.fill = true;
		setLayout(rowLayout);

		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(final DisposeEvent e)
			{
				SignalSelectTableHeader.this.widgetDisposed(e);
			}
		});
	}

	/**
	 * Unregistering stops the shared theme engine from calling a disposed header.
	 */
	private void widgetDisposed(final DisposeEvent e)
	{
		// unreg with the theme engine
		themeEngine.removeThemeEngineListener(this);
	}

	/**
	 * Add a column to the table header that contains a text label.
	 * @param title The text label.
	 * @param listener The column selection listener to call when this column is clicked, or null if no handler is desired.
	 * @return The column widget added to the header.
	 */
	public SignalSelectTableColumn addTitleColumn(final String title, final SelectionListener listener)
	{
		// Each column takes the table type from the owning table at the moment it is added.
		SignalSelectTableColumn column = new SignalSelectTableColumn(this, SWT.NONE, false, tableWidget.getTabletype());
		column.setText(title);
		column.setLayoutData(new RowData());
		column.addListener(listener);
		columns.add(column);
		return column;
	}

	/**
	 * Add a column to the table header that contains a checkbox state.
	 * @param listener The column select listener to call when this column is clicked, or null if no handler is desired.
	 * @return The column widget added to the header.
	 */
	public SignalSelectTableColumn addCheckboxColumn(final SelectionListener listener)
	{
		SignalSelectTableColumn column = new SignalSelectTableColumn(this, SWT.NONE, true, tableWidget.getTabletype());
		column.setLayoutData(new RowData());
		column.addListener(listener);
		columns.add(column);
		return column;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed){
		int height = 0;
		for (Iterator<SignalSelectTableColumn> itr = columns.iterator(); itr.hasNext();){
			SignalSelectTableColumn column = itr.next();
			// The header is as tall as its tallest column, and that height is passed to the
			// superclass as the height hint.
			int columnHeight = column.computeSize(wHint, hHint).y;
			height = Math.max(height, columnHeight);
		}
		return super.computeSize(wHint, height, changed);
	}

	/**
	 * Select all CheckBox.
	 * @param isChecked boolean value
	 */
	public void selectAllCheckBox(boolean isChecked){
		// The clicked column has already flipped its own state; the table applies the selection to
		// its rows.
		tableWidget.selectAllCheckBox(isChecked);
	}
	/**
	 * State of all the check button in the signal selection view.
	 * @param state boolean value
	 */
	public void setCheckBoxState(boolean state) {
		for(final SignalSelectTableColumn column : columns) {
			if(column.isCheckbox()){
				column.setSelectionState(state);
			}
		}
	}
	
	/**
	 * Fade state of all the check button in the signal selection view.
	 * @param state boolean value
	 */

	public void setCheckBoxfadeState(boolean state) {
		for(final SignalSelectTableColumn column : columns) {
			if(column.isCheckbox()){
				column.setFadeState(state);
			}
		}
	}
	
	/**
	 * get Fade state of all the checkbox in table.
	 * @return boolean 
	 */
	public boolean getCheckBoxfadeState() {
		// This returns the fade state of the last checkbox column, or false when there is no
		// checkbox column.
		boolean fadeState=false;
		for(final SignalSelectTableColumn column : columns) {
			if(column.isCheckbox()){
				 fadeState = column.getFadeState();
			}
		}
		return fadeState;
	}
	
	
	public void themeChanged(ThemeEngineEvent e){
		setBackground(themeEngine.getColor(ThemeColor.TABLE_BACKGROUND));
		// mark all descendants as needing layout update
		getParent().layout(true, true);
	}

	public void updateHeaderSort(SignalSelectTableColumn selectedColumn, int sortDirection) {
		for (Iterator<SignalSelectTableColumn> itr = columns.iterator(); itr.hasNext();){
			SignalSelectTableColumn column = itr.next();
			// Columns are compared by identity, and every other column is reset to unsorted.
			// Passing null unsorts all columns.
			if (selectedColumn != column) {
				column.unsortColumn();
			} else {
				column.sortColumn(sortDirection);
			}
		}
	}
}
