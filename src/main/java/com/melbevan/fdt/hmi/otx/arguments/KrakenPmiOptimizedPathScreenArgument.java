/*
 * Unpacks four positional screen arguments (a module list, a map of update sequences, a total time
 * and a user action) and publishes the newest instance in a static slot. The constructor reads
 * args[0] through convertToListWrapper and casts the later entries directly, setting each one only
 * if the array is long enough. getInstance returns whatever the last constructor that finished
 * stored, until clearInstance resets it to null. All three static accessors share the class lock.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.datatype.Structure;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.ReturnValueTypeVariable;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KrakenPmiOptimizedPathScreenArgument extends HmiScreenArguments {
	private static final Logger LOG = LoggerFactory
			.getLogger(KrakenPmiOptimizedPathScreenArgument.class);

	@JsonProperty("MODULES_INPUT")
	private ListWrapper<Structure> moduleInput;

	@JsonProperty("UPDATE_SEQUENCES")
	private MapWrapper<Integer, List<String>> updateSequences;

	@JsonProperty("TOTAL_TIME")
	private IntegerVariable totalTime;

	@JsonProperty("USER_ACTION")
	private ReturnValueTypeVariable userAction;

	private static KrakenPmiOptimizedPathScreenArgument instance = null;

	public KrakenPmiOptimizedPathScreenArgument(boolean etis, Argument[] args) {
		super(etis);
		// With three entries, moduleInput, updateSequences and totalTime are set and userAction
		// stays null. Entries past the fourth are ignored.
		if (args != null && args.length > 0) {
			LOG.debug("Arguments length :: " + args.length);
			// A value that is not a ListVariable throws ClassCastException here. setInstance is
			// then never reached, so the previous instance stays registered.
			ListVariable inputObj = (ListVariable) args[0].getValue();
			this.moduleInput = convertToListWrapper(inputObj);

			if (args.length > 1) {
				MapVariable updateSequencesObj = (MapVariable) args[1]
						.getValue();
				// This is an unchecked cast. Java erases type arguments, so a map with other key
				// or element types passes here and fails only where an element is used.
				this.updateSequences = (MapWrapper<Integer, List<String>>) updateSequencesObj
						.getValue();
			}

			if (args.length > 2) {
				this.totalTime = (IntegerVariable) args[2].getValue();
			}

			if (args.length > 3) {
				this.userAction = (ReturnValueTypeVariable) args[3].getValue();
			}
		}
		// Registered after args are read, so even a null or empty args array replaces the
		// previous instance.
		setInstance(this);
	}

	private static synchronized void setInstance(
			KrakenPmiOptimizedPathScreenArgument inst) {
		instance = inst;
	}

	public static synchronized KrakenPmiOptimizedPathScreenArgument getInstance() {
		return instance;
	}

	public static synchronized void clearInstance() {
		instance = null;
	}

	public ListWrapper<Structure> getmoduleInput() {
		return this.moduleInput;
	}

	public MapWrapper<Integer, List<String>> getUpdateSequences() {
		return this.updateSequences;
	}

	public IntegerVariable getTotalTime() {
		return this.totalTime;
	}

	public ReturnValueTypeVariable getUserAction() {
		return this.userAction;
	}

	/**
	 * Accepts a GuardedValue holding a ListWrapper or a List, a bare ListWrapper, or a bare List;
	 * a List is wrapped in a new ListWrapper. Anything else, including null or a GuardedValue
	 * holding some other value, ends in IllegalArgumentException, whose message names the outer
	 * object's class.
	 */
	public <T> ListWrapper<T> convertToListWrapper(Object obj) {
		if (obj instanceof GuardedValue) {
			Object value = ((GuardedValue) obj).getValue();

			if (value instanceof ListWrapper) {
				return (ListWrapper<T>) value;
			} else if (value instanceof List) {
				return new ListWrapper<>((List<T>) value);
			}
		} else if (obj instanceof ListWrapper) {
			return (ListWrapper<T>) obj;
		} else if (obj instanceof List) {
			return new ListWrapper<>((List<T>) obj);
		}

		throw new IllegalArgumentException("Unsupported argument type: "
				+ (obj != null ? obj.getClass() : "null"));
	}
}
