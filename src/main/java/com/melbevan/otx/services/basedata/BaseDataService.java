package com.melbevan.otx.services.basedata;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;

/**
 * Keeps the base data (the translations and reference data downloaded for a language and country)
 * that offline work needs.
 */
public interface BaseDataService {

    boolean isBaseDataValid(LanguageCode language, CountryCode country) throws BaseDataServiceException;

    void deleteBaseData(LanguageCode language, CountryCode country) throws BaseDataServiceException;
}
