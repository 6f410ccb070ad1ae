/*
 * Pairs a string name value with a list of dependency references, both set through setters that
 * call checkImmutable() first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.EcuName;

import java.util.List;

public class EcuNameImpl extends AbstractMdxObject implements
                EcuName {

    private static final long serialVersionUID = 6997091368696960089L;

    private String value;

    /**
     * Null until set; the caller's list is kept itself, so its later edits show here.
     */
    private List<Dependency> depRef;

    
    public EcuNameImpl() { 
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
