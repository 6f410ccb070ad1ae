/*
 * Command that passes a language and country to BaseDataService.deleteBaseData and returns null.
 */
package com.melbevan.otx.services.basedata.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.basedata.BaseDataService;
import com.melbevan.otx.services.basedata.BaseDataServiceException;

/**
 * Deletes the base data of a language and country.
 */
public class DeleteBaseData extends AbstractCommand<BaseDataService, Void, BaseDataServiceException> {

    private final LanguageCode language;
    private final CountryCode country;

    public DeleteBaseData(LanguageCode language, CountryCode country) {
        this.language = language;
        this.country = country;
    }

    @Override
    public Void execute(BaseDataService receiver) throws BaseDataServiceException {
        // With DefaultBaseDataService, a null language or country throws BaseDataServiceException,
        // and an absent folder needs no deleting.
        receiver.deleteBaseData(language, country);
        return null;
    }
}
