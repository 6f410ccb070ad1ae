/*
 * Runs a device update flow on its own thread. startUpdate launches run, and only one run at a
 * time. run shows a confirmation screen and blocks until that screen's listener is notified.
 * Depending on the answer, it either opens the device selection screen, or starts a Pretender
 * thread, opens a monitor screen and joins that thread. The Pretender drives progress through the
 * public setters, which push values into the updateable screen arguments that displayMonitorScreen
 * creates, so those arguments must exist before its first setter call. The worker field, guarded
 * by the instance lock, marks a run in progress and is cleared when run ends.
 */
package com.melbevan.fdt.hmi.core.vcmii.update;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.ModalScreenListener;
import com.melbevan.fdt.hmi.core.commands.OpenFrameworkScreen;
import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.commands.VcmiiUpdateOperation;
import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.fdt.hmi.core.screens.HmiScreenUpdateableArgument;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VcmiiUpdater implements VcmiiUpdateOperation,  Runnable {
	private String targetSerialNumber;
	
	private final static transient Logger LOG = LoggerFactory.getLogger(VcmiiUpdater.class);
	private Thread worker = null;
	/**
	 * Starts true and is inverted on every getResult call.
	 */
	private boolean resultReturnValue;
	private HmiScreenUpdateableArgument currentProgress;
	private HmiScreenUpdateableArgument currentComp;
	private HmiScreenUpdateableArgument result;

	public VcmiiUpdater() {
		targetSerialNumber = "";
		resultReturnValue = true;
	}

	@Override
	public synchronized void startUpdate(String targetSrNum) {
		// A non-null worker means an earlier run has not yet reached its end, so this request is
		// only logged.
		if (worker == null) {
			targetSerialNumber = targetSrNum;
			worker = new HmiThread(this);
			worker.start();
		}
		else
		{
			LOG.warn("Update in progress, ignoring request");
		}
	}

	@Override
	public void run() {
		LOG.info("Confirm update with user for device " + targetSerialNumber);
		Set<HmiScreenArgument> screenArgs = new HashSet<HmiScreenArgument>();
		ModalScreenListener categoryListener = new ModalScreenListener();
		OpenFrameworkScreen startUp = new OpenFrameworkScreen("StartVcmiiUpdate", screenArgs, categoryListener);
		showModalScreen(startUp);
		// A missing answer gives null and the flow aborts. The value 1 opens device selection, 3
		// runs the update, and any other value is treated as cancel.
		Integer result = (Integer)categoryListener.getResponse("StartVcmiiUpdateAction");
		if (result != null) {
			if (result == 1) {
				//open select device screen ignoring response
				startUp = new OpenFrameworkScreen("SelectDevice", screenArgs, null);
				showModallessScreen(startUp);
			}
			else if (result == 3) {
				// The update thread is started before displayMonitorScreen assigns the arguments
				// its setters write to. Its first setter call comes only after a two-second sleep.
				Thread doUpdate = startUpdate();
				//now show monitor screen
				displayMonitorScreen();
				try {
					// Joining keeps this worker alive until the update thread finishes, so
					// startUpdate keeps refusing new requests for the whole update.
					doUpdate.join();
				} catch (InterruptedException e) {
					LOG.warn("wait thread interrupted", e);
				}
			}
			else
			{
				LOG.warn("Result was " + result + " - assuming cancel");
			}
		}
		else
		{
			LOG.warn("Unnknown result from confirm update;  aborting");
		}
		// Cleared under the same lock startUpdate holds, so the next request sees the run as
		// finished.
		synchronized (this) {
			worker = null;
		}
		
	}
	
	/**
	 * Returns the current flag and then inverts it, so successive calls alternate true, false,
	 * true: the first run reports success, the next one failure.
	 */
	public boolean getResult() {
		boolean answer = resultReturnValue;
		resultReturnValue = !resultReturnValue;
		return answer;
	}
	
	/**
	 * Requires displayMonitorScreen to have run first; until then currentComp is null, and the
	 * same holds for the other two setters.
	 */
	public void setCurrentComponent(int val)
	{
		currentComp.updateValue(val);
	}
	
	public void setCurrentProgress(int val)
	{
		currentProgress.updateValue(val);
	}
	
	public void setResult(boolean res)
	{
		result.updateValue(res);
	}
	
	private Thread startUpdate()
	{
		Thread resultSource = new HmiThread(new Pretender(this));
		resultSource.start();
		return resultSource;
	}
	
	private void displayMonitorScreen()
	{
		Set<HmiScreenArgument> args = new HashSet<HmiScreenArgument>();
		// TotalProgress 30 and TotalComponents 10 match the Pretender. Progress steps from 0 to
		// 29, and a new component starts at every third step (0, 3, ..., 27), giving components 1
		// to 10.
		HmiScreenArgument progressMax = new HmiScreenArgument("TotalProgress", 30);
		// The updateable arguments are kept in fields so the setters can change what the already
		// open screen shows.
		currentProgress = new HmiScreenUpdateableArgument("CurrentProgress", 0);
		HmiScreenArgument compTotal = new HmiScreenArgument("TotalComponents", 10);
		currentComp = new HmiScreenUpdateableArgument("CurrentComponent", 0);
		result = new HmiScreenUpdateableArgument("UpdateResult", false);
		args.add(progressMax);
		args.add(currentProgress);
		args.add(compTotal);
		args.add(currentComp);
		args.add(result);
		OpenFrameworkScreen monitor = new OpenFrameworkScreen("VcmiiUpdateMonitor", args, null);
		// Opened without waiting, so run goes straight on to joining the update thread.
		showModallessScreen(monitor);
	}

	/**
	 * Show this screen and ignore the listener.
	 * @param fScreen the screen to open
	 */
	protected void showModallessScreen(OpenFrameworkScreen fScreen) {
		try {
			final CommandInvoker inv = CommandHelper.getCommandInvoker();
			inv.invoke(fScreen);
		} catch (CommandInvokerException e) {
			LOG.warn("Could not open framework screen ", e);
		} catch (RuntimeException e) {
			LOG.warn("Could not open framework screen(2)", e);
		} catch (Exception e) {
			LOG.warn("Could not open framework screen(3)", e);
		}
	}
	
	/**
	 * Show this screen and wait until the listener is notified,
	 * meant for screens the HMI checks to see if someone has responded to
	 * @param fScreen the screen to open
	 */
	protected void showModalScreen(OpenFrameworkScreen fScreen) {
			try {
				final CommandInvoker inv = CommandHelper.getCommandInvoker();
				// A screen without a listener is only opened; with a listener, this thread blocks
				// until that listener is notified.
				ScreenOperationListener listener = fScreen.getListener();
				if(listener == null){
					inv.invoke(fScreen);
				}
				if(listener != null){
					// The screen is opened while this thread holds the listener's monitor. A
					// notify needs that monitor, so it cannot arrive before wait releases it, and
					// the response is not missed.
					synchronized(listener){
						inv.invoke(fScreen);
						boolean notified = false;
						while(!notified){
							try {
								// An interruption is logged and the wait retried; any normal
								// return from wait ends the loop.
								listener.wait();
								notified = true;
							} catch (InterruptedException e) {
								LOG.warn("Wait interrupted");
							}
						}
					}
				}
			} catch (CommandInvokerException e) {
				LOG.warn("Could not open framework screen ", e);
			} catch (RuntimeException e) {
				LOG.warn("Could not open framework screen(2)", e);
			} catch (Exception e) {
				LOG.warn("Could not open framework screen(3)", e);
			}
	}
	
	/**
	 * Test class for simulating an update
	 */
	private static class Pretender implements Runnable
	{
		private final VcmiiUpdater owner;
		
		public Pretender(VcmiiUpdater own)
		{
			owner = own;
		}
		
		@Override
		public void run() {
			try {
				// Two seconds pass before the first setter call.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LOG.warn("sleep interrupted", e);
			}
			int compNum = 1;
			int progress = 0;
			boolean done = false;
			while (!done) {
				// Checked before the increment: progress values 0, 3, ..., 27 set components 1 to
				// 10.
				if (progress % 3 == 0) {
					owner.setCurrentComponent(compNum++);
				}
				owner.setCurrentProgress(progress++);
				// After progress 29 is sent, progress becomes 30 and the loop ends without a final
				// sleep.
				if (progress != 30) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						LOG.warn("sleep interrupted", e);
					}
				}
				else {
					done = true;
				}
			}
			// The alternating flag from getResult becomes the reported update outcome.
			owner.setResult(owner.getResult());
		}
		
	}

}
