/*
 * Holds one parameter number as a long value with a dependency list and an id, each setter calling
 * checkImmutable() before it writes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.EcccParamNumber;

import java.util.List;

public class EcccParamNumberImpl extends AbstractMdxObject implements EcccParamNumber {

    private static final long serialVersionUID = -4135498456695047087L;

    /**
     * A signed 64-bit long, so any int fits and an unset value reads 0.
     */
    private long value;

    private List<Dependency> depRef;

    private String id;

    /**
     * Leaves depRef and id null until their setters are called.
     */
    public EcccParamNumberImpl () {
    	// Default constructor
    }
    
    
    public long getValue() {
        return value;
    }

    
    public void setValue(long value) {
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

    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}
