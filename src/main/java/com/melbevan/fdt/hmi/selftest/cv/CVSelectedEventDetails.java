package com.melbevan.fdt.hmi.selftest.cv;

import java.util.List;
import java.util.Map;

/**
 * The DTCs of the connected vehicle events the user selected, by event date, as the page shows
 * them.
 */
public class CVSelectedEventDetails {

    private final Map<String, List<CVDtcIdentifier>> selectedEvents;

    public CVSelectedEventDetails(Map<String, List<CVDtcIdentifier>> selectedEvents) {
        this.selectedEvents = selectedEvents;
    }

    public Map<String, List<CVDtcIdentifier>> getSelectedEvents() {
        return selectedEvents;
    }
}
