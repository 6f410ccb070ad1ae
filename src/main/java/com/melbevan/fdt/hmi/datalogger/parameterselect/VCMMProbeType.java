package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.services.deviceselection.vcmm.ProbeId;

/**
 * This simple class reflects the data used to store information about vcmm probe type
 * obtained from support device
 *
 *
 */
public class VCMMProbeType {

    /**
     * Plain holder. The no-argument constructor leaves the probe id and the mnemonic null until
     * the setters are called.
     */
    private ProbeId probeId;

    private String mnemonic;

    public VCMMProbeType() {

    }

    /**
     * Constructs a new instance of ProbeType with
     * the specified parameters.
     *
     * @param probId The probe id of the probe type
     * @param mnemStr Mnemonic of the probe type
     */
    public VCMMProbeType(ProbeId probId, String mnemStr)
    {
    	// Values are stored as given and not checked.
    	probeId = probId;
    	mnemonic = mnemStr;
    }


    /**
     * Returns probe id from probeTypes
     *
     * @return Returns probeId
     */
    public ProbeId getProbeId()
    {
        return probeId;
    }

    /**
     * Sets probe id to ProbeTypes
     *
     * @param probeId probe id to set
     */
    public void setProbeId(ProbeId probeId)
    {
        this.probeId = probeId;
    }

    /**
     * Returns mnemonic from probeTypes
     *
     * @return Returns mnemonic
     */
    public String getMnemonic()
    {
        return mnemonic;
    }

    /**
     * Sets mnemonic to ProbeTypes
     *
     * @param mnemonic mnemonic to set
     */
    public void setMnemonic(String mnemonic)
    {
        this.mnemonic = mnemonic;
    }
}
