/*
 * Package-private holder for a procedure's title, gNumber and version. The values are set once in
 * the constructor and exposed only through getters, which Jackson reads when
 * GetProcedureInformationFunctionImpl writes the JSON.
 */
package com.melbevan.fdt.hmi.otxImpl;

class ProcedureInformation
{
    private String title;
    private String gNumber;
    private String version;

    public String getTitle()
    {
        return title;
    }

    public String getgNumber()
    {
        return gNumber;
    }

    public String getVersion()
    {
        return version;
    }

    public ProcedureInformation(String title, String gNumber, String version)
    {
        this.title = title;
        this.gNumber = gNumber;
        this.version = version;
    }
}
