package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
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
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class creates a root popup that will be used to create the login page. */
public class LoginPopup extends DialogPopup implements LoginUIType {
  private static final Logger LOG = LoggerFactory.getLogger(LoginPopup.class);

  /** Various field widths used in the layout of this popup. */
  private static final int FIELD_LABEL_WIDTH = 350;

  private static final int INPUT_FIELD_WIDTH = 240;
  private static final int USER_TYPE_FIELD_WIDTH = 219;

  /**
   * This is the maximum user name length while the dealer type, index 0, is selected.
   */
  private static final int DEALER_NAME_LIMIT = 8;

  /** Fonts used in the layout of this popup. */
  private Font inputFieldLabelFont;

  /** Used to select the user type. */
  private Combo usertypeCombo;

  /** Textfield to contain the username entered by the user. */
  private Text userNameTextField;

  /** Textfield to contain the password entered by the user. */
  private Text passwordTextField;

  /** This label will be used to display the error or success message when login is complete. */
  private Label responselabel;

  /** The usertype selected by the user. */
  private UserType userType;

  /** The username of the current user. */
  private String userName = "";

  /** The password for the current user. */
  private String passwrd = "";

  /** Login and Cancel buttons. */
  private ButtonWidget loginButton, cancelButton;

  /** A reference to the login service object. */
  private LoginService loginService;

  /** This flag keeps track of whether the user is logged into OTX or not. */
  private boolean loggedIn = false;

  /**
   * Constructor for the login popup.
   *
   * @param title Label for the popup title bar.
   * @param message Help label for the login content.
   */
  public LoginPopup(String title, String message) {
    // The dialog width of 300 is scaled to the display DPI.
    super(new MessageBoxPopupOption(title), DisplayScaling.scaleToDpiX(300));
    inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

    loginService = new LoginService();
    // This must run before createContent because userName pre-fills the user name field. On
    // failure the error is logged and the field starts empty.
    getUserInfo();

    createContent(message);
    createButtonArea();
    pack();
    moveAbove(getPopupManager().getRootComposite());
    reposition();

    // This must come after both content and buttons are created, because it reads the password
    // field and sets the login button. With an empty initial password, login starts disabled.
    setLoginButtonState();
  }

  /** Called to get the user information (username) for the current user. */
  private void getUserInfo() {
    try {
      ViewUserData userData = CommandHelper.getCommandInvoker().invoke(new GetUser());
      userName = userData.getId();
    } catch (CommandInvokerException | UserServiceException e) {
      LOG.error("Could not get user preferences.", e);
    }
  }

