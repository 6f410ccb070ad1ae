/*
 * Builds a modal dialog that asks for a user name and password, shows instructions, a registration
 * link and an error response, and hands the result to the caller as a PATSCredentials object. The
 * constructor builds the content first and the buttons second, then sizes and positions the popup,
 * and only then syncs the Login button with the password field. The caller runs doModal and then
 * reads getPATSCredentials. Login stores the typed credentials and Cancel stores a CANCEL action;
 * in both cases the popup is disposed, which ends the modal loop.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.services.authentication.PATSCredentials;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Class implements PATSLoginPopup, representing the PATSLoginPopup functionality.
 * 
 */
public class PATSLoginPopup extends DialogPopup {

    /**
     * Width hint in unscaled pixels for the wrapping instruction labels and the link; it is passed
     * through DisplayScaling before use.
     */
    private static final int FIELD_LABEL_WIDTH = 750;
    private static final int INPUT_FIELD_WIDTH = 240;

    /**
     * Font shared by the input fields, the instruction labels and the link; the inherited
     * fieldLabelFont is used for field captions and the response label.
     */
    private Font inputFieldLabelFont;

    // PATS User ID and password fields.
    private Text userNameTextField;
    private Text passwordTextField;
    private Label responselabel;
    /**
     * Both values start empty, so the text fields open blank; doLogin overwrites them from the
     * fields just before the credentials are built.
     */
    private String userName = "";
    private String passwrd = "";
    private ButtonWidget loginButton;
    private ButtonWidget cancelButton;
    
    /**
     * Stays null until Login or Cancel sets it, so callers must handle null if the popup closes
     * any other way.
     */
    private PATSCredentials patsCredentials;

    /**
     * Constructor.
     * 
     * @param title
     *            Popup title.
     * @param response
     *            Response message.
     */
    public PATSLoginPopup(String title, String response) {
        // Popup width of 500 scaled to the screen DPI.
        super(new PATSLoginPopupOptions(title), DisplayScaling.scaleToDpiX(500));
                
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        
        createContent(response);
        createButtonArea();
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();        
        // Must run after createButtonArea, because loginButton does not exist before then. The
        // password field starts empty, so Login starts disabled.
        setLoginButtonState(); // Needed to make sure "Login" button disabled state is match with "password" character count.
    }
    
    /**
     * Returns the credentials or CANCEL action stored by the buttons, or null if neither path ran.
     */
    public PATSCredentials getPATSCredentials() {
        return patsCredentials;
    }

    /**
     * Creates content.
     * 
     * @param response
     *            Login response message.
     */
    private void createContent(String response) {

        Composite contentArea = getDialogClientArea().getContentsArea();

        // When the dialog has no contents area, no labels or fields are built.
        if (null != contentArea) {

            // Content in contentArea will be centered, if no widget is there
            // which has the grabExcessSpace flag as true.
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
            contentArea.setLayout(layout);

            // White background behind the instruction texts, which are drawn in black.
            contentArea.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
            // Instruction texts and registration link
            createLabel(contentArea);
            
            // User and password Fields
            Composite credentialComposite = new Composite(contentArea, SWT.TRANSPARENT);
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.BEGINNING;
            gridData.grabExcessVerticalSpace = true;
            // The credential block fills the leftover height but stays left-aligned horizontally.
            gridData.verticalAlignment = SWT.FILL;
            credentialComposite.setLayoutData(gridData);

            layout = new GridLayout();
            layout.numColumns = 2;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            credentialComposite.setLayout(layout);

            // User Name.
            userNameTextField = addTextField(credentialComposite, Translator.getMessage("nastf.username"), userName, false);
            
            // Replaces the grid data that addTextField set, with the same width and height hints.
            gridData = new GridData();
            gridData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
            gridData.heightHint = DisplayScaling.scaleToDpiY(24);
            userNameTextField.setLayoutData(gridData);
                        
            // Shared listener that re-evaluates the Login button on each text change. It is
            // attached only to the password field, so edits to the user name do not change the
            // button state.
            ModifyListener userModifyListener = new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent evnt) {
                    setLoginButtonState();      
                }
            };

            // Created with SWT.PASSWORD so typed characters are masked.
            passwordTextField = addTextField(credentialComposite, Translator.getMessage("nastf.password"), passwrd, true);

