/*
 * Lists the measurement tools from "vms/tools.json" and starts a tool's program as a separate
 * process. Both methods find that file through toolsFile, so startVms reports NOT_INSTALLED
 * whenever the file is absent, even if the program itself exists. Read and start failures are
 * logged and turned into an empty list or FAILED_TO_START rather than thrown.
 */
package com.melbevan.otx.services.vms;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vms.model.VmsStatus;
import com.melbevan.otx.services.vms.model.VmsTool;
import com.melbevan.otx.services.vms.model.VmsToolConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tools are listed in "vms/tools.json" of the installation directory, each with the program
 * its key names; a tool whose program is missing is NOT_INSTALLED.
 */
public class DefaultVmsService implements VmsService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultVmsService.class);

    @Override
    public List<VmsTool> getVmsTools() {
        File tools = toolsFile();
        if (!tools.isFile()) {
            return new ArrayList<>();
        }
        try {
            // Each element of the JSON array binds to a VmsTool through its name and key setters;
            // a malformed file gives an empty list.
            return new ObjectMapper().readValue(tools, new TypeReference<List<VmsTool>>() { });
        } catch (IOException e) {
            LOG.error("Unable to read {}", tools, e);
            return new ArrayList<>();
        }
    }

    @Override
    public VmsStatus startVms(VmsToolConfiguration toolConfiguration) {
        if (!toolsFile().isFile()) {
            return VmsStatus.NOT_INSTALLED;
        }
        // An absolute key becomes the file it names; otherwise only the URI's path is used, which
        // a File resolves against the current working directory.
        File program = toolConfiguration.getKey().isAbsolute()
                ? new File(toolConfiguration.getKey()) : new File(toolConfiguration.getKey().getPath());
        if (!program.isFile()) {
            return VmsStatus.NOT_INSTALLED;
        }
        try {
            // The program is started without arguments and is not waited on, so STARTED only means
            // the process was launched.
            new ProcessBuilder(program.getPath()).start();
            return VmsStatus.STARTED;
        } catch (IOException e) {
            LOG.error("Unable to start {}", program, e);
            return VmsStatus.FAILED_TO_START;
        }
    }

    private static File toolsFile() {
        // The user directory is passed as the fallback for the installation directory.
        String installation = SystemProperties.getProperty(SystemPropertyType.INSTALLATION_DIRECTORY,
                SystemProperties.getProperty(SystemPropertyType.USER_DIR));
        return new File(new File(installation, "vms"), "tools.json");
    }
}
