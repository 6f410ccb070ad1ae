package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.ModulesRetrievalListener;
import com.melbevan.fdt.hmi.datalogger.RDScriptUtils;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.SoftwareVersionCheck;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup for selecting the physical networks and the maximum number of DIDs per request.
 */
public class SelectModulePopup extends DialogPopup {

    /**
     * The LOG class
     */
    private static final Logger LOG = LoggerFactory.getLogger(SelectModulePopup.class);

    /**
     * Close button
     */
    private Button closeButtonX;

    /**
     * Composite
     */
    private Composite fastTrackCheckButtton;

    /**
     * Save Button
     */
    private ButtonWidget saveButton;

    /**
     * Name of the signal selection
     */
    private Text saveSignalSelectionText;

    /**
     * Label
     */
    private Label saveStatusLabel;

    /**
     * Save checkbox
     */
    private Button saveCheckBox;

    /**
     * Live Display configurations
     */
    private Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations;

    /**
     * Set of live display configuration
     */
    private Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet;

    /**
     * Capture details
     */
    private CaptureSettings capturedetails;

    /**
     * Checked state per live display configuration
     */
    private Map<LiveDisplayConfiguration, Boolean> checkedState = new HashMap<LiveDisplayConfiguration, Boolean>();

    /**
     * Selected modules/networks
     */
    private List<HmiModule> selectedModuleList = new ArrayList<HmiModule>();

    private List<SignalsRetrievalListener> listeners;

    /**
     * Row divider height
     */
    private static final int ROW_DIVIDER_HEIGHT = 1;

    private List<ModulesRetrievalListener> moduleRetrievalListeners;

    private boolean focusRetrieve = false;

    private int requestFromScreen = 1;

    /**
     * Data Logger application View
     */
    private DataLoggerApplicationView appView;

    /**
     * Image disposed together with the popup
     */
    private Image tmpImage = null;

    /**
     * Field Label width
     */
    private static final int FIELD_LABEL_WIDTH = 250;

    private boolean autoMinimizeVal;
    
    /**
     * User Settings View
     */
    private Composite userSettingsView = null;
    
    /**
     * tabBar
     */
    protected TabBar tabBar;
    
    /**
     * Physical networks selected by check box
     */
    private final List<String> physicalNetworkList = new ArrayList<String>();
    
    
    private  List<String> listPhysical = new ArrayList<String>();
    
	/**
	 * BusyScreenData
	 */
	protected BusyScreenData busyScreenData;
	
	/**
     * List of modules
     */
    private List<Module> modulesList = new ArrayList<Module>();
    
    /**
     * Combo choosing how the maximum number of DIDs per request is determined
     */
    private Combo dealerServerUsageCombo;

    /**
     * Name data of the combo box
     */
    private static final String DEALER_SERVER_USAGE_COMBO_NAME = "DealerServerUsage";

    /**
     * Input field width
     */
    private static final int INPUT_FIELD_WIDTH = 240;

    /**
     * Input field width for combo
     */
    private static final int INPUT_FIELD_WIDTH_COMBO = 100;
    private Combo discoveryExpansionCombo;
    private String[] discoveryExpantionOptions;
    
    private Text internetConnectedText;
    private String maxElementText;
    
