/*
 * Converts extended data record values in self-test results into user units, with one thread per
 * record list. An instance made with the no-argument constructor acts as coordinator:
 * processExtDataUnitChange creates, starts and keeps a worker for each non-null record list. Each
 * worker's run converts its records in place. The list is returned at once while threads may still
 * be writing, so callers that need converted values should first join the threads from
 * getThreadList.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecord;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecordList;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.services.application.model.Application;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendedDataRecordUnitChangeHelper implements Runnable
{
    private static final Logger LOG = LoggerFactory.getLogger(ExtendedDataRecordUnitChangeHelper.class);

    public ExtendedDataRecordUnitChangeHelper()
    {

    }

    /**
     * Returns the list held by the results data itself; if that list is null, no threads start and
     * null is returned.
     */
    public List<SortModuleTestData> processExtDataUnitChange(SelfTestResultsData resultsData, HmiApplication hmiApplication)
    {
        List<SortModuleTestData> sortModuleDataList = resultsData.getSortModuleData();
        // Each call replaces the thread list, so getThreadList reflects only the latest call.
        extDataRecordThreadList = new ArrayList<Thread>();
        int count = 1;

        if(sortModuleDataList != null)
        {
            for (SortModuleTestData sortModuleTestData : sortModuleDataList)
            {
                List<ExtendedDataRecordList> extendedDataRecordsList = sortModuleTestData.getExtendedDataRecord();

                if (extendedDataRecordsList != null && !extendedDataRecordsList.isEmpty())
                {
                    for (int index = 0; index <= extendedDataRecordsList.size() - 1; index++)
                    {
                        ExtendedDataRecordList extDataRecordList = extendedDataRecordsList.get(index);
                        List<ExtendedDataRecord> extDataRecords = extDataRecordList.getExtendedDataRecordList();

                        if (extDataRecords != null)
                        {
                            // Ids start at 1 and rise across every module in one call, so thread
                            // names stay distinct within that call.
                            ExtendedDataRecordUnitChangeHelper extDataRecordUnitChangeHelper = new ExtendedDataRecordUnitChangeHelper(extDataRecords, hmiApplication.getBundleApplication(), count++);
                            extDataRecordUnitChangeHelper.start();
                            extDataRecordThreadList.add(extDataRecordUnitChangeHelper.getThread());
                        }
                    }
                }
            }
        }
        return  sortModuleDataList;
    }

    /**
     * This is null until processExtDataUnitChange has run on this instance, and worker instances
     * never set it.
     */
    public List<Thread> getThreadList()
    {
        return extDataRecordThreadList;
    }

    private Thread thread = null;
    /**
     * This id is used only in the thread name.
     */
    private int threadID;
    private List<ExtendedDataRecord> extDataRecordList;
    private List<Thread> extDataRecordThreadList = null;

    public ExtendedDataRecordUnitChangeHelper(List<ExtendedDataRecord> lst,Application app, int id)
    {
        extDataRecordList = lst;
        threadID = id;
    }

    public Thread getThread()
    {
        return thread;
    }


    /**
     * Starts a new thread only when none exists or the previous one has finished; a call made
     * while the thread runs does nothing.
     */
    public void start()
    {
        if (thread != null && !thread.isAlive()) 
        {
            thread = null;
        }

        if (thread == null)
        {
            thread = new HmiThread(this);
            thread.setName("ST- Extended Data Record Unit change Thread " + threadID);
            thread.start();
        }
    }

    @Override
    public void run()
    {
        for(ExtendedDataRecord extDataRecord:extDataRecordList)
        {
            performUnitsConversionforExtDataRecord(extDataRecord);
        }
    }

    /**
     * Records with a null or blank unit are skipped. The value is parsed with the default-locale
     * number format, converted, and rewritten with as many decimals as the original string had. If
     * parsing fails, the error is logged and the record keeps its value.
     */
    public void performUnitsConversionforExtDataRecord(ExtendedDataRecord extDataRecord)
    {

        if (extDataRecord.getUnit() != null && !extDataRecord.getUnit().trim().isEmpty())
        {
            try
            {
                NumberFormat nf = NumberFormat.getInstance();
                double convertedVal = nf.parse(extDataRecord.getValue()).doubleValue();

                // Precision is read from the original string before setValue overwrites it.
                int decimalPre = precisionFormattedValue(extDataRecord);
                String formatSpec = "%." + decimalPre + "f";

                double convertedDoubleVal = convertValueMdxToUserUnits(extDataRecord, convertedVal);
                extDataRecord.setValue(String.format(formatSpec, convertedDoubleVal));

            } catch (ParseException ex)
            {
                LOG.error("performUnitsConversionforPid", ex);
            }

        }
    }

    
    /**
     * Counts the characters after the first '.': "12.50" gives 5 - 2 - 1 = 2, so the result prints
     * with "%.2f". A value with no dot, such as "7", gives 0.
     */
    private int precisionFormattedValue(ExtendedDataRecord extendedDataRecord)
    {
        int decimalPre = 0;
        if (extendedDataRecord.getValue().contains("."))
        {
            decimalPre = (extendedDataRecord.getValue().length() - extendedDataRecord.getValue().indexOf('.') - 1);
        }

        return decimalPre;
    }


    /**
     * Replaces the record's converter on each call, building it from the old converter's target
     * MDX unit literal when there is one and from the record's unit string otherwise. A record
     * named "Time Since Set" keeps its value and units. Any other record has its value converted
     * and its units set to the converter's user literal name.
     */
    public double convertValueMdxToUserUnits(ExtendedDataRecord extDataRecord, double value)
    {
        double result = value;

        if (extDataRecord.getUnitsConverter() != null && extDataRecord.getUnitsConverter().getTargetMdxUnit() !=null)
        {
            extDataRecord.setUnitsConverter(new UnitsConverter(extDataRecord.getUnitsConverter().getTargetMdxUnit().getLiteral()));
        } else
        {
            extDataRecord.setUnitsConverter(new UnitsConverter(extDataRecord.getUnit()));
        }
        if (!extDataRecord.getName().equals("Time Since Set")){

            extDataRecord.getUnitsConverter().updateCachedUserUnit();
            result = extDataRecord.getUnitsConverter().convertToUserUnits(value);
            extDataRecord.setUnits(extDataRecord.getUnitsConverter().getUserLiteralName());
        }

        return result;
    }


}
