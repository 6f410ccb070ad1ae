/*
 * Holds what the key state manager popup shows: after the base constructor reads the application
 * tag, the constructor fills the title, free-form text, graphic URI, info link, button name and
 * auto-acknowledge flag from arguments named like their JSON properties. Getters and toJson expose
 * the values.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

/**
 * Hookup Arguments class for the Key state manager Popup screen.
 */
public class KeyStateManagerPopupHookupArguments extends HookupScreenArguments {

    @JsonProperty( "TITLE" )
    private String title = null;

    @JsonProperty( "FREE_FORM_TEXT" )
    private List<TextItem> freeFormText = null;

    @JsonProperty( "GRAPHIC_ID" )
    private String graphicId = null;

    @JsonProperty( "INFO_LINK" )
    private String infoLink = null;
    
    /**
     * Text for the popup's button, serialized as BUTTON_NAME.
     */
    @JsonProperty( "BUTTON_NAME" )
    private String keyStatetxtbtnNme = null;
    
    /**
     * Kept as a Boolean, so null marks a missing or non-Boolean argument, separately from an
     * explicit false.
     */
    @JsonProperty( "AUTO_ACKNOWLEDGE" )
    private Boolean autoAcknowledge = null;

    public String getKeyStatetxtbtnNme() {
		return keyStatetxtbtnNme;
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
    
    public Boolean getAutoAcknowledge() {
		return autoAcknowledge;
	}

    /**
     * Calls the base constructor with an empty array, so every field, including the application
     * tag, stays null.
     */
    public KeyStateManagerPopupHookupArguments() {
        super();
    }

    /**
     * Create an instance of the KeyStateManagerPopupHookupArguments from a list of Argument objects.
     * 
     * @param args the argument list.
     */
    public KeyStateManagerPopupHookupArguments(Argument... args) {
        super(args);
        
        title = getStringArgument("TITLE", args);
        freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
        // Resolved through the command invoker into a resource URI string when one is available;
        // otherwise the raw file name or null.
        graphicId = getGraphicsArgument("GRAPHIC_ID", args);
        infoLink = getStringArgument("INFO_LINK", args);
        
        keyStatetxtbtnNme = getStringArgument("BUTTON_NAME", args);
        
        // Assigned without mapping null to false, unlike DISABLE_CONTINUE in the general
        // arguments.
        autoAcknowledge = getBooleanArgument("AUTO_ACKNOWLEDGE", args);

    }
}
