/*
 * Builds a modal dialog that edits the dealer-server preferences held by
 * DealerServerPreferencesHelper: server usage on or off, discovery mode, host and port, network
 * interface, and a named server configuration. The constructor adds label-and-input rows to a
 * two-column grid in a fixed order, then builds the button row, then attaches listeners; later
 * steps read widgets and option arrays made by earlier ones. Modify listeners disable the Test
 * button and call assessOkButtonState, which enables OK from the usage choice, the discovery
 * choice and host/port validity. OK runs applyNewSettings, which writes every setting and saves
 * the preferences, then closes the popup.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.command.GetDealerServerConfigs;
import com.melbevan.otx.resource.command.RunDownloadSpeedTest;
import com.melbevan.otx.resource.network.Network;
import com.melbevan.otx.services.user.config.DealerServerConfig;
import com.melbevan.otx.services.user.config.DiscoveryMode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on inherited members: theme for colours, buttonsArea, BUTTON_WIDTH, and the dialog client
 * area that provides the contents area and the buttons area.
 */
public class DealerServerPopup extends DialogPopup
{

    private static final Logger LOG = LoggerFactory.getLogger(DealerServerPopup.class);
    /**
     * Unscaled pixel widths that are always passed through DisplayScaling.scaleToDpiX: the label
     * column, the combos and the text fields.
     */
    private static final int    FIELD_LABEL_WIDTH = 180,
                                INPUT_FIELD_WIDTH = 240,
                                TEXT_FIELD_WIDTH = 260;

    /**
     * Names attached to each combo with WidgetDataHelper.setNameData; the two text fields get
     * their names through setData in addTextField instead.
     */
    private static final String DEALER_SERVER_USAGE_COMBO_NAME = "DealerServerUsage",
                                DEALER_SERVER_DISCOVERY_COMBO_NAME = "ServerDiscoveryType",
                                DEALER_SERVER_NETWORK_COMBO_NAME = "NetworkSettings",
                                DEALER_SERVER_CONFIG_COMBO_NAME = "ConfigurationSettings";

    /**
     * Shared by every label and text field; the constructor fetches it before any row is built.
     */
    private Font    inputFieldLabelFont;

    private Combo   dealerServerUsageCombo;

    /**
     * The discovery combo that is shown on screen; discoveryCombo refers to the same object.
     */
    private Combo   discoveryExpansionCombo;

    /**
     * The same instance as discoveryExpansionCombo, returned by addServerDiscoveryType;
     * applyDiscoveryModeSetting reads its selection index.
     */
    private Combo   discoveryCombo;

    private Combo   networkExpansionCombo;

    private Combo   configsExpansionCombo;

    /**
     * The same instance as networkExpansionCombo; it stays null only if addNetworkSettings throws.
     */
    private Combo   networkCombo;

    private Text    proxyHostTextField,
                    proxyPortTextField;

    private ButtonWidget    okButton,
                            testButton,
                            refreshButton,
                            cancelButton;
    private static final String PROXY_HOST_TEXT_FIELD_NAME = "ProxyHostTextField";

    private static final String PROXY_PORT_TEXT_FIELD_NAME = "ProxyPortTextField";

    /**
     * Four translated labels in a fixed order: 0 is the "select" placeholder, 1 is manual, 2 is
     * multicast and 3 is broadcast. The same index order is used by setDiscoveryType,
     * currentSettingIndex and addDiscoveryComboPreferences.
     */
    private String[]    discoveryExpansionOptions;

    /**
     * Items of the network combo. The saved preference always comes first, followed by entries of
     * the form "name:displayName".
     */
    private final List<String>     networkExpansionOptions = new ArrayList<>();


    /**
     * Items of the configuration combo, built by setDealerConfigList; the refresh handler clears
     * it before each rebuild.
     */
    private final List<String> configExpansionOptions = new ArrayList<>();

    /**
     * The list most recently given to setDealerConfigList. The config listener searches this
     * field, so configs loaded by Refresh are found.
     */
    private List<DealerServerConfig> latestDealerServerConfigs;

    /**
     * Combo index of the stored discovery mode. currentSettingIndex fills it just before
     * addDiscoveryComboPreferences compares against it; it stays -1 until then, and it is left
     * unchanged for any mode outside the three handled.
     */
    private int     currentvalueSettingIndex = (-1);


