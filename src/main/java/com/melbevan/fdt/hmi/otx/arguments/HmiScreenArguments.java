/*
 * Provides the shared base for screen argument classes: typed getters that find an Argument by
 * category in an array and unwrap its value, plus conversion of authored units into the user's
 * preferred units. Display parameters enter through getDisplayParameters(String, Argument[]),
 * which records the authored copy; updateDisplayParametersToUserUnits later converts that copy
 * into the serialized displayParameters field, using command-invoker calls for the available unit
 * groups and the user's preferences. Text items with %q( ) quantity markup are rewritten in the
 * user's units the same way. Graphics and connector getters build either local-server URLs, when
 * the etis flag is set, or resource URIs and service content URLs chosen by the system environment
 * property. toJson serializes the whole object.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.Measurement;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.OSCPid;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.UnitDefinition;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.ConnectorRef;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.ConnectorWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.DisplayParameterValues;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.IndictComponentDeclaration;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.IndictmentType;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.MeasurementSide;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.ProbeType;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.SignalInjectionParameterTypeValues;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.SignalInjectionParameterTypeVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TSBDeclaration;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.apps.otx.utils.types.vehicleid.DtcWrapper;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.util.ValidationUtils;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.command.RequestResource;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.server.command.GetServerPort;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.ui.model.ScreenArguments;
import com.melbevan.otx.services.unit.UnitGroup;
import com.melbevan.otx.services.unit.UnitsAndGroups;
import com.melbevan.otx.services.unit.command.GetAvailableUnitsAndGroups;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.service.vehicle.flash.AssemblySoftware;
import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.measure.Quantity;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.Quantities;

/**
 * Abstract base class for screen argument classes.
 */
public abstract class HmiScreenArguments implements ScreenArguments {
    private static final Logger LOG = LoggerFactory.getLogger(HmiScreenArguments.class);
    /**
     * Base addresses for service content; the QA system environment selects the stage variants and
     * any other value selects the production ones.
     */
    private static final String URLROOT = "https://www.servicecontent.example/content/";
    private static final String STAGE_URLROOT = "https://stage.servicecontent.example/content/";
    /**
     * Connector face page prefixes, ending in '?' so that getConnectorArgument can append the
     * query parameters directly.
     */
    private static final String PROD_CONNECTOR_FACE = "https://www.servicecontent.example/content/PublicationRuntimeRefreshPTS/Wiring/face/?";
    private static final String QA_CONNECTOR_FACE = "https://stage.servicecontent.example/content/PublicationRuntimeRefreshPTS/Wiring/face/?";
    /**
     * SVG lookup prefixes built from the roots above; getUrlConnector chooses between them.
     */
    private static final String PROD_URLCONNECTOR = URLROOT + "PublicationRuntimeRefreshPTS/wiring/svg_lookup?";
    private static final String QA_URLCONNECTOR = STAGE_URLROOT + "PublicationRuntimeRefreshPTS/wiring/svg_lookup?";
    /**
     * Connector location page prefixes; getConnectorLocationUrl chooses between them.
     */
    private static final String PROD_URLCONNECTORLOCATION = URLROOT + "PublicationRuntimeRefreshPTS/Wiring/page/?";
    private static final String QA_URLCONNECTORLOCATION = STAGE_URLROOT + "PublicationRuntimeRefreshPTS/Wiring/page/?";
    
    /**
     * Resolved once, when the class loads, from the HOST system property; getEtisGraphicsArgument
     * appends the server port and the graphic path to it.
     */
    private static final String HTTP_PRELINK = String.format("http://%s:", SystemProperties.getProperty(SystemPropertyType.HOST));

    /**
     * Serialized under this name by toJson; holds the values shown on screen, which may already be
     * converted to the user's units.
     */
    @JsonProperty("DISPLAY_PARAMETERS")
    protected DisplayParameterValues displayParameters;
    /**
     * Authored display parameters as last read by getDisplayParameters(String, Argument[]); kept
     * unconverted so that each conversion starts again from the authored units.
     */
    private DisplayParameterValues originalDisplayParameters;
    /**
     * Opening markup for an inline quantity in text items, such as %q(2.5 U); the quantity runs up
     * to the next CLOSE_BRACKET_TAG.
     */
    private static final String QUANTITY_TAG = "%q(";
    private static final char CLOSE_BRACKET_TAG = ')';
    /**
     * Chooses the local-server graphic URL path over resource requests in getGraphicsArgument and
     * constructConnectorFromImageId.
     */
    private final boolean etis;

    /**
     * Constructor.
     * 
     * @param etis use ETIS specific runtime?
     */
    protected HmiScreenArguments(boolean etis) {
        this.etis = etis;
    }

