/*
 * Handles data logger comms commands for either an in-person session, built from CommsServices, or
 * a remote diag session, built from DataLoggerRDImpl; each constructor sets the other field to
 * null. showPopup checks the application's last saved exception. If there is one, CommsServices
 * handles the device loss, and the method then either cancels or reconnects, clearing the
 * exception and calling resetCommsClean in both cases. The live display methods either cast to
 * DataLoggerImpl or use the RD object, and start the unit converter thread first when needed.
 */
package com.melbevan.fdt.application.datalogger;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsCommandReceiver;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command receiver for the data logger.
 */
public class DataLoggerCommandReceiver implements DataLoggerCommsCommandReceiver
{
  private final CommsServices commsServices;
  private static final transient Logger LOG = LoggerFactory.getLogger(DataLoggerCommandReceiver.class);
  private final DataLoggerRDImpl dataLoggerRD;

  /**
   * @param commsServices the comms services this receiver works on.
   */
  public DataLoggerCommandReceiver(final CommsServices commsServices)
  {
    this.commsServices = commsServices;
    dataLoggerRD = null;
  }

  /**
   * @param dataLoggerRD the remote diag data logger this receiver works on.
   */
  public DataLoggerCommandReceiver(DataLoggerRDImpl dataLoggerRD)
  {
	this.dataLoggerRD = dataLoggerRD;
	commsServices = null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean showPopup()
  {
    // With the RD constructor, commsServices is null, so the application is null and the method
    // logs and returns false.
    final HmiComplexToolApplication hmiComplexApp =
        commsServices != null ? commsServices.getComplexToolApplication() : null;
    if (hmiComplexApp != null)
    {
      // No saved exception means there is no device loss to handle, so the method returns true
      // without touching the connection.
      if (null == hmiComplexApp.getLastException())
      {
        return true;
      }

      DeviceHandlingResponse deviceLossResponse = commsServices.handleDeviceLossDL(hmiComplexApp.getLastException());

      // A cancel from the device loss handler, or a set cancel status, takes this path. The comms
      // state update is sent with true, and the method returns true even when commsServices is not
      // a DataLoggerImpl.
      if (DeviceHandlingResponse.CANCEL == deviceLossResponse || hmiComplexApp.getCancelStatus())
      {
        if (commsServices instanceof DataLoggerImpl)
        {
          assert commsServices instanceof DataLoggerImpl : commsServices.getClass();
          hmiComplexApp.saveLastException(null);
          DataLoggerImpl dlImp = (DataLoggerImpl) commsServices;
          dlImp.sendCommsCancelStateUpdate(true);
          resetCommsClean();
        }

        return true;
      }
      else
      {
        // The connection check runs before the exception is cleared and comms are reset, and its
        // result is what the method returns.
        final boolean ret = hmiComplexApp.getDeviceConnectionInformation(false);

        if (commsServices instanceof DataLoggerImpl)
        {
          assert commsServices instanceof DataLoggerImpl : commsServices.getClass();

          final DataLoggerImpl dlImpl = (DataLoggerImpl) commsServices;
          hmiComplexApp.saveLastException(null);

          dlImpl.sendCommsCancelStateUpdate(false);
          resetCommsClean();

          ToolApplicationBatonListener applicationBatonListener =
              ToolApplicationBatonListener.getInstance("G1823197");
          // After reconnecting, the baton listener fetched by that id is marked lock free before
          // the live display restarts.
          applicationBatonListener.setLockFreeStatus(true);

          dlImpl.restartLiveDisplay(true);
        }
        return ret;
      }
    }
    else
    {
      LOG.info("DataLoggerCommandReceiver.showPopup() - HMIComplexTool App is null...");
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void resetCommsClean()
  {
    final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();

    if (hmiComplexApp != null)
    {
      // The connection is reset first, and the measurement device is deinitialized only when a
      // VcmmManager instance is returned.
      commsServices.resetConnection();

      final VcmmManager vcmmManager = VcmmManager.getInstance();
      if (vcmmManager != null)
      {
        vcmmManager.deinitMeasurementDevice();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void saveLastException(final Exception e)
  {
    final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();

    if (hmiComplexApp != null)
    {
      hmiComplexApp.saveLastException(e);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsCommandReceiver#resetLiveDisplay()
   */
  @Override
  public void resetLiveDisplay()
  {
	if(dataLoggerRD != null)
	{
	  // The RD branch takes priority. The converter thread starts only when the screen has unit
	  // change enabled, and the display restarts either way.
	  final boolean isUnitChangeRD = DataLoggerRdApplicationView.getSingleton(false).getLiveDisplayScreen().isUnitChangeEnabled();
	  if (isUnitChangeRD)
	  {
        dataLoggerRD.startConverterThread();
	  }
      dataLoggerRD.restartLiveDisplay(true);
	}
	else if (commsServices instanceof DataLoggerImpl)
    {
      assert commsServices instanceof DataLoggerImpl : commsServices.getClass();

      final DataLoggerImpl dlImpl = (DataLoggerImpl) commsServices;
	  
      final boolean isUnitChange = DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().isUnitChangeEnabled();
      if (isUnitChange)
      {
        dlImpl.startConverterThread();
      }
      LOG.info("DataLoggerCommandReceiver - Restarting Live Display....");
      dlImpl.restartLiveDisplay(true);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsCommandReceiver#checkAndResetLiveDisplay()
   */
  @Override
  public void checkAndResetLiveDisplay()
  {
    if (commsServices instanceof DataLoggerImpl)
    {
      assert commsServices instanceof DataLoggerImpl : commsServices.getClass();

      final DataLoggerImpl dlImpl = (DataLoggerImpl) commsServices;

      LOG.info("DataLoggerCommandReceiver - checkAndResetLiveDisplay");

      // When the override property is not true, the key must be turned on through the KSM service.
      // If the user cancels that request, or getRpm then returns -400, the live display is not
      // restarted.
      if (!isEnabled())
      {
        if (!dlImpl.getKsmService().ignitionStateRequest("KEY_ON"))
        {
          LOG.trace("Datalogger : User cancelled Key ON popup");
          return;
        }

        if (-400 == dlImpl.getKsmService().getRpm())
        {
          return;
        }
      }
      LOG.info("DataLoggerCommandReceiver - Restarting Live Display....");
      dlImpl.restartLiveDisplay(true);
    }
  }

  /**
   * To get the state of KeyState screen
   * 
   * @return true if keystate screen is not to be displayed false otherwise
   */
  private boolean isEnabled()
  {
    // Reads the system property keystate.complextools.override with a default of false; only the
    // text true, in any case, enables the override.
    return Boolean.parseBoolean(System.getProperty("keystate.complextools.override", "false"));

  }
}
