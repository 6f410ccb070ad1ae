/*
 * Builds a dialog where the user picks a capture duration, splits it into pre-trigger and
 * post-trigger parts, and chooses which trigger signals stay active. The constructor assembles one
 * tab with duration radio buttons, two linked spinners and a checkable tree of signals. It then
 * starts a daemon timer that re-evaluates the OK and Cancel buttons every 500 ms on the UI thread.
 * Duration, pre and post values are kept multiplied by 10 so the integer spinners can show one
 * decimal place, and the two spinner handlers keep pre plus post equal to the duration. Pressing
 * OK collects the checked signals and sets the user selection to SWT.YES; callers read the outcome
 * through the getters once the dialog is gone.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureDuration;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Results are exposed only through the getters at the end, which reflect the user's choices once
 * OK or Cancel has disposed the dialog.
 */
public class AutoTriggerParametersPopup extends DialogPopup {
	  
    /**
	 * SLF4J logger
	 */
	private static final Logger LOG = LoggerFactory.getLogger(AutoTriggerParametersPopup.class);
	
	/** Width of input field */
    private static final int INPUT_FIELD_WIDTH = 140;
    
    /**
     * Tolerance for comparing the scaled double values, so rounding from parsing spinner text is
     * not taken as a new value.
     */
    private static final double EPSILON = 1e-6;
    
    /** Tabbar options */
    protected TabOptions options;
    
    /** TabBar */
    protected TabBar tabBar;

	/**
	 * Its enabled state is written both by the periodic refresh and by the tree listener, and both
	 * apply the same five-trigger limit.
	 */
	private ButtonWidget okButton;
	
	private Composite triggersListView;
	
	private Composite durationView;
	
	private List<HmiSignal> selectedSignals;
	
	private Tree triggersTable;
	
	/**
	 * Filled only by the OK handler, with the data of each checked top-level row; it stays empty
	 * when the dialog is cancelled.
	 */
	private List<HmiSignal> checkedSignals = new ArrayList<>();
	
	/** User selection */
    private int userSelection = SWT.CANCEL;
    
    /** Selected capture settings */
    private CFRCaptureSettings durationSettings;
    
    private Combo durationCombo;
    
    private Font inputFieldLabelFont;  
    
    private Spinner preSpinner;
    /**
     * Pre-trigger part in tenths, e.g. 200 for a displayed 20.0; it changes only when the pre
     * handler accepts a value, and getPreTriggerDuration reads it.
     */
    private double preCurrent;
    private Spinner postSpinner;
    /**
     * Post-trigger part in tenths, first set to durationCurrent minus preCurrent and afterwards
     * updated by the post spinner handler.
     */
    private double postCurrent;
    /**
     * Total capture duration in tenths; it is also the maximum of both spinners.
     */
    private double durationCurrent;
    /**
     * One tenth of durationCurrent, used as the spinner increment, e.g. a total of 300 gives a
     * step of 30, shown as 3.0.
     */
    private double durationStepsize;
    
    /**
     * One decimal digit, matching the factor of 10 applied to every spinner value.
     */
    private int captureDecimalplaces = 1;
    
    /**
     * Chosen duration option: eCFR in remote mode, otherwise the stored option until a radio
     * button replaces it.
     */
    private CFRCaptureDuration durSelection;
    
    /**
     * Turns spinner text back into numbers with the default locale.
     */
    private NumberFormat nf = NumberFormat.getInstance();
	/**
	 * Created only when the list opens with more than five rows; otherwise this label and the next
	 * stay null.
	 */
	private Label statuslabel;
	private Label statuslabel1;
	/**
	 * When true, the stored settings are ignored and fixed values of 30.0 total and 20.0 pre are
	 * used.
	 */
	private boolean remoteCFR;
	/** True while more than five triggers are checked, so OK must stay disabled */
	private boolean tooManyTriggers;
	
