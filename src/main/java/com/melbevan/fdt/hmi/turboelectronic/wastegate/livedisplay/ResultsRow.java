/*
 * Holds one row of result text: two values, a status and a description. They can be set after
 * creation, and subclasses and classes in this package read them directly.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

public class ResultsRow
{
    protected String valueA;
    protected String valueB;
    protected String status;
    protected String description;

    public void setValueB(String valueB)
    {
        this.valueB = valueB;
    }

    public void setValueA(String valueA)
    {
        this.valueA = valueA;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * valueB is not taken here and stays null until setValueB is called.
     */
    public ResultsRow(String valueA, String status, String description)
    {
        this.valueA = valueA;
        this.status = status;
        this.description = description;
    }
}
