/*
 * Keeps the display layout of the previously played recording and decides, when the next recording
 * is played, whether that layout can be reused for it. checkCurrentAndPreviousRecConf is the entry
 * point. It reads the new recording's per-signal live display configurations and compares their
 * signal ids and XY overlay groups with signalConfigMap. It then either builds a merged
 * configuration map (previous layout plus the new recording's trigger and capture settings, with
 * any pending user edits applied) or makes the new recording's layout the reference. The
 * similarity flag and the previous overlay groups live in static state on HmiConfigurations, which
 * these methods set and read in a fixed order. One instance is shared through the synchronized
 * singleton methods, while the user edits and the order maps are static and outlive
 * removeSingleton.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come only from createSingleton, since the constructor is private.
 */
public class PlaybackLayout {
    private static final Logger LOG = LoggerFactory.getLogger(PlaybackLayout.class);

    /**
     * Layout of the previous recording keyed by signal id, the reference each new recording is
     * compared against; seeded from the first recording, rebuilt in the unsimilar case, and
     * updated per signal when user edits are applied.
     */
    private Map<String, HmiConfigurations> signalConfigMap = new HashMap<>();
    /**
     * Set by identifySimilarDissimilarRec when signalConfigMap has no entries, and reset by
     * checkCurrentAndPreviousRecConf once it has seeded the map.
     */
    private boolean determineMapEmpty = false;
    /**
     * Ids of the current recording's signals that were found in signalConfigMap; cleared at the
     * start of each check.
     */
    private List<String> signalDetailsList = new ArrayList<>();
    /**
     * Becomes true only after the current signal ids were all found in signalConfigMap; left
     * unchanged when the current recording has no signals or signalConfigMap was empty.
     */
    private boolean similarRecordings = false;
    /**
     * Result of the last reuse: the merged configurations for the current recording's signals,
     * replaced as a whole by saveConfiguration.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations =
                                                        new HashMap<Signal, SignalLiveDisplayConfiguration>();
    /**
     * Widget order to the ids of the current recording's XY signals with that order; an order with
     * no XY signal maps to an empty list.
     */
    private Map<Integer, List<String>> overlaidedSignalCurrent = new HashMap<Integer, List<String>>();
    /**
     * Groups from overlaidedSignalCurrent holding two or more ids, that is, XY signals sharing one
     * order and so drawn overlaid.
     */
    private List<List<String>> overlaidedSignalListCurrent = new ArrayList<>();
    /**
     * Same grouping for the previous layout, built from signalConfigMap or from
     * userManualHmiConfigOverlaided.
     */
    private Map<Integer, List<String>> overlaidedSignalPrevious = new HashMap<Integer, List<String>>();
    private List<List<String>> overlaidedSignalListPrevious = new ArrayList<>();
    /**
     * User edits of range and widget type keyed by signal id, static so they outlive
     * removeSingleton; no method here adds to it, getUserSignalConfig hands out the map itself,
     * and it is cleared after a save or when the recordings differ.
     */
    private static Map<String, UserChangedConfigurations> userManualConfigMap = new HashMap<>();
    /**
     * The previous layout with user edits and lookup orders applied, rebuilt on each similar check
     * and used only to derive the previous overlay groups.
     */
    private Map<String, HmiConfigurations> userManualHmiConfigOverlaided = new HashMap<>();
    /**
     * Signal id to widget order for non-digital widgets, set through setOrderSignaMap; a missing
     * id gives order -1.
     */
    private static Map<String, Integer> orderSignalMap = new HashMap<>();
    /**
     * Signal id to widget order for DIGITAL widgets, with the same -1 default.
     */
    private static Map<String, Integer> orderSignalMapDigital = new HashMap<>();
    private static PlaybackLayout playbackLayout;

