package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.SearchBarWidget;
import com.melbevan.fdt.hmi.core.widgets.ZoomBar;
import com.melbevan.fdt.hmi.core.widgets.commandbar.CommandBarWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LiveDisplayCommandBarRD class creates the command bar shown in the Live Data Display Screen.
 * 
 */
public class LiveDisplayCommandBarRD extends CommandBarWidget
{

	/**
	 * Logger for this command bar.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayCommandBarRD.class);
    private String timeStamp = ""; //$NON-NLS-1$

    private Label resultsUpdatedTime;
    /** The theme engine used by this Live Data Display Screen Command Bar RD to provide the theme management service */
    private ThemeEngine themeEngine = null;

    // Signal Commands
    /**
     * Command value associated with save
     */
    public static final int COMMAND_SAVE = 0;
    /**
     * Command value associated with retrieve
     */
    public static final int COMMAND_RETRIEVE = 1;
    /**
     * Command value associated with commanded mode
     */
    public static final int COMMAND_COMMANDED_MODE = 2;
    /**
     * Command value associated with increment
     */
    public static final int COMMAND_INCREMENT_VALUE = 3;
    /**
     * Command value associated with decrement
     */
    public static final int COMMAND_DECREMENT_VALUE = 4;
    /**
     * Command value associated with settings
     */
    public static final int COMMAND_SETTINGS = 5;
    
    /**
     * Command value associated with activating the zoom bar
     */
    public static final int COMMAND_ZOOM_BAR = 6;
    /**
     * Command value associated with clear
     */
    public static final int COMMAND_CLEAR = 9;
    /**
     * Command value associated with play
     */
    public static final int COMMAND_PLAY = 10;
    /**
     * Command value associated with record
     */
    public static final int COMMAND_RECORD = 11;
    /**
     * Command value associated with pause
     */
    public static final int COMMAND_PAUSE = 12;

    /**
     * Command value associated with log data
     */
    public static final int COMMAND_LOG_DATA = 13;

    /**
     * Command value associated with clear triggers
     */
    public static final int COMMAND_CLEARTRIGGERS = 14;
    

    /**
     * Command value associated with show information
     */
    public static final int COMMAND_SHOWINFORMATION = 15;

    /**
     * Command value associated with capture
     */
    public static final int COMMAND_CAPTURE = 16;
    

    private Image saveImage, retrieveImage, clearTriggersImage;
    private Image commandedImage, incrementImage, decrementImage, informationImage;
    private ZoomBar zoomBar;

    /**
     * Command value associated with refresh
     */
    public static final int COMMAND_REFRESH = 18;

    private Image clearImage, settingsImage, playImage, captureImage, recordImage, recordOnImage, pauseImage;
    private ButtonWidget clearTriggersButton, commandedButton, incrementButton, decrementButton;
    private ButtonWidget settingsButton, captureButton, recordButton, saveButton, logDataButton, clearButton,
            pauseButton,refreshButton;
    
    private Button checkboxButton;
    
    private boolean recording = false;
    private Thread recordingBlinkAnimationThread = null;
    private boolean commandedModeEntered = false;
    private boolean beep = false;

