/*
 * Receiver of the ReportError command, which calls reportError with itself; failures are thrown as
 * ClientException.
 */
package com.melbevan.otx.services.soap.client;

import com.melbevan.otx.services.soap.client.command.ReportError;
import com.melbevan.otx.services.soap.client.exception.ClientException;

/**
 * Sends error reports to the back-end.
 */
public interface ErrorReportClient {

    void reportError(ReportError report) throws ClientException;
}
