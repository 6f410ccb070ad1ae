/*
 * Tracks which recently used VINs have reported readiness through a remote diagnostic request, and
 * puts that flag into the JSON list of previously selected vehicles. getRemoteDiagStatus sends one
 * diag command per VIN on a background thread. It records the VIN against the command's random id
 * in a shared map and starts a status monitor with the singleton as listener. When a command
 * finishes, onCommandFinished finds its VIN by id and adds it to a shared ready list; errors and
 * monitor completion ask the view to refresh its icon. rdPreviousVins reads that list to mark
 * vehicles, then empties it.
 */
package com.melbevan.fdt.hmi.rdvehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.vehicleid.VehicleDetailData;
import com.melbevan.fdt.hmi.vehicleid.VehicleIdRDSelectVehicleTabView;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandsStatusListener;
import com.melbevan.otx.api.complextool.command.SendDiagCommands;
import com.melbevan.otx.api.complextool.command.StartCommandsStatusMonitor;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.VINUsageData;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicleData;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicles;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is class is used to update the Readiness Icon corresponding to given VIN as
 * per the retrieved DiagCommand status
 *
 */
public class ReadinessUpdate implements DiagCommandsStatusListener {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(ReadinessUpdate.class);
    /**
     * Maps each VIN to the id of the diag command sent for its readiness status.
     */
    private static final HashMap<String,String> READINESSSTATUSVINS = new HashMap<String, String>();
    /**
     * List for retaining the VINs as and when the corresponding RD Status is available.
     */
    private static final List<String> READINESSSTATUSVINS1 = Collections.synchronizedList(new ArrayList<String>());

    /**
     * VehicleIdRDSelectVehicleTabView.
     */
    private final VehicleIdRDSelectVehicleTabView vehicleIdRDSelectVehicleTabView;

    /**
     * The constructor is private, so every ReadinessUpdate is this one object, and the listener
     * handed to the status monitor is always the object running getRemoteDiagStatus.
     */
    private static ReadinessUpdate instance;
    /**
     * JSON String data.
     */
    private String jsonString = null;
    private String rDvin = null;
    /**
     * Both values are read once, when the singleton is built, with 5000 and 1000 given as
     * defaults, and are passed unchanged to StartCommandsStatusMonitor.
     */
    private final int retryDuration = PropertyManager.getIntProperty("retry.timeout.status", 5000);
    private final int retryInterval =  PropertyManager.getIntProperty("retry.rd.status.monitor", 1000);

    public String getVin() {
        return rDvin;
    }

    public void setVin(String rDvin) {
        this.rDvin = rDvin;
    }

    /**
     * Constructor for ReadinessUpdate.
     * @param vehicleIdRDSelectVehicleTabView VehicleIdRDSelectVehicleTabView object.
     */
    private ReadinessUpdate(VehicleIdRDSelectVehicleTabView vehicleIdRDSelectVehicleTabView) {
        this.vehicleIdRDSelectVehicleTabView = vehicleIdRDSelectVehicleTabView;
        LOG.info("Contructor of ReadinessUpdate Called");
    }

    /**
     * Returns the live map, not a copy; callers that read or change it should lock on the map, as
     * getRemoteDiagStatus and onCommandFinished do.
     */
    public static HashMap<String, String> getREADINESSSTATUSVINS() {
        return READINESSSTATUSVINS;
    }

   /**
     * singleton class instantiation.
     * @param vehicleIdRDSelectVehicleTabView VehicleIdRDSelectVehicleTabView object.
     * @return instance.
     */
    public static synchronized ReadinessUpdate createSingletion(VehicleIdRDSelectVehicleTabView vehicleIdRDSelectVehicleTabView) {
        // Later calls return the first instance and ignore their argument, so the view passed on
        // the first call is the one every callback refreshes.
        if (instance == null) {
            instance = new ReadinessUpdate(vehicleIdRDSelectVehicleTabView);

        }
        return instance;
    }

