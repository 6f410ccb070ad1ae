/*
 * Builds a feedback dialog that collects a problem report, validates it and submits it with
 * attachments on a background thread. The constructor reads the current vehicle, the last running
 * application and the stored contact details, then builds the widgets. Picking files adds rows to
 * a shared upload area, and the counters and file sets track those rows. Pressing OK runs
 * validateData, then submit, which gathers log, screenshot and system-info files and invokes
 * SubmitUserFeedback on an HmiThread. The result popup then closes this dialog. The static
 * captureScreenshot must run before submit for its image to be attached.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.sysinfo.SystemDataProvider;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.command.GetFdspDownloadSpeed;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.system.SystemData;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetTraceRoute;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.feedback.command.ObtainRapUserInfo;
import com.melbevan.otx.services.user.feedback.command.SaveUserScreenshot;
import com.melbevan.otx.services.user.feedback.command.SubmitUserFeedback;
import com.melbevan.otx.services.user.feedback.exception.UserFeedbackException;
import com.melbevan.otx.services.user.feedback.webservices.UserReportAProblem;
import com.melbevan.otx.services.vehicle.VehicleData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup with contact fields, two concern fields and up to three user attachments. The anonymous
 * listeners here read and change instance fields such as hiddenLabel, okButton and the upload
 * lists, so they cannot be static nested classes; the annotation silences that warning.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ConcernFeedbackPopup extends DialogPopup {
    private static final Logger LOG = LoggerFactory.getLogger(ConcernFeedbackPopup.class);

    /**
     * Unscaled width used for most input fields and the wrapped section labels; each use passes it
     * through DisplayScaling.scaleToDpiX.
     */
    private static final int INPUT_FIELD_WIDTH = 300;

    /**
     * Data key under which buttons and the concern text area store their identifying names.
     */
    public static final String NAME_DATA_KEY = "name";
    private static final String FIRST_NAME = "firstNameTextField";
    private static final String LAST_NAME = "lastNameTextField";
    private static final String EMAIL = "eMailTextField";
    private static final String PHONE = "PhoneTextField";
    private static final String WHERE_IS_CONCERN_FIELD_NAME = "WhereIsConcernTextField";
    private static final String WHAT_IS_CONCERN_FIELD_NAME = "WhatIsConcernTextField";
    private static final String OK_BUTTON_NAME = "OkButton";
    private static final String CANCEL_BUTTON_NAME = "CancelButton";
    /**
     * Translation key used as the title of both the success and the failure result popups.
     */
    private static final String FEEDBACK_CONCERN_LABEL = "feedback.concern.title";
    
    private Text firstNameTextField;
    private Text lastNameTextField;
    private Text eMailTextField;
    private Text phoneTextField;
    private Text whereConcernTextField;
    private Text whatConcernTextField;

    // from vehicle and current application
    private String vin = "";
    /**
     * Title of the last running application, or empty when GetRunningApplications returns an empty
     * list.
     */
    private String app = "";

    /**
     * Identifier chosen by obtainApplicationId; it stays empty under the same condition as app.
     */
    private String appID = "";
    private String modelYear = "";
    private String vehicle = "";
    private ButtonWidget okButton;

    /**
     * Shared one-line message area for every validation, upload and server error. It is created
     * invisible with placeholder text, and each check overwrites its text and toggles its
     * visibility.
     */
    private Label hiddenLabel;
    /**
     * Name of the last file accepted by onUploadButton, exposed through getFilename; it is not
     * cleared when that file's row is removed.
     */
    private String filename = "";
    /**
     * One Text per attachment row. submit reads each row's default data slot as the file path.
     */
    private List<Text> fileTextFields = new ArrayList<>();
    /**
     * Number of attachment rows currently shown. onUploadButton caps it at 3, addFilesWithTextArea
     * raises it, and the clear button lowers it.
     */
    private int numUploads = 0;

    private Composite uploadData;
    /**
     * Static, so a screenshot saved by captureScreenshot before this popup exists is still seen by
     * submit; every instance shares the most recent one.
     */
    private static File tempImageFile;
    /**
     * Files actually sent. submit appends the selected, log, screenshot and system-info files
     * here, and each clear button removes its own file.
     */
    private List<File> attachedFiles = new ArrayList<>();
    /**
     * Files picked so far, used only to reject a second pick of the same path; entries are added
     * per accepted batch and removed by the clear buttons.
     */
    private final Set<File> acceptedFiles = new HashSet<>();
    
    // busy screen information
    protected BusyScreenData busyScreenData;
    
    // traceroute and download speed
    private String downloadSpeedTest = "";
    private String traceRoute = "";
        
    /**
     * Get filename.
     *
     * @return the filename
     */
    public String getFilename() {
        // Returns the last accepted file name, or an empty string if nothing was picked.
        return filename;
    }

    public ConcernFeedbackPopup() {
        // The options object and the scaled value go to DialogPopup; all widgets below are built
        // into the client area that the superclass provides.
        super(new ConcernFeedbackPopupOptions(), DisplayScaling.scaleToDpiX(576));
        
        // obtain current vehicle information for the popup
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        // With no current vehicle, VIN, model year and vehicle name stay empty strings and show as
        // blank labels.
        if (vehicleData != null) {
            vin = vehicleData.getVehicle().getVin().getVin();
            modelYear = vehicleData.getVehicle().getFeatures().getModelYear();
            vehicle = vehicleData.getVehicle().getDisplayName().getName();
        }

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // obtain running applications
        final List<Application> apps = commandInvoker.invoke(new GetRunningApplications());

        Application lastRunningApp = null;

        // The loop keeps only the final element, so the last application in the list is the one
        // reported.
        for (Application runningApplication : apps) {
            lastRunningApp = runningApplication;
        }

        if (lastRunningApp != null) {
            app = lastRunningApp.getTitle();
            appID = obtainApplicationId(lastRunningApp);
        }

        fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);

        // The null check only skips setting the background and layout; the composites below are
        // still created with this parent.
        Composite contentArea = getDialogClientArea().getContentsArea();

        if (contentArea != null) {
            contentArea.setBackground(ThemeFactory.getDefaultTheme().getColor(ThemeItem.WHITE_COLOR));
            GridLayout layout = new GridLayout();

            layout.numColumns = 1;
            contentArea.setLayout(layout);
        }

        // composite for main container
        Composite uploadMainComposite = new Composite(contentArea, SWT.NONE);
        GridLayout uploadMainGridLayout = new GridLayout();
        uploadMainGridLayout.numColumns = 2;
        uploadMainGridLayout.marginHeight = DisplayScaling.scaleToDpiY(5);
        uploadMainGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        uploadMainGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        uploadMainGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        // Equal widths split the row evenly between application details on the left and user
        // details on the right.
        uploadMainGridLayout.makeColumnsEqualWidth = true;
        uploadMainComposite.setLayout(uploadMainGridLayout);

        // composite for application details
        Composite applicationDetailsComposite = new Composite(uploadMainComposite, SWT.LEFT);
        GridLayout uploadTopLayout = new GridLayout();
        uploadTopLayout.numColumns = 2;
        uploadTopLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        uploadTopLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        uploadTopLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        uploadTopLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        applicationDetailsComposite.setLayout(uploadTopLayout);

        // Each call pair fills one row of the two-column grid: a translated caption followed by
        // its value.
        addLabel(applicationDetailsComposite, Translator.getMessage("feedback.concern.application"), false); // $NON-NLS-1$
        addLabel(applicationDetailsComposite, app, false);

        addLabel(applicationDetailsComposite, Translator.getMessage("feedback.concern.vin"), false); // $NON-NLS-1$
        addLabel(applicationDetailsComposite, vin, false);

        addLabel(applicationDetailsComposite, Translator.getMessage("feedback.concern.modelYear"), false); // $NON-NLS-1$
        addLabel(applicationDetailsComposite, modelYear, false);

        addLabel(applicationDetailsComposite, Translator.getMessage("feedback.concern.vehicle"), false); // $NON-NLS-1$
        addLabel(applicationDetailsComposite, vehicle, false);

        addLabel(applicationDetailsComposite, Translator.getMessage("feedback.concern.applicationID"), false); // $NON-NLS-1$
        addLabel(applicationDetailsComposite, appID, false);

        //composite for user details
        Composite userDetailsComposite = new Composite(uploadMainComposite, SWT.RIGHT | SWT.TOP);
        userDetailsComposite.setSize(new Point(DisplayScaling.scaleToDpiX(800), DisplayScaling.scaleToDpiY(300)));
        GridLayout userDetailsLayout = new GridLayout();
        userDetailsLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        userDetailsLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        userDetailsLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        userDetailsLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        userDetailsLayout.numColumns = 1;
        userDetailsComposite.setLayout(userDetailsLayout);

        ViewUserData userData = getCurrentUserData();

        String id = "";
        String accountId = "";

        // if user profile exists
        if (userData != null) {
            id = userData.getId();
            // The account string loses its first three characters, for example "ABC12345" becomes
            // "12345"; a null account shows as empty.
            accountId = userData.getAccount() != null ? userData.getAccount().substring(3) : "";
        }

        // When no user data is available the caption is followed only by a space.
        addUserDetails(userDetailsComposite, Translator.getMessage("feedback.concern.user") + " " + id);
        addUserDetails(userDetailsComposite, Translator.getMessage("feedback.concern.pacode") + " " + accountId);

        // composite for personal information
        Composite personalInfoComposite = createContentComposite(contentArea,
                SWT.BORDER, 2, DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH),
                DisplayScaling.scaleToDpiX(12), Translator.getMessage("feedback.concern.contact.personal.warning"));

        // In the two-column personal-info grid, each addTextField call puts a 100-wide label and a
        // 300-wide field on one row.
        firstNameTextField = addTextField(personalInfoComposite, Translator.getMessage("feedback.concern.firstname"),
                false, FIRST_NAME, DisplayScaling.scaleToDpiX(100), DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH), ""); // $NON-NLS-1$

        lastNameTextField = addTextField(personalInfoComposite, Translator.getMessage("feedback.concern.lastname"),
                false, LAST_NAME, DisplayScaling.scaleToDpiX(100), DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH), ""); // $NON-NLS-1$

        eMailTextField = addTextField(personalInfoComposite, Translator.getMessage("feedback.concern.email"), false, // $NON-NLS-1$
                EMAIL,
                DisplayScaling.scaleToDpiX(100), DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH), ""); // $NON-NLS-1$

        phoneTextField = addTextField(personalInfoComposite, Translator.getMessage("feedback.concern.phone"), false, // $NON-NLS-1$
                PHONE, DisplayScaling.scaleToDpiX(100), DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH), ""); // $NON-NLS-1$

        // composite for concern details
        Composite contactInfoComposite = createContentComposite(contentArea, SWT.NONE, 1,
                DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH), DisplayScaling.scaleToDpiX(102),
                Translator.getMessage("feedback.concern.contact.warningPII"));
        whatConcernTextField = addTextField(contactInfoComposite, Translator.getMessage("feedback.concern.issue"),
                false, WHAT_IS_CONCERN_FIELD_NAME, DisplayScaling.scaleToDpiX(260), DisplayScaling.scaleToDpiX(400),
                ""); // $NON-NLS-1$
        whereConcernTextField = addConcern(contactInfoComposite,
                Translator.getMessage("feedback.concern.comment"),
                WHERE_IS_CONCERN_FIELD_NAME);


        // composite for upload
        Composite uploadComposite = new Composite(contentArea, SWT.NONE);
        GridLayout uploadLayout = new GridLayout();
        uploadLayout.numColumns = 3;
        uploadLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        uploadLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        uploadLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        uploadLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        uploadComposite.setLayout(uploadLayout);

       //composite for upload buttons
        Composite uploadButtonsComposite = new Composite(uploadComposite, SWT.LEFT);
        GridLayout uploadLeftLayout = new GridLayout();
        uploadLeftLayout.numColumns = 2;
        uploadLeftLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        uploadLeftLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        uploadLeftLayout.verticalSpacing = DisplayScaling.scaleToDpiY(6);
        uploadLeftLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        uploadButtonsComposite.setLayout(uploadLeftLayout);
        GridData uploadComposite2 = new GridData();
        uploadButtonsComposite.setLayoutData(uploadComposite2);

       //composite for upload data path
        uploadData = new Composite(uploadComposite, SWT.RIGHT);
        GridLayout uploadRightLayout = new GridLayout();
        uploadRightLayout.numColumns = 3;
        uploadRightLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        uploadRightLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        uploadRightLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        uploadRightLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        uploadData.setLayout(uploadRightLayout);
        GridData uploadComposite3 = new GridData();
        uploadData.setLayoutData(uploadComposite3);

        // The button opens the file picker handled by onUploadButton.
        adduploadButton(uploadButtonsComposite, Translator.getMessage("feedback.upload.files")); // $NON-NLS-1$

        new Label(uploadButtonsComposite,
                SWT.LEFT | SWT.WRAP).setText(Translator.getMessage("feedback.concern.upload.limit.text"));


        // composite for warning messages
        Composite warningComposite = new Composite(contentArea, SWT.NONE);
        GridLayout warningCompositeLayout = new GridLayout();
        warningCompositeLayout.numColumns = 1;
        warningCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(10);
        warningCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        warningCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(10);
        warningCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        warningComposite.setLayout(warningCompositeLayout);

        addLabel(warningComposite, Translator.getMessage("feedback.concern.contact.warning"), true); // $NON-NLS-1$
        addLabel(warningComposite, Translator.getMessage("feedback.concern.contact.warning2"), true); // $NON-NLS-1$

        Composite hiddenArea = new Composite(contentArea, SWT.NONE);
        GridLayout layout = new GridLayout();

        layout.numColumns = 1;
        hiddenArea.setLayout(layout);
        // Must exist before the ObtainRapUserInfo call below, because its catch block writes the
        // server error into this label.
        hiddenLabel = new Label(hiddenArea, SWT.NONE);

        GridData labelBigLayout = new GridData(SWT.BEGINNING);
        labelBigLayout.widthHint = DisplayScaling.scaleToDpiX(700);
        hiddenLabel.setLayoutData(labelBigLayout);
        hiddenLabel.setText("Hidden");
        hiddenLabel.setFont(fieldLabelFont);
        hiddenLabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        hiddenLabel.setVisible(false);

        // Two buttons follow, both at index 0, so Cancel is placed by the same call after Submit.
        createButtonArea(2);

        okButton =
                createButton(0, "feedback.concern.submit"); // $NON-NLS-1$
        okButton.setData(NAME_DATA_KEY, OK_BUTTON_NAME);
        // Uses mouseDown rather than selection. Focus moves to OK first, so the focus listeners of
        // the text fields have fired before the fields are read.
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                okButton.setFocus();

                validateData(e);
            }
        });

        ButtonWidget cancelButton = createButton(
                0, "fdt.cancel"); // $NON-NLS-1$
        cancelButton.setData(NAME_DATA_KEY, CANCEL_BUTTON_NAME);

        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Cancel closes the popup without validation or submission.
                dispose();
            }
        });

        // Pre-fills contact fields from the stored report-a-problem profile; null values leave the
        // fields empty.
        try {
            UserReportAProblem userRap = commandInvoker.invoke(new ObtainRapUserInfo());

            if (userRap != null) {
                updateTextFieldValue(firstNameTextField, userRap.getFirstName());
                updateTextFieldValue(lastNameTextField, userRap.getLastName());
                updateTextFieldValue(eMailTextField, userRap.getEmail());
                updateTextFieldValue(phoneTextField, userRap.getPhone());
            }
        } catch (UserFeedbackException ex) {
            hiddenLabel.setText(Translator.getMessage("feedback.concern.cannot.contact.server"));
            hiddenLabel.setVisible(true);
            okButton.setEnabled(false);
            LOG.debug("Failed to contact server to retrieve current user information: ", ex);
        }

        // Packing after all widgets exist sizes the shell to its content before it is raised and
        // positioned.
        pack();

        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Skips null so a missing profile value does not replace the default empty text.
     */
    private void updateTextFieldValue(Text field, String value) {
        if (value != null) {
            field.setText(value);
        }
    }

    /**
     * Builds a two-column block with a wrapped label of the given width on the left and a field
     * grid on the right. It returns the right-hand grid, so callers add their fields there; style
     * applies only to the outer block.
     */
    private Composite createContentComposite(Composite parent, int style, int columns, int width,
                                             int spacing, String name) {
        Composite topcomposite = new Composite(parent, style);
        GridLayout contactLayout = new GridLayout();
        contactLayout.numColumns = 2;
        contactLayout.marginHeight = DisplayScaling.scaleToDpiY(5);
        contactLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        contactLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        contactLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        topcomposite.setLayout(contactLayout);

        Composite warningComposite = new Composite(topcomposite, SWT.NONE);
        GridLayout warningCompositeLayout = new GridLayout();
        warningCompositeLayout.numColumns = 1;
        warningCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        warningCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        warningCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        warningCompositeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        warningComposite.setLayout(warningCompositeLayout);

        Label contactPerson = new Label(warningComposite, SWT.LEFT | SWT.WRAP);
        // widthHint makes the wrapped label break at the given width instead of growing the
        // dialog.
        GridData gridData12 = new GridData(SWT.HORIZONTAL, SWT.TOP, true, false, 1, 1);
        gridData12.widthHint = width;
        contactPerson.setLayoutData(gridData12);
        contactPerson.setText(name);
        contactPerson.setFont(fieldLabelFont);


        Composite fieldComposite = new Composite(topcomposite, SWT.RIGHT);
        GridLayout fieldCompositeLayout = new GridLayout();
        fieldCompositeLayout.numColumns = columns;
        fieldCompositeLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        fieldCompositeLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        fieldCompositeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(5);
        fieldCompositeLayout.horizontalSpacing = spacing;
        fieldComposite.setLayout(fieldCompositeLayout);
        return fieldComposite;
    }

    /**
     * Add a labelled text field.
     */
    private Text addTextField(Composite parent, String label, boolean readOnly, String dataName,
                              int lableLength, int fldLength, String fldLabel) {

        // Adds a label and a text field as two consecutive grid cells; the layout of the parent
        // decides whether they share a row.
        Label fldLbl = new Label(parent, SWT.WRAP);
        fldLbl.setText(label);
        fldLbl.setFont(fieldLabelFont);
        fldLbl.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gridData1 = new GridData();
        gridData1.widthHint = lableLength;
        fldLbl.setLayoutData(gridData1);

        int style = 0;

        if (readOnly) {
            // Read-only style bit applied only when readOnly is true; every call in this class
            // passes false.
            style |= 0x400000;
        }

        Text text = null;

        text = new Text(parent, style);

        text.setFont(fieldLabelFont);
        text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData gridData2 = new GridData();
        gridData2.widthHint = fldLength;
        gridData2.heightHint = DisplayScaling.scaleToDpiY(24);
        text.setLayoutData(gridData2);
        // Stores the field name in the default data slot, unlike addConcern, which uses
        // NAME_DATA_KEY.
        text.setData(dataName);

        // Null leaves the field empty; callers here pass "" and get the same result.
        if (fldLabel != null) {
            text.setText(fldLabel);
        }

        return text;
    }

    /**
     * Adds one attachment row to uploadData: a shortened name label, a placeholder text field and
     * a clear button. It registers the text in fileTextFields and returns it.
     */
    private Text addTextFieldupload(Composite parent, final File value, String label, boolean readOnly) {
        String path = value.getPath();

        // shorten the displayed file name to 7 characters followed by "..."
        StringBuilder displayName = new StringBuilder(value.getName());

        final Label fldLbl = new Label(parent, SWT.NONE);

        // Names longer than 7 characters are cut and marked; "screenshot.png" becomes
        // "screens...", while "log.txt" is shown whole.
        if (displayName.length() > 7) {
            displayName.delete(7, displayName.length());
            displayName.append("...");
        }

        fldLbl.setText(displayName.toString());

        fldLbl.setFont(fieldLabelFont);
        fldLbl.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gridData1 = new GridData();
        gridData1.widthHint = DisplayScaling.scaleToDpiY(90);
        fldLbl.setLayoutData(gridData1);

        int style = 0;

        if (readOnly) {
            style |= 0x400000;
        }

        final Text text = new Text(parent, style);

        text.setFont(fieldLabelFont);

        // The placeholder text is drawn in grey until the first focus clears it.
        text.setText(label);

        text.setForeground(theme.getColor(ThemeItem.LIGHT_GREY));
        text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        text.setData(value);

        GridData gridData2 = new GridData();
        gridData2.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        gridData2.grabExcessHorizontalSpace = true;
        gridData2.heightHint = DisplayScaling.scaleToDpiY(24);

        text.setLayoutData(gridData2);
        // This replaces the File stored just above, so the default data slot ends up holding the
        // path string that submit casts to String.
        text.setData(path);


        text.addFocusListener(new FocusAdapter() {
            boolean firstFocus = true;

            @Override
            public void focusGained(FocusEvent e) {
                // The first focus clears the placeholder and switches to the normal colour; later
                // focuses only hide the error line.
                if (firstFocus) {

                    text.setText("");
                    text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                    firstFocus = false;
                } else {
                    hiddenLabel.setVisible(false);
                }
            }
        });

        final File uploadedFile = value;

        final Button uploadclearButton = new Button(parent, SWT.NONE);
        InputStream clearImageStream = ImageResource.getResourceAsStream("fdt-search-cancel-hover.png");
        final Image clearImage;
        try {
            // The stream is closed in finally whether the Image is built or its constructor
            // throws.
            clearImage = new Image(getDisplay(), clearImageStream);
        } finally {
            if (clearImageStream != null) {
                try {
                    clearImageStream.close();
                } catch (IOException e) {
                    LOG.debug("Unable to close clear button image stream", e);
                }
            }
        }
        uploadclearButton.setImage(clearImage);
        // SWT images hold native resources, so the icon is disposed together with its button.
        uploadclearButton.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent dEvent) {
                clearImage.dispose();
            }
        });
        // Undoes one attachment. The file leaves both file collections, the text leaves
        // fileTextFields, the three row widgets are disposed and numUploads drops, freeing a slot
        // under the limit of three. The dialog then repacks.
        uploadclearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent sEvent) {
                attachedFiles.remove(uploadedFile);
                acceptedFiles.remove(uploadedFile);
                fileTextFields.remove(text);
                fldLbl.dispose();
                text.dispose();
                uploadclearButton.dispose();
                numUploads--;
                hiddenLabel.setVisible(false);
                pack();
                reposition();
            }
        });

        fileTextFields.add(text);
        return text;
    }

    /**
     * Adds the multi-line comment area with a translated hint text, followed by a one-pixel spacer
     * and an empty label that fill the next cells of the grid.
     */
    private Text addConcern(Composite parent, String label, String dataName) {
        Label fldLbl = new Label(parent, SWT.WRAP);
        fldLbl.setText(label);
        fldLbl.setFont(fieldLabelFont);
        fldLbl.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gridData1 = new GridData();
        gridData1.widthHint = DisplayScaling.scaleToDpiX(300);
        fldLbl.setLayoutData(gridData1);

        final Text text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);

        text.setFont(fieldLabelFont);

        text.setForeground(theme.getColor(ThemeItem.LIGHT_GREY));
        text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData gridData2 = new GridData();

        gridData2.widthHint = DisplayScaling.scaleToDpiX(400);
        gridData2.heightHint = DisplayScaling.scaleToDpiY(90);
        text.setLayoutData(gridData2);
        text.setData(NAME_DATA_KEY, dataName);
        // validateData treats this exact hint text as an empty comment, so the field must still
        // hold it if never edited.
        text.setText(Translator.getMessage("feedback.concern.comment.info"));

        text.addFocusListener(new FocusAdapter() {
            boolean firstFocus = true;

            @Override
            public void focusGained(FocusEvent e) {
                // Only the first focus clears the hint, so text typed later survives refocusing.
                if (firstFocus) {
                    text.setText("");
                    text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                    firstFocus = false;
                }
            }
        });

        Composite blankSpace = new Composite(parent, SWT.NONE);

        GridData blankspaceGridData = new GridData();

        blankspaceGridData.horizontalSpan = 1;
        blankspaceGridData.heightHint = DisplayScaling.scaleToDpiY(1);
        blankSpace.setLayoutData(blankspaceGridData);

        Label fldLbl1 = new Label(parent, SWT.NONE);

        fldLbl1.setFont(fieldLabelFont);
        fldLbl1.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gridData3 = new GridData();
        gridData3.widthHint = DisplayScaling.scaleToDpiX(240);
        fldLbl1.setLayoutData(gridData3);

        return text;
    }

    /**
     * Capture screen shot.
     */
    public static void captureScreenshot() {
        LOG.info("ERROR REPORT BUTTON CLICKED");

        BufferedImage bufferedImage = ScreenCapture.convertToAWT(ScreenCapture.captureScreenshot().getImageData());

        try {
            tempImageFile = CommandHelper.getCommandInvoker().invoke(new SaveUserScreenshot(bufferedImage));
        } catch (UserFeedbackException e) {
            LOG.error("Unable to capture and save screenshot to temp folder ", e);
        }
    }

    /**
     * Validate data and display hidden messages.
     *
     * @param me - Mouse Event
     */
    private void validateData(MouseEvent me) {
        String comment = whereConcernTextField.getText();
        String issue = whatConcernTextField.getText();
        String firstname = firstNameTextField.getText();
        String lastname = lastNameTextField.getText();

        // The comment counts as missing when it is empty or still equals the hint text placed by
        // addConcern.
        if (comment.isEmpty() || issue.isEmpty() || comment.equals(Translator.getMessage("feedback.concern.comment.info"))
                || firstname.isEmpty() || lastname.isEmpty()) {
            hiddenLabel.setVisible(true);
            hiddenLabel.setText(Translator.getMessage("feedback.concern.mandatory"));
            return;
        }

        // Limits are exclusive: a 999-character comment passes and a 1000-character one is
        // rejected; the issue passes at 99 and is rejected at 100.
        if (comment.length() >= 1000) {
            hiddenLabel.setVisible(true);
            hiddenLabel.setText(Translator.getMessage("feedback.concern.comment.length.error"));
            return;
        }

        if (issue.length() >= 100) {
            hiddenLabel.setVisible(true);
            hiddenLabel.setText(Translator.getMessage("feedback.concern.issue.length.error"));
            return;
        }

        String email = eMailTextField.getText();

        if (!email.isEmpty()) {
            String validEmail = validateEmailAddress(email);

            // An empty result from validateEmailAddress means the address was rejected.
            if (validEmail.isEmpty()) {
                hiddenLabel.setVisible(true);
                hiddenLabel.setText(Translator.getMessage("feedback.concern.email.error"));
                return;
            }
        }

        String phone = phoneTextField.getText();

        if (!phone.isEmpty()) {
            String validPhone = validatePhoneNumber(phone);

            if (validPhone.isEmpty()) {
                hiddenLabel.setVisible(true);
                hiddenLabel.setText(Translator.getMessage("feedback.concern.phone.error"));
                return;
            }
        }

        Display display = getDisplay();

        // When the display is already gone, nothing is disabled and nothing is submitted.
        if (display != null && !display.isDisposed()) {
            // The disable is queued to run later on the UI thread; submit starts now, and OK stays
            // disabled during the background upload so it cannot be pressed again.
            DisplayUtils.asyncExec(new Runnable() {
                public void run() {
                    okButton.setEnabled(false);
                }
            });

            submit();
        }
    }

    /**
     * Submit user Feedback.
     */
    public void submit() {

        final String eMail = eMailTextField.getText();
        final String firstName = firstNameTextField.getText();
        final String lastName = lastNameTextField.getText();
        final String phone = phoneTextField.getText();
        final String whereConcern = whereConcernTextField.getText();
        final String whatConcern = whatConcernTextField.getText();

        final StringBuilder buffer = new StringBuilder();

        for (Text text : fileTextFields) {
            // The row's data slot holds the path string set in addTextFieldupload.
            String filename = (String) text.getData();

            File file = new File(filename);

            // Clears a row that still shows the description placeholder; the row's text is not
            // sent.
            if (text.getText().contentEquals(Translator.getMessage("feedback.concern.description"))) {
                text.setText("");
            }

            attachedFiles.add(file);
            buffer.append(file.getName());
            buffer.append(", ");
        }

        // Both log files are added only if they exist; the screenshot needs a non-null, existing
        // tempImageFile, and system info needs a successful write.
        File fdrsRuntimeLog = new File(Installation.getFDRSDirectory().toString(), "fdrs-runtime.log");
        File fdrsCommsLog = new File(Installation.getFDRSDirectory().toString(), "fdrs-comms.log");
        // Attachments are appended in this order: user files, runtime log, screenshot, comms log,
        // system info.
        File systemInfoFile = saveSystemInformation();

        // add FDRS files to list of attachments
        if (fdrsRuntimeLog.exists()) {
            attachedFiles.add(fdrsRuntimeLog);
            buffer.append(fdrsRuntimeLog.getName());
            buffer.append(", ");
        }
        if (tempImageFile != null && tempImageFile.exists()) {
            attachedFiles.add(tempImageFile);
            buffer.append("screenshot");
            buffer.append(", ");
        }
        if (fdrsCommsLog.exists()) {
            attachedFiles.add(fdrsCommsLog);
            buffer.append(fdrsCommsLog.getName());
            buffer.append(", ");
        }

        if (systemInfoFile != null) {
            attachedFiles.add(systemInfoFile);
            buffer.append("systemInfo");
        }

        // process command in another hmi thread
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                
                if (commandInvoker != null) {
                    try {
                        // An unset property parses as false, so the trace route and speed test run
                        // only when it is explicitly "true".
                        boolean enableDownloadSpeedTraceRouteRAP = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_TRACE_ROUTE_DOWNLOAD_SPEED_RAP));
                        if(enableDownloadSpeedTraceRouteRAP) {
                            LOG.trace("Getting TraceRouteDownloadSpeed Start");
                            getTraceRouteDownloadSpeed(commandInvoker);
                        }
                        
                        LOG.debug("Uploading file names {}", buffer);
                        // Email and phone are normalised again, so an empty or rejected value is
                        // sent as an empty string and a phone is sent as digits only.
                        commandInvoker.invoke(new SubmitUserFeedback(
                                validateEmailAddress(eMail), firstName, lastName, validatePhoneNumber(phone), 
                                whereConcern, whatConcern, attachedFiles));
                        showRAPSubmitSucessPopup();
                    } catch (CommandInvokerException | UserFeedbackException exception) {
                        LOG.error("SubmitUserFeedback failed", exception);
                        showRAPSubmitFailPopup();
                    }
                } else {
                    showRAPSubmitFailPopup();
                }
            }
        }, "SUBMIT_CONCERN_FEEDBACK").start();
    }

    /**
     * Shows the submission failure message and then closes this popup.
     */
    private void showRAPSubmitFailPopup() {
        // syncExec moves onto the UI thread from the worker, and the worker waits until the popup
        // has run and this dialog is disposed.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String[] msgs = {"feedback.concern.submitted.failed"};
                
                SimplePopup simplePopup = new SimplePopup(FEEDBACK_CONCERN_LABEL, msgs, "fdt.ok");
                
                // Parented to this dialog, so the message appears over it before dispose closes
                // it.
                simplePopup.setParentBasePopup(ConcernFeedbackPopup.this);
                simplePopup.doModal();
                dispose();
            }
        });
    }

    /**
     * Shows the submission success message and then closes this popup.
     */
    private void showRAPSubmitSucessPopup() {
        // Same flow as the failure path with the success message key.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String[] msgs = {"feedback.concern.submitted.ok"};
                
                SimplePopup simplePopup = new SimplePopup(FEEDBACK_CONCERN_LABEL, msgs, "fdt.ok");
                
                simplePopup.setParentBasePopup(ConcernFeedbackPopup.this);
                simplePopup.doModal();
                dispose();
            }
        });
    }

    /**
     * Add user details to the composite.
     */
    public Label addUserDetails(Composite parent, String text) {
        // Right-aligned at a scaled width of 350 so the user and account lines sit on the right
        // side of the header.
        Label userDetails = new Label(parent, SWT.RIGHT | SWT.TOP);
        GridData gridData1 = new GridData();
        gridData1.widthHint = DisplayScaling.scaleToDpiX(350);
        userDetails.setText(text);
        userDetails.setFont(fieldLabelFont);
        userDetails.setLayoutData(gridData1);

        return userDetails;
    }

    /**
     * Writes the string form of the current SystemData to systemInfo.txt in the JVM temp
     * directory, replacing any earlier file. It returns null on any I/O error, and submit then
     * skips that attachment.
     */
    private File saveSystemInformation() {
        File systemInfoFile = null;
        SystemData systemData = SystemDataProvider.getInstance().getCurrent();
        final String directory = SystemProperties.getProperty(SystemPropertyType.JAVA_IO_TMPDIR);

        systemInfoFile = new File(directory, "systemInfo.txt");

        // try-with-resources closes the writer on both success and error paths.
        try (PrintWriter writer = new PrintWriter(systemInfoFile, "UTF-8");){//NOSONAR
            writer.print(systemData);
        } catch (IOException e) {
            LOG.warn("Unable to save system info to file", e);
            return null;
        }

        return systemInfoFile;
    }

    private String obtainApplicationId(Application application) {
        String responseValue;

        // Complex tool applications report getMoidref as their id; all others report getProcUid.
        if (application instanceof ComplexToolApplication) {
            responseValue = application.getMoidref();
        } else {
            responseValue = application.getProcUid();
        }

        return responseValue;
    }

    /**
     * Italic labels get a 800-wide wrapping layout and the italic font for long warning text;
     * other labels use the bold field font and no layout data.
     */
    private Label addLabel(Composite parent, String text, boolean italicText) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);

        if (italicText) {
            GridData gridDataLayout = new GridData(SWT.HORIZONTAL, SWT.TOP, true, false, 1, 1);
            gridDataLayout.widthHint = DisplayScaling.scaleToDpiX(800);
            label.setLayoutData(gridDataLayout);
            label.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_ITALIC));
        } else {
            label.setFont(fieldLabelFont);
        }

        label.setText(text);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        return label;
    }

    /**
     * Returns null when there is no command invoker or GetUser throws a RuntimeException; the
     * constructor then shows empty user and account values.
     */
    private ViewUserData getCurrentUserData() {
        ViewUserData userId = null;

        if (CommandHelper.getCommandInvoker() != null) {
            try {
                userId = CommandHelper.getCommandInvoker().invoke(new GetUser());
            } catch (RuntimeException e) {
                LOG.error("Failed to getCurrentUserData" , e);
            }
        }

        return userId;
    }

    private String validatePhoneNumber(String phoneNumber) {
        // Strips every non-digit, for example "+1 (800) 555-0100" becomes "18005550100". An empty
        // result or one longer than 15 digits is rejected with "".
        String verifiedPhoneNumber = phoneNumber.replaceAll("\\D", "");
        if (verifiedPhoneNumber.length() == 0 || verifiedPhoneNumber.length() > 15) {
            return "";
        } else {
            return verifiedPhoneNumber;
        }
    }

    private String validateEmailAddress(String email) {
        String verifiedEmail = email.trim();
        int index = verifiedEmail.indexOf('@');
        // Accepts a trimmed string with an '@' that is neither first nor last: "a@b" passes, while
        // "@b" and "a@" return "". Only the first '@' is checked.
        if (!verifiedEmail.contains("@") || index == 0 || index >= verifiedEmail.length() - 1) {
            return "";
        } else {
            return verifiedEmail;
        }
    }

    /**
     * create add Attachment button.
     */
    private void adduploadButton(Composite parent, String fldLabel) {
        final Button button = new Button(parent, SWT.NONE);

        button.setText(fldLabel);

        // Opens the picker on mouseDown, in the same way the OK button is wired.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent me) {
                onUploadButton();
            }
        });
    }

    /**
     * Lets the user pick several files. Any file of 6 MiB or more is skipped with a message. The
     * rest are accepted as one batch, and only if the batch keeps the total at three or fewer and
     * repeats no file already picked.
     */
    private void onUploadButton() {
        FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.MULTI);

        fileDialog.setText(Translator.getMessage("feedback.select.attachment"));
        // One filter entry that lists all five extensions, so they all show together.
        fileDialog.setFilterExtensions(new String[] {"*.log;*.pdf;*.txt;*.png;*.jpg"});
        fileDialog.open();

        List<File> selectedFiles = new ArrayList<>();

        for (String itr : fileDialog.getFileNames()) {
            // Rebuilds each full path from the folder the dialog ended in and the selected name.
            File file = new File(fileDialog.getFilterPath() + File.separator + itr);

            // Integer division rounds down, so 6,291,455 bytes gives 5 and is kept, while
            // 6,291,456 bytes gives 6 and is skipped.
            if (file.length() / 1024 / 1024 >= 6) {
                hiddenLabel.setVisible(true);
                hiddenLabel.setText(Translator.getMessage("feedback.concern.restrict.upload.size"));
                continue;
            }
            selectedFiles.add(file);
            filename = itr;
            LOG.debug("uploaded file names {}", filename);
        }

        // The whole batch is refused if it would pass three; with two rows shown, picking two
        // files adds neither.
        if (numUploads + selectedFiles.size() <= 3) {
            for (File file : selectedFiles) {
                // One repeated file rejects the whole batch before acceptedFiles or the rows
                // change.
                if (acceptedFiles.contains(file)) {
                    hiddenLabel.setVisible(true);
                    hiddenLabel.setText(Translator.getMessage("feedback.concern.restrict.duplicate"));
                    return;
                }
            }
            acceptedFiles.addAll(selectedFiles);
            addFilesWithTextArea(selectedFiles);
        } else {
            hiddenLabel.setVisible(true);
            hiddenLabel.setText(Translator.getMessage("feedback.concern.restrict.upload"));
        }
    }

    /**
     * add filename to the text box.
     *
     * @param selectedFiles the selected files
     */
    private void addFilesWithTextArea(List<File> selectedFiles) {
        // The count is raised by the batch size before the rows are built, matching the check in
        // onUploadButton.
        numUploads += selectedFiles.size();
        for (File file : selectedFiles) {
            //Single attachments added here.
            LOG.debug("Adding text field entry for: {}", file);
            hiddenLabel.setVisible(false);
            addTextFieldupload(uploadData, file, Translator.getMessage("feedback.concern.description"), false);
        }
        // Repacking grows the dialog to fit the new rows, and reposition places it again.
        pack();
        reposition();
    }
    
    /**
     * Opens or closes the busy screen on the UI thread and keeps its handle in busyScreenData.
     * Closing when nothing is open does nothing, and the handle is reset to null so a second close
     * is also harmless.
     */
    private void showBusyScreen(final boolean showScreen, final DialogPopup parentPopup) {
        DisplayUtils.syncExec(new Runnable() {
            public void run() {          
                if (showScreen) {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("application.please.wait"), 
                            Translator.getMessage("rap.processing.traceroute"), parentPopup);
                } else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }
    
    /**
     * Runs on the submit worker thread: it shows the busy screen, stores the trace route and
     * download speed results in their fields, and closes the screen in finally even if either
     * command throws.
     */
    private void getTraceRouteDownloadSpeed(CommandInvoker commandInvoker) {
        showBusyScreen(true, this);
        try {
            traceRoute = commandInvoker.invoke(new GetTraceRoute("203.0.113.31"));
            downloadSpeedTest =  commandInvoker.invoke(new GetFdspDownloadSpeed());
        } finally {
            showBusyScreen(false, this);
        }
    }
}
