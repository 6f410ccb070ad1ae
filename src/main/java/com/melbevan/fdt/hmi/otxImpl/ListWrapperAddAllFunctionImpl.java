/*
 * Appends a JSON array of strings to the list held in a screen variable. Arguments 1 to 4 give the
 * screen id, the variable type, the variable name and the JSON text. Only the type STRING is
 * handled; any other type is just logged. Parse errors are logged, and the call always returns
 * null.
 */
package com.melbevan.fdt.hmi.otxImpl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.hmi.otx.OtxHmiWebApplication;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListWrapperAddAllFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(ListWrapperAddAllFunctionImpl.class);
    private OtxHmiWebApplication otxHmiWebApplication;

    public ListWrapperAddAllFunctionImpl(OtxHmiWebApplication otxHmiWebApplication)
    {
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    @SuppressWarnings("UnusedReturnValue")
    public Object function(Object[] arguments)
    {
        String screenId = (String) arguments[1];
        String variableType = (String) arguments[2];
        String variableName = (String) arguments[3];
        String collectionJson = (String) arguments[4];

        // The match is exact and case-sensitive, so a type of string takes the unsupported branch.
        if (variableType.equals("STRING"))
        {
            ObjectMapper mapper = new ObjectMapper();
            try
            {
                TypeFactory typeFactory = mapper.getTypeFactory();
                // For example, the text ["a","b"] becomes a two-element list of a and b. Text that
                // isn't a JSON array of strings throws a Jackson exception, which is an
                // IOException and lands in the catch below.
                @SuppressWarnings("unchecked")
                List<String> collection = (List<String>) mapper.readValue(collectionJson,
                        typeFactory.constructCollectionType(List.class, String.class));

                @SuppressWarnings("unchecked")
                GuardedValue<ListWrapper<String>> stringListVariable = (GuardedValue<ListWrapper<String>>) otxHmiWebApplication
                        .getVariable(screenId, variableName);

                // A missing variable or a null list means the parsed strings are dropped without
                // any log entry.
                if (stringListVariable != null)
                {
                    ListWrapper<String> stringListWrapper = stringListVariable.getValue();
                    if (stringListWrapper != null)
                    {
                        // Mutates the list inside the variable in place; no new value is set on
                        // the GuardedValue.
                        stringListWrapper.addAll(collection);
                    }
                }

            } catch (IOException e)
            {
                LOG.error("{} failed", "ListWrapperAddAllFunctionImpl ",  e);
            }
        } else
        {
            LOG.info("Unsupported variable type: " + variableType);
        }
        return null;
    }
}
