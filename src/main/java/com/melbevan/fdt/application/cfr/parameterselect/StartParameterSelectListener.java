/*
 * Reacts to a boolean screen variable: when a change event carries true, it calls the
 * application's startParameterSelect inside a timed performance operation, and a false value does
 * nothing. The new value is cast to Boolean and unboxed, so the variable is expected to hold a
 * non-null Boolean.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.cfr.CFRImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * If this variable becomes true, parameter select is started.
 */
public class StartParameterSelectListener implements GuardedValueChangeListener {
    /**
     * Typical logger setup
     */
    private static final Logger LOG = LoggerFactory.getLogger(StartParameterSelectListener.class);

    /**
     * The instance of the calling application
     */
    private final CFRImpl cfrImpl;

    public StartParameterSelectListener(CFRImpl cfr) {
        cfrImpl = cfr;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent event) {
        final boolean startLiveDisplayValue = (Boolean) event.getNewValue().getValue();
        if (startLiveDisplayValue) {
            // The operation is looked up under the CFRImpl class name. op.succeed is reached only
            // after startParameterSelect returns normally, so an exception leaves the operation
            // started without a success being recorded.
            Operation op = OperationManager.getOperation(CFRImpl.class.getName(),
                    "Datalogger ::Creating Param select screen",
                    "Datalogger ::Start Param Select");
            op.start();
            LOG.trace("User wants to start parameter select.");
            cfrImpl.startParameterSelect();
            op.succeed();
        }
    }
}
