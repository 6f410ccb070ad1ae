/*
 * Groups eight sections of ECU data: data identifiers, trouble codes, routine and command
 * identifiers, memory areas, configuration, security and on-board diagnostic data. Each section is
 * another model object kept by reference, so reading a section returns the same object that was
 * set. Every setter calls the inherited checkImmutable() before assigning, and no section is
 * created or checked for null here.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CommandIdentifiers;
import com.melbevan.etis.runtime.mdx.ConfigurationData;
import com.melbevan.etis.runtime.mdx.DataIdentifiers;
import com.melbevan.etis.runtime.mdx.DiagnosticTroubleCodes;
import com.melbevan.etis.runtime.mdx.EcuData;
import com.melbevan.etis.runtime.mdx.MemoryAreas;
import com.melbevan.etis.runtime.mdx.OnBoardDiagnosticData;
import com.melbevan.etis.runtime.mdx.RoutineIdentifiers;
import com.melbevan.etis.runtime.mdx.SecurityData;

public class EcuDataImpl extends AbstractMdxObject implements
                         EcuData {

    private static final long serialVersionUID = -3669875910680220465L;

    /**
     * All eight section fields start null, so a reader must handle a missing section.
     */
    private DataIdentifiers        dataIdentifiers;

    private DiagnosticTroubleCodes diagnosticTroubleCodes;

    private RoutineIdentifiers     routineIdentifiers;

    private CommandIdentifiers     commandIdentifiers;

    private MemoryAreas            memoryAreas;

    private ConfigurationData      configurationData;

    /**
     * Stored by reference like the other sections; no copy is made.
     */
    private SecurityData           securityData;

    private OnBoardDiagnosticData onBoardDiagnosticData;

    
    /**
     * Creates an empty container; each section appears only once its setter is called.
     */
    public EcuDataImpl() { 
        // default constructor
    }

    
    public DataIdentifiers getDataIdentifiers() { 
        return this.dataIdentifiers;
    }

    
    public void setDataIdentifiers(DataIdentifiers iDataIdentifiers) {

        // Guard first: when it refuses the write, the old data identifiers stay in place.
        checkImmutable();
        this.dataIdentifiers = iDataIdentifiers;
    }

    
    public DiagnosticTroubleCodes getDiagnosticTroubleCodes() { 
        return this.diagnosticTroubleCodes;
    }

    
    public void setDiagnosticTroubleCodes(DiagnosticTroubleCodes iDiagnosticTroubleCodes) {

        checkImmutable();
        this.diagnosticTroubleCodes = iDiagnosticTroubleCodes;
    }

    
    public RoutineIdentifiers getRoutineIdentifiers() { 
        return this.routineIdentifiers;
    }

    
    public void setRoutineIdentifiers(RoutineIdentifiers iRoutineIdentifiers) {

        checkImmutable();
        this.routineIdentifiers = iRoutineIdentifiers;
    }

    
    public CommandIdentifiers getCommandIdentifiers() { 
        return this.commandIdentifiers;
    }

    
    public void setCommandIdentifiers(CommandIdentifiers iCommandIdentifiers) {

        checkImmutable();
        this.commandIdentifiers = iCommandIdentifiers;
    }

    
    public MemoryAreas getMemoryAreas() { 
        return this.memoryAreas;
    }

    
    public void setMemoryAreas(MemoryAreas iMemoryAreas) {

        checkImmutable();
        this.memoryAreas = iMemoryAreas;
    }

    /**
     * This getter and setter pair and the two after it keep the same contract as the ones above: a
     * plain read and a guarded write.
     */
    public ConfigurationData getConfigurationData(){
    	return configurationData;
    }

    public void setConfigurationData(ConfigurationData configurationData){
    	checkImmutable();
    	this.configurationData = configurationData;
    }

    public SecurityData getSecurityData(){
    	return securityData;
    }

    public void setSecurityData(SecurityData securityData){
    	checkImmutable();
    	this.securityData = securityData;
    }

    public OnBoardDiagnosticData getOnBoardDiagnosticData(){
    	return onBoardDiagnosticData;
    }

    public void setOnBoardDiagnosticData(OnBoardDiagnosticData onBoardDiagnosticData){
    	checkImmutable();
    	this.onBoardDiagnosticData = onBoardDiagnosticData;
    }

}
