/*
 * Builds a popup dialog where the user reviews which triggered signals take part in a capture and
 * splits the capture duration into pre-trigger and post-trigger parts. The constructor builds a
 * tabbed content area whose single tab holds the duration spinners and a checkable tree of
 * signals, then adds Cancel and OK buttons. Durations are kept in tenths of a second so the
 * integer spinners can show one decimal place, and the two spinner listeners keep pre plus post
 * equal to the total. Tree selection events limit the checked triggers to five by enabling or
 * disabling OK and showing or hiding red warning labels. After the popup closes, callers read the
 * outcome, the checked signals, the duration choice and the pre-trigger seconds through the
 * getters.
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auto Trigger parameters popup.
 *
 */
public class AutoTriggerParametersPopupRDCfr extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(AutoTriggerParametersPopup.class);

    private static final int INPUT_FIELD_WIDTH = 140;

    /**
     * Tolerance for deciding whether a parsed spinner value differs from the stored one, so
     * floating-point noise from parsing and scaling by ten does not count as a user change.
     */
    private static final double EPSILON = 1.0e-6;

    /** Options. */
    @SuppressWarnings("hiding")
    protected TabOptions options;

    /** Tab bar. */
    protected TabBar tabBar;

    private ButtonWidget okButton;

    private Composite triggersListView;

    /**
     * Signals passed in by the caller; only those with an active, user-selected trigger become
     * rows in the tree.
     */
    private List<HmiSignal> selectedSignals;

    private Tree triggersTable;

    /**
     * Filled only when OK is pressed, with the signal of each checked top-level row; stays empty
     * after Cancel.
     */
    private List<HmiSignal> checkedSignals = new ArrayList<>();

    /**
     * Stays SWT.CANCEL unless OK is pressed, which sets SWT.YES; callers use it to tell the two
     * outcomes apart.
     */
    private int userSelection = SWT.CANCEL;

    // ---- Parameters related to duration.
    private CFRCaptureSettings durationSettings;

    /**
     * Font for the spinners and warning labels; the section labels use fieldLabelFont instead.
     */
    private Font inputFieldLabelFont;

    private Spinner preSpinner;

    /**
     * Pre-trigger duration in tenths of a second, matching the spinner's integer selection.
     */
    private double preCurrent;

    private Spinner postSpinner;

    /**
     * Post-trigger duration in tenths of a second; first set to total minus pre, later updated by
     * the post spinner listener.
     */
    private double postCurrent;

    /**
     * Total capture duration, held in tenths of a second once createTriggersTab has scaled it.
     */
    private double durationCurrent;

    /**
     * Spinner increment in tenths; after the scaling it equals the unscaled seconds value, e.g. a
     * 30 s capture gives 30 tenths, so each click moves 3.0 s.
     */
    private double durationStepsize;

    /**
     * Digits shown after the decimal point by both spinners; one digit matches storing tenths, so
     * a selection of 200 displays as 20.0.
     */
    private int captureDecimalplaces = 1;

    /**
     * Duration choice returned by getDuration(); eCFR in remote mode, otherwise the duration held
     * in the settings.
     */
    private CFRCaptureDuration durSelection;

    /**
     * Parses the spinners' displayed text, decimal separator included, with the default locale's
     * number format.
     */
    private NumberFormat nf = NumberFormat.getInstance();

    /**
     * Created only when more than five trigger rows exist at construction; otherwise this and the
     * next label stay null.
     */
    private Label statuslabel;

    private Label statuslabel1 ;

    public AutoTriggerParametersPopupRDCfr(final List<HmiSignal> selectedSignals, final CFRCaptureSettings durationSettings,
        final boolean cfrRemote) {
        super(new AutoTriggerParametersPopuppOptionsRDCfr());
        // Must be assigned before createTriggersTab runs, because that method reads it to choose
        // the fixed remote durations over the passed settings.
        remoteCFR = cfrRemote;
        this.selectedSignals = selectedSignals;
        this.durationSettings = durationSettings;

        options = new TabOptions();

        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));

        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