            // Performs call login function in on "enter" key press in password
            // text field.
            passwordTextField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    // 13 is the carriage return code SWT reports for the Enter key. Only the
                    // password field submits on Enter, and only when the password is not empty, as
                    // the Login button does.
                    if (event.keyCode == 13 && !passwordTextField.getText().isEmpty()) {
                        doLogin();
                    }
                }
            });
            
            // Added after the initial text was set, so the listener does not fire during
            // construction, before loginButton exists.
            passwordTextField.addModifyListener(userModifyListener);

            // Label where the response will be displayed.
            responselabel = new Label(contentArea, SWT.NONE);
            // The response is drawn in the login error color, so a message passed in from a failed
            // attempt stands out.
            responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_ERROR_COLOR));
            responselabel.setText("".equals(response) ? "" : response);
            responselabel.setFont(fieldLabelFont);
            gridData = new GridData();
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.FILL;
            responselabel.setLayoutData(gridData);            
        }
    }

    
    /**
     * Creates Labels. 
     * @param contentArea contentArea.     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void createLabel(Composite contentArea) {
        // Instruction label.
        addLabel(contentArea, Translator.getMessage("pats.nondealer.message"));
        // Empty wrapping label used as a vertical spacer between text blocks.
        emptyLabel(contentArea);  
        
        // For link 
        String url = "https://sdrm.nastfsecurityregistry.org/dotorg/landing"; //NASTF url
        // Link markup: the text between the anchor tags is shown as the clickable part. The href
        // value is never read, because the selection listener below opens a fixed address.
        String linkmessage = (Translator.getMessage("pats.nondealer.info.message")) + " " + (Translator.getMessage("nastf.register.link.label")) + ": <a href=\"NASTF url\">" + (Translator.getMessage("nastf.register.link")) + "</a>";
        final Link link = new Link(contentArea, SWT.WRAP);
        link.setText (linkmessage);
        link.setFont(inputFieldLabelFont);
        link.setForeground(ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
    
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.BEGINNING;
        gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        link.setLayoutData(gridData);  
        
        emptyLabel(contentArea);  
        
        // Any click on the anchor opens the registration page through the platform's default
        // program for web addresses.
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Program.launch("https://sdrm.nastfsecurityregistry.org/dotorg/landing");                    
            }
        });
        
        // Overrides the input-field font that addLabel applied, so this line matches the field
        // captions.
        Label infoMessage2 = addLabel(contentArea, Translator.getMessage("pats.nondealer.info.message2"));
        infoMessage2.setFont(fieldLabelFont);
        
        emptyLabel(contentArea);  
        
    }
    
    /**
     * Creates a wrapping black label with the shared two-span layout and returns it so callers can
     * adjust it further.
     */
    private Label addLabel(Composite contentArea, String instructionText) {
        Label instructionlabel = new Label(contentArea, SWT.WRAP);
        instructionlabel.setText(instructionText);
        instructionlabel.setForeground(ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
        instructionlabel.setFont(inputFieldLabelFont);
        setGridData(instructionlabel);
        return instructionlabel;
    }
    
    /**
     * Adds a blank label that only takes up one row of vertical space.
     */
    private void emptyLabel(Composite contentArea) {
        setGridData(new Label(contentArea, SWT.WRAP));        
    }

    /**
     * A wrapping label needs a width hint to break lines; without it the label would try to fit
     * the whole text on one line.
     */
    private void setGridData(Label instructionlabel) {
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.BEGINNING;
        gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        instructionlabel.setLayoutData(gridData);
    }

    /** Creates dialog button area. */
    private void createButtonArea() {
        // Creates the dialog's button row, then adds Login and Cancel in that order.
        createButtonArea(3);
        
        // Login button.
        loginButton = createButton(0, "login.login");
        // Reacts on mouse press rather than on selection; Enter in the password field reaches the
        // same doLogin path.
        loginButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                doLogin();
            }
        });

        // Cancel button.
        cancelButton = createButton(0, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {                
                // An explicit CANCEL action lets callers tell a cancel apart from a popup that
                // never produced a result.
                patsCredentials = new PATSCredentials(PATSCredentials.Action.CANCEL);
                dispose();
            }
        });
    }

    /**
     * Shows dialog modal.
     */
    @Override
    public void doModal() {
        // Disables the main window so it takes no input while the popup is open.
        getPopupManager().getRootComposite().setEnabled(false);
        this.setVisible(true);
        // Focus starts in the user name field, even though Enter only submits from the password
        // field.
        userNameTextField.setFocus();
        DisplayUtils.runModalLoop(this);

        // Re-enables the main window once the modal loop returns after the popup is disposed.
        getPopupManager().getRootComposite().setEnabled(true);
    }

    /** User login. */
    protected void doLogin() {
        // The field values are read before dispose, because the text widgets cannot be read
        // afterwards.
        passwrd = passwordTextField.getText();
        userName = userNameTextField.getText();
        performLogin();
        dispose();        
    }
    
    private void performLogin() {
        Display display = getDisplay();
        // With no usable display, the method returns without building credentials, and
        // patsCredentials keeps its previous value.
        if (display == null || display.isDisposed()) {
            return;
        }

        // syncExec runs the block on the UI thread and waits for it; when it is called from a UI
        // listener, as it is here, the block runs at once.
        display.syncExec(new Runnable() {
            @Override
            public void run() {                
                loginButton.setEnabled(false);
                cancelButton.setEnabled(false);
                // Builds the credentials from the values captured in doLogin, not from the
                // widgets.
                patsCredentials = new PATSCredentials(userName, passwrd);
            }
        });     
    }

    /**
     * Adds a entry field where the user can enter his credentials. Helper
     * function to create all necessary widgets.
     * 
     * @param parent
     *            the parent composite
     * @param fieldName
     *            the displayed name of the entry field
     * @param defaultValue
     *            the default value
     * @param isPasswordField
     *            true if text field is password
     */
    private Text addTextField(Composite parent, String fieldName, String defaultValue, boolean isPasswordField) {
        Label label = new Label(parent, SWT.NULL);
        label.setText(fieldName);
        label.setFont(fieldLabelFont);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gridData = new GridData();
        // The caption width is a fixed 200 scaled pixels, which is narrower than the instruction
        // labels.
        gridData.widthHint = DisplayScaling.scaleToDpiX(200);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.BEGINNING;
        label.setLayoutData(gridData);

        int style = SWT.NULL;
        if (isPasswordField) {
            style |= SWT.PASSWORD;
        }

        Text text = new Text(parent, style);
        text.setFont(inputFieldLabelFont);
        // Fills the field with the stored value, which is empty when the popup opens.
        text.setText(defaultValue);
        text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        gridData = new GridData();
        gridData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        gridData.heightHint = DisplayScaling.scaleToDpiY(24);
        text.setLayoutData(gridData);
        return text;
    }

    /**
     * Set the login button enabled when password is not empty.
     */
    private void setLoginButtonState() {
        // Only the password is checked, so Login can be enabled while the user name is still
        // empty.
        loginButton.setEnabled(!passwordTextField.getText().isEmpty());
    }

}
