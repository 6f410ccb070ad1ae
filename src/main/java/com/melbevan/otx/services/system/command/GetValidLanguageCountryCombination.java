/*
 * Argument-free command that returns the system service's map from each offered language to the
 * countries allowed with it. The map and its arrays are passed on as received, not copied.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;
import java.util.Map;

/**
 * The countries offered for each language.
 */
public class GetValidLanguageCountryCombination extends AbstractCommand<SystemInformation, Map<LanguageCode, CountryCode[]>, RuntimeException> {

    @Override
    public Map<LanguageCode, CountryCode[]> execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getValidLanguageCountryCombination();
    }
}
