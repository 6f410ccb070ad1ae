package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NamedEntity;

/**
 * Named entity with number, name, shortname, description and id. Fields read 0 or null until set,
 * and each setter calls checkImmutable first.
 */
public class NamedEntityImpl extends AbstractMdxObject implements NamedEntity {

    /**
     * Java serialization compares this value, so changing it rejects instances serialized under
     * the old one.
     */
    private static final long serialVersionUID = 844775147820041826L;

    private int number;
    private String name;
    private String shortname;
    private String description;
    private String id;

    @Override
    public int getNumber() {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(int number) {
        // The check comes before the write, as in every setter of this class.
        checkImmutable();
        this.number = number;
    }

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

    /**
     * @return the shortname
     */
    @Override
    public String getShortname() {
        return shortname;
    }

    /**
     * @param shortname the shortname to set
     */
    public void setShortname(String shortname) {
        checkImmutable();
        this.shortname = shortname;
    }

    /**
     * @return the description
     */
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

    /**
     * @return the id
     */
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
