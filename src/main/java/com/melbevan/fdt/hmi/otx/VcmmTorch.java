package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.command.IsTorchActive;
import com.melbevan.otx.services.deviceconnection.command.IsTorchSupported;
import com.melbevan.otx.services.deviceconnection.command.SetTorchActive;
import com.melbevan.otx.services.deviceconnection.exception.TorchServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VCMM Torch.
 */
public class VcmmTorch {
	/** Logger. */
	private static final Logger LOG = LoggerFactory.getLogger(VcmmTorch.class);

	/**
	 * Torch state returned by isActive() in simulation mode.
	 */
	private static boolean simulatedTorchState = false;

	/**
	 * Default constructor.
	 */
	public VcmmTorch() {
		super();
	}

	/**
	 * Determines if the VCMM supports a torch.
	 *
	 * @return true if it is supported, false otherwise
	 */
	public boolean isSupported() {
		boolean supported = false;

		// In simulation mode no command is sent. The torch always reports as supported after a 250
		// ms pause.
		if (FdtConfiguration.isSimulationMode()) {
			// Simulate a delay in sending a CAN command/response.
			simulateCommsDelay(250L);
			supported = true;
		} else {
			try {
				final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				supported = commandInvoker.invoke(new IsTorchSupported());
			} catch (TorchServiceException exception) {
				// A failure is logged and reported as unsupported rather than thrown to the
				// caller.
				LOG.error("Failed to determine if torch is supported!", exception);
			}
		}

		return supported;
	}

	/**
	 * Determines if the VCMM torch is active or not.
	 *
	 * @return true if it is on, false otherwise
	 */
	public boolean isActive() {
		boolean active = false;

		if (FdtConfiguration.isSimulationMode()) {
			// Simulate a delay in sending a CAN command/response.
			simulateCommsDelay(250L);
			// Returns the state last written by activate() or deactivate(). It is false until
			// activate() has run.
			active = simulatedTorchState;
		} else {
			try {
				final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				active = commandInvoker.invoke(new IsTorchActive());
			} catch (TorchServiceException exception) {
				LOG.error("Failed to determine if torch is active!", exception);
			}
		}

		return active;
	}

	/**
	 * Turns the VCMM torch ON.
	 *
	 * @return true if successful, false otherwise
	 */
	public boolean activate() {
		boolean success = false;

		LOG.info("Activating VCMM Torch...");

		if (FdtConfiguration.isSimulationMode()) {
			// Simulate a delay in sending a CAN command/response.
			simulateCommsDelay(500L);
			setSimulatedTorchState(true);
			// Success is judged by reading the state back, not by the write. In simulation that
			// adds 250 ms, so 750 ms in total.
			success = isActive();
		} else {
			try {
				final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				commandInvoker.invoke(new SetTorchActive(true));
				// Success comes from reading the state back through isActive(), which catches its
				// own failures and then returns false.
				success = isActive();
			} catch (TorchServiceException exception) {
				LOG.error("Failed to activate torch!", exception);
			}
		}

		return success;
	}

	/**
	 * Turns the VCMM torch OFF.
	 *
	 * @return true if successful, false otherwise
	 */
	public boolean deactivate() {
		boolean success = false;

		LOG.info("Deactivating VCMM Torch...");

		if (FdtConfiguration.isSimulationMode()) {
			// Simulate a delay in sending a CAN command/response.
			simulateCommsDelay(500L);
			setSimulatedTorchState(false);
			// The simulated total is 750 ms: 500 ms here plus 250 ms inside isActive().
			success = !isActive();
		} else {
			try {
				final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				commandInvoker.invoke(new SetTorchActive(false));
				success = !isActive();
			} catch (TorchServiceException exception) {
				LOG.error("Failed to deactivate torch!", exception);
			}
		}

		return success;
	}

	/**
	 * Simulates a CAN command/response delay.
	 *
	 * @param delayMs
	 *            in milliseconds
	 */
	private void simulateCommsDelay(long delayMs) {
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException exception) {
			// The interrupt flag is restored so callers can still see the interruption. The delay
			// just ends early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The state is static, so every VcmmTorch instance shares one simulated torch.
	 */
	private static void setSimulatedTorchState(boolean state) {
		simulatedTorchState = state;
	}
}
