package com.melbevan.fdt.hmi.dieselhpft;

import java.util.ArrayList;
import java.util.List;

/**
 * Build-up and drop-down results of every phase of the diesel high-pressure fuel test, sent to the
 * results page inside an Rr sample.
 */
public class FullResult {

    private List<SingleResult> resultsData;

    public FullResult() {
        this(new ArrayList<SingleResult>());
    }

    public FullResult(final List<SingleResult> resultsData) {
        this.resultsData = resultsData;
    }

    public List<SingleResult> getResultsData() {
        return resultsData;
    }

    public void setResultsData(final List<SingleResult> resultsData) {
        this.resultsData = resultsData;
    }
}
