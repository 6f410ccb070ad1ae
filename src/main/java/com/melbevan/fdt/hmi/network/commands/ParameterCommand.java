/*
 * Command that stores a String and an Integer when it is built and, when executed, passes both
 * unchanged to the receiver's parameter method, returning null. Only the constructor sets the
 * fields, so one instance always sends the same pair.
 */
package com.melbevan.fdt.hmi.network.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterCommand extends AbstractCommand<ParameterCommandReceiver, Void, RuntimeException>
{	
	private static final transient Logger LOG = LoggerFactory.getLogger(ParameterCommand.class);
	private String passStringParam;
	private Integer passIntegerParam;

        /**
         * Neither value is checked here, so a null reaches the receiver as given.
         */
        public ParameterCommand(String passStringParam, Integer passIntegerParam)
	{
            this.passStringParam = passStringParam;
            this.passIntegerParam = passIntegerParam;
	}

        public Void execute(ParameterCommandReceiver exitCommandReceiver)
        {
            exitCommandReceiver.parameter(passStringParam, passIntegerParam);
            return null;
        }
}