    /**
     *  Failure: Subfunction not supported.
     */
    public static final String SUBFUNCTION_NOT_SUPPORTED = "0x12";
    /**
     *  Failure: Incorrect message length or invalid format.
     */
    public static final String INCORRECT_MESSAGE_LENGTH_OR_INVALID_FORMAT = "0x13";
    /**
     * Failure: Conditions not correct.
     */
    public static final String CONDITIONS_NOT_CORRECT = "0x22";
    /**
     *  Failure: Request sequence error
     */
    public static final String REQUEST_SEQUENCE_ERROR = "0x24";
    /**
     * Failure: Requested out of range
     */
    public static final String REQUEST_OUT_OF_RANGE = "0x31";
    /**
     * Failure: Security access denied
     */
    public static final String SECURITY_ACCESS_DENIED = "0x33";
    /**
     * Failure: Invalid key
     */
    public static final String INVALID_KEY = "0x35";
    /**
     * Failure: Number of attempts
     */
    public static final String EXCEED_NUMBER_OF_ATTEMPTS = "0x36";
    /**
     * Failure: Required time delay not expired
     */
    public static final String REQUIRED_TIME_DELAY_NOT_EXPIRED = "0x37";
    /**
     * Failure: No comms response
     */
    public static final String NO_COMMS_RESPONSE = "0x63";
    /**
     * Failure: service not supported in active session
     */
    public static final String SERVICE_NOT_SUPPORTED_IN_ACTIVE_SESSION = "0x7F";
    /**
     * Failure: Token check failed
     */
    public static final String TOKEN_CHECK_FAILED = "0x01";
    /**
     * Failure: Token was generated by different server
     */
    public static final String TOKEN_WRONG_SERVER = "0x02";
    /**
     * Failure: Project is wrong
     */
    public static final String PROJECT_WRONG = "0x03";
    /**
     * Failure: SFD OID not supported
     */
    public static final String SFD_OID_NOT_SUPPORTED = "0x04";
    /**
     * Failure: token version not supported
     */
    public static final String TOKEN_VERSION_NOT_SUPPORTED = "0x05";
    /**
     * Failure: token type not supported
     */
    public static final String TOKEN_TYPE_NOT_SUPPORTED = "0x06";
    /**
     * Failure: invalid token and newer version of same type exists
     */
    public static final String INVALID_TOKEN_NEWER_EXIST = "0x07";
    /**
     * Failure: token corrupt
     */
    public static final String TOKEN_CORRUPT = "0x08";
    /**
     * Failure: role not supported
     */
    public static final String ROLE_NOT_SUPPORTED = "0x09";
    /**
     * Failure: duration not setable
     */
    public static final String DURATION_NOT_SETABLE = "0x0A";
    /**
     * Failure: server already individualized
     */
    public static final String SERVER_ALREADY_INDVIDUALIZED = "0x0B";
    /**
     * Failure: Server not individualized
     */
    public static final String SERVER_NOT_INDVIDUALIZED = "0x0C";

    private SearchBarWidget searchBar;
    /** The field label font */
    protected Font fieldLabelFont;
    
    private LiveDisplayScreenUtil liveDisplayScreenUtil;


    
	
    /**
     * Mirrors the checkbox; starts false to match a new, unchecked SWT check button.
     */
    private boolean selectionState = false;

