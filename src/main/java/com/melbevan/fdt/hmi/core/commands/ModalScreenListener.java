/*
 * Records named values from screen callbacks in a map and lets a thread block in waitForSubmit
 * until onSubmit stores a value and wakes it; getResponse then reads the stored values.
 */
package com.melbevan.fdt.hmi.core.commands;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModalScreenListener implements ScreenOperationListener {

    protected static final transient Logger LOG = LoggerFactory.getLogger(ModalScreenListener.class);
    private final Map<String, Object> responses = new HashMap<String, Object>();

    @Override
    public void onValueChange(String name, Object value) {
        responses.put(name, value);
    }

    @Override
    public void onSubmit(String name, Object value) {
        synchronized (this) {
            responses.put(name, value);
            this.notifyAll();
        }
    }

    public Object getResponse(String name) {
        Object value = null;
        // Names never set and names set to null both give null.
        if (responses.containsKey(name)) {
            value = responses.get(name);
        }
        return value;
    }

    public synchronized void waitForSubmit() {
        boolean finished = false;
        // The wait ends only on a notify that comes after it starts, so a submit made before this
        // call does not release it; an interrupt is logged and the waiting resumes.
        while (!finished) {
            try {
                this.wait();
                finished = true;
            } catch (InterruptedException e) {
                LOG.warn("Modal Screen interrupted");
            }
        }
    }
}
