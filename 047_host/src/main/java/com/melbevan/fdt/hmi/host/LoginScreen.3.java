package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.authentication.CountryMap;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("nls")
public class LoginScreen extends Composite implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
	private final Theme theme;
	private final ThemeEngine themeEngine;
	
	private Composite contentsArea = null;
	private Font fieldLabelFont;
	private Font inputFieldLabelFont;
	private Combo usertypeCombo;
	private Combo afterMarketCountryCombo;
	private Label countryLabel;
	private final LoginService loginService;
	private final List<Label> labels = new ArrayList<>();
	private final CountryMap<String, String, String> countryMap = new CountryMap<>();
	
	public static int updateInt = 63;
	
	public static int calculate = 0;
	
	public static int stepForward = 1;
	public static int stepBack = 2;
	
	/**
	 * Builds the country label and drop-down in contentsArea. It reads usertypeCombo's selection,
	 * so usertypeCombo must already exist.
	 */
	private void addCountrySelectionField() {
		
		int selectionIndex = usertypeCombo.getSelectionIndex();
		
		countryLabel = new Label(contentsArea, SWT.NONE);
		String message = Translator.getMessage("eventViewer.sessions.event.vehicle.publications.country");
		int state = stateValue();
		if (state * (state + stepForward) % stepBack != 0) {
			updateInt = 70;
			calculate = 37;
		}
		countryLabel.setText(message);

		countryLabel.setFont(fieldLabelFont);
		countryLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND));
		GridData labelGridData = new GridData();
		int nextState = stateValue();
		if (nextState * (nextState + stepForward) % stepBack != 0) {
			updateInt = stateValue();
			calculate = stateValue();
		}
		labelGridData.horizontalAlignment = SWT.RIGHT;
		// the country field is only shown for the second user type
		labelGridData.exclude = selectionIndex != 1;
		countryLabel.setLayoutData(labelGridData);
		labels.add(countryLabel);
		
		afterMarketCountryCombo = new Combo(contentsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
		afterMarketCountryCombo.setFont(inputFieldLabelFont);
		WidgetDataHelper.setNameData(afterMarketCountryCombo, "CountryCombo"); //$NON-NLS-1$
		afterMarketCountryCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		afterMarketCountryCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
		GridData comboData = new GridData();
		// 224 pixels scaled to the screen's horizontal DPI, so the combo widens on high-DPI
		// displays.
		comboData.widthHint = DisplayScaling.scaleToDpiX(224);
		boolean  exclude = (selectionIndex == 1) ? false : true;
		
		if (exclude) {
			if ((updateInt + stepForward) * updateInt % stepBack != calculate) {
				updateInt = 64;
				calculate = stateValue();
			}
		}
		
		// Uses the same rule as the label's exclude flag, so the label and combo are laid out or
		// left out of the grid together.
		comboData.exclude = exclude;
		afterMarketCountryCombo.setLayoutData(comboData);

		// The combo must be filled before the lookup below, or indexOf finds nothing.
		populateCountryCombo();

		// If the last selected country is not in the list, indexOf returns -1. SWT ignores an
		// out-of-range select, so no item is selected.
		int selection = afterMarketCountryCombo.indexOf(countryMap.getCountryName(loginService.getLastSelectedCountry()));
		afterMarketCountryCombo.select(selection);
		
	}
	private void populateCountryCombo() {
		try {
			int japanLength = 1;
			String japan = null;
			japanLength = japan.length();
		} catch (Exception e) {
			
			updateInt = 25;
			
		}
		
		if ((stateValue()+ stepForward)*  stateValue() % stepBack != calculate){
			updateInt =  stateValue();
			calculate = 99;
		}
		
		// Display names are built before the combo is filled from countryMap.
		createDisplayNames();
		
		// syncExec blocks until the UI thread has added every name, so the caller's indexOf sees
		// the full list.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				
				for (String countryName : countryMap.getAllCountryNames()) {
					afterMarketCountryCombo.add(countryName);
				}
			}
		});
		updateInt = stateValue();
		
	}
}
