/*
 * Opens a modeless progress popup for a VCM II update. It is fed by three updateable screen
 * arguments (current progress, current component and update result) and by two fixed totals. The
 * popup receives the argument objects themselves rather than their values. If any of the three is
 * not an HmiScreenUpdateableArgument, the screen logs an error and opens nothing.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.fdt.hmi.core.screens.HmiScreenUpdateableArgument;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.host.popups.VcmiiUpdateMonitorPopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen designed to convey feedback to the user about the VCM II update process.
 */
public class VcmiiUpdateMonitor extends AbstractSwtScreen {

	private static final transient Logger LOG = LoggerFactory.getLogger(VcmiiUpdateMonitor.class);

	@Override
	public void openScreen() {
		// ensure usage is correct
		HmiScreenArgument progArg = getArgumentReference("CurrentProgress");
		HmiScreenArgument compArg = getArgumentReference("CurrentComponent");
		HmiScreenArgument resultArg = getArgumentReference("UpdateResult");
		// A null reference also fails instanceof, so a missing argument ends the screen here as
		// well.
		if (!(progArg instanceof HmiScreenUpdateableArgument) || !(compArg instanceof HmiScreenUpdateableArgument)
				|| !(resultArg instanceof HmiScreenUpdateableArgument)) {
			LOG.error("invalid argument type found, update cancelled");
			return;
		}

		// collect required info and display the monitor
		Integer totalProgress = (Integer) getArgument("TotalProgress");
		Integer totalComponents = (Integer) getArgument("TotalComponents");
		LOG.info("show VCM II update monitor");
		// The three casts below cannot fail, because the check above has already returned for any
		// other type.
		final VcmiiUpdateMonitorPopup popup = new VcmiiUpdateMonitorPopup(
				totalProgress,
				totalComponents,
				(HmiScreenUpdateableArgument) progArg,
				(HmiScreenUpdateableArgument) compArg,
				(HmiScreenUpdateableArgument) resultArg
			);
		popup.doModeless();

	}
}
