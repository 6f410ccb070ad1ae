/*
 * Holds a title, a graphic id and a text string for a combined graphics-and-text screen. The
 * argument constructor fills them by key, reading the graphic through the graphics-specific
 * lookup. The parent receives only the etis flag, not the array.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphicsAndTextArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(GraphicsAndTextArguments.class);

    @JsonProperty("TITLE")
    private String title = null;

    @JsonProperty("GRAPHIC_ID")
    private String graphicId = null;

    @JsonProperty("TEXT")
    private String text = null;

    public String getTitle()
    {
        return title;
    }

    public String getGraphicId()
    {
        return graphicId;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Leaves all three fields null and passes false for etis. Jackson can instantiate through a
     * no-argument constructor such as this one.
     */
    public GraphicsAndTextArguments()
    {
        super(false);
    }

    public GraphicsAndTextArguments(boolean etis, Argument...args)
    {
        super(etis);
        this.title = getStringArgument("TITLE", args);
        this.graphicId = getGraphicsArgument("GRAPHIC_ID", args);
        this.text = getStringArgument("TEXT", args);
    }
}