    private PlaybackLayout() {
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized PlaybackLayout createSingleton() {
        if (playbackLayout == null) {
            playbackLayout = new PlaybackLayout();
        }
        return playbackLayout;
    }


    /**
     * The next createSingleton then starts with empty instance maps, while the static user edits
     * and order maps are kept.
     */
    public static synchronized void removeSingleton() {
        playbackLayout = null;
    }

    /**
     * Returns null before createSingleton or after removeSingleton.
     */
    public static synchronized PlaybackLayout getSingleton() {
        return playbackLayout;
    }

    /**
     * Call once per recording loaded for playback. The steps are: classify the recording against
     * signalConfigMap; if every id matches and the signal counts agree, compare overlay groups and
     * possibly save merged configurations; seed signalConfigMap if it was empty; finally rebuild
     * it from this recording if the static unsimilar flag is still set. Example: previous A, B, C
     * and current A, B: both are found, i is 2 but the size is 3, so the flag is set and
     * unSimilarRecording replaces the map with A and B.
     */
    public void checkCurrentAndPreviousRecConf(boolean useFileManager, RecordingMetaVehicleFile recordingMetadata) {

        // Keyed by Signal objects; every comparison below goes through getSignalId.
        Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations =
                                            recordingMetadata.getMetaData().getLiveDisplayConfiguration().
                                                                            getSignalLiveDisplayConfigurations();
        // Cleared here so the count in checkSignalsPresent reflects only this recording.
        signalDetailsList.clear();
        identifySimilarDissimilarRec(signalConfigurations);

        if (similarRecordings) {
            int i = 0;
            int signalConfigMapSize = signalConfigMap.size();
            // Each id in signalDetailsList was added only after a containsKey check, so this is
            // the number of current signals; with distinct ids, matching the map size means both
            // recordings hold the same set of ids.
            i = checkSignalsPresent();

            if (i == signalConfigMapSize) {
                LOG.info("Recordings are similar");
                // Order matters from here: current groups first, then the previous layout with
                // user edits, then its groups, which checkOverlaidedOrNot reads back from
                // HmiConfigurations.
                determineOverlaidedSignalCurrent(signalConfigurations);
                // Cleared so entries from an earlier check do not leak into the groups built next.
                userManualHmiConfigOverlaided.clear();
                createUserManualHmiConfigOverlaided(signalConfigurations);
                determineOverlaidedSignalPreviousUserManual();
                // saveConfiguration builds the new configurations only while this flag is false,
                // and checkOverlaidedOrNot clears it only when the overlay groups match.
                HmiConfigurations.setunSimilarRecordings(true);
                checkOverlaidedOrNot();
                saveConfiguration(useFileManager, signalConfigurations, signalConfigMapSize);
            } else {
                // Same ids but a different count, so the layout is not reused; unSimilarRecording
                // below rebuilds signalConfigMap.
                HmiConfigurations.setunSimilarRecordings(true);
            }
        }
        /* Initializing the signalConfigMap with the first recording's signal configurations,
         * keyed by signal id.
         */
        if (determineMapEmpty) {
            // Reset first so only this first recording seeds the map.
            determineMapEmpty = false;
            updateSignalConfigMap(signalConfigurations);
            // Stores the seeded layout's XY groups in HmiConfigurations as the previous groups for
            // the next check.
            determineOverlaidedSignalPrevious();
        }
        // Runs in every case; it acts only when the static flag is set, including when
        // identifySimilarDissimilarRec found a missing id.
        unSimilarRecording(signalConfigurations);
    }

    /**
     * With user edits pending, each current signal goes through
     * createUserManualConfigOverlaidedMap, and a current signal found in neither map adds nothing.
     * With none pending, every signalConfigMap entry is copied, taking its order from the lookup
     * maps when orderSignalMap has entries.
     */
    private void createUserManualHmiConfigOverlaided(Map<Signal,
            SignalLiveDisplayConfiguration> signalConfigurations) {
        if (userManualConfigMap.size() > 0) {
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
                createUserManualConfigOverlaidedMap(entry);
            }
        } else {
            for (Map.Entry<String, HmiConfigurations> entry : signalConfigMap.entrySet()) {
                HmiConfigurations hmiConfig = new HmiConfigurations();
                hmiConfig.setAreaHeight(entry.getValue().getAreaHeight());
                hmiConfig.setFilled(entry.getValue().getFilled());
                hmiConfig.setMaxRange(entry.getValue().getMaxRange());
                hmiConfig.setMinRange(entry.getValue().getMinRange());
                hmiConfig.setLowerLimit(entry.getValue().getLowerLimit());
                hmiConfig.setUpperLimit(entry.getValue().getUpperLimit());
                hmiConfig.setWidgetType(entry.getValue().getWidgetType());
                if (orderSignalMap.size() > 0) {
                    // Only orderSignalMap is checked, yet a DIGITAL widget is looked up in
                    // orderSignalMapDigital; an id missing from the chosen map gets -1.
                    hmiConfig.setOrder(getOrderforWidget(hmiConfig.getWidgetType().toString(), entry.getKey()));
                } else {
                    // Without lookup orders the previous order is kept, so the groups match those
                    // derived from signalConfigMap.
                    hmiConfig.setOrder(entry.getValue().getOrder());
                }
                userManualHmiConfigOverlaided.put(entry.getKey(), hmiConfig);
            }
        }
    }


