/*
 * Turns high pressure fuel test results into IDSTools feedback content and stores them as session
 * events for the running application. Each log call builds a result stamped with the time from the
 * shared calendar and makes it the only content entry of the shared idsTools object. It wraps that
 * object in an Event tagged with the application's process UID and submits a StoreEvent
 * asynchronously. logSwitchTest records only the test type and screen name. logData also adds one
 * injector entry per cylinder in the firing order. The calendar and idsTools are reused, so calls
 * on one instance share that state.
 */
package com.melbevan.fdt.application.highpressurefueltest.common;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FlowTimeValidity;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FuelPressureType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.InjectorFlowResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RIFEnumType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RIFResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SingleInjectorResultType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store the recorded data.
 */
public class HighPressureFuelTestLogData {

  private static final Logger LOG = LoggerFactory.getLogger(HighPressureFuelTestLogData.class);
  private final IDSTools idsTools;
  private final ObjectFactory idsToolsFactory;
  private final GregorianCalendar calendar;
  private final CommandInvoker commandInvoker;
  /**
   * Stays null when DatatypeFactory.newInstance fails, because the constructor only logs that
   * failure. Both log methods call it to build the timestamp.
   */
  private DatatypeFactory dataTypeFactory = null;
  private final HighPressureFuelTestImpl hpftImpl;

  public HighPressureFuelTestLogData(HighPressureFuelTestImpl hpftImpl) {
    this.hpftImpl = hpftImpl;
    this.idsTools = new IDSTools();
    this.idsToolsFactory = new ObjectFactory();
    try {
      this.dataTypeFactory = DatatypeFactory.newInstance();
    } catch (DatatypeConfigurationException e) {
      LOG.error("!!DatatypeFactory could not be created!!");
      LOG.error("" + e);
    }
    this.calendar = new GregorianCalendar();
    // Used only by logData. logSwitchTest stores its event through CommandUtil instead.
    this.commandInvoker = CommandHelper.getCommandInvoker();
  }

  /**
   * log switch test.
   *
   * @param testType  The type of test another name for user selected scanner menu
   * @param screenName  name of the screen stored with the result
   * @return true unless storing the event failed
   */
  public boolean logSwitchTest(RIFEnumType testType, String screenName) {
    // Turns false only when building the event throws SessionException. The async store is handed
    // off and its later outcome is not awaited.
    boolean isSuccessful = true;
    Date date = new Date();
    RIFResultsType result = idsToolsFactory.createRIFResultsType();
    result.setRIFTestType(testType);
    result.setScreenName(screenName);
    this.calendar.setTimeInMillis(date.getTime());
    result.setTimestamp(this.dataTypeFactory.newXMLGregorianCalendar(this.calendar));

    try {
      // Clearing first keeps only this result in the shared content, not results from earlier
      // calls.
      idsTools.getContents().clear();
      idsTools.getContents().add(idsToolsFactory.createRIFResults(result));
      
      Application application = hpftImpl.getApplication();
      Event event =  new EventBuilder()
         .setContent(idsTools)
         .setApplicationId(application.getProcUid())
         .createEvent();
      LOG.info("application ID for HPFT" + application);
      CommandUtil.invokeCommandAsync(new StoreEvent(event));
    } catch (SessionException e) {
      LOG.error("SessionException when trying to store an event", e);
      isSuccessful = false;
    }
    return isSuccessful;
  }

  /**
   * Flow times are keyed by injector number starting at 1 and are emitted in firing order. For
   * example, firing order "1,3,4,2" with values {1:10, 2:12, 3:11, 4:9} gives entries for 1, 3, 4
   * and 2 with times 10, 11, 9 and 12.
   */
  public void logData(RIFEnumType testType, Map<Integer, Integer> finalValues) {
    Date date = new Date();
    this.calendar.setTimeInMillis(date.getTime());
    RIFResultsType rifResult = idsToolsFactory.createRIFResultsType();
    InjectorFlowResultsType injectorFlowResult = idsToolsFactory.createInjectorFlowResultsType();
    FuelPressureType flpPressureType = idsToolsFactory.createFuelPressureType();

    rifResult.setRIFTestType(testType);
    injectorFlowResult.setInjectorFiringOrder(hpftImpl.getFiringOrder());
    // Each item must be a plain integer with no spaces, or Integer.parseInt at the match below
    // throws NumberFormatException.
    String cylFiringOrdr[]  = hpftImpl.getFiringOrder().split(",");
    // All injector entries share this one pressure object, which has a zero value.
    flpPressureType.setUnits("ms");
    flpPressureType.setValue(BigDecimal.ZERO);

    for (int i = 0; i < cylFiringOrdr.length; i++) {
      // A match needs a cylinder number between 1 and finalValues.size(). With a map of size 3,
      // cylinder 4 gets no entry at all.
      for (int z = 1; z <= finalValues.size(); z++) {
        if (z == Integer.parseInt(cylFiringOrdr[i])) {
          SingleInjectorResultType singleInjectorResultType = idsToolsFactory.
                                createSingleInjectorResultType();
          singleInjectorResultType.setInjectorNumber(new BigInteger(cylFiringOrdr[i]));
          // A matched key with a null value is stored as flow time 0, and the entry is still
          // marked VALID.
          Integer flowvalue = finalValues.get(z) != null ? finalValues.get(z) : 0;
          singleInjectorResultType.setFlowTime(BigInteger.valueOf(flowvalue));
          singleInjectorResultType.setFlowTimeValid(FlowTimeValidity.VALID);
          singleInjectorResultType.setFuelPressure(flpPressureType);
          injectorFlowResult.getInjectorFlow().add(singleInjectorResultType);
          break;
        }
      }
    }

    rifResult.setInjectorFlowResults(injectorFlowResult);
    rifResult.setTimestamp(this.dataTypeFactory.newXMLGregorianCalendar(this.calendar));

    try {
      idsTools.getContents().clear();
      idsTools.getContents().add(idsToolsFactory.createRIFResults(rifResult));
      Application application = hpftImpl.getApplication();
      Event event =  new EventBuilder()
          .setContent(idsTools)
          .setApplicationId(application.getProcUid())
          .createEvent();
      // The outcome is only logged by the originator below. This method returns nothing, so
      // callers cannot tell whether the store succeeded.
      commandInvoker.invokeAsync(new StoreEvent(event), new RequestOriginatorImpl());
    } catch (SessionException e) {
      LOG.error("SessionException when trying to store an event", e);
    }
  }

  /**
   * Async callback for logData's store. Success is logged at debug level and failure at error
   * level, and nothing is reported back to the caller.
   */
  private static class RequestOriginatorImpl implements RequestOriginator<Void> {
    @Override
    public void onCommandExecutionSuccess(Void result) {
      LOG.debug("Event successfully stored in DB!");
    }

    @Override
    public void onCommandExecutionError(Exception e) {
      LOG.error("Failed to store event: ", e);
    }
  }
}
