/*
 * Variant of StartParameterSelectListener driving DataLoggerRDImpl: a true value of the guarded
 * boolean opens parameter selection inside a timed performance operation, and false is ignored.
 */
package com.melbevan.fdt.application.datalogger.listener;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartParameterSelectListenerRD implements GuardedValueChangeListener {
	private static final transient Logger LOG = LoggerFactory.getLogger(StartParameterSelectListenerRD.class);
	private final DataLoggerRDImpl dataLogger;

	public StartParameterSelectListenerRD(DataLoggerRDImpl dataLogger) {
		this.dataLogger = dataLogger;
	}

	@Override
	public void valueChanged(GuardedValueChangeEvent evt) {
		// A null value fails unboxing with NullPointerException; a non-Boolean fails the cast.
		boolean startLiveDisplayValue = (Boolean) evt.getNewValue().getValue();
		if (startLiveDisplayValue) {
			// Registered with StartParameterSelectListener's class name and the same label and id,
			// so the two listeners' operations carry identical identifiers; the timeout comes from
			// dl.operation.timeout, default -1.
			Operation op = OperationManager.getOperation(StartParameterSelectListener.class.getName(), "Creating Param select screen", "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
			op.start();
			LOG.trace("User wants to start parameter select.");
			dataLogger.startParameterSelect();
			op.succeed();
		}
	}
}
