/*
 * Shows a list of signals in one or two side-by-side SWT tables, each under its own header table,
 * with a value, unit, row colour and hover tooltip for every signal. addTables sorts the caller's
 * list and loads static-signal values into a shared map. It then splits the list by size into one
 * or two tables, storing each table's slice as that table's data, and displayDataInTable fills
 * rows from that data. Result, negative, no-response and no-FDSP maps are static, shared by every
 * instance, and replaced from outside through static setters keyed "acronym-hexNodeAddress". The
 * later update, playback and sort paths all find rows by the signal stored in each item, so
 * addTables must run before them.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.RDDidUnitChangeHelper;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator.ComparatorField;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite owning a header strip above a vertically scrolling area; the header strip and the
 * table area each use a two-column grid so that header i sits over table i.
 */
public class RDTableViewScreen extends Composite implements ThemeEngineListener, Listener {
	
	private static final Logger LOG = LoggerFactory.getLogger(TableViewScreen.class);
	  private ScrolledComposite mainComposite;
	  private Theme theme;
	  private List<HmiSignal> hmiSignals;
	  private ThemeEngine themeEngine;
	  private List<Table> tableList=new ArrayList<Table>();
	  /**
	   * Result map keyed "acronym-hexNodeAddress"; static, so one setSignalsValue call changes
	   * what every screen instance shows on its next redisplay.
	   */
	  private static  Map<String,RDDidData> hmiSignalsMap=new HashMap<String,RDDidData>();
	  private Image imgupArrow;
	  private Image imgdownArrow;
	  /**
	   * Sort direction per sortable header column; both start at SWT.DOWN, so the first click on
	   * either column toggles it to SWT.UP and sorts ascending.
	   */
	  private int AcronymCol_n = SWT.DOWN;
	  private int ModuleCol_n = SWT.DOWN;
	  private Composite tableComposite;
	  private Composite headerComposite;
	  /**
	   * Most recently created header table; addTable overwrites it, so headerList is the way to
	   * reach earlier headers.
	   */
	  private Table tableheader;
	  /**
	   * Header tables in creation order, parallel to tableList: addTable always adds one of each,
	   * so both lists have the same size.
	   */
	  private List<Table> headerList=new ArrayList<Table>();
	  private static String time;
	  /**
	   * Size thresholds used by signalCount, addTable and setDatainTableafterSort: up to 25
	   * signals use one table, 26 to 50 split as 25 plus the rest, and above 50 split in halves.
	   */
	  private static final int SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL = 50;
	  private static final int SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL = 25;
	  /**
	   * Field used for the initial sort in signalCount; sortSignals changes it when a header
	   * column is clicked, so a later addTables keeps the last chosen field.
	   */
	  private ComparatorField comparatorField=ComparatorField.ACRONYM;
	  /**
	   * Status maps with the same key format as hmiSignalsMap; getTableItemIndex checks
	   * no-response, then negative, then no-FDSP to pick row colours.
	   */
	  private static  Map<String,RDDidData> hmiNegativeSignalsMap=new HashMap<String,RDDidData>();
	  private static  Map<String,RDDidData> hmiNoResponseMap = new HashMap<String,RDDidData>();
	  /**
	   * Tooltip shell currently shown, if any; displayTooltip replaces it and handleTableListener
	   * disposes it and resets this and label to null.
	   */
	  private Shell tip = null;
	  private static final String CLOCK_FORMAT="hh:mm:ss";
	  private Label label = null ;
	  /**
	   * X-axis position set by setxPosition and used by variableToDisplayString to choose which
	   * recorded point to show.
	   */
	  private double xPosition=0.0;
	  /**
	   * Scratch lists for rearrangeHmiSignals; rearrangeSignals clears both after each use so the
	   * next partition starts empty.
	   */
	  private List<HmiSignal> supportedPidList=new ArrayList<HmiSignal>();
	  private List<HmiSignal> unsupportedPidList=new ArrayList<HmiSignal>();
	  private List<HmiSignal> allSignals=new ArrayList<HmiSignal>();
	  private static  Map<String,RDDidData> hmiNoFDSPResponseMap = new HashMap<String,RDDidData>();
	  /**
	   * Formatted value of each static signal keyed by acronym only, filled by
	   * setHmiStaticSignalMap and cleared when any instance is disposed.
	   */
	  private static  Map<String,String> hmiStaticSignalsMap = new HashMap<String,String>();
	  
	
	/**
	 * Builds the header composite and the scrolled composite below it, with the table composite as
	 * the scrolled content. Both the header and table composites use two equal columns, so up to
	 * two tables and two headers line up side by side.
	 */
	public RDTableViewScreen(Composite parent, int style){
		
		super(parent, style);
		theme= ThemeFactory.getDefaultTheme();
		themeEngine = ThemeEngine.getInstance();
		// Removed again in widgetDisposed through the dispose listener below; without it the
		// engine would keep a reference to a disposed screen.
		themeEngine.addThemeEngineListener(this);
	    this.headerComposite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.makeColumnsEqualWidth=true;
		headerComposite.setLayout(gridLayout);
		GridData gd1 = new GridData();
		gd1.grabExcessHorizontalSpace = true;
		gd1.horizontalAlignment = SWT.FILL;
		headerComposite.setLayoutData(gd1);
	    // Only a vertical bar; expanding in both directions makes the content fill the width while
	    // setMinSize decides when the vertical bar appears.
	    mainComposite=new ScrolledComposite(this, SWT.V_SCROLL);
		mainComposite.setExpandHorizontal(true);
	    mainComposite.setExpandVertical(true);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		mainComposite.setLayoutData(gd);
	    gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		mainComposite.setLayout(gridLayout);
		tableComposite=new Composite(mainComposite,SWT.NONE);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		tableComposite.setLayoutData(gd);
		tableComposite.setVisible(true);
		gridLayout = new GridLayout();
 		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing=0;
		gridLayout.makeColumnsEqualWidth=true;
		tableComposite.setLayout(gridLayout);
	    // On resize, the minimum content height is set to the first table's rows times the row
	    // height so the scrollbar covers every row. For example, 27 rows of 20 pixels give a
	    // minimum height of 540. Columns are then resized and both areas laid out again.
	    mainComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e)
			{
				Rectangle r = mainComposite.getClientArea();
				// Skips the min-size update before any table exists, after disposeTables has
				// disposed the tables, or when the first table has no rows.
				if(tableList.size()!=0)
				{
					if(!tableList.get(0).isDisposed())
					{
						if(tableList.get(0).getItems().length>0)
						{
							mainComposite.setMinSize(tableComposite.computeSize (r.width,tableList.get(0).getItemCount()*tableList.get(0).getItemHeight()));
						}
					}
				}
				resizeTableColumns();
				tableComposite.pack();
				tableComposite.layout();
				mainComposite.layout();
				headerComposite.pack();
				headerComposite.layout();
			}
	    });
	    // Sort indicator images; setDatainTableafterSort swaps between them by comparing the
	    // column's current image with imgupArrow.
	    imgupArrow=ScaledImage.createDpiScaledImage("fdt-sort-up.png");
	    imgdownArrow=ScaledImage.createDpiScaledImage("fdt-sort-down.png");
	    addDisposeListener(new DisposeListener(){

	    	@Override
	        public void widgetDisposed(DisposeEvent e) {
				RDTableViewScreen.this.widgetDisposed(e);
		
	         }
		   });
	   
	  }
	
      /**
       * Entry point for showing a signal list: builds the tables, makes the table composite the
       * scrolled content, and then makes the first header's acronym and module columns clickable
       * for sorting.
       */
      @SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
      public void addTables(List<HmiSignal> hmiSignals){
    	  signalCount(hmiSignals);
    	  // Must come before checkHeaderListIsDisposed, which sizes the scrolled area from the
    	  // content's computed size.
    	  mainComposite.setContent(tableComposite);
		  SelectionListener sortListener = new SelectionAdapter() {
			  @Override
			  public void widgetSelected(SelectionEvent e) {
			  
				  TableColumn column=(TableColumn)e.widget;
				  sortTable(column);
		      }

		     };
		     checkHeaderListIsDisposed(sortListener);
	  
}
	
	/**
	 * Only the first header's first two columns get arrows and the sort listener, yet a sort
	 * re-splits the signals across both tables. Calling this with an empty headerList throws, but
	 * signalCount always creates at least one header.
	 */
	private void checkHeaderListIsDisposed(SelectionListener sortListener) {
		if(!headerList.get(0).isDisposed()){
				     headerList.get(0).getColumn(0).setImage(imgdownArrow);
				     headerList.get(0).getColumn(0).addSelectionListener(sortListener);
				     headerList.get(0).getColumn(1).setImage(imgdownArrow);
				     headerList.get(0).getColumn(1).addSelectionListener(sortListener);
				     Rectangle r = mainComposite.getClientArea();
				     mainComposite.setMinSize(tableComposite.computeSize (r.width, (tableList.get(0).getItemCount()*25)));
				     tableList.get(0).addListener (SWT.MouseHover, this);
		             tableList.get(0).addListener (SWT.MouseMove, this);
		             if(tableList.size()>1){
				           tableList.get(1).addListener (SWT.MouseHover, this);
		                   tableList.get(1).addListener (SWT.MouseMove, this);
		             	}
	         }
				// Header and scrolled areas are laid out and packed even when the first header is
				// already disposed.
				headerComposite.layout();
				headerComposite.pack();
   	            mainComposite.layout();
			    mainComposite.pack();
			    tableList.get(0).addListener (SWT.MouseHover, this);
	            tableList.get(0).addListener (SWT.MouseMove, this);
	            if(tableList.size()>1){
	         	   tableList.get(1).addListener (SWT.MouseHover, this);
	               tableList.get(1).addListener (SWT.MouseMove, this);
           }
      }

	/**
	 * Sorts the list and picks the table split from its size. For 10 signals it builds one table
	 * of 10, and for 40 signals it builds 25 plus 15. For 51 signals ceil(25.5) = 26, giving 26
	 * plus 25. An empty list falls to the last branch and gets two empty tables.
	 */
	private void signalCount(List<HmiSignal> hmiSignals) {
		
		// Sorts the caller's list in place, and that same list is kept as hmiSignals, so the
		// caller sees the new order.
		Collections.sort(hmiSignals, new HmiSignalComparator(comparatorField));
		// Static values must be in the map before addTable fills rows, because setValueAndUnits
		// reads them during displayDataInTable.
		List<HmiStaticSignal> hMiStaticSignals = LiveDisplayHelper.getStaticSignals(false);
		setHmiStaticSignalMap(hMiStaticSignals);
		// Table data are subList views of this list; by the List contract they become invalid
		// after the list is structurally changed, so setDatainTableafterSort assigns fresh views
		// after rearranging.
		this.hmiSignals = hmiSignals;
	  
		if(!hmiSignals.isEmpty()&&!(hmiSignals.size() > SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL)){
      	   addTable(hmiSignals);
      }else if(!hmiSignals.isEmpty()&&hmiSignals.size() >SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL 
               &&!(hmiSignals.size() > SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL)){
    	  addTable(hmiSignals.subList(0, SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL));
    	  addTable(hmiSignals.subList(SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL, hmiSignals.size()));
      }else{
    	 // Float division and ceil give the first table the larger half when the count is odd.
    	 double roundOffSignalCount = Math.ceil(hmiSignals.size()/2.0f);
    	 addTable(hmiSignals.subList(0,(int) roundOffSignalCount));
               addTable(hmiSignals.subList((int) roundOffSignalCount, hmiSignals.size()));
     			}
			
	}

	/**
	 * Converts each static signal's variable to display text. A FloatVariable uses its precision,
	 * so precision 2 and 3.14159 give "3.14" in the default locale. A StateVariable uses its
	 * translated state text lower-cased with the first letter raised, so "ENGINE ON" becomes
	 * "Engine on". A StringVariable is used as is, and any other type keeps "---".
	 */
	private void setHmiStaticSignalMap(List<HmiStaticSignal> hMiStaticSignals) {
		if(!hMiStaticSignals.isEmpty()){
			for(HmiStaticSignal hmiSignal : hMiStaticSignals){ 
				Variable variable= hmiSignal.getAppVariable();
				String value = "---";
				if (variable instanceof FloatVariable) {

		             FloatVariable floatVariable = (FloatVariable) variable;
		             double floatValue = floatVariable.getValue();
		             // String.format uses the default locale, so the decimal separator may be a
		             // comma; setValueAndUnits undoes that before parsing.
		             String formatSpec = "%." + floatVariable.getPrecision() + "f";
		              value = String.format(formatSpec, floatValue);
		             
					
		         } else if (variable instanceof StateVariable) {
		        	 
		                    StateVariable stateVariable = (StateVariable) variable;
		                    Map<Integer, ConverterState> states = stateVariable.getStates();
		                    value = states.get(stateVariable.getValue()).getTranslatedText().toLowerCase(Locale.ENGLISH);
		                    value = value.substring(0, 1).toUpperCase(Locale.ENGLISH) + value.substring(1);
		         } else if (variable instanceof StringVariable) {
		          StringVariable stringVariable = (StringVariable) variable;
		          value = stringVariable.getValue();
		
		    	}
				// Keyed by acronym alone, so of two static signals with the same acronym the later
				// one's value wins.
				hmiStaticSignalsMap.put(hmiSignal.getAcronym(), value);
		   }
		}
	}

	/**
	 * Creates one header table and one data table with matching columns sized from half the
	 * display width. At a 1920-pixel display the half is 960, and the acronym, module, value and
	 * units columns become 274, 128, 426 and 112 pixels.
	 */
	public void addTable(List<HmiSignal> hmiSignalsTobeAdded){
		
	  //Table header for Live Display
		
	  tableheader = new Table(this.headerComposite, 268503057);
      tableheader.setHeaderVisible(true);
      tableheader.setHeaderBackground(theme.getColor(ThemeItem.WIDGET_DIG_BG_COLOR));
      tableheader.setHeaderForeground(theme.getColor(ThemeItem.WHITE_COLOR));
      tableheader.setFont(ThemeEngine.getInstance().getCustomFont(this, 14, SWT.NORMAL));
      GridData gridHeader = new GridData(); 
      gridHeader.grabExcessHorizontalSpace = true; 
      gridHeader.grabExcessVerticalSpace=true;
      gridHeader.verticalAlignment=GridData.FILL;
      tableheader.setLayoutData(gridHeader);
      // Added in step with tableList below, so header i and table i always refer to the same
      // slice.
      headerList.add(tableheader);
      
      //Table for Live Display of data
      
      final Table table= new Table(tableComposite, 268503057);
	  table.setLinesVisible(true);
	   
	  // Fixes the row count before filling, since displayDataInTable uses getItem by index. Above
	  // 50 signals each table gets ceil(n/2 + 1) rows, so 51 signals give 27. Otherwise each table
	  // gets 25 rows, which pads smaller lists with blank rows and always holds at most 25 signals
	  // per table.
	  if (hmiSignals.size() > SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL) {
          table.setItemCount((int) Math.ceil((hmiSignals.size() / 2.0f) + 1));
      } else {
          table.setItemCount(SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL);
      }
	  table.setFont(ThemeEngine.getInstance().getCustomFont(this, 14, SWT.NORMAL));
	  GridData grid = new GridData();
	  grid.grabExcessHorizontalSpace = true;
	  grid.grabExcessVerticalSpace=true;
	  grid.verticalAlignment=GridData.FILL;
	  grid.heightHint=DisplayScaling.scaleToDpiY(3000);
	  table.setLayoutData(grid);
	  // Uses the display's width at creation time; resizeTableColumns later recomputes widths from
	  // this composite's client area instead.
	  int width =table.getDisplay().getClientArea().width/2;
	  TableColumn tcHeader1 = new TableColumn(tableheader, SWT.LEFT);
	  tcHeader1.setText(Translator.getMessage("framework.data.acronym"));
	  tcHeader1.setWidth((int) (width/3.5));
	  tcHeader1.setResizable(false);
	  TableColumn tcHeader2 = new TableColumn(tableheader, SWT.LEFT);
	  tcHeader2.setText(Translator.getMessage("fdt.module"));
	  tcHeader2.setWidth((int) (width/7.5));
	  tcHeader2.setResizable(false);
	  TableColumn tcHeader3 = new TableColumn(tableheader, SWT.LEFT);
	  tcHeader3.setText(Translator.getMessage("fdt.value"));
	  tcHeader3.setWidth((int) (width/4.5*2));
	  tcHeader3.setResizable(false);
	  TableColumn tcHeader4 = new TableColumn(tableheader, SWT.LEFT);
	  tcHeader4.setText(Translator.getMessage("fdt.units"));
	  tcHeader4.setWidth((int) (width/8.5));
	  tcHeader4.setResizable(false);
	    		   
	  TableColumn tc1 = new TableColumn(table, SWT.LEFT);
	  tc1.setWidth((int) (width/3.5));
	  tc1.setResizable(true);
	  TableColumn tc2 = new TableColumn(table, SWT.LEFT);
	  tc2.setWidth((int) (width/7.5));
	  TableColumn tc3 = new TableColumn(table, SWT.LEFT);
	  tc3.setWidth((int) (width/4.5*2));
	  TableColumn tc4 = new TableColumn(table, SWT.LEFT);
	  tc4.setWidth((int) (width/8.5));
	  table.setEnabled(true);
	  table.setVisible(true);
	  // Added before filling so that resize handling and the update methods can already reach the
	  // table through tableList.
	  tableList.add(table);
	  // displayDataInTable reads its signals from the table data, so the data must be set before
	  // that call.
	  table.setData(hmiSignalsTobeAdded);
	  displayDataInTable(table);
	  table.setData(hmiSignalsTobeAdded);
	  
	  
		    
	   // Registers the listener pair on the new table only. These listeners close the hover tip on
	   // key press, mouse move or disposal, and open it on hover.
	   for(Table listTable:Collections.singletonList(table)){  
			   // Given to the tip label in displayTooltip; it captures this table so a click on
			   // the tip selects the row in the table it came from.
			   Listener labelListener = new Listener () {
			    public void handleEvent (Event event) {
			    	Label label = (Label) event.widget;
			        Shell shell = label.getShell();	   
			        handleLabelListener(event,listTable,label,shell);
			       }
			     };
			   // Shared for dispose, key, move and hover events of this table; handleTableListener
			   // decides between closing and opening the tip.
			   Listener tableListener = new Listener () {
					public void handleEvent (Event event) {
						handleTableListener(event,listTable,labelListener);
				       }
				     };
				listTable.addListener (SWT.Dispose,  tableListener);
				listTable.addListener (SWT.KeyDown, tableListener);
				listTable.addListener (SWT.MouseMove, tableListener);
				listTable.addListener (SWT.MouseHover, tableListener);
	    	}	 
	    
}

	/**
	 * Recomputes the four data-column widths from half this composite's client width and copies
	 * them to the matching header columns. The last header column is narrowed by 12 pixels when
	 * the first table has more rows than fit. For example, a height of 600 with 24-pixel rows fits
	 * 600/24 - 1 = 24 rows, so 25 rows narrow it.
	 */
	protected void resizeTableColumns() {
		for (final Table table: tableList)
		{
			if(!table.isDisposed()){ 
				int tableWidth = getClientArea().width/2;
				table.getColumn(0).setWidth((int) (tableWidth/3.5));
				table.getColumn(1).setWidth((int) (tableWidth/7.5));
				table.getColumn(2).setWidth((int) (tableWidth/4.5)*2);
				table.getColumn(3).setWidth((int) (tableWidth/7.5));
				table.pack();
				table.layout();
			}
		}
		if(headerList.size()!=0)
		{
			if(!headerList.get(0).isDisposed())
			{
				// headerList and tableList grow in pairs, so a first header that is not disposed
				// implies a first table exists, and a second header implies a second table.
				headerList.get(0).getColumn(0).setWidth(tableList.get(0).getColumn(0).getWidth());
				headerList.get(0).getColumn(1).setWidth(tableList.get(0).getColumn(1).getWidth());
				headerList.get(0).getColumn(2).setWidth(tableList.get(0).getColumn(2).getWidth());
				if(headerList.size()>1)
				{
					headerList.get(1).getColumn(0).setWidth(tableList.get(1).getColumn(0).getWidth());
					headerList.get(1).getColumn(1).setWidth(tableList.get(1).getColumn(1).getWidth());
					headerList.get(1).getColumn(2).setWidth(tableList.get(1).getColumn(2).getWidth());
				}
				int itemHeight = tableList.get(0).getItemHeight();
		        int visibleCount = getClientArea().height/itemHeight - 1;
		        if(visibleCount<tableList.get(0).getItemCount())
				{
					int SCROLLBAR_WIDTH=12;
					headerList.get(0).getColumn(3).setWidth(tableList.get(0).getColumn(3).getWidth()-SCROLLBAR_WIDTH);
					if(headerList.size()>1)
					{
						headerList.get(1).getColumn(3).setWidth(tableList.get(1).getColumn(3).getWidth()-SCROLLBAR_WIDTH);
					}					
				}
				else
				{
					headerList.get(0).getColumn(3).setWidth(tableList.get(0).getColumn(3).getWidth());
					if(headerList.size()>1)
					{
						headerList.get(1).getColumn(3).setWidth(tableList.get(1).getColumn(3).getWidth());
					}
				}				
			}
		}
		
		
	}

	/**
	 * Clears the table and refills it from the signal list in its data. The row index advances
	 * only when getTableItemIndex fills a row, so a signal with no result that is not static takes
	 * no row. For example, A with a result, then B without one, then static C fill rows 0 and 1.
	 * Even rows then get the even-row background.
	 */
	public void displayDataInTable(Table table){
		int tableItemIndex=0;
		table.clearAll();
		
		// The data is the List set by addTable or setDatainTableafterSort; anything else stored
		// there fails this cast.
		List<HmiSignal> hmiSignals=(List<HmiSignal>) table.getData();
		
		synchronized (hmiSignals) {
			for(HmiSignal hmiSignal : hmiSignals){
				
				TableItem item1 = table.getItem(tableItemIndex);
				tableItemIndex=getTableItemIndex(tableItemIndex, hmiSignal, item1);
				
				}
			for(int i=0; i<table.getItemCount(); i++){
				TableItem item1 = table.getItem(i);
				if(i%2==0)
				item1.setBackground(themeEngine.getColor(ThemeColor.TABLE_ROW_EVEN_BACKGROUND));
			}
		}
		
	}

	/**
	 * Fills a row from the signal's live variable and always advances the index by one. Seconds
	 * and minutes are shown under the CLOCK_FORMAT label because getVariableValue turns those
	 * values into clock text.
	 */
	public int getInPersonTableItemIndex(int tableItemIndex, HmiSignal hmiSignal,
			TableItem item) {
		item.setText(0, hmiSignal.getAcronym());
		item.setText(1, hmiSignal.getMDLItem().getModule().getAcronym());
		item.setData(hmiSignal);
		Variable variableValue= hmiSignal.getAppVariable();
		String units="";
		units=hmiSignal.getLiteralFormatUnits();
		String value = getVariableValue(units, variableValue);
		if(!(hmiSignal.getAppVariable().toString().equals(""))&&hmiSignal.getAppVariable()!=null)
			item.setText(2, value);
		else
			item.setText(2, "");
		if(units.equals("s")){
			units=CLOCK_FORMAT;
		}
		if(units.equals("min")){
			units=CLOCK_FORMAT;
		}
		item.setText(3, units);
		
		tableItemIndex=tableItemIndex+1;
		return tableItemIndex;
	}

	/**
	 * remote diagnostics lvd displaying values in table
	 */
	public int getTableItemIndex(int tableItemIndex, HmiSignal hmiSignal,
			TableItem item) {
		
		// Index of the next free row; it is returned unchanged when this signal fills no row.
		int i=tableItemIndex;
		// toHexString gives lower-case hex with no prefix, so acronym "RPM" at node 0x7E0 gives
		// key "RPM-7e0"; setters must use the same form.
		String nodeAddress = Integer.toHexString(hmiSignal.getNodeAddress());
		String key = hmiSignal.getAcronym()+"-"+nodeAddress;
		
		// A static signal never takes this branch, even when its key is in hmiSignalsMap.
		if(hmiSignalsMap.get(key)!=null && !(hmiSignal instanceof HmiStaticSignal)){
			
			// Colour priority: no response gives a black acronym and grey value, negative makes
			// both grey, no-FDSP gives a black acronym and red value, and otherwise both are
			// black.
			if(hmiNoResponseMap.get(key) != null) {
				item.setForeground(0, ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
				item.setForeground(2, ThemeEngine.getInstance().getColor(ThemeColor.GREY));
			} else if(hmiNegativeSignalsMap.get(key)!=null) {
				 item.setForeground(0, ThemeEngine.getInstance().getColor(ThemeColor.GREY));
				 item.setForeground(2, ThemeEngine.getInstance().getColor(ThemeColor.GREY));
			} else if(hmiNoFDSPResponseMap.get(key) != null ) {
				item.setForeground(0, ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
				item.setForeground(2, ThemeEngine.getInstance().getColor(ThemeColor.RED));
			} else {
				item.setForeground(0, ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
				item.setForeground(2, ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
			}
			
			item.setText(0, hmiSignal.getAcronym());
			item.setText(1, hmiSignal.getMDLItem().getModule().getAcronym());
			item.setData(hmiSignal);
			
			RDDidData rdDidData=   hmiSignalsMap.get(key);				
			// With a DID, the unit conversion helper runs on the result before its value and unit
			// are shown. Without one, only the response string is shown and the units cell stays
			// as clearAll left it.
			if(rdDidData.getDid() != null) {   
				   RDDidUnitChangeHelper rdDidUnitChangeHelper = new RDDidUnitChangeHelper(rdDidData, 0);
				   rdDidUnitChangeHelper.performUnitsConversionforPid(rdDidData);
				   DID did = rdDidData.getDid();
		           item.setText(2,did.getValue());
		       	   item.setText(3,did.getUnit());
		     } else {
		      
		    	  item.setText(2, rdDidData.getReponseString());
		     }
			// Returning the advanced index tells displayDataInTable this row is taken.
			i=i+1;	
			
		}
		else if(hmiSignal instanceof HmiStaticSignal){
			//Static signals take their value from hmiStaticSignalsMap
			updateColors(item, hmiSignal);
			item.setData(hmiSignal);
			i=i+1;
			
		}
		return i;
	}	
		
	
	//returns value of variable
	private String getVariableValue(java.lang.String units, com.melbevan.fdt.hmi.core.variables.Variable value) {
	    // Starts from the variable's own text; only a defined FloatVariable is converted. With
	    // "s", 150 seconds become 2.5 minutes before clock formatting. With "min", the value is
	    // clock-formatted as is. With "mpg", the reciprocal is shown to two places, so 0.04 gives
	    // "25.00", and 0 gives Infinity. "s" and "min" match case-insensitively, but "mpg" must
	    // match exactly.
	    String formattedValue = value.toString();
	    if((value instanceof com.melbevan.fdt.hmi.core.variables.FloatVariable) && (value.isValueDefined())) {
	    double floatValue =((com.melbevan.fdt.hmi.core.variables.FloatVariable)value).getValue();
	    if("s".equalsIgnoreCase(units)) {
	    	 double valueInMins=floatValue/60.0;
	    	formattedValue=DisplayClockTimeFormat.convertToStandardClockFormat(valueInMins);
	    } else {
	    if("min".equalsIgnoreCase(units)) {
	        	 formattedValue=DisplayClockTimeFormat.convertToStandardClockFormat(floatValue);
	        }else if(units.equals("mpg")){
	        	double valueInMpg= 1/floatValue;
	        	formattedValue=String.format("%.2f", valueInMpg);
	        } 
	    }
	    }
	    return formattedValue;
	}

	/**
	 * Clears the static-value map shared by all instances, so another open screen loses its static
	 * values until its next addTables.
	 */
	protected void widgetDisposed(DisposeEvent e) {
		hmiStaticSignalsMap.clear();
		themeEngine.removeThemeEngineListener(this);
		
	}

	@Override
	public void themeChanged(ThemeEngineEvent e) {
		
	}
	
	/**
	 * Refreshes the row of one signal in place without rebuilding the table; playback uses the
	 * same path.
	 */
	public void updateValuesInTable(HmiSignal hmiSignal){
		 
		addValuesInTable(hmiSignal); 	
	}

  /**
   * In each live table, the first row whose data equals the signal gets new text. The break leaves
   * only the row loop, so every table is searched. Unlike getTableItemIndex, this path sets no
   * colours. Seconds and minutes take the units of the strategy returned for false rather than the
   * clock label.
   */
  private void addValuesInTable(HmiSignal hmiSignal) {
	  
	for(Table table:tableList){
    	if(!table.isDisposed()){
            for(int i=0; i<table.getItems().length; i++){
		      TableItem item = table.getItem(i);
		      if(item.getData()!=null && item.getData().equals(hmiSignal)){
		    
		           Variable variableValue= hmiSignal.getAppVariable();
		           String units="";
		           units=hmiSignal.getLiteralFormatUnits();
	               String value = getVariableValue(units, variableValue);
	               item.setText(0, hmiSignal.getAcronym());
	              item.setText(1, hmiSignal.getMDLItem().getModule().getAcronym());
	              item.setText(2, value);
	              if(units.equals("s") || units.equals("min")){
	            	  units = DetermineNewHmiRDStrategy.getStrategy(false).getUnits();
	              }
	               
	              item.setText(3, units);
			break;
		 		}
		      
	    	   }
          }
      } 
	
  }
	
	public void updateValuesInTableforPlayback(HmiSignal hmiSignal) {
		addValuesInTable(hmiSignal);
	}
	
	
	/**
	 * Toggles the clicked column's direction; a column whose text is not the acronym header
	 * toggles the module direction. The signals are re-sorted and redisplayed while holding the
	 * hmiSignals monitor, and the view is then scrolled back to the top.
	 */
	private void sortTable(TableColumn column) {
		int sort=SWT.DOWN;
		if(column.getText().equals(Translator.getMessage("framework.data.acronym"))){
		    AcronymCol_n=(AcronymCol_n == SWT.UP) ? SWT.DOWN : SWT.UP;
		    sort=AcronymCol_n;
	    }
		else{
			ModuleCol_n=(ModuleCol_n == SWT.UP) ? SWT.DOWN : SWT.UP;
			sort=ModuleCol_n;
		}
		synchronized (hmiSignals) {
			
			sortSignals(column, sort);
			setDatainTableafterSort(column);
		}
		mainComposite.getVerticalBar().setSelection(0);
	}

	/**
	 * The column is identified by its translated text, so this relies on Translator returning the
	 * same text used when the header was built. UP sorts ascending; DOWN uses the reversed
	 * comparator.
	 */
	private void sortSignals(TableColumn column, int sort) {
		if(column.getText().equals(Translator.getMessage("framework.data.acronym")))
		      comparatorField=ComparatorField.ACRONYM;
    	if(column.getText().equals(Translator.getMessage("fdt.module")))
		      comparatorField=ComparatorField.MODULE;
	   if(sort==SWT.UP)
		      Collections.sort(hmiSignals, new HmiSignalComparator(comparatorField));
	   else
		      Collections.sort(hmiSignals, Collections.reverseOrder(new HmiSignalComparator(comparatorField)));
	}

	/**
	 * Moves signals with results to the front, then re-splits with the same thresholds as
	 * signalCount, where exactly 25 takes the single-table branch. Setting the second table's data
	 * assumes two tables exist, which holds while the list size still matches the one used in
	 * addTables.
	 */
	private void setDatainTableafterSort(TableColumn column) {
		rearrangeSignals();
		if(hmiSignals.size()<=SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL)
		    tableList.get(0).setData(hmiSignals);
	   else
	    {
		   if(hmiSignals.size()>=SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL&&hmiSignals.size()<=SIGNAL_COUNT_FOR_BOTH_TABLES_WITHOUT_SCROLL)
		     {
			   tableList.get(0).setData(hmiSignals.subList(0, SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL));
			   tableList.get(1).setData(hmiSignals.subList(SIGNAL_COUNT_FOR_ONE_TABLE_WITHOUT_SCROLL, hmiSignals.size()));
		       }
		  else
		      {		  
			    tableList.get(0).setData(hmiSignals.subList(0, (int) Math.ceil(hmiSignals.size()/2.0f)));
				tableList.get(1).setData(hmiSignals.subList((int) Math.ceil(hmiSignals.size()/2.0f), hmiSignals.size()));
		   }
	   
	  }
	  
	   // Both columns start with the down arrow and the first click sorts ascending, so the image
	   // and the stored direction move in step.
	   if(column.getImage().equals(imgupArrow))
		          column.setImage(imgdownArrow);
	   else
		          column.setImage(imgupArrow);
	
	 // The new data only shows after each table is refilled from its data.
	 for(Table table : tableList){
		   displayDataInTable(table);
		   table.redraw(); 
		   table.layout();
	    }
	}

	@Override
	public void handleEvent(Event event) {
		
	}
	
	/**
	 * MouseExit on the tip closes it. MouseDown selects the hovered row and sends a Selection
	 * event as if the table were clicked, then closes the tip and returns focus to the table.
	 */
	private void handleLabelListener(Event event, Table table, Label label,Shell shell) {
		
		Event e = null;
        // Close the Tooltip on mouse exit from Label
		switch (event.type) {
        case SWT.MouseExit:
            shell.dispose();
            break;

        // Select the row on mouse click of Label
        case SWT.MouseDown:
            e = new Event();
            // The row was stored on the label under "_TABLEITEM" by displayTooltip.
            e.item = (TableItem) (label.getData("_TABLEITEM"));
            // Assuming table is single select, set the selection as if
            // the mouse down event went through to the table
            table.setSelection(new TableItem[] { (TableItem) e.item });
            table.notifyListeners(SWT.Selection, e);
            shell.dispose();
            table.setFocus();
            break;
        }
		
	}
	
	/**
	 * Dispose, key press and mouse move fall through to the same case that closes any open tip and
	 * forgets it; hover opens a new tip.
	 */
	private void handleTableListener(Event event,Table table, Listener labelListener) {
		
		switch (event.type) {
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
        	displayTooltip(event, table,labelListener);
        	break;
     }
		
	}	
		

	/**
	 * Disposes every data and header table and empties both lists, so a following addTables starts
	 * from nothing; the static maps are kept.
	 */
	public void disposeTables() {
		for(Table table : tableList){
			if(!table.isDisposed()){
			        	table.removeAll();
			        	table.dispose();
			 }
		}
		for(Table headertable : headerList){
			if(!headertable.isDisposed()){
						
			     headertable.removeAll();
                 headertable.dispose();
		       }
	     }
	    tableList.clear();
	    headerList.clear();
	}

	public void setxPosition(double xIndicatorPosition) {
		xPosition=xIndicatorPosition;
		
	}

	/**
	 * Finds the series' signal through its custom data key and updates its row the same way as
	 * addValuesInTable. The value comes from the recorded point at xPosition, and seconds and
	 * minutes are labelled with CLOCK_FORMAT.
	 */
	public void playRecordinginTableView(XyPlotSeries xyplot) {
		
		HmiSignal hmiSignal = (HmiSignal) xyplot.getCustomData("com.melbevan.fdt.hmi.tools.common.HmiSignal");
	    
	    for(Table table1:tableList){
	    	if(!table1.isDisposed()){
	            for(int i=0; i<table1.getItems().length; i++){
			      TableItem item = table1.getItem(i);
			      if(item.getData()!=null && item.getData().equals(hmiSignal)){
		           Variable variableValue= hmiSignal.getAppVariable();
                   String units="";
                   units=hmiSignal.getLiteralFormatUnits();
                   item.setText(0, hmiSignal.getAcronym());
			       item.setText(1, hmiSignal.getMDLItem().getModule().getAcronym());
			       item.setText(2, variableToDisplayString(xyplot,variableValue,xyplot.getYAxisInformationProvider()));
			       if(units.equals("s")){
			    	   units=CLOCK_FORMAT;
			       }
			       if(units.equals("min")){
			    	      units=CLOCK_FORMAT;
			       }
			       item.setText(3, units);
			  break;
			          }
		        }
	    	}
        }
}
	/**
	 * Returns "---" when the variable has no value or no point is found. With a trigger timestamp
	 * the point is taken relative to the trigger; otherwise getLastPoint(xPosition) is used, and
	 * the y-axis provider formats the result.
	 */
	private String variableToDisplayString(XyPlotSeries xyplot,Variable hmiVariable, XyPlotAxisInformationProvider yAxisInformationProvider){
		
		String stringValue = "---";
		if(hmiVariable.isValueDefined()){
			DataBuffer dataBuffer = xyplot.getPreferredDataBuffer();
			XyPlotDataPoint lastPoint ;
		    if (dataBuffer.getTriggerTimestamp() != null) {
			    lastPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
		    }
		    else {
			    lastPoint = dataBuffer.getLastPoint(xPosition);
		    }
		    if(lastPoint !=null){
		    	double indicatorValue = lastPoint.getY();
		    	stringValue= yAxisInformationProvider.valueToString(xyplot,indicatorValue);
		    }
		
		}
		return stringValue;
	}
	/**
	 * Only a hover over a row opens a tip, and any earlier tip is disposed first. Over the acronym
	 * cell the tip shows the description; over the value cell it shows the full value. Over other
	 * cells the shell is created but never made visible.
	 */
	private void displayTooltip(Event event, Table table,Listener labelListener) {
		TableItem item = table.getItem(new Point(event.x, event.y));
		HmiSignal hmiSig=null;
		if(item!=null){
			hmiSig=getHoverHmiSignal(item);
			
			if (tip != null && !tip.isDisposed()) {
	            tip.dispose();
	        }
			
			// A tool shell without focus, so the tip does not take keyboard focus from the table.
			tip = new Shell(table.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
	                //setting fillLayout to tip for Label
	                FillLayout layout = new FillLayout();
	                layout.marginWidth = 2;
	                tip.setLayout(layout);
	              //setting label for tip
	                label = new Label(tip, SWT.NONE);
	                label.setData("_TABLEITEM", item);
	            	Rectangle acronymRect = item.getBounds(0);
	            	Rectangle valueRect = item.getBounds(2);
	            	
	            	if(acronymRect.contains(event.x, event.y)){
	            		showTooltipforAcronymColumn(acronymRect, hmiSig, table);
					 }         	
	            	else if(valueRect.contains(event.x, event.y)){
	            		showTooltipforModuleColumn(acronymRect, hmiSig, table, item);
					 }	
	         label.addListener (SWT.MouseExit, labelListener);
	         label.addListener (SWT.MouseDown, labelListener);
		}
	}

	/**
	 * Measures the value text in a temporary Text inside a throwaway shell, which is disposed
	 * right after. The tip is shown only when the text is at least as wide as the value column. It
	 * starts above the value cell; text wider than three value columns moves it to the row's first
	 * column, and text wider than the first three columns together moves it to the module column.
	 */
	private void showTooltipforModuleColumn(Rectangle acronymRect,
			HmiSignal hmiSig, Table table, TableItem item) {
			Text textName=new Text(new Shell(),SWT.BORDER);
			final String itemText=item.getText(2);
			textName.setText(itemText);
		    final int width=(textName.computeSize((itemText.length()) * 14, SWT.DEFAULT).x);
		    textName.getShell().dispose();
		    TableColumn valueCol=table.getColumn(2);
		    if(width>=valueCol.getWidth())
		    {
               if(hmiSig!=null)
        	     label.setText(item.getText(2));
        	     Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
        	     Rectangle itemRect=item.getBounds(0);
        	     Point pt = table.toDisplay(item.getBounds(2).x, item.getBounds(2).y -25);
        	     TableColumn acronymCol=table.getColumn(0);
        	     TableColumn moduleCol=table.getColumn(1);
              if(width>(valueCol.getWidth()*3))
	      	            pt = table.toDisplay(itemRect.x, itemRect.y -25);
	            else if(width>(acronymCol.getWidth()+moduleCol.getWidth()+valueCol.getWidth()))
                        pt = table.toDisplay(item.getBounds(1).x, item.getBounds(1).y-25);
                tip.setBounds(pt.x, pt.y, size.x, size.y);
                tip.setVisible (true);	 
		     }
	}

	/**
	 * Places the description tip at the top-left of the acronym cell, and only when the hovered
	 * row matched a signal.
	 */
	private void showTooltipforAcronymColumn(Rectangle acronymRect, HmiSignal hmiSig, Table table) {
		if(hmiSig!=null)
	        {
	              	label.setText(hmiSig.getDescription());
	              	Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
	              	Point pt = table.toDisplay(acronymRect.x, acronymRect.y);
	              	tip.setBounds(pt.x, pt.y, size.x, size.y);
                    tip.setVisible (true);	
	         }
	}
	/**
	 * Linear search by the row's first-column text. Signals sharing an acronym on different nodes
	 * resolve to the first in the current order, and null means no match.
	 */
	private HmiSignal getHoverHmiSignal(TableItem item) {
		
		HmiSignal hmiSig=null;
		for(HmiSignal hmiSignal : hmiSignals){
			if(item.getText().equals(hmiSignal.getAcronym())){
                hmiSig = hmiSignal;
		        break;	
		       }
	  }
		return hmiSig;
    }
	
	/**
	 * Replaces the shared reference for all instances; rows change only on the next
	 * displayDataInTable.
	 */
	public static void setSignalsValue(Map<String,RDDidData> hmiSignalsResultsMap) {
     
        hmiSignalsMap = hmiSignalsResultsMap;
     
  }

	    /**
	     * Stable partition of the given list in place: signals whose key is in hmiSignalsMap go
	     * first, and each group keeps its order. For example, [A, B, C, D] with results for B and
	     * D becomes [B, D, A, C]. This assumes both scratch lists start empty.
	     */
	    public List<HmiSignal>  rearrangeHmiSignals(List<HmiSignal> hmiSignals) {
   	 
	   for(HmiSignal hmiSignal : hmiSignals){
		   String nodeAddress = Integer.toHexString(hmiSignal.getNodeAddress());
		   String key = hmiSignal.getAcronym()+"-"+nodeAddress;
   	       if(hmiSignalsMap.containsKey(key))
	            supportedPidList.add(hmiSignal);
        else
	          unsupportedPidList.add(hmiSignal);
          }
	   allSignals.addAll(supportedPidList);
	   allSignals.addAll(unsupportedPidList);
       hmiSignals.clear();
	   hmiSignals.addAll(supportedPidList);
	   hmiSignals.addAll(unsupportedPidList);
	    
	   return hmiSignals;   
}

	/**
	 * Returns the live list, so changes by a caller also change what this screen iterates over.
	 */
	public List<Table> getTableList() {
		return tableList;
  }
      
    public static void setUpdatedTimeforLastPid(String updatedTime)
    {
    	time=updatedTime;
    }
        
		public static String getUpdatedTimeforLastPid()
		{
			return time;
		}

	/**
	 * Replaces the shared negative-response map read by getTableItemIndex for row colours.
	 */
	public static void setHmiNegativeSignalsMap(
			Map<String, RDDidData> hmiNegativeSignalsResultsMap) {
		
		hmiNegativeSignalsMap = hmiNegativeSignalsResultsMap;
	}
	
	public static Map<String,RDDidData> getHmiNegativeSignalsMap(){
		return hmiNegativeSignalsMap;
	}

	
	/**
	 * Replaces the shared no-response map; it takes precedence over the other status maps when
	 * rows are coloured.
	 */
	public static void setHmiNoResponseMap(
			Map<String, RDDidData> hmiNoResponseMapValue) {
		hmiNoResponseMap = hmiNoResponseMapValue;
	}
	
	public static Map<String,RDDidData> getHmiNoResponseMap(){
		return hmiNoResponseMap;
	}

	/**
	 * With no results at all the sorted order is kept as is. The scratch lists are cleared
	 * afterwards so the next partition does not repeat signals.
	 */
	public void rearrangeSignals() {
		if(!hmiSignalsMap.isEmpty()){
		   rearrangeHmiSignals(hmiSignals);
		   supportedPidList.clear();
		   unsupportedPidList.clear();
  			}
	}
	
	/**
	 * Replaces the shared no-FDSP map, which drives the red value colour and
	 * showPartialResponseErrorPopup.
	 */
	public static void setHmiNoFDSPResponseMap(
			Map<String, RDDidData> hmiNoFDSPResponseMapValue) {
		hmiNoFDSPResponseMap = hmiNoFDSPResponseMapValue;
	
	}

	
	public static Map<String,RDDidData> getHmiNoFDSPResponseMap(){
		return hmiNoFDSPResponseMap;
	}
	/**
	 * Shows a modal popup only when the no-FDSP map has entries, running it through
	 * DisplayUtils.syncExec. Each message is split at periods and rebuilt with one sentence per
	 * line, so "A. B." becomes "A.\nB.\n" because split drops the trailing empty part.
	 */
	public static void showPartialResponseErrorPopup() {

		if(getHmiNoFDSPResponseMap().size() > 0) {
			DisplayUtils.syncExec(new Runnable() {
	        
	        
	            public void run() { 
                		String title = Translator.getMessage("partial.livedisplay.messagebox.header");
                		String message = Translator.getMessage("partial.livedisplay.messagebox.msg1");
                		String message2 = Translator.getMessage("partial.livedisplay.messagebox.msg2");
                		 
                		 
                		 String messages[] = message.split("\\.");
                		 StringBuilder sb = new StringBuilder();
                		 for(String s : messages){
                			 sb.append(s.trim()+".\n");
                		 }
                		 String message1 = sb.toString();                		 
                		 String messages2[] = message2.split("\\.");
                		 sb = new StringBuilder();
                		 for(String s : messages2){
                			 sb.append(s.trim()+".\n");
                		 }
                		 String message3 = sb.toString();
                		 String msges[]  = { message1, message3 };
                		 SimplePopup popup = new SimplePopup(title, msges, "fdt.close",
                				 "fdt.ok", "", true, ThemeFonts.LARGE_HEADER_BOLD);
                         popup.setParentBasePopup(null);
                         popup.doModal();
	            }
          });
		}
	}
	
	/**
	 * Only static signals are changed; other rows keep the colours set by getTableItemIndex.
	 */
	public void updateColors(TableItem item, HmiSignal hmisignal) {
		if(hmisignal instanceof HmiStaticSignal)
			setItemColorsStaticSignal(item, hmisignal);
		
	}
	
	/**
	 * Marks a static signal's row with an orange first cell and black text, puts the fixed text
	 * "FF" in the module column, and then fills value and units.
	 */
	private void setItemColorsStaticSignal(TableItem item, HmiSignal hmiSignal) {
		item.setBackground(0, theme.getColor(ThemeItem.ORANGE_COLOR));
		item.setForeground(0, theme.getColor(ThemeItem.BLACK_COLOR));
		item.setText(0, hmiSignal.getAcronym());
		item.setText(1, "FF");
		setValueAndUnits(item, hmiSignal);
	}

	/**
	 * A missing value shows "---". Minute or clock-format values are parsed after turning a comma
	 * into a point, so "2,50" becomes 2.5 before clock formatting. A value that still does not
	 * parse as a number throws NumberFormatException.
	 */
	private void setValueAndUnits(TableItem item, HmiSignal hmiSignal) {

		String staticValue = hmiStaticSignalsMap.get(hmiSignal.getAcronym());
		if (staticValue == null) {
			staticValue = "---";
		}
		if (!"---".equals(staticValue) && ("min".equalsIgnoreCase(hmiSignal.getLiteralFormatUnits()) || CLOCK_FORMAT.equalsIgnoreCase(hmiSignal.getLiteralFormatUnits()))) {
			double  convertedVal = Double.parseDouble(staticValue.replace(',', '.'));
			item.setText(2, DisplayClockTimeFormat.convertToStandardClockFormat(convertedVal));
			item.setText(3, CLOCK_FORMAT);
		} else {
			item.setText(2, staticValue);
			item.setText(3, hmiSignal.getLiteralFormatUnits());
		}
	}
}
