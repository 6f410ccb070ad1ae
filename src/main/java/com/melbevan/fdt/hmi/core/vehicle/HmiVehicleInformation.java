/*
 * Builds and caches an HMI view of the currently selected vehicle. getSelectedVehicle fetches
 * VehicleData through GetCurrentVehicle and returns the cached instance while that data is
 * unchanged. Otherwise it fills a new instance, resolves its graphic URI (reusing the cached URI
 * when the graphic ID matches) and stores it as the static cache. Instance getters then read the
 * VIN, the feature codes, lazily translated feature text and null-safe paths into the vehicle,
 * topology and EVIS data. Separate static fields hold a start timestamp and a DTC-view flag shared
 * by every instance.
 */
package com.melbevan.fdt.hmi.core.vehicle;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.VehicleFeatures.FeatureKey;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.GenericDataList;
import com.melbevan.etis.vehicle.beans.evis.OBDList;
import com.melbevan.etis.vehicle.beans.evis.OdometerReading;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.command.RequestResource;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.vehicle.flash.FlashAction;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Primarily a holder to cache vehicle related information and do
 * initialization.
 *
 */

public class HmiVehicleInformation {
	private final static transient Logger LOG = LoggerFactory.getLogger(HmiVehicleInformation.class);

	/**
	 * Resource key used for the fallback image when the vehicle's own graphic cannot be resolved.
	 */
	private static final String VEHICLE_MISSING_GRAPHIC = "missing";
	private String vin;
	/**
	 * Stays null until processRequestSuccess runs; while it is null, getDescription returns an
	 * empty string.
	 */
	private Map<FeatureKey, String> featureCodes = null;
	/**
	 * Built on first use and then reused for the life of this instance.
	 */
	private Map<FeatureKey, String> translatedFeatures = null;
	private String graphicId;
	private URI vehicleGraphicURI;
	private VehicleData vehicleData;
	/**
	 * Static, so the flag is shared by every instance and survives replacement of the cache.
	 */
	private static boolean isviewCMDTCsPresent = false;
	private static Date startTime;

	public static void setStartTime() {
		startTime = new Date();
	}
	/*
	 * return start time in milliseconds otherwise return 0 if null.
	 * */
	public static long getStartTime() {
		// Gives 0 when setStartTime has never been called, otherwise epoch milliseconds.
		if (startTime != null)
			return startTime.getTime();
		return 0L;
	}

	public static void setIsviewCMDTCsPresent(boolean isviewCMDTCsPresent) {
		HmiVehicleInformation.isviewCMDTCsPresent = isviewCMDTCsPresent;
	}

	public static boolean getIsviewCMDTCsPresent() {
		return isviewCMDTCsPresent;
	}

	public String getVin() {
		return vin;
	}

	public String getDescription() {
		// Called for its side effect of filling translatedFeatures before the lookups below.
		getTranslatedFeatures();
		String vehicleLineWithCodes = translatedFeatures.get(FeatureKey.VEHICLE_LINE);
		String engineWithCode = translatedFeatures.get(FeatureKey.ENGINE);

		StringBuilder sb = new StringBuilder();
		if (vehicleLineWithCodes != null)
			sb.append(vehicleLineWithCodes);

		if (engineWithCode != null)
			sb.append(' ').append(engineWithCode);
		// For example, line "A" with no engine gives "A", an engine "B" alone gives "B" once the
		// leading space is trimmed, and neither gives null.
		String desc = sb.toString().trim();
		if (desc.length() == 0)
			desc = null;
		// Without feature codes the translation map is empty and desc would be null; this turns
		// that into "". Null is therefore returned only when codes exist but neither entry does.
		if(featureCodes  == null)
			desc = "";
		return desc;
	}

	public Map<FeatureKey, String> getTranslatedFeatures() {
		if (translatedFeatures == null) {
			translatedFeatures = new HashMap<FeatureKey, String>();
			// Connectivity is read once, when the map is built, so later mode changes do not alter
			// this instance's translations. It is queried even when there are no feature codes.
			ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
			if(featureCodes != null){
				for (Entry<FeatureKey, String> pair : featureCodes.entrySet())
				{
					getTranslateFeatures(connectivityMode, pair);
				}
			}
		}
		return translatedFeatures;
	}

