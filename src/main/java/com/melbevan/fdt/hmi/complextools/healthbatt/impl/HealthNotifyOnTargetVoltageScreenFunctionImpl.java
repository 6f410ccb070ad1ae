/*
 * Tags the application's array data with the VOLTAGE action and passes it to the screen through
 * the argument held since construction. Each call reads the current array data, sets its action
 * id, stores it in the argument's guarded value and returns the incoming arguments untouched.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt.impl;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.HealthHmiApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class which stores the array data with the VOLTAGE action in the
 * screen argument.
 */
public class HealthNotifyOnTargetVoltageScreenFunctionImpl{

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthNotifyOnTargetVoltageScreenFunctionImpl.class);

    private static final String JS_FUNCTION_NAME = "__notifyOnTargetVoltageAction";
    private final HealthHmiApplication healthHmiWebApplication;
    private final Screen screen;
    /**
     * The guarded value of this argument is overwritten with the array data on every call.
     */
    private Argument argument;

    /**
     * Creates the function and initializes its parameters.
     * 
     * @param hmiWebApplication
     * @param screen
     * @param arguments
     */
    public HealthNotifyOnTargetVoltageScreenFunctionImpl(HealthHmiApplication hmiWebApplication, Screen screen, Argument arguments){
        this.healthHmiWebApplication = hmiWebApplication;
        this.screen = screen;
        this.argument = arguments;
    }

    public Object function (Object[] arguments){
        LOG.info("inside notify on target voltage screen function impl");

        // This name serves only the log lines; the value is routed by the argument, not by the
        // name.
        String variableName = "USER_ACTION";
        String value = "VOLTAGE";
        
        LOG.debug("Updating Variable: {}/{}/{}", screen.getName(), variableName, value);
        GuardedValue<?> testVariable = argument.getValue();
        AllArrays allArrays = healthHmiWebApplication.getAllArrayData();
        // Setting the action id before storing means the stored data already carries VOLTAGE when
        // it is read.
        allArrays.setActionId(value);
        testVariable.setValue(allArrays);
        LOG.debug("Variable \"{}\" updated.", variableName);

        return arguments;
    }

}
