package com.melbevan.otx.services.vms;

import com.melbevan.otx.services.vms.model.VmsStatus;
import com.melbevan.otx.services.vms.model.VmsTool;
import com.melbevan.otx.services.vms.model.VmsToolConfiguration;

import java.util.List;

/**
 * Lists and starts the vehicle measurement tools installed beside the program.
 */
public interface VmsService {

    List<VmsTool> getVmsTools();

    VmsStatus startVms(VmsToolConfiguration toolConfiguration);
}