	private void getTranslateFeatures(ConnectivityMode connectivityMode, Entry<FeatureKey, String> pair) {
		// An empty code is never translated and keeps the "??" marker.
		String translatedValue = "??";
		String pfciCode = pair.getValue();
		if (!pfciCode.equals(""))
			translatedValue = Translator.getPFCDescription(vin, pfciCode);

		// Only when offline is an untranslated value (one containing "??") replaced: the vehicle
		// line shows its raw code, and other features show the localized not-available-offline
		// message. Online, the translated text is stored even if it contains "??".
		if ((ConnectivityMode.OFFLINE == connectivityMode) && (translatedValue.contains("??"))) {
			if (pair.getKey() != FeatureKey.VEHICLE_LINE)
				translatedFeatures.put(pair.getKey(), Translator.getMessage("not.available.offline"));
			else
				translatedFeatures.put(pair.getKey(), pfciCode);
		} else
			translatedFeatures.put(pair.getKey(), translatedValue);
	}

	public Map<FeatureKey, String> getFeatureCodes() {
		return featureCodes;
	}

	private static HmiVehicleInformation cachedVehicleInfo;

	/**
	 * This method provides the officially selected vehicle information.
	 * @return the vehicle information
	 */
	public static synchronized HmiVehicleInformation getSelectedVehicle() {
		// A fresh instance is built on every call, but it is used only when the data changed or
		// could not be fetched.
		HmiVehicleInformation vehicleInfo = new HmiVehicleInformation();
		final VehicleData currentVehicleData = GetCurrentVehicle.getCurrentVehicle();

		// When no data is available, the empty instance (VIN, codes, graphic and data all null)
		// replaces the cache and is returned.
		if (currentVehicleData != null) {
			// Only update values if the new info is not same as old info
			if ((cachedVehicleInfo != null) && (currentVehicleData.equals(cachedVehicleInfo.getVehicleData()))) {
				// The comparison uses the cached instance's vehicleData, which is set only when
				// feature codes were present. A cached instance without codes never matches, so it
				// is rebuilt on every call.
				return cachedVehicleInfo;
			}
			vehicleInfo.processRequestSuccess(currentVehicleData);
			// Without feature codes, neither the graphic nor vehicleData is set, so the data-based
			// getters return null.
			if (vehicleInfo.getFeatureCodes() != null) {
				// Reuse the cached image when the graphic is unchanged
				if ((cachedVehicleInfo != null) && (cachedVehicleInfo.vehicleGraphicURI != null)
						&& (cachedVehicleInfo.graphicId != null) && (cachedVehicleInfo.graphicId.equals(vehicleInfo.graphicId))) {
					// Reusing the URI skips another resource request when the graphic ID equals
					// the cached one.
					vehicleInfo.vehicleGraphicURI = cachedVehicleInfo.vehicleGraphicURI;
				} else {
					getImageFile(vehicleInfo);
				}
				processVehicleData(vehicleInfo, currentVehicleData);
			}
		}
		// The cache is replaced under the class lock that this synchronized method holds.
		cachedVehicleInfo = vehicleInfo;  // Cache the current vehicle info for use later
		return vehicleInfo;
	}

	public void processRequestSuccess(VehicleData vehicleData) {
		LOG.debug("Successfully requested vehicle information.");

		// Each link in these chains is taken as non-null; a missing vehicle, VIN or features
		// object throws NullPointerException here.
		vin = vehicleData.getVehicle().getVin().getVin();
		featureCodes = vehicleData.getVehicle().getFeatures().getPrimaryFeatures();
		graphicId = vehicleData.getGraphicId();
		LOG.debug("graphicId : " + graphicId);
	}

	/**
	 * Only stores the data; getSelectedVehicle calls it after the graphic is resolved, and the
	 * stored value is what the next call compares against.
	 */
	public static void processVehicleData(HmiVehicleInformation vehicleInfo, VehicleData vehicleData) {
		vehicleInfo.vehicleData = vehicleData;
	}

	public static void getImageFile(HmiVehicleInformation vehicleInfo) {

		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// Without an invoker, the URI is left as it was.
		if (commandInvoker != null) {
			try {
				// No request is made without a graphic ID; the fallback below then applies.
				if (vehicleInfo.graphicId != null) {
					vehicleInfo.vehicleGraphicURI = commandInvoker.invoke(new RequestResource(new ResourceKey(ResourceType.VEHICLE_GRAPHIC,
							vehicleInfo.graphicId)));
				}
			} catch (CommandInvokerException | ResourceException e) {
				LOG.error("Unable to request vehicle image URI", e);
			} catch (OnlineModeRequiredException e) {
				LOG.error("Unable to request vehicle image in OFFLINE mode", e);
			}

			// A separate try, so the fallback still runs when the first request threw. If the
			// fallback also fails, the URI stays null.
			try {
				if (vehicleInfo.vehicleGraphicURI == null)
					vehicleInfo.vehicleGraphicURI = commandInvoker.invoke(new RequestResource(new ResourceKey(ResourceType.VEHICLE_GRAPHIC,
							VEHICLE_MISSING_GRAPHIC)));

				LOG.debug("Successfully requested vehicle resource. vehicleGraphicURI : " + vehicleInfo.vehicleGraphicURI);
			} catch (CommandInvokerException | ResourceException e1) {
				LOG.error("Unable to request default vehicle image URI", e1);
			} catch (OnlineModeRequiredException e) {
				LOG.error("Unable to request default vehicle image in OFFLINE mode", e);
			}
		}
	}

