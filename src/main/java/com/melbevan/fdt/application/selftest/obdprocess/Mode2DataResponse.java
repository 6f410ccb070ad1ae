/*
 * Holds one OBD data result as a serializable node response: the PID string, its raw value bytes,
 * a supported flag that starts as true, and the service's read response, which is kept only in
 * memory.
 */
package com.melbevan.fdt.application.selftest.obdprocess;

import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.vehicle.beans.evis.OBDNodeResponseData;

public class Mode2DataResponse implements OBDNodeResponseData {
    private static final long serialVersionUID = 837830393567643744L;

    /* data retrieved */
    private String pid;
    private ByteCollection value;
    
    /**
     * Marked transient, so serialization drops it and it comes back null after deserialization.
     */
    private transient DSPReadPIDData responseFromService = null;
    
    /* is data supported */
    private boolean bSupported = true;
    
    public String getPID() {
        return pid;
    }
    public void setPID(String pid) {
        this.pid = pid;
    }
    public ByteCollection getValue() {
        return value;
    }
    public void setValue(ByteCollection value) {
        this.value = value;
    }
    public boolean isbSupported() {
        return bSupported;
    }
    public void setbSupported(boolean bSupported) {
        this.bSupported = bSupported;
    }
    
    public DSPReadPIDData getResponseFromService() {
        return responseFromService;
    }
    public void setResponseFromService(DSPReadPIDData responseFromService) {
        this.responseFromService = responseFromService;
    }
}
