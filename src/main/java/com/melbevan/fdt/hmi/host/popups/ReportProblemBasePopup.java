/*
 * Builds the body of the report-a-problem menu popup and tracks which single action the user has
 * picked: report a problem, refresh vehicle data or refresh FDRS data, plus a network status
 * section with two indicator lights. Callers construct it, call generateDataModel and
 * setContentsArea, then add the sections they want. Each button's listeners set all seven
 * selection flags together through setButtonSettingStatus, re-sync every button with validateData,
 * then enable or disable the parent popup's continue button. Service statuses arriving through
 * updateServiceStatuses become flagFdsp, flagFdspYellow, flagGvms and feedbackServDown, which
 * recolor the lights and gate continue through checkContinueButton. ReportProblemPopupUtil creates
 * the fields, sets the light images and applies the final settings, while
 * ReportProblemStatusMonitor gets menuSelected(true) from refreshServiceStatus and
 * menuSelected(false) after each status update.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.system.ServiceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportProblemBasePopup extends MenuPopup
{
    /** The LOG */
    static final Logger LOG = LoggerFactory.getLogger(ReportProblemBasePopup.class);
    /** element parentPopup */
    private ReportAProblemPopup parentPopup;

    /** The feedbackConcernButton */
    private Button feedbackConcernButton;

    /** The userefreshVehicleButton */
    private Button userefreshVehicleButton;

    /** The userefreshFdrsButton */
    private Button userefreshFdrsButton;

    /** The useFdspButton */
    private Button useFdspButton;

    /** The useGvmsButton */
    private Button useGvmsButton;

    /** The isRefreshVehicle */
    private boolean isRefreshVehicle;

    /** The isRefreshFdrs */
    private boolean isRefreshFdrs;

    /** The isFdsp */
    private boolean isFdsp;

    /** The isGvms */
    private boolean isGvms;

    /** The useReportProblem */
    private boolean useReportProblem;

    /** The useFixProblem */
    private boolean useFixProblem;

    /** The useNetworkStatus */
    private boolean useNetworkStatus;

    /**
     * Parent of every section the add methods build; it must be set through setContentsArea before
     * any of them runs, as each places its heading label and bordered box here.
     */
    private Composite contentsArea;

    private Display display;

    private Font fieldLabelFont;

    private Composite buttonsArea;

    private Theme theme;

    private ReportProblemPopupUtil reportProblemPopupUtil;

    /**
     * Created in the constructor with this popup and the parent; receives menuSelected(true) from
     * refreshServiceStatus and menuSelected(false) at the end of every updateServiceStatuses call.
     */
    private ReportProblemStatusMonitor serviceStatusMonitor;

    /**
     * Cleared by refreshServiceStatus, otherwise only changed through setRefreshServiceStatus and
     * read through getRefreshServiceStatus.
     */
    private boolean isServiceStatusRefreshed;

    /**
     * One shared instance handed out by getObject; this class never locks or waits on it itself.
     */
    private Object waitObject = new Object();

    /**
     * Starts true and is reset to true for every non-empty status list; only a red-listed service
     * reported down makes it false, which turns the FDSP light red and blocks continue for both
     * refresh actions.
     */
    private boolean flagFdsp = true;

    /**
     * Holds a single space until a GVMS Proxy Service status arrives, then that service name;
     * while it is still the single space, updateServiceStatuses skips recoloring the GVMS light.
     */
    private String menuIdGvms = " ";

    /**
     * Mirrors the last reported GVMS Proxy Service state; it starts false, so continue stays
     * disabled for every action until that service has been reported up.
     */
    private boolean flagGvms = false;

    private boolean flagRadio = false;

    /**
     * Every selectable button the add methods create, kept so disposeWidgets can dispose them; the
     * network status lights are never added.
     */
    private List<Button> buttons = new ArrayList<Button>();

    /** The cached resources button. */
    private ButtonWidget viewCacheResources;

    /** The SELECT_RAP Type */
    private static final String SELECT_RAP = "Report A Problem";

    /** The SELECT_FAP_VEHICLE Type */
    private static final String SELECT_FAP_VEHICLE = "Refresh Vehicle";

    /** The SELECT_FAP_FDRS Type */
    private static final String SELECT_FAP_FDRS = "Refresh FDRS";

    /** The selectionType Type */
    private String selectionType;

    /**
     * Set when a yellow-listed service is down; it turns a green FDSP light yellow but still lets
     * report a problem continue.
     */
    private boolean flagFdspYellow = false;

    /**
     * Set only inside matchWithYellowListedServices when Feedback Service is reported down;
     * getFlagValue then refuses report a problem.
     */
    private boolean feedbackServDown = false;

    /**
     * Services whose outage counts as degraded rather than down; names are matched exactly and
     * case-sensitively through contains.
     */
    private List<String> yellowServices = new ArrayList<String>(Arrays.asList("Authorization Aftermarket Service", "Authorization Service",
            "Fazit", "Feedback Service", "RVC Service", "SFD", "Service 42", "Session Management Service", "Vehicle Security Service"));

    /**
     * Services whose outage marks the FDSP side as down; matched exactly, like the yellow list.
     */
    private List<String> redServices = new ArrayList<String>(Arrays.asList("Application Packaging Service", "GOASIS Proxy Service",
            "Resource Service", "Software List Service", "Vehicle Model Service"));

    /**
     * Constructor of ReportProblemBasePopup
     * 
     * @param parentPopup
     * @param display
     * @param fieldLabelFont
     * @param theme
     * @param buttonsArea
     */
    public ReportProblemBasePopup(ReportAProblemPopup parentPopup, Display display, Font fieldLabelFont, Theme theme, Composite buttonsArea)
    {
        this.display = display;
        this.fieldLabelFont = fieldLabelFont;
        this.theme = theme;
        this.buttonsArea = buttonsArea;
        this.parentPopup = parentPopup;
        // The util is not built here, so generateDataModel must run before any add method, status
        // update or settings call that goes through reportProblemPopupUtil.
        serviceStatusMonitor = new ReportProblemStatusMonitor(this, this.parentPopup);
    }

    /**
     * To generate the Data Model
     */
    public void generateDataModel()
    {
        // Calling this again replaces the util, so anything the earlier instance holds is no
        // longer reached from this popup.
        this.reportProblemPopupUtil = new ReportProblemPopupUtil(this, display);
    }

    /**
     * getter for fieldLabelFont
     * 
     * @return
     */
    public Font getFieldLabelFont()
    {
        return fieldLabelFont;
    }

    /**
     * get the Theme.
     * 
     * @return the theme
     */
    public Theme getTheme()
    {
        return theme;
    }

    /**
     * To get the SelectionType
     * 
     * @return
     */
    public String getSelectionType()
    {
        return selectionType;
    }

    /**
     * To set the selectionType
     * 
     * @param selectionType
     */
    public void setSelectionType(String selectionType)
    {
        this.selectionType = selectionType;
    }

    /**
     * validate state of data
     */
    public void validateData()
    {
        // Widget calls go through DisplayUtils.syncExec because SWT widgets must be touched from
        // the UI thread. Each button is checked first since only the sections actually added have
        // buttons, and they may already be disposed. Every listener turns on exactly one action,
        // so at most one button ends up selected: after choosing FDRS the flags give false, false
        // and true for report, vehicle and FDRS.
        DisplayUtils.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (feedbackConcernButton != null && !feedbackConcernButton.isDisposed())
                {
                    feedbackConcernButton.setSelection(useReportProblem);
                }
                if (userefreshVehicleButton != null && !userefreshVehicleButton.isDisposed())
                {
                    userefreshVehicleButton.setSelection(useFixProblem && isRefreshVehicle);
                }
                if (userefreshFdrsButton != null && !userefreshFdrsButton.isDisposed())
                {
                    userefreshFdrsButton.setSelection(useFixProblem && isRefreshFdrs);
                }
                if (useFdspButton != null && !useFdspButton.isDisposed())
                {
                    useFdspButton.setSelection(useNetworkStatus && isFdsp);
                }
                if (useGvmsButton != null && !useGvmsButton.isDisposed())
                {
                    useGvmsButton.setSelection(useNetworkStatus && isGvms);
                }
                // Lays out again without flushing cached child sizes and repaints, so the changed
                // selections show at once.
                buttonsArea.layout(false);
                buttonsArea.redraw();
            }
        });
    }

    /**
     * @param fieldLabelFont
     * @param sectionBackground
     */
    public void addReportProblemButtonsAndLabels(Font fieldLabelFont, Color sectionBackground)
    {
        // Stacks a heading label, a bordered box and a one-column inner section in the contents
        // area; the single feedback button goes into the inner section.
        Label rapFieldLabel = new Label(getContentsArea(), SWT.CENTER);
        rapFieldLabel.setText(Translator.getMessage("fdrs.rap"));
        rapFieldLabel.setFont(fieldLabelFont);
        if (sectionBackground != null)
            rapFieldLabel.setBackground(sectionBackground);

        // This is to set the target area
        Composite targetLeftOryRight = getContentsArea();
        Composite parentBorder = new Composite(targetLeftOryRight, SWT.BORDER);
        createContentsParents(parentBorder);
        // This composite will contain each element
        Composite leftSection = new Composite(parentBorder, SWT.NONE);
        createContentsleft(leftSection, sectionBackground);

        // Selecting and mouse-down run the same steps: record the report type, make it the only
        // active action, re-sync all buttons, then recheck continue. The type has to be set first
        // because checkFlagForContinue reads it through getFlagValue.
        feedbackConcernButton = reportProblemPopupUtil.addSelectableandClickableField(leftSection, true, Translator.getMessage("feedback.concern.dialogue1"), sectionBackground,
                Translator.getMessage("feedback.concern.dialogue2"), new SelectionListener()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        setSelectionType(SELECT_RAP);
                        setButtonSettingStatus(true, false, false, false, false, false, false);
                        validateData();
                        checkFlagForContinue();
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e)
                    {

                    }
                }, new MouseListener()
                {
                    @Override
                    public void mouseDoubleClick(MouseEvent e)
                    {

                    }

                    @Override
                    public void mouseDown(MouseEvent e)
                    {
                        setSelectionType(SELECT_RAP);
                        setButtonSettingStatus(true, false, false, false, false, false, false);
                        validateData();
                        checkFlagForContinue();
                    }

                    @Override
                    public void mouseUp(MouseEvent e)
                    {

                    }
                });
        // Seeds the first state from the flag, which stays false until some listener has made a
        // choice.
        feedbackConcernButton.setSelection(useReportProblem);
        buttons.add(feedbackConcernButton);
    }

    /**
     * Sets the selection state flags
     */
    private void setButtonSettingStatus(boolean useReportProblem, boolean useFixProblem, boolean isRefreshVehicle, boolean isRefreshFdrs, boolean useNetworkStatus, boolean isFdsp,
            boolean isGvms)
    {
        // All seven flags are replaced together, so nothing from an earlier choice survives; every
        // caller passes exactly one action as true.
        this.useReportProblem = useReportProblem;
        this.useFixProblem = useFixProblem;
        this.isRefreshVehicle = isRefreshVehicle;
        this.isRefreshFdrs = isRefreshFdrs;
        this.useNetworkStatus = useNetworkStatus;
        this.isFdsp = isFdsp;
        this.isGvms = isGvms;
    }

    /**
     * @param fieldLabelFont
     * @param sectionBackground
     */
    public void addFixProblemButtonsAndLabels(Font fieldLabelFont, Color sectionBackground)
    {
        // Same layout as the report section; both refresh buttons share one inner section and both
        // are registered for disposal.
        Label rapFieldLabel = new Label(getContentsArea(), SWT.CENTER);
        rapFieldLabel.setText(Translator.getMessage("fix.problem"));
        rapFieldLabel.setFont(fieldLabelFont);
        if (sectionBackground != null)
            rapFieldLabel.setBackground(sectionBackground);
        // This is to set the target area
        Composite targetLeftOryRight = getContentsArea();
        Composite parentBorder = new Composite(targetLeftOryRight, SWT.BORDER);
        createContentsParents(parentBorder);
        // This composite will contain each element
        Composite leftSection = new Composite(parentBorder, SWT.NONE);
        createContentsleft(leftSection, sectionBackground);
        // Each button's first selection is taken from the flags right after it is created.
        userRefreshVehicleAddSelectClickCheck(sectionBackground, leftSection);
        userefreshVehicleButton.setSelection(useFixProblem && isRefreshVehicle);

        userRefreshFdrsAddSelectClickCheck(sectionBackground, leftSection);
        userefreshFdrsButton.setSelection(useFixProblem && isRefreshFdrs);
        buttons.add(userefreshVehicleButton);
        buttons.add(userefreshFdrsButton);
    }

    private void userRefreshFdrsAddSelectClickCheck(Color sectionBackground, Composite leftSection)
    {
        userefreshFdrsButton = reportProblemPopupUtil.addSelectableandClickableField(leftSection, true, Translator.getMessage("refresh.fdrs"), sectionBackground,
                Translator.getMessage("redownload.fdrs"), new SelectionListener()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // When the running-applications check returns true, a warning was shown
                        // and the button is set back to what the flags say, so the click changes
                        // nothing; otherwise FDRS refresh becomes the only active action.
                        if (showWarningPopupForRunningApplications())
                        {
                            userefreshFdrsButton.setSelection(useFixProblem && isRefreshFdrs);
                            return;
                        }

                        setSelectionType(SELECT_FAP_FDRS);
                        setButtonSettingStatus(false, true, false, true, false, false, false);
                        validateData();
                        checkFlagForContinue();
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e)
                    {

                    }
                }, new MouseListener()
                {
                    @Override
                    public void mouseDoubleClick(MouseEvent e)
                    {

                    }

                    @Override
                    public void mouseDown(MouseEvent e)
                    {
                        // The mouse-down path repeats the selection path, so either event applies
                        // or blocks the choice in the same way.
                        if (showWarningPopupForRunningApplications())
                        {
                            userefreshFdrsButton.setSelection(useFixProblem && isRefreshFdrs);
                            return;
                        }

                        setSelectionType(SELECT_FAP_FDRS);
                        setButtonSettingStatus(false, true, false, true, false, false, false);
                        validateData();
                        checkFlagForContinue();
                    }

                    @Override
                    public void mouseUp(MouseEvent e)
                    {

                    }
                });
    }

    private void userRefreshVehicleAddSelectClickCheck(Color sectionBackground, Composite leftSection)
    {
        userefreshVehicleButton = reportProblemPopupUtil.addSelectableandClickableField(leftSection, true, Translator.getMessage("refresh.vehicle"), sectionBackground,
                Translator.getMessage("redownload.vehicle"), new SelectionListener()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Same guard as the FDRS button; a blocked click restores the vehicle
                        // button from useFixProblem and isRefreshVehicle before returning.
                        if (showWarningPopupForRunningApplications())
                        {
                            userefreshVehicleButton.setSelection(useFixProblem && isRefreshVehicle);
                            return;
                        }

                        setSelectionType(SELECT_FAP_VEHICLE);
                        setButtonSettingStatus(false, true, true, false, false, false, false);
                        validateData();
                        checkFlagForContinue();
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                    }
                }, new MouseListener()
                {
                    @Override
                    public void mouseDoubleClick(MouseEvent e)
                    {
                    }

                    @Override
                    public void mouseDown(MouseEvent e)
                    {
                        if (showWarningPopupForRunningApplications())
                        {
                            userefreshVehicleButton.setSelection(useFixProblem && isRefreshVehicle);
                            return;
                        }

                        setSelectionType(SELECT_FAP_VEHICLE);
                        setButtonSettingStatus(false, true, true, false, false, false, false);
                        validateData();
                        checkFlagForContinue();
                    }

                    @Override
                    public void mouseUp(MouseEvent e)
                    {
                    }
                });
    }

    /**
     * @param viewCacheResourcesButton
     */
    public void cachedResourceListener(ButtonWidget viewCacheResourcesButton)
    {
        // Each mouse down opens a new cached resources popup modally, with the report-a-problem
        // popup as its parent rather than this one.
        viewCacheResourcesButton.addMouseListener(new MouseListener()
        {

            @Override
            public void mouseUp(MouseEvent e)
            {

            }

            @Override
            public void mouseDown(MouseEvent e)
            {
                CachedResourcesPopup cacheResourcePopup = new CachedResourcesPopup();
                cacheResourcePopup.setParentBasePopup(parentPopup);
                cacheResourcePopup.doModal();
            }

            @Override
            public void mouseDoubleClick(MouseEvent e)
            {

            }

        });
    }

    private void checkFlagForContinue()
    {
        // getFlagValue needs a non-null selection type; every listener here sets one just before
        // calling this.
        if (getFlagValue())
            parentPopup.enableContinue();
        else
            parentPopup.disableContinue();
    }

    private void createContentsleft(Composite leftSection, Color sectionBackground)
    {
        GridLayout gridLayoutLeft = new GridLayout();
        gridLayoutLeft.numColumns = 1;

        // One column with margins and spacing scaled to the display DPI; the background is applied
        // only when one is given, otherwise the default stays.
        gridLayoutLeft.marginHeight = DisplayScaling.scaleToDpiY(1);
        gridLayoutLeft.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayoutLeft.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        gridLayoutLeft.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        leftSection.setLayout(gridLayoutLeft);
        if (sectionBackground != null)
            leftSection.setBackground(sectionBackground);
    }

    private void createContentsParents(Composite parentBorder)
    {
        // Layout for the bordered box; unlike the inner section it never takes the section
        // background.
        GridLayout gridLayoutTop = new GridLayout();
        gridLayoutTop.numColumns = 1;
        gridLayoutTop.marginHeight = DisplayScaling.scaleToDpiY(5);
        gridLayoutTop.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayoutTop.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        gridLayoutTop.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        parentBorder.setLayout(gridLayoutTop);
    }

    /**
     * @param fieldLabelFont
     * @param sectionBackground
     */
    public void addNetworkStatusButtonsAndLabels(Font fieldLabelFont, Color sectionBackground)
    {
        // Unlike the other two sections this one creates no buttons, only lights and explanatory
        // text, so nothing here joins the disposal list.
        Label rapFieldLabel = new Label(getContentsArea(), SWT.CENTER);
        rapFieldLabel.setText(Translator.getMessage("network.status"));
        rapFieldLabel.setFont(fieldLabelFont);

        if (sectionBackground != null)
            rapFieldLabel.setBackground(sectionBackground);

        // This is to see the target areas
        Composite targetLeftOryRight = getContentsArea();
        // The 300 is scaled on the X axis and becomes the width hint of each explanatory label.
        createContentComposite(targetLeftOryRight, SWT.BORDER, 2, DisplayScaling.scaleToDpiX(300), DisplayScaling.scaleToDpiX(12), sectionBackground);

    }

    private Composite createContentComposite(Composite section, int style, int numOfCols, int firstColumnWidth, int hSpace, Color sectionBackground)
    {
        // The content box always has two columns, lights on the left and explanations on the
        // right.
        Composite content = new Composite(section, style);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;

        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(5);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        content.setLayout(gridLayout);

        // This is the left section with the server status indicators
        Composite leftSection = new Composite(content, SWT.NONE);

        createContentsleft(leftSection, sectionBackground);
        // Both lights start grey until a status update or refresh recolors them.
        reportProblemPopupUtil.addSelectableandClickableField2(leftSection, "FdspResource", Translator.getMessage("fdsp"), "fdt-led-grey.png", sectionBackground,
                Translator.getMessage("server.fdrs.content"));
        reportProblemPopupUtil.addSelectableandClickableField2(leftSection, "GVMSProxy", Translator.getMessage("gvms"), "fdt-led-grey.png", sectionBackground,
                Translator.getMessage("server.vehicle.content"));
        // This is the right section with the explanatory texts
        Composite rightSection = new Composite(content, SWT.RIGHT);

        GridLayout gridLayoutLeft = new GridLayout();
        gridLayoutLeft.numColumns = 1;

        gridLayoutLeft.marginHeight = DisplayScaling.scaleToDpiY(1);
        gridLayoutLeft.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayoutLeft.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        gridLayoutLeft.horizontalSpacing = hSpace;
        rightSection.setLayout(gridLayoutLeft);
        Label label3Fields = new Label(rightSection, SWT.CENTER | SWT.WRAP);
        // Each label wraps at the width hint, so long translated text grows downward instead of
        // widening the popup.
        GridData griddata3Label = new GridData(256, SWT.TOP, true, false, 1, 1);
        griddata3Label.widthHint = firstColumnWidth;
        label3Fields.setLayoutData(griddata3Label);
        label3Fields.setText(Translator.getMessage("server.required"));
        label3Fields.setFont(fieldLabelFont);

        Label label4Fields = new Label(rightSection, SWT.CENTER | SWT.WRAP);
        GridData gridData4Label = new GridData(256, SWT.TOP, true, false, 1, 1);
        gridData4Label.widthHint = firstColumnWidth;
        label4Fields.setLayoutData(gridData4Label);
        label4Fields.setText(Translator.getMessage("both.servers.down"));

        Label label5Fields = new Label(rightSection, SWT.CENTER | SWT.WRAP);
        GridData gridData5Label = new GridData(256, SWT.TOP, true, false, 1, 1);
        gridData5Label.widthHint = firstColumnWidth;
        label5Fields.setLayoutData(gridData5Label);
        label5Fields.setText(Translator.getMessage("fdsp.server.red"));

        Label label6Fields = new Label(rightSection, SWT.CENTER | SWT.WRAP);
        GridData gridData6Label = new GridData(256, SWT.TOP, true, false, 1, 1);
        gridData6Label.widthHint = firstColumnWidth;
        label6Fields.setLayoutData(gridData6Label);
        label6Fields.setText(Translator.getMessage("fdsp.server.yellow"));

        return rightSection;
    }

    /**
     * An empty list leaves every flag and light unchanged, but menuSelected(false) still runs.
     * flagGvms is not reset, so it keeps its last value when the list omits GVMS Proxy Service.
     */
    public void updateServiceStatuses(List<ServiceStatus> serviceStatuses)
    {
        if (!serviceStatuses.isEmpty())
        {
            flagFdsp = true;
            flagFdspYellow = false;
            feedbackServDown = false;
            iterateServicestatus(serviceStatuses);
            // A red-listed outage wins for the light: flagFdsp false shows red even with
            // flagFdspYellow set. Example: Fazit DOWN, Resource Service UP and GVMS Proxy Service
            // UP leave flagFdsp and flagFdspYellow both true, so this light goes yellow and the
            // GVMS light green.
            reportProblemPopupUtil.setImageValue(flagFdsp ? imageYellowGreen() : "fdt-led-red.png", " ");
            // Skipped until some list has carried GVMS Proxy Service, because menuIdGvms is still
            // the initial single space.
            if (!" ".equals(menuIdGvms))
                reportProblemPopupUtil.setImageValue(flagGvms ? "fdt-led-green.png" : "fdt-led-red.png", menuIdGvms);

        }
        serviceStatusMonitor.menuSelected(false);
    }

    public String imageYellowGreen()
    {
        // Only reached when flagFdsp is true; yellow means a tolerated service is down.
        return flagFdspYellow ? "fdt-led-yellow.png" : "fdt-led-green.png";
    }

    public void checkContinueButton()
    {
        // A null or empty type, or any other string, leaves the continue button as it was.
        if (getSelectionType() != null && !getSelectionType().isEmpty())
        {
            if (getSelectionType().equals(SELECT_FAP_VEHICLE) || getSelectionType().equals(SELECT_FAP_FDRS))
            {
                continueButtonFap();
            }
            if (getSelectionType().equals(SELECT_RAP))
            {
                continueButtonRap();
            }
        }
    }

    public void continueButtonFap()
    {
        // Both refresh actions need GVMS up and no red-listed outage; a yellow-listed outage alone
        // does not block them.
        if (flagGvms && flagFdsp && getFlagValue())
            parentPopup.enableContinue();
        else
            parentPopup.disableContinue();

    }

    public void continueButtonRap()
    {
        // The FDSP part is false only when a red-listed service is down and no yellow-listed one
        // is: Resource Service down alone blocks, but Resource Service and Fazit both down pass. A
        // Feedback Service outage still blocks through getFlagValue.
        if (flagGvms && (flagFdsp || flagFdspYellow) && getFlagValue())
            parentPopup.enableContinue();
        else
            parentPopup.disableContinue();

    }

    private void iterateServicestatus(List<ServiceStatus> serviceStatuses)
    {
        for (ServiceStatus serviceStatus : serviceStatuses)
        {
            String serviceName = serviceStatus.getService();
            // Only the exact status string UP counts as up; any other value, including null, is
            // treated as down.
            updateFlagAndId(("UP".equals(serviceStatus.getStatus())), serviceName);
        }

    }

    /**
     * Each status only moves flags one way: a red-listed service down clears flagFdsp, and a
     * yellow-listed one down sets flagFdspYellow. updateServiceStatuses resets both, and
     * feedbackServDown, before each non-empty status list is applied. Mobile Vehicle
     * Service, PTI Service and GVMS Proxy Service never touch the FDSP flags, even when down.
     */
    private void updateFlagAndId(boolean status, String serviceName)
    {
        if (status || serviceName.equals("Mobile Vehicle Service") || serviceName.equals("PTI Service") || serviceName.equals("GVMS Proxy Service"))
        {
            if (serviceName.equalsIgnoreCase("GVMS Proxy Service"))
            {
                // This name becomes the key used to recolor and grey the GVMS light.
                menuIdGvms = serviceName;
                flagGvms = status;
            }
        }
        else
        {
            // A down service on neither list changes no flag; a Feedback Service outage also sets
            // feedbackServDown as a side effect of the yellow lookup.
            if (!status && matchWithYellowListedServices(serviceName))
            {
                flagFdspYellow = true;
            }
            else
            {
                if (!status && matchwithRedListedServices(serviceName))
                    flagFdsp = false;
            }
        }
    }

    public boolean getFlagValue()
    {
        // Expects a non-null selection type. For report a problem the two util values must sum to
        // exactly 2, for example 1 plus 1, and Feedback Service must not be down; the refresh
        // actions only need flagValue to equal 2. Any other type gives false.
        if (getSelectionType().equals(SELECT_RAP))
        {
            return reportProblemPopupUtil.flagValue() + (reportProblemPopupUtil.flagValueRAP()) == 2 && !feedbackServDown;
        }
        else if (getSelectionType().equals(SELECT_FAP_VEHICLE) || getSelectionType().equals(SELECT_FAP_FDRS))
        {
            return (reportProblemPopupUtil.flagValue()) == 2;
        }
        else
            return false;
    }

    private boolean matchwithRedListedServices(String serviceName)
    {
        return redServices.contains(serviceName);
    }

    private boolean matchWithYellowListedServices(String serviceName)
    {
        // The feedback outage is recorded during the lookup, so it is noted every time the yellow
        // list is checked.
        if (serviceName.equals("Feedback Service"))
        {
            feedbackServDown = true;
        }
        return yellowServices.contains(serviceName);
    }

    public Composite getContentsArea()
    {
        return contentsArea;
    }

    public void setContentsArea(Composite contentsArea)
    {
        this.contentsArea = contentsArea;
    }

    public void closeBusyScreen()
    {
        reportProblemPopupUtil.closeBusyScreen();
    }

    /**
     * to update the model
     */
    public boolean applyNewSettings()
    {
        // Hands over the flags exactly as the last listener set them and returns the util's result
        // unchanged.
        return reportProblemPopupUtil.applyNewSettings(useReportProblem, useFixProblem, isRefreshVehicle, isRefreshFdrs, useNetworkStatus, isFdsp,
                isGvms);
    }

    public String getUserSelection()
    {
        return reportProblemPopupUtil.getUserSelection();
    }

    /**
     * Empty bodies, so whatever MenuPopup would do in these two hooks does not happen for this
     * popup.
     */
    @Override
    protected void setDraggable()
    {

    }

    @Override
    protected void setResizable()
    {

    }

    public void refreshServiceStatus()
    {
        // Cleared before menuSelected(true) is called, so getRefreshServiceStatus reads false
        // until something sets it back.
        this.isServiceStatusRefreshed = false;
        serviceStatusMonitor.menuSelected(true);
    }

    public void resetFlag()
    {
        reportProblemPopupUtil.resetFlag();
    }

    public boolean getRefreshServiceStatus()
    {
        return isServiceStatusRefreshed;
    }

    public void setRefreshServiceStatus(boolean isServiceStatusRefreshed)
    {
        this.isServiceStatusRefreshed = isServiceStatusRefreshed;
    }

    public Object getObject()
    {
        return waitObject;
    }

    public void disposeWidgets()
    {
        // Only buttons from the add methods are disposed; null entries are skipped and the list is
        // not cleared afterward.
        for (Button button : buttons)
        {
            if (button != null)
                button.dispose();
        }
    }

    public boolean showWarningPopupForRunningApplications()
    {
        // Returns true only when the invoker reports true for the running-applications check,
        // after the warning popup has been shown; the refresh listeners then cancel the click.
        boolean retVal = false;
        final CheckRunningApplications checkRunningApplications = new CheckRunningApplications();

        // Invoke command
        if (CommandHelper.getCommandInvoker().invoke(checkRunningApplications))
        {
            String errorMessage = "tools.warn.single.run";
            String[] params =
            { errorMessage };
            new SimplePopup("fdt.warn", params, "fdt.ok").doModal();
            retVal = true;
        }
        return retVal;
    }

    public void statusRefreshingButtonClick()
    {
        // Greys both lights while a refresh is pending; if no GVMS status has arrived yet,
        // menuIdGvms is still a single space and both calls use the same key.
        reportProblemPopupUtil.setImageValue("fdt-led-grey.png", " ");
        reportProblemPopupUtil.setImageValue("fdt-led-grey.png", menuIdGvms);

    }

}