    /**
     * Input field width for text box
     */
    private static final int INPUT_FIELD_WIDTH_TEXTBOX = 100;
    private Label textLabelMaxElement;
    private int maxElementComboIndex = 0; 
    private boolean isCfrMode = false;
    /**
     * implementation specific constructor. This creates the Modal Dialog
     *
     * @param focusRetrieve 
     * @param signalSelectionConfigurations
     */
    public SelectModulePopup(List<HmiModule> selectedModuleList, List<SignalsRetrievalListener> listeners, Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations, boolean focusRetrieve, Set<LiveDisplayConfiguration> signalSelectionConfigurationsSet, List<ModulesRetrievalListener> moduleRetrievalListeners, int requestFromScreen,boolean isCFRMode) {
        super(new SelectModulePopupOptions(focusRetrieve));

        this.selectedModuleList = selectedModuleList;
        
        this.signalSelectionConfigurations = signalSelectionConfigurations;
        this.signalSelectionConfigurationsSet = signalSelectionConfigurationsSet;
        
        // The view singleton and the capture strategy are both chosen by the CFR mode; the flag is
        // stored so later handlers resolve the same strategy.
        appView = DataLoggerApplicationView.getSingleton(isCFRMode);
        isCfrMode = isCFRMode;
        capturedetails = DetermineHmiRDStrategy.getStrategy(isCFRMode).getCaptureSettings();
        
        this.listeners = listeners;
        this.moduleRetrievalListeners = moduleRetrievalListeners;
        this.requestFromScreen = requestFromScreen;
        this.focusRetrieve = focusRetrieve;

        // updating default layout
        Composite clientArea = this.getDialogClientArea();
        // The layout may be null; a single column stacks the content above the buttons area.
        GridLayout layout = (GridLayout) clientArea.getLayout();
        if(layout != null) 
        {
            layout.numColumns = 1;
            clientArea.setLayout( layout );
        }

        buttonsArea = this.getDialogClientArea().getButtonsArea();
        if(buttonsArea != null) 
        {
            // This assumes the buttons area carries GridData. It is right-aligned and fills the
            // height, with its buttons in one column.
            GridData gd = (GridData) buttonsArea.getLayoutData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = SWT.RIGHT;
            gd.grabExcessVerticalSpace = true;
            gd.verticalAlignment = GridData.FILL;
            buttonsArea.setLayoutData( gd );
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            buttonsArea.setLayout( gridLayout );
        }

        
        // make the close button available
        createCloseButton();
        
        createDisplayArea();

        // Disposal also frees tmpImage and the text field, for both the Continue and X paths,
        // since both call dispose().
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
            	SelectModulePopup.this.widgetDisposed();
            }
        });

        // pack() sizes the popup through the computeSize override below, so the caps and the extra
        // width apply before repositioning.
        this.pack();
        this.moveAbove(getPopupManager().getRootComposite());
        this.reposition();
        
       
    }
    
	private void addCheckbox(Composite parent,String txtLable) {
		
		final SoftwareVersionCheck softwareVersion = new SoftwareVersionCheck();
		
		// configure label
		final Label label = new Label(parent, SWT.WRAP);
		String labelText = txtLable;
		label.setText(labelText);
		label.setFont(fieldLabelFont);
		label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData gd = new GridData();
		gd.widthHint = FIELD_LABEL_WIDTH;
		label.setLayoutData(gd);

		// The config value is read again for every checkbox, so all boxes start with the same
		// state. The field is shared, and each click overwrites it.
		autoMinimizeVal = softwareVersion.getAutoMinimizeAndAutoStartValfromConfigFile();

		final Button checkButton = new Button(parent, SWT.CHECK);
		checkButton.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL));
		checkButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		// A box shown checked from the config value puts its network into physicalNetworkList
		// once per matching toolbox entry, as a click does.
		checkButton.setSelection(autoMinimizeVal);
		if (autoMinimizeVal) {
			for (final ToolboxDataSet toolboxData : ToolboxUtils.getToolBoxData()) {
				if (txtLable.equals(toolboxData.getPhysicalNetworkName())) {
					physicalNetworkList.add(toolboxData.getPhysicalNetworkName());
				}
			}
		}

		final SelectionListener checkBoxSelectionListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent event)
			{
				final Button button = (Button)event.widget;
				autoMinimizeVal = button.getSelection();
				// Toolbox data is fetched again on each click rather than reused from
				// createDisplayArea.
				final List<ToolboxDataSet> toolboxDataSet= ToolboxUtils.getToolBoxData();
				for (final ToolboxDataSet toolboxData : toolboxDataSet) {
				  final String physicalNetworkName = toolboxData.getPhysicalNetworkName();
				  // The list is updated once per matching toolbox entry. A name shared by N
				  // entries is added N times on check and removed N times on uncheck, since
				  // remove() drops one occurrence per call.
				  if (txtLable.equals(physicalNetworkName)) {
					  if(autoMinimizeVal)
					  {
						  physicalNetworkList.add(toolboxData.getPhysicalNetworkName());
					  }
					  else
					  {
						  physicalNetworkList.remove(toolboxData.getPhysicalNetworkName());
					  }
				  }
				}
			}
		};
		checkButton.addSelectionListener(checkBoxSelectionListener);
	}
	
    /**
     * Creates the main display area
     */
    private void createDisplayArea()
    {   
        Composite contentArea = this.getDialogClientArea().getContentsArea();

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        contentArea.setLayout(gridLayout);

        createButtons();

        // inner content area
        Composite innerContentArea = new Composite(contentArea, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        innerContentArea.setLayoutData(gd);    
        innerContentArea.setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));     

        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(6);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(6);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        innerContentArea.setLayout(gridLayout);  
        final List<ToolboxDataSet> toolboxDataSet= ToolboxUtils.getToolBoxData();
        for (final ToolboxDataSet toolboxData : toolboxDataSet){
        	
            // Duplicate network names are kept, so each toolbox entry gets its own checkbox even
            // if names repeat.
            listPhysical.add(toolboxData.getPhysicalNetworkName());
                    
        }
        // Checkboxes appear in natural String order, which is case-sensitive.
        Collections.sort(listPhysical);

        for(final String physicalName:listPhysical)
        {
        	// Each checkbox fills one row of the two-column grid: a label, then the box.
        	addCheckbox( innerContentArea,physicalName);
        }
        // Row order matters: the combo row comes after the checkboxes, and addTextField assigns
        // textLabelMaxElement, which the combo listener uses.
        addServerUsageSelection(innerContentArea);
        internetConnectedText = addTextField(innerContentArea, Translator.getMessage( "enter.max.dids" ));
        // Hidden at first to match the combo default, which reads the value from the MDX.
        internetConnectedText.setVisible(false);

    }
    
    
    /**
     * Shows the max element input only when user input is selected in the combo box
     * @param discoveryExpantionOptions
     */
	private void discoveryComboListerner(final String[] discoveryExpantionOptions) {
		dealerServerUsageCombo.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent e)
			{
				//hide the max element input if the value is read from the mdx
				if(dealerServerUsageCombo.getText().equals(discoveryExpantionOptions[0])){
					textLabelMaxElement.setVisible(false);
					internetConnectedText.setVisible(false);

				}
				//show the max element input for user input
				else if(dealerServerUsageCombo.getText().equals(discoveryExpantionOptions[1])){
					textLabelMaxElement.setVisible(true);
					internetConnectedText.setVisible(true);

				}
			}
		});
	}
	
	  /**
     * Adds the combo box choosing how the maximum number of DIDs per request is determined
     * @param parent
     */
    private void addServerUsageSelection(final Composite parent)
    {
        // configure label
        final Label label = new Label(parent, SWT.NONE);
        String labelText = (Translator.getMessage( "maximum.number.dids.per.request" ));
        label.setText(labelText);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(label);
        
        dealerServerUsageCombo = new Combo(parent, SWT.READ_ONLY);

        // populate the combo with data
       final String[] discoveryExpantionOptions = new String[] { Translator.getMessage( "read.from.mdx" ), Translator.getMessage( "user.input" )};
		// The debug line logs the default option text.
		LOG.debug("The current sim setting is " + discoveryExpantionOptions[0]);
		dealerServerUsageCombo.select(0);
		setupComboSelection(dealerServerUsageCombo, discoveryExpantionOptions);
		// The text is set before the modify listener is registered, so the listener cannot fire
		// while textLabelMaxElement and internetConnectedText are still null.
		dealerServerUsageCombo.setText(discoveryExpantionOptions[0]);
		discoveryComboListerner(discoveryExpantionOptions);
        WidgetDataHelper.setNameData(dealerServerUsageCombo, DEALER_SERVER_USAGE_COMBO_NAME);
    }

    /**
     * Adds a text input to the given parameter
     * 
     * @param contentsArea
     *            the contents area to add the text field to
     * @param labelText
     *            the label text for the text field
     */
    private Text addTextField(final Composite contentsArea, final String labelText)
    {
        // create label
         textLabelMaxElement = new Label(contentsArea, SWT.NONE);
        textLabelMaxElement.setText(labelText);
        textLabelMaxElement.setFont(fieldLabelFont);
        textLabelMaxElement.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData labelGridData = new GridData();
        labelGridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        textLabelMaxElement.setLayoutData(labelGridData);
        textLabelMaxElement.setVisible(false);

        // create text field
        Text textField = new Text(contentsArea, SWT.NONE);
        textField.setFont(fieldLabelFont);
        textField.setText("");
        textField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        textField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData textGridData = new GridData();
        textGridData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH_TEXTBOX);
        textGridData.heightHint = DisplayScaling.scaleToDpiY(24);
        textField.setLayoutData(textGridData);
        return textField;
    }
    
    
    private void setGridWidthHint(Label label) 
    {
        GridData gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        label.setLayoutData(gd);
    }

    /**
     * Sets up the specified {@link Combo} with the specified selections
     * 
     * @param unitCombo
     *            the unit string {@link Combo} to be set up
     * @param comboItems
     *            the items to populate into the {@link Combo}
     */
    private void setupComboSelection(Combo unitCombo, String[] comboItems) 
    {
        unitCombo.setItems(comboItems);
        unitCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        unitCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH_COMBO);
        gd.heightHint = DisplayScaling.scaleToDpiY(24);
        unitCombo.setLayoutData(gd);
    }

    
    /**
     * Shows or closes the busy screen.
     * @param bShow if busy screen is to show or close
     * @param textMessage text message
     */
    private void showTriggerScriptingTestingBusyScreen(final boolean bShow, final String textMessage) 
	{
		// syncExec runs the block on the UI thread and waits for it. The handle is kept in a field
		// so the later close call can find it. The null check makes closing a no-op if nothing is
		// shown, and resetting the field to null prevents a second close.
		DisplayUtils.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				if (bShow) 
				{
					busyScreenData = (BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("application.please.wait"),
													 Translator.getMessage(textMessage)));
				}
				else 
				{
					if (busyScreenData != null) 
					{
						BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
						busyScreenData = null;
					}
				}
			}
		});
	}
    
    /**
     * Called when the dispose event is fired
     */
    private void widgetDisposed() 
    {
        // An SWT Image is an OS resource that widget disposal does not free, so it has to be
        // disposed explicitly here.
        if (tmpImage != null) {
            tmpImage.dispose();
        }

        internetConnectedText.dispose();
    }

    /**
     * Creates the continue button for the dialog popup
     */
    private void createButtons() {

        // continue button
        saveButton = createButton(SWT.NONE, "licensemanager.button.continue");
        saveButton.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseDown(final MouseEvent me) {
		    	// Read the combo index and the text before dispose(): SWT throws on access to a
		    	// disposed widget, and the worker thread below cannot touch widgets anyway.
		    	maxElementComboIndex = dealerServerUsageCombo.getSelectionIndex();
		    	// The text field is visible only while "user input" is chosen, so maxElementText
		    	// is set only then; otherwise it keeps its prior value, null unless set earlier.
		    	if(internetConnectedText.isVisible())
		    	{
		    		maxElementText = internetConnectedText.getText();
		    	}
				dispose();
				// Scripting runs off the UI thread so the busy screen can paint; the finally block
				// closes that screen even when rdScript throws.
				new HmiThread(new Runnable(){

					@Override
					public void run() 
					{
						try
						{
							showTriggerScriptingTestingBusyScreen(true, "rd.vehicle.connect");
							for(String physicalNetworkName : physicalNetworkList)
							{
								// Logs every selected network once per entry in the list,
								// including repeats.
								LOG.error("Selected physicalNetworkName from checkBox-" +physicalNetworkName );
							}
							final RDScriptUtils rdScriptUtils = new RDScriptUtils();
							// physicalNetworkList is the list the checkbox listeners fill; the
							// popup is already disposed, so no further clicks can change it during
							// the run.
							rdScriptUtils.rdScript(physicalNetworkList,getModuleList(),maxElementComboIndex,maxElementText);
						}
						catch(Exception e)
						{
							LOG.error("Exception is",e);
						}
						finally 
						{
							showTriggerScriptingTestingBusyScreen(false, "rd.vehicle.connect");
						}
					}	
				}).start(); 
			}
        });
    }

    /**
     * This is a hook to create and configure the close button. 
     */
    private void createCloseButton() {
        // get the close button
    	closeButtonX = this.getHeader().getCloseButton();
    	closeButtonX.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseDown(final MouseEvent me) {
			    // Only the X button clears the fast-track flag; Continue leaves it as it is.
			    // isCfrMode selects the same strategy the constructor used.
			    DetermineHmiRDStrategy.getStrategy(isCfrMode).setFastTrack(false);
				dispose();
			}
        });
    }



    /**
     * This is a hook for subclasses to do implementation specific processing on
     * a computed size. A minimum width and height for the dialog is enforced.
     * The width is capped at the width of the window behind the dialog and then
     * widened by a fixed amount; the height is capped at the window's height.
     * 
     * @param wHint
     *            default width hint
     * @param hHint
     *            default height hint
     * @param changed
     *            true if the computed size should discard any cache values
     *            cached during the last query
     * 
     * @see Widget#computeSize(int, int, boolean)
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // get the size of the window behind the dialog
        int rootCompositeWidth = rootComposite.getSize().x;
        int rootCompositeHeight = rootComposite.getSize().y;

        // get the default computed size
        Point computedSize = super.computeSize(wHint, hHint, changed);

        // establish a minimum width and height for the dialog
        int minWidth = (minDialogWidth != -1) ? minDialogWidth : DisplayScaling.scaleToDpiX(400);
        int minHeight = (minDialogHeight != -1) ? minDialogHeight : DisplayScaling.scaleToDpiY(200);

        // ensure the dialog is no smaller than the desired minimum
        int width = Math.max(computedSize.x, minWidth);
        // widen, then cap at the window behind it. The 600 is not DPI-scaled.
        width = Math.min(width + 600, rootCompositeWidth);

        // ensure the dialog is no smaller than the desired minimum
        int height = Math.max(computedSize.y, minHeight);
        // ensure the dialog is no larger than the window behind it
        height = Math.min(height, rootCompositeHeight);

        // return the results
        return new Point(width, height);
    }

    /**
     * This is a hook for subclasses to do implementation specific processing.
     */
    @Override
    public void doModal()
    {
        // disable the root composite window
        getPopupManager().getRootComposite().setEnabled(false);
        // show this popup
        this.setVisible(true);

        // set initial focus
        if (saveSignalSelectionText != null) {
            saveSignalSelectionText.setFocus();
        }

        // block until the popup window is no longer visible
        DisplayUtils.runModalLoop(this);
        // re-enable the root composite window
        getPopupManager().getRootComposite().setEnabled(true);
    }

    /**
     * This method gets the value for module pop up.
     *
     * @return the moduleList
     */
    public List<Module> getModuleList()
    {
        // Returns the stored list itself, not a copy; Continue passes whatever list was last set
        // to rdScript.
        return modulesList;
    }

    /**
     * This method sets the value for module pop up.
     *
     * @param moduleListFlag the moduleListFlag to set
     */
    public void setModuleList(final List<Module> moduleListFlag)
    {
        // The caller's list is kept by reference, so later changes by the caller are visible here.
        this.modulesList = moduleListFlag;
    }
}
