/*
 * Runs the RIF test over a diagnostic comms session. startRIFTest claims the application view and
 * baton lock, resets channel and module state, enters an extended session with security access,
 * and builds a stream, a signal processor and an I/O controller. processInjector then uses these
 * for each cylinder in the comma-separated firing order. For each cylinder, setRIFTestData turns
 * the controller's time and error maps into an InjectorData, which is painted on the HMI and
 * collected. Afterwards logRifData writes error codes into the time map and logs it, shutDown
 * releases the session, stream and lock, and writeRifDataToFile writes the report.
 */
package com.melbevan.fdt.application.fuelsystemtest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.datareport.Reporter;
import com.melbevan.fdt.application.fuelsystemtest.datareport.RifDataWriterImpl;
import com.melbevan.fdt.application.fuelsystemtest.datareport.Writer;
import com.melbevan.fdt.application.fuelsystemtest.select.IOControl;
import com.melbevan.fdt.application.fuelsystemtest.select.ProcessFSTSignals;
import com.melbevan.fdt.application.fuelsystemtest.select.TestParameters;
import com.melbevan.fdt.application.fuelsystemtest.util.FuelTestLogData;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.PaintCylinderCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;
import com.melbevan.fdt.hmi.fuelsystemtest.common.RIFTestResults;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RIFEnumType;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the steps of the RIF Test: 1. Enter the diagnostic session 2. Send dummy results to HMI
 * 3. For each cylinder in the firing order: start the communication session, run the fuel pump,
 * control the injector 4. Send each cylinder's result to HMI 5. Log and write the RIF data
 */
class RIFTestLogic {

    private static final Logger LOG = LoggerFactory.getLogger(RIFTestLogic.class);
    private FuelSystemTestImpl fuelSystemTestImpl;
    private ProcessFSTSignals processFSTSignals;
    private Stream stream;
    private IOControl ioControl;
    /**
     * Built once in the constructor; logRifData uses it to log the flow map once the error codes
     * are filled in.
     */
    private final FuelTestLogData ftLogData;
    private RIFTestResults rifTestResult;
    /**
     * Holds every InjectorData from every run on this instance; it is only ever added to, and
     * rifTestResult exposes this same list.
     */
    private List<InjectorData> injectorDataList = new ArrayList<InjectorData>();
    /**
     * Numbers the author-log result entries; each call to addInjectorDataAuthorLog raises it by
     * one.
     */
    private int rifTestCount;
    /**
     * Per-run list: cleared at the start of each non-test run and again after its results are
     * author-logged.
     */
    private List<InjectorData> injectorDataListEachTest = new ArrayList<InjectorData>();
    private Writer writer = new RifDataWriterImpl();
    /**
     * Set only in startRIFTest; shutDown dereferences it, so shutDown needs startRIFTest to have
     * run first.
     */
    private ToolApplicationBatonListener applicationBatonListener;

    RIFTestLogic(FuelSystemTestImpl fuelSystemTestImpl) {
        this.fuelSystemTestImpl = fuelSystemTestImpl;
        this.ftLogData = new FuelTestLogData(this.fuelSystemTestImpl);
        rifTestResult = new RIFTestResults();
    }