	/**
	 * The build order matters: the triggers tab needs the tab bar from createTabbedView, and the
	 * overflow check below needs the tree filled by createTriggersTab.
	 */
	public AutoTriggerParametersPopup(List<HmiSignal> selectedSignals, CFRCaptureSettings durationSettings, 
			boolean cfrRemote) {
        super(new AutoTriggerParametersPopuppOptions());
        this.remoteCFR = cfrRemote;
        this.selectedSignals = selectedSignals;
        this.durationSettings = durationSettings;
        
        // Set-up tab options
        options = new TabOptions();
        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));
        // Set-up and show this dialog
        final Timer timer = new Timer(true);
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        createTabbedView(options);
        createTriggersTab();
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
        // Cancel disposes without touching userSelection, so it keeps its initial SWT.CANCEL.
        final ButtonWidget cancelButton = createButton(0, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                if(null != timer) {
                    timer.cancel();
                }
                dispose();
            }
        });
        okButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.ok"));
        setButtonLayout(okButton);       
      
        // Make the buttons' states refreshed regularly depending on active popup state
        updateButtonStates(cancelButton);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so the update is posted to the SWT display
                // thread, the only thread allowed to touch widgets.
                Display.getDefault().asyncExec(() -> updateButtonStates(cancelButton));
            }
        }, 0, 500);
        // At most five triggers may be selected
        TreeItem[] items = triggersTable.getItems();
        // Every listed signal starts checked, so more than five rows means more than five checked
        // triggers; the two red labels exist only in this case.
        if(items.length > 5) {
        	tooManyTriggers = true;
        	okButton.setEnabled(false);
            Composite contentArea = getDialogClientArea().getContentsArea();
            statuslabel = new Label(contentArea, SWT.NONE);
            statuslabel.setFont(inputFieldLabelFont);
            statuslabel.setText(Translator.getMessage("maximum.trigger.message"));
            statuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
            
            statuslabel1 = new Label(contentArea, SWT.NONE);
            statuslabel1.setFont(inputFieldLabelFont);
            statuslabel1.setText(Translator.getMessage("maximum.trigger.message.continue"));
            statuslabel1.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        }
        
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
            	// Only top-level rows are visited; their data is the HmiSignal set when the row
            	// was created, while the grayed info children are skipped.
            	TreeItem[] items = triggersTable.getItems();
                for (TreeItem item : items) {
                    if(item.getChecked()) {
                    	checkedSignals.add((HmiSignal)item.getData());
                    }
                }
                // Set before dispose so a caller reading getUserSelection afterwards sees SWT.YES.
                setUserSelection(SWT.YES);
                if(null != timer) {
                    timer.cancel();
                }
                dispose();
            }
        });
        // The size is computed from the finished content before the dialog is moved above the root
        // composite and repositioned.
        pack();
        // Adjust the dialog location
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }
	
	/**
	 * OK needs both no active settings popup and no trigger overflow, while Cancel depends only on
	 * the popup; e.g. six checked triggers and no popup leave OK off and Cancel on.
	 */
	private void updateButtonStates(final ButtonWidget cancelButton) {
        final boolean isPopupActive = VcmmSettingsPopup.isPopupActive();
        okButton.setEnabled(!isPopupActive && !tooManyTriggers);
        cancelButton.setEnabled(!isPopupActive);
    }
	
	/**
	 * Single column layout: the tab bar fills the width at the top and the tab pane takes all
	 * remaining space below it.
	 */
	private void createTabbedView(TabOptions options) {
        // Get content area
        Composite contentArea = getDialogClientArea().getContentsArea();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        contentArea.setLayout(gridLayout);
        // Create tab bar widget at the top
        tabBar = new TabBar(contentArea, SWT.NONE, options);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        tabBar.setLayoutData(gd);
        // Create tab pane widget at the bottom
        TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.verticalAlignment = GridData.FILL;
        tabPane.setLayoutData(gd1);
        // Associate the tab pane to the tab bar
        tabBar.setTabPane(tabPane);
    }
	
	/**
	 * GridLayout places children in creation order over two columns, so this sequence defines the
	 * rows: title, duration label with radio group, pre label with spinner, post label with
	 * spinner, separator, trigger title, then the tree.
	 */
	private void createTriggersTab() {
        // Add "triggers tab" to the tab bar widget
        triggersListView = tabBar.addTab(Translator.getMessage("datalogger.triggers.and.settings"), null);
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        triggersListView.setLayout(gridLayout);
                
        Label label = new Label(triggersListView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.capture.title"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = 64;
        label.setLayoutData(gd);
        
        // Capture duration Label
        label = new Label(triggersListView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.duration"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        label.setLayoutData(gd);        
        durSelection = remoteCFR ? CFRCaptureDuration.eCFR : durationSettings.getDuration();
        // Remote mode uses a fixed 30.0 whatever the stored settings hold.
        durationCurrent = remoteCFR ?  30.000d : durationSettings.getDuration().getDuration();
        // Spinner values are scaled by 10 to show one decimal place
        durationCurrent = durationCurrent * 10.0;       
        durationStepsize = durationCurrent / 10.0;
        
        // The radio group sits in the second column, beside the duration label.
        Group titleGroup = new Group(triggersListView, SWT.NONE);		
		titleGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        defaultTriggerTab(titleGroup);

        // Pre-Trigger Duration Label
        Label label2  = new Label(triggersListView, SWT.NONE);
        label2.setFont(fieldLabelFont);
        label2.setText("Pre");
        label2.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        label2.setLayoutData(gd);

        // create the precapture spinner
        preSpinner  = new Spinner(triggersListView, SWT.BORDER);
        preSpinner.setFont(inputFieldLabelFont);
        preSpinner.setMinimum(0);
        // The maximum is set before the selection because SWT clamps a selection to the current
        // range, which would otherwise cut the initial value.
        preSpinner.setMaximum((int)durationCurrent);
        
        preCurrent = remoteCFR ?  20.000d : durationSettings.getPreTriggerDuration();
        
        // e.g. a stored 20.0 becomes 200, which setDigits(1) shows again as 20.0.
        preCurrent = preCurrent * 10.0;
        preSpinner.setSelection((int)preCurrent);

        preSpinner.setIncrement((int)durationStepsize);
        preSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(75);
        preSpinner.setLayoutData(gd);
        preSpinner.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent evt){
        		preSpinnerModified(evt);
        	}
        });
                
        // Post-Trigger Duration Label
        Label label3 = new Label(triggersListView, SWT.NONE);
        label3.setFont(fieldLabelFont);
        label3.setText("Post");
        label3.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        label3.setLayoutData(gd);

        // Example: 300 minus 200 gives 100, shown as 10.0.
        postCurrent = durationCurrent - preCurrent;

        // create the postcapture spinner
        postSpinner  = new Spinner(triggersListView, SWT.BORDER);
        postSpinner.setFont(inputFieldLabelFont);
        postSpinner.setMinimum(0);
        postSpinner.setMaximum((int)durationCurrent);
        postSpinner.setSelection((int)postCurrent);
        
        postSpinner.setIncrement((int)durationStepsize);
        postSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(75);
        postSpinner.setLayoutData(gd);
        postSpinner.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent evt){
        		postSpinnerModified(evt);
        	}
        });
        

        // The separator spans both columns to divide the capture settings from the trigger list.
        Label separator = new Label(triggersListView, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 15;
		gd.horizontalSpan = 2;
        separator.setLayoutData(gd);
        
        Label triggerLabel = new Label(triggersListView, SWT.NONE);
        triggerLabel.setFont(fieldLabelFont);
        triggerLabel.setText(Translator.getMessage("cfr.auto.trigger.parameters"));
        triggerLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = 64;
        triggerLabel.setLayoutData(gd);
        
        // SWT.CHECK gives each row a checkbox, and SWT.SINGLE limits highlighting to one row at a
        // time.
        triggersTable = new Tree(triggersListView, SWT.BORDER | SWT.V_SCROLL | SWT.CHECK | SWT.SINGLE);
        gd = new GridData();
        gd.horizontalSpan = 2;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.heightHint = DisplayScaling.scaleToDpiY(200);
        triggersTable.setLayoutData(gd);
        
        // Checkbox clicks arrive as selection events too, so every click re-scans all rows rather
        // than only the one clicked.
        triggersTable.addSelectionListener(new SelectionListener(){
        	public void widgetDefaultSelected(SelectionEvent event) {	
        	}
        	
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Counts checked parents and copies each parent's check state to its info
				// children, so the children always mirror their signal.
				int checkedItems = 0;
				TreeItem[] items = triggersTable.getItems();
                for (TreeItem item : items) {
                    if(item.getChecked()) {
						for (TreeItem itemChild : item.getItems()) {
							itemChild.setChecked(true);
						}
						checkedItems += 1;
                    }
                    if(!item.getChecked()) {
						for (TreeItem itemChild : item.getItems()) {
							itemChild.setChecked(false);
						}
                    }
                } 
				// Example: six checked rows disable OK and show the labels; unchecking one leaves
				// five and enables OK again.
				tooManyTriggers = checkedItems > 5;
				if (checkedItems <= 5) {
					okButton.setEnabled(true);
					// When the labels were never created these calls throw, and the catch still
					// leaves OK enabled.
					try {
						statuslabel.setVisible(false);
						statuslabel1.setVisible(false);
					} catch (Exception e) {
						okButton.setEnabled(true);
					}
				} else {
					// Reached only when more than five rows exist, which is exactly when the
					// constructor created the labels.
					okButton.setEnabled(false);
					statuslabel.setVisible(true);
					statuslabel1.setVisible(true);
				}
				LOG.info("Items: " + checkedItems);
			}       	
        });
        
        

        // Only signals with a trigger type other than NONE and, for state variables, a chosen
        // state become rows; count numbers those rows.
        int count = 0;
        for(HmiSignal signal : selectedSignals) {
        	
        	TriggerSettings trigger = signal.getTriggerSettings();
        	if(trigger != null && trigger.getTriggerType() != RangeLimitsType.NONE && isUserSelected(signal)) {
	        	count++;
	        	final TreeItem item = new TreeItem(triggersTable, SWT.NONE);
	            item.setText(signal.getAcronym() + " - " + signal.getDescription());
	            item.setData(signal);
	            item.setChecked(true);
	            
	            // The child row shows the trigger condition; it is grayed and checked to mirror
	            // its parent.
	            final TreeItem itemInfo = new TreeItem(item, SWT.NONE);
	            itemInfo.setText(getTriggerInfo(signal));
	            itemInfo.setGrayed(true);
	            itemInfo.setChecked(true);
	            // Only the first five rows are expanded and scrolled into view; later rows start
	            // collapsed.
	            if (count <= 5) {
	            	item.setExpanded(true);
		            itemInfo.setExpanded(true);
		            triggersTable.showItem(item);
	            }
        	}
       }                      
    }
	
