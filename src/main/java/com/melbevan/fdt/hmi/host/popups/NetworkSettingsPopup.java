/*
 * Shows and edits the proxy settings held by a NetworkSettings instance. The constructor copies
 * the stored ProxySettings into member fields, or uses defaults (SYSTEM type, empty host, port 0,
 * a one-blank exclusion list) when none are stored. It then builds a two-column grid where each
 * row is a label and its input. validateData copies widget contents back into those members and
 * calls validateFields, which enables or disables inputs by proxy type. OK runs applyNewSettings,
 * which builds a new ProxySettings from the members and stores it; Cancel closes the popup without
 * storing anything.
 */
package com.melbevan.fdt.hmi.host.popups;

import static com.melbevan.fdt.hmi.core.widgets.DisplayScaling.scaleToDpiX;
import static com.melbevan.fdt.hmi.core.widgets.DisplayScaling.scaleToDpiY;
import static com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper.setNameData;

import com.melbevan.fdt.hmi.core.network.NetworkSettings;
import com.melbevan.fdt.hmi.core.network.ProxySettingType;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.otx.services.config.ProxySettings;
import com.melbevan.otx.services.config.ProxySettings.ProxyType;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of Dialog Popup
 * 
 * Set the network settings need by the OTX Client(aka proxy settings)
 * 
 */
public class NetworkSettingsPopup extends DialogPopup {
    /** Define logging interface */
	private static final Logger LOG = LoggerFactory.getLogger(NetworkSettingsPopup.class);

	/**
	 * Widths are in unscaled units and go through scaleToDpiX before being used as GridData width
	 * hints.
	 */
	private static final int FIELD_LABEL_WIDTH = 180;
	private static final int INPUT_FIELD_WIDTH = 240;
	private static final int INSTRUCTION_LABEL_WIDTH = 240;

	/**
	 * These names are attached to each widget when it is created: by setNameData, or by setData in
	 * addTextField.
	 */
	private static final String PROXY_TYPE_COMBO_NAME = "ProxyTypeCombo";

	private static final String PROXY_HOST_TEXT_FIELD_NAME = "ProxyHostTextField";

	private static final String PROXY_PORT_TEXT_FIELD_NAME = "ProxyPortTextField";

	private static final String PROXY_AUTHENTICATION_CHECK_FIELD_NAME = "ProxyAuthenticationCheckField";

	private static final String USER_ID_TEXT_FIELD_NAME = "UserIdTextField";

	private static final String PASSWORD_TEXT_FIELD_NAME = "PasswordTextField";

	private static final String NON_PROXY_ADDRESSES_TEXT_FIELD_NAME = "AddressesTextField";

	/**
	 * The helper methods read these fonts, so the constructor assigns them before building any
	 * widget.
	 */
	private Font fieldLabelFont;
	private Font inputFieldLabelFont;
	private Font instructionLabelFont;

	private NetworkSettings networkSettings;

	/**
	 * The constructor fills these references, and validateData and validateFields read them
	 * afterwards.
	 */
	private Button useProxyCheckField;
	private Combo proxyCombo;
	private Text proxyHostTextField;
	private Text proxyPortTextField;
	private Button useProxyAuthenticationCheckField;
	private Text proxyUserNameTextField;
	private Text proxyPasswordTextField;
	private Text nonProxyHostsTextField;

	private boolean useProxy;
	/**
	 * These fields mirror what the widgets show. The constructor fills them from stored settings,
	 * validateData refreshes them, and applyNewSettings reads them.
	 */
	private String proxyHost;
	private int proxyPort;
	private String[] nonProxyHosts;
	/**
	 * This is the fallback exclusion list. It has one single-space entry, so with no stored
	 * settings the hosts field starts out holding " ".
	 */
	private String emptyArray[] = new String[] { " " };
	/**
	 * The order of this array is a rule: 0 is NO_PROXY, 1 is SYSTEM and 2 is CUSTOM. Combo item i
	 * stands for entry i, and the defaults and validateFields read entries 0 to 2 by index.
	 */
	private final ProxySettingType[] proxySettingType = new ProxySettingType[3];
	private ProxySettings.ProxyType proxyType;
	private boolean useProxyAuthentication;
	private String proxyUserName;
	private String proxyPassword;

