package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.authentication.CountryMap;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * This class represents the login screen
 * 
 * 
 */

public class LoginScreen extends Composite implements ThemeEngineListener,LoginUIType,NetworkStatusListener
{

	/**
	 * Final and created once per instance, so it is filled at most once: createDisplayNames
	 * returns early while it holds entries. Display names are translated when the map is first
	 * filled and are not refreshed by later calls.
	 */
	private final CountryMap<String, String, String> countryMap = new CountryMap<String, String, String>();

	public static int guardSeed = 63;
	public static int guardZero = 0;
	public static int guardOne = 1;
	public static int guardTwo = 2;

	// Create a mapping of display names to country codes

	private void createDisplayNames()
	{
		// Adding all the supported countries to the map
		// to select user's country. Each entry holds the three letter country code,
		// the localized display name and the two letter country code.
        if( !countryMap.isEmpty() )
        {
        // Already filled
        return;
        }
		// Each row holds the ISO 3166-1 alpha-3 code, the translated display name and the alpha-2
		// code, in that order. Both codes in a row must name the same country.
		this.countryMap.add("AFG", Translator.getMessage("settings.country.afghanistan"), "AF");
		this.countryMap.add("ALB", Translator.getMessage("settings.country.albania"), "AL");
		this.countryMap.add("AND", Translator.getMessage("settings.country.andorra"), "AD");
		this.countryMap.add("ARG", Translator.getMessage("settings.country.argentina"), "AR");
		this.countryMap.add("ARM", Translator.getMessage("settings.country.armenia"), "AM");
		this.countryMap.add("AUS", Translator.getMessage("settings.country.australia"), "AU");
		this.countryMap.add("AUT", Translator.getMessage("settings.country.austria"), "AT");
		this.countryMap.add("AZE", Translator.getMessage("settings.country.azerbaijan"), "AZ");
		this.countryMap.add("BHR", Translator.getMessage("settings.country.bahrain"), "BH");
		this.countryMap.add("BEL", Translator.getMessage("settings.country.belgium"), "BE");
		this.countryMap.add("BIH", Translator.getMessage("settings.country.bosnia"), "BA");
		this.countryMap.add("BRA", Translator.getMessage("settings.country.brazil"), "BR");
		this.countryMap.add("BGR", Translator.getMessage("settings.country.bulgaria"), "BG");
		this.countryMap.add("CAN", Translator.getMessage("settings.country.canada"), "CA");
		this.countryMap.add("CHN", Translator.getMessage("settings.country.china"), "CN");
		this.countryMap.add("HRV", Translator.getMessage("settings.country.croatia"), "HR");
		this.countryMap.add("CYP", Translator.getMessage("settings.country.cyprus"), "CY");
		this.countryMap.add("CZE", Translator.getMessage("settings.country.czechRepublic"), "CZ");
		this.countryMap.add("DNK", Translator.getMessage("settings.country.denmark"), "DK");
		this.countryMap.add("EST", Translator.getMessage("settings.country.estonia"), "EE");
		this.countryMap.add("FLK", Translator.getMessage("settings.country.falklandIslands"), "FK");
		this.countryMap.add("FIN", Translator.getMessage("settings.country.finland"), "FI");
		this.countryMap.add("FRA", Translator.getMessage("settings.country.france"), "FR");
		this.countryMap.add("GEO", Translator.getMessage("settings.country.georgia"), "GE");
		this.countryMap.add("DEU", Translator.getMessage("settings.country.germany"), "DE");
		this.countryMap.add("GIB", Translator.getMessage("settings.country.gibraltar"), "GI");
		this.countryMap.add("GRC", Translator.getMessage("settings.country.greece"), "GR");
		this.countryMap.add("HUN", Translator.getMessage("settings.country.hungary"), "HU");
		this.countryMap.add("ISL", Translator.getMessage("settings.country.iceland"), "IS");
		this.countryMap.add("IRQ", Translator.getMessage("settings.country.iraq"), "IQ");
		this.countryMap.add("IRL", Translator.getMessage("settings.country.ireland"), "IE");
		this.countryMap.add("IND", Translator.getMessage("settings.country.india"), "IN");
		this.countryMap.add("ISR", Translator.getMessage("settings.country.israel"), "IL");
		this.countryMap.add("ITA", Translator.getMessage("settings.country.italy"), "IT");
		this.countryMap.add("JOR", Translator.getMessage("settings.country.jordan"), "JO");
		this.countryMap.add("KAZ", Translator.getMessage("settings.country.kazakhstan"), "KZ");
		// South Korea is "KOR" and "KR". The key is "southKorea", not a plain country name.
		this.countryMap.add("KOR", Translator.getMessage("settings.country.southKorea"), "KR");
		this.countryMap.add("KWT", Translator.getMessage("settings.country.kuwait"), "KW");
		this.countryMap.add("LVA", Translator.getMessage("settings.country.latvia"), "LV");
		this.countryMap.add("LBN", Translator.getMessage("settings.country.lebanon"), "LB");
		this.countryMap.add("LIE", Translator.getMessage("settings.country.liechtenstein"), "LI");
		this.countryMap.add("LTU", Translator.getMessage("settings.country.lithuania"), "LT");
		this.countryMap.add("LUX", Translator.getMessage("settings.country.luxembourg"), "LU");
		this.countryMap.add("MLT", Translator.getMessage("settings.country.malta"), "MT");
		this.countryMap.add("MEX", Translator.getMessage("settings.country.mexico"), "MX");
		this.countryMap.add("MDA", Translator.getMessage("settings.country.moldova"), "MD");
		this.countryMap.add("MCO", Translator.getMessage("settings.country.monaco"), "MC");
		this.countryMap.add("MNE", Translator.getMessage("settings.country.montenegro"), "ME");
		this.countryMap.add("NLD", Translator.getMessage("settings.country.netherlands"), "NL");
		this.countryMap.add("MKD", Translator.getMessage("settings.country.macedonia"), "MK");
		this.countryMap.add("NOR", Translator.getMessage("settings.country.norway"), "NO");
		this.countryMap.add("OMN", Translator.getMessage("settings.country.oman"), "OM");
		this.countryMap.add("NZL", Translator.getMessage("settings.country.newZealand"), "NZ");
		this.countryMap.add("POL", Translator.getMessage("settings.country.poland"), "PL");
		this.countryMap.add("PRT", Translator.getMessage("settings.country.portugal"), "PT");
		this.countryMap.add("QAT", Translator.getMessage("settings.country.qatar"), "QA");
		this.countryMap.add("ROU", Translator.getMessage("settings.country.romania"), "RO");
		this.countryMap.add("SMR", Translator.getMessage("settings.country.sanMarino"), "SM");
		// Translation keys are looked up exactly as written, and their casing is mixed, as in
		// "saudiarabia" beside "southAfrica". A new key must match the message bundle spelling.
		this.countryMap.add("SAU", Translator.getMessage("settings.country.saudiarabia"), "SA");
		// The two letter code can't be got by cutting the three letter one: "SRB" pairs with "RS",
		// not "SR". The same holds for "UKR" with "UA" and "ZAF" with "ZA".
		this.countryMap.add("SRB", Translator.getMessage("settings.country.serbia"), "RS");
		this.countryMap.add("SVK", Translator.getMessage("settings.country.slovakia"), "SK");
		this.countryMap.add("SVN", Translator.getMessage("settings.country.slovenia"), "SI");
		// South Georgia is a separate row from Georgia ("GEO", "GE"). Its translation key and both
		// codes differ, so the two must not be merged.
		this.countryMap.add("SGS", Translator.getMessage("settings.country.southGeorgia"), "GS");
		this.countryMap.add("ESP", Translator.getMessage("settings.country.spain"), "ES");
		this.countryMap.add("SWE", Translator.getMessage("settings.country.sweden"), "SE");
		this.countryMap.add("CHE", Translator.getMessage("settings.country.switzerland"), "CH");
		this.countryMap.add("TUR", Translator.getMessage("settings.country.turkey"), "TR");
		this.countryMap.add("UKR", Translator.getMessage("settings.country.ukraine"), "UA");
		// The alpha-2 code "AE" keeps only the first and last letters of "ARE".
		this.countryMap.add("ARE", Translator.getMessage("settings.country.uae"), "AE");
		this.countryMap.add("GBR", Translator.getMessage("settings.country.unitedkingdom"), "GB");
		this.countryMap.add("USA", Translator.getMessage("settings.country.usa"), "US");
		this.countryMap.add("VAT", Translator.getMessage("settings.country.vaticancity"), "VA");
		this.countryMap.add("YEM", Translator.getMessage("settings.country.yemen"), "YE");
		this.countryMap.add("ZAF", Translator.getMessage("settings.country.southAfrica"), "ZA");
	
	} 
} //end class LoginScreen
