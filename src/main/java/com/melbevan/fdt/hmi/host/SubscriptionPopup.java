/*
 * Shows a popup listing the user subscriptions returned by a command invoker: a read-only combo
 * picks a user ID, and a wrapped label shows that subscription's expiry, offline expiry and last
 * login dates. The constructor builds the content first, then the OK button, then finalises the
 * popup and registers a dispose listener that frees the colour it allocated. If the subscriptions
 * command returns null, a red login-required message replaces the combo and details. Combo entry i
 * is built from subscription i, and both the initial display and the modify listener depend on
 * that shared index.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.host.popups.ErrorPopup;
import com.melbevan.otx.services.token.command.GetAllUsersSubscriptions;
import com.melbevan.otx.services.token.management.Subscription;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code SubscriptionPopup} is a dialog notifying users with their subscriptions details.
 * 
 */
public class SubscriptionPopup extends ErrorPopup
{

	private static final Logger LOG = LoggerFactory.getLogger(SubscriptionPopup.class);

	/**
	 * Name attached to the user combo through WidgetDataHelper once the combo is fully set up.
	 */
	private static final String USER_LIST_COMBO_NAME = "Users list";

	/**
	 * Selection value recorded by the OK button's default strategy just before the popup is
	 * disposed.
	 */
	public static final int BUTTON_OK = 0;

	private static final int FIELD_LABEL_WIDTH = 180;
	/**
	 * Unscaled combo width; setupComboSelection scales it to the display DPI.
	 */
	private static final int INPUT_FIELD_WIDTH = 240;
	private static final int TEXT_FIELD_WIDTH = 255;

	/**
	 * Display strings in the same order as the subscriptions list, so an index found here also
	 * selects the matching subscription.
	 */
	private List<String> userExpantionOptions = new ArrayList<>();

	private Combo usersExpansionCombo;
	private Combo userCombo;

	private Font inputFieldLabelFont;

	/**
	 * Allocated in the constructor and disposed in widgetDisposed, so it lives exactly as long as
	 * this popup.
	 */
	private Color subscriptionOkColor;

	/**
	 * Owned by this popup instance, so other popups do not overwrite it. The modify listener
	 * reads it whenever the selection changes.
	 */
	private List<Subscription> subscriptions;

	private ViewUserData currentUser;
	/**
	 * Index of the logged-in user's entry in both lists; 0 when no user data is available or no
	 * entry matches.
	 */
	private int currentUserIndex;