/**
 * Adds four radio buttons, one per duration option, each carrying its enum value as data and
 * separated by vertical lines sized to the first button's height.
 */
private void defaultTriggerTab(Group titleGroup) {
		
		Button one = new Button (titleGroup, SWT.RADIO);
        one.setSelection (false);
        String textOne = CFRCaptureDuration.EIGHT_TIMES_TWENTY_FIVE.getLabel();
        one.setText (textOne);
        one.setData(CFRCaptureDuration.EIGHT_TIMES_TWENTY_FIVE);
        // The option matching durSelection is shown as selected; eCFR (remote) matches none.
        one.setSelection (durSelection == CFRCaptureDuration.EIGHT_TIMES_TWENTY_FIVE);

        Label separator1 = new Label(titleGroup, SWT.SEPARATOR | SWT.VERTICAL);
        RowData layoutData = new RowData();
        layoutData.height = one.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        separator1.setLayoutData(layoutData);

        Button two = new Button (titleGroup, SWT.RADIO);
        two.setSelection (false);
        String textTwo = CFRCaptureDuration.FOUR_TIMES_FIFTY.getLabel();
        two.setText (textTwo);
        two.setData(CFRCaptureDuration.FOUR_TIMES_FIFTY);
        two.setSelection (durSelection == CFRCaptureDuration.FOUR_TIMES_FIFTY);

        separator1 = new Label(titleGroup, SWT.SEPARATOR | SWT.VERTICAL);
        layoutData = new RowData();
        layoutData.height = one.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        separator1.setLayoutData(layoutData);

        Button three = new Button (titleGroup, SWT.RADIO);
        three.setSelection (false);
        String textThree = CFRCaptureDuration.TWO_TIMES_ONE_HUNDRED.getLabel();
        three.setText (textThree);
        three.setData(CFRCaptureDuration.TWO_TIMES_ONE_HUNDRED);
        three.setSelection (durSelection == CFRCaptureDuration.TWO_TIMES_ONE_HUNDRED);

        separator1 = new Label(titleGroup, SWT.SEPARATOR | SWT.VERTICAL);
        layoutData = new RowData();
        layoutData.height = one.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        separator1.setLayoutData(layoutData);

        Button four = new Button (titleGroup, SWT.RADIO);
        four.setSelection (false);
        String textFour = CFRCaptureDuration.ONE_TIMES_TWO_HUNDRED.getLabel();
        four.setText (textFour);
        four.setData(CFRCaptureDuration.ONE_TIMES_TWO_HUNDRED);
        four.setSelection (durSelection == CFRCaptureDuration.ONE_TIMES_TWO_HUNDRED);

        GridData gd = new GridData();
        gd.heightHint = DisplayScaling.scaleToDpiY(25);        
        titleGroup.setLayoutData(gd);
        
        one.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                // A radio group raises selection events on both the button being cleared and the
                // one being set, so only the newly selected button forwards its value.
                if (source.getSelection()) {
                    durationChanged(source.getData());
                }
            }
        });
        
        two.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    durationChanged(source.getData());
                }
            }
        });
        
        three.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    durationChanged(source.getData());
                }
            }
        });
        
        four.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    durationChanged(source.getData());
                }
            }
        });
     
	}

	/**
	 * A state variable counts only when a state index of zero or more is chosen, e.g.
	 * selectedState -1 excludes it; any other variable is accepted.
	 */
	private boolean isUserSelected(HmiSignal hmiSignal) {
		boolean isSelected = false;

		Variable appVar = hmiSignal.getAppVariable();
		if (appVar instanceof StateVariable) {
			if (hmiSignal.getTriggerSettings().getSelectedState() >= 0) {
				isSelected = true;
			}
		} else {
			isSelected = true;
		}
 
		return isSelected;
	}

	/**
	 * Builds the info row text: for a state variable, the selected state's translated text inside
	 * an equal or not-equal message; otherwise a limit message chosen by range type, e.g. INSIDE
	 * with limits 10 and 20 passes both limits in that order.
	 */
	private String getTriggerInfo(HmiSignal signal) {
		String trigger = Translator.getMessage("datalogger.settings.triggers.tabtitle");
		Variable var = signal.getAppVariable();
		// A non-state variable leaves this list empty, which selects the limit branch below.
		List<ConverterState> states = new ArrayList<>();
        if (var instanceof StateVariable) {
        	states.addAll(((StateVariable) var).getStates().values());
        } 
         
		if (!states.isEmpty()) {
			// The selected state is an index into the map's values in iteration order;
			// isUserSelected keeps negative indexes out of the tree.
			String state = states.get(signal.getTriggerSettings().getSelectedState()).getTranslatedText();
			if (signal.getTriggerSettings().isStateNotEqualTo()) {
				trigger = String.format(Translator.getMessage("xyplot.trigger.notequal"), state);
			} else {
				trigger = String.format(Translator.getMessage("xyplot.trigger.equal"), state);
			}
		} else {
			// If the type matches none of the four cases, the translated tab title assigned at the
			// start is returned unchanged.
			RangeLimitsType triggerType = signal.getTriggerSettings().getTriggerType();
			if (triggerType == RangeLimitsType.LOWER) {
				trigger = String.format(Translator.getMessage("xyplot.trigger.lesserthanorequals"),
						signal.getTriggerSettings().getLowerLimit());
			} else if (triggerType == RangeLimitsType.UPPER) {
				trigger = String.format(Translator.getMessage("xyplot.trigger.greaterthanorequals"),
						signal.getTriggerSettings().getUpperLimit());
			} else if (triggerType == RangeLimitsType.INSIDE) {
				trigger = String.format(Translator.getMessage("xyplot.trigger.inside"),
						signal.getTriggerSettings().getLowerLimit(), signal.getTriggerSettings().getUpperLimit());
			} else if (triggerType == RangeLimitsType.OUTSIDE) {
				trigger = String.format(Translator.getMessage("xyplot.trigger.outside"),
						signal.getTriggerSettings().getLowerLimit(), signal.getTriggerSettings().getUpperLimit());
			}
		}		
		return trigger;
	}
	
	/**
     * Build spinner values based on user selected capture duration
     */
    private void durationChanged(Object object) {
        // Keeps the pre part's share of the total: pre 200 of 300 has a ratio of about 0.667, so a
        // new duration of 20.0 (200) gives pre 133, shown as 13.3, with the fraction dropped by
        // the int cast.
        try {
        	
        	durSelection = (CFRCaptureDuration)object;
        	
        	// Update the pre spinner values to maintain the current ratio
        	double durationNew = durSelection.getDuration();
        	durationNew = durationNew * 10.0;
        	double ratio = preCurrent/durationCurrent;
        	double preNew = ratio * durationNew;
        	durationCurrent = durationNew;
        	durationStepsize = durationCurrent / 10.0;
        	// Both maxima are changed before the new selection so that value is not clamped to the
        	// old range.
        	preSpinner.setMaximum((int)durationCurrent);
        	preSpinner.setIncrement((int)durationStepsize);
        	postSpinner.setMaximum((int)durationCurrent);
        	postSpinner.setIncrement((int)durationStepsize);
        	preSpinner.setSelection((int)preNew);
        	
        } catch (NumberFormatException e) {
        	LOG.error("Bad duration spinner number", e);
        }
    }
    

    /**
     * Reads the displayed text, e.g. 12.5 becomes 125 tenths, and acts only when it differs from
     * preCurrent by more than EPSILON, so repeated events for the same value are ignored.
     */
    private void preSpinnerModified(ModifyEvent evt) {
    	try {
        	double preNew = nf.parse(preSpinner.getText()).doubleValue();
        	preNew = preNew * 10.0;
        	if(((preNew - preCurrent) > EPSILON) || ((preCurrent - preNew) > EPSILON)){
        		// A value above the total resets the spinner to the maximum and leaves preCurrent
        		// as it was.
        		if(preNew > durationCurrent) {
        			preNew = durationCurrent;
        			preSpinner.setSelection((int)preNew);
        		}
        		else {
            		preCurrent = preNew;
            		double postNew = durationCurrent - preNew;
            		// Post is written only when its whole tenths change, e.g. pre 125 of 300 gives
            		// post 175; skipping equal values limits back-and-forth updates between the
            		// two handlers.
            		if((int)postCurrent != (int)postNew) {
                		postSpinner.setSelection((int)postNew);
            		}
            		
        		}
        	}
        	
    	} catch (ParseException e) {
        	LOG.error("Bad pre spinner number", e);
        }    	
    }
    
    
    /**
     * Mirrors the pre handler: it clamps post to the total, records it and sets pre to the
     * remainder, but it has no EPSILON check for an unchanged value and instead compares against
     * the pre spinner's current text.
     */
    private void postSpinnerModified(ModifyEvent evt) {
    	try {
        	double postNew = nf.parse(postSpinner.getText()).doubleValue();
        	postNew = postNew * 10.0;
        	if((postNew - durationCurrent) > EPSILON){
        		postNew = durationCurrent;
        		postSpinner.setSelection((int)postNew);
        	}
        	else {
        		postCurrent = postNew;
        		// Example: post 90 of a 300 total gives pre 210, shown as 21.0.
        		double preNew = durationCurrent - postNew;
        		double current = nf.parse(preSpinner.getText()).doubleValue(); 
        		current = current * 10.0;
        		if((int)current != (int)preNew) {
            		preSpinner.setSelection((int)preNew);
        		}        		
        	}
        	
    	} catch (ParseException e) {
        	LOG.error("Bad post spinner number", e);
        }    
    }
    
    

    //-----------------------------------------------------
    // Public getters
    //-----------------------------------------------------
    
    /**
     * Get user selection (OK = SWT.YES; CANCEL = SWT.CANCEL)
     */
    public int getUserSelection() {
        // Stays SWT.CANCEL unless OK was pressed.
        return userSelection;
    }
    
    /**
     * Set user selection (SWT.YES; SWT.CANCEL)
     */
    public final void setUserSelection(int value) {
        userSelection = value;
    }
    
    public List<HmiSignal> getCheckedSignals() {
        // Returns the field itself, which holds the checked signals only after OK.
        return checkedSignals;
    }
    
    
    public CFRCaptureDuration getDuration() 
    { 
    	// eCFR in remote mode unless a radio button was chosen; otherwise the last chosen or
    	// stored option.
    	return durSelection; 
    }
    
    public double getPreTriggerDuration()
    {
    	// Converts tenths back to the displayed value, e.g. 200 becomes 20.0.
    	return preCurrent / 10.0;
    }
    

    
}
