package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NegativeResponseCode;

/**
 * A negative response code with name, number, description and id.
 */
public class NegativeResponseCodeImpl extends AbstractMdxObject implements NegativeResponseCode {

    private static final long serialVersionUID = -6070551035663902411L;

    private String name;
    /**
     * Held as a short, so only -32768 to 32767 fit. A caller narrowing a wider value loses its
     * high bits, e.g. 65535 becomes -1.
     */
    private short number;
    private String description;
    private String id;

    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        checkImmutable();
        this.name = name;
    }

    @Override
    public short getNumber() {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(short number) {
        // checkImmutable runs before the field is written.
        checkImmutable();
        this.number = number;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}
