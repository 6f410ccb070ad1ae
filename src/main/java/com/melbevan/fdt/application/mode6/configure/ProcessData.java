/*
 * Gathers the decoded test rows of each OBDMID, delivered by conversion threads, into one list
 * kept in position order, and builds the log elements for the vehicle history from them.
 * processOBDMID makes each caller poll until the list holds exactly its position's count, so
 * entries land as 0, 1, 2 and so on, whatever order the threads finish in. combinedArray is the
 * lock for the list, combinedAll and the log list. organizeData is called afterwards to store the
 * log elements and pass combinedAll to the HMI.
 */
package com.melbevan.fdt.application.mode6.configure;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.mode6.CombinedMode6TestData;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;
import com.melbevan.fdt.hmi.mode6.Mode6TestData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode6CANDataType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Mode6ParameterType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessData {
    private final static transient Logger LOG = LoggerFactory.getLogger(ProcessData.class);
    /**
     * Shared by all conversion threads; its size is the next position allowed to append.
     */
    private final List<Mode6TestData> combinedArray = new ArrayList<Mode6TestData>();
    /**
     * Given the whole list after each append, and handed to the HMI by organizeData.
     */
    private final CombinedMode6TestData combinedAll = new CombinedMode6TestData();
    /**
     * Filled by writeM6Logging, which only runs inside the combinedArray lock, and written out by
     * organizeData.
     */
    private final List<JAXBElement<? extends JAXBSerialisable>> m6ResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();
    private final Mode6Impl mode6Imp;

    public ProcessData(final Mode6Impl mode6) {
        mode6Imp = mode6;
    }

    /**
     * Returns the OBDMID of the entry at that position, and throws IndexOutOfBoundsException if
     * that position has not been appended yet.
     */
    public String getOBDMidInfoCombinedArray(final int number) {
        return combinedArray.get(number).getOBDMID();
    }

    public String getOBDMIDInfoCombinedAll(final int number) {
        // Takes the entry at index number and, within it, the row at the same index number, and
        // returns that row's description.
        return combinedAll.getCombinedTests().get(number).getMode6OBDMID().get(number).getDescription();
    }

    /**
     * Stores the log elements that exist at call time, then hands combinedAll to the HMI, so the
     * history is written before results are shown.
     */
    public void organizeData() {
        AuthorLogUtil.createAuthorLogInfo(mode6Imp.getApplication(), "Start Organising Data");

        LOG.info("Write Mode 6 Vehicle History");
        AuthorLogUtil.createAuthorLogInfo(mode6Imp.getApplication(), "Write Mode 6 Vehicle History");
        mode6Imp.storeResultData(m6ResultsData);
        LOG.info("Finish Mode 6 Vehicle History");
        AuthorLogUtil.createAuthorLogInfo(mode6Imp.getApplication(), "Finish Mode 6 Vehicle History");
        AuthorLogUtil.createAuthorLogInfo(mode6Imp.getApplication(), "Pass results to HMI");
        mode6Imp.passResultstoHMI(combinedAll);
    }
    /**
     * position is zero-based and must equal the number of entries already added before this call
     * appends; an empty obdMidData still adds an entry with no rows.
     */
    public void processOBDMID(final String obdmID, final Mode6OBDMID[] obdMidData, final String obdmidName, final int position) {
        final Mode6TestData obdmidTestData = new Mode6TestData();
        final List<Mode6OBDMID> track = new ArrayList<Mode6OBDMID>();
        for (int i = 0; i < obdMidData.length; i++) {
            track.add(obdMidData[i]);
        }
        obdmidTestData.setMode6OBDMID(track);
        obdmidTestData.setOBDMIDName(obdmidName);

        // Polls every 10 ms until the earlier positions are in, e.g. the thread for position 2
        // waits until positions 0 and 1 have appended. If checkComplexToolApplication returns
        // false, it stops waiting and appends at once.
        while (combinedSize() != position) {
            if (mode6Imp.checkComplexToolApplication() == false) {
                break;
            }
            delaymTime();
        }

        synchronized (combinedArray) {
            // Log elements are built only when the FAKE_CONNECTION property does not parse as true
            // and the run is not a test; a missing property parses as false.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)) == false && mode6Imp.isTest() == false) {
                for (int i = 0; i < obdMidData.length; i++) {
                    writeM6Logging(obdmID, String.valueOf(obdMidData[i].getMax()), String.valueOf(obdMidData[i].getMin()), String.valueOf(obdMidData[i].getValue()),
                            String.valueOf(obdMidData[i].getTestID()), obdMidData[i].getUnits());
                }
            }

            // Appending raises the size, which releases the thread polling for the next position.
            combinedArray.add(obdmidTestData);
            combinedAll.setCombinedTests(combinedArray);
        }
    }

    private int combinedSize() {
        synchronized (combinedArray) {
            return combinedArray.size();
        }
    }

    private void delaymTime() {
        final int millis = 10;
        try {
            Thread.sleep(millis);
        } catch (final InterruptedException e) {
            LOG.info("Thread sleep interrupted: " + e);
        }
    }

    /**
     * Builds one row from the given values and appends it to the caller's list, which is changed
     * in place.
     */
    public void processTestIDData(final List<Mode6OBDMID> track, final String testDescription, final String testID, final Double min, final Double max, final Double value,
            final String units) {
        final Mode6OBDMID info = new Mode6OBDMID();
        info.setDescription(testDescription);
        info.setTestID(testID);
        info.setMin(min);
        info.setMax(max);
        info.setValue(value);
        info.setUnits(units);

        track.add(info);
    }

    /**
     * Turns one row into a CAN data element: monitorID and testID are hex text narrowed to one
     * byte, and each limit or value is its number text with units appended, e.g. max "12.5" and
     * units "V" give "12.5V".
     */
    private void writeM6Logging(final String monitorID, final String max, final String min, final String val, final String testID, final String units) {
        final Mode6ParameterType m6ParamType = new Mode6ParameterType();
        final Mode6CANDataType m6ResultType = new Mode6CANDataType();

        final byte[] bytearrayMonitor = new byte[1];
        // The byte cast keeps the low eight bits, so "A1" (161) is stored as -95; text that is not
        // hex throws NumberFormatException.
        bytearrayMonitor[0] = (byte) Integer.parseInt(monitorID, 16);
        m6ResultType.setMonitorID(bytearrayMonitor);

        m6ResultType.setParamMax(max + units);
        m6ResultType.setParamMin(min + units);
        m6ResultType.setParamValue(val + units);

        final byte[] bytearrayTest = new byte[1];
        bytearrayTest[0] = (byte) Integer.parseInt(testID, 16);

        m6ResultType.setTestID(bytearrayTest);
        m6ParamType.setMode6CANData(m6ResultType);
        m6ResultsData.add(mode6Imp.getToolsFactoryInstance().createMode6(m6ParamType));
    }

}
