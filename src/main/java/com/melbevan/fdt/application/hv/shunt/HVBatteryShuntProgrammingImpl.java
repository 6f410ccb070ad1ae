package com.melbevan.fdt.application.hv.shunt;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.hv.shunt.template.InputScreen;
import com.melbevan.fdt.application.hv.shunt.utils.HmiInteraction;
import com.melbevan.fdt.application.hv.shunt.utils.NewCommsInteraction;
import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.commands.SensorCodeCommandReceiver;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REQUIREMENTS :
 *  1) Read Shunt Current Sensor Code Barcode printed on Shunt Current Sensor Module.
 *  2) Process Shunt Current Sensor Code Barcode data to generate HEX values for the following:
 *      A reading offset
 *      B reading offset
 *      C reading offset
 *      Shunt sensor rating
 *  3) Applying HEX values to current sensor under background processing.
 *  4) Verify Success or Failure.
 *
 */
public class HVBatteryShuntProgrammingImpl extends CommsServicesReadPCM
        implements ToolChangeListener, SensorCodeCommandReceiver {

    /** logger. */
    private static final Logger LOG = LoggerFactory.getLogger(HVBatteryShuntProgrammingImpl.class);

    /** BECM NODE ADDRESS. */
    private static final int BECM_NODE_ADDRESS = 2020;

    /** DID To read Hex Sensor Data. */
    private static final int HV_SHUNT_DID_ADDRESS = 65029;

    /** The input screen. */
    private InputScreen inputScreen;
    
    /** Bar Code Variable. */
    private String barCode;

    /** NewComms interaction util. */
    private NewCommsInteraction comms = null;

    /** HMI interaction util. */
    private HmiInteraction hmi = null;

    /** Vehicle Network Type. */
    private VehicleNetwork networkType;


    @Override
    public void toolChangeNotification(String strTool) {
        if (strTool.compareToIgnoreCase("G2392545") == 0) {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2392545")) {
                return;
            }

            /* Acquire baton. */
            ToolApplicationBatonListener applicationBatonListener =
                    ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }
        }
        LOG.debug("Tool change notification received.");
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        if (strTool.compareToIgnoreCase("G2392545") == 0) {
            LOG.info("Calling global clean up for :" + strTool);

            ToolApplicationBatonListener applicationBatonListener =
                    ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                if (!applicationBatonListener.acquireApplicationBaton()) {
                    return;
                }
                disconnectDSPComms();

                applicationBatonListener.setLockFreeStatus(true);
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    /**
     * This method register for tool change notification.
     */
    private void registerToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * This method deregister for tool change notification.
     */
    private void deregisterToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * Disconnects the DSP COMMS.
     */
    private void disconnectDSPComms() {
        if (!Common.checkFakeConnection() && comms != null) {
            comms.disconnectComms();
        }
    }

    /**
     * Starting Application Logo Screen.
     */
    public void startApp() {
        LOG.info("HV battery shunt programming app started");
    	AuthorLogUtil.createAuthorLogInfo(getApplication(),"HV battery shunt programming app started");
        registerToolChangeListener();
        
        //Barcode CallBack
        registerSensorCodeCommandReceiver();
        hmi = new HmiInteraction(this);
        
		// Get network type for BECM module
        networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECM_NODE_ADDRESS));
        //Displays InstructionScreen
        startInstructionScreen();
        
        if (inputScreen !=null)
        {
        	inputScreen.waitForThread();
        }
     }
    
    /**
     * Starting instruction Screen.
     */
    public void startInstructionScreen(){
    	if (inputScreen == null) {
			inputScreen = new InputScreen(this);
			inputScreen.showScreen();
		}
    	
    	String[] startMsg = { "hv.start.message" };
		hmi.openPopUP(startMsg);
		
		String[] introMsg = { "hv.introduction.message" };	
		hmi.openPopUP(introMsg);
    	
    }

    /**
     * Stop Application.
     */
    public void stopApp() {
        LOG.info("HV battery shunt programming app stopped");
        deregisterToolChangeListener();
        // Comms exist only once a barcode has been processed
        if (comms != null) {
            comms.disconnectComms();
        }
        
    }

	
    /**
     * The sleep time value.
     *
     * @param sleepValue the sleep value.
     */
    public void sleepTime(int sleepValue) {
        try {
            Thread.sleep(sleepValue);
        } catch (final InterruptedException e) {
            LOG.error("Wait Interrupted", e);
        }
    }

	/*
	 * Getting Barcode Call Back
	 */
	/** Register Barcode reader. */
	public void registerSensorCodeCommandReceiver() {
		LOG.debug("Register HVBSSPSensorCodeCommandReceiver...");
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(SensorCodeCommandReceiver.class, this);
		}
	}

	/** Does Unregister Barcode reader. */
	public void unregisterSensorCodeCommandReceiver() {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.deregisterReceiver(SensorCodeCommandReceiver.class);
		}
	}

	/**
	 * Execute the process of Reading Barcode.
	 */
	@Override
	public void execute(String shuntCurrentSensorCode) {

		hmi.showBusyScreen("hv.shunt.programming.busy.screen.message");
		LOG.info("Execute Called");
		LOG.info("Shunt Current Sensor Code: " + shuntCurrentSensorCode);

		// Bar code value from scanner
		barCode = shuntCurrentSensorCode;
		// Performs Calculations based on Barcode Value
		HVShuntCalculations cal = new HVShuntCalculations(this.barCode);
		// Shunt calculation value
		String shunt = cal.getShuntData();
		LOG.info(" SHUNT data for 2E {}", shunt);
		// A offset Calculation Value
		String aData = cal.getAData();
		LOG.info(" A data for 2E {}", aData);
		// B offset Calculation Value
		String bData = cal.getBData();
		LOG.info(" B data for 2E {}", bData);
		// C offset Calculation Value
		String cData = cal.getCData();
		LOG.info(" C data for 2E {}", cData);

		// Enabling comms interaction
		comms = new NewCommsInteraction(this, networkType);

		try {

			// Write the calculation data to the shunt DID
			comms.didWrite2E(BECM_NODE_ADDRESS, HV_SHUNT_DID_ADDRESS,
					shunt + " " + aData + " " + bData + " " + cData, 0);
			// Requesting for key off
			hmi.closeBusyScreen();
			String keyOff[] = { "hv.ensure.ignition.is.off" };
			// Checking Key Off
			if (performKeyCycleCheck(keyOff, "05")) {
				// Stop Tester present
				comms.stopTesterPresent();
				comms.disconnectComms();
				hmi.showBusyScreen("hv.shunt.programming.busy.screen.message");
				sleepTime(3000);
				hmi.closeBusyScreen();
				// Requesting for Key cycle
				String keyCycle[] = { "hv.powering.down.module" };
				hmi.openPopUP(keyCycle);
				// Cycle Key with 30 seconds timer
				hmi.showBusyScreen("hv.shunt.programming.busy.screen.message");
				displayTimer(30000L);
				hmi.closeBusyScreen();
				// Ignition key On
				String keyTurnOn[] = { "hv.ensure.ignition.is.on" };
				// Key On Check
				if (performKeyCycleCheck(keyTurnOn, "07")) {

					hmi.showBusyScreen("hv.shunt.programming.busy.screen.message");
					sleepTime(2000);
					hmi.closeBusyScreen();
					// Read back the shunt DID to verify the written data
					String didRead = comms.didReadTwentyTwo(BECM_NODE_ADDRESS, HV_SHUNT_DID_ADDRESS, 0.0, 32);
					LOG.info("Response from FE05 DID : {}", didRead);
					// Identifying above data matches all of the written values
					if (didRead.contains(getReadDataToMatch(shunt)) && didRead.contains(getReadDataToMatch(aData))
							&& didRead.contains(getReadDataToMatch(bData)) && didRead.contains(getReadDataToMatch(cData))) {
						// FE05 DID matches then pass, otherwise fail
						String message[] = { "hv.success.message" };
						hmi.openPopUP(message);
						stopApp();
						getComplexToolApplication().stopAll();// Exiting the tool
					} else {
						String failure[] = { "hv.failure.message" };
						hmi.openPopUP(failure);
					}

				}
			}

		} catch (VehicleCommsException | SecurityServiceException e) {
			LOG.error("failed to perform hv shunt programming", e);
			String failure[] = { "hv.failure.message" };
			hmi.openPopUP(failure);
			hmi.closeBusyScreen();
		}
		hmi.closeBusyScreen();
		stopApp();

	}

	/**
	 * Builds the part of a data string (third to fifth byte) that is expected in the read-back data.
	 *
	 * @param match represents value to match
	 */
	private String getReadDataToMatch(String match) {
		List<String> matchArray = Arrays.asList(match.split(" "));
		StringBuilder compareString = new StringBuilder();
		compareString.append(matchArray.get(2) + " ");
		compareString.append(matchArray.get(3) + " ");
		compareString.append(matchArray.get(4) + " ");
		return compareString.toString();
	}

	/**
	 * Timer to display countdown value.
	 *
	 * @param timer the timer value
	 */
	private void displayTimer(long timer) {
		long secs;
		String valueOf;
		final long finishTime = System.currentTimeMillis() + timer;
		// update milliseconds to become seconds
		while (System.currentTimeMillis() < finishTime) {
			sleepTime(1000);
			secs = finishTime - System.currentTimeMillis();
			valueOf = Long.toString(secs / 1000L);
			// Update UI with countdown
			hmi.updateBusyScreen(valueOf + " seconds");
		}
	}

	/**
	 * Key Cycle check.
	 *
	 * @param message the confirmation message
	 * @param respCode response code value
	 * @return true, if successful
	 */
	private boolean performKeyCycleCheck(String[] message, String respCode) {
		boolean stop = true;
		do { // Reading key state DID 0x411F

			String resp;
			try {
				resp = comms.didReadTwentyTwo(BECM_NODE_ADDRESS, 0x411F, 0.0, 32);
				if (resp.trim().endsWith(respCode)) {
					LOG.info("Successful key cycle response {}",resp);
					stop = false;
				}
			} catch (VehicleCommsException e) {
				LOG.error("Failed to read 0x411F did", e);
				return false;
			}

			if (stop) {
				// Request for ignition key state
				hmi.openPopUP(message);
			}
		} while (stop);

		return true;
	}

}
