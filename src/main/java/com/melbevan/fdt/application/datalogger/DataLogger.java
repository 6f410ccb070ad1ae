/*
 * Runs the data logger as a complex-tool application in one of two modes, remote diag or
 * in-person. runApplication looks up a strategy object and hands it this application; the
 * in-person strategy calls back runFordDL. runRDDL and runFordDL each build their implementation
 * object, give it this application, initialize it, load any existing recording and start logging.
 * stopApplication picks its branch with RemoteDiagManager.isRemoteDiag(), writes the stop to the
 * author log, stops the matching implementation if one exists, clears all three references and
 * then calls the superclass.
 */
package com.melbevan.fdt.application.datalogger;

import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.application.datalogger.strategy.remotediag.DetermineRDStrategy;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataLogger Application.
 */
public class DataLogger extends HmiComplexToolApplication
{

  private static final transient Logger LOG = LoggerFactory.getLogger(DataLogger.class);
  private DataLoggerImpl dataLoggerImpl = null;
  private DataLoggerRDImpl dataLoggerRDImpl = null;
  private DetermineRDStrategy determineRDStrat = null;


  /**
   * {@inheritDoc}
   * @throws Exception
   *
   * @see com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication#runApplication()
   */
  protected void runApplication() throws Exception
  {
	  determineRDStrat = new DetermineRDStrategy();
	  // getStrategy is called before the execute strategy is fetched and given this application,
	  // which it calls back through runRDDL or runFordDL.
	  determineRDStrat.getStrategy();
	  determineRDStrat.getDataLoggerExecuteStrategy().runDataLoggerApp(this);
  }
  
  
  /**
   * Method to run DataLogger In RD use case.
   */
  public void runRDDL()
  {
    LOG.info("**************RD Data Logger Application has started***************");
    LOG.debug("Datalogger : DataLogger application has started.");
    DlPlaybackScreenImpl.isCFRUploadClosed(false);
    dataLoggerRDImpl = new DataLoggerRDImpl();
    dataLoggerRDImpl.setComplexToolApplication(this);
    // The application is set before initialize, and initialize runs before the feedback object
    // loads an existing recording and before logging starts.
    dataLoggerRDImpl.initialize();
	dataLoggerRDImpl.getDLFeedbackObject().loadExistingRecording();
    dataLoggerRDImpl.startDataLogger();
  }

  /**
   * Method to run DataLogger In Ford use case.
   */
  public void runFordDL()
  {
    LOG.info("**************Ford Data Logger Application has started***************");
    LOG.debug("Datalogger : DataLogger application has started.");
    DlPlaybackScreenImpl.isCFRUploadClosed(false);
     dataLoggerImpl = new DataLoggerImpl();
     dataLoggerImpl.setComplexToolApplication(this);
     dataLoggerImpl.initialize();
    dataLoggerImpl.getDLFeedbackObject().loadExistingRecording();
     dataLoggerImpl.startDataLogger();
  }

  /**
   * Method to close the DataLogger application.
   */
  @Override
  public void stopApplication()
  {
    if(RemoteDiagManager.isRemoteDiag())
    {
      LOG.info("Remote Diag DataLogger application has stopped.");
      try
      {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Remote Diag DataLogger application has stopped.");
      }
      catch (ComplexToolException e)
      {
        LOG.error("Datalogger: Unable to get application while closing datalogger.");
        LOG.error(e.getMessage(), e);
      }
      // The implementation is still null if stop comes before runRDDL created it; only the author
      // log entry is written in that case.
      if (dataLoggerRDImpl != null)
      {
        AuthorLogUtil.appClearCurrentStatus(dataLoggerRDImpl.getApplication());
        dataLoggerRDImpl.stopApp();
      }
    }
    else
    {
      LOG.info("Datalogger : DataLogger application has stopped.");
      try
      {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger : DataLogger application has stopped.");
      }
      catch (ComplexToolException e)
      {
        LOG.error("Datalogger: Unable to get application while closing datalogger.");
        LOG.error(e.getMessage(), e);
      }
      if (dataLoggerImpl != null)
      {
        AuthorLogUtil.appClearCurrentStatus(dataLoggerImpl.getApplication());
        dataLoggerImpl.stopApp();
      }
    }
    // Both references are cleared whichever branch ran, so a later run starts from new objects.
    dataLoggerRDImpl = null;
    dataLoggerImpl = null;
    determineRDStrat = null;
    super.stopApplication();
  }

}