	public URI getVehicleGraphicURI() {
		return vehicleGraphicURI;
	}

	public VehicleData getVehicleData() {
		return vehicleData;
	}

	/**
	 * Returns null if any link from vehicleData down is missing; the other data getters below
	 * follow the same kind of chain.
	 */
	public Date getBuildDate() {
		Vehicle vehicle = null;
		VehicleFeatures featureSet = null;
		Date buildDate = null;

		if (vehicleData != null)
			vehicle = vehicleData.getVehicle();
		if (vehicle != null)
			featureSet = vehicle.getFeatures();
		if (featureSet != null)
			buildDate = featureSet.getBuildDate();

		return buildDate;
	}

	public Set<String> getMinorFeatures() {
		Vehicle vehicle = null;
		VehicleFeatures featureSet = null;
		Set<String> minorFeatures = null;

		if (vehicleData != null)
			vehicle = vehicleData.getVehicle();
		if (vehicle != null)
			featureSet = vehicle.getFeatures();
		if (featureSet != null)
			minorFeatures = featureSet.getMinorFeatures();

		return minorFeatures;
	}

	public Set<NodeResponse> getCurrentDIDList() {
		Vehicle vehicle = null;
		VehicleTopology vehicleTopology = null;
		Set<NodeResponse> currentDIDList = null;
		VehicleData currentVehicle = vehicleData;

		// Topology reads can throw TopologyDataException, which is logged and yields null.
		try {
			if (currentVehicle != null)
				vehicle = vehicleData.getVehicle();
			if (vehicle != null)
				vehicleTopology = vehicle.getTopology();
			if (vehicleTopology != null)
				currentDIDList = vehicleTopology.getCurrentDidList();
		} catch (TopologyDataException e) {
			LOG.error("Get vehicle topology failed", e);
		}
		return currentDIDList;
	}

	public List<FlashAction> getFlashActionList() {
		Vehicle vehicle = null;
		VehicleTopology vehicleTopology = null;
		List<FlashAction> flashActionList = null;
		VehicleData currentVehicle = vehicleData;

		try {
			if (currentVehicle != null)
				vehicle = vehicleData.getVehicle();
			if (vehicle != null)
				vehicleTopology = vehicle.getTopology();
			if (vehicleTopology != null)
				flashActionList = vehicleTopology.getFlashActionList();
		} catch (TopologyDataException e) {
			LOG.error("Get vehicle topology failed", e);
		}

		return flashActionList;
	}

	/**
	 * The EVIS-based getters return null when vehicleData was never set or carries no EVIS data.
	 */
	public DTCList getDTCList() {
		EvisData evisData = null;
		DTCList dtcList = null;

		if (vehicleData != null)
			evisData = vehicleData.getEvisData();
		if (evisData != null)
			dtcList = evisData.getDTCList();

		return dtcList;
	}

	public OBDList getObdList() {
		EvisData evisData = null;
		OBDList obdList = null;

		if (vehicleData != null)
			evisData = vehicleData.getEvisData();
		if (evisData != null)
			obdList = evisData.getOBDList();

		return obdList;
	}

	public OdometerReading getOdometerReading() {
		EvisData evisData = null;
		OdometerReading odometerReading = null;

		if (vehicleData != null)
			evisData = vehicleData.getEvisData();
		if (evisData != null)
			odometerReading = evisData.getOdometerReading();

		return odometerReading;
	}

	public GenericDataList getGenericDataList() {
		EvisData evisData = null;
		GenericDataList genericDataList = null;

		if (vehicleData != null)
			evisData = vehicleData.getEvisData();
		if (evisData != null)
			genericDataList = evisData.getGenericDataList();

		return genericDataList;
	}

	public static HmiVehicleInformation getCachedVehicleInfo() {
		// Fills the cache on first use through getSelectedVehicle; after that it returns the
		// cached instance without checking for newer vehicle data.
		if (cachedVehicleInfo == null) {
			getSelectedVehicle();
		}
		return cachedVehicleInfo;
	}
}
