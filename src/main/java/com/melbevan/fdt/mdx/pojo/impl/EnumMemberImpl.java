/*
 * Holds one enumeration entry as a long value, a description, a dependency list and an id, and can
 * be built from JSON by Jackson.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.EnumMember;

import java.util.List;

/**
 * Jackson skips JSON properties that have no matching setter instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnumMemberImpl extends AbstractMdxObject implements EnumMember {

    private static final long serialVersionUID = 7661412688557462754L;

    private long enumValue;

    private String description;

    private List<Dependency> depRef;

    private String id;


    /**
     * Jackson can create the object through this no-argument constructor and then fill it through
     * the setters, each of which runs checkImmutable().
     */
    public EnumMemberImpl () {
    	// Default constructor
    }
    
    
    public long getEnumValue() {
        return enumValue;
    }

    
    public void setEnumValue(long enumValue) {
        checkImmutable();
        this.enumValue = enumValue;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

    
    public List<Dependency> getDepRef() {
        return depRef;
    }

    
    public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}