// Tabbed View
        createTabbedView(options);

// Create screens and add them as tabs
        createTriggersTab();

// Add navigation buttons
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));

        // Cancel only disposes, so userSelection stays SWT.CANCEL and checkedSignals stays empty.
        ButtonWidget cancelButton = createButton(0, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent me) {
                dispose();
            }
        });

        // OK is created after the tab so the check below can count rows in the tree that
        // createTriggersTab has already filled.
        okButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.ok"));
        setButtonLayout(okButton);

        // More than five triggers: disable OK and show a warning
        TreeItem[] items =  triggersTable.getItems();
       // Every row starts checked, so more than five rows means the limit is already exceeded on
       // open: OK starts disabled and two red warning labels go below the tabs. With five or fewer
       // rows the labels are never created.
       if(items.length > 5)
       {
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
            public void mouseDown(final MouseEvent me) {
            // Tree.getItems returns only top-level rows, so each collected entry is a signal row's
            // data, never one of the grayed info children.
            TreeItem[] items =  triggersTable.getItems();
				for (TreeItem item : items) {
					if (item.getChecked()) {
						checkedSignals.add((HmiSignal) item.getData());
					}
				}
                // Set before dispose so a caller reading getUserSelection after the popup closes
                // sees SWT.YES.
                setUserSelection(SWT.YES);
                dispose();
            }
        });
        // Sizes the popup to its content before it is moved and repositioned.
        pack();

// Move above the root composite
        moveAbove(getPopupManager().getRootComposite());

