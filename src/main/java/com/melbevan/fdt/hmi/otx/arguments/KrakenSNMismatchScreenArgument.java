package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.datatype.Structure;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes positional list arguments, nodes input then, if present, nodes output, and keeps the most
 * recently constructed instance in a static slot.
 */
public class KrakenSNMismatchScreenArgument extends HmiScreenArguments {
	private static final Logger LOG = LoggerFactory.getLogger(KrakenSNMismatchScreenArgument.class);

	@JsonProperty("NODES_INPUT")
	private ListWrapper<Structure> mismatchInput;
	
	@JsonProperty("NODES_OUTPUT")
	private ListWrapper<Structure> mismatchOutput;

	private static KrakenSNMismatchScreenArgument instance = null;

	public KrakenSNMismatchScreenArgument(boolean etis, Argument[] args) {
		super(etis);
		if (args != null && args.length > 0) {
			Object inputObj = args[0].getValue();
			this.mismatchInput = convertToListWrapper(inputObj);
			
			if (args.length > 1) {
				Object outputObj = args[1].getValue();
				this.mismatchOutput = convertToListWrapper(outputObj);
			}
		}
		// Set after args are read, so an instance is registered even when args is null or empty,
		// and only with its lists in place.
		setInstance(this);
	}
	private static synchronized void setInstance(KrakenSNMismatchScreenArgument inst) {
		instance = inst;
	}

	public static synchronized KrakenSNMismatchScreenArgument getInstance() {
		return instance;
	}

	public ListWrapper<Structure> getMismatchInput() {
		// Logs the size before returning; a null size is logged if mismatchInput was never set.
		LOG.debug("User selected module size :: " + (this.mismatchInput != null ? this.mismatchInput.size() : null));
		return this.mismatchInput;
	}

	public ListWrapper<Structure> getMismatchOutput() {
		LOG.debug("User selected module size :: " + (this.mismatchOutput != null ? this.mismatchOutput.size() : null));
		return this.mismatchOutput;
	}

	/**
	 * Accepts a List or ListWrapper, bare or inside a GuardedValue; a ListWrapper is returned as
	 * is, a List is wrapped, and anything else, null included, throws IllegalArgumentException.
	 */
	public ListWrapper<Structure> convertToListWrapper(Object obj) {
		if (obj instanceof GuardedValue) {
			Object value = ((GuardedValue) obj).getValue();

			if (value instanceof ListWrapper) {
				return (ListWrapper<Structure>) value;
			} else if (value instanceof List) 
			{
				return new ListWrapper<Structure>(
						(List<Structure>) value);
			}
		} else if (obj instanceof ListWrapper) {
			return (ListWrapper<Structure>) obj;
		} else if (obj instanceof List) {
			return new ListWrapper<Structure>(
					(List<Structure>) obj);
		}

		throw new IllegalArgumentException("Unsupported argument type: "
				+ (obj != null ? obj.getClass() : "null"));
	}
}
