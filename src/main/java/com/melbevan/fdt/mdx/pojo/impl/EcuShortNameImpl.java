/*
 * Has the same shape as EcuNameImpl: a string value and a dependency list, each written after
 * checkImmutable().
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.EcuShortName;

import java.util.List;

public class EcuShortNameImpl extends AbstractMdxObject implements
                EcuShortName {

    private static final long serialVersionUID = 15090899220833309L;

    private String value;

    /**
     * Null until set and not copied; an empty list stays empty.
     */
    private List<Dependency> depRef;

    
    public EcuShortNameImpl() { 
        // default constructor
    }

    
    public String getValue() {
        return value;
    }

    
    public void setValue(String value) {
        checkImmutable();
        this.value = value;
    }

    
    public List<Dependency> getDepRef() {
        return depRef;
    }

    
    public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
    }

}
