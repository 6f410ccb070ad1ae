/*
 * One selectable option of a parameter: a display name plus the integer written for it. No equals
 * or hashCode is defined, so sets hold instances by identity.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

/**
 * The class provides details of a class PidDetails.
 */

public class PidDetails
{
    private int pidValue;

    private String pidName;

    public int getPidValue()
    {
        return pidValue;
    }

    public void setPidValue( int pidValue )
    {
        this.pidValue = pidValue;

    }

    public String getPidName()
    {
        return pidName;
    }

    public void setPidName( String pidName )
    {
        this.pidName = pidName;

    }
}
