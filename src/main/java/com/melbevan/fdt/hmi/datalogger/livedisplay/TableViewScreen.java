package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represent table view panel in live data tab. A tail of value table
 * entries representing the acronyms of the currently selected signals will be built
 * conditional on the number of data "items" added. HMI Acronyms will be tied to their
 * value and, if applicable, a command mode indicator next to the acronym.
 */
public class TableViewScreen extends CommonWidgetContainer  implements ThemeEngineListener, Listener {

	/**
	 * Log instance for logging information.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(TableViewScreen.class);
	/**
	 * The reference of ScrolledComposite which holds 2 tables.
	 */
	private ScrolledComposite mainComposite;

	/**
	 * The theme interface reference, for retrieving the fonts.
	 */
	private Theme theme;
	/**
	 * Theme engine object created using the Theme engine factory.
	 */
	private ThemeEngine themeEngine;
	/**
	 * Reference of List of Tables, this list will hold at most 2 tables for columns displayed.
	 */
	private List<Table> tableList = new ArrayList<Table>();
	/**
	 * The reference of Composite of 2 tables, which will be assigned as main content of scroller composite.
	 */
	private Composite tableComposite;
	/**
	 * The reference of composite which holds the 2 headers of tables.
	 */
	private Composite headerComposite;
	/**
	 * Reference of List of Tables being used for Headers, this list will hold at most 2 tables for use as headers.
	 */
	private List<Table> headerList = new ArrayList<Table>();

    /**
     * The reference to know where users want the screen to be displayed whether in live mode or not.
     */
    private boolean isPlaybackScreen;
   
    /**
   	 * The Screen font
   	 */
    private Font font = null;

    /**
     * The CommonLiveDisplayScreen Object
     */
    private CommonLiveDisplayScreen commonLiveDisplayScreen;
    /**
     * The reference of TableViewScreenUtil class
     */
    private TableViewScreenUtil tableViewScreenUtil = null;
    /**
     * The reference of TableViewScreenHelper class, helps in adding values in table.
     */
    private TableViewScreenHelper tableViewScreenHelper = null;

