/*
 * Contract that the browser-function bridges call into. Each JavaScript-exposed function turns its
 * arguments into calls on these setters and commands. An implementation therefore holds the chosen
 * precondition, test type and retry flag, the test-function flag and the optional tool-selection
 * latch that those calls change.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common;

import java.util.concurrent.CountDownLatch;

/**
 * @category Abstract HMI Application Views
 */
public interface ITransmissionClutchLeakTestAbstractApplicationView {
	public void setToolSelectionLatch(final CountDownLatch toolSelectionLatch);

	public void hookUpData(final boolean dataAvailable);

	public void processSignals();

	public void setPreconditionOption(String selectedOptionPrecondition);

	public void setTestFunction(boolean isUse);
	
	public CountDownLatch getToolSelectionLatch();

	public void setTestTypeOption(String selectedTestOption);

	public void closeAllScreens(boolean isShouldClose);

	public void readDidUpdateValueCommand();
	
    public void setRetry(boolean retry);

    public void resultUpdateValueCommand();
}
