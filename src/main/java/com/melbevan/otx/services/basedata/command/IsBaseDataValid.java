/*
 * Command that asks BaseDataService.isBaseDataValid about a language and country and returns the
 * Boolean answer.
 */
package com.melbevan.otx.services.basedata.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.basedata.BaseDataService;
import com.melbevan.otx.services.basedata.BaseDataServiceException;

/**
 * Whether the base data of a language and country is complete.
 */
public class IsBaseDataValid extends AbstractCommand<BaseDataService, Boolean, BaseDataServiceException> {

    private final LanguageCode language;
    private final CountryCode country;

    public IsBaseDataValid(LanguageCode language, CountryCode country) {
        this.language = language;
        this.country = country;
    }

    @Override
    public Boolean execute(BaseDataService receiver) throws BaseDataServiceException {
        // With DefaultBaseDataService, the answer is true only when the complete marker file
        // exists; a null language or country throws instead of answering false.
        return receiver.isBaseDataValid(language, country);
    }
}
