/*
 * Sends diagnostic requests (session control, DTC setting, ECU reset and read data by identifier)
 * to functional modules through every available service factory at once. A lazily created
 * singleton reuses the node info service and command invoker of the TesterPresentService
 * singleton. Each public request runs inside executeAndTranslateExceptions, takes the per-factory
 * services for one service class from a cache, resolves MDX objects against each factory and sends
 * one request per service. Before every cache lookup the current vehicle's VIN is compared with
 * the one in use, and a change closes the instance and empties the cache.
 */
package com.melbevan.fdt.comms.services;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.ControlDTCSetting;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.DiagnosticSessionControl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.EcuReset;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.ECUResetType;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionalModuleServices extends TesterPresentService {
  private static final Logger LOG = LoggerFactory.getLogger(FunctionalModuleServices.class);

  /**
   * Assigned only by getInstance. The static clear closes it but does not reset it, so getInstance
   * keeps returning the same object afterwards.
   */
  private static FunctionalModuleServices singletonInstance;

  /**
   * Holds one list per service class, with one service per factory that supplied it. close empties
   * it, which includes every VIN change.
   */
  private HashMap<Class<? extends ActiveService>, List<? extends ActiveService>> servicesCache = new HashMap<Class<? extends ActiveService>, List<? extends ActiveService>>();
  /**
   * Replaced with a new list at the start of each readDidByIdentifier call, and that list is what
   * the caller receives.
   */
  private List<KeyedDataResponse<Did, DidValue>> positveResponses = new ArrayList<KeyedDataResponse<Did, DidValue>>();

  /**
   * Takes over the collaborators of the given TesterPresentService instead of creating its own.
   */
  private FunctionalModuleServices(TesterPresentService tp) {
    super(tp.nodeInfoService, tp.commandInvoker);
  }

  /**
   * @return The singleton instance of FunctionalModuleServices.
   */
  public synchronized static FunctionalModuleServices getInstance() {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (singletonInstance == null) {
      // if single instance is not there create it
      singletonInstance = new FunctionalModuleServices(TesterPresentService.getInstance());
    }

    // return the singleton object
    return singletonInstance;
  }

  @Override
  public void close() {
    super.close();
    // Dropping the cached services makes the next request build them again from whatever factories
    // are then in use.
    servicesCache.clear();
  }

  public static void clear() {
    if (singletonInstance != null) {
      singletonInstance.close();
    }
  };

  /**
   * Returns the cached list when there is one. Otherwise it asks each service factory for the
   * class, keeps the non-null results and marks each one as expecting multiple responses. Only
   * non-empty lists are cached, so a class no factory supports is retried on every call and yields
   * an empty list, and the callers' loops then send nothing.
   */
  private <T extends ActiveService> List<T> createOrGetServiceFromCache(final Class<T> clazz) throws ServiceResolutionException, DiagnosticServerException {
    final List<T> services = new ArrayList<T>();

    // Must run before the cache check: a VIN change empties the cache here, so services built for
    // the previous vehicle are never handed out.
    validateVehicleAndCreateServiceFactories();

    if (servicesCache.containsKey(clazz)) {
      // This unchecked cast holds because each list is stored only under the class of its own
      // elements.
      return (List<T>) servicesCache.get(clazz);
    }

    for (ServiceFactory servicefactory : getServiceFactories()) {
      long timetaken = System.currentTimeMillis();
      T service = servicefactory.getService(clazz);
      timetaken = System.currentTimeMillis() - timetaken;
      if (service != null) {
        service.setMultipleResponsesExpected(true);
        services.add(service);
      }
      LOG.trace("time taken for servicefactory.getservice" + clazz + " :: " + timetaken);
    }

    if (services.isEmpty() == false) {
      servicesCache.put(clazz, services);
    }
    LOG.debug("{} Functional services created : {}", clazz, services.size());
    return services;
  }

  private void validateVehicleAndCreateServiceFactories() {
    try {
      VehicleData vehicleData = super.commandInvoker.invoke(new GetVehicleData());
      Vehicle newVehicle = vehicleData.getVehicle();
      // Resets when there is no vehicle yet or the VIN differs; the same VIN keeps the cached
      // services.
      if (getVehicle() == null || !getVehicle().getVin().equals(newVehicle.getVin())) {
        close();
        updateVehicle(newVehicle);
      }
    } catch (VehicleServiceException e) {
      // A failure to fetch vehicle data is only logged, so the current vehicle and cached services
      // stay in use.
      LOG.error(e.getMessage(), e);
    }
  }

  public void enterDiagnosticSession(final SessionName desiredSession) throws FdtCommsException {
    // FDT just needs to send the request and has no need to do anything with responses
    executeAndTranslateExceptions(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Sends one request per factory's session control service, resolving the session
        // separately against each factory's MDX.
        for (DiagnosticSessionControl dsc : createOrGetServiceFromCache(DiagnosticSessionControl.class)) {
          dsc.setPositiveResponseMessageSuppressed(true);
          String xPath = String.format("//MDX/PROTOCOL/APPLICATION_LAYER/SESSIONS_SUPPORTED/SESSION[NAME='%s']", desiredSession.getId());
          Session session = resolveMdx(Session.class, xPath, dsc.getServiceFactory());
          dsc.request(session);
        }
        return null;
      }
    });
  }

  public void turnOnDtcSetting() throws FdtCommsException {
    // FDT just needs to send the request and has no need to do anything with responses
    executeAndTranslateExceptions(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Re-enable DTC Storage
        switchDtcSetting((byte) 1, true);
        return null;
      }
    });
  }

  public void turnOffDtcSetting() throws FdtCommsException {
    // FDT just needs to send the request and has no need to do anything with responses
    executeAndTranslateExceptions(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Disable DTC Storage
        switchDtcSetting((byte) 2, true);
        return null;
      }
    });
  }

  // Helper function
  private void switchDtcSetting(final byte subFunction, final boolean isPositiveResposeSuppressed) throws FordEtisRuntimeException, FdtCommsException {
    // Sends the sub-function byte to every factory's ControlDTCSetting service. If a request
    // throws, later factories are not reached.
    for (ControlDTCSetting dtcSet : createOrGetServiceFromCache(ControlDTCSetting.class)) {
      dtcSet.setPositiveResponseMessageSuppressed(isPositiveResposeSuppressed);

      dtcSet.request(subFunction);
    }
  }

  /**
   * Runs the task on the calling thread. An FdtCommsException passes through unchanged; any other
   * Exception is wrapped with the message "error" and the original as its cause. Errors are not
   * caught.
   */
  protected <U> U executeAndTranslateExceptions(final Callable<U> task) throws FdtCommsException {
    U returnValue = null;
    try {
      returnValue = task.call();
    } catch (FdtCommsException e) {
      // Already a base exception
      throw e;
    } catch (Exception e) {
      // wrap in exception
      throw new FdtCommsException("error", e);
    }

    return returnValue;
  }

  protected <T extends MdxObject> T resolveMdx(final Class<T> clazz, final String xPath, final ServiceFactory serviceFactory) throws FordEtisRuntimeException,
          MdxResolutionException {
    T resolvedObject;
    LOG.trace("resolveMdx {} using xpath '{}'", clazz.getName(), xPath);
    try {
      // Only the XPath syntax exception is wrapped here; MDX resolution failures propagate as
      // declared.
      resolvedObject = serviceFactory.resolveMdx(clazz, xPath);
    } catch (XPathExpressionException e) {
      throw new FordEtisRuntimeException(e);
    }

    return resolvedObject;
  }

  public void resetECU(final ECUResetType resetType, final boolean isPositiveResposeSuppressed) throws FdtCommsException {
    executeAndTranslateExceptions(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        for (EcuReset responder : createOrGetServiceFromCache(EcuReset.class)) {
          responder.setPositiveResponseMessageSuppressed(isPositiveResposeSuppressed);
          String subfunctionName = resetType.getName();
          // Selects the EcuReset sub-function parameter whose NAME attribute equals the reset
          // type's name, resolved per factory in the same way as sessions.
          String xPath = String.format("//MDX/PROTOCOL/APPLICATION_LAYER/SERVICES_SUPPORTED/SERVICE[NAME='EcuReset']/SUBFUNCTIONS_SUPPORTED/SUBFUNCTION_PARAMETER[@NAME='%s']",
                  subfunctionName);
          SubfunctionParameter subfunction = resolveMdx(SubfunctionParameter.class, xPath, responder.getServiceFactory());
          responder.request(subfunction);
        }
        return null;
      }
    });
  }

  /**
   * Returns the positive responses from all factories in one list, in factory order, and leaves
   * out negative responses. Each DID number is resolved separately against each factory's MDX.
   */
  public List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier(final boolean isPositiveResposeSuppressed, final Integer... dids) throws FdtCommsException {
    return this.executeAndTranslateExceptions(new Callable<List<KeyedDataResponse<Did, DidValue>>>() {

      @Override
      public List<KeyedDataResponse<Did, DidValue>> call() throws Exception {
        // A fresh list on each call, so a list returned earlier is not changed by later calls.
        positveResponses = new ArrayList<KeyedDataResponse<Did, DidValue>>();
        for (ReadDataByIdentifier rdbi : createOrGetServiceFromCache(ReadDataByIdentifier.class)) {
          rdbi.setPositiveResponseMessageSuppressed(isPositiveResposeSuppressed);
          int index = 0;
          // The array follows the order of the dids argument; with no dids an empty array is
          // requested.
          Did[] didObjs = new Did[dids.length];
          for (Integer did : dids) {
            Did d = resolveByNumber(Did.class, did, rdbi);
            didObjs[index] = d;
            index++;
          }
          rdbi.setMultipleResponsesExpected(true);
          TransactionResult result = rdbi.request(didObjs);
          positveResponses.addAll(result.getPositiveResponses());
        }
        return positveResponses;
      }
    });
  }

  /**
   * Looks up the MDX object with the given number through the resolver of the service's own
   * factory.
   */
  protected <T extends MdxObject> T resolveByNumber(final Class<T> clazz, final Number number, final ReadDataByIdentifier rdbi) throws MdxResolutionException {
    return rdbi.getServiceFactory().getMdxResolver().resolveByNumber(clazz, number);
  }
}