    /**
     * Gets string argument for specified key.
     * 
     * @param name key.
     * @return string value.
     */
    protected String getStringArgument(String name, Argument[] arguments) {
        // Stays null when the argument is missing or its value is not a String.
        String stringValue = null;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            // The argument's value is itself a wrapper; the inner getValue() holds the typed
            // payload that the instanceof check tests.
            Object value = arg.getValue().getValue();

            if (value instanceof String) {
                stringValue = (String) value;
            }
        }
        return stringValue;
    }
    
    /**
     * Converts display parameters for temperature and pressure values from the authored
     * units to the user's preferred units.
     * @param displayParameters the display parameters to convert
     * @return the display parameters for use
     */
    public DisplayParameterValues convertDisplayParameterstoUserUnits(DisplayParameterValues displayParameters) {
        // A null input falls through to the final return and comes back as null.
        if (displayParameters != null) {  
            // All four values are converted with the same source and target unit, so limits and
            // ranges stay comparable after conversion.
            float lowerLimit = displayParameters.getLowerLimit();
            float upperLimit = displayParameters.getUpperLimit();
            float lowerRange = displayParameters.getLowerRange();
            float upperRange = displayParameters.getUpperRange();
            
			Unit userSettingsUnit = null;
			// Without a unit type, or for a unit id containing neither Temperature nor Pressure,
			// the authored parameters are returned unchanged.
			UnitDefinition baseUnit = displayParameters.getUnitType();
			if (baseUnit != null) {
				String baseUnitId = baseUnit.getId();
				
				javax.measure.Unit<?> baseUnitSpecUnit = UnitSpecSystem.getUnit(baseUnitId);
				
				// Groups are matched by substring of the authored unit id; Temperature is tested
				// first, so an id containing both words uses the Temperature group.
				if(baseUnitId.contains("Temperature") || baseUnitId.contains("Pressure")) {

					if (baseUnitId.contains("Temperature")) {
						userSettingsUnit = getUserUnitForGroup("Temperature");
					}
					else if (baseUnitId.contains("Pressure")) {
						userSettingsUnit = getUserUnitForGroup("Pressure");
					}
					
					// Null when preferences could not be read or the user's preferred id is not in
					// the group; the authored values are then returned unchanged.
					if(userSettingsUnit != null) {
						
						
						javax.measure.Unit<?> targetUnitSpecUnit = UnitSpecSystem.getUnit(userSettingsUnit.getID());
						
						// Each value is wrapped as a quantity in the authored unit and converted
						// to the user's unit; for example a limit of 100 in a Celsius unit becomes
						// 212 when the user prefers Fahrenheit. The raw Unit cast lets to() accept
						// the wildcard unit type.
						Quantity<?> currentLowerLimitQuantity = Quantities.getQuantity(lowerLimit, baseUnitSpecUnit);
						Quantity<?> lowerLimitQuantity = currentLowerLimitQuantity.to((javax.measure.Unit) targetUnitSpecUnit);
						float convertedLowerLimit = lowerLimitQuantity.getValue().floatValue();
						
						Quantity<?> currentUpperLimitQuantity = Quantities.getQuantity(upperLimit, baseUnitSpecUnit);
						Quantity<?> upperLimitQuantity = currentUpperLimitQuantity.to((javax.measure.Unit) targetUnitSpecUnit);
						float convertedUpperLimit = upperLimitQuantity.getValue().floatValue();
						
						Quantity<?> currentLowerRangeQuantity = Quantities.getQuantity(lowerRange, baseUnitSpecUnit);
						Quantity<?> lowerRangeQuantity = currentLowerRangeQuantity.to((javax.measure.Unit) targetUnitSpecUnit);
						float convertedLowerRange = lowerRangeQuantity.getValue().floatValue();
						
						Quantity<?> currentUpperRangeQuantity = Quantities.getQuantity(upperRange, baseUnitSpecUnit);
						Quantity<?> upperRangeQuantity = currentUpperRangeQuantity.to((javax.measure.Unit) targetUnitSpecUnit);
						float convertedUpperRange = upperRangeQuantity.getValue().floatValue();
						
						// New unit definition carrying the user's unit display name
						UnitDefinition unitType = new UnitDefinition(displayParameters.getUnitType().getId(), userSettingsUnit.getDisplayName(), (float) 1.0, 
								(float) 0.0, displayParameters.getUnitType().getPhysicalDimensionRef());
						
						// The replacement keeps the authored unit id and physical dimension, shows
						// the user's unit display name and passes the fixed 1.0 and 0.0 arguments.
						// A new object is returned, so the authored parameters passed in are not
						// modified.
						return new DisplayParameterValues(convertedLowerLimit, convertedUpperLimit, convertedLowerRange, convertedUpperRange,
								displayParameters.isDisableLimitColours(), displayParameters.getDisplayType(), 
								displayParameters.getLimitType(), unitType);
												
					}
				}
			}
        }
        
        // Reached for null input, no unit type, an unmatched unit id or no user unit.
        return displayParameters;
    }
    
    /**
     * Returns the user's preferred unit within the named unit group, or null when the group is
     * absent, the preferred id matches no unit in it, or either command fails.
     */
    private Unit getUserUnitForGroup(String targetGroupId) {
		UnitsAndGroups unitsAndGroups;
		Unit targetUserUnit = null;
		try {
			// Both the available unit groups and the user's preferences are fetched on every call;
			// a failure of either command is logged and leaves the result null.
			unitsAndGroups = CommandHelper.getCommandInvoker().invoke(
				new GetAvailableUnitsAndGroups());
			
			UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(
		            new GetUserPreferences());
			UnitTypesSettings unitTypesSettings = userPreferences.getUnitTypesSettings();
	
			for (UnitGroup group : unitsAndGroups.getUnitGroups()) {
				String groupId = group.getId();
				
				// Only the first group whose id equals the target is searched, using the
				// preference stored under that same group id.
				if (targetGroupId.equals(groupId)) {					
					List<Unit> unitList = group.getUnits();
					targetUserUnit = searchUnitsForId(unitList, unitTypesSettings.getUnitPreferences(groupId));
					break;
				}
	    		
	    	}
		} catch (CommandInvokerException | UserServiceException e) {
			LOG.error("Could not get user preferences.", e);
		}
		
		return targetUserUnit;
    }
    
    /**
     * Linear scan returning the first unit whose ID equals unitId, or null; a null unitId simply
     * matches nothing, since it is only the argument of equals.
     */
    private Unit searchUnitsForId(List<Unit> units, String unitId) {
    	Unit foundUnit = null;
    	
    	for (Unit unit : units) {
    		if(unit.getID().equals(unitId)) {
    			foundUnit = unit;
    			break;
    		}
    	}
    	
    	return foundUnit;
    }
    
	/**
	 * Returns the values as shown, possibly converted, as opposed to getOriginalDisplayParameters.
	 */
	public DisplayParameterValues getDisplayParameters() {
		return displayParameters;
	}

	/**
	 * Gets the display parameters associated with the arguments.  These are the unconverted
	 * display parameters. That is, the display parameters with the original units as authored in the XML
	 * @return the unconverted display parameters
	 */
    public DisplayParameterValues getOriginalDisplayParameters() {
        return originalDisplayParameters;
    }

	/**
	 * Replaces the shown values only; the authored copy in originalDisplayParameters is
	 * unaffected.
	 */
	public void setDisplayParameters(DisplayParameterValues displayParameters) {
		this.displayParameters = displayParameters;
	}

	/**
	 * Gets double argument for specified key.
	 * 
	 * @param name key.
	 * @return double value.
	 */
	protected Double getDoubleArgument(String name, Argument[] arguments) {
        // Defaults to 0.0 rather than null when the argument is missing or not a Double, so a
        // caller cannot tell a missing argument from zero.
        Double doubleValue = (double) 0;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof Double) {
                doubleValue = (Double) value;
            }
        }
        return doubleValue;
	}

	/**
	 * Convert the passed in quantity to the user's preferred units.
	 * 
	 * @param unconvertedValue	the current units for the original value.
	 * @param sourceUnitId 		the source units id.
	 * @param preferredUnits 	the preferred units supplied by GetUserPreferences.
	 * 
	 * @return The converted quantity using the preferred units as a string
	 */
    private String convertToPreferredUnits(float unconvertedValue, String sourceUnitId, String preferredUnits) {
    	// Both ids are resolved through the unit spec system; the raw Unit cast lets to() accept
    	// the wildcard unit types.
    	javax.measure.Unit<?> sourceUnit = UnitSpecSystem.getUnit(sourceUnitId);
        javax.measure.Unit<?> targetUnit = UnitSpecSystem.getUnit(preferredUnits);

        Quantity<?> unconvertedQuantity = Quantities.getQuantity(unconvertedValue, sourceUnit);
        Quantity<?> convertedQuantity =  unconvertedQuantity.to((javax.measure.Unit) targetUnit);
        float convertedFloatValue = convertedQuantity.getValue().floatValue();

        // Get the translated text for the preferred unit.
        String translatedUnits = Translator.getMessage("settings.user.units.unit." + preferredUnits);

        // One decimal place, formatted in the default locale, then the translated unit name; for
        // example 2.54 with preferred unit P gives "2.5" followed by the text for key
        // settings.user.units.unit.P.
        return String.format("%.1f %s", convertedFloatValue, translatedUnits);
    }

    /**
     * Convert the passed in quantity to the user's preferred units clearly as string.
     * 
     * @param quantityString the quantity as a string.  Units must be separated from value by space.
     * 
     * @return The converted quantity using the user's preferred units as a string or null if the 
     *         the quantity cannot be converted
     */
    private String convertQuantity(String quantityString) {
    	// Null unless the string splits on single spaces into exactly two parts and the first
    	// parses as a float; "2.5 U" qualifies, while "2.5" or "2.5  U" with two spaces (three
    	// parts) does not.
    	String convertedQuantityString = null;
    	String[] splitStrings = quantityString.split(" ");

    	if (splitStrings.length == 2) {
	        float unconvertedValue;
	        try {
	            unconvertedValue = Float.parseFloat(splitStrings[0]);
	        } catch (NumberFormatException e) {
	            return null;
	        }
	        // The second token is looked up as a unit id in the groups and is also the source unit
	        // id of the conversion.
	        String unitDisplayName = splitStrings[1];
    	
		    try {
				UnitsAndGroups unitsAndGroups = CommandHelper.getCommandInvoker().invoke(
		                new GetAvailableUnitsAndGroups());
				
				UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(
			            new GetUserPreferences());
			
		        // Every group is searched without stopping, so if several groups hold the unit,
		        // the last match decides the preferred unit and the result.
		        for (UnitGroup group : unitsAndGroups.getUnitGroups()) {
		            List<Unit> unitList = group.getUnits();
		            Unit unit = searchUnitsForId(unitList, unitDisplayName);
	 
		            if (unit != null) {
						UnitTypesSettings unitTypesSettings = userPreferences.getUnitTypesSettings();
						// The preferred unit is read under the id of the group that contains the
						// source unit.
						String preferredUnits = unitTypesSettings.getUnitPreferences(group.getId());
				    	convertedQuantityString = convertToPreferredUnits(unconvertedValue, unitDisplayName, preferredUnits);
		            }
		        }
		    } catch (CommandInvokerException | UserServiceException e) {
				LOG.error("Could not get user preferences.", e);
			}
    	}
    	
    	return convertedQuantityString;
    }


	/**
	 * Gets text item list argument for specified key.
	 * 
	 * @param name key.
	 * @return text item list value.
	 */
	protected List<TextItem> getTextItemListArgument(String name, Argument[] arguments) {
		List <TextItem> originalTextItemList;
        String textString;
        
		// The returned list is never null: a missing argument gives an empty list, and each input
		// item contributes exactly one item in the same order.
		List <TextItem> formattedTextItemList = new ArrayList<TextItem>();
        
        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
    		// Unchecked cast; a value that is not a ListWrapper fails here with
    		// ClassCastException.
    		ListWrapper<TextItem> textItemListWrapper = (ListWrapper<TextItem>) arg.getValue().getValue();		        
    		originalTextItemList = new ArrayList<TextItem>(textItemListWrapper);
    					
    		for (TextItem textItem : originalTextItemList) {
    			textString = textItem.getText();
    			
	    		// Only the first %q( markup in each text is processed. The bracket search starts
	    		// at the markup, so a ')' before it is ignored; with no markup, indexOf from -1
	    		// searches the whole string, but the check below still requires both indexes.
	    		int foundQuantityIndex = textString.indexOf(QUANTITY_TAG);
	    		int foundBracketIndex = textString.indexOf(CLOSE_BRACKET_TAG, foundQuantityIndex);
	    		
	    		// are there quantity markups?
	    		if ((foundQuantityIndex != -1) && (foundBracketIndex != -1)) {
	    			// For "Set to %q(2.5 U) now" the markup starts at 7, the tag is 3 long and the
	    			// bracket is at 15, so the quantity is substring(10, 15), which is "2.5 U".
	    			String quantityString = textString.substring(foundQuantityIndex + QUANTITY_TAG.length(),
	    					foundBracketIndex);
	
	    			String convertedQuantityString = convertQuantity(quantityString);
	        		
	    			// If we got a converted quantity.  Create and add a new TextItem to replace the original. 
	    			if (convertedQuantityString != null) {
		    			// Text before the markup, then the converted quantity, then everything
		    			// after the closing bracket, giving "Set to " + converted + " now" in the
		    			// example; the other TextItem fields are copied unchanged.
		    			String convertedTextString = 
		    	    			textString.substring(0, foundQuantityIndex) + convertedQuantityString + 
		    	    			textString.substring(foundBracketIndex + 1);
		    			TextItem convertedTextItem = new TextItem(convertedTextString, textItem.getTextCategory(), 
		    				textItem.getTextType(), textItem.isHeader(), textItem.isNewRow());
	    				formattedTextItemList.add(convertedTextItem);
	    			} else {
						// An unconvertible quantity keeps the original item, markup included.
						formattedTextItemList.add(textItem);
	    			}
	     		} else {
    				formattedTextItemList.add(textItem);
    			}
    		}
        }

        return formattedTextItemList;
	}

	/**
	 * Gets DTC list argument for specified key.
	 * 
	 * @param name key.
	 * @return DTC list value.
	 */
	protected List<DtcWrapper> getDtcListArgument(String name, Argument[] arguments) {
		List<DtcWrapper> dtcListWrapper;
		List<DtcWrapper> dtcList = null;
		
        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
    		// Copied into a new list; null when the argument is missing. Unlike the other list
    		// getters this casts to List rather than ListWrapper.
    		dtcListWrapper = (List<DtcWrapper>) arg.getValue().getValue();		        
    		dtcList = new ArrayList<DtcWrapper>(dtcListWrapper);
        }
        return dtcList;
	}

	/**
	 * Gets Indictment Component list argument for specified key.
	 * 
	 * @param name key.
	 * @return Indictment Component list value.
	 */
	protected List<IndictComponentDeclaration> getIndictmentComponentListArgument(String name, Argument[] arguments) {
		ListWrapper<IndictComponentDeclaration> indictComponentListWrapper;
		List<IndictComponentDeclaration> indictComponentDeclarationList = null;
		
        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
        	// Null when the argument is missing; otherwise the wrapper's entries are copied into a
        	// new ArrayList.
        	indictComponentListWrapper = (ListWrapper<IndictComponentDeclaration>) arg.getValue().getValue();		        
    		indictComponentDeclarationList = new ArrayList<IndictComponentDeclaration>(indictComponentListWrapper);
        }
        return indictComponentDeclarationList;
	}

	/**
	 * Get the Indictment Type argument for the specified key.
	 * 
	 * @param name key.
	 * @return Indictment Type value.
	 */
	protected IndictmentType getIndictmentTypeArgument(String name, Argument[] arguments) {
        // Null when the argument is missing or holds another type.
        IndictmentType indictmentType = null;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof IndictmentType) {
            	indictmentType = (IndictmentType) value;
            }
        }
        return indictmentType;
	}

	/**
	 * Gets integer argument for specified key.
	 * 
	 * @param name key.
	 * @return integer value.
	 */
	protected Long getIntegerArgument(String name, Argument[] arguments) {
        // Integer values are read as Long; null when missing or not a Long.
        Long longIntegerValue = null;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof Long) {
            	longIntegerValue = (Long) value;
            }
        }
        return longIntegerValue;
	}

	/**
	 * Get the TSB Declaration argument for specified key.
	 * 
	 * @param name key.
	 * @return TSB Declaration value.
	 */
	protected TSBDeclaration getTSBDeclarationArgument(String name, Argument[] arguments) {
		// Null when the argument is missing or holds another type.
		TSBDeclaration tsbDeclaration = null;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof TSBDeclaration) {
            	tsbDeclaration = (TSBDeclaration) value;
            }
        }
        return tsbDeclaration;
	}

	/**
	 * Gets boolean argument for specified key.
	 * 
	 * @param name key.
	 * @return boolean value.
	 */
	protected Boolean getBooleanArgument(String name, Argument[] arguments) {
        // Null rather than false when missing, so callers must handle three states.
        Boolean booleanValue = null;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof Boolean) {
            	booleanValue = (Boolean) value;
            }
        }
        return booleanValue;
	}

	/**
	 * Get the graphic argument for the specified key.
	 * 
	 * @param name key.
	 * @return graphic value.
	 */
    protected String getGraphicsArgument(String name, Argument[] arguments) {
        // In etis mode a blank name yields null; otherwise a null name also yields null through
        // getHmiGraphicsArgument.
        final String graphicsFileName = getStringArgument(name, arguments);
        
        if (etis) {
        	return (StringUtils.isNotBlank(graphicsFileName)) ? getEtisGraphicsArgument(graphicsFileName) : null;
        } else {
        	return getHmiGraphicsArgument(graphicsFileName);
        }
    }
    
    /**
     * Requests the named graphic as a resource and returns its URI string, or the file name itself
     * when no invoker is available or the request fails.
     */
    private String getHmiGraphicsArgument(String graphicsFileName) {
        String uriString;
    	if (graphicsFileName != null) {
            uriString = graphicsFileName;
            
            StringBuilder graphicsId = new StringBuilder();
            
            
           
            ResourceType resourceType = ResourceType.GRAPHIC;
            
            // A dot at index 0 is not taken as an extension separator, so ".png" is used whole;
            // "pump.jpg" gives id "pump" with type GRAPHIC_JPG, and any other extension keeps type
            // GRAPHIC.
            final int dotIndex = graphicsFileName.lastIndexOf('.');
            if (dotIndex > 0) {
                graphicsId.append(graphicsFileName.substring(0, dotIndex));
                if ("jpg".equalsIgnoreCase(graphicsFileName.substring(dotIndex + 1))) {
                        resourceType = ResourceType.GRAPHIC_JPG;
                }
            } else {
                graphicsId.append(graphicsFileName);
            }

            // With no invoker the unconverted file name set above is returned.
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                URI uri;
				try {
					LOG.info("Requesting image resource \"{}\"", graphicsId);
					uri = commandInvoker.invoke(
							new RequestResource(new ResourceKey(resourceType, graphicsId.toString())));
		            uriString = uri.toString();
				} catch (CommandInvokerException | ResourceException e) {
					LOG.error("Failed to request image resource!", e);
				}
            }
        } else {
            uriString = null;
        }

        return uriString;
    }

    /**
     * Builds a local-server URL from HTTP_PRELINK, the port returned by GetServerPort, "/graphic/"
     * and the file name with its double quotes removed.
     */
    private String getEtisGraphicsArgument(String graphicsFileName) {
    		int serverPort = CommandHelper.getCommandInvoker().invoke(new GetServerPort());

    		return HTTP_PRELINK + serverPort + "/graphic/" + graphicsFileName.replace("\"", "");
    }

	/**
	 * Gets assembly software list argument for specified key.
	 * 
	 * @param name key.
	 * @return assembly software list value.
	 */
	protected List<AssemblySoftware> getAssemblySoftwareArgument(String name, Argument[] arguments) {
		ListWrapper<AssemblySoftware> assemblySoftwareListWrapper;
		List<AssemblySoftware> assemblySoftwareList = null;
		
        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
        	// Null when the argument is missing; otherwise a copy of the wrapped list.
        	assemblySoftwareListWrapper = (ListWrapper<AssemblySoftware>) arg.getValue().getValue();		        
        	assemblySoftwareList = new ArrayList<AssemblySoftware>(assemblySoftwareListWrapper);
        }
        return assemblySoftwareList;
	}

    /**
     * Gets the connector details from the specified argument key.
     * @param name key.
     * @param buildPinRequestArgs  true if the pin should be added to the SVG connector lookup request
     *
     * @return connector data with the connector face, location and SVG lookup URLs if the connector
     *         is referenced by book code and connector reference, otherwise connector data built from
     *         the connector image id
     */
    protected ConnectorData getConnectorArgument(String name, Argument[] arguments, boolean buildPinRequestArgs) {
        // Stays null when the argument is missing or not a ConnectorWrapper.
        ConnectorData connector = null;

        // Get the argument
        Argument arg = getArgument(name, arguments);
        if (arg != null) {
            Object value = arg.getValue().getValue();
            if (value instanceof ConnectorWrapper) {
                ConnectorWrapper connectorWrapper = (ConnectorWrapper)value;
                ConnectorRef conRef = connectorWrapper.getConnectorRef();
                // Computed before branching, so both paths carry the translated side text.
                String measurementSide = getMeasurementSideText(connectorWrapper);
                String title = connectorWrapper.getTitle();
                
                // Both the connector reference and the book code must be non-blank to use the
                // service content URLs; otherwise the connector is built from its image id.
                if ((conRef == null) || (ValidationUtils.isBlank(conRef.getConnRef()) || (ValidationUtils.isBlank(conRef.getBookCode())))) {
                    connector = constructConnectorFromImageId(connectorWrapper, title);
                    // constructConnectorFromImageId can return null, so the pin and side are set
                    // only on a built connector; the pin comes from conRef even when its other
                    // fields were blank.
                    if ((conRef != null) && (connector != null)) {
                    	connector.setPin(conRef.getPin());
                    }
                    if ((measurementSide != null) && (connector != null)) {
                    	connector.setMeasurementSide(measurementSide);
                    }
                }
                else {
                   
                    String bookCode  = conRef.getBookCode();
                    String connRef =  conRef.getConnRef();
                    String pin = conRef.getPin();
                    // Read once, so the face, location and SVG URLs all point at the same
                    // environment.
                    String systemEnvironment = getSystemEnvironment();
                    StringBuilder uriString = new StringBuilder(getConnectorFaceUrl(systemEnvironment));
                    // Cell index 150 for the connector face,
                    // 151 to get the location URL of connectors
                    uriString.append("cell=150")
                            .append("&item="+connRef)
                            .append("&book="+bookCode)
                            .append("&bookType=svg")
                            .append("&languageCode="+Translator.getLanguageCode()+
                            		Translator.getCountryCode().getThreeCharacterCode())
                            .append("&country="+Translator.getCountryCode().getThreeCharacterCode()); 
                    
                    // Same query as the face URL apart from the cell value, with languageCode
                    // joining the language code and the three-character country code, for example
                    // "en" and "USA" giving "enUSA".
                    StringBuilder connectorLocationUri = new StringBuilder(getConnectorLocationUrl(systemEnvironment));
                    connectorLocationUri.append("cell=151")
                            .append("&item="+connRef)
                            .append("&book="+bookCode)
                            .append("&bookType=svg")
                            .append("&languageCode="+Translator.getLanguageCode()+
                            		Translator.getCountryCode().getThreeCharacterCode())
                            .append("&country="+Translator.getCountryCode().getThreeCharacterCode());
                    
                    // The SVG lookup URL carries the connector and book; the pin is appended as a
                    // red probe parameter only when buildPinRequestArgs is true.
                    StringBuilder svgUriString = new StringBuilder();
                    String probeType = "&redprobe=";
                    String urlConnector = getUrlConnector(systemEnvironment);
                    // build the link for the connector pin request only if we would like to 
                    // show it at the same page as the connector
                    if (buildPinRequestArgs) {
                       	svgUriString.append(urlConnector)
                                .append("conn="+connRef)
                                .append("&book="+bookCode)
                                .append(probeType+pin);
                    }
                    
                    else {
                     	svgUriString.append(urlConnector)
                                .append("conn="+connRef)
                                .append("&book="+bookCode);
                    }
                    
                    // Connector data with the SVG connector graphic
                    connector = new ConnectorData(uriString.toString(), svgUriString.toString(), title, true, connRef, bookCode, 
                    		pin, measurementSide);
                    // The location URL is not a constructor argument, so it is set after
                    // construction.
                    connector.setConnectorLocationUri(connectorLocationUri.toString());
                }
            }
        }

        return connector;
    }
    
    
    
    /**
     * Reads SYSTEM_ENVIRONMENT on each call and passes it through String.format without arguments.
     */
    private String getSystemEnvironment() {
    	LOG.debug("System Environment :"+String.format(SystemProperties.getProperty(SystemPropertyType.SYSTEM_ENVIRONMENT)));
    	return String.format(SystemProperties.getProperty(SystemPropertyType.SYSTEM_ENVIRONMENT));
    }
    
    /**
     * A case-insensitive "QA" selects the stage face URL; any other value selects production.
     */
    private String getConnectorFaceUrl(final String systemEnvironment) {
    	if (systemEnvironment.equalsIgnoreCase("QA"))
    		return QA_CONNECTOR_FACE;
    	else 
    		return PROD_CONNECTOR_FACE;
    }
    
    /**
     * Same environment rule as getConnectorFaceUrl, for the location page prefix.
     */
    private String getConnectorLocationUrl(final String systemEnvironment) {
    	if (systemEnvironment.equalsIgnoreCase("QA"))
    		return QA_URLCONNECTORLOCATION;
    	else 
    		return PROD_URLCONNECTORLOCATION;
    }
    
    
    /**
     * Same environment rule, for the SVG lookup prefix.
     */
    private String getUrlConnector(String systemEnvironment) {
    	if (systemEnvironment.equalsIgnoreCase("QA"))
    		return QA_URLCONNECTOR;
    	else
    		return PROD_URLCONNECTOR;
    }
    
	/**
	 * Returns an empty string, not null, when the side is neither COMPONENT nor HARNESS.
	 */
	private String getMeasurementSideText(ConnectorWrapper connectorWrapper) {
		// Generate measurement side text based on measurementSide setting.
		String measurementSide = "";
		if (connectorWrapper.getMeasurementSide() == MeasurementSide.COMPONENT)  {
			measurementSide = Translator.getMessage("otx.measurement.componentside");
		}
		else if (connectorWrapper.getMeasurementSide() == MeasurementSide.HARNESS)  {
			measurementSide = Translator.getMessage("otx.measurement.harnessside");
		}
		return measurementSide;
	}
    
    /**
     * Constructs a connector to display from an image id.
     * 
     * @param connectorWrapper connector.
     * @param title screen title.
     * @return the connector data, or null if there is no image id or no command invoker
     */
    private ConnectorData constructConnectorFromImageId(ConnectorWrapper connectorWrapper, String title) {
        final String imageId = connectorWrapper.getImageId();
        
        // must reference an image instead
        if (imageId == null) {
            return null;
        }
        
        ConnectorData connector = null;
        
        StringBuilder graphicsId = new StringBuilder();

        ResourceType resourceType = ResourceType.GRAPHIC;

        // Same extension rules as getHmiGraphicsArgument: the text before the last dot is the
        // resource id, and a jpg extension selects GRAPHIC_JPG.
        final int dotIndex = imageId.lastIndexOf('.');
        if (dotIndex > 0) {
            graphicsId.append(imageId.substring(0, dotIndex));
            if ("jpg".equalsIgnoreCase(imageId.substring(dotIndex + 1))) {
                    resourceType = ResourceType.GRAPHIC_JPG;
            }
        } else {
            graphicsId.append(imageId);
        }

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // With no invoker the method returns null.
        if (commandInvoker != null) {
            URI uri;
            try {
                LOG.info("Requesting image resource \"{}\"", graphicsId);
                uri = commandInvoker.invoke(
                        new RequestResource(new ResourceKey(resourceType, graphicsId.toString())));
                String uriString = uri.toString();
                if (etis) {
                    // The file name, with extension, is taken from the last path segment of the
                    // returned URI, because graphicsId had its extension removed.
                    String imageIdWithExtension = uriString.substring(uriString.lastIndexOf('/') + 1);
                    connector = new ConnectorData(
                        getEtisGraphicsArgument(imageIdWithExtension), connectorWrapper.getTitle(), false);
                } else {                           
                    // An SVG URI goes into the second constructor slot and any other into the
                    // first; lower-casing with Locale.US makes the suffix test case-insensitive.
                    if (uriString.toLowerCase(Locale.US).endsWith("svg")) {
                        // SVG images are passed as the SVG URI
                        connector = new ConnectorData(null, uriString, title, false);
                    }
                    else {
                        connector = new ConnectorData(uriString, title, false);
                    }
                }
                
            } catch (CommandInvokerException | ResourceException e) {
                LOG.error("Failed to request image resource!", e);
                // A failed request still yields a connector with an empty image string and the
                // title.
                connector = new ConnectorData("", title, false); 
            }
        }  
    
        return connector;
    }

	/**
	 * Get the specified Display Parameter values.
	 * 
	 * @param name key.
	 * @return Display Parameter values.
	 */
	protected DisplayParameterValues getDisplayParameters(String name, Argument[] args) {
		DisplayParameterValues displayParameterValues = null;
		
		// Get the argument
        Argument arg = getArgument(name, args);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof DisplayParameterValues) {
            	displayParameterValues = (DisplayParameterValues) value;
            }
        }

        // The authored copy is recorded on every call, even when the result is null, replacing any
        // earlier one; updateDisplayParametersToUserUnits converts from this copy, so this getter
        // has to run first.
        originalDisplayParameters = displayParameterValues;
        
        return displayParameterValues;
	}

	/**
	 * Get the Signal Injection Parameter Type Values.
	 * 
	 * @param name key.
	 * @return Signal Injection Parameter Type Values.
	 */
	protected SignalInjectionParameterTypeValues getSignalInjectionParamValues(String name, Argument[] args) {
		// Null when the argument is missing or holds another type.
		SignalInjectionParameterTypeValues signalInjectionParameterValues = null;
        Argument arg = getArgument(name, args);
        if (arg != null)  {
            Object value = arg.getValue().getValue();
            
            if (value instanceof SignalInjectionParameterTypeValues) {
                signalInjectionParameterValues = (SignalInjectionParameterTypeValues) value;
            }
        }
        return signalInjectionParameterValues;
    }

	/**
	 * Get the Signal Injection Parameter Type variable argument.
	 * 
	 * @param name key.
	 * @return Signal Injection Parameter variable value.
	 */
	protected SignalInjectionParameterTypeVariable getSignalInjectorParameterArgument(String name, Argument[] args) {
		// Null when the argument is missing or holds another type.
		SignalInjectionParameterTypeVariable signalInjectionParameterTypeVariable = null;
        Argument arg = getArgument(name, args);
        if (arg != null)  {
            Object value = arg.getValue().getValue();
            
            if (value instanceof SignalInjectionParameterTypeVariable) {
            	signalInjectionParameterTypeVariable = (SignalInjectionParameterTypeVariable) value;
            }
        }
        
		return signalInjectionParameterTypeVariable;
	}

	/**
	 * Get the probe argument for the specified key.
	 * 
	 * @param name key.
	 * @return probe value.
	 */
	protected ProbeType getProbeArgument(String name, Argument[] args) {
		// Null when the argument is missing or holds another type.
		ProbeType probeType = null;
		
		// Get the argument
        Argument arg = getArgument(name, args);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof ProbeType) {
            	probeType = (ProbeType) value;
            }
        }

        return probeType;
	}
    
    /**
     * Gets and argument for the specified key.
     * 
     * @param name key.
     * @param arguments arguments.
     * @return the argument.
     */
    protected Argument getArgument(final String name, final Argument[] arguments) {
        Argument foundArg = null;

        // Scans the whole array without stopping, so with duplicate categories the last one wins;
        // the array must not be null and each category must be non-null for equals to be called.
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                // Found the argument
            	foundArg = arg;
            }
        }
        return foundArg;
    }
    
    /**
     * @return JSON representation of the arguments. 
     */
    @Override
    public String toJson() {
    		// Serializes this object, subclass fields included; when the serializer throws
    		// IOException the error is logged and null is returned.
    		String jsonString = null;

    		final JsonSerializerDeserializer json = new JsonSerializerDeserializer(false);
    		
    		try {
    			jsonString = json.writeValueAsString(this);
			} catch (IOException e) {
				 LOG.error("ScreenArgument JSON exception", e);
			} 
    		
    		return jsonString;
    }
    
    /**
     * Updates the display parameters after a change in the users preferences
     */
    public void updateDisplayParametersToUserUnits() {
        // Converting from the authored copy rather than the current values keeps repeated calls
        // from compounding conversions; if getDisplayParameters was never called, the result set
        // here is null.
        DisplayParameterValues authoredDisplayParameters = getOriginalDisplayParameters();
        DisplayParameterValues displayParametersInUserUnits = convertDisplayParameterstoUserUnits(authoredDisplayParameters);       
        setDisplayParameters(displayParametersInUserUnits);    
    }
    
	public Measurement getMeasurementArgument(String name, Argument[] args) {
		// Null when the argument is missing or holds another type.
		Measurement measurement = null;
		
		// Get the argument
        Argument arg = getArgument(name, args);
        if (arg != null) {
            Object value = arg.getValue().getValue();

            if (value instanceof Measurement) {
            	measurement = (Measurement) value;
            }
        }

        return measurement;
	}    

    /**
     * Null when missing; a present value must be a ListWrapper and is copied into a new list.
     */
    protected List<DisplayParameterValues> getDisplayParameterListArgument(final String name, final Argument[] arguments) {		        
        List<DisplayParameterValues> displayParameterList = null;
        final Argument arg = getArgument(name, arguments);
        if (arg != null) {
            final ListWrapper<DisplayParameterValues> dpListWrapper = (ListWrapper<DisplayParameterValues>) arg.getValue().getValue();
            displayParameterList = new ArrayList<DisplayParameterValues>(dpListWrapper);
        }
        return displayParameterList;
    }

    /**
     * Null when missing; the wrapped floats are copied into a new list.
     */
    protected List<Float> getFloatListArgument(final String name, final Argument[] arguments) {		        
        List<Float> floatList = null;
        final Argument arg = getArgument(name, arguments);
        if (arg != null) {
            final ListWrapper<Float> floatListWrapper = (ListWrapper<Float>) arg.getValue().getValue();
            floatList = new ArrayList<Float>(floatListWrapper);
        }
        return floatList;
    }

    /**
     * Null when missing; a present value must be a MapWrapper and is copied into a new HashMap.
     */
    protected Map<Integer, String> getIntegerStringMapArgument(final String name, final Argument[] arguments) {
        Map<Integer, String> mapper = null;
        final Argument arg = getArgument(name, arguments);
        if(arg != null) {
            final MapWrapper<Integer, String> wrapper = (MapWrapper<Integer, String>) arg.getValue().getValue();
            mapper = new HashMap<Integer, String>(wrapper);
        }
        return mapper;
    }
	
	protected Float getFloatArgument(final String name, final Argument[] arguments) {
        // Defaults to 0f, as getDoubleArgument defaults to 0.0, when the argument is missing or
        // not a Float.
        Float floatValue = (float) 0;

        // Get the argument
        final Argument arg = getArgument(name, arguments);
        if (arg != null) {
            final Object value = arg.getValue().getValue();

            if (value instanceof Float) {
                floatValue = (Float) value;
            }
        }
        return floatValue;
    }

    /**
     * Null when missing; the wrapped strings are copied into a new list.
     */
    protected List<String> getStringListArgument(final String name, final Argument[] arguments) {		        
        List<String> stringList = null;
        // Get the argument
        final Argument arg = getArgument(name, arguments);
        if (arg != null) {
            final ListWrapper<String> stringListWrapper = (ListWrapper<String>) arg.getValue().getValue();
            stringList = new ArrayList<String>(stringListWrapper);
        }
        return stringList;
    }

    /**
     * Null when missing; only the outer list is copied, so the maps inside are the wrapped ones.
     */
    protected List<Map<Integer, String>> getMapListArgument(final String name, final Argument[] arguments) {
        List<Map<Integer, String>> mapList = null;
        // Get the argument
        final Argument arg = getArgument(name, arguments);
        if (arg != null) {
            final ListWrapper<Map<Integer, String>> mapListWrapper = (ListWrapper<Map<Integer, String>>) arg.getValue().getValue();
            mapList = new ArrayList<Map<Integer, String>>(mapListWrapper);
        }
        return mapList;
    }

	/**
	 * Gets the OSC parameter list argument for the specified key.
	 * 
	 * @param name key.
	 * @param args arguments.
	 * @return OSC data list, with null entries for null OSC PIDs, or null if the argument is not found.
	 */
	public List<OSCData> getOscParameterArgument(final String name, final Argument[] args) {
		// Positions are preserved: each null OSCPid becomes a null entry at the same index, so the
		// result has the same size as the input list.
		List<OSCPid> oscPidList = null;
		List<OSCData> oscPidData = null;
		
		// Get the argument
        Argument arg = getArgument(name, args);
        if (arg != null) {
            final ListWrapper<OSCPid> oscListWrapper = (ListWrapper<OSCPid>) arg.getValue().getValue();
            oscPidList = new ArrayList<OSCPid>(oscListWrapper);
            
            oscPidData = new ArrayList<OSCData>();
            
            for(int i= 0; i<oscPidList.size(); i++) {
            	OSCData data = null;
            	
            	final OSCPid osc = oscPidList.get(i);
            	
            	if(osc != null) {
            		data = new OSCData();
            		data.setShowMinMax(oscPidList.get(i).isShowMinMax());
            		data.setIncrement(oscPidList.get(i).getIncrement());
            		data.setMaxRange(oscPidList.get(i).getMaxRange());
            		data.setMinRange(oscPidList.get(i).getMinRange());
            		// The controlled value and controlled flag are unwrapped through getValue(),
            		// so both wrappers must be non-null for every non-null OSCPid.
            		data.setControlledValue(oscPidList.get(i).getOscPidControlledValue().getValue());
            		data.setControlled(oscPidList.get(i).isOscPidControlled().getValue());
            	}
            	
            	oscPidData.add(data);
            }
        }

        return oscPidData;
	}
}