    /**
     * this method starts the RIF Test
     *
     */
    boolean startRIFTest() throws FdtCommsException, ComplexToolException,
    		FordEtisRuntimeException,VehicleServiceException {

    	AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "start RIF Test");

 
		applicationBatonListener = ToolApplicationBatonListener.getInstance(fuelSystemTestImpl
                        .getApplication().getProcUid());
		// False marks the application as holding the lock; shutDown and each failure path set it
		// back to true.
		applicationBatonListener.setLockFreeStatus(false);
		// Any exception from here runs shutDown, drops exclusivity and frees the lock, then
		// rethrows the same exception to the caller.
		try {
		fuelSystemTestImpl.getFuelAppViewInstance().makeExclusive();
		//make sure we close an open session if it exists at the start of test
        fuelSystemTestImpl.stopCommsSession();
        // Channels are disconnected and the handler cleared after the session stops, so the new
        // test starts with no channels left over.
        fuelSystemTestImpl.disconnectVCMMChannels();
        fuelSystemTestImpl.clearChannelHandler();
        LOG.info("RifTestLogic.startsRifTest();...........");

        // clear the lists which have channel info from previous vehicle
        fuelSystemTestImpl.getSingleRateSignals().clear();
        fuelSystemTestImpl.getSingleRateNodeAdds().clear();
        fuelSystemTestImpl.getRapidRateNodeAdds().clear();

        //force module selection for newly connected vehicle
        fuelSystemTestImpl.clearSuperModuleControllerMap();
        fuelSystemTestImpl.getModuleControllerMap().clear();
        // processModule runs only after both module maps are emptied, so module selection is
        // redone for the connected vehicle.
        fuelSystemTestImpl.processModule();

        // The extended session is entered before security access is requested, and both happen
        // before the session and stream are created.
        fuelSystemTestImpl.enterExtendedDiagnosticSession();
        fuelSystemTestImpl.sendSecurityAccess();

        TestParameters testParameters = fuelSystemTestImpl.getTestParameters();
        LOG.info(" Firing Order : " +  testParameters.getFiringOrder());
        AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Firing Order : " + testParameters.getFiringOrder());
        
        // For example, "1,3,4,2" gives four entries, processed in that order. Each entry must
        // parse as an integer, so an entry like " 3" makes parseInt throw and the outer catch
        // clean up.
        String[] cylFiringOrdr =
                 testParameters.getFiringOrder().split(",");


        // The order matters: the session must exist before createStream, the stream is wrapped for
        // ProcessFSTSignals, and IOControl is built on that signal processor.
        fuelSystemTestImpl.createSessionOnly();
        stream = fuelSystemTestImpl.getSession().createStream();
        StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));
        processFSTSignals = new ProcessFSTSignals(fuelSystemTestImpl,streamVariable);
        ioControl = new IOControl(fuelSystemTestImpl, processFSTSignals);
        // A placeholder with injector 0 and the flag false lets the HMI show the firing order
        // before any cylinder is measured.
        sendDummyResultsToHMI(cylFiringOrdr, false);
        fuelSystemTestImpl.closeBusyScreen();

        LOG.info("starting RIF test");
        // In test mode the cylinder loop is skipped, but logging, shutdown and file writing still
        // run.
        if (!fuelSystemTestImpl.isTest()) {
            injectorDataListEachTest.clear();
            for (String str : cylFiringOrdr) {
                // The cylinder is set on the signal processor before processInjector starts it.
                processFSTSignals.setCurrentCylinder(Integer.parseInt(str));
                processInjector(Integer.parseInt(str));

      
                // Reads the controller's time and error maps, so it runs after processInjector has
                // driven this cylinder.
                InjectorData injData = setRIFTestData(Integer.parseInt(str));
                injData.setCylinderFiringOrder(cylFiringOrdr);
                injData.setAllCylinderDataObtained(false);
            // A paint failure is only logged; exclusivity and the lock are released, yet the loop
            // goes on to the next cylinder.
            try {
                CommandHelper.getCommandInvoker().invoke(new PaintCylinderCommand(injData));
            } catch (CommandInvokerException e) {
    				LOG.error("PaintCylinderCommand failed", e);
    				fuelSystemTestImpl.getFuelAppViewInstance().removeExclusive();
    				applicationBatonListener.setLockFreeStatus(true);
    			}

                // One I/O failure or one invalid reading ends the run. The exception thrown here
                // is also caught by the outer catch, so shutDown and the release steps run a
                // second time.
                if (ioControl.isIOFail() || ioControl.isInvalidData()) {
                    shutDown();
                    fuelSystemTestImpl.getFuelAppViewInstance().removeExclusive();
                    applicationBatonListener.setLockFreeStatus(true);
                    throw new NegativeResponsesException("NegativeResponsesException", null);
                }

            }

            // Results are author-logged only when at least one cylinder produced an entry.
            if(!injectorDataListEachTest.isEmpty()){
                addInjectorDataAuthorLog();
            }
        }
        // Error codes are added to the controller's map and logged before the session is shut down
        // and the file written.
        logRifData();
        shutDown();
        writeRifDataToFile();
        return true;
		} catch (Exception e) {
			shutDown();
			fuelSystemTestImpl.getFuelAppViewInstance().removeExclusive();
			applicationBatonListener.setLockFreeStatus(true);
			throw e;
		}
    }
    
    
    /**
     * Builds text such as "{Inj1 - 12ms; Inj3 - 0ms; }" under entry number rifTestCount, then
     * empties the per-run list.
     */
    private void addInjectorDataAuthorLog(){
    	rifTestCount++;
    	StringBuilder result = new StringBuilder("{");
    	for(InjectorData injectorData : injectorDataListEachTest){
    		int injectorNumber =  injectorData.getInjectorNumber();
    		int getInjectorTimeDiff = injectorData.getInjectorTimeDiff();
    		result.append("Inj").append(injectorNumber)
    			  .append(" - ").append(getInjectorTimeDiff).append("ms; ");
    	}
    	result.append("}");
    	AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "RIF Test Results #" + rifTestCount + ":" +  result);
    	injectorDataListEachTest.clear();
    }



    /**
     * The placeholder carries injector 0, time 0 and no error; a paint failure is only logged and
     * not rethrown.
     */
    public void sendDummyResultsToHMI(String[] cylFiringOrdr, boolean allCylinderDataObtained){
        LOG.info("dummy results sent to HMI");
        InjectorData injData = new InjectorData();
        injData.setInjectorNumber(0);
        injData.setInjectorTimeDiff(0);
        injData.setInjectorerror(null);
        injData.setCylinderFiringOrder(cylFiringOrdr);
        injData.setAllCylinderDataObtained(allCylinderDataObtained);
        try {
            CommandHelper.getCommandInvoker().invoke(new PaintCylinderCommand(injData));
        } catch (CommandInvokerException e) {
				LOG.error("PaintCylinderCommand failed", e);
			}
    }

    /**
     * terminate processFSTSignals and stream
     */
    void shutDown() {
        // The null checks below make a repeated call skip the processor and stream, while the
        // session stop and lock release run on every call.
        fuelSystemTestImpl.stopCommsSession();	
        applicationBatonListener.setLockFreeStatus(true);
        if (processFSTSignals != null) {
            processFSTSignals.stop();
            processFSTSignals = null;
        }
        if (stream != null) {
            stream.clear();
            stream = null;
        }
    }

    /**
     * Per cylinder: start comms and tester present, start signals, run the pump for 2 s, exit pump
     * I/O control, wait 3 s, drive the injector, then stop signals and pause the session. In test
     * mode both waits are skipped.
     */
    public void processInjector(int injectorNr) {
        fuelSystemTestImpl.startCommsSession();

        try {
            fuelSystemTestImpl.startTesterPresent();
        } catch (FdtCommsException e1) {
            // A tester-present failure is only logged; the injector sequence still runs.
            LOG.error("exception " + e1);
        }

        processFSTSignals.start();
        ioControl.fuelPump(true);
        // sleep 2s
        try {
            if (!fuelSystemTestImpl.isTest()) {
                TimeUnit.SECONDS.sleep(2);
            }
        } catch (InterruptedException e) {
            // Restore interrupted state
            Thread.currentThread().interrupt();
            LOG.error(""+e);
        }
        ioControl.fuelPump(false);
        LOG.trace("Exit I/O control on signal: "
            + ioControl.getPumpSignal().getSignal());
        // The pump signal leaves I/O control before the injector step.
        fuelSystemTestImpl.exitIOControl(ioControl.getPumpSignal().getSignal(), true);

        // sleep 3s
        try {
            if (!fuelSystemTestImpl.isTest()) {
                TimeUnit.SECONDS.sleep(3);
            }
        } catch (InterruptedException e) {
            // Restore interrupted state
            Thread.currentThread().interrupt();
            LOG.error(""+e);
        }
        // The stream is cleared on both sides of the injector step, which sits between this clear
        // and stopping the signal processor.
        stream.clear();
        ioControl.injectorControl(injectorNr);
        processFSTSignals.stop();
        fuelSystemTestImpl.pauseCommsSession();
        stream.clear();
    }

    /**
     * A time value takes priority over an error. With times {1=12} and errors {3="NO Flow"},
     * cylinder 1 gets time 12, while cylinder 3 gets the "NO Flow" error and time 0. A cylinder in
     * neither map still adds an InjectorData with no fields set.
     */
    public InjectorData setRIFTestData(int cylNumber) {

        Map<Integer, Integer> finalValues = ioControl
            .getInjectorinterpolateTimeValues1();
        Map<Integer, String> errorValues = ioControl.getInjectorErrorValues();
        InjectorData injData = new InjectorData();

        if (finalValues.get(cylNumber) != null) {

            // cylinder has a valid injector ramp time
            injData.setInjectorNumber(cylNumber);
            int injectorDiff = finalValues.get(cylNumber).intValue();
            injData.setInjectorTimeDiff(injectorDiff);

        } else if (errorValues.get(cylNumber) != null) {

            // cylinder has an error, provide error to the HMI to display
            injData.setInjectorNumber(cylNumber);

            String injectorErr = errorValues.get(cylNumber);
            injData.setInjectorerror(injectorErr);
            injData.setInjectorTimeDiff(0);
        }
        injectorDataList.add(injData);
        injectorDataListEachTest.add(injData);
        LOG.trace("injectorData object in setRIFTestData(): " + injectorDataList);
        // The result keeps a reference to the whole growing list, not just this cylinder.
        rifTestResult.setInjectorData(injectorDataList);
        return injData;
    }


    private void writeRifDataToFile() {

    	AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Write RIF Data to file.");
        TestParameters testParams = fuelSystemTestImpl.getTestParameters();
        // With firing order "1,3,4,2" the header reads "FIRING_ORDER;1,3,4,2,Flo_max;" followed by
        // the max, then ",Flo_min;" and the min.
        String header = "FIRING_ORDER;"  + testParams.getFiringOrder() + ",Flo_max;" + testParams.getFlowmax() + ",Flo_min;" + testParams.getFlowmin();
        Reporter reporter = fuelSystemTestImpl.getReporter();
        reporter.setHeader(header);
        // The header is set before the writer runs, and the reporter is flushed afterwards.
        writer.write(reporter);
        reporter.flush();	
    }


    private void logRifData(){

		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Log RIF Data");
    	Map<Integer, Integer> finalValues = ioControl.getInjectorinterpolateTimeValues1();
       
    	Map<Integer, String> errorValues = ioControl.getInjectorErrorValues();
    	TestParameters testParams = fuelSystemTestImpl.getTestParameters();
    	String[] cylFiringOrdr = testParams.getFiringOrder().split(",");
    	
        //For each cylinder in the firing order that wasn't in the final values, store an error code
        boolean invalidInjData = false;
        // Only NO Flow and LOW Flow are counted here; HIGH Flow gets a code but is not counted.
        int badInjData = 0;
        // Checks cylinder numbers 1 to N, where N is the number of firing-order entries, not the
        // values listed; "1,3,4,2" checks 1 to 4.
        for (int n = 1; n<=cylFiringOrdr.length; n++) {
        	// Only cylinders without a time get a code. The error text must match exactly, and any
        	// other text or no error leaves the cylinder absent from the map.
        	if (finalValues.get(n) == null) {
        		if ("Invalid Injector Data".equals(errorValues.get(n))) {
        			finalValues.put(n, -1);	//add invalid code
        			invalidInjData = true;
        		} else if ("NO Flow".equals(errorValues.get(n))) {
                	finalValues.put(n, -2);	//add no flow code
                	badInjData++;
                } else if ("LOW Flow".equals(errorValues.get(n))) {
        			finalValues.put(n, -3);	//add low flow code
        			badInjData++;
                } else if ("HIGH Flow".equals(errorValues.get(n))) {
        			finalValues.put(n, -4);	//add high flow code
        		}
        	}
        }
        
        //Log the values with the error codes into the data log
        ftLogData.logRIFData(RIFEnumType.INJECTOR_FLOW, finalValues);
        
        
        //Report an error if bad data detected
        if (invalidInjData) {
        	//invalid injector data codes found
        	fuelSystemTestImpl.configErrorReport("FST - Invalid Injector Data", "G1840660", 
        		new NullPointerException("MML RIF values may be incorrect"), finalValues.toString());
    		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "FST - Invalid Injector Data : " + 
    				finalValues.toString());
    		
        }
        // For example, one NO Flow and one LOW Flow give a count of 2 and a report; a single bad
        // cylinder gives none.
        if (badInjData > 1) {	//more than one cylinder with low or no flow
        	fuelSystemTestImpl.configErrorReport("FST - Low/No Flow Data", "G1840660", 
        				new NullPointerException("MML RIF values may be incorrect"), finalValues.toString());
    		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "FST - Low/No Flow Data : " + 
    				finalValues.toString());
        }
    }

    /**
     * Returns the shared results object, whose injector list keeps growing across runs.
     */
    RIFTestResults getRifTestResult() {
        return rifTestResult;
    }

}