// Position popup
        reposition();
    }

	/**
	 * Chooses between fixed remote durations (30 s total, 20 s pre-trigger) and the values held in
	 * the supplied CFRCaptureSettings.
	 */
	private boolean remoteCFR;


    /**
     * Create the tabbed view.
     *
     * @param options Options.
     */
    private void createTabbedView(final TabOptions options) {
        // One column: the tab bar on top, and below it the tab pane, which takes the remaining
        // space.
        Composite contentArea = getDialogClientArea().getContentsArea();

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        contentArea.setLayout(gridLayout);

        tabBar = new TabBar(contentArea, SWT.NONE, options);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gd);

        TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        tabPane.setLayoutData(gd1);

        tabBar.setTabPane(tabPane);
    }

    /** Create the triggers and settings tab.
     *
     *
     */
    private void createTriggersTab() {
        // addTab returns the composite holding this tab's content; every control below is its
        // child in a two-column grid.
        triggersListView = tabBar.addTab(Translator.getMessage("datalogger.triggers.and.settings"), null);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        triggersListView.setLayout(gridLayout);

        // Capture settings
        Label label = new Label(triggersListView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.capture.title"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = 64;
        label.setLayoutData(gd);

        // Duration
        label = new Label(triggersListView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.duration"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        gd = new GridData();
        label.setLayoutData(gd);

        // Both values come from the remote defaults or from the settings, depending on remoteCFR.
        durSelection = getDuration(remoteCFR, durationSettings);
        durationCurrent = getCurrentDuration(remoteCFR, durationSettings);

        //Multiply the durationCurrent and increment value by 10 to get one decimal place capture.
        //(Since the spinner control does not support non integer values)
        durationCurrent = durationCurrent * 10;
        // Example: remote mode gives 30 s, scaled to 300 tenths, so the step is 300 / 10 = 30
        // tenths, or 3.0 s per click.
        durationStepsize = durationCurrent / 10;

        Group titleGroup = new Group(triggersListView, SWT.NONE);
        titleGroup.setLayout(new RowLayout(SWT.HORIZONTAL));

        Button one = new Button(titleGroup, SWT.RADIO);
        one.setSelection(false);

        String textOne = "30 Second Recording";
        one.setText(textOne);
        one.setData(20);
        one.setSelection(true);

        Label separator1 = new Label(titleGroup, SWT.SEPARATOR | SWT.VERTICAL);
        RowData layoutData = new RowData();
        // Gives the separator the same height as the radio button's preferred size.
        layoutData.height = one.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        separator1.setLayoutData(layoutData);


        // Pre + Post X
        Label label2 = new Label(triggersListView,SWT.NONE);
        label2.setFont(fieldLabelFont);
        label2.setText("Pre");
        label2.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        gd = new GridData();
        label2.setLayoutData(gd);

        // Pre
        preSpinner = new Spinner(triggersListView, SWT.BORDER);
        preSpinner.setFont(inputFieldLabelFont);
        preSpinner.setMinimum(0);
        // The upper bound is the whole duration, because pre may take all of it and leave post at
        // zero.
        preSpinner.setMaximum((int) durationCurrent);
        preCurrent = getPreTriggerDuration(remoteCFR, durationSettings);
        // Remote example: 20 s becomes 200 tenths, displayed as 20.0 with one digit.
        preCurrent = preCurrent * 10;
        preSpinner.setSelection((int) preCurrent);
        preSpinner.setIncrement((int) durationStepsize);
        preSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(75);
        preSpinner.setLayoutData(gd);
        preSpinner.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent evt) {
                preSpinnerModified(evt);
            }

        });

        // Post
        Label label3 = new Label(triggersListView,SWT.NONE);
        label3.setFont(fieldLabelFont);
        label3.setText("Post");
        label3.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        gd = new GridData();
        label3.setLayoutData(gd);

        // Post is what the total leaves after pre, e.g. 300 - 200 = 100 tenths, shown as 10.0.
        postCurrent = durationCurrent - preCurrent;

        // Post spinner
        postSpinner = new Spinner(triggersListView, SWT.BORDER);
        postSpinner.setFont(inputFieldLabelFont);
        postSpinner.setMinimum(0);
        postSpinner.setMaximum((int) durationCurrent);
        postSpinner.setSelection((int) postCurrent);
        postSpinner.setIncrement((int) durationStepsize);
        postSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(75);
        postSpinner.setLayoutData(gd);
        postSpinner.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent evt) {
                postSpinnerModified(evt);
            }

        });

        // Separator
        Label separator = new Label(triggersListView, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 15;
        gd.horizontalSpan = 2;
        separator.setLayoutData(gd);


    // Trigger title
        Label triggerLabel = new Label(triggersListView, SWT.NONE);
        triggerLabel.setFont(fieldLabelFont);
        triggerLabel.setText(Translator.getMessage("cfr.auto.trigger.parameters"));
        triggerLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = 64;
        triggerLabel.setLayoutData(gd);

        // Triggers
        triggersTable = new Tree(triggersListView,  SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        gd = new GridData();
        gd.horizontalSpan = 2;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.heightHint = DisplayScaling.scaleToDpiY(200);
        triggersTable.setLayoutData(gd);
        // The listener reads okButton and the status label fields only when an event fires, after
        // the constructor has created them, even though they do not exist yet while this tab is
        // built.
        triggersTable.addSelectionListener(new  SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}

			@Override
			public void widgetSelected(SelectionEvent event) {

				widgetSelectedEvent(triggersTable,okButton,statuslabel,statuslabel1);

			}
		});
        // Rows are added after the listener is attached; the constructor's row-count check decides
        // the initial OK and warning state.
        addTriggeredSignals(triggersTable, selectedSignals);

    }

    /**
     * Runs on each tree selection or check toggle: it counts checked top-level rows and copies
     * each row's check state to its info child. It then enables OK and hides the warnings for five
     * or fewer, or disables OK and shows them above five.
     */
    private void widgetSelectedEvent(Tree triggersTable, ButtonWidget okButton2, Label statuslabel2, Label statuslabel3) {
		int checkedItems = 0;
		TreeItem[] items =  triggersTable.getItems();
		 for (final TreeItem item : items) {

		 	// The info child follows its parent's check state so the two never disagree on screen.
		 	if(item.getChecked() == true)
		 	{

   				for (final TreeItem itemChild : item.getItems()) {
   					itemChild.setChecked(true);
    			}
		 		checkedItems = checkedItems + 1;

		 	}
		 if(item.getChecked() == false)
		 	{

   				for (final TreeItem itemChild : item.getItems()) {
   					itemChild.setChecked(false);
    			}

		 	}
		 }
		 if(checkedItems <= 5)
		 {
			 okButton2.setEnabled(true);
			 // If the tree opened with five or fewer rows the warning labels were never created,
			 // so these calls throw; the catch logs it and leaves OK enabled.
			 try {
			 statuslabel2.setVisible(false);
     		  statuslabel3.setVisible(false);
			 }
			 catch (Exception e)
			 {
				 LOG.info("", e);
				 okButton2.setEnabled(true);
			 }
		 }
		 else
		 {
			 // Only reached when more than five rows exist, which is also the only case in which
			 // the labels were created.
			 okButton2.setEnabled(false);
		  statuslabel2.setVisible(true);
		  statuslabel3.setVisible(true);
		 }
		LOG.info("Items: " + checkedItems);


	}

    /**
     * Add signals that have triggers to be set in the CFR mode.
     *
     * @param triggersTable {@link Tree} widget.
     * @param selectedSignals List of selected signals.
     */
    private void addTriggeredSignals(final Tree triggersTable, final List<HmiSignal> selectedSignals) {
        // Counts the rows actually added, not the signals scanned.
        int count = 0;
        for (HmiSignal signal : selectedSignals) {
        	TriggerSettings trigger = signal.getTriggerSettings();
			// The null check comes first, so isUserSelected, which reads the trigger settings,
			// only runs when they are present.
			if ((trigger != null) && (trigger.getTriggerType() != RangeLimitsType.NONE) && isUserSelected(signal)) {
				++count;
				TreeItem item = new TreeItem(triggersTable, SWT.NONE);
				item.setText(signal.getAcronym() + " - " + signal.getDescription());
				item.setData(signal);

				// Every added row starts checked, which lets the constructor compare the plain row
				// count with the limit of five.
				item.setChecked(true);

				// Grayed, checked child row showing the trigger condition text; it carries no data
				// and the tree's getItems does not return it.
				TreeItem itemInfo = new TreeItem(item, SWT.NONE);
				itemInfo.setText(getTriggerInfo(signal));
				itemInfo.setGrayed(true);
				itemInfo.setChecked(true);


				// Only the first five rows are expanded and scrolled into view; any later ones
				// stay collapsed.
				if (count <= 5) {
					item.setExpanded(true);
					itemInfo.setExpanded(true);
					triggersTable.showItem(item);
				}
			}
		}

	}

	/**
	 * Remote mode ignores the settings and uses a fixed 20 s pre-trigger, in seconds; the caller
	 * scales it to tenths.
	 */
	private double getPreTriggerDuration(final boolean remoteCFR, final CFRCaptureSettings durationSettings) {
		if (remoteCFR) {
			return 20.0d;
		}
		return durationSettings.getPreTriggerDuration();
    }

    /**
     * Returns seconds; createTriggersTab multiplies the result by ten.
     */
    private double getCurrentDuration(final boolean remoteCFR, final CFRCaptureSettings durationSettings) {
        if (remoteCFR) {
            return 30.0d;
        } else {
            return durationSettings.getDuration().getDuration();
        }
    }

    private CFRCaptureDuration getDuration(final boolean remoteCFR, final CFRCaptureSettings durationSettings) {
        if (remoteCFR) {
            return CFRCaptureDuration.eCFR;
        } else {
            return durationSettings.getDuration();
        }
    }

    /** Check whether the the signal was user selected.
     *
     * @param hmiSignal Signal to check.
     * @return true if signals it was user selected false otherwise.
     */
    private boolean isUserSelected(final HmiSignal hmiSignal) {
        // A state variable counts as selected only when a state index of zero or more has been
        // chosen; any other variable always counts as selected.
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
     * Get trigger info
     *
     * @param signal {@link HmiSignal}
     * @return Text
     */
    private String getTriggerInfo(final HmiSignal signal) {
    	// Kept as the result when the trigger matches none of the cases below.
    	String trigger = Translator.getMessage("datalogger.settings.triggers.tabtitle");
    	Variable var = signal.getAppVariable();
    	List<ConverterState> states = new ArrayList<>();

    	if (var instanceof StateVariable)
   	 	{
    		// States are listed in the values() order of the map, and selectedState is used as an
    		// index into that order.
    		states.addAll(((StateVariable)var).getStates().values());
   	 	}

    	if (!states.isEmpty()){
    		// isUserSelected has already ensured the index is non-negative for every row shown in
    		// the tree.
    		String state = states.get(signal.getTriggerSettings().getSelectedState()).getTranslatedText();

    		if (signal.getTriggerSettings().isStateNotEqualTo()) {
    			trigger = String.format(Translator.getMessage("xyplot.trigger.notequal"), state);
    		} else {
    			trigger = String.format(Translator.getMessage("xyplot.trigger.equal"), state);
    		}
    	} else {
    		// For non-state signals the message template gets the limit or limits that apply to
    		// the range type; an unlisted type keeps the fallback text.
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

    /** Pre spinner modified event.
    *
    * @param evt Event.
    */
   private void preSpinnerModified(final ModifyEvent evt) {
       try {
           // Displayed text such as 24.0 parses to 24.0 and then becomes 240 tenths.
           double preNew = nf.parse(preSpinner.getText()).doubleValue();
           preNew = preNew * 10;
           // Acts only on a real change, so a value equal to the stored one is ignored.
           if (((preNew - preCurrent) > EPSILON) || ((preCurrent - preNew) > EPSILON)) {
               // Values above the total are pushed back to it, and preCurrent keeps its old value
               // in this branch.
               if (preNew > durationCurrent) {
                   preNew = durationCurrent;
                   preSpinner.setSelection((int) preNew);
               } else {
                   preCurrent = preNew;
                   // Example with a total of 300: pre 240 leaves post 60, replacing the previous
                   // 100.
                   double postNew = durationCurrent - preNew;

                   // Comparing whole tenths avoids rewriting the post spinner when it already
                   // holds the value.
                   if ((int) postCurrent != (int) postNew) {
                       postSpinner.setSelection((int) postNew);
                   }
               }
           }
       } catch (ParseException e) {
           LOG.error("Bad pre spinner number", e);
       }

   }

   /** Post spinner modified event.
   *
   * @param evt Event.
   */
  private void postSpinnerModified(final ModifyEvent evt) {
      try {
          double postNew = nf.parse(postSpinner.getText()).doubleValue();
          postNew = postNew * 10;
          // Values above the total are pushed back to it without changing postCurrent.
          if (((postNew - durationCurrent) > EPSILON)) {
              postNew = durationCurrent;
              postSpinner.setSelection((int) postNew);
          } else {
              postCurrent = postNew;
              // Example with a total of 300: post 80 gives pre 220.
              double preNew = durationCurrent - postNew;
              // Reads the pre spinner's displayed value, not preCurrent, to decide whether the
              // spinner needs rewriting.
              double current = nf.parse(preSpinner.getText()).doubleValue();
              current = current * 10;
              if ((int) current != (int) preNew) {
                  preSpinner.setSelection((int) preNew);
              }
          }
      } catch (ParseException e) {
          LOG.error("Bad post spinner number", e);
      }
  }

    /**
     * SWT.YES after OK, otherwise SWT.CANCEL.
     */
    public int getUserSelection() {
        return userSelection;
    }

    public final void setUserSelection(final int value) {
        this.userSelection = value;
    }

    /**
     * Returns the field itself, not a copy; it is only filled once OK has been pressed.
     */
    public List<HmiSignal> getCheckedSignals() {
        return checkedSignals;
    }

    /**
     * Fixed when the tab was built; the spinners never change it.
     */
    public CFRCaptureDuration getDuration() {
        return durSelection;
    }
    public double getPreTriggerDuration() {
        // Convert from 0.1 seconds to seconds.
        return preCurrent / 10.0;
    }
}