  /**
   * Create all of the content for this page.
   *
   * @param labelText Help label for the login content.
   */
  private void createContent(String labelText) {
    Composite contentsArea = getDialogClientArea().getContentsArea();
    if (contentsArea != null) {

      /* Create the main layout container. */
      GridLayout contentLayout = new GridLayout();
      contentLayout.numColumns = 1;
      contentLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      contentLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      contentLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
      contentLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
      contentsArea.setLayout(contentLayout);

      /* Add a help label to this composite. */
      Label label = new Label(contentsArea, SWT.NONE);
      label.setText(labelText);
      label.setFont(fieldLabelFont);
      label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

      GridData data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = SWT.BEGINNING;
      label.setLayoutData(data);

      /* Create the composite for the user name, password, and login fields. */
      Composite composite = new Composite(contentsArea, SWT.TRANSPARENT);
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = SWT.FILL;
      data.grabExcessVerticalSpace = true;
      data.verticalAlignment = SWT.FILL;
      composite.setLayoutData(data);
      GridLayout composeLayout = new GridLayout();
      composeLayout.numColumns = 2;
      composeLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
      composeLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
      composeLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
      composeLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
      composite.setLayout(composeLayout);

      /* Add the user type label. */
      Label userTypeLabel = new Label(composite, SWT.NONE);
      userTypeLabel.setText(Translator.getMessage("fdt.usertype"));
      userTypeLabel.setFont(fieldLabelFont);
      userTypeLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

      data = new GridData();
      // Width constants are unscaled pixels, scaled to DPI where they are applied.
      data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
      userTypeLabel.setLayoutData(data);

      /* Usertype drop down combo. */
      usertypeCombo = new Combo(composite, SWT.DROP_DOWN);
      usertypeCombo.setFont(inputFieldLabelFont);
      usertypeCombo.add(Translator.getMessage("fdt.dealer"));

      String nonDealerSupport = SystemProperties.getProperty(
          SystemPropertyType.ENABLE_NON_DEALER_SUPPORT);

      if (Boolean.parseBoolean(nonDealerSupport)) {
        usertypeCombo.add(Translator.getMessage("fdt.non.dealer.motorcraft"));
      }

      int lastUserType = loginService.getLastUserType();
      // Index order must match getSelectedUserType: 0 is dealer and 1 is Motorcraft. If the stored
      // index is 1 but non-dealer support is off, SWT ignores the out-of-range select, leaving
      // selection index -1 with no dealer length limit.
      usertypeCombo.select(lastUserType);

      usertypeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
      usertypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

      data = new GridData();
      data.widthHint = DisplayScaling.scaleToDpiX(USER_TYPE_FIELD_WIDTH);
      usertypeCombo.setLayoutData(data);
      usertypeCombo.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          int selectedUserType = usertypeCombo.getSelectionIndex();
          // Text.LIMIT is SWT's maximum length, so non-dealer types are effectively unlimited.
          int limit = Text.LIMIT;

          if (selectedUserType == 0) {
            limit = DEALER_NAME_LIMIT;
            // Switching to dealer clears a user name longer than the limit, so the field never
            // keeps more than 8 characters. For example, a 10-character name is emptied, not cut
            // short.
            if (userNameTextField.getText().length() > DEALER_NAME_LIMIT) {
              userNameTextField.setText("");
            }
          }
          userNameTextField.setTextLimit(limit);
        }
      });

      /* Create a userNameTextField text field for the user name. */
      userNameTextField = addTextField(composite, Translator.getMessage("fdt.username"), userName,
          false);
      data = new GridData();
      data.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
      userNameTextField.setLayoutData(data);

      // The initial limit has to be set here because the selection listener only fires on user
      // changes, not on the select() call above.
      int userType = usertypeCombo.getSelectionIndex();
      int limit = Text.LIMIT;

      if (userType == 0) {
        limit = DEALER_NAME_LIMIT;
      }

      userNameTextField.setTextLimit(limit);

      /* Modify listener to be attached to the text fields to change button states. */
      ModifyListener modifyListener = new ModifyListener() {
        @Override
        public void modifyText(final ModifyEvent event) {
          setLoginButtonState();
        }
      };

      /* Create a passwordTextField text field for the password. */
      passwordTextField = addTextField(composite, Translator.getMessage("fdt.password"), passwrd,
          true);

      /* Attach the login button to the enter key press. */
      passwordTextField.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent event) {
          // Pressing Enter in the password field submits the login when the password is non-empty.
          if (event.keyCode == SWT.CR && !passwordTextField.getText().isEmpty()) {
            doLogin();
          }
        }
      });
      // Only the password field updates the login button state, so the user name's contents never
      // affect it.
      passwordTextField.addModifyListener(modifyListener);

      /* Add a response label to the content area. */
      responselabel = new Label(contentsArea, SWT.NONE);
      responselabel.setText("");
      responselabel.setFont(fieldLabelFont);

      data = new GridData();
      data.horizontalSpan = 2;
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = SWT.FILL;
      responselabel.setLayoutData(data);
    }
  }

  /** Creates the buttons for the login popup. */
  private void createButtonArea() {
    createButtonArea(3);

    loginButton = createButton(0, "login.login");
    loginButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(final MouseEvent e) {
        doLogin();
      }
    });

    cancelButton = createButton(0, "fdt.cancel");
    cancelButton.addMouseListener(new MouseAdapter() {
      public void mouseDown(final MouseEvent e) {
        // The flag is cleared before dispose so isLoggedIn reports false once the modal loop
        // returns.
        loggedIn = false;
        dispose();
      }
    });
  }

  /** Runs a modal loop using this popup until it is disposed. */
  @Override
  public void doModal() {
    /* Disable root composite and show login popup. */
    getPopupManager().getRootComposite().setEnabled(false);
    setVisible(true);
    // Focus goes to the password because the user name is normally pre-filled.
    passwordTextField.setFocus();

    /* Run modal loop of this popup. */
    DisplayUtils.runModalLoop(this);

    /* Enable root composite and continue. */
    getPopupManager().getRootComposite().setEnabled(true);
  }

  /** Will perform login operation when the user hit the login button. */
  protected void doLogin() {
    responselabel.setText("");

    userName = userNameTextField.getText();
    passwrd = passwordTextField.getText();
    userType = getSelectedUserType();

    performLogin();
  }

  /** Gets the user type selected in the drop down menu.
   *
   * @return Current selected usertype. */
  private UserType getSelectedUserType() {
    // Index 0 maps to dealer and 1 to Motorcraft. Any other index, including -1 when nothing is
    // selected, maps to ETIS.
    int type = usertypeCombo.getSelectionIndex();

    if (type == 0) {
      return UserType.DEALER;
    } else if (type == 1) {
      return UserType.AFTERMARKET_MOTORCRAFT;
    } else {
      return UserType.AFTERMARKET_ETIS;
    }
  }

  /** Will attempt to perform a login operation. */
  private void performLogin() {
    Display display = getDisplay();

    if (display != null && !display.isDisposed()) {
      // The UI changes are queued to run later on the UI thread, while the login thread starts
      // straight away. Disabling both buttons and hiding the popup stops a second login or a
      // cancel while one is running. loginFinishedWithError reverses these steps.
      display.asyncExec(new Runnable() {
        @Override
        public void run() {
          loginButton.setEnabled(false);
          cancelButton.setEnabled(false);
          responselabel.setText("");
          setVisible(false);
        }
      });
    }

    // userName, passwrd and userType were captured in doLogin just before this call.
    LoginRun loginRun = new LoginRun(this, "ADFS", userType, userName, passwrd, false);
    HmiThread hmiThread = new HmiThread(loginRun);
    hmiThread.start();
  }

  /** Returns true if the user is currently logged into OTX, and false otherwise.
   *
   * @return Logged in flag. */
  public final boolean isLoggedIn() {
    return loggedIn;
  }

  /** @param composite parent composite.
   * @param labelText Label text, not null.
   * @param content Initial contents, not null.
   * @param isPassWord mask the contents if true.
   * @return text field that has been added. */
  private Text addTextField(Composite composite, String labelText, String content,
      boolean isPassWord) {
    Label label = new Label(composite, SWT.NONE);
    label.setText(labelText);
    label.setFont(fieldLabelFont);
    label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

    GridData data = new GridData();
    data.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
    label.setLayoutData(data);

    int style = SWT.NONE;

    if (isPassWord) {
      style |= SWT.PASSWORD;
    }

    Text text = new Text(composite, style);
    text.setFont(inputFieldLabelFont);
    text.setText(content);
    text.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
    text.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

    data = new GridData();
    data.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
    text.setLayoutData(data);
    return text;
  }

  /** Sets the login button state based on the password field text. */
  private void setLoginButtonState() {
    // Login is enabled only when the password is non-empty. The user name is not checked.
    boolean enabled = !passwordTextField.getText().isEmpty();
    loginButton.setEnabled(enabled);
  }

  @Override
  public LoginService getLoginService() {
    return loginService;
  }

  @Override
  public void showLoginSuccessfulMessage(boolean resync) {
    // The popup is shown with the success text but disposed straight away by
    // loginFinishedSuccessfully. resync is not used.
    setVisible(true);
    responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_OK_COLOR));
    responselabel.setText(Translator.getMessage("login.successful"));
    loginFinishedSuccessfully(false, false);
  }

  @Override
  public void loginFinishedSuccessfully(boolean correctUserType, boolean submitReport) {
    // Sets a JVM-wide system property before the logged-in flag, so any code reading "App.Count"
    // sees "True" once a login has completed through this popup.
    System.setProperty("App.Count", "True");

    loggedIn = true;
    dispose();
  }

  @Override
  public void loginFinishedWithError(String errorMessage) {
    // This shows the error, re-enables both buttons and makes the popup visible again, so the user
    // can retry or cancel.
    responselabel.setForeground(theme.getColor(ThemeItem.LOGIN_ERROR_COLOR));
    responselabel.setText(errorMessage);
    loginButton.setEnabled(true);

    cancelButton.setEnabled(true);
    setVisible(true);
  }
}