   /**
   	 * The TableViewScreen class user-defined constructor.
   	 * 
   	 * @param parent is Composite to hold this class.
   	 * @param style is int value indicates style.
   	 * @param isPlaybackScreen is boolean value to identify whether it is for live mode or playback mode.
     * @param commonLiveDisplayScreen is CommonLiveDisplayScreen object
   	 */
    public TableViewScreen(Composite parent, int style, boolean isPlaybackScreen, CommonLiveDisplayScreen commonLiveDisplayScreen) {
        super(parent, style, isPlaybackScreen);
        this.commonLiveDisplayScreen = commonLiveDisplayScreen;
        this.isPlaybackScreen = isPlaybackScreen;

        theme = ThemeFactory.getDefaultTheme();
        themeEngine = ThemeEngine.getInstance();
        // This listener is registered here and removed again in widgetDisposed.
        themeEngine.addThemeEngineListener(this);

        //new header composite for holding 2 tables(groups), this will be placed above main, scrolled composite.
        headerComposite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// Equal-width columns give each header table the same half of the width as the table below
		// it.
		gridLayout.makeColumnsEqualWidth = true;
		headerComposite.setLayout(gridLayout);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
		gd1.horizontalAlignment = GridData.FILL;
		headerComposite.setLayoutData(gd1);

        //The Scrollcompasite is created so that when the width or the height get reduced it automatically scrolls down
        mainComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        mainComposite.setExpandHorizontal(true);
        mainComposite.setExpandVertical(true);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        mainComposite.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        mainComposite.setLayout(gridLayout);

        //container or table parent is created and added in the scrollcomposite
        tableComposite = new Composite(mainComposite, SWT.NONE);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		tableComposite.setLayoutData(gd);
	    tableComposite.setVisible(true);

        //gridLayout is set to table parent
        gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.makeColumnsEqualWidth = true;
        tableComposite.setLayout(gridLayout);
        
        //ControlListener is added if the composite is resized
        mainComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e){

                Rectangle r = mainComposite.getClientArea();
                // The minimum size is the first table's row count times its row height. This lets
                // the scrolled composite scroll once the rows exceed the viewport. It is skipped
                // while there is no table, the table is disposed, or it has no rows.
                if(tableList.size() != 0 && !tableList.get(0).isDisposed() && tableList.get(0).getItems().length>0)
        			mainComposite.setMinSize(tableComposite.computeSize(r.width, tableList.get(0)
        					.getItemCount()*tableList.get(0).getItemHeight()));
        		// Column widths are set before pack and layout so that the packed sizes use the
        		// new widths. Headers are packed last, after they have copied the table widths.
        		resizeTableColumns();
        		tableComposite.pack();
        		tableComposite.layout();
        		mainComposite.layout();
        		headerComposite.pack();
        		headerComposite.layout();
            }
        });
        
        //dispose listener is added and handling
        addDisposeListener (new DisposeListener() {
    		public void widgetDisposed(DisposeEvent e) {
    			TableViewScreen.this.widgetDisposed(e);
    		}
    	});

        //object of TableViewScreenUtil is created here
        tableViewScreenUtil = new TableViewScreenUtil(tableList, this);

        //object of TableViewScreenHelper is created here
        tableViewScreenHelper = new TableViewScreenHelper(this, commonLiveDisplayScreen, 
        		mainComposite, headerComposite, tableComposite, tableList, headerList);
        // The util is handed to the helper only after both objects exist.
        tableViewScreenHelper.setTableViewScreenUtil(tableViewScreenUtil);
    }

   	/**
   	 * The function resizes the columns of both tables, 
   	 * and sets up the header.
   	 */
    protected void resizeTableColumns(){

    	for(Table table : tableList){
    		if(!table.isDisposed()){
    			// Each table gets half the screen width because the table composite lays out two
    			// equal-width columns.
    			int tableWidth = getClientArea().width/2;
	    		
	    		// The four column widths come from fixed divisors. For a 450 px table: 450/3.5 =
	    		// 128, 450/7.5 = 60, (int)(450/4.5)*2 = 200, 450/7.5 = 60. The total is 448, so
	    		// truncation leaves a few pixels unused.
	    		table.getColumn(0).setWidth((int)((tableWidth)/3.5));
	    		table.getColumn(1).setWidth((int)((tableWidth)/7.5));
	    		table.getColumn(2).setWidth((int)((tableWidth)/4.5)*2);
	    		table.getColumn(3).setWidth((int)((tableWidth)/7.5)); 
	    		table.pack();
	    		table.layout();
    		}
    	}
    	
    	if(headerList.size() != 0 && !headerList.get(0).isDisposed()){
		   	//Header setups. Number of columns in header matches the corresponding columns in tables. 
			headerList.get(0).getColumn(0).setWidth(tableList.get(0).getColumn(0).getWidth());
			headerList.get(0).getColumn(1).setWidth(tableList.get(0).getColumn(1).getWidth());
			headerList.get(0).getColumn(2).setWidth(tableList.get(0).getColumn(2).getWidth());
			if(headerList.size() > 1){
				headerList.get(1).getColumn(0).setWidth(tableList.get(1).getColumn(0).getWidth());
				headerList.get(1).getColumn(1).setWidth(tableList.get(1).getColumn(1).getWidth());
				headerList.get(1).getColumn(2).setWidth(tableList.get(1).getColumn(2).getWidth());
			}

			int itemHeight = tableList.get(0).getItemHeight();
			// Keeps one row back from the rows that fit the visible height. For example, a 300 px
			// client area with 20 px rows gives 300/20 - 1 = 14. More than 14 rows means a
			// vertical scrollbar is assumed.
			int visibleCount = (getClientArea().height/itemHeight) - 1;

			//Header setups. Number of columns in header matches the corresponding columns in tables.
			if(visibleCount < tableList.get(0).getItemCount()){
				// This fixed 12 px is subtracted from the header's last column so the header stays
				// aligned with the table when the scrollbar takes up width.
				int scrollbarWidth = 12;
				//Leaves room for the scrollbar when the table rows exceed the client area.
				headerList.get(0).getColumn(3).setWidth(tableList.get(0).getColumn(3).getWidth() - scrollbarWidth);
		    	if(headerList.size() > 1){
		    		headerList.get(1).getColumn(3).setWidth(tableList.get(1).getColumn(3).getWidth() - scrollbarWidth);
		    	}
			}else{
				headerList.get(0).getColumn(3).setWidth(tableList.get(0).getColumn(3).getWidth());
		    	if(headerList.size() > 1){
		    		headerList.get(1).getColumn(3).setWidth(tableList.get(1).getColumn(3).getWidth());
		    	}
			}
		}
    }

    /**
   	 * If the table is removed from UI, it has to be explicitly removed
   	 * It will free the memory and removes the listeners 
   	 *@param e DisposeEvent object.
   	 */
    protected void widgetDisposed(DisposeEvent e) {
		//Unregistering the theme changed listener
		themeEngine.removeThemeEngineListener(this);

		// After cleanup the util is set to null, so a repeated dispose skips it.
		if (tableViewScreenUtil != null) {
	        tableViewScreenUtil.cleanupObjects();
	        tableViewScreenUtil = null;
		}

		// The screen disposes whatever font was stored through setTableViewScreenFont. A font
		// passed there must not be used elsewhere after this screen is disposed.
		if (font != null) {
			font.dispose();
		}
		tableComposite.dispose();
		mainComposite.dispose();
		headerComposite.dispose();
    }

    /**
   	 * Theme changes are not handled by this screen.
   	 * @param themeEngineEvent a ThemeEngineEvent
   	 */
 	@Override
	public void themeChanged(ThemeEngineEvent themeEngineEvent) {
    }

    /**
	 * This method updates the values in table.
	 */
	private void addValuesInTable(){
		for(Table oneTable : tableList){
			if(oneTable.isDisposed())
				continue;
			for(int count = 0; count < oneTable.getItems().length; count ++){
				TableItem item = oneTable.getItem(count);
				// Rows with no attached series are left unchanged.
				if(item.getData() != null){
					XyPlotSeries xyplotSeries = (XyPlotSeries)item.getData();
					// Holds the lock of the helper's signal collection while the signal is read
					// and the row is written.
					synchronized(tableViewScreenHelper.getHmiSignals()){
						HmiSignal hmiSignal = (HmiSignal)xyplotSeries
									.getCustomData("com.melbevan.fdt.hmi.tools.common.HmiSignal");
						String acronym = hmiSignal.getAcronym();
					    // With IO control enabled, " #" marks a signal not in command mode and "
					    // =" marks one in command mode. With IO control disabled there is no
					    // suffix.
					    if (hmiSignal.getIOControlEnabled() && !hmiSignal.isCommandButtonInCommandMode()) {
							acronym += " #";
						} else if (hmiSignal.getIOControlEnabled() && hmiSignal.isCommandButtonInCommandMode()) {
							acronym += " =";
						}
					    item.setText(0, acronym);
					    item.setText(1, hmiSignal.getMDLItem().getModule().getAcronym());
					    tableViewScreenUtil.displayValueandUnits(xyplotSeries, item);
						tableViewScreenUtil.updateColors(item, hmiSignal);

					}
				}
			}
		}
	}

    /**
	 * Clean up of Table List and Table Header List is performed from this API.
	 */
	public void disposeTables() {
		for (Table table : tableList) {
			if (!table.isDisposed()) {
				table.removeAll();
				table.dispose();
			}
		}
		for (Table table : headerList) {
			if (!table.isDisposed()) {
				table.removeAll();
				table.dispose();
			}
		}

		// The lists are cleared in place because the same list instances were handed to the util
		// and the helper. Reassigning them would leave those objects holding stale lists.
		tableList.clear();
		headerList.clear();
		// The helper gets a new empty series list, so getXyPlotSeriesList reports no series for
		// the removed tables.
		tableViewScreenHelper.setXyPlotSeriesList(new ArrayList<>());
	}

    /**
	 * Performing clean up of images.
	 */
	public void disposeImages() {
		if (tableViewScreenHelper != null) {
			tableViewScreenHelper.getDownImage().dispose();
			tableViewScreenHelper.getUpImage().dispose();
		}
	}

    /**
	 * This method performs the clean of TableViewScreenHelper class objects.
	 */
	public void disposeObjects() {
		tableViewScreenHelper.cleanupObjects();
		// After this call getXyPlotSeriesList returns an empty list, and disposeImages does
		// nothing.
		tableViewScreenHelper = null;
	}

    /**
	 * This method updates the graph data
	 * @see com.melbevan.fdt.hmi.datalogger.livedisplay.CommonWidgetContainer#updateWidgetData
	 * (com.melbevan.fdt.hmi.tools.common.HmiSignal)
	 */
	@Override
	public void updateWidgetData(HmiSignal targetHmiSignal) {
		for(int count = 0; count < getXyPlotSeriesList().size(); count ++){
			XyPlotSeries xyPlotSeries = getXyPlotSeriesList().get(count);
			HmiSignal signal = (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
			// Series are matched by MDL item, and only the first match is handled. The loop stops
			// even when the value is undefined and nothing is refreshed.
			if(signal.getMDLItem().equals(targetHmiSignal.getMDLItem())){
				Variable hmiVariable = signal.getAppVariable();
				if (hmiVariable != null && hmiVariable.isValueDefined()){
					long timestampMicroSeconds = signal.getTimestampMicroSeconds();
					// The stream timestamp is converted to device time before the series is
					// refreshed.
					long deviceTimestampMicroSeconds = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(
								timestampMicroSeconds);
					xyPlotSeries.refreshSeries(deviceTimestampMicroSeconds, true);
				}
				break;
			}
		}
    }

	@Override
	/**
	 * This method updates the values of table.
	 */
	public void updateWidgetsView() {
		addValuesInTable();
	}

    /**
	 * This method is not implemented.
	 */
	@Override
	public void updateWidgetDataMetaDataEvent(HmiSignal targetHmiSignal, SignalsInCommandedMode signalsInCommandedMode,
	long timeStamp) {
     }

	 /**
	  * Get XYPlotSeries list
	  * @see com.melbevan.fdt.hmi.datalogger.livedisplay.CommonWidgetContainer#getXyPlotSeriesList()
	  */
	 @Override
	 public List<XyPlotSeries> getXyPlotSeriesList() {
		 if (tableViewScreenHelper != null) {
			 return tableViewScreenHelper.getXyPlotSeriesList();
		 }
		 // A new list is returned on each call, so adding to it changes nothing in the screen.
		 return new ArrayList<XyPlotSeries>();
	 }

    /**
	 * This method is not implemented
	 * @see com.melbevan.fdt.hmi.datalogger.livedisplay.CommonWidgetContainer#invalidateWidgets()
	 */
    @Override
    public void invalidateWidgets() {
	}

    /**
	 * Gets the reference of Screen font
	 * @return the reference Screen font
	 */
	public Font getTableViewScreenFont() {
		return font;
	}

    /**
	 * Sets the reference of Screen font
	 * @param font to set the reference
	 */
	public void setTableViewScreenFont(Font font) {
		this.font = font;
	}

    /**
	 * Gets the reference of TableViewScreenUtil class
	 * @return tableViewScreenUtil
	 */
	public TableViewScreenUtil getTableViewScreenUtil() {
		return tableViewScreenUtil;
	}

    /**
	 * Gets the reference of TableViewScreenHelper class
	 * @return tableViewScreenHelper
	 */
	public TableViewScreenHelper getTableViewScreenHelper() {
		return tableViewScreenHelper;
	}

	@Override
	public void invalidateInstrumentationWidgets() {}

	public void handleEvent(Event event) {
	}

}
