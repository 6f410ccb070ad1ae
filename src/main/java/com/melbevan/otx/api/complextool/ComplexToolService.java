package com.melbevan.otx.api.complextool;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.Converter;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.vehicle.model.MdlDid;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.List;

/**
 * Receiver of the complex tool commands: the module definitions complex tools run against, and
 * the diagnostic commands sent to a vehicle diagnosed remotely.
 */
public interface ComplexToolService {

    /** The module at the address (on the network, when not null) as the application sees it. */
    Module getModuleForComplexTool(int nodeAddress, NetworkType networkType, Application application)
            throws ComplexToolException;

    /** The selected vehicle's modules that offer the application. */
    List<Module> getModulesForComplexTool(Application application) throws ComplexToolException;

    /** Sends the commands to the remote vehicle; returns the id of the batch. */
    String sendDiagCommands(List<DiagCommand> diagCommands, String vin) throws DiagCommandsException;

    /** The status and response of each command of the batch. */
    List<DiagCommandStatus> getDiagCommandsStatus(String batchId) throws DiagCommandsException;

    /**
     * Polls the batch's status every interval until every command finished or the duration ran
     * out, telling the listener.
     */
    void startCommandsStatusMonitor(String batchId, int duration, int interval, DiagCommandsStatusListener listener)
            throws DiagCommandsException;

    /** The master list (MDL2) signals of the module specification. */
    MdlHelper getMdlHelper(String spec) throws ComplexToolException;

    /** The master list (MDL2) converter with the id, for the module specification. */
    Converter getSignalConverter(String converterId, String spec) throws ComplexToolException;

    /** The DID of the module at the address as the master lists define it. */
    MdlDid getMdlDid(int nodeAddress, int didId) throws ComplexToolException;

    /** The master list signals of the module, for the application (may be null). */
    List<Signal> getModuleSignals(Module module, Application application) throws ComplexToolException;

    /** Drops the module data kept for complex tools, so the next request reads it afresh. */
    void resetComplexToolCache();
}