	public NetworkSettingsPopup() {

		super(new NetworkSettingsPopupOptions(), scaleToDpiX(576));

		networkSettings = new NetworkSettings();

		// This must run before proxySettingType[1] is read in the fallback branch and before the
		// combo is filled, or those array slots are still null.
		initalizeProxyTypes();

		ProxySettings proxySettings = networkSettings.getProxySettings();

		// A null result means nothing is stored yet, so every member gets a default value instead.
		if (proxySettings != null) {
			proxyType = proxySettings.getProxyType();
			proxyHost = proxySettings.getProxyHost();
			proxyPort = proxySettings.getProxyPort();
			nonProxyHosts = proxySettings.getNonProxyHosts();
			useProxyAuthentication = proxySettings.isUseProxyAuth();
			proxyUserName = proxySettings.getProxyUsername();
			proxyPassword = proxySettings.getProxyPassword();
		} else {
			// With nothing stored, the default is entry 1, SYSTEM.
			proxyType = proxySettingType[1].getProxyType();
			proxyHost = "";
			proxyPort = 0;
			nonProxyHosts = emptyArray;
			useProxyAuthentication = false;
			proxyUserName = "";
			proxyPassword = "";
		}

		fieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
		inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
		instructionLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD_ITALIC);

		// When this area is null, no input widgets are created.
		Composite contentsArea = getDialogClientArea().getContentsArea();
		if (contentsArea != null) {
			GridLayout layout = new GridLayout();
			// Each helper adds a label and then its input, so every field fills exactly one
			// two-column row.
			layout.numColumns = 2;
			layout.marginHeight = scaleToDpiY(12);
			layout.marginWidth = scaleToDpiX(12);
			layout.verticalSpacing = scaleToDpiY(12);
			layout.horizontalSpacing = scaleToDpiX(12);
			contentsArea.setLayout(layout);

			// Proxy warning
			Label label = new Label(contentsArea, SWT.NONE);
			label.setText(Translator.getMessage("settings.network.proxywarning"));
			label.setFont(instructionLabelFont);
			label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
			GridData grid = new GridData();
			// A span of 2 gives the warning a full row, so the label/input pairs below stay
			// aligned.
			grid.horizontalSpan = 2;
			label.setLayoutData(grid);

			/*
			 * Add proxy type (combo) field.
			 */
			proxyCombo = addProxyComboField(contentsArea, Translator.getMessage("settings.network.proxytype"),
					proxyType, PROXY_TYPE_COMBO_NAME);

			// add the proxy host field
			proxyHostTextField = addTextField(contentsArea, Translator.getMessage("settings.network.proxyhost"),
					proxyHost, false, PROXY_HOST_TEXT_FIELD_NAME);

			// add the proxy port field
			Integer x = proxyPort;
			// The port is shown in decimal. With nothing stored it shows "0".
			proxyPortTextField = addTextField(contentsArea, Translator.getMessage("settings.network.proxyport"),
					x.toString(), false, PROXY_PORT_TEXT_FIELD_NAME);

			// Separator
			Composite separator = new Composite(contentsArea, SWT.NONE);
			// This empty composite serves as a 12-unit vertical spacer across both columns.
			grid = new GridData();
			grid.horizontalSpan = 2;
			grid.heightHint = scaleToDpiY(12);
			separator.setLayoutData(grid);

			/*
			 * Add use proxy authentication field.
			 */
			useProxyAuthenticationCheckField = addCheckField(contentsArea,
					Translator.getMessage("settings.network.proxyauthentication"), useProxyAuthentication,
					PROXY_AUTHENTICATION_CHECK_FIELD_NAME);

			// add the proxy user name field
			proxyUserNameTextField = addTextField(contentsArea, Translator.getMessage("fdt.username"), proxyUserName,
					false, USER_ID_TEXT_FIELD_NAME);

			// add the proxy password field
			proxyPasswordTextField = addTextField(contentsArea, Translator.getMessage("fdt.password"), proxyPassword,
					true, PASSWORD_TEXT_FIELD_NAME);

			// Separator
			separator = new Composite(contentsArea, SWT.NONE);
			grid = new GridData();
			grid.horizontalSpan = 2;
			grid.heightHint = scaleToDpiY(12);
			separator.setLayoutData(grid);

			// add the addresses/hostnames block
			nonProxyHostsTextField = addNonProxyHostsBlock(contentsArea,
					Translator.getMessage("settings.network.nonproxyhosts"),
					Translator.getMessage("settings.network.instruction"), nonProxyHosts,
					NON_PROXY_ADDRESSES_TEXT_FIELD_NAME);
		}

