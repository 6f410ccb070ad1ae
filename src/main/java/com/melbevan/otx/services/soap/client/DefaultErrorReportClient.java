/*
 * Turns a ReportError command into a JSON object and posts it through the single BackendClient
 * this instance owns; any failure reaches the caller as a ClientException.
 */
package com.melbevan.otx.services.soap.client;

import com.melbevan.otx.services.soap.client.command.ReportError;
import com.melbevan.otx.services.soap.client.exception.ClientException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts error reports as JSON to the back-end's "errorreport" path.
 */
public class DefaultErrorReportClient implements ErrorReportClient {

    private final BackendClient backendClient = new BackendClient();

    @Override
    public void reportError(ReportError report) throws ClientException {
        // LinkedHashMap keeps insertion order, so the JSON fields appear in this order; null
        // values are still put, as keys with null.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user", report.getUser());
        // The date is sent as XML schema text and the country and language codes via toString;
        // each stays null when unset instead of failing.
        body.put("date", report.getDate() == null ? null : report.getDate().toXMLFormat());
        body.put("country", report.getCountry() == null ? null : report.getCountry().toString());
        body.put("language", report.getLanguage() == null ? null : report.getLanguage().toString());
        body.put("version", report.getVersion());
        body.put("errorLog", report.getErrorLog());
        body.put("processName", report.getProcessName());
        body.put("procUid", report.getProcUid());
        body.put("vin", report.getVin());
        backendClient.post("/errorreport", body);
    }
}
