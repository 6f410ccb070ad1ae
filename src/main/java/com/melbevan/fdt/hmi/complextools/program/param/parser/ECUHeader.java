/*
 * JAXB binding for an ECUHeader in the namespace given by its XmlType, naming the module, sheet,
 * address, comments and selection condition. The XmlElement annotations sit on the setters, so
 * with XmlAccessType.NONE the bound properties are the getter/setter pairs rather than the fields.
 * Element names differ from the Java names, for example Module maps to getModuleName and Address
 * maps to getModuleAdress.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ECUHeader")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(namespace = "urn:ford/pd/eese/vsem/ecu/v1.0")
public class ECUHeader
{

    private String module;

    private String sheetName;

    /**
     * Kept as raw text, with prefix and letter case as written in the XML; this class does not
     * decode it.
     */
    private String address;

    private String comments;

    private String selectionCondition;

    public String getModuleName()
    {
        return module;
    }

    @XmlElement(name = "Module")
    public void setModuleName( String module )
    {
        this.module = module;
    }

    public String getSheetName()
    {
        return sheetName;
    }

    @XmlElement(name = "SheetName")
    public void setSheetName( String sheetName )
    {
        this.sheetName = sheetName;
    }

    public String getModuleAdress()
    {
        return address;
    }

    @XmlElement(name = "Address")
    public void setModuleAdress( String address )
    {
        this.address = address;
    }

    public String getComents()
    {
        return comments;
    }

    @XmlElement(name = "Comments")
    public void setComents( String comments )
    {
        this.comments = comments;
    }

    public String getSelectionCondition()
    {
        return selectionCondition;
    }

    @XmlElement(name = "SelectionCondition")
    public void setSelectionCondition( String selectionCondition )
    {
        this.selectionCondition = selectionCondition;
    }

}
