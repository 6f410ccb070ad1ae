/*
 * Base for the screen argument holders: a subclass constructor calls super(args) first, which
 * reads the __APPLICATION_TAG__ entry, then uses the protected typed lookups to read its own
 * entries by category name. Every lookup goes through getArgument and returns null when the entry
 * is absent or, for the string, integer and boolean lookups, of another type. getGraphicsArgument
 * also turns a file name into a resource URI through the command invoker, with up to three tries.
 * toJson writes the Jackson-annotated fields of the concrete subclass as pretty-printed JSON.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.command.RequestResource;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.resource.exception.ResourceException;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements method to extract Hookup screen arguments.
 */
public abstract class HookupScreenArguments {
    
    private final static transient Logger LOG = LoggerFactory.getLogger(HookupScreenArguments.class);

	@JsonProperty("__APPLICATION_TAG__")
    private String applicationTag = null;
	
	public String getApplicationTag() {
        return applicationTag;
    }

    /**
     * Create an instance of the HookupScreenArguments from a list of Argument objects.
     * 
     * @param args the argument list.
     */
    public HookupScreenArguments( Argument... args ) {
        // With an empty array, as passed by a subclass's no-argument super(), the tag stays null.
        applicationTag = getStringArgument( "__APPLICATION_TAG__", args );
    }

    /**
     * Returns the value only when it is a String, so a number stored under the name yields null
     * rather than its text.
     */
    protected String getStringArgument( String name, Argument arguments[] ) {
        String stringValue = null;
        final Argument arg = getArgument( name, arguments );
        if ( arg != null ) {
	        final Object value = arg.getValue().getValue();
	        if ( value instanceof String ) {
	            stringValue = (String) value;
	        }
        }
        return stringValue;
    }

    @SuppressWarnings( "unchecked" )
    protected List<TextItem> getTextItemListArgument( String name, Argument arguments[] ) {
        List<TextItem> textItemList = null;
        final Argument arg = getArgument( name, arguments );
        if ( arg != null ) {
	        // No type check here: the stored value is cast to ListWrapper, and its items are
	        // copied into a new ArrayList, so the returned list does not share the wrapper.
	        final ListWrapper<TextItem> textItemListWrapper = (ListWrapper<TextItem>) arg.getValue().getValue();
	        textItemList = new ArrayList<TextItem>( textItemListWrapper );
        }
        return textItemList;
    }

    protected Integer getIntegerArgument( String name, Argument arguments[] ) {
        Integer integerValue = null;
        final Argument arg = getArgument( name, arguments );
        if ( arg != null ) {
        	final Object value = arg.getValue().getValue(); 
        	if ( value instanceof Integer ) {
        		integerValue = (Integer) value;
	        }
        }
        return integerValue;
    }

    protected Boolean getBooleanArgument( String name, Argument arguments[] ) {
        Boolean booleanValue = null;
        final Argument arg = getArgument( name, arguments );
        if ( arg != null ) {
	        final Object value = arg.getValue().getValue();
	        if ( value instanceof Boolean ) {
	            booleanValue = (Boolean) value;
	        }
        }
        return booleanValue;
    }

    /**
     * Returns null when no string argument exists; otherwise the raw file name if no command
     * invoker is available, or else the requested resource URI or the failure marker.
     */
    protected String getGraphicsArgument( String name, Argument arguments[] ) {
        String uriString = null;
        final String graphicsFileName = getStringArgument( name, arguments );
        if ( graphicsFileName != null ) {
        	uriString = graphicsFileName;
        	ResourceType resourceType = ResourceType.GRAPHIC;
        	
        	// Extract the image ID and suffix from the graphics file name.
        	String graphicsId = graphicsFileName;
        	// Only a dot after the first character splits the name: "pump.JPG" gives ID "pump"
        	// and, matched case-insensitively, type GRAPHIC_JPG; "logo.png" gives "logo" with
        	// GRAPHIC; ".hidden" has dotIndex 0 and is used whole as the ID.
        	final int dotIndex = graphicsFileName.lastIndexOf( '.' );
        	if ( dotIndex > 0 ) {
        		graphicsId = graphicsFileName.substring( 0, dotIndex );
        		final String suffix = graphicsFileName.substring( dotIndex + 1 );
        		if ( suffix.equalsIgnoreCase( "jpg" ) ) {
        			resourceType = ResourceType.GRAPHIC_JPG;
        		}
        	}

            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if ( commandInvoker != null ) {
            	uriString = getImageResource( graphicsId, commandInvoker, resourceType );
            }
        }
        return uriString;
    }

    /**
     * Get the "image" resource with the supplied image ID.
     * This method will make up to 3 attempts in the event of failure.
     * 
     * @param graphicsId the image ID.
     * @param commandInvoker the command invoker.
     * @param resourceType the resource type.
     * @return the result or "Image_Request_Failed" in case of failure.
     */
    private String getImageResource( String graphicsId, CommandInvoker commandInvoker, ResourceType resourceType ) {
        String uriString = null;
        // retry takes 0, 1 and 2, so there are three requests at most; a success breaks out, while
        // each failure logs and sets the marker, which is what remains after the third failure.
        for ( int retry = 0; retry <= 2; ++retry ) {
	        try {
	        	LOG.info( "Requesting image resource \"{}\"", graphicsId );
				URI uri = commandInvoker.invoke( new RequestResource( new ResourceKey( resourceType, graphicsId ) ) );
	            uriString = uri.toString();
	            break;
			}
	        catch ( CommandInvokerException | ResourceException e ) {
				LOG.error( "Failed to request image resource!", e );
				uriString = "Image_Request_Failed";
			}
        }
		return uriString;
    }
    
    /**
     * Scans the whole array without stopping, so with duplicate categories the last match wins; no
     * match returns null.
     */
    protected Argument getArgument( String name, Argument arguments[] ) {
    	Argument foundArg = null;
        for ( Argument arg : arguments ) {
            if ( arg.getCategory().equals( name ) ) {
            	foundArg = arg;
            }
        }
        return foundArg;
    }
    
    public String toJson() {
    	String jsonString = null;
    	final ObjectMapper mapper = new ObjectMapper();
    	final JsonFactory jf = new JsonFactory();
        try {
			final StringWriter sw = new StringWriter();
	        final JsonGenerator jg = jf.createGenerator( sw );
	        // Pretty printing is set on this generator only, so the output is indented without
	        // configuring the mapper.
	        jg.useDefaultPrettyPrinter();
			mapper.writeValue( jg, this );
			jsonString = sw.toString();
		}
        catch ( IOException e ) {
			LOG.error( "toJson failed", e );
		}
    	return jsonString;
    }
}
