/*
 * Builds, per vehicle VIN, a map from signal id to the SignalInfo records of all modules of one
 * complex-tool application, and caches it in memory in serialized form, keyed by VIN.
 * getAllModuleSignals fills the cache the first time the current VIN is requested, through
 * addSignalsToCache, and then deserializes a new copy for each caller. startToFetchSignals does
 * the same work on a background HmiThread that callers can reach through getSearchThread. The
 * module list from the latest fill is kept in a static field shared by all instances.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.api.complextool.command.GetModuleSignals;
import com.melbevan.otx.api.complextool.command.GetModulesForComplexTool;
import com.melbevan.otx.api.complextool.command.ResetComplexToolCache;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchFilterForSignals {

    private static final Logger LOG = LoggerFactory.getLogger(SearchFilterForSignals.class);
    /**
     * Holds each VIN's signal map as serialized bytes. A VIN is added only after a successful
     * write in addSignalsToCache, and clearCache removes every entry.
     */
    private Map<String, byte[]> signalCache = new HashMap<>();
    /**
     * Created lazily by getSingleton.
     */
    private static SearchFilterForSignals instance;
    private Thread searchThread;

    /**
     * Static, so every addSignalsToCache call replaces it, whichever instance makes the call.
     */
    private static List<Module> moduleList = new ArrayList<>();

    /**
     * The field is overwritten on each call, so getSearchThread returns only the most recently
     * started thread.
     */
    public void startToFetchSignals() {
        searchThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                getAllModuleSignals();
            }
        });
        searchThread.start();
    }

    public Thread getSearchThread() {
        return searchThread;
    }

    /**
     * Fetches only when the current VIN has no cached bytes and otherwise reuses them. Because the
     * map is rebuilt from bytes on every call, two calls return equal but distinct maps, and a
     * caller changing its copy leaves the cache untouched. If reading fails, the empty map is
     * returned.
     */
    public Map<String, List<SignalInfo>> getAllModuleSignals() {
        String vin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
        if (signalCache.isEmpty() || !signalCache.containsKey(vin)) {

            LOG.info("Started to fetch signals for all modules and add them to signal cache of size:{}", signalCache.size());

            addSignalsToCache(vin);
            // The complex-tool cache is reset after the fetch, but only when the
            // running-applications list is empty.
            List<?> runningApplications = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
            if (runningApplications.isEmpty()) {
                LOG.debug("Resetting modules and systems cache");
                CommandHelper.getCommandInvoker().invoke(new ResetComplexToolCache());  // reset only when no applications are running
            }
        }
        Map<String, List<SignalInfo>> map = new HashMap<>();
        try(ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(signalCache.get(vin)));) {
            // readObject builds new map and SignalInfo objects from the stored bytes.
            map = (Map<String, List<SignalInfo>>) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LOG.error("exception:", e);
        }
        return map;
    }

    public void clearCache() {
        LOG.info("clearing signal cache of size:{}", signalCache.size());
        signalCache.clear();
    }

    public static synchronized SearchFilterForSignals getSingleton() {
        if (instance == null) {
            instance = new SearchFilterForSignals();
        }
        return instance;
    }

    public void addSignalsToCache(String vin) {
        LOG.debug("started retriving modules for datalogger app");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // The application is looked up by a fixed key. A null result makes getComplexToolsModules
        // return an empty list, so this VIN gets an empty map.
        ComplexToolApplication app = (ComplexToolApplication) retrieveVehicleApplications("G1823197", commandInvoker);
        List<Module> modules = getComplexToolsModules(app, commandInvoker);
        setModuleList(modules);
        Map<String, List<SignalInfo>> signalsCache = new HashMap<>();
        long start = System.currentTimeMillis();
        List<Signal> signals = new ArrayList<>();
        for (Module module : modules) {
            List<Signal> moduleSignals = getModuleSignals(commandInvoker, module, app);
            signals.addAll(moduleSignals);
            for (Signal signal : moduleSignals) {
                SignalInfo signalInfo =
                        new SignalInfo(signal.getModule().getAcronym(), signal.getSignalId(), signal.getTitle());
                signalInfo.setPidAddress(signal.getName());
                signalInfo.setLsb(signal.getLsb());
                signalInfo.setMsb(signal.getMsb());
                // Groups records by signal id. If modules A and B both expose signal X, the map
                // holds X mapped to [A's info, B's info], in the order the modules are iterated.
                if (!signalsCache.containsKey(signal.getSignalId())) {
                    signalsCache.put(signal.getSignalId(), new ArrayList<>());
                }
                signalsCache.get(signal.getSignalId()).add(signalInfo);

            }
        }
        // Integer division truncates the time, so 2500 ms is logged as 2 secs.
        LOG.info("Total time taken to retrieve {} dids :{} secs", signalsCache.size(), (System.currentTimeMillis() - start)
                / 1000);
        // Counts every signal, including ids repeated across modules, while the map size above
        // counts only distinct ids.
        LOG.info("Total signals count - " + signals.size());
        try(ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);) {

            oos.writeObject(signalsCache);
            // Runs only if writeObject succeeds. On an IOException the VIN is not added to the
            // cache.
            signalCache.put(vin, bos.toByteArray());
        } catch (IOException e) {
            LOG.error("exception:", e);
        }

    }

    public static List<Module> getModuleList() {
        return moduleList;
    }

    /**
     * Stores the given list reference itself.
     */
    public static void setModuleList(List<Module> moduleList) {
        SearchFilterForSignals.moduleList = moduleList;
    }

    /**
     * Returns an empty list when the application is null or the command throws
     * ComplexToolException.
     */
    private List<Module> getComplexToolsModules(Application application, CommandInvoker commandInvoker) {
        List<Module> modules = new ArrayList<>();
        if (application == null) {
            return modules;
        }

        try {
            modules = commandInvoker.invoke(new GetModulesForComplexTool(application));
        } catch (ComplexToolException e) {
            LOG.error("complex tool exception:", e);
        }
        LOG.debug("completed retrieving modules for datalogger app");
        return modules;
    }

    private Application retrieveVehicleApplications(String applicationName, CommandInvoker commandInvoker) {
        try {
            VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
            Map<String, Application> applicationsMap = vehicleData.getApplicationsMap();
            return applicationsMap.get(applicationName);
        }
        catch (VehicleServiceException e) {
            throw new ApplicationServiceException("Failed to retrieve vehicle applications.", e);
        }
    }

    /**
     * Any exception or a null result yields an empty list, so a module that fails contributes
     * nothing and the loop in addSignalsToCache goes on to the next module.
     */
    public List<Signal> getModuleSignals(final CommandInvoker commandInvoker, final Module module,
                                          final Application application) {
        List<Signal> signals = new ArrayList<>();
        try {
            signals = commandInvoker.invoke(new GetModuleSignals(module, application));
        } catch (Exception e) {
            LOG.warn("no signals read from MDL or MDX for module {}", module.getNodeAddress(), e);
        }

        if (signals == null) {
            signals = new ArrayList<>();
        }
        return signals;
    }
}
