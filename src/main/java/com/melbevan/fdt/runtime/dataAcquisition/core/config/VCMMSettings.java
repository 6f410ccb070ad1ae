package com.melbevan.fdt.runtime.dataAcquisition.core.config;

import javax.measure.Quantity;
import javax.measure.quantity.Time;

/**
 * The settings of the measurement module that all its channels in a configuration share: block
 * size, capture buffers and their automatic switch and upload, and the FPGA sample period.
 */
public class VCMMSettings {

    private int vcmmBlockSize;
    private long numberCaptureBuffers;
    private long captureBufferAutoSwitch;
    private long captureBufferAutoUpload;
    private String captureUploadPath;
    private Quantity<Time> fpgaSamplePeriod;

    public int getVcmmBlockSize() {
        return vcmmBlockSize;
    }

    public void setVcmmBlockSize(final int vcmmBlockSize) {
        this.vcmmBlockSize = vcmmBlockSize;
    }

    public long getNumberCaputureBuffers() {
        return numberCaptureBuffers;
    }

    public void setNumberCaptureBuffers(final long numberCaptureBuffers) {
        this.numberCaptureBuffers = numberCaptureBuffers;
    }

    /** @return 1 when a full capture buffer switches to the next one, else 0 */
    public long getCaptureBufferAutoSwitch() {
        return captureBufferAutoSwitch;
    }

    public void setCaptureBufferAutoSwitch(final long captureBufferAutoSwitch) {
        this.captureBufferAutoSwitch = captureBufferAutoSwitch;
    }

    /** @return 1 when a full capture buffer is uploaded to the upload path, else 0 */
    public long getCaptureBufferAutoUpload() {
        return captureBufferAutoUpload;
    }

    public void setCaptureBufferAutoUpload(final long captureBufferAutoUpload) {
        this.captureBufferAutoUpload = captureBufferAutoUpload;
    }

    public String getCaptureUploadPath() {
        return captureUploadPath;
    }

    public void setCaptureUploadPath(final String captureUploadPath) {
        this.captureUploadPath = captureUploadPath;
    }

    public Quantity<Time> getFpgaSamplePeriod() {
        return fpgaSamplePeriod;
    }

    public void setFpgaSamplePeriod(final Quantity<Time> fpgaSamplePeriod) {
        this.fpgaSamplePeriod = fpgaSamplePeriod;
    }
}
