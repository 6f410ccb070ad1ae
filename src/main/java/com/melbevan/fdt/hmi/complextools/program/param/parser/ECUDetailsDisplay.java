/*
 * Mutable view-model for one configurable parameter, combining where it lives (data block, byte,
 * bit, actual bits, module address), its current value, and its selectable PID names and values.
 * Setting the module address also resolves the module name from VirtualNetwork, and that is the
 * only way moduleName gets a value. WritePidDataImpl copies these fields into a new instance that
 * holds the requested value in binary, with the old and new values kept as text.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The class provides details of a class ECUDetails Display.
 */

public class ECUDetailsDisplay
{
    /**
     * Defaults to an empty string rather than null; write requests are matched against it with
     * exact string equality.
     */
    private String configItem = "";

    private String dataBlock;

    private String moduleByte;

    private String moduleBit;

    /**
     * Null until set. On listed parameters it is compared with the requested PID name, while on a
     * write copy it holds a binary string such as "101".
     */
    private String moduleValue = null;

    /**
     * PidDetails defines no equals or hashCode, so this set keeps instances by identity: two
     * details with the same name and value are both kept, and iteration order is unspecified.
     */
    private HashSet<PidDetails> pidDetailsList = new HashSet<PidDetails>();

    private List<String> pidValueList = new ArrayList<>();

    /**
     * A LinkedHashSet keeps names in the order they were first added and drops repeated names.
     */
    private LinkedHashSet<String> pidNameList = new LinkedHashSet<>();

    private String bitValueComments;

    private String actualBits;

    private String moduleAddress;

    /**
     * Stored as text, starting as the string "false".
     */
    private String updatStatus = "false";

    private String moduleGVMSValue;

    /**
     * Has no setter; it is filled only as a side effect of setModuleAddress.
     */
    private String moduleName;

    /**
     * On write copies, the vehicle value is the parameter's previous moduleValue and the modified
     * value is the requested PID name.
     */
    private String vehicleValueAsString;

    private String modifiedValueAsString;

    public String getConfigItem()
    {
        return configItem;
    }

    public void setConfigItem( String configItem )
    {
        this.configItem = configItem;
    }

    public String getModuleGVMSValue()
    {
        return moduleGVMSValue;
    }

    public final void setModuleGVMSValue( String moduleGVMSValue )
    {
        this.moduleGVMSValue = moduleGVMSValue;
    }

    public String getDataBlock()
    {
        return dataBlock;
    }

    public void setDataBlock( String dataBlock )
    {
        this.dataBlock = dataBlock;
    }

    public String getModuleByte()
    {
        return moduleByte;
    }

    public void setModuleByte( String moduleByte )
    {
        this.moduleByte = moduleByte;
    }

    public String getModuleBit()
    {
        return moduleBit;
    }

    public void setModuleBit( String moduleBit )
    {
        this.moduleBit = moduleBit;
    }

    public List< String > getPidValueList()
    {
        return pidValueList;
    }

    public void setPidValueList( List< String > pidValue )
    {
        this.pidValueList = pidValue;
    }

    public LinkedHashSet< String > getPidNameList()
    {
        return pidNameList;
    }

    public void setPidNameList( LinkedHashSet< String > pidName )
    {
        this.pidNameList = pidName;
    }

    public String getBitValueComments()
    {
        return bitValueComments;
    }

    public void setBitValueComments( String bitValueComments )
    {
        this.bitValueComments = bitValueComments;
    }

    public String getActualBits()
    {
        return actualBits;
    }

    public void setActualBits( String actualBits )
    {
        this.actualBits = actualBits;
    }

    public HashSet< PidDetails > getPidDetailsList()
    {
        return pidDetailsList;
    }

    public void setPidDetailsList( HashSet< PidDetails > pidDetailsList )
    {
        this.pidDetailsList = pidDetailsList;
    }

    public String getModuleValue()
    {
        return moduleValue;
    }

    public void setModuleValue( String moduleValue )
    {
        this.moduleValue = moduleValue;
    }

    public String getModuleAddress()
    {
        return moduleAddress;
    }

    /**
     * Sets the module address and resolves the module name from the virtual network.
     * 
     * @param moduleAddress the module address, decodable by Integer.decode
     */
    public void setModuleAddress( String moduleAddress )
    {
        this.moduleAddress = moduleAddress;
        // Integer.decode accepts hex with 0x or #, octal with a leading 0, or decimal, so "0x1A"
        // and "26" both give 26. Other text throws NumberFormatException after the address field
        // has already been assigned, which leaves moduleName unchanged.
        BaseModule module = VirtualNetwork.getInstance().getModule( Integer.decode( moduleAddress ) );
        moduleName = module.getName();
    }

    public String getUpdatStatus()
    {
        return updatStatus;
    }

    public void setUpdatStatus( String updatStatus )
    {
        this.updatStatus = updatStatus;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public void setVehicleValueAsString( String vehicleValue )
    {
        this.vehicleValueAsString = vehicleValue;
    }

    public String getVehicleValueAsString()
    {
        return vehicleValueAsString;
    }

    public void setModifiedValueAsString( String modifiedValue )
    {
        this.modifiedValueAsString = modifiedValue;
    }

    public String getModifiedValueAsString()
    {
        return modifiedValueAsString;
    }
}