		createButtonArea(2);

		// OK first writes the edited values to the network settings and only then disposes the
		// popup.
		createButton(0, "fdt.ok").setDefaultStrategy(new DefaultStrategy() {
			public void doDefaultStrategy() {
				applyNewSettings();
				NetworkSettingsPopup.this.dispose();
			}
		});

		// Cancel acts on mouse-down and only disposes, so the stored settings stay as they were,
		// since only applyNewSettings writes them.
		createButton(0, "fdt.cancel").addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				dispose();
			}
		});

		// This runs once after all widgets exist, so the enabled states match the initial proxy
		// type before the popup is shown.
		validateData();

		// The popup is sized to its contents before it is raised and repositioned.
		pack();

		this.moveAbove(getPopupManager().getRootComposite());
		reposition();

	}

	/**
	 * Adds a label followed by a single-line Text, which makes one grid row. The Text starts with
	 * the given text and is returned to the caller.
	 */
	private Text addTextField(Composite contentsArea, String labelStr, String text, boolean isPassword,
			String fieldName) {
		Label label = new Label(contentsArea, SWT.NONE);
		label.setText(labelStr);
		label.setFont(fieldLabelFont);
		label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData grid = new GridData();
		grid.widthHint = scaleToDpiX(FIELD_LABEL_WIDTH);
		label.setLayoutData(grid);

		int option = SWT.NONE;
		// The PASSWORD style masks what is typed, and this field uses it for the proxy password.
		if (isPassword) {
			option |= SWT.PASSWORD;
		}
		Text field = new Text(contentsArea, option);
		field.setFont(inputFieldLabelFont);
		field.setText(text);
		field.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		field.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
		grid = new GridData();
		grid.widthHint = scaleToDpiX(INPUT_FIELD_WIDTH);
		grid.heightHint = scaleToDpiY(24);
		field.setLayoutData(grid);
		field.setData(fieldName);

		return field;
	}

	/**
	 * Adds the label and a multi-line scrolling Text holding the hosts joined with ";". Below that
	 * it adds spacers and an instruction label, and it returns the Text.
	 */
	private Text addNonProxyHostsBlock(Composite scrolledContents, String label, String instructionText,
			String[] nonProxyHostList, String fieldName) {

		Label nonProxyHostsLabel = new Label(scrolledContents, SWT.WRAP);
		nonProxyHostsLabel.setText(label);
		nonProxyHostsLabel.setFont(fieldLabelFont);
		nonProxyHostsLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData grid = new GridData();
		grid.widthHint = scaleToDpiX(INSTRUCTION_LABEL_WIDTH);
		nonProxyHostsLabel.setLayoutData(grid);

		Text nonProxyHostsTextField;
		nonProxyHostsTextField = new Text(scrolledContents,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.WRAP);
		nonProxyHostsTextField.setFont(inputFieldLabelFont);
		StringBuilder nonProxyHosts = new StringBuilder();

		if (nonProxyHostList != null) {
			for (String nonProxyHost : nonProxyHostList) {
				// A separator is added only when something is already in the builder. So {"a","b"}
				// gives "a;b", and {"","b"} gives "b", because an empty first entry adds no
				// length.
				if (nonProxyHosts.length() > 0) {
					nonProxyHosts.append(";");
				}
				nonProxyHosts.append(nonProxyHost);
			}
		} else {
			// A null list leaves the field empty.
			nonProxyHosts.append("");
		}

		nonProxyHostsTextField.setText(nonProxyHosts.toString());
		nonProxyHostsTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		nonProxyHostsTextField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

		grid = new GridData();
		grid.widthHint = scaleToDpiX(INSTRUCTION_LABEL_WIDTH);
		grid.heightHint = scaleToDpiY(90);
		nonProxyHostsTextField.setLayoutData(grid);
		setNameData(nonProxyHostsTextField, fieldName);

		// exclude=true keeps this composite out of the layout entirely, so it takes no grid cell.
		Composite separator = new Composite(scrolledContents, SWT.NONE);
		grid = new GridData();
		grid.horizontalSpan = 2;
		grid.heightHint = scaleToDpiY(1);
		grid.exclude = true;
		separator.setLayoutData(grid);

		// This one-column spacer fills the left cell, so the instruction label below lands in the
		// right column under the hosts field.
		separator = new Composite(scrolledContents, SWT.NONE);
		grid = new GridData();
		grid.horizontalSpan = 1;
		grid.heightHint = scaleToDpiY(1);
		separator.setLayoutData(grid);

		Label nonProxyHostsInstructionLabel = new Label(scrolledContents, SWT.NONE);
		nonProxyHostsInstructionLabel.setText(instructionText);
		nonProxyHostsInstructionLabel.setFont(instructionLabelFont);
		nonProxyHostsInstructionLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		grid = new GridData();
		grid.widthHint = scaleToDpiX(INSTRUCTION_LABEL_WIDTH);
		nonProxyHostsInstructionLabel.setLayoutData(grid);

		return nonProxyHostsTextField;
	}

	/**
	 * Fills a read-only combo with the translated mnemonics in proxySettingType order and
	 * preselects the entry whose type equals the given type. If none matches, nothing is selected.
	 */
	private Combo addProxyComboField(Composite contentsArea, String labelStr, ProxySettings.ProxyType type,
			String fieldName) {
		Label label = new Label(contentsArea, SWT.NONE);
		label.setText(labelStr);
		label.setFont(fieldLabelFont);
		label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData grid = new GridData();
		grid.widthHint = scaleToDpiX(FIELD_LABEL_WIDTH);
		label.setLayoutData(grid);

		proxyCombo = new Combo(contentsArea, SWT.READ_ONLY);
		String[] proxyTypes = new String[proxySettingType.length];
		for (int i = 0; i < proxyTypes.length; i++) {
			proxyTypes[i] = Translator.getMessage(proxySettingType[i].getMnemonic());
		}

		proxyCombo.setItems(proxyTypes);

		proxyCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		proxyCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
		grid = new GridData();
		grid.widthHint = scaleToDpiX(INPUT_FIELD_WIDTH);
		grid.heightHint = scaleToDpiY(24);
		proxyCombo.setLayoutData(grid);
		ProxyType proxyTypeToSelect = type;
		// The first match selects index i, which works because combo items share the array's
		// order.
		for (int i = 0; i < proxySettingType.length; i++) {
			if (proxySettingType[i].getProxyType().equals(proxyTypeToSelect)) {
				proxyCombo.select(i);
				break;
			}
		}

		// A change of selection only updates which inputs are enabled. The member fields,
		// proxyType included, are refreshed later by validateData.
		proxyCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				validateFields(proxySettingType[proxyCombo.getSelectionIndex()].getProxyType());
			}
		});
		setNameData(proxyCombo, fieldName);
		return proxyCombo;
	}

	/**
	 * Adds a label and a checkbox. The label is sized with INPUT_FIELD_WIDTH rather than
	 * FIELD_LABEL_WIDTH.
	 */
	private Button addCheckField(Composite contentsArea, String labelStr, boolean checked, String fieldName) {
		Label label = new Label(contentsArea, SWT.NONE);
		label.setText(labelStr);
		label.setFont(fieldLabelFont);
		label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData grid = new GridData();
		grid.widthHint = scaleToDpiX(INPUT_FIELD_WIDTH);
		label.setLayoutData(grid);
		Button field = new Button(contentsArea, SWT.CHECK);
		field.setSelection(checked);
		field.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// validateData rereads useProxyAuthentication, so under CUSTOM toggling this box
				// enables or disables the user name and password fields.
				validateData();
			}
		});
		setNameData(field, fieldName);
		return field;
	}

	/**
	 * The constructor calls this, and the combo items and every index-based lookup depend on the
	 * slots it fills.
	 */
	public void initalizeProxyTypes() {
		proxySettingType[0] = new ProxySettingType(ProxyType.NO_PROXY, "settings.network.proxySettingType.noproxy");
		proxySettingType[1] = new ProxySettingType(ProxyType.SYSTEM, "settings.network.proxySettingType.system");
		proxySettingType[2] = new ProxySettingType(ProxyType.CUSTOM, "settings.network.proxySettingType.custom");
	}

	/**
	 * Walk the fields and do a quick sanity check on the values.
	 */
	private void validateData() {
		// Get the proxy type string and update the member fields.
		int proxyTypeSelected = proxyCombo.getSelectionIndex();
		// An index of -1 means nothing is selected, and this.proxyType is then left unchanged.
		if (proxyTypeSelected != -1) {
			// The comparison base is the stored type, or SYSTEM when nothing is stored, not the
			// current value of this.proxyType.
			ProxySettings proxySettings = networkSettings.getProxySettings();
			ProxyType proxyType;
			if (proxySettings != null) {
				proxyType = proxySettings.getProxyType();
			} else {
				proxyType = proxySettingType[1].getProxyType();
			}
			// this.proxyType changes only when the selection differs from the stored type, or from
			// SYSTEM when nothing is stored.
			if (!proxySettingType[proxyTypeSelected].getProxyType().equals(proxyType)) {
				this.proxyType = proxySettingType[proxyTypeSelected].getProxyType();
			}
		}

		// Below this point proxyType means the member field, since the local declared above is
		// scoped to the if block.
		proxyHost = proxyHostTextField.getText();

		String portString = proxyPortTextField.getText();
		try {
			// Proxy port must be set for Custom or System types only
			if (proxyType.equals(ProxyType.CUSTOM) || proxyType.equals(ProxyType.SYSTEM)) {
				// Under NO_PROXY the port text is not parsed, and proxyPort keeps its previous
				// value.
				proxyPort = Integer.parseInt(portString);
			}
		} catch (NumberFormatException ex) {
			// An unparsable port such as "80a" is only logged, and proxyPort keeps its previous
			// value.
			LOG.error("Bad proxy port", ex);
		}

		// The checkbox state is read even when the box is disabled.
		useProxyAuthentication = useProxyAuthenticationCheckField.getSelection();

		proxyUserName = proxyUserNameTextField.getText();
		proxyPassword = proxyPasswordTextField.getText();

		// String.split drops trailing empty strings. So "a;b" gives {"a","b"}, "a;" gives {"a"},
		// and an empty field gives {""}.
		nonProxyHosts = nonProxyHostsTextField.getText().split(";");

		// Enabled states follow the member proxyType as just updated.
		validateFields(proxyType);

	}

	/**
	 * NO_PROXY disables every input. SYSTEM enables only the non-proxy hosts field. CUSTOM enables
	 * host, port, the authentication box and hosts, and enables user name and password only when
	 * useProxyAuthentication is set. That flag is the member as last read by validateData, not the
	 * live checkbox.
	 */
	private void validateFields(ProxyType proxyType) {
		if (proxyType.equals(proxySettingType[0].getProxyType())) {
			proxyHostTextField.setEnabled(false);
			proxyPortTextField.setEnabled(false);
			useProxyAuthenticationCheckField.setEnabled(false);
			proxyUserNameTextField.setEnabled(false);
			proxyPasswordTextField.setEnabled(false);
			nonProxyHostsTextField.setEnabled(false);
		} else if (proxyType.equals(proxySettingType[1].getProxyType())) {
			nonProxyHostsTextField.setEnabled(true);
			proxyHostTextField.setEnabled(false);
			proxyPortTextField.setEnabled(false);
			useProxyAuthenticationCheckField.setEnabled(false);
			proxyUserNameTextField.setEnabled(false);
			proxyPasswordTextField.setEnabled(false);
		} else if (proxyType.equals(proxySettingType[2].getProxyType())) {
			proxyHostTextField.setEnabled(true);
			proxyPortTextField.setEnabled(true);
			useProxyAuthenticationCheckField.setEnabled(true);
			nonProxyHostsTextField.setEnabled(true);
			if (useProxyAuthentication) {
				proxyUserNameTextField.setEnabled(true);
				proxyPasswordTextField.setEnabled(true);
			} else {
				proxyUserNameTextField.setEnabled(false);
				proxyPasswordTextField.setEnabled(false);
			}
		}
	}

	/**
	 * Apply new settings
	 */
	private void applyNewSettings() {
		// Validate the data before continuing (set the member fields to current
		// values)
		validateData();

		// Build a proxy settings object and store it in the network settings.
		ProxySettings proxySettings = new ProxySettings(proxyType, proxyHost, proxyPort, nonProxyHosts,
				useProxyAuthentication, proxyUserName, proxyPassword);

		// validateData ran just before, so the stored object reflects the widgets as they were
		// when OK was pressed.
		networkSettings.setProxySettings(proxySettings);

	}
}
