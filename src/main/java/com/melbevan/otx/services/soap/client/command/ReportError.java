/*
 * Carries an error report as a command whose nine fields are all final, fixed by the constructor.
 * Its execute method hands the command to an ErrorReportClient, which reads the values back
 * through the getters. The command returns no value, and any ClientException from the client
 * passes straight through to the caller.
 */
package com.melbevan.otx.services.soap.client.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.soap.client.ErrorReportClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reports an unhandled error, with who, when, where and in which application it happened.
 */
public class ReportError extends AbstractCommand<ErrorReportClient, Void, ClientException> {

    private final String user;
    private final XMLGregorianCalendar date;
    private final CountryCode country;
    private final LanguageCode language;
    private final String version;
    private final String errorLog;
    private final String processName;
    private final String procUid;
    private final String vin;

    /**
     * No argument is checked, so any may be null; the default client then sends null for that
     * field.
     */
    public ReportError(String user, XMLGregorianCalendar date, CountryCode country, LanguageCode language,
            String version, String errorLog, String processName, String procUid, String vin) {
        this.user = user;
        this.date = date;
        this.country = country;
        this.language = language;
        this.version = version;
        this.errorLog = errorLog;
        this.processName = processName;
        this.procUid = procUid;
        this.vin = vin;
    }

    /**
     * Returns null because the result type is Void; the effect is the report the receiver sends.
     */
    @Override
    public Void execute(ErrorReportClient receiver) throws ClientException {
        // Passes itself, so the receiver reads every field through the getters below.
        receiver.reportError(this);
        return null;
    }

    public String getUser() {
        return user;
    }

    public XMLGregorianCalendar getDate() {
        return date;
    }

    public CountryCode getCountry() {
        return country;
    }

    public LanguageCode getLanguage() {
        return language;
    }

    public String getVersion() {
        return version;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcUid() {
        return procUid;
    }

    public String getVin() {
        return vin;
    }
}
