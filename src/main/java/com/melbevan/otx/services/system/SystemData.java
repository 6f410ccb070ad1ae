/*
 * Plain bean describing one PC with five text fields: operating system, memory, processor,
 * bandwidth and browser. Each getter returns its field as last set, or null before any setter
 * runs. Nothing is parsed or checked, so units and formats are whatever the producer wrote.
 */
package com.melbevan.otx.services.system;

/**
 * A description of a PC: operating system, memory, processor, bandwidth and web browser.
 */
public class SystemData {

    private String os;
    private String ram;
    private String cpu;
    private String internetBandwidth;
    private String webBrowser;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getInternetBandwidth() {
        return internetBandwidth;
    }

    public void setInternetBandwidth(String internetBandwidth) {
        this.internetBandwidth = internetBandwidth;
    }

    public String getWebBrowser() {
        return webBrowser;
    }

    public void setWebBrowser(String webBrowser) {
        this.webBrowser = webBrowser;
    }
}