    /**
     * This method fetches JsonString which consists of Previously selected Vins.
     * @return It returns a Json string consisting Previously selected Vins
     */
    public String rdPreviousVins() {
        LOG.debug("Attempting to get RD previous VINs...");

        final List<VehicleDetailData> previousVehicles = new ArrayList<VehicleDetailData>();

        final ObjectMapper mapper = new ObjectMapper();
        final JsonFactory jf = new JsonFactory();

        try {
            final StringWriter sw = new StringWriter();
            final JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();

            // If the service call fails this list is empty, and the method returns the JSON text
            // of an empty array.
            final List<VINUsageData> vinUsages = ReadinessUpdate.getPreviousRdVins();

            for (final VINUsageData vinUsage : vinUsages) {
                final VehicleDetailData vehicleDetail = new VehicleDetailData();
                final String vin = vinUsage.getVin();
                // Null comes back when no command invoker exists or the lookup fails; such VINs
                // are skipped and do not appear in the output.
                final VehicleData vehicleData = ReadinessUpdate.getRdVehicleByVin(vin);

                if (vehicleData != null) {
                    final HmiVehicleInformation hmiVehicleInformation = new HmiVehicleInformation();
                    hmiVehicleInformation.processRequestSuccess(vehicleData);
                    HmiVehicleInformation.getImageFile(hmiVehicleInformation);
                    final Map<VehicleFeatures.FeatureKey, String> translatedFeatures = hmiVehicleInformation.getTranslatedFeatures();
                    vehicleDetail.setVin(vin);
                    final Date lastAccessed = vinUsage.getLastAccessed();
                    // The access date is stored twice: as text in the default locale's date
                    // format, and as epoch milliseconds on the next lines.
                    vehicleDetail.setLastAccessed(DateFormat.getDateInstance().format(lastAccessed));
                    final long lastAccessedMs = lastAccessed.getTime();
                    vehicleDetail.setLastAccessedMs(lastAccessedMs);
                    // Built from the model year, a space, then the translated vehicle line.
                    vehicleDetail.setModelYear(vehicleData.getVehicle().getFeatures().getModelYear()
                            + " " + translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE));
                    vehicleDetail.setUser(vinUsage.getUser());
                    vehicleDetail.setTranslatedFeatures(translatedFeatures);
                    vehicleDetail.setImageUri(hmiVehicleInformation.getVehicleGraphicURI().toASCIIString());
                    // A VIN is marked ready only if onCommandFinished matched its command id since
                    // the previous call of this method, because the list is emptied after every
                    // call.
                    if (READINESSSTATUSVINS1.contains(vin)) {
                        vehicleDetail.setRdReadiness(true);
                    }
                    previousVehicles.add(vehicleDetail);
                }
            }

            // Writes all collected details as one pretty-printed JSON array through the generator
            // into the StringWriter.
            mapper.writeValue(jg, previousVehicles);
            this.jsonString = sw.toString();
            LOG.debug(jsonString);
        }
        catch (final IOException e) {
            // On failure jsonString keeps the value from the previous successful call, or null on
            // the first, and that value is returned.
            LOG.error("Getting previous Vins failed {} ", e);
        }
        /*clearing the list after retrieving previous selected vins*/
        READINESSSTATUSVINS1.clear();
        return jsonString;

    }

    /**
     * method for getting the remote diag status as and when the diag commands are finished executing.
     * @param vin vin.
     */
    public void getRemoteDiagStatus(final String vin) {
        // The work runs on a new HmiThread so the caller returns at once; results arrive later
        // through the listener callbacks below.
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                UUID uuid = null;
                uuid = UUID.randomUUID();
                // Each request gets a fresh id. A second request for the same VIN overwrites its
                // map entry, so only the newest command's completion can mark that VIN ready.
                final String id = uuid.toString();
                synchronized (READINESSSTATUSVINS) {
                    READINESSSTATUSVINS.put(vin, id);
                }
                // The id given to the DiagCommand is the value onCommandFinished later receives as
                // diagCommandId.
                final List<DiagCommand> diagCommands = Collections.singletonList(new DiagCommand("7E0", "22D100", id));
                try {
                    final String batchId = CommandHelper.getCommandInvoker().invoke(new SendDiagCommands(diagCommands, vin));
                    // A null batch id means no monitor is started, so no callback will come for
                    // this request.
                    if (batchId != null) {
                        // The monitor reports to instance, which is this object, using the
                        // configured retry duration and interval.
                        CommandHelper.getCommandInvoker().invoke(new StartCommandsStatusMonitor(batchId, retryDuration, retryInterval, instance));
                    }
                } catch (final DiagCommandsException diagException) {
                    // On failure the VIN is removed from the ready list, so an earlier ready flag
                    // for it is lost; its map entry stays.
                    READINESSSTATUSVINS1.remove(vin);
                    LOG.error("Unable to Get Remote Diag Command Status");

                } catch (final Exception nwException) {
                    READINESSSTATUSVINS1.remove(vin);
                    LOG.error("NEtwork Error");
                } finally {
                    // Every run, whether it succeeded or failed, keeps the thread for 5000 ms
                    // before it ends.
                    ReadinessUpdate.this.delayProcess(5000);
                }
            }
        }, "RD_READINESS_ICON_UPDATE_THREAD").start();
    }

    /**
     * Method to get previously selected vins.
     * @return list of VINUsageData of previously selected vins.
     */
    private static List<VINUsageData> getPreviousRdVins() {
        List<VINUsageData> previousVins = new ArrayList<VINUsageData>();

        try {
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // On the caught exceptions the empty list created above is returned.
            previousVins = commandInvoker.invoke(new GetLastSelectedVehicles());
        } catch (CommandInvokerException | FdrsRuntimeException e) {
            LOG.error("Get Previous Vins Service Failed!", e);
        }

        return previousVins;
    }

    /**
     * Method to get vehicle data according to the VIN string.
     * @param vin VIN string
     * @return vehicle data
     */
    public static VehicleData getRdVehicleByVin (String vin) {
        // Null is the result both when no invoker is registered and when the lookup throws one of
        // the caught exceptions.
        VehicleData vehicleData = null;

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                vehicleData = commandInvoker.invoke(new GetLastSelectedVehicleData(vin));
            } catch (CommandInvokerException | VehicleServiceException e) {
                LOG.error("GetLastSelectedVehicleData failed", e);
            }
        }


        return vehicleData;
    }

    /**
     * Method to stop the Thread execution for specified period of time.
     * @param nMilliSeconds length of time to sleep in milliseconds.
     */
    private void delayProcess(long nMilliSeconds) {
        try {
            // An interrupt ends the sleep early and is only logged at debug level.
            Thread.sleep(nMilliSeconds);
        } catch (InterruptedException exception) {
            LOG.debug("DelayProcess", exception);
        }
    }

    @Override
    public void onCommandError(String diagCommandId, String statusMessage) {
        LOG.info("Command error");
        LOG.info("CommandError diagCommandId: {}", diagCommandId);
        LOG.info("StatusMessage: {}", statusMessage);
        // An error on a single command triggers the same icon refresh as the monitor finishing.
        vehicleIdRDSelectVehicleTabView.refreshRDReadineesIcon(true);
    }

    @Override
    public void onFinished(boolean timeoutReached) {
        LOG.info("Command timeout: {}", timeoutReached);
        // Runs when monitoring ends, whether or not the timeout was reached; the flag is only
        // logged.
        vehicleIdRDSelectVehicleTabView.refreshRDReadineesIcon(true);
    }

    @Override
    public void onCommandFinished(String diagCommandId, String response) {
        synchronized (READINESSSTATUSVINS) {
            // Every entry is scanned because the map is keyed by VIN, not by id. An id that was
            // overwritten by a newer request for that VIN matches nothing and adds nothing.
            for (final Map.Entry<String, String> entry : READINESSSTATUSVINS.entrySet()) {
                    if (Objects.equals(entry.getValue(), diagCommandId)) {
                        // The ready list is a synchronized list. A VIN may be added more than
                        // once, and contains still reports it as ready.
                        READINESSSTATUSVINS1.add(entry.getKey());
                    }
            }
        }
    }

}
