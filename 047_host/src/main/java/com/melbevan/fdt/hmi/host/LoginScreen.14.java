package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.authentication.CountryMap;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class LoginScreen extends Composite
implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
  private Combo afterMarketCountryCombo;

  /**
   * Maps a login error code to translated text for the user. Some codes yield two messages joined
   * by the platform line separator.
   */
  public static String getUserFriendlyMessage(int errorCode) {
    // Being final, this must be assigned exactly once on every path, so a new case without an
    // assignment fails to compile.
    final String userFriendlyMessage;
    switch (errorCode) {
      case 40102:
        userFriendlyMessage = Translator.getMessage("concurrent.sessions.limit") + System.lineSeparator() 
                              + Translator.getMessage("close.session");
        break;
      case 40103:
        userFriendlyMessage = Translator.getMessage("account.restricted");
        break;
      case 40101:
        userFriendlyMessage = Translator.getMessage("subscription.inactive") + System.lineSeparator() 
                              + Translator.getMessage("renew.subscription");
        break;
      case 40001:
        userFriendlyMessage = Translator.getMessage("country.info.missing") + System.lineSeparator() 
                              + Translator.getMessage("contact.helpdesk");
        break;
      case 500:
        userFriendlyMessage = Translator.getMessage("login.service.unavailable");
        break;
      // Any unlisted code lands here, so a message is always returned.
      default:
        userFriendlyMessage = Translator.getMessage("unexpected.error.case") + System.lineSeparator() 
                              + Translator.getMessage("contact.helpdesk");
    }
    return userFriendlyMessage;
  }
  private final CountryMap<String, String, String> countryMap = new CountryMap<>();
}
