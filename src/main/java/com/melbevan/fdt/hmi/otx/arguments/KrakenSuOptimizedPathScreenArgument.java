/*
 * Turns a positional argument array into a module list, an update-sequence map, a total time and a
 * user action, and keeps the latest instance in a static field. args[0] goes through
 * convertToListWrapper. args[1] to args[3] are cast in place, each only when the array reaches
 * that index. The synchronized static methods set, read and clear the shared instance under the
 * class lock.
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

public class KrakenSuOptimizedPathScreenArgument extends HmiScreenArguments {
	private static final Logger LOG = LoggerFactory
			.getLogger(KrakenSuOptimizedPathScreenArgument.class);

	@JsonProperty("MODULES_INPUT")
	private ListWrapper<Structure> moduleInput;

	@JsonProperty("UPDATE_SEQUENCES")
	private MapWrapper<Integer, List<String>> updateSequences;

	@JsonProperty("TOTAL_TIME")
	private IntegerVariable totalTime;

	@JsonProperty("USER_ACTION")
	private ReturnValueTypeVariable userAction;

	private static KrakenSuOptimizedPathScreenArgument instance = null;

	public KrakenSuOptimizedPathScreenArgument(boolean etis, Argument[] args) {
		super(etis);
		// A null or empty array skips all reads, so every field stays null. With two entries, only
		// moduleInput and updateSequences are set.
		if (args != null && args.length > 0) {
			LOG.debug("Arguments length :: " + args.length);
			ListVariable inputObj = (ListVariable) args[0].getValue();
			this.moduleInput = convertToListWrapper(inputObj);

			if (args.length > 1) {
				MapVariable updateSequencesObj = (MapVariable) args[1]
						.getValue();
				// The inner value is cast without checking its type arguments. Mismatched keys or
				// lists surface only later, as ClassCastException where they are read.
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
		// Done after args are read, so a null or empty args array still replaces the stored
		// instance.
		setInstance(this);
	}

	private static synchronized void setInstance(
			KrakenSuOptimizedPathScreenArgument inst) {
		instance = inst;
	}

	/**
	 * setInstance and this method lock the same class monitor. A caller that gets an instance
	 * therefore also sees the fields its constructor assigned before registering it.
	 */
	public static synchronized KrakenSuOptimizedPathScreenArgument getInstance() {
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
	 * Unwraps one GuardedValue level, then returns a ListWrapper as it is or wraps a List in a new
	 * ListWrapper. T is unchecked and set by the caller's target type, which here is Structure.
	 * For example, a GuardedValue holding an ArrayList yields a new ListWrapper built from that
	 * list, while null yields IllegalArgumentException with "null" in its message.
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
