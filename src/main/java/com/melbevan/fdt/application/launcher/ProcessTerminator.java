/*
 * Kills Windows processes when run: either every process found under one image name, or a single
 * process id. The constructor used decides the mode, because a null executable selects the id
 * path.
 */
package com.melbevan.fdt.application.launcher;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessTerminator implements Runnable {
    private static final transient Logger LOG = LoggerFactory.getLogger(ProcessTerminator.class);

    private String executable;
    private int pid;

    public ProcessTerminator(String executable) {
        this.executable = executable;
    }

    public ProcessTerminator (int pid) {
        this.pid = pid;
    }

    @Override
    public void run() {
        if (executable == null) {
            // The pid is wrapped under the fixed image name fdrs.exe, so no lookup by name is
            // made.
            terminateProcesses(Collections.singletonList(new WindowsProcess("fdrs.exe", pid, null)));
        } else {
            terminateProcesses(WindowsProcess.findByImageName(executable));
        }
    }

    private void terminateProcesses(List<WindowsProcess> processes) {
        for (WindowsProcess p : processes) {
            LOG.info("Terminating " + p);
            p.kill(false);
        }
    }
}
