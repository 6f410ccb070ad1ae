/*
 * Wraps a list of enumeration members and can be read from JSON by Jackson, with unknown
 * properties ignored.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnumeratedParametersImpl extends AbstractMdxObject implements
                EnumeratedParameters {

    private static final long serialVersionUID = 5195089763390844412L;

    /**
     * Null until set or when absent from the JSON; the setter keeps the given list after
     * checkImmutable() passes.
     */
    private List<EnumMember> enumMember;

    public EnumeratedParametersImpl () {
    	// Default constructor
    }

    
    public List<EnumMember> getEnumMember() {
        return enumMember;
    }

    
    public void setEnumMember(List<EnumMember> enumMember) {
        checkImmutable();
        this.enumMember = enumMember;
    }

}
