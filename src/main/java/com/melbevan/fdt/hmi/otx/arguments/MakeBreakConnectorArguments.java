/*
 * Holds the arguments for a connector make-or-break screen: a flag read under MAKE, connector data
 * under CONNECTOR_DEFINITION and a free-form text list. The argument constructor fills them by key
 * and passes only etis to the parent. The no-argument constructor leaves all three fields null.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakeBreakConnectorArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(MakeBreakConnectorArguments.class);

    /**
     * This is a boxed Boolean taken from the MAKE key. It may be null, so check it before
     * unboxing.
     */
    @JsonProperty("MAKE")
    private Boolean bMakeOrBreak = null;

    @JsonProperty("CONNECTOR_DEFINITION")
    private ConnectorData connectorData = null;

    @JsonProperty("FREE_FORM_TEXT")
    private List<TextItem> freeFormText = null;

    public Boolean getbMakeOrBreak()
    {
        return bMakeOrBreak;
    }

    public ConnectorData getConnectorData()
    {
        return connectorData;
    }

    public List<TextItem> getFreeFormText()
    {
        return freeFormText;
    }

    public MakeBreakConnectorArguments()
    {
        super(false);
    }

    public MakeBreakConnectorArguments(boolean etis, Argument... args)
    {
        super(etis);
        this.bMakeOrBreak = getBooleanArgument("MAKE", args);
        // Passes false as a third argument, which none of the other lookups here take.
        this.connectorData = getConnectorArgument("CONNECTOR_DEFINITION", args, false);
        this.freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
    }
}
