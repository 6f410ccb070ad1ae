package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.mdx.MdxServiceException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.List;

/**
 * Common interface for all commands sent to receivers of 'data logger' type commands.
 */
public interface OutputStateControlCommandReceiver
{
    /**
     * Enter the commandMode for the PIDs for the Node.
     *
     * @param modeCommandId - [ 0:Enter Default, 1:Start 2:Stop 3:Enter UDS/OBD 4:Start UDS/OBD 5:Stop UDS/OBD 6:Reset]
     * @param subfunction   - [ 0: Acquire Signal 1:Modify 2:Calibrate ]
     * @param signalIDs     - Signal data to enter commandMode for.
     * @param hmiSignal     - HmiSignal identifying the signal
     * @return int negative response value
     */
    int enterCommandedMode(final SignalId modeCommandId, final ByteCollection subfunction, final List<MDLItem> signalIDs, final HmiSignal hmiSignal) throws MdxResolutionException, MdxServiceException;

    /**
     * Enter the commandMode for the PIDs for the Node.
     *
     * @param modeCommandId - [ 0:Enter Default, 1:Start 2:Stop 3:Enter UDS/OBD 4:Start UDS/OBD 5:Stop UDS/OBD 6:Reset]
     * @param subfunction   - [ 0: Acquire Signal 1:Modify 2:Calibrate ]
     * @param commands      - Commands to enter commandMode for.
     * @param hmiSignal     - HmiSignal identifying the signal
     *
     * @return int negative response value
     */
    int enterCommandedModeSpecial(final SignalId modeCommandId, final ByteCollection subfunction, final List<MDLItem> commands, final HmiSignal hmiSignal) throws MdxResolutionException, MdxServiceException;

    /**
     * Exit the commandMode for the PIDs for the Node.
     *
     * @param modeCommandId - [ 0:Enter Default, 1:Start 2:Stop 3:Enter UDS/OBD 4:Start UDS/OBD 5:Stop UDS/OBD 6:Reset]
     * @param subFunction   - [ 0: Acquire Signal 1:Modify 2:Calibrate ]
     *
     * @return true if the exit commanded mode was sent properly.
     */
    boolean exitCommandedMode(final SignalId modeCommandId, final ByteCollection subFunction);

    /**
     * Modify the value of a PID.
     * @param incValue - is the value an incremental value or a setValue.
     * @param signalID - SignalId used to acquire the signal.
     * @param newValue - value being used in the modify command.
     * @return true if the modify signal was sent properly.
     */
    boolean modifyPidValue(boolean incValue, SignalId signalID, ByteCollection newValue);

    /**
     * Exit the commandMode for all commands and signals in use.
     *
     * @return commands and signals that were in commanded mode.
     */
    List<MDLItem> exitAllCommandedMode();

    /**
     * @return the last negativeResCodeError
     */
    NRCodeOrError getCurrentNrCodeOrError();
}
