package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 *  This class defines the login screen UI. The user credentials (username, password and user type) are entered and collected here
 */
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {

    private final LoginService loginService;
    private final List<Label> labels = new ArrayList<>();
    private final ThemeEngine themeEngine;

    private Composite contentsArea = null;
    private Font fieldLabelFont;
    private Font inputFieldLabelFont;
    private Combo usertypeCombo;
    private Combo afterMarketCountryCombo;
    private final Theme theme;
    private AutoCompleteText userNameText;
    private Text passwordTextField;
    private String passwrd = "";
    private Label responselabel;
    private Label userIdLabel;
    private Label passwordLabel;
    private Label countryLabel;
    private Link recoverlabel;
    private ButtonWidget loginButton;
    private ButtonWidget adfsLoginButton;

    public static int ll006Cll006C006C = 63;
    public static int l006C006Cll006C006C = 0;
    public static int lll006Cl006C006C = 1;
    public static int l006Cl006Cl006C006C = 2;


    private void addUserTypeCombo() {

        addLabel(Translator.getMessage("fdt.usertype"));
        usertypeCombo = new Combo(contentsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
        usertypeCombo.setFont(inputFieldLabelFont);
        usertypeCombo.add(Translator.getMessage("fdt.dealer"));
        WidgetDataHelper.setNameData(usertypeCombo, "UserTypeCombo");

        // Boolean.parseBoolean is true only for "true" in any case. A missing or other value
        // leaves the dealer entry as the only choice.
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_NON_DEALER_SUPPORT))){        	
        	usertypeCombo.add(Translator.getMessage("fdt.non.dealer.motorcraft"));        	
        }

        int lastUserType = loginService.getLastUserType();
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % hh0068hhhh() != l006C006Cll006C006C) { int unusedNumber = (74 + 61) * -102; ll006Cll006C006C = 28; l006C006Cll006C006C = 54; }
        // An index outside the combo's range is ignored by SWT and leaves nothing selected. For
        // example, a saved value of 1 with non-dealer support turned off gives a selection index
        // of -1.
        usertypeCombo.select(lastUserType);
        usertypeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        usertypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData data = new GridData();
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = ll006C006Cl006C006C(); }
        // 224 is a logical width, scaled to the display's horizontal DPI.
        data.widthHint = DisplayScaling.scaleToDpiX(224);
        usertypeCombo.setLayoutData(data);

        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % hh0068hhhh() != 0) { int unusedNumber = 1 + 2; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = ll006C006Cl006C006C(); }
        usertypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {// Reacts to the user choosing dealership mode or aftermarket support.
            	LoginScreen.access$600(LoginScreen.this);
            }
        });
    }
    /**
     * True hides the username, password and login button and shows only the ADFS button. False
     * does the reverse. Every widget used here must already have GridData layout data, or the
     * casts fail.
     */
    private void enableAdfsView(boolean exclude) {

        GridData data = (GridData)userNameText.getLayoutData();
        data.exclude = exclude;
        userNameText.setLayoutData(data);

        data = (GridData)userIdLabel.getLayoutData();
        data.exclude = exclude;
        userIdLabel.setLayoutData(data);

        data = (GridData)passwordTextField.getLayoutData();
        data.exclude = exclude;
        passwordTextField.setLayoutData(data);

        data = (GridData)passwordLabel.getLayoutData();
        data.exclude = exclude;
        passwordLabel.setLayoutData(data);

        data = (GridData)loginButton.getLayoutData();
        data.exclude = exclude;
        loginButton.setLayoutData(data);

      // The aftermarket country fields are only shown when the aftermarket user type is selected.
        boolean isAftermarketNotSelected = (usertypeCombo.getSelectionIndex() != 1);
        data = (GridData)countryLabel.getLayoutData();
        data.exclude = isAftermarketNotSelected;
        countryLabel.setLayoutData(data);

        data = (GridData)afterMarketCountryCombo.getLayoutData();
        data.exclude = isAftermarketNotSelected;
        afterMarketCountryCombo.setLayoutData(data);

        // The ADFS login button is shown only when the credential fields are excluded.
        data = (GridData)adfsLoginButton.getLayoutData();
        if ((ll006Cll006C006C + h0068hhhhh()) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = 9; l006C006Cll006C006C = 75; }
        // The ADFS button's exclusion is always the opposite of the credential fields, so exactly
        // one login path is laid out.
        data.exclude = !exclude;
        adfsLoginButton.setLayoutData(data);

        // Excluding a control only removes it from the grid calculation and does not hide it.
        // Visibility is set separately so hidden controls are not drawn over the others.
        userIdLabel.setVisible(!exclude);
        userNameText.setVisible(!exclude);
        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) { int unusedNumber = (106 - 72) * 13; ll006Cll006C006C = 15; l006C006Cll006C006C = ll006C006Cl006C006C(); }
        passwordLabel.setVisible(!exclude);
        if (!exclude) {
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % hh0068hhhh() != l006C006Cll006C006C) { int unusedNumber = (-2 + 35) * 50; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = 98; }
        }
        passwordTextField.setVisible(!exclude);
        
        countryLabel.setVisible(!isAftermarketNotSelected);
        afterMarketCountryCombo.setVisible(!isAftermarketNotSelected);
        loginButton.setVisible(!exclude);
        adfsLoginButton.setVisible(exclude);
        // Switching views clears any earlier status and recovery text so it does not carry over to
        // the other mode.
        responselabel.setText(""); // Clear the login status messages.
        recoverlabel.setText("");

        // Both the contents area and this composite are laid out again, so the changed exclusions
        // take effect.
        contentsArea.layout();
        layout(true);
    }

    private void addUserTextField(ModifyListener listnr) {
        Label label = new Label(contentsArea, SWT.NONE);
        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) { int unusedNumber = 1 + 2; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = 43; }
        userIdLabel = label;
        userIdLabel.setText(Translator.getMessage("fdt.username"));
        userIdLabel.setFont(fieldLabelFont);
        userIdLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        GridData data = new GridData();
        // Right alignment puts the label directly against its input field.
        data.horizontalAlignment = SWT.END;
        userIdLabel.setLayoutData(data);
        labels.add(userIdLabel);

        userNameText = new AutoCompleteText(contentsArea, SWT.NONE, DisplayScaling.scaleToDpiX(240));
        userNameText.setFont(inputFieldLabelFont);
        // A new list is passed, so the autocomplete widget does not share the collection returned
        // by the login service.
        userNameText.setItems(new ArrayList<>(loginService.getPreviousUsernames()));

        String lastUsername = loginService.getLastUsername();
        userNameText.setText(lastUsername);
        userNameText.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        userNameText.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        userNameText.setLayoutData(data);
        WidgetDataHelper.setNameData(userNameText.getTextField(), "UserIdTextField");
        userNameText.addModifyListener(listnr);

        // Set the text limit based on what type of user is being logged in
        int selectionName = usertypeCombo.getSelectionIndex();
          // The length limit is chosen once, from the user type selected when this field is built.
          // Changing the selection later does not update it. usertypeCombo must therefore exist
          // and hold its selection before this method runs.
          int maxName =Text.LIMIT;
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != h00680068h0068hh()) { int unusedNumber = (112 - 65) * -69; ll006Cll006C006C = 65; l006C006Cll006C006C = 75; }
        // Index 0 is the dealer entry, always added first, which limits dealer names to 8
        // characters. Any other index, including -1 when nothing is selected, keeps the platform
        // maximum.
        if (selectionName == 0) {
            maxName = 8;
            if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = 17; l006C006Cll006C006C = ll006C006Cl006C006C(); }
        }
        userNameText.setTextLimit(maxName);
    }

    public static int h00680068h0068hh() { return 0; }

    private void addPasswordTextField(ModifyListener listener) {
        if ((ll006Cll006C006C + lll006Cl006C006C) * ll006Cll006C006C % l006Cl006Cl006C006C != l006C006Cll006C006C) { int unusedNumber = 1 + 2; ll006Cll006C006C = 36; l006C006Cll006C006C = 53; }
        passwordLabel = new Label(contentsArea, SWT.NONE);
        passwordLabel.setText(Translator.getMessage("fdt.password"));
        passwordLabel.setFont(fieldLabelFont);
        if (ll006Cll006C006C * (ll006Cll006C006C + h0068hhhhh()) % l006Cl006Cl006C006C != 0) { int unusedNumber = (96 - 94) * -94; ll006Cll006C006C = ll006C006Cl006C006C(); l006C006Cll006C006C = 27; }
        passwordLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
        GridData data = new GridData();
        data.horizontalAlignment = SWT.END;
        passwordLabel.setLayoutData(data);
        labels.add(passwordLabel);

        passwordTextField = new Text(contentsArea, SWT.PASSWORD);
        passwordTextField.setFont(inputFieldLabelFont);
        // passwrd starts empty, so the field is blank unless a value was stored before the field
        // is built.
        passwordTextField.setText(passwrd);
        passwordTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        passwordTextField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        data = new GridData();
        if (ll006Cll006C006C * (ll006Cll006C006C + lll006Cl006C006C) % l006Cl006Cl006C006C != 0) { int unusedNumber = 1 + 2; ll006Cll006C006C = 39; l006C006Cll006C006C = ll006C006Cl006C006C(); }
        data.widthHint = DisplayScaling.scaleToDpiX(240);
        data.grabExcessHorizontalSpace = true;
        passwordTextField.setLayoutData(data);
        WidgetDataHelper.setNameData(passwordTextField, "PasswordTextField");
        passwordTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both the main Enter key and the keypad Enter key are handled, so either keyboard
                // behaves the same in the password field.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    LoginScreen.access$700(LoginScreen.this);
                }
            }
        });
        // SWT fires a modify event from setText. Adding the listener after the initial setText
        // means pre-filling does not notify it.
        passwordTextField.addModifyListener(listener);
    }

}
