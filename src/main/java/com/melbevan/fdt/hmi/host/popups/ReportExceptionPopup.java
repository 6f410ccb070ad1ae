/*
 * Shows an error popup with two buttons: send the exception as a report, or exit. Sending reads
 * the user settings, version number and running applications, then builds a log from the header
 * and the full stack trace. It fills in the user id and VIN and sends ReportError asynchronously.
 * Lookup failures fall back to defaults or are logged, so the popup still closes.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.soap.client.command.ReportError;
import com.melbevan.otx.services.system.command.RequestVersionNumber;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExceptionPopup extends ErrorPopup {

  private static final Logger LOG = LoggerFactory.getLogger(ReportExceptionPopup.class);

  private final String reportHeader;

  private final Exception exception;

  public ReportExceptionPopup(final String title, final String content,
      final String reportHeader, final Exception exception) {
    super(title, getPopupManager().getRootComposite(), false);
    this.reportHeader = reportHeader;
    this.exception = exception;
    createContent(content);
    createButtonArea();
    finalisePopup(getPopupManager().getRootComposite());
  }

  private void createButtonArea() {
    createButtonArea(3);
    createButton(SWT.NONE, "fdt.send.report")
        .addMouseListener(new MouseAdapter() {
          @Override
          public void mouseDown(MouseEvent e) {
            // The selection is recorded and the report is sent before the popup is disposed.
            setUserSelection(32);
            sendErrorReport();
            dispose();
          }
        });
    createButton(SWT.NONE, "fdt.exit").addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        setUserSelection(256);
        dispose();
      }
    });
  }

  private void sendErrorReport() {
    try {
      final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      final UserSettings userSettings =
          commandInvoker.invoke(new GetUserSettings());
      final CountryCode countryCode =
          userSettings.getRegionalSettings().getCountry();
      final LanguageCode languageCode =
          userSettings.getRegionalSettings().getLanguage();
      final String version = commandInvoker
          .invoke(new RequestVersionNumber());
      String procuid = "FDRS";
      String processName = "FDRS";
      final List<Application> apps = CommandHelper
          .getCommandInvoker().invoke(new GetRunningApplications());
      // With several running applications, the loop keeps the id and title of the last one. With
      // none, both values stay "FDRS".
      if (!apps.isEmpty()) {
        for (final Application app : apps) {
          procuid = app.getProcUid();
          processName = app.getTitle();
        }
      }
      // invokeAsync returns at once; errors while sending reach the originator, which only logs
      // them.
      commandInvoker.invokeAsync(
          new ReportError(getUser(), getReportDate(), countryCode,
              languageCode, version, getErrorLog(), processName, procuid, getVin()),
          new ErrorReportRequestOriginator());
    } catch (UserServiceException | DatatypeConfigurationException ex) {
      LOG.error("Unable to send report", ex);
    }
  }

  private XMLGregorianCalendar getReportDate()
      throws DatatypeConfigurationException {
    final GregorianCalendar gregCal = new GregorianCalendar();
    gregCal.setTime(new Date());
    return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregCal);
  }

  private String getErrorLog() {
    final StringBuilder errorLog = new StringBuilder();
    // A null header is left out. Otherwise it forms the first line, followed by the full stack
    // trace including causes.
    if (reportHeader != null) {
      errorLog.append(reportHeader).append("\n");
    }
    errorLog.append(ExceptionUtils.getFullStackTrace(exception));
    return errorLog.toString();
  }

  private String getUser() {
    try {
      return CommandHelper.getCommandInvoker()
          .invoke(new GetUser()).getId();
    } catch (UserServiceException ex) {
      // If the user lookup fails, an empty id is sent and the report still goes out.
      return "";
    }
  }

  private String getVin() {
    try {
      VehicleData vehicleData = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
      return vehicleData.getVehicle().getVin().getVin();
    } catch (VehicleServiceException ex) {
      // If vehicle data cannot be read, a fixed string of X characters is sent in place of the
      // VIN.
      return "XXXXXXXXXXXXXXXXX";
    }
  }

  /**
   * Callback for the asynchronous report: success is ignored and errors are logged.
   */
  private static class ErrorReportRequestOriginator implements
      RequestOriginator<Void> {

    @Override
    public void onCommandExecutionSuccess(Void result) {
      // Nothing to do.
    }

    @Override
    public void onCommandExecutionError(Exception error) {
      LOG.error("Unable to send report", error);
    }
  }
}
