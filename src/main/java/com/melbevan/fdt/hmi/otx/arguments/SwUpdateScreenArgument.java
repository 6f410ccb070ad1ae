/*
 * Holds the input and output module lists of a software-update screen, taken by position from the
 * Argument array instead of by key. Each construction registers the new object as a static
 * instance, so the most recently built one stays reachable through getInstance until clearInstance
 * resets it to null. The three static accessors are synchronized on the class, and both getters
 * log the list size at debug level before returning.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwUpdateScreenArgument extends HmiScreenArguments
{
    private static final Logger LOG = LoggerFactory.getLogger(SwUpdateScreenArgument.class);
    @JsonProperty("MODULES_INPUT")
    private ListWrapper<String> swUpdateInput;
    @JsonProperty("MODULES_OUTPUT")
    private ListWrapper<String> swUpdateOutput;
    /**
     * Shared by every object of this class; only the synchronized static accessors below read or
     * write it.
     */
    private static SwUpdateScreenArgument instance = null;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SwUpdateScreenArgument(boolean etis, Argument[] args)
    {
        super(etis);
        // With null or empty args both lists stay null, and the getters return null.
        if (args != null && args.length > 0)
        {
            // The first argument's value must be a ListVariable. Only the cast to ListWrapper is
            // checked at runtime, not the String element type.
            ListVariable inputObj = (ListVariable) args[0].getValue();
            swUpdateInput = (ListWrapper<String>) inputObj.getValue();

            // With a single argument the output list stays null.
            if (args.length > 1)
            {
                ListVariable outputObj = (ListVariable) args[1].getValue();
                swUpdateOutput = (ListWrapper<String>) outputObj.getValue();
            }
        }
        // Runs after both lists are set, so getInstance never sees a half-filled object from this
        // constructor; a later construction replaces it.
        setInstance(this);
    }

    private synchronized static void setInstance(SwUpdateScreenArgument inst)
    {
        instance = inst;
    }

    public synchronized static SwUpdateScreenArgument getInstance()
    {
        return instance;
    }

    public synchronized static void clearInstance()
    {
        instance = null;
    }

    public ListWrapper<String> getSwUpdateInput()
    {
        // Logs the word null when the list is absent, so a missing list and an empty one (size 0)
        // can be told apart in the log.
        LOG.debug("SwUpdate input size :: " + (swUpdateInput != null ? swUpdateInput.size() : null));
        return swUpdateInput;
    }

    public ListWrapper<String> getSwUpdateOutput()
    {
        LOG.debug("SwUpdate output size :: " + (swUpdateOutput != null ? swUpdateOutput.size() : null));
        return swUpdateOutput;
    }

}
