/*
 * Holds what a general hookup screen shows, read by name from a screen's Argument array through
 * the base-class lookups and exposed through getters and, under the JSON property names, through
 * toJson. The no-argument constructor leaves every field at its default, while the array
 * constructor fills each one from its matching argument.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * Hookup Arguments class for the General hookup screen.
 */
public class GeneralHookupArguments extends HookupScreenArguments {

    @JsonProperty( "TITLE" )
    private String title = null;

    @JsonProperty( "FREE_FORM_TEXT" )
    private List<TextItem> freeFormText = null;

    @JsonProperty( "GRAPHIC_ID" )
    private String graphicId = null;

    @JsonProperty( "INFO_LINK" )
    private String infoLink = null;
    
    /**
     * Serialized as DISABLE_CONTINUE but read back through getHideContinueButton; false unless the
     * argument holds Boolean true.
     */
    @JsonProperty( "DISABLE_CONTINUE" )
    private boolean bHideContinueButton = false;

    public boolean getHideContinueButton() {
		return bHideContinueButton;
	}

	public String getTitle() {
        return title;
    }
    
    public List<TextItem> getFreeFormText() {
        return freeFormText;
    }

	public String getGraphicId() {
        return graphicId;
    }

    public String getInfoLink() {
        return infoLink;
    }

    /**
     * Runs the base constructor with an empty array, so the application tag and all fields here
     * stay null and the hide flag stays false.
     */
    public GeneralHookupArguments() {
        super();
    }

    /**
     * Create an instance of the GeneralHookupArguments from a list of Argument objects.
     * 
     * @param args the argument list.
     */
    public GeneralHookupArguments(Argument... args) {
        super(args);
        
        // Each lookup yields null for a missing or wrongly typed argument; only the
        // DISABLE_CONTINUE flag below is mapped so that null becomes false.
        title = getStringArgument("TITLE", args);
        freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
        // Holds the resolved resource URI string, or the raw file name or failure marker, not
        // necessarily the name that was passed in.
        graphicId = getGraphicsArgument("GRAPHIC_ID", args);
        infoLink = getStringArgument("INFO_LINK", args);
        
        // JSON/pattern search:  "DISABLE_CONTINUE"
        bHideContinueButton = Boolean.TRUE.equals(getBooleanArgument("DISABLE_CONTINUE", args));
    }
}