    /**
     * Adds one entry to userManualHmiConfigOverlaided for the current signal. An edited signal
     * mixes the current recording's area height, fill and limits with the user's ranges and widget
     * type, falling back to the previous widget type; an unedited one copies its previous entry.
     * Either way the order comes from the lookup maps, not from either recording.
     */
    private void createUserManualConfigOverlaidedMap(Map.Entry<Signal, SignalLiveDisplayConfiguration> entry) {
        SignalLiveDisplayConfiguration signalConfigCurrent;
        UserChangedConfigurations userChangedConfig = null;
        HmiConfigurations hmiConfig = null;
        HmiConfigurations hmiConfigPrev = null;

        Signal currentSignal = entry.getKey();
        // containsKey is exact, but the loop matches ignoring case, so keys differing only in case
        // also match and the last one visited wins.
        if (userManualConfigMap.containsKey(currentSignal.getSignalId())) {
            Iterator it = userManualConfigMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                if (((String)pair.getKey()).equalsIgnoreCase(currentSignal.getSignalId())) {
                    // hmiConfigPrev stays null when the signal has no previous entry; it is read
                    // only when the user left the widget type unset.
                    if (signalConfigMap.containsKey(currentSignal.getSignalId())) {
                        hmiConfigPrev = signalConfigMap.get(pair.getKey());
                    }
                    signalConfigCurrent = entry.getValue();
                    userChangedConfig = (UserChangedConfigurations) pair.getValue();
                    hmiConfig = new HmiConfigurations();
                    hmiConfig.setAreaHeight(signalConfigCurrent.getAreaHeight());
                    hmiConfig.setFilled(signalConfigCurrent.isFilled());
                    hmiConfig.setMaxRange(userChangedConfig.getHighRange());
                    hmiConfig.setMinRange(userChangedConfig.getLowRange());
                    hmiConfig.setLowerLimit(signalConfigCurrent.getLowerLimit());
                    hmiConfig.setUpperLimit(signalConfigCurrent.getUpperLimit());
                    hmiConfig.setWidgetType((userChangedConfig.getWidgetType() != null)
                            ? userChangedConfig.getWidgetType() : hmiConfigPrev.getWidgetType());
                    hmiConfig.setOrder(getOrderforWidget(hmiConfig.getWidgetType().toString(), currentSignal.getSignalId()));
                    userManualHmiConfigOverlaided.put(currentSignal.getSignalId(), hmiConfig);
                }
            }
        } else {

            for (final Map.Entry<String, HmiConfigurations> signalConfigMapEntry : signalConfigMap.entrySet()) {
                final String previousSigDetails = signalConfigMapEntry.getKey();
                // Ids match ignoring case, as in the user-edit branch; no match leaves the signal
                // out of the map.
                if (previousSigDetails.equalsIgnoreCase(currentSignal.getSignalId())) {
                    hmiConfig = new HmiConfigurations();
                    hmiConfig.setAreaHeight(signalConfigMapEntry.getValue().getAreaHeight());
                    hmiConfig.setFilled(signalConfigMapEntry.getValue().getFilled());
                    hmiConfig.setMaxRange(signalConfigMapEntry.getValue().getMaxRange());
                    hmiConfig.setMinRange(signalConfigMapEntry.getValue().getMinRange());
                    hmiConfig.setLowerLimit(signalConfigMapEntry.getValue().getLowerLimit());
                    hmiConfig.setUpperLimit(signalConfigMapEntry.getValue().getUpperLimit());
                    hmiConfig.setWidgetType(signalConfigMapEntry.getValue().getWidgetType());
                    hmiConfig.setOrder(getOrderforWidget(hmiConfig.getWidgetType().toString(), currentSignal.getSignalId()));
                    userManualHmiConfigOverlaided.put(currentSignal.getSignalId(), hmiConfig);
                }
            }
        }
    }

    /**
     * Walks the current signals until a decision. An empty signalConfigMap marks the first
     * recording and stops at once; an id missing from it sets the static unsimilar flag and stops;
     * otherwise each id is recorded and similarRecordings becomes true. An empty current map
     * changes nothing.
     */
    private void identifySimilarDissimilarRec(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {

        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
            Signal currentSignal = entry.getKey();
            if (signalConfigMap.isEmpty()) {
                determineMapEmpty = true;
                break;
            } else {
                if (!signalConfigMap.containsKey(currentSignal.getSignalId())) {
                    // Set here so unSimilarRecording rebuilds the map even though the caller's
                    // similar branch is skipped.
                    HmiConfigurations.setunSimilarRecordings(true);
                    similarRecordings = false;
                    break;
                } else {
                    similarRecordings = true;
                    signalDetailsList.add(currentSignal.getSignalId());
                }
            }
        }
    }


    /**
     * Counts entries of signalDetailsList present in signalConfigMap; a repeated id is counted
     * each time it appears.
     */
    private int checkSignalsPresent() {
        int i = 0;
        for (final String sigDetailsSame : signalDetailsList) {
            if (signalConfigMap.containsKey(sigDetailsSame)) {
                i++;
            }
        }
        return i;
    }


    /**
     * Check for Overlaided signals and their order
     * @param signalConfigurations
     */
    private void determineOverlaidedSignalCurrent(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
        // Groups the current XY signals by widget order; a non-XY signal still creates an empty
        // group for its order, which the size filter drops. Example: A and B XY with order 2 and C
        // digital with order 3 give {2=[A, B], 3=[]} and the list [[A, B]]. Ids inside a group
        // follow map iteration order, hence the sorting in checkOverlaidedOrNot.
        overlaidedSignalListCurrent.clear();
        overlaidedSignalCurrent.clear();
        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> overlaided : signalConfigurations.entrySet()) {
            Integer order = overlaided.getValue().getOrder();
            if (overlaidedSignalCurrent.containsKey(order)) {
                List<String> overlaidedSignalList = overlaidedSignalCurrent.get(order);
                if (overlaided.getValue().getWidgetType().equals(WidgetType.XY)) {
                    overlaidedSignalList.add(overlaided.getKey().getSignalId());
                }
            } else {
                List<String> overlaidedSignalList = new ArrayList<>();
                if (overlaided.getValue().getWidgetType().equals(WidgetType.XY)) {
                    overlaidedSignalList.add(overlaided.getKey().getSignalId());
                }
                overlaidedSignalCurrent.put(order, overlaidedSignalList);
            }
        }

        for (Map.Entry<Integer, List<String>> entry : overlaidedSignalCurrent.entrySet()) {
            final int size = entry.getValue().size();
            // A single XY signal at an order is not an overlay, so only groups of two or more are
            // kept.
            if (size > 1) {
                overlaidedSignalListCurrent.add(entry.getValue());
            }
        }
        LOG.info("OverlaidedSignalListCurrent" + overlaidedSignalListCurrent.size());
    }


    /**Compare current and previous overlaided signals
     */
    private void checkOverlaidedOrNot() {
        // Clears the static unsimilar flag when every previous overlay group also appears among
        // the current ones; extra current groups do not matter, and an empty previous list always
        // passes. List equality depends on element order, so each group is sorted first: current
        // [B, A] becomes [A, B] and then equals a previous [A, B].
        boolean present = false;
        // Only the outer list is copied; the inner lists are the same objects as in
        // overlaidedSignalListCurrent, so sorting reorders those lists too.
        List<List<String>> currentOverlaidedSignalNew = new ArrayList<>(overlaidedSignalListCurrent);
        /* Sort the arraylist */
        for (List<String> current : currentOverlaidedSignalNew) {
            Collections.sort(current);
        }
        // Previous groups come from HmiConfigurations, as stored by the last
        // determineOverlaidedSignalPrevious or determineOverlaidedSignalPreviousUserManual call.
        List<List<String>> previousOverlaidedSignalNew = new ArrayList<>(HmiConfigurations.getOverlaidedSignals());
        /* Sort the arraylist */
        for (List<String> previous : previousOverlaidedSignalNew) {
            Collections.sort(previous);
        }

        if (currentOverlaidedSignalNew.containsAll(previousOverlaidedSignalNew)) {
            present = true;
        }

        if (present) {
            LOG.info("Overlaided Signals Present");
            // With the flag cleared, saveConfiguration goes on to build the merged configurations.
            HmiConfigurations.setunSimilarRecordings(false);
        }
    }

    /**
     * Builds a configuration for every current signal, keyed by the same Signal objects, and
     * publishes the map only when the flag is clear. The pending user edits are then cleared,
     * since they have been applied to the saved configurations and to signalConfigMap.
     */
    private void saveConfiguration(boolean useFileManager,
            Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations, int signalConfigMapSize) {
        SignalLiveDisplayConfiguration sigLiveDisplayconfigNew = null;

        /* Start creating new configurations.
         * Referring to signalConfigMap with previous recording details
         * Creating the new configurations based on the previous configurations
         */
        Map<Signal, SignalLiveDisplayConfiguration> config = new HashMap<Signal, SignalLiveDisplayConfiguration>();
        if (!HmiConfigurations.getUnSimilarRecordings()) {

            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
                Signal currentSignal = entry.getKey();

                sigLiveDisplayconfigNew = createLiveDisplayConfig(useFileManager, signalConfigMapSize, entry, currentSignal);
                // A signal with no previous entry gets null from createLDConfig and is stored with
                // a null value.
                config.put(currentSignal, sigLiveDisplayconfigNew);
            }
            setSignalLiveDisplayConfigurations(config);
            userManualConfigMap.clear();
        }
    }


    /**
     * Copies each current configuration into a fresh HmiConfigurations under its signal id,
     * overwriting an entry with the same id; entries for other ids are kept, which is why
     * unSimilarRecording clears the map first.
     */
    private void updateSignalConfigMap(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {

        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
            Signal signal = entry.getKey();
            HmiConfigurations hmiConfig = new HmiConfigurations();
            SignalLiveDisplayConfiguration ldConfig = entry.getValue();
            hmiConfig.setAreaHeight(ldConfig.getAreaHeight());
            hmiConfig.setOrder(ldConfig.getOrder());
            hmiConfig.setFilled(ldConfig.isFilled());
            hmiConfig.setMaxRange(ldConfig.getMaxRange());
            hmiConfig.setMinRange(ldConfig.getMinRange());
            hmiConfig.setLowerLimit(ldConfig.getLowerLimit());
            hmiConfig.setUpperLimit(ldConfig.getUpperLimit());
            hmiConfig.setWidgetType(ldConfig.getWidgetType());
            signalConfigMap.put(signal.getSignalId(), hmiConfig);
        }
    }


    /**
     * Same grouping as determineOverlaidedSignalCurrent, but over signalConfigMap; the result is
     * stored in HmiConfigurations as the groups that later recordings must reproduce.
     */
    private void determineOverlaidedSignalPrevious() {
        overlaidedSignalListPrevious.clear();
        overlaidedSignalPrevious.clear();

        for (final Map.Entry<String, HmiConfigurations> signalConfigMapEntry : signalConfigMap.entrySet()) {

            Integer order = signalConfigMapEntry.getValue().getOrder();
            if (overlaidedSignalPrevious.containsKey(order)) {
                List<String> overlaidedSignalList = overlaidedSignalPrevious.get(order);
                if (signalConfigMapEntry.getValue().getWidgetType().equals(WidgetType.XY)) {
                    overlaidedSignalList.add(signalConfigMapEntry.getKey());
                }
            } else {
                List<String> overlaidedSignalList = new ArrayList<>();
                if (signalConfigMapEntry.getValue().getWidgetType().equals(WidgetType.XY)) {
                    overlaidedSignalList.add(signalConfigMapEntry.getKey());
                }
                overlaidedSignalPrevious.put(order, overlaidedSignalList);
            }
        }
        for (Map.Entry<Integer, List<String>> entry : overlaidedSignalPrevious.entrySet()) {
            final int size = entry.getValue().size();
            if (size > 1) {
                overlaidedSignalListPrevious.add(entry.getValue());
            }
        }
        LOG.info("OverlaidedSignalListPrevious" + overlaidedSignalListPrevious.size());
        // The list passed is this field, which the next call of either previous-group method
        // clears and refills.
        HmiConfigurations.setOverlaidedSignals(overlaidedSignalListPrevious);
    }

    /**
     * Like determineOverlaidedSignalPrevious but over userManualHmiConfigOverlaided, so the
     * previous groups reflect user widget changes and lookup orders. Example: if the user switched
     * B from XY to another widget type, a previous group [A, B] shrinks to [A] and is dropped.
     */
    private void determineOverlaidedSignalPreviousUserManual() {
        overlaidedSignalListPrevious.clear();
        overlaidedSignalPrevious.clear();

        for (final Map.Entry<String, HmiConfigurations> signalConfigMapEntry : userManualHmiConfigOverlaided.entrySet()) {

            Integer order = signalConfigMapEntry.getValue().getOrder();
            if (overlaidedSignalPrevious.containsKey(order)) {
                List<String> overlaidedSignalList = overlaidedSignalPrevious.get(order);
                if (signalConfigMapEntry.getValue().getWidgetType().equals(WidgetType.XY)) {
                    overlaidedSignalList.add(signalConfigMapEntry.getKey());
                }
            } else {
                List<String> overlaidedSignalList = new ArrayList<>();
                if (signalConfigMapEntry.getValue().getWidgetType().equals(WidgetType.XY)) {
                    overlaidedSignalList.add(signalConfigMapEntry.getKey());
                }
                overlaidedSignalPrevious.put(order, overlaidedSignalList);
            }
        }
        for (Map.Entry<Integer, List<String>> entry : overlaidedSignalPrevious.entrySet()) {
            final int size = entry.getValue().size();
            if (size > 1) {
                overlaidedSignalListPrevious.add(entry.getValue());
            }
        }
        LOG.info("OverlaidedSignalListPrevious" + overlaidedSignalListPrevious.size());
        HmiConfigurations.setOverlaidedSignals(overlaidedSignalListPrevious);
    }


    /**
     * Discards the previous layout and the pending user edits and makes this recording the new
     * reference, including its overlay groups.
     */
    private void unSimilarRecording(Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
        if (HmiConfigurations.getUnSimilarRecordings()) {
            LOG.info("UnSimilarRecording case");
            signalConfigMap.clear();
            userManualConfigMap.clear();
            updateSignalConfigMap(signalConfigurations);
            determineOverlaidedSignalPrevious();
        }
    }

    /**
     * Pending user edits send every signal, not just the edited ones, down the user path, whose
     * order comes from the lookup maps and whose result is written back into signalConfigMap.
     */
    private SignalLiveDisplayConfiguration createLiveDisplayConfig(boolean useFileManager, int signalConfigMapSize,
                       Map.Entry<Signal, SignalLiveDisplayConfiguration> entry, Signal currentSignal) {

        SignalLiveDisplayConfiguration sigLiveDisplayconfigNew = null;
        if (userManualConfigMap.size() > 0) {
            sigLiveDisplayconfigNew = createUserManualConfigMap(useFileManager, signalConfigMapSize, entry, currentSignal);
        } else {
            sigLiveDisplayconfigNew = createLDConfig(useFileManager, signalConfigMapSize, entry, currentSignal);
        }
        return sigLiveDisplayconfigNew;
    }


    /**
     * Merges the matching previous entry (widget type, order, area height, ranges and limits) with
     * the current recording's trigger, capture, beep, transition, state, instrumentation and
     * converter settings. Returns null when no previous id matches ignoring case.
     */
    private SignalLiveDisplayConfiguration createLDConfig(boolean useFileManager, int signalConfigMapSize,
            Map.Entry<Signal, SignalLiveDisplayConfiguration> entry, Signal currentSignal) {
        SignalLiveDisplayConfiguration sigLDConfig = null;
        for (final Map.Entry<String, HmiConfigurations> signalConfigMapEntry : signalConfigMap.entrySet()) {
            final String previousSigDetails = signalConfigMapEntry.getKey();
            if (previousSigDetails.equalsIgnoreCase(currentSignal.getSignalId())) {
                final HmiConfigurations hmiSignalConfigPrevious = signalConfigMapEntry.getValue();
                final SignalLiveDisplayConfiguration signalConfigCurrent = entry.getValue();
                sigLDConfig = new SignalLiveDisplayConfiguration(
                        hmiSignalConfigPrevious.getWidgetType(),
                        hmiSignalConfigPrevious.getOrder(),
                        hmiSignalConfigPrevious.getAreaHeight(),
                        hmiSignalConfigPrevious.getMinRange(),
                        hmiSignalConfigPrevious.getMaxRange(),
                        signalConfigCurrent.getTriggerType(),
                        hmiSignalConfigPrevious.getLowerLimit(),
                        hmiSignalConfigPrevious.getUpperLimit(),
                        signalConfigCurrent.isAutoCapture(),
                        signalConfigCurrent.isBeepFlag(),
                        signalConfigCurrent.isTransition(),
                        useFileManager,
                        signalConfigCurrent.getSelectedState(),
                        signalConfigCurrent.isStateNotEqualTo(),
                        signalConfigCurrent.getInstrumentationConfiguration(),
                        signalConfigMapSize,
                        null,
                        signalConfigCurrent.getConverter());
            }
        }
        return sigLDConfig;
    }

    private int getOrder(String signalId) {
            int order = -1;
            // -1 marks a signal with no known order, including when the map is null.
            if (orderSignalMap != null && orderSignalMap.containsKey(signalId)) {
                order = orderSignalMap.get(signalId);
            }
            return order;
    }


    private int getOrderDigitalSignal(String signalId) {
        int order = -1;
        if (orderSignalMapDigital != null && orderSignalMapDigital.containsKey(signalId)) {
            order = orderSignalMapDigital.get(signalId);
        }
        return order;
    }

    /**
     * Builds a configuration for one signal while user edits are pending. The previous entry
     * supplies area height and limits; ranges and widget type come from the user edit when there
     * is one, else from the previous entry. The order always comes from the lookup maps, so an
     * unlisted id gets -1.
     */
    private SignalLiveDisplayConfiguration createUserManualConfigMap(boolean useFileManager, int signalConfigMapSize,
              Map.Entry<Signal, SignalLiveDisplayConfiguration> entry, Signal currentSignal) {
        // Default instance, so the reads below still work when the signal has no previous entry.
        HmiConfigurations hmiConfigPrev = new HmiConfigurations();
        SignalLiveDisplayConfiguration sigConfigUserManual = null;
        Iterator it = userManualConfigMap.entrySet().iterator();
        WidgetType widget = null;
        int order = 0;
        double maxRange = 0;
        double minRange = 0;
        UserChangedConfigurations userChangedConfig = null;
        if (userManualConfigMap.containsKey(currentSignal.getSignalId())) {

            while (it.hasNext()) {
                Map.Entry<String, UserChangedConfigurations> pair = (Map.Entry<String, UserChangedConfigurations>) it.next();

                if (pair.getKey().equalsIgnoreCase(currentSignal.getSignalId())) {
                    if (signalConfigMap.containsKey(currentSignal.getSignalId())) {
                        hmiConfigPrev = signalConfigMap.get(pair.getKey());
                    }
                    if (pair.getKey().equalsIgnoreCase(currentSignal.getSignalId())) {
                        userChangedConfig = pair.getValue();
                        // A user edit without a widget type keeps the previous one.
                        widget = (userChangedConfig.getWidgetType() != null)
                                ? userChangedConfig.getWidgetType() : hmiConfigPrev.getWidgetType();
                        order = getOrderforWidget(widget.toString(), currentSignal.getSignalId());
                        maxRange = userChangedConfig.getHighRange();
                        minRange = userChangedConfig.getLowRange();
                    }
                }
            }
        } else {
            if (signalConfigMap.containsKey(currentSignal.getSignalId())) {
                hmiConfigPrev = signalConfigMap.get(entry.getKey().getSignalId());
            }
            widget = hmiConfigPrev.getWidgetType();
            order = getOrderforWidget(widget.toString(), currentSignal.getSignalId());
            maxRange = hmiConfigPrev.getMaxRange();
            minRange = hmiConfigPrev.getMinRange();
        }
        final SignalLiveDisplayConfiguration signalConfigCurrent = entry.getValue();
        sigConfigUserManual = new SignalLiveDisplayConfiguration(
                widget,
                order,
                hmiConfigPrev.getAreaHeight(),
                minRange,
                maxRange,
                signalConfigCurrent.getTriggerType(),
                hmiConfigPrev.getLowerLimit(),
                hmiConfigPrev.getUpperLimit(),
                signalConfigCurrent.isAutoCapture(),
                signalConfigCurrent.isBeepFlag(),
                signalConfigCurrent.isTransition(),
                useFileManager,
                signalConfigCurrent.getSelectedState(),
                signalConfigCurrent.isStateNotEqualTo(),
                signalConfigCurrent.getInstrumentationConfiguration(),
                signalConfigMapSize,
                null,
                signalConfigCurrent.getConverter());
        // Writing back makes the next recording compare against the user-changed layout rather
        // than the old one.
        updateSignalConfigUserChanged(currentSignal, sigConfigUserManual);
        return sigConfigUserManual;
    }
    /**
     * DIGITAL, compared ignoring case, selects the digital order map; every other widget type uses
     * orderSignalMap.
     */
    private int getOrderforWidget(String widgetType, String signalId) {
        return widgetType.equalsIgnoreCase("DIGITAL") ? getOrderDigitalSignal(signalId) : getOrder(signalId);
    }

    /**
     * Stores the caller's map itself, shared by all instances, so later changes the caller makes
     * to it show up in lookups.
     */
    public static void setOrderSignaMap(Map<String, Integer> orderSignalMap, boolean isDigital) {
        if (isDigital) {
            orderSignalMapDigital = orderSignalMap;
        } else {
            PlaybackLayout.orderSignalMap = orderSignalMap;
        }
    }

    /**
     * Replaces the signal's signalConfigMap entry with the values actually saved, read back from
     * the new configuration.
     */
    private void updateSignalConfigUserChanged(Signal currentSignal,
            SignalLiveDisplayConfiguration sigLiveDisplayconfigNew) {
        HmiConfigurations hmiConfig = new HmiConfigurations();
        hmiConfig.setAreaHeight(sigLiveDisplayconfigNew.getAreaHeight());
        hmiConfig.setOrder(sigLiveDisplayconfigNew.getOrder());
        hmiConfig.setFilled(sigLiveDisplayconfigNew.isFilled());
        hmiConfig.setMaxRange(sigLiveDisplayconfigNew.getMaxRange());
        hmiConfig.setMinRange(sigLiveDisplayconfigNew.getMinRange());
        hmiConfig.setLowerLimit(sigLiveDisplayconfigNew.getLowerLimit());
        hmiConfig.setUpperLimit(sigLiveDisplayconfigNew.getUpperLimit());
        hmiConfig.setWidgetType(sigLiveDisplayconfigNew.getWidgetType());
        signalConfigMap.put(currentSignal.getSignalId(), hmiConfig);
    }

    /**
     * Returns the map itself; saveConfiguration replaces rather than modifies it, so a held
     * reference keeps the older result.
     */
    public Map<Signal, SignalLiveDisplayConfiguration> getSignalLiveDisplayConfigurations() {
        return signalLiveDisplayConfigurations;
    }


    private void setSignalLiveDisplayConfigurations(Map<Signal, SignalLiveDisplayConfiguration> config) {
        this.signalLiveDisplayConfigurations = config;
    }


    /**
     * Returns the live map, which the check methods clear and refill.
     */
    public Map<String, HmiConfigurations> getSignalConfigMap() {
        return signalConfigMap;
    }

    /**
     * Returns the static map itself, so entries callers add become the pending user edits.
     */
    public static Map<String, UserChangedConfigurations> getUserSignalConfig() {
        return userManualConfigMap;
    }

    public void setSimilarRecordings(boolean similarRec) {
        // identifySimilarDissimilarRec overwrites this whenever it checks a signal against a
        // non-empty map.
        this.similarRecordings = similarRec;
    }

    public Map<Integer, List<String>> getOverlaidedSignalCurrent() {
        return overlaidedSignalCurrent;
    }

    public Map<Integer, List<String>> getOverlaidedSignalPrevious() {
        return overlaidedSignalPrevious;
    }

    public List<List<String>> getOverlaidedSignalListCurrent() {
        return overlaidedSignalListCurrent;
    }


    public List<List<String>> getOverlaidedSignalListPrevious() {
        return overlaidedSignalListPrevious;
    }

    public List<String> getSignalDetailsList() {
        return signalDetailsList;
    }

    /**
     * Same map as getSignalLiveDisplayConfigurations.
     */
    public Map<Signal, SignalLiveDisplayConfiguration> getsigLDConfigurations() {
        return signalLiveDisplayConfigurations;
    }

    /**
     * Returns the live map, cleared and rebuilt on each similar check.
     */
    public Map<String, HmiConfigurations> getUserManualHmiConfigOverlaided() {
        return userManualHmiConfigOverlaided;
    }

}