    /**
     * Constructs a new instance of Live Display Command Bar RD.
     * 
     * @param parent parent composite of this Live Data Display Screen Command Bar RD.
     * @param style style to be applied to this Live Data Display Screen Command Bar RD.
     */
    public LiveDisplayCommandBarRD(final Composite parent, final int style)
    {
        // Theme engine field is set only after super returns, so nothing reached from super can
        // use it.
        super(parent, style, 1,true);
        // Step 1. Setup the theme engine
        themeEngine = ThemeEngine.getInstance();
        // Refresh button, last updated label and checkbox
        Composite centerComposite = getComposite(SWT.CENTER, 5);
        addSeparator(centerComposite);
        refreshButton(centerComposite);
        labelComposite(centerComposite);
        addSeparator(centerComposite);
        addCheckboxSelection(centerComposite);
        // Delegates to the private widgetDisposed so the theme listener is removed when the bar
        // goes away.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(final DisposeEvent e)
            {
                LiveDisplayCommandBarRD.this.widgetDisposed(e);
            }
        });

    }

    /**
     * Class constructor which passes the access using liveDisplayScreenUtil object
     * to the content present on the Command Bar RD
     * 
     * @param liveDisplayScreenUtil LiveDisplayScreenUtil
     */
    public LiveDisplayCommandBarRD(Composite parent, int style, LiveDisplayScreenUtil liveDisplayScreenUtil)
    {
        // Builds the whole bar first, then stores the util. Only this constructor sets
        // liveDisplayScreenUtil, which the checkbox handler needs.
        this(parent, style);
        this.liveDisplayScreenUtil = liveDisplayScreenUtil;
    }
    


    /*
     * Refresh icon which is used to refresh the screen
     */
    private void refreshButton(Composite leftComposite)
    {
    	Composite refreshComposite = createButtonComposite(leftComposite,1);
    	// The refresh button is tied to COMMAND_REFRESH (18).
    	refreshButton = addCommandBarButton(refreshComposite,false, "Refresh", null, SWT.DEFAULT, COMMAND_REFRESH);
    	refreshButton.setToolTipText("Refresh");
    	refreshButton.setVisible(true);
    	// Pads the refresh button by 15 on each of the four sides.
    	refreshButton.setPadding(SWT.LEFT, 15);
    	refreshButton.setPadding(SWT.RIGHT, 15);
    	refreshButton.setPadding(SWT.TOP, 15);
    	refreshButton.setPadding(SWT.BOTTOM, 15);
    }
    
    /**
     * Builds a static caption and a value label; only the value label is kept for later updates.
     */
    private void labelComposite(Composite centerComposite)
    {
    	Composite refreshComposite = createButtonComposite(centerComposite,1);
    	Label label = new Label(refreshComposite,SWT.LEFT);
    	resultsUpdatedTime = new Label(refreshComposite,SWT.LEFT);
    	label.setText("Last Updated:");
    	// Initial text comes from the last PID update time held by RDTableViewScreen.
    	// enableRefreshIcon re-reads the same source.
    	resultsUpdatedTime.setText(RDTableViewScreen.getUpdatedTimeforLastPid());
    	label.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
    	resultsUpdatedTime.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
    }
    
    
    
    
    /**
     * The disable is done inside the Runnable given to DisplayUtils.asyncExec, not directly by
     * this method.
     */
    public void diasbleRefreshIcon() {
        DisplayUtils.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
               refreshButton.setEnabled(false); 
            }
        });
	}

	/**
	 * Also refreshes the "Last Updated" value, so re-enabling the button always shows the latest
	 * PID time.
	 */
	public void enableRefreshIcon() {
        DisplayUtils.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                resultsUpdatedTime.setText(RDTableViewScreen.getUpdatedTimeforLastPid());
                // Bold font is applied again after the text change, matching labelComposite.
                resultsUpdatedTime.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
                refreshButton.setEnabled(true); 
            }
        });
	}


    /**
     * Called when this Live Data Display Screen Command Bar RD has been disposed; stops listening to the
     * theme engine.
     */

    private void widgetDisposed(DisposeEvent e)
    {
            // Stops theme callbacks to this disposed bar.
            themeEngine.removeThemeEngineListener(this);
    }

    @Override
    public void themeChanged(ThemeEngineEvent e)
    {
        // layout(true, true) flushes cached sizes and lays out every descendant, so font or size
        // changes from the new theme take effect.
        super.themeChanged(e);
        getParent().layout(true, true);
    }

  
    /**
     * Updates the status of all buttons based on the status of the recording.
     * 
     * @param isRecording a flag to indicate whether a live data recording is in progress
     */
    public void updateButtonsStatus(boolean isRecording)
    {
        
        
    }

    /**
     * With static signals present, Record and Pause are forced off whatever enabled says. Record
     * goes through super. Pause also goes through super. All other commands pass
     * through unchanged.
     */
    @Override
    public void setEnabled(int commandId, boolean enabled)
    {
        // If Package File OR API calls to set Static PIDs are present - Do not enable a Record button for Static PIDs
        if (commandId == COMMAND_RECORD && LiveDisplayHelper.isStaticSignalsPresent())
        {
            super.setEnabled(commandId, false);
        }
        // If Package File OR API calls to set Static PIDs are present - Disable Pause button
        else if(commandId == COMMAND_PAUSE && LiveDisplayHelper.isStaticSignalsPresent())
        {  
            super.setEnabled(commandId, false);
        }
       
        else
        {
            super.setEnabled(commandId, enabled);
        }
        
    }
    
    /**
     * Builds the "show non-supported parameters" checkbox plus an info icon whose tooltip explains
     * it.
     */
    private Composite addCheckboxSelection(Composite centerComposite){
    	
    	
    	Composite checkfieldComposite = createButtonComposite(centerComposite,3);
    	checkboxButton = new Button(checkfieldComposite, SWT.CHECK);
		String checkboxLabelText = Translator.getMessage("show.non.supported.params");

    	checkboxButton.setText(checkboxLabelText);

    	// Enabled only if RDTableViewScreen holds negative signals. This is checked once, at
    	// creation.
    	if(RDTableViewScreen.getHmiNegativeSignalsMap().isEmpty())
    		checkboxButton.setEnabled(false);
    	else
    		checkboxButton.setEnabled(true);
    	
      Label infoLabel = new Label(checkfieldComposite, SWT.NULL);
    	// Uses the platform's standard information icon; SWT owns system images, so they are not
    	// disposed here.
    	infoLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
    	infoLabel.setToolTipText(Translator.getMessage("show.non.supported.params.info.icon"));

    	// Each selection, by mouse or keyboard, copies the button's checked state into
    	// selectionState and refreshes the table.
    	checkboxButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent se) {
				setSelectionState(checkboxButton.getSelection());
			}
    	}); 
		return checkfieldComposite;
	}
    
  
    
	/**
	 * Stores the new state before refreshing, so isSelectionState already returns it during the
	 * refresh. Requires liveDisplayScreenUtil to be non-null.
	 */
	private void setSelectionState(boolean selectionState)
    {
		this.selectionState = selectionState;

		liveDisplayScreenUtil.doRefreshRDLDTable(this.selectionState);
    }
	

	 public boolean isSelectionState()
		{
			return selectionState;
		}
}
