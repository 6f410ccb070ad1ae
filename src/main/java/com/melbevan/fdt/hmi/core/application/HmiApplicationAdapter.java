package com.melbevan.fdt.hmi.core.application;

/**
 * The Class HmiApplicationAdapter.
 */
public class HmiApplicationAdapter implements HmiApplicationListener {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.fdt.hmi.core.application.HmiApplicationListener#applicationCreated
     * (com.melbevan.fdt.hmi.core.application.HmiApplicationEvent)
     */
    @Override
    public void applicationCreated(HmiApplicationEvent hmiApplicationEvent) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.fdt.hmi.core.application.HmiApplicationListener#applicationStarting
     * (com.melbevan.fdt.hmi.core.application.HmiApplicationEvent)
     */
    @Override
    public void applicationStarting(HmiApplicationEvent hmiApplicationEvent) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.fdt.hmi.core.application.HmiApplicationListener#applicationStarted
     * (com.melbevan.fdt.hmi.core.application.HmiApplicationEvent)
     */
    @Override
    public void applicationStarted(HmiApplicationEvent hmiApplicationEvent) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.fdt.hmi.core.application.HmiApplicationListener#applicationEnding
     * (com.melbevan.fdt.hmi.core.application.HmiApplicationEvent)
     */
    @Override
    public void applicationEnding(HmiApplicationEvent hmiApplicationEvent) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melbevan.fdt.hmi.core.application.HmiApplicationListener#applicationEnded
     * (com.melbevan.fdt.hmi.core.application.HmiApplicationEvent)
     */
    @Override
    public void applicationEnded(HmiApplicationEvent hmiApplicationEvent) {
        // do nothing
    }
}
