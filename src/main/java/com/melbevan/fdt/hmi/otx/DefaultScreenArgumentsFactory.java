/*
 * Builds screen-argument objects from a screen name, turns JSON-encoded values into runtime
 * variable wrappers chosen by a type tag, and converts measurements to user units.
 * createScreenArguments maps each known screen name to one arguments class, which receives the raw
 * Argument array and the etis flag, and returns null for any other name.
 * createScreenArgumentFromJson picks a Jackson read strategy for each tag, and for structure lists
 * it calls convertValuesToStructure to rewrap nested values. The only instance state is the units
 * converter, which convertValueToUserUnits uses.
 */
package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.melbevan.etis.runtime.apps.otx.utils.UnitDefinitionFactory;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.FloatVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.datatype.Structure;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.Measurement;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.OSCPid;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.QuantityWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.UnitVariable;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.otx.arguments.ClearDTCsArguments;
import com.melbevan.fdt.hmi.otx.arguments.ComponentIndictmentArguments;
import com.melbevan.fdt.hmi.otx.arguments.ConnectorMakeBreakArguments;
import com.melbevan.fdt.hmi.otx.arguments.EvapResultsArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsComponentIndictmentArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsGenericMultiPidArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsIntroductionArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsMeasurementArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsReadPIDArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsReadPIDStateArguments;
import com.melbevan.fdt.hmi.otx.arguments.GFdrsTextArguments;
import com.melbevan.fdt.hmi.otx.arguments.GenericMultiPIDArguments;
import com.melbevan.fdt.hmi.otx.arguments.GfdrsOutputStateControlArguments;
import com.melbevan.fdt.hmi.otx.arguments.GraphicsAndTextArguments;
import com.melbevan.fdt.hmi.otx.arguments.IgnitionStateArguments;
import com.melbevan.fdt.hmi.otx.arguments.InputArguments;
import com.melbevan.fdt.hmi.otx.arguments.IntroductionArguments;
import com.melbevan.fdt.hmi.otx.arguments.KrakenPmiOptimizedPathScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.KrakenSNMismatchScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.KrakenSuOptimizedPathScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.MakeBreakConnectorArguments;
import com.melbevan.fdt.hmi.otx.arguments.MeasurementArguments;
import com.melbevan.fdt.hmi.otx.arguments.MultimediaArguments;
import com.melbevan.fdt.hmi.otx.arguments.NoFaultFoundArguments;
import com.melbevan.fdt.hmi.otx.arguments.OSCData;
import com.melbevan.fdt.hmi.otx.arguments.ReadDtcsArguments;
import com.melbevan.fdt.hmi.otx.arguments.ReadDtcsV2Arguments;
import com.melbevan.fdt.hmi.otx.arguments.ReadPIDArguments;
import com.melbevan.fdt.hmi.otx.arguments.ReadPIDStateArguments;
import com.melbevan.fdt.hmi.otx.arguments.RunSelfTestArguments;
import com.melbevan.fdt.hmi.otx.arguments.SelectUSBDriveArguments;
import com.melbevan.fdt.hmi.otx.arguments.SimpleHelpArguments;
import com.melbevan.fdt.hmi.otx.arguments.SimpleProgressArguments;
import com.melbevan.fdt.hmi.otx.arguments.SimpleTSBArguments;
import com.melbevan.fdt.hmi.otx.arguments.SwUpdateScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.SyncInstallPackageArguments;
import com.melbevan.fdt.hmi.otx.arguments.TextArguments;
import com.melbevan.fdt.hmi.otx.arguments.WritePIDArguments;
import com.melbevan.otx.services.ui.ScreenArgumentsFactory;
import com.melbevan.otx.services.ui.model.ScreenArguments;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DefaultScreenArgumentsFactory implements ScreenArgumentsFactory {

    /**
     * Created once with the factory and used only by convertValueToUserUnits, so every conversion
     * through this instance shares the same converter.
     */
    private OtxUnitsConverter unitsConverter = new OtxUnitsConverter();

    @Override
    public ScreenArguments createScreenArguments(String screenName, Argument[] args, boolean etis) {
        // Stays null when no branch matches, so a caller gets null, not an exception, for an
        // unrecognised screen name.
        ScreenArguments screenArguments = null;
        
        // Names are compared exactly and case-sensitively; because equals is called on screenName
        // itself, a null name throws NullPointerException here before any later branch is reached.
        if (screenName.equals("Introduction")) {
            screenArguments = new IntroductionArguments(etis, args);
        } else if (screenName.equals("GFDRS_Introduction")) {
            screenArguments = new GFdrsIntroductionArguments(etis, args);
        } else if (screenName.equals("SimpleHelp")) {
            screenArguments = new SimpleHelpArguments(etis, args);
        } else if (screenName.equals("SimpleProgress")) {
            screenArguments = new SimpleProgressArguments(etis, args);
        } else if (screenName.equals("GraphicsAndText")) {
            screenArguments = new GraphicsAndTextArguments(etis, args);
        } else if (screenName.equals("SYNCInstallPackage")) {
            screenArguments = new SyncInstallPackageArguments(etis, args);
        } else if (screenName.equals("IgnitionState")) {
            screenArguments = new IgnitionStateArguments(etis, args);
        } else if (screenName.equals("SimpleTSB")) {
            screenArguments = new SimpleTSBArguments(etis, args);
        } else if (screenName.equals("Input")) {
            screenArguments = new InputArguments(etis, args);
        } else if (screenName.equals("Text")) {
            screenArguments = new TextArguments(etis, args);
        } else if (screenName.equals("SelectUSBDrive")) {
            screenArguments = new SelectUSBDriveArguments(etis, args);
        } else if (screenName.equals("Multimedia")) {
            screenArguments = new MultimediaArguments(etis, args);
        } else if (screenName.equals("ComponentIndictment")) {
            screenArguments = new ComponentIndictmentArguments(etis, args);
        } else if (screenName.equals("GFDRS_ComponentIndictment")) {
            screenArguments = new GFdrsComponentIndictmentArguments(etis, args);
        } else if (screenName.equals("NoFaultFound")) {
            screenArguments = new NoFaultFoundArguments(etis, args);
        } else if (screenName.equals("ConnectorMakeBreak")) {
            screenArguments = new ConnectorMakeBreakArguments(etis, args);
        } else if (screenName.equals("MakeBreakConnector")) {
            screenArguments = new MakeBreakConnectorArguments(etis, args);
        } else if (screenName.equals("ReadDTCs")) {
            screenArguments = new ReadDtcsArguments(etis, args);
        } else if (screenName.equals("ReadDTCs_V2")) {
            screenArguments = new ReadDtcsV2Arguments(etis, args);
        } else if (screenName.equals("RunSelfTest")) {
            screenArguments = new RunSelfTestArguments(etis, args);
        } else if (screenName.equals("ClearDTCs")) {
            screenArguments = new ClearDTCsArguments(etis, args);
        } else if (screenName.equals("Measurement")) {
            screenArguments = new MeasurementArguments(etis, args);
        } else if (screenName.equals("GFDRS_Measurement")) {
            screenArguments = new GFdrsMeasurementArguments(etis, args);
        } else if (screenName.equals("ReadPID")) {
            screenArguments = new ReadPIDArguments(etis, args);
        } else if (screenName.equals("GFDRS_ReadPID")) {
            screenArguments = new GFdrsReadPIDArguments(etis, args);
        } else if (screenName.equals("WritePID")) {
            screenArguments = new WritePIDArguments(etis, args);
        } else if (screenName.equals("GenericMultiPID")) {
            screenArguments = new GenericMultiPIDArguments(etis, args);
        } else if (screenName.equals("GFDRS_GenericMultiPID")) {
            screenArguments = new GFdrsGenericMultiPidArguments(etis, args);
        } else if (screenName.equals("StaticResults")) {
            screenArguments = new EvapResultsArguments(etis, args);
        } else if (screenName.equals("ReadPIDState")) {
            screenArguments = new ReadPIDStateArguments(etis, args);
        } else if(screenName.equals("GFDRS_ReadPIDState")) {
        	screenArguments = new GFdrsReadPIDStateArguments(etis, args);
        } else if (screenName.equals("GFDRS_Text")) {
            screenArguments = new GFdrsTextArguments(etis, args);
        } else if (screenName.equals("GFDRS_OutputState")) {
            screenArguments = new GfdrsOutputStateControlArguments(etis, args);
        } else if(screenName.equals("KrakenSelectSuModules")) {
        	screenArguments = new SwUpdateScreenArgument(etis, args);	
        } else if(StringUtils.equals(screenName, "KrakenSuOptimizedPath")) {
        	screenArguments = new KrakenSuOptimizedPathScreenArgument(etis, args);	
        } else if(StringUtils.equals(screenName, "KrakenSelectPmiModules")) {
        	// Each time this screen is requested, the static clearInstance of both software-update
        	// argument classes runs before the serial-mismatch arguments are built, so the clears
        	// always come first.
        	SwUpdateScreenArgument.clearInstance();
        	KrakenSuOptimizedPathScreenArgument.clearInstance();
        	screenArguments = new KrakenSNMismatchScreenArgument(etis, args);
        } else if(StringUtils.equals(screenName.trim(), "KrakenPmiOptimizedPath")) {
        	screenArguments = new KrakenPmiOptimizedPathScreenArgument(etis, args);	
        }

        return screenArguments;
    }

    @Override
    public Object createScreenArgumentFromJson(String argumentType, String argumentAsJson) throws IOException {

        // A new ObjectMapper is made on every call; no parser state carries over between calls.
        ObjectMapper mapper = new ObjectMapper();

        // INTEGER reads as Long and FLOAT as Float, so "3" tagged INTEGER gives Long 3 and "2.5"
        // tagged FLOAT gives Float 2.5.
        if (argumentType.equals("INTEGER")) {
            return mapper.readValue(argumentAsJson, Long.class);
        } else if (argumentType.equals("STRING")) {
            return mapper.readValue(argumentAsJson, String.class);
        } else if (argumentType.equals("BOOLEAN")) {
            return mapper.readValue(argumentAsJson, Boolean.class);
        } else if (argumentType.equals("FLOAT")) {
            return mapper.readValue(argumentAsJson, Float.class);
        }  else if (argumentType.equals("QUANTITY")) {

            // The input must be an object with "type" and "value" fields, and the value text is
            // parsed again as JSON below; for example {"type":"PressureQuantity","value":"101.3"}
            // gives 101.3 with the kPa unit.
            JsonNode node = mapper.readTree(argumentAsJson);
            String type = node.get("type").asText();
            String value = node.get("value").asText();
            UnitVariable unitVariable = null;

            // Keywords are tested with contains in this fixed order, so the first dimension found
            // in the type string wins; a type with none of these keywords leaves unitVariable
            // null, and the wrapper is built without a unit.
            if (type.contains("Voltage")) {
                unitVariable = new UnitVariable(UnitDefinitionFactory.getUnitDefinition("//UNIT[@ID='Voltage-V']"));
            } else if (type.contains("Current")) {
                unitVariable = new UnitVariable(UnitDefinitionFactory.getUnitDefinition("//UNIT[@ID='Current-A']"));
            } else if (type.contains("Frequency")) {
                unitVariable = new UnitVariable(UnitDefinitionFactory.getUnitDefinition("//UNIT[@ID='Frequency-Hz']"));
            } else if (type.contains("Pressure")) {
                unitVariable = new UnitVariable(UnitDefinitionFactory.getUnitDefinition("//UNIT[@ID='Pressure-kPa']"));
            } else if (type.contains("Resistance")) {
                unitVariable = new UnitVariable(UnitDefinitionFactory.getUnitDefinition("//UNIT[@ID='Resistance-R']"));
            } else if (type.contains("Temperature")) {
                unitVariable = new UnitVariable(UnitDefinitionFactory.getUnitDefinition("//UNIT[@ID='Temperature-degC']"));
            }

            Float f = mapper.readValue(value, Float.class);
            // Wraps the parsed float with the chosen unit and an IntegerVariable of 2, which is
            // the same for every quantity.
            return new QuantityWrapper(new FloatVariable(f), unitVariable, new IntegerVariable(2));

        }  else if (argumentType.equals("OSCPARAMETER")) {
            
            TypeFactory typeFactory = mapper.getTypeFactory();
            // Reads a JSON array of OSCData objects, each copied field by field into an OSCPid
            // below.
            List<OSCData> oscVariable = mapper.readValue(argumentAsJson, typeFactory.constructCollectionType(List.class, OSCData.class));
            
            ListWrapper<OSCPid> oscArg = new ListWrapper<OSCPid>();
            
            for(int i=0; i<oscVariable.size(); i++){
                OSCPid pid = null;
                // A null array element becomes a null entry, so the result keeps the size and
                // order of the JSON array.
                if(oscVariable.get(i)!=null){
                    pid = new OSCPid(oscVariable.get(i).isShowMinMax(), oscVariable.get(i).getMinRange(), 
                            oscVariable.get(i).getMaxRange(), new BooleanVariable(oscVariable.get(i).isControlled()), 
                            oscVariable.get(i).getIncrement(), new FloatVariable(oscVariable.get(i).getControlledValue() ));
                }
                oscArg.add(pid);
            }
            
            
            return oscArg;
            
        } else if (argumentType.equals("LIST_STRUCTURE")) {
            
            ObjectMapper objectMapper = new ObjectMapper();
            TypeFactory typeFactory = objectMapper.getTypeFactory();
            // Each element is read as a raw map, in which nested objects arrive as maps and arrays
            // as lists; the loop then rewraps them.
            List<Map<String, Object>> rawList = objectMapper.readValue(argumentAsJson, typeFactory.constructCollectionType(List.class, Map.class));
            
            List<Structure> structureList = new ArrayList<Structure>();
            for (Map<String, Object> map : rawList) {
                // Nested values are converted in place before the top-level map is wrapped, so
                // each Structure sees children that are already converted.
                convertValuesToStructure(map);
                // The same converted map is passed as both Structure constructor arguments.
                Structure struct = new Structure(map, map);
                structureList.add(struct);
            }
            return new ListWrapper(structureList);
            
        } else if (argumentType.equals("LIST_STRING")) {
            
            ObjectMapper objectMapper = new ObjectMapper();
            TypeFactory typeFactory = objectMapper.getTypeFactory();
            // Strings are wrapped directly with no conversion per element.
            List<String> stringList = objectMapper.readValue(argumentAsJson, typeFactory.constructCollectionType(List.class, String.class));
            return new ListWrapper(stringList);

        } else {
            // Any other tag, including a different case such as "integer", ends here with
            // UnsupportedOperationException.
            throw new UnsupportedOperationException(String.format("Unsupported variable type: %s", argumentType));
        }

    }

    /**
     * Walks one map level, replacing each nested map with a Structure and each list with a
     * ListWrapper, while other values stay as read; put is only called for keys already present,
     * so it replaces values without changing the key set the iterator is walking.
     */
    private static void convertValuesToStructure( Map<String, Object> map ) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            Object value = pair.getValue();
            if ( value instanceof Map ) {
                Map<String, Object> valueMap = (Map<String, Object>)value;
                // Recursion comes first, so the Structure wraps a map whose own nested values are
                // already converted; {"a":{"b":{"c":1}}} becomes a Structure for "b" inside a
                // Structure for "a".
                convertValuesToStructure(valueMap);
                Structure structure = new Structure(valueMap, valueMap);
                map.put((String)pair.getKey(), structure);
            }
            else if ( value instanceof List ) {
                 // List elements are left untouched, so maps inside arrays stay plain maps.
                 map.put((String) pair.getKey(), new ListWrapper((List)value));
            }
        }
    }
    
    @Override
    public <T> T convertValueToUserUnits(T t) {
        
        // Only Measurement values are converted, using the measurement's own quantity; any other
        // value, including null, is returned unchanged.
        if ( t instanceof Measurement ) {
            return (T)unitsConverter.convertMeasurementToUserUnits((Measurement)t, ((Measurement) t).getQuantity());
        }
        
        return t;
    }
    
}
