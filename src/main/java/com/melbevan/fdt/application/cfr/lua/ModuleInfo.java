package com.melbevan.fdt.application.cfr.lua;

/**
 * One module of the recorder configuration, as CreateConfigCFR writes it into the modules of the
 * configuration JSON and config.lua: its acronym, its address as "0x" plus upper-case hex, whether
 * it is read at rapid rate (1) or not (0), and its DTC status mask.
 */
public class ModuleInfo {
    private String moduleName;
    private String moduleAddress;
    private int rapidRate;
    private String dtcFormat;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleAddress() {
        return moduleAddress;
    }

    public void setModuleAddress(String moduleAddress) {
        this.moduleAddress = moduleAddress;
    }

    public int getRapidRate() {
        return rapidRate;
    }

    public void setRapidRate(int rapidRate) {
        this.rapidRate = rapidRate;
    }

    public String getDtcFormat() {
        return dtcFormat;
    }

    public void setDtcFormat(String dtcFormat) {
        this.dtcFormat = dtcFormat;
    }
}