	/**
	 * Default constructor.
	 */
	public SubscriptionPopup()
	{
		super("fdt.subscription", getPopupManager().getRootComposite(), false);

		// This colour is created here, not taken from the theme, so the dispose listener below
		// must release it.
		subscriptionOkColor = new Color(getDisplay(), 48, 141, 67);

		checkSubscriptionsDetails();

		createButtonArea();

		finalisePopup(getPopupManager().getRootComposite());

		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				SubscriptionPopup.this.widgetDisposed();
			}
		});
	}

	/**
	 * Check subscription details.
	 */
	private void checkSubscriptionsDetails()
	{
		// get all subscription list
		subscriptions = (List<Subscription>) CommandHelper.getCommandInvoker().invoke(new GetAllUsersSubscriptions());
		LOG.debug("User Subcription lists:{}", subscriptions);

		// A null result means no subscription data, so the login-required message is shown instead
		// of the combo.
		if (subscriptions != null)
		{
			Composite clientArea = getDialogClientArea().getContentsArea();
			if (clientArea != null)
			{
				// Two columns: the username label on the left, the combo on the right.
				Composite combosComp = new Composite(clientArea, SWT.NONE);
				GridLayout gridLayout = new GridLayout();
				gridLayout.numColumns = 2;
				gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
				gridLayout.marginWidth = DisplayScaling.scaleToDpiX(17);
				gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
				gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
				combosComp.setLayout(gridLayout);

				addUserListCombo(combosComp);
			}

		}
		else
		{
			createContent(Translator.getMessage("fdt.subscription.login.required"));
			// The label was set by the inherited createContent call just above.
			label.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
		}
	}

	/**
	 * Add user list combo box.
	 * 
	 * @param userComp the user combo-box parent composite
	 */
	private void addUserListCombo(Composite userComp)
	{
		Label txtMessag = new Label(userComp, SWT.WRAP);
		txtMessag.setText(Translator.getMessage("fdt.username"));
		txtMessag.setFont(fieldLabelFont);
		txtMessag.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

		GridData txtMessageGridData = new GridData();
		txtMessageGridData.widthHint = SWT.DEFAULT;
		txtMessageGridData.grabExcessHorizontalSpace = true;
		txtMessageGridData.grabExcessVerticalSpace = false;
		txtMessageGridData.verticalAlignment = SWT.FILL;

		txtMessag.setLayoutData(txtMessageGridData);

		// Read-only, so the combo text can only be one of the entries built below; the modify
		// listener relies on that to find an index.
		usersExpansionCombo = new Combo(userComp, SWT.READ_ONLY);
		usersExpansionCombo.setFont(inputFieldLabelFont);

		GridData gridDataCombo = new GridData();
		gridDataCombo.widthHint = SWT.DEFAULT;
		gridDataCombo.grabExcessHorizontalSpace = true;
		gridDataCombo.grabExcessVerticalSpace = false;
		gridDataCombo.verticalAlignment = SWT.FILL;

		usersExpansionCombo.setLayoutData(gridDataCombo);

		String vsmUser = "";

		// The combo entries are built from this list, so this is the list the shared indexes refer
		// to.
		subscriptions = (List<Subscription>) CommandHelper.getCommandInvoker().invoke(new GetAllUsersSubscriptions());
		for (Subscription sub : subscriptions)
		{
			// The type is compared case-insensitively by its string form; for example ID "abc123"
			// with type DEALER becomes "abc123 [" + dealer text + "]", and any other type gets the
			// non-dealer text.
			vsmUser = (sub.getUserType().toString().equalsIgnoreCase("DEALER")) ? sub.getUserId() + " [" + Translator.getMessage("fdt.dealer")
					+ "]" : sub.getUserId() + " [" + Translator.getMessage("fdt.non.dealer.motorcraft") + "]";

			userExpantionOptions.add(vsmUser);
		}

		String[] adjustmentStatusRequest = userExpantionOptions.toArray(new String[userExpantionOptions.size()]);

		setupComboSelection(usersExpansionCombo, adjustmentStatusRequest);

		// Must run before the combo text is set, because it determines which entry is shown first.
		setCurrentUserIndex(adjustmentStatusRequest);

		// Skipped for an empty list, where get(currentUserIndex) would throw.
		if (!userExpantionOptions.isEmpty())
		{
			usersExpansionCombo.setText(userExpantionOptions.get(currentUserIndex));
		}

		addStyledText(getDialogClientArea().getContentsArea(), createStyle(subscriptionOkColor), Translator.getMessage("fdt.subscription.valid"));

		// With no subscriptions, null yields an empty string, so the details label is still
		// created, just with no text.
		String subDetails = printUserSubscriptionDetails(subscriptions.isEmpty() ? null : subscriptions.get(currentUserIndex));

		createSubcriptionContent(subDetails);

		// Registered only after the details label exists, since the listener writes into it.
		userSelectionComboListerner(adjustmentStatusRequest);

		WidgetDataHelper.setNameData(usersExpansionCombo, USER_LIST_COMBO_NAME);
	}

	/**
	 * Set current user logged in index.
	 * 
	 * @param userList the list of user names available for this vehicle.
	 */
	private void setCurrentUserIndex(String[] userList)
	{
		// Each entry's username is the text before its first space: "abc123 [Dealer]" gives
		// "abc123", compared case-insensitively with the current user ID; the first match wins.
		currentUser = getCurrentUserData();
		if (currentUser != null)
		{
			for (int i = 0; i < userList.length; i++)
			{
				int p = userList[i].indexOf(' ');
				String username = userList[i].substring(0, p);

				if (username.equalsIgnoreCase(currentUser.getId()))
				{
					LOG.debug("Current user is: {} and index is {}", currentUser.getId(), i);
					currentUserIndex = i;
					break;
				}
			}
		}
		else
		{
			currentUserIndex = 0;
		}
	}

	/**
	 * Create user subscription content.
	 * 
	 * @param subContent the subscription content to display
	 */
	private void createSubcriptionContent(String subContent)
	{
		// Replaces the contents area's layout with a single-column grid, which also lays out the
		// combo composite and styled text added earlier.
		Composite contents = getDialogClientArea().getContentsArea();
		if (contents != null)
		{
			GridLayout gridLayoutPopup = new GridLayout();
			gridLayoutPopup.numColumns = 1;
			gridLayoutPopup.marginHeight = DisplayScaling.scaleToDpiY(12);
			gridLayoutPopup.marginWidth = DisplayScaling.scaleToDpiX(12);
			gridLayoutPopup.verticalSpacing = DisplayScaling.scaleToDpiY(12);
			gridLayoutPopup.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
			contents.setLayout(gridLayoutPopup);

			if (subContent != null)
			{
				// Assigned to the inherited label field, which the combo's modify listener later
				// updates.
				label = new Label(contents, SWT.WRAP);
				label.setText(subContent);
				label.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
				label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
				setGridData(label);
			}
		}
	}

	/**
	 * Add listener on combo for change selection.
	 * 
	 * @param users user options list
	 */
	private void userSelectionComboListerner(String[] users)
	{
		usersExpansionCombo.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Both branches render the selected user's subscription; the first finds its index
				// by matching the combo text against the option strings.
				if (!usersExpansionCombo.getText().equals(userExpantionOptions.get(currentUserIndex)))
				{
					int indx = userExpantionOptions.indexOf(usersExpansionCombo.getText());
					String subDetails = printUserSubscriptionDetails(subscriptions.get(indx));
					label.setText(subDetails);
				}
				else
				{
					String subDetails = printUserSubscriptionDetails(subscriptions.get(currentUserIndex));
					label.setText(subDetails);
				}
			}
		});
	}

	/**
	 * @param combo combo to be set
	 * @param selectValues combo-box list elements
	 */
	private void setupComboSelection(Combo combo, String[] selectValues)
	{
		// setItems replaces any existing entries, and the layout data set below replaces the one
		// set when the combo was created, giving a DPI-scaled 240 by 24 size.
		combo.setItems(selectValues);

		combo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		combo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

		GridData comboGridData = new GridData();

		comboGridData.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
		comboGridData.heightHint = DisplayScaling.scaleToDpiY(24);
		combo.setLayoutData(comboGridData);
	}

	/**
	 * @param sub Subscription object
	 * @return subscription details
	 */
	private String printUserSubscriptionDetails(Subscription sub)
	{
		String subDetails = "";
		if (sub != null)
		{
			Date subExpDate = convertDate(sub.getSubscriptionExpiryDate());
			Date subOfflineExpDate = convertDate(sub.getOfflineExpiryDate());
			Date subLastLoginDate = convertDate(sub.getLastLoginDate());

			// An expiry of 0 seconds converts to the epoch and is shown as "---"; every other date
			// is formatted with Date's default string form.
			String subExDate = (subExpDate.getTime() == 0) ? "---" : String.format("%s", subExpDate);

			String expDate = Translator.getMessage("fdt.subscription.expiry.date") + "\t" + subExDate;
			String offLineExpDate = Translator.getMessage("fdt.subscription.offline.expiry.date") + "\t\t" + String.format("%s", subOfflineExpDate);
			String lastLoginDate = Translator.getMessage("fdt.subscription.last.login.date") + "\t\t" + String.format("%s", subLastLoginDate);

			// Three lines separated by blank lines; the tab counts are chosen so the values line
			// up after the translated captions.
			subDetails = expDate + "\n\n" + offLineExpDate + "\n\n" + lastLoginDate;
		}

		return subDetails;
	}

	/**
	 * @param newDate the date to convert, in seconds
	 * @return the converted date
	 */
	private Date convertDate(Long newDate)
	{
		// Input is seconds since the epoch, so it is scaled to milliseconds: 86400 becomes
		// 86400000. The Calendar round trip returns a Date for the same instant.
		Date date = new Date(newDate * 1000L);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.getTime();
	}

	/**
	 * Method create style range font and color
	 * 
	 * @param txtColor the text colour
	 * @return the StyleRange object
	 */
	private StyleRange createStyle(Color txtColor)
	{
		// The range uses the theme's regular bold font with the given colour; its start and length
		// are filled in by addStyledText.
		ThemeEngine themeEngine = ThemeEngine.getInstance();
		StyleRange effectStyle = new StyleRange();
		effectStyle.font = themeEngine.getFont(ThemeFonts.REGULAR_BOLD);
		effectStyle.foreground = txtColor;

		return effectStyle;
	}

	/**
	 * @param dialogClientArea a popup area to this styled text
	 * @param styledText style range for styled tex.
	 * @param text text to display
	 */
	private void addStyledText(Composite dialogClientArea, StyleRange styledText, String text)
	{
		StyledText effectText = new StyledText(dialogClientArea, SWT.WRAP);
		effectText.setText(text);
		effectText.setEditable(false);

		effectText.setLineIndent(0, 1, DisplayScaling.scaleToDpiX(125));

		// The style covers the whole text, from 0 to its full length.
		styledText.start = 0;
		styledText.length = effectText.getText().length();

		effectText.setStyleRange(styledText);
	}

	/**
	 * Call when the {@code SubscriptionPopup} is disposed: performs any clean-up tasks required.
	 */
	private void widgetDisposed()
	{
		subscriptionOkColor.dispose();
	}

	/**
	 * This method is responsible for the function of the button that appears on the pop-up dialog for this screen. One
	 * button is created, for "Ok". The {@link DefaultStrategy} specified for the button will invoke the
	 * {@code setUserSelection()} and {@code dispose()} methods.
	 */
	private void createButtonArea()
	{
		createButtonAreaWithSetMarginWidth(1, 0);

		// Pressing OK records BUTTON_OK and disposes the popup, which fires the dispose listener
		// and releases the colour.
		createButton(131072, "fdt.ok").setDefaultStrategy(new DefaultStrategy()
		{
			@Override
			public void doDefaultStrategy()
			{
				setUserSelection(BUTTON_OK);
				dispose();
			}
		});
	}

	/**
	 * @return ViewUserData object
	 */
	private ViewUserData getCurrentUserData()
	{
		ViewUserData vusrdt = null;

		// Returns null when there is no invoker or the command throws a RuntimeException, which is
		// logged; setCurrentUserIndex then falls back to index 0.
		if (CommandHelper.getCommandInvoker() != null)
		{
			try
			{
				vusrdt = (ViewUserData) CommandHelper.getCommandInvoker().invoke(new GetUser());

			}
			catch (RuntimeException e)
			{
				LOG.error("Failed to getCurrentUserData", e);
			}
		}
		return vusrdt;
	}

}