    public DealerServerPopup()
    {
        // The dialog width is 576 unscaled pixels.
        super(new DealerServerPopupOptions(), DisplayScaling.scaleToDpiX(576));


        // Every input row goes into this area, one label and one input per row across the two
        // columns.
        final Composite client = getDialogClientArea().getContentsArea();

        // All input widgets are created only inside this block.
        if( (client != null) )
        {
            GridLayout layout = new GridLayout();

            layout.numColumns = 2;
            layout.marginHeight = DisplayScaling.scaleToDpiY(12);
            layout.marginWidth = DisplayScaling.scaleToDpiX(12);
            layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            client.setLayout(layout);

            // Must run before the add* calls below, because they apply this font to their labels
            // and fields.
            inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

            //*******************  Add Dealer Server Configs *********************** /
            addDealerServerConfigs(client);

            //*******************  Add Server Usage Selection *********************** /
            addServerUsageSelection(client);

            //******************  Add Server Discovery Type Selection ************************ /
            discoveryCombo = addServerDiscoveryType(client);

            // The host may be null, for example after multicast or broadcast has cleared it. It
            // becomes "" because SWT Text.setText rejects null.
            String serverName = DealerServerPreferencesHelper.getInstance().getHost();
            if( (serverName == null) )
            {
                serverName = "";
            }

            // Shown exactly as stored, so multicast and broadcast show 0.
            int proxyPort = DealerServerPreferencesHelper.getInstance().getPort();

            // ***************  Add Proxy Host  Field ************************* /
            proxyHostTextField = addTextField(client, Translator.getMessage("dealer.server.host"),
                    serverName, PROXY_HOST_TEXT_FIELD_NAME);

            // ***************  Add Proxy Port  Field ************************* /
            proxyPortTextField = addTextField(client, Translator.getMessage("dealer.server.port"),
                    Integer.toString(proxyPort), PROXY_PORT_TEXT_FIELD_NAME);

            //******************  Add Network Settings *********************** /
            try
            {
                // The discovery combo already exists at this point, and the network combo's state
                // depends on it.
                networkCombo = addNetworkSettings(client);
            }
            catch( IOException e )
            {
                LOG.error("Error in getting network settings:", e);
            }
        }

        // Keeps the startup state consistent with the discovery listener, which disables network
        // selection in manual mode.
        if( discoveryExpansionCombo.getText().equals(discoveryExpansionOptions[1]) )
        {
            networkCombo.setEnabled(false);
        }

        //********************* layout composites ********************* /
        createCompositeLayout();

        // When usage is off, OK is enabled at once; assessOkButtonState below applies the full
        // rules again.
        if( dealerServerUsageCombo.getSelectionIndex() == 0 )
        {
            okButton.setEnabled(true);
        }

        //******************** add button listener******************* /
        testButton.addMouseListener(new MouseAdapter()
        {

            // Test runs the download speed test through the command invoker and shows the returned
            // strings in a modal result popup.
            @Override
            public void mouseDown( MouseEvent e )
            {
                // run speed test and show popup
                String[] speedTestResults = CommandHelper.getCommandInvoker().invoke(new RunDownloadSpeedTest());
                // The invoker returns the result array directly, so the test has finished before
                // the result popup opens.
                LOG.debug( String.join( ",", speedTestResults));
                DealerServerTestResultPopup dealerServerTestResultPopup = new DealerServerTestResultPopup(speedTestResults);
                dealerServerTestResultPopup.setParentBasePopup(DealerServerPopup.this);
                dealerServerTestResultPopup.doModal();

            }

        });

        refreshButton.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseDown( MouseEvent e )
            {
                // shows an updated config list in the popup
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                // The request carrying the true flag runs first and its result is discarded; the
                // list is then read with the plain request.
                commandInvoker.invoke(new GetDealerServerConfigs(true) );

                List<DealerServerConfig> updatedDealerServerConfigs = commandInvoker.invoke(new GetDealerServerConfigs() );

                // The list must be emptied, because setDealerConfigList always appends the saved
                // config; without this the saved config would appear twice after one refresh.
                if( !configExpansionOptions.isEmpty() )
                {
                    configExpansionOptions.clear();
                }


                LOG.debug("LIST OF CONFIGS: " + updatedDealerServerConfigs);


                // Rebuilding replaces the combo items and sets its text, which fires the config
                // listener.
                setDealerConfigList(updatedDealerServerConfigs);

            }

        });

        // Sets the initial OK state from the values just loaded into the widgets.
        assessOkButtonState();
        // OK is driven by a default strategy rather than a mouse listener like the other buttons.
        okButton.setDefaultStrategy(new DefaultStrategy()
        {

            @Override
            public void doDefaultStrategy()
            {
                // Settings are applied before dispose, because applyNewSettings reads widget text
                // and SWT widgets cannot be read once disposed.
                applyNewSettings();
                testButton.setEnabled(true);
                dispose();
            }

        });

        cancelButton.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseDown( MouseEvent e )
            {
                // Closes the popup without writing any preference.
                dispose();
            }

        });
        // Sizes the popup to its content, raises it above the popup manager's root composite, then
        // places it.
        pack();
        this.moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Splits the buttons area into two cells: the left one holds Test and Refresh, the right one
     * holds OK and Cancel. It must run before the constructor attaches button listeners, because
     * this is where the four button fields are assigned.
     */
    private void createCompositeLayout()
    {
        buttonsArea = getDialogClientArea().getButtonsArea();
        GridLayout layout = new GridLayout();

        layout.numColumns = 2;
        layout.marginHeight = DisplayScaling.scaleToDpiY(12);
        layout.marginWidth = DisplayScaling.scaleToDpiX(12);
        layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        buttonsArea.setLayout(layout);
        // Casts the existing layout data, so the buttons area must already carry a GridData.
        GridData buttonAreaLayoutData = (GridData) buttonsArea.getLayoutData();

        buttonAreaLayoutData.grabExcessHorizontalSpace = true;
        buttonAreaLayoutData.horizontalAlignment = GridData.FILL;
        buttonAreaLayoutData.grabExcessVerticalSpace = true;
        buttonAreaLayoutData.verticalAlignment = GridData.FILL;
        buttonsArea.setLayoutData(buttonAreaLayoutData);

        final Composite firstComposite = new Composite(buttonsArea, SWT.NONE);
        final Composite secondComposite = new Composite(buttonsArea, SWT.NONE);

        GridLayout layoutOne = new GridLayout();

        layoutOne.numColumns = 2;
        layoutOne.marginHeight = DisplayScaling.scaleToDpiY(12);
        layoutOne.marginWidth = DisplayScaling.scaleToDpiX(12);
        layoutOne.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        layoutOne.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        firstComposite.setLayout(layoutOne);

        GridLayout layoutTwo = new GridLayout();

        layoutTwo.numColumns = 2;
        layoutTwo.marginHeight = DisplayScaling.scaleToDpiY(12);
        layoutTwo.marginWidth = DisplayScaling.scaleToDpiX(12);
        layoutTwo.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        layoutTwo.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        secondComposite.setLayout(layoutTwo);

        // Both cells grab extra space; the first is aligned to the beginning and the second to the
        // end, so the two pairs sit at opposite edges.
        GridData firtCompositeLayoutData = new GridData(SWT.BEGINNING, SWT.FILL, true, true);

        GridData secondCompositeLayoutData = new GridData(SWT.END, SWT.FILL, true, true);

        firstComposite.setLayoutData(firtCompositeLayoutData);
        secondComposite.setLayoutData(secondCompositeLayoutData);
        // Creation order sets the left-to-right order inside each cell.
        testButton(firstComposite);
        refreshButton(firstComposite);
        addOkButton(secondComposite);
        cancelButton(secondComposite);

    }

    /**
     * The parameter is the target cell, not the inherited buttonsArea field. Like the other button
     * builders, it creates the button with a translated label and a scaled fixed width.
     */
    private void refreshButton(Composite buttonsArea)
    {
        refreshButton = new ButtonWidget(buttonsArea, SWT.NONE);

        refreshButton.setText(Translator.getMessage("fdt.refresh"));
        GridData refreshButtonLayoutData = new GridData();

        refreshButtonLayoutData.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        refreshButton.setLayoutData(refreshButtonLayoutData);

    }

    private void testButton(Composite buttonsArea)
    {
        testButton = new ButtonWidget(buttonsArea, SWT.NONE);

        testButton.setText(Translator.getMessage("fdt.test"));
        GridData testButtonLayoutData = new GridData();

        testButtonLayoutData.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        testButton.setLayoutData(testButtonLayoutData);

    }

    private void addOkButton(Composite buttonsArea)
    {
        okButton = new ButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.ok"));
        GridData okButtonLayoutData = new GridData();

        okButtonLayoutData.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        okButton.setLayoutData(okButtonLayoutData);
    }

    private void cancelButton(Composite buttonsArea)
    {
        cancelButton = new ButtonWidget(buttonsArea, SWT.NONE);
        cancelButton.setText(Translator.getMessage("fdt.cancel"));
        GridData cancelButtonLayoutData = new GridData();

        cancelButtonLayoutData.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        cancelButton.setLayoutData(cancelButtonLayoutData);
    }

    /**
     * Discovery is applied before host and port because addDiscoveryComboPreferences may replace
     * them with its own defaults or clear them; the field values written next then take
     * precedence. For example, choosing manual first stores the default host and port, and the
     * typed values then overwrite them.
     */
    private void applyNewSettings()
    {
        applyServerUsageSetting();
        applyDiscoveryModeSetting();
        DealerServerPreferencesHelper.getInstance().setHost(proxyHostTextField.getText());
        applyProxyPortSetting();
        applyNetworkSetting();
        applyConfigNameSetting();
        // Other apply steps have already saved; this final save persists host, port, network and
        // config.
        DealerServerPreferencesHelper.getInstance().saveApplicationPreferences();

    }

    private void applyDiscoveryModeSetting()
    {
        int selectionIndex = discoveryCombo.getSelectionIndex();
        DiscoveryMode currentSetting = DealerServerPreferencesHelper.getInstance().getDiscoveryMode();

        // Must come before addDiscoveryComboPreferences, which compares against the index computed
        // here.
        currentSettingIndex(currentSetting);
        addDiscoveryComboPreferences(selectionIndex);
        DealerServerPreferencesHelper.getInstance().saveApplicationPreferences();

    }

    /**
     * Non-integer text such as "" or "abc" is logged and stored as port 0.
     */
    private void applyProxyPortSetting()
    {
        int proxyPort = 0;
        try
        {
            proxyPort = Integer.parseInt(proxyPortTextField.getText());
        }
        catch( NumberFormatException ex )
        {
            LOG.error("Bad proxy port,enter a valid integer value", ex);
        }
        DealerServerPreferencesHelper.getInstance().setPort(proxyPort);

    }

    /**
     * Stores only the interface name, the part before the first colon; "eth0:Ethernet adapter"
     * becomes "eth0". Text with no colon, such as the saved bare name shown as the first item, is
     * stored unchanged.
     */
    private void applyNetworkSetting()
    {
        String networkSelect = networkExpansionCombo.getText();
        int index = networkSelect.indexOf(':');

        if( index != -1 )
        {
            String network = networkSelect.substring(0, index);

            DealerServerPreferencesHelper.getInstance().setNetwork(network);
        }
        else
        {
            DealerServerPreferencesHelper.getInstance().setNetwork(networkSelect);
        }
    }

    /**
     * The translated NA label, matched case-insensitively, is stored as the literal "NA";
     * setDealerConfigList applies the reverse mapping.
     */
    private void applyConfigNameSetting()
    {
        String configName = configsExpansionCombo.getText();
        if( configName.equalsIgnoreCase(Translator.getMessage("dealer.server.na")) )
        {
            configName = "NA";
        }
        DealerServerPreferencesHelper.getInstance().setConfigName(configName);
    }

    /**
     * Writes a discovery mode only when a real selection (not -1) differs from the stored mode, so
     * an unchanged mode leaves host and port alone. Index 0 stores no mode; 1 stores manual with a
     * fixed default host and port; 2 and 3 store multicast or broadcast with host null and port 0.
     */
    private void addDiscoveryComboPreferences( int selectionIndex )
    {

        if( (selectionIndex != -1) && selectionIndex != currentvalueSettingIndex )
        {
            LOG.debug("Selected Discovery type {}", discoveryCombo.getItem(selectionIndex));
            if( selectionIndex == 0 )
            {
                DealerServerPreferencesHelper.getInstance().setDiscoveryMode(null);
            }

            if( selectionIndex == 1 )
            {
                DealerServerPreferencesHelper.getInstance().setDiscoveryMode(DiscoveryMode.MANUAL);
                DealerServerPreferencesHelper.getInstance().setHost("192.168.0.2");
                DealerServerPreferencesHelper.getInstance().setPort(10024);
            }
            else if( selectionIndex == 2 )
            {
                DealerServerPreferencesHelper.getInstance().setDiscoveryMode(DiscoveryMode.MULTICAST);
                DealerServerPreferencesHelper.getInstance().setHost(null);
                DealerServerPreferencesHelper.getInstance().setPort(0);
            }
            else if( selectionIndex == 3 )
            {
                DealerServerPreferencesHelper.getInstance().setDiscoveryMode(DiscoveryMode.BROADCAST);
                DealerServerPreferencesHelper.getInstance().setHost(null);
                DealerServerPreferencesHelper.getInstance().setPort(0);
            }
        }
    }

    /**
     * Inverse of the index mapping in addDiscoveryComboPreferences: null maps to 0, manual to 1,
     * multicast to 2 and broadcast to 3.
     */
    private void currentSettingIndex( DiscoveryMode currentSetting )
    {
        if( (currentSetting == null) )
        {
            currentvalueSettingIndex = 0;
        }
        else if( (currentSetting.equals(DiscoveryMode.MANUAL)) )
        {
            currentvalueSettingIndex = 1;
        }
        else if( (currentSetting.equals(DiscoveryMode.MULTICAST)) )
        {
            currentvalueSettingIndex = 2;
        }
        else if( (currentSetting.equals(DiscoveryMode.BROADCAST)) )
        {
            currentvalueSettingIndex = 3;
        }
    }

    /**
     * Index 0 means off and 1 means on, matching usageOptions. The preference is written only when
     * the selection differs from the stored flag, but saving and the icon notification always
     * happen.
     */
    private void applyServerUsageSetting()
    {
        int selectionIndex = dealerServerUsageCombo.getSelectionIndex();
        boolean isServerUsageEnabled = DealerServerPreferencesHelper.getInstance().isServerEnabled();
        // Converts the stored flag to a combo index: true becomes 1 and false becomes 0.
        int currentSetting = (isServerUsageEnabled == true) ? 1 : 0;

        if( (selectionIndex != -1) && selectionIndex != currentSetting )
        {
            LOG.debug("Selected Server Usage  {}", dealerServerUsageCombo.getItem(selectionIndex));
            if( selectionIndex == 1 )
            {
                DealerServerPreferencesHelper.getInstance().setIsServerEnabled(true);
            }
            else if( selectionIndex == 0 )
            {
                DealerServerPreferencesHelper.getInstance().setIsServerEnabled(false);
            }
        }
        DealerServerPreferencesHelper.getInstance().saveApplicationPreferences();
        DealerServerIconStatusHandler.getInstance().postNotification();
    }

    /**
     * Rules checked in order: usage off enables OK; otherwise the placeholder disables it; manual
     * requires a dotted IPv4 host and a port from 1 to 65535; multicast and broadcast enable it.
     * For example, manual with port "70000" or "0" disables OK.
     */
    private void assessOkButtonState()
    {

        if( dealerServerUsageCombo.getSelectionIndex() == 0 )
        {
            okButton.setEnabled(true);
        }
        else if( discoveryExpansionCombo.getText().equals(discoveryExpansionOptions[0]) )
        {
            okButton.setEnabled(false);
        }
        else if( discoveryExpansionCombo.getText().equals(discoveryExpansionOptions[1]) )
        {
            String host = proxyHostTextField.getText();
            String port = proxyPortTextField.getText();

            // isNumeric is tested before parseInt and the conditions short-circuit, so parseInt
            // never sees text it would reject.
            if( isValidIp(host) && (!port.equalsIgnoreCase("")) && isNumeric(port)
                    && Integer.parseInt(port) <= 65535
                    && Integer.parseInt(port) >= 1 )
            {
                okButton.setEnabled(true);
            }
            else
            {
                okButton.setEnabled(false);
            }
        }
        else
        {
            okButton.setEnabled(true);
        }
    }

    /**
     * Adds a label-and-text row, tags the field with dataName, and enables it only when the
     * discovery combo shows manual. It needs the discovery combo and its options to exist already.
     */
    private Text addTextField( final Composite client, String inputFieldName, String fieldValue, String dataName )
    {
        final Label fieldLabel = new Label(client, SWT.WRAP);

        fieldLabel.setText(inputFieldName);
        fieldLabel.setFont(inputFieldLabelFont);
        fieldLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData inputFieldLabelLayoutData = new GridData();

        inputFieldLabelLayoutData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        fieldLabel.setLayoutData(inputFieldLabelLayoutData);

        final Text inputField = new Text(client, SWT.NONE);

        inputField.setFont(inputFieldLabelFont);
        // The initial value is set before the listener is attached, so building the row does not
        // fire it; testButton does not exist yet at that point.
        inputField.setText(fieldValue);
        inputField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData inputFieldLayoutData = new GridData();

        inputFieldLayoutData.widthHint = DisplayScaling.scaleToDpiX(TEXT_FIELD_WIDTH);
        inputFieldLayoutData.heightHint = DisplayScaling.scaleToDpiY(24);
        inputField.setLayoutData(inputFieldLayoutData);
        inputField.setData(dataName);
        if( !discoveryExpansionCombo.getText().equals(discoveryExpansionOptions[1]) )
        {

            inputField.setEnabled(false);
        }

        // Also fires when other listeners call setText on this field, so programmatic changes
        // re-check OK as well.
        inputField.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText( ModifyEvent e )
            {
                testButton.setEnabled(false);
                assessOkButtonState();
            }

        });

        return inputField;
    }

    /**
     * Accepts four dot-separated octets from 0 to 255, allowing leading zeros such as 007; an
     * octet of 256 matches none of the alternatives and fails. Null or blank input returns false
     * before matching.
     */
    private boolean isValidIp( final String ip )
    {
        String PATTERN = "^((25[0-5]|2[0-4][0-9]|[0-1]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[0-1]?[0-9][0-9]?)$";
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher;

        // Only the emptiness test trims, so surrounding spaces still make the match fail.
        if( (ip == null) || (ip.trim().isEmpty()) )
        {
            return (false);
        }

        matcher = pattern.matcher(ip);
        return (matcher.matches());
    }

    /**
     * True when Integer.parseInt accepts the text, so "+80" and "-5" pass, while values outside
     * the int range fail.
     */
    @SuppressFBWarnings("DLS_DEAD_LOCAL_STORE")
    private static boolean isNumeric(String str)
    {
      if( str == null )
      {
        return false;
      }

      try
      {
          @SuppressWarnings("unused")
          int port = Integer.parseInt(str);
      }
      catch( NumberFormatException nfe )
      {
          return false;
      }

      return true;
    }

    /**
     * Adds the usage row: Off at index 0 and On at index 1, preselected from the stored flag.
     */
    private void addServerUsageSelection( final Composite client )
    {
        final Label dealerServerUsageLabel = new Label(client, SWT.WRAP);

        dealerServerUsageLabel.setText(Translator.getMessage("dealer.server.usage"));
        dealerServerUsageLabel.setFont(inputFieldLabelFont);
        dealerServerUsageLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(dealerServerUsageLabel);
        dealerServerUsageCombo = new Combo(client, SWT.READ_ONLY);

        String[] usageOptions = new String[2];

        usageOptions[0] = Translator.getMessage("dealer.server.off");
        usageOptions[1] = Translator.getMessage("dealer.server.on");

        LOG.debug("The current sim setting is " + usageOptions[0]);
        setupComboSelection(dealerServerUsageCombo, usageOptions);

        // The selection is made before the listener is attached, so it does not run
        // assessOkButtonState while other widgets are still missing.
        if( DealerServerPreferencesHelper.getInstance().isServerEnabled() == true )
        {
            dealerServerUsageCombo.select(1);
        }
        else
        {
            dealerServerUsageCombo.select(0);
        }
        dealerServerUsageCombo.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText( ModifyEvent e )
            {
                testButton.setEnabled(false);
                assessOkButtonState();
            }

        });

        WidgetDataHelper.setNameData(dealerServerUsageCombo, DEALER_SERVER_USAGE_COMBO_NAME);
    }

    /**
     * Builds the discovery combo from the four option labels, shows the stored mode, then attaches
     * the listener; the option array must be set before addTextField runs.
     */
    private Combo addServerDiscoveryType( final Composite serverDiscoveryTypeComposite )
    {

        final Label discoveryLabel = new Label(serverDiscoveryTypeComposite, SWT.WRAP);

        discoveryLabel.setText(Translator.getMessage("dealer.server.discovery.type"));
        discoveryLabel.setFont(inputFieldLabelFont);
        discoveryLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(discoveryLabel);
        discoveryExpansionCombo = new Combo(serverDiscoveryTypeComposite, SWT.READ_ONLY);
        discoveryExpansionOptions = new String[4];
        discoveryExpansionOptions[0] = Translator.getMessage("dealer.select");
        discoveryExpansionOptions[1] = Translator.getMessage("dealer.server.manual");
        discoveryExpansionOptions[2] = Translator.getMessage("dealer.server.multicast");
        discoveryExpansionOptions[3] = Translator.getMessage("dealer.server.broadcast");

        setupComboSelection(discoveryExpansionCombo, discoveryExpansionOptions);

        DiscoveryMode currentSetting = DealerServerPreferencesHelper.getInstance().getDiscoveryMode();

        // The stored mode is shown before the listener exists, so the host and port fields (not
        // yet created) are not reset.
        setDiscoveryType(currentSetting, discoveryExpansionOptions);
        discoveryComboListener(discoveryExpansionOptions);
        WidgetDataHelper.setNameData(discoveryExpansionCombo, DEALER_SERVER_DISCOVERY_COMBO_NAME);
        return discoveryExpansionCombo;
    }

    /**
     * Manual fills the default host and port, enables both fields and disables network selection;
     * any other choice blanks the host, sets the port to "0", disables both fields and enables
     * network selection. The setText calls fire the fields' own listeners, which run
     * assessOkButtonState again with the new values.
     */
    private void discoveryComboListener( final String[] discoveryExpansionOption )
    {
        discoveryExpansionCombo.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText( ModifyEvent e )
            {
                assessOkButtonState();

                testButton.setEnabled(false);
                if( discoveryExpansionCombo.getText().equals(discoveryExpansionOption[1]) )
                {
                    proxyHostTextField.setText("192.168.0.2");
                    proxyPortTextField.setText("10024");
                    proxyHostTextField.setEnabled(true);
                    proxyPortTextField.setEnabled(true);
                    networkExpansionCombo.setEnabled(false);

                }
                else
                {
                    proxyHostTextField.setText("");
                    proxyPortTextField.setText("0");
                    proxyHostTextField.setEnabled(false);
                    proxyPortTextField.setEnabled(false);
                    networkExpansionCombo.setEnabled(true);
                }
            }

        });
    }

    /**
     * Shows the option label for the stored mode; any other mode value leaves the combo text as it
     * is.
     */
    private void setDiscoveryType(DiscoveryMode currentSetting, String[] discoveryExpansionOption)
    {
        if( (currentSetting == null) )
        {
            discoveryExpansionCombo.setText(discoveryExpansionOption[0]);
        }
        else if( (currentSetting.equals(DiscoveryMode.MANUAL)) )
        {
            discoveryExpansionCombo.setText(discoveryExpansionOption[1]);
        }
        else if( (currentSetting.equals(DiscoveryMode.MULTICAST)) )
        {
            discoveryExpansionCombo.setText(discoveryExpansionOption[2]);
        }
        else if( (currentSetting.equals(DiscoveryMode.BROADCAST)) )
        {
            discoveryExpansionCombo.setText(discoveryExpansionOption[3]);
        }
    }

    /**
     * The config row is built first, before the discovery combo exists. Its listener is attached
     * only after setDealerConfigList sets the initial text, because that listener touches the
     * discovery combo and the text fields.
     */
    private void addDealerServerConfigs( final Composite configurationComposite )
    {
        Label configurationLabel = new Label(configurationComposite, SWT.WRAP);

        configurationLabel.setText(Translator.getMessage("dealer.server.configurations"));
        configurationLabel.setFont(inputFieldLabelFont);
        configurationLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        setGridWidthHint(configurationLabel);
        List<DealerServerConfig> dealerServerConfigs = CommandHelper.getCommandInvoker().invoke(new GetDealerServerConfigs() );
        LOG.debug("LIST OF CONFIGS: " + dealerServerConfigs);

        configsExpansionCombo = new Combo(configurationComposite, SWT.READ_ONLY);

        setDealerConfigList(dealerServerConfigs);
        configExpansionListener(configsExpansionCombo, dealerServerConfigs);
        WidgetDataHelper.setNameData(configsExpansionCombo, DEALER_SERVER_CONFIG_COMBO_NAME);

    }

    /**
     * Builds the options in order: the saved config (the translated NA label if stored as "NA"),
     * then NA if not yet present, then the name of each available server not already listed. For
     * example, saved "NA" with server A available and B unavailable gives [NA, A]. getConfig must
     * return non-null text here.
     */
    private void setDealerConfigList( List<DealerServerConfig> dealerServerConfigs )
    {
        latestDealerServerConfigs = dealerServerConfigs;
        String na = Translator.getMessage("dealer.server.na");
        String selectedConfig = DealerServerPreferencesHelper.getInstance().getConfig();

        if( selectedConfig.equalsIgnoreCase("NA") )
        {
           selectedConfig = na;
        }
        configExpansionOptions.add(selectedConfig);
        if( !configExpansionOptions.contains(na) )
        {
            configExpansionOptions.add(na);
        }

        for( DealerServerConfig config : dealerServerConfigs )
        {
            if( config.isAvailable() && !configExpansionOptions.contains(config.getServerName()) )
            {
                configExpansionOptions.add(config.getServerName());
            }
        }

        String[] configOptionsArray = new String[configExpansionOptions.size()];

        configOptionsArray = configExpansionOptions.toArray(configOptionsArray);
        setupComboSelection(configsExpansionCombo, configOptionsArray);
        // On a refresh the listener is already attached, so this fires it and refills host and
        // port.
        configsExpansionCombo.setText(selectedConfig);
    }

    /**
     * Choosing a named config forces manual discovery and locks the discovery combo; that setText
     * runs the discovery listener, which writes the defaults first. The loop then copies the port
     * and IP of every case-insensitive name match, so the last match wins. Choosing NA unlocks
     * discovery and blanks both fields.
     */
    private void configExpansionListener( final Combo configsExpansionCombo, List<DealerServerConfig> dealerServerConfigs )
    {

        configsExpansionCombo.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText( ModifyEvent e )
            {

                if( !configsExpansionCombo.getText().equalsIgnoreCase(Translator.getMessage("dealer.server.na")) )
                {

                    discoveryExpansionCombo.setText(discoveryExpansionOptions[1]);
                    discoveryExpansionCombo.setEnabled(false);

                    for( DealerServerConfig config : latestDealerServerConfigs )
                    {
                        if( config.getServerName().equalsIgnoreCase(configsExpansionCombo.getText()) )
                        {
                            proxyPortTextField.setText(Integer.toString(config.getServerPort()));
                            proxyHostTextField.setText(config.getServerIp());
                        }
                    }

                }
                else
                {
                    discoveryExpansionCombo.setEnabled(true);
                    proxyHostTextField.setText("");
                    proxyPortTextField.setText("");

                }
            }

        });
    }

    /**
     * Lists the network interfaces and uses an empty list if listing fails. An interface is
     * skipped when its full entry or its bare name equals the saved preference, or when it is a
     * duplicate. For example, saved "eth0" with interfaces eth0 and wlan0 gives ["eth0",
     * "wlan0:..."].
     */
    private Combo addNetworkSettings( final Composite client ) throws IOException
    {
        final Label networkLabel = new Label(client, SWT.WRAP);

        networkLabel.setText(Translator.getMessage("settings.network"));
        networkLabel.setFont(inputFieldLabelFont);
        networkLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        setGridWidthHint(networkLabel);

        List<Network> networkList;
        try
        {
            networkList = Network.list();
        }
        catch( IOException e )
        {
            LOG.error("Error in getting network settings:", e);
            networkList = new ArrayList<>();
        }
        LOG.debug("Network List:{}", networkList);
        String networkSelection = DealerServerPreferencesHelper.getInstance().getNetwork();

        networkExpansionCombo = new Combo(client, SWT.READ_ONLY);

        networkExpansionOptions.add(networkSelection);

        for( Network network : networkList )
        {
            String networkName =
                    network.getInterface().getName() + ":" + network.getInterface().getDisplayName();

            if( !networkName.equals(networkSelection)
                    && !network.getInterface().getName().equals(networkSelection)
                    && !networkExpansionOptions.contains(networkName) )
            {
                networkExpansionOptions.add(networkName);
            }
        }

        String[] options = new String[networkExpansionOptions.size()];

        options = networkExpansionOptions.toArray(options);

        setupComboSelection(networkExpansionCombo, options);

        // The saved value is shown before the listener is attached; the listener only disables
        // Test.
        networkExpansionCombo.setText(networkSelection);
        networkExpansionCombo.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText( ModifyEvent e )
            {
                testButton.setEnabled(false);

            }

        });

        WidgetDataHelper.setNameData(networkExpansionCombo, DEALER_SERVER_NETWORK_COMBO_NAME);
        return networkExpansionCombo;
    }

    /**
     * Gives a label the scaled fixed label width so every row's input column lines up.
     */
    private void setGridWidthHint(Label serverDiscoveryTypeLabel)
    {
        GridData serverDiscoveryTypeLabelLayoutData = new GridData();

        serverDiscoveryTypeLabelLayoutData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
        serverDiscoveryTypeLabel.setLayoutData(serverDiscoveryTypeLabelLayoutData);
    }

    /**
     * Replaces the combo items, which is why callers set the combo text after this call, then
     * applies theme colours and a fixed scaled size.
     */
    private void setupComboSelection(Combo combo, String[] comboOptions)
    {
        combo.setItems(comboOptions);
        combo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        combo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData comboLayoutData = new GridData();

        comboLayoutData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        comboLayoutData.heightHint = DisplayScaling.scaleToDpiY(24);
        combo.setLayoutData(comboLayoutData);
    }

}
