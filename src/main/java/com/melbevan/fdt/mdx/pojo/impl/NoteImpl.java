package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Date;
import com.melbevan.etis.runtime.mdx.Note;

/**
 * A note with number, name, date, originator, description and id. Date is the mdx Date type, not
 * java.util.Date.
 */
public class NoteImpl extends AbstractMdxObject implements Note {

    private static final long serialVersionUID = -1908224923149720391L;

    /**
     * Held as a long, and it reads 0 until set.
     */
    private long number;
    private String name;
    private Date date;
    private String originator;
    private String description;
    private String id;

    @Override
    public long getNumber() {
        return number;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(long number) {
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

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        // Stores the Date reference as given. checkImmutable runs first, so a rejected change
        // leaves the old date in place.
        checkImmutable();
        this.date = date;
    }

    @Override
    public String getOriginator() {
        return originator;
    }

    /**
     * @param originator the originator to set
     */
    public void setOriginator(String originator) {
        checkImmutable();
        this.originator = originator;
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
