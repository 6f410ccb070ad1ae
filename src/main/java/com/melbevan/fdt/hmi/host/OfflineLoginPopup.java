package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offline Login Popup implementation class.
 * 
 */
public class OfflineLoginPopup extends DialogPopup {

    private static final Logger LOG = LoggerFactory.getLogger(OfflineLoginPopup.class);

    private static final int FIELD_LABEL_WIDTH = 350;
    private static final int INPUT_FIELD_WIDTH = 240;
    /**
     * This is the maximum number of characters the user name field accepts. It is applied only
     * after the default text is already set.
     */
    private static final int DEALER_NAME_LIMIT = 8;

    private Font inputFieldLabelFont;

    // User and response fields.
    private Text userNameTextField;
    private Label responselabel;
    /**
     * Stays empty when the user lookup fails. Afterwards it holds the field text, captured at
     * creation and again at login.
     */
    private String userName = "";
    private ButtonWidget runOfflineButton;
    private ButtonWidget cancelButton;
    /**
     * This is set only by the Cancel button. Closing through Run Offline or Enter leaves it false.
     */
    private boolean cancelClicked = false;

    /**
     * Constructor.
     * 
     * @param title
     *            Popup title.
     * @param message
     *            Login message.
     */
    public OfflineLoginPopup(String title, String message) {
        // The dialog width is 300 scaled to the horizontal DPI.
        super(new MessageBoxPopupOption(title), DisplayScaling.scaleToDpiX(300));

        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        
        // This must run before createContent, because the name it reads pre-fills the user name
        // field.
        getUserInfo();
        createContent(message);
        createButtonArea();
        pack();
        // This keeps the popup stacked above the root composite that doModal disables.
        moveAbove(getPopupManager().getRootComposite());
        reposition();
        // This must come after createButtonArea, since runOfflineButton is null until that call.
        setOfflineButtonState(); // Needed to make sure "Run Offline"
                                 // button
                                 // disabled state is match with
                                 // "username" character count.
    }

    /** Read current user info. */
    private void getUserInfo() {
        try {
            ViewUserData viewUser = CommandHelper.getCommandInvoker().invoke(new GetUser());            
            // This becomes the default value of the user name field.
            userName = viewUser.getId();            
        } catch (CommandInvokerException | UserServiceException e) {
            // On failure userName stays empty, so the field starts blank and Run Offline starts
            // disabled.
            LOG.error("Could not get user preferences.", e);
        }
    }

    /**
     * Creates content.
     * 
     * @param message
     *            Login message.
     */
    private void createContent(String message) {

        Composite contentArea = getDialogClientArea().getContentsArea();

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

            // Message label - Login Message.
            Label messageLabel = new Label(contentArea, SWT.NONE);
            messageLabel.setText(message);
            messageLabel.setFont(fieldLabelFont);
            messageLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.BEGINNING;
            messageLabel.setLayoutData(gridData);

            // User name field
            Composite credentialComposite = new Composite(contentArea, SWT.TRANSPARENT);
            gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.FILL;
            gridData.grabExcessVerticalSpace = true;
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
            userNameTextField = addTextField(credentialComposite, Translator.getMessage("fdt.username"),
                    userName, false);

            gridData = new GridData();
            gridData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
            userNameTextField.setLayoutData(gridData);
            // The limit is set after addTextField has already written the default name into the
            // field.
            userNameTextField.setTextLimit(DEALER_NAME_LIMIT);

            ModifyListener userModifyListener = new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent evnt) {
                    // Every edit re-evaluates whether Run Offline is enabled.
                    setOfflineButtonState();
                }
            };

            userNameTextField.addModifyListener(userModifyListener);
            // This syncs userName with the field, so after Cancel getUserName still returns the
            // pre-filled name. Callers must check isCancelClicked to tell the two outcomes apart.
            userName = userNameTextField.getText();

            // Performs login on "enter" key press in user name
            // text field.
            userNameTextField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    // 13 is the carriage return code SWT reports for the Enter key. Enter calls
                    // doLogin only when the user name is not empty, as Run Offline does.
                    if (event.keyCode == 13 && !userNameTextField.getText().isEmpty()) {
                        doLogin();
                    }
                }
            });

            // Label where the response will be displayed.
            responselabel = new Label(contentArea, SWT.NONE);
            responselabel.setText("");
            responselabel.setFont(fieldLabelFont);
            gridData = new GridData();
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = SWT.FILL;
            responselabel.setLayoutData(gridData);
        }
    }

    /** Creates dialog button area. */
    private void createButtonArea() {
        // This reserves two slots, one for each button created below.
        createButtonArea(2);
        
        // Run offline button.
        runOfflineButton = createButton(0, "login.runoffline");
        runOfflineButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                doLogin();
            }
        });

        // Cancel button.
        cancelButton = createButton(0, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                // The flag is set before dispose, so it can be read once the modal loop returns.
                cancelClicked = true;
                dispose();
            }
        });
    }

    /**
     * Shows dialog modal.
     */
    @Override
    public void doModal() {
        // The rest of the UI is disabled while the popup is open, so input reaches only the popup.
        getPopupManager().getRootComposite().setEnabled(false);
        this.setVisible(true);
        userNameTextField.setFocus();
        // The re-enable step below runs only after the modal loop returns.
        DisplayUtils.runModalLoop(this);

        // Touching a widget of a disposed shell makes SWT throw, so re-enabling is skipped in that
        // case.
        if (!getPopupManager().isParentShellDisposed()) {
            getPopupManager().getRootComposite().setEnabled(true);
        }
    }

    /** User login. */
    protected void doLogin() {
        // Resetting message when Login clicked
        responselabel.setText("");

        // The text must be read before dispose, because a disposed Text can no longer be queried.
        userName = userNameTextField.getText();

        // Disposing the popup ends the modal loop with cancelClicked still false.
        dispose();
    }

    /** @return indicates if cancel was clicked. */
    public final boolean isCancelClicked() {
        return cancelClicked;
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
        gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        label.setLayoutData(gridData);

        // SWT.NULL is 0, so the field gets no style bits unless it is a password field.
        int style = SWT.NULL;
        if (isPasswordField) {
            style |= SWT.PASSWORD;
        }

        Text text = new Text(parent, style);
        text.setFont(inputFieldLabelFont);
        text.setText(defaultValue);
        text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        gridData = new GridData();
        gridData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        text.setLayoutData(gridData);
        return text;
    }

    /**
     * Set the offline login button enabled when the user name is not empty.
     */
    private void setOfflineButtonState() {
        // Run Offline is enabled for any non-empty text, including whitespace only.
        runOfflineButton.setEnabled(!userNameTextField.getText().isEmpty());
    }

    /**
     * Get user entered username.
     * 
     * @return username
     */
    public String getUserName() {
        // Returns the name captured at the last login. If the user cancelled, it returns the
        // pre-filled name.
        return userName;
    }

}
