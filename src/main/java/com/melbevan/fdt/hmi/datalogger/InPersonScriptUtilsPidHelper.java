/*
 * Collects helpers for the in-person regression test popup: elapsed-time formatting, MDX request
 * limits, hex-to-byte conversion, and matching modules to a network. It also shows and closes the
 * busy screen and paints table rows for selected or deselected modules. The busy-screen handle is
 * the only state shared between calls, and it is always touched on the UI thread. createCheckBox
 * builds the network checkboxes through the popup passed to the constructor.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.parameterselect.InPersonRegressionTestPopup;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.ModuleInfoData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InPersonScriptUtilsPidHelper
{
    /**
     * Logger instance.
     */
    private final static Logger LOG = LoggerFactory.getLogger(InPersonRegressionTestPopup.class);

    private BusyScreenData busyScreenData;

    private InPersonRegressionTestPopup inPersonRegressionTestPopup;

    public InPersonScriptUtilsPidHelper(InPersonRegressionTestPopup inPersonRegressionTestPopup)
    {
        this.inPersonRegressionTestPopup = inPersonRegressionTestPopup;
    }

    public String convertTimeElapsed(long elapsedTime)
    {
        // TimeUnit conversion truncates, so 3,725,999,999,999 ns becomes 3725 s, which formats as
        // 01:02:05.
        final long converted = TimeUnit.SECONDS.convert(elapsedTime, TimeUnit.NANOSECONDS);
        // Hours are not capped at 24, and more than 99 hours simply widens the first field.
        final int hours = (int) (converted / 3600);
        final int minutes = (int) (converted % 3600 / 60);
        final int secs = (int) (converted % 60);
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public int getMaxElementsFromMdx(Module module, Application application)
            throws FordEtisRuntimeException
    {
        // It stays 0 when no MdxHelper is found for the module's node address.
        int maxElementsValueInMdx = 0;

        try
        {
            MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), application);
            if (mdxHelper != null)
            {
                maxElementsValueInMdx = (int) mdxHelper.getMaxElementsInRequest();
            }
        }
        catch (MdxResolutionException e)
        {
            LOG.error("Parameter Select {}", e);

            // A resolution failure is logged and rethrown as a FordEtisRuntimeException, so
            // callers handle only that type.
            throw new FordEtisRuntimeException("Cannot retrieve CommandInvoker or MdxHelper");
        }
        return maxElementsValueInMdx;
    }

    public byte[] convertDIdValuetoRawValue(String did)
    {

        // Two hex characters make one byte, so an odd trailing character is dropped; for example,
        // "0A1FF" gives {0x0A, 0x1F}.
        byte[] val = new byte[did.length() / 2];

        for (int i = 0; i < val.length; i++)
        {

            int index = i * 2;

            // A non-hex pair throws NumberFormatException; pairs above 7F turn into negative bytes
            // through the cast, so "FF" gives -1.
            int j = Integer.parseInt(did.substring(index, index + 2), 16);

            val[i] = (byte) j;

        }

        return val;

    } 

    public void retriveSignalsForModule(Map.Entry<Module, Integer> entry, Application application,
            Map<Module, Map<List<Signal>, Integer>> moduleSignalsMaxElementsMap)
    {
        // The module's whole signal list becomes the single key, paired with the module's
        // max-elements value.
        Map<List<Signal>, Integer> signalMaxElements = new HashMap<List<Signal>, Integer>();
        Module module = entry.getKey();
        Integer maxElementsInMDX = entry.getValue();

        List<Signal> moduleSignals = Common.getModuleSignals(module, application);

        signalMaxElements.put(moduleSignals, maxElementsInMDX);

        // Any earlier entry for the same module is replaced.
        moduleSignalsMaxElementsMap.put(module, signalMaxElements);
    }

    public void showBusyScreen(final boolean bShow)
    {
        // syncExec runs on the UI thread and blocks until it is done, so busyScreenData is set or
        // cleared before this method returns.
        DisplayUtils.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (bShow)
                {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
                            Translator.getMessage("application.please.wait"),
                            Translator.getMessage("connecting.to.vehicle"));
                }
                else
                {
                    // Closing only happens if a screen is open, so a close request with nothing
                    // open does nothing.
                    if (busyScreenData != null)
                    {
                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        busyScreenData = null;
                    }
                }
            }
        });

    }

    public List<Module> networkModuleList(List<Module> modulesList, ToolboxDataSet toolboxData)
    {
        List<ModuleInfoData> moduleData = toolboxData.getModules();

        List<Module> moduleListForNetwork = new ArrayList<Module>();

        // The result follows the toolbox module order, and a module is added once for every
        // toolbox entry whose address equals its node address.
        for (ModuleInfoData moduleInfoData : moduleData)
        {
            for (Module module : modulesList)
            {
                if (moduleInfoData.getAddress().intValue() == module.getNodeAddress())
                {
                    LOG.info("Module Name:" + moduleInfoData.getName() + ";Module Address"
                            + moduleInfoData.getAddress());

                    moduleListForNetwork.add(module);
                }
            }

        }

        return moduleListForNetwork;
    } 

    public void selectModuleAfterDeselectionEraseItem(Event event, TableItem selectedItem,
            Color lightBlue, Map<String, String> selectNetwork)
    {
        GC gc = event.gc;
        gc.setBackground(lightBlue);
        // Fills a fixed band from x=5 that is 355 pixels wide across the row's height, then
        // colours the item's first three columns to match.
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0, lightBlue);
        selectedItem.setBackground(1, lightBlue);
        selectedItem.setBackground(2, lightBlue);
        // The map key is the column-1 text and the value is the column-0 text; the deselect
        // handlers remove entries by that same key.
        selectNetwork.put(selectedItem.getText(1), selectedItem.getText(0));
        // The data string records the row's state for whoever reads it later.
        selectedItem.setData("ModuleSelectedNetwork");
    }

    public void deselectModuleInNetworkEraseItem(Event event, TableItem selectedItem,
            Map<String, String> selectNetwork)
    {
        GC gc = event.gc;
        gc.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0,
                ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(1,
                ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(2,
                ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectNetwork.remove(selectedItem.getText(1));
        selectedItem.setData("ModuleDeselectedNetwork");
    }

    public void deselectModuleEraseItem(Event event, TableItem selectedItem,
            Map<String, String> moduleNetworkTableSelectedMap)
    {
        GC gc = event.gc;
        gc.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0,
                ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(1,
                ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        selectedItem.setBackground(2,
                ThemeEngine.getInstance().getColor(ThemeColor.WHITE));
        moduleNetworkTableSelectedMap.remove(selectedItem.getText(1));
        selectedItem.setData("ModuleNotSelectedTable");
    }

    public void selectModuleEraseItem(Event event, TableItem selectedItem, Color lightBlue,
            Map<String, String> moduleNetworkTableSelectedMap)
    {
        GC gc = event.gc;
        gc.setBackground(lightBlue);
        gc.fillRectangle(5, event.y, 355, event.height);
        selectedItem.setBackground(0, lightBlue);
        selectedItem.setBackground(1, lightBlue);
        selectedItem.setBackground(2, lightBlue);
        moduleNetworkTableSelectedMap.put(selectedItem.getText(1), selectedItem.getText(0));
        selectedItem.setData("ModuleSelectedTable");
    }

    public void createCheckBox(Composite innerContentAreaNetwork,
            List<ToolboxDataSet> toolboxDataSet, List<String> listPhysical)
    {
        for (ToolboxDataSet toolboxData : toolboxDataSet)
        {
            // Names are appended to whatever the list already holds, and "All" is added as one
            // more entry.
            listPhysical.add(toolboxData.getPhysicalNetworkName());
        }

        listPhysical.add("All");

        // Natural String order places "All" among the network names by case-sensitive comparison.
        Collections.sort(listPhysical);

        Group unitMeasurementSystemGroup = new Group(innerContentAreaNetwork, SWT.SHADOW_IN);
        unitMeasurementSystemGroup.setText("");
        unitMeasurementSystemGroup.setLayout(new RowLayout(SWT.VERTICAL));

        for (final String physicalName : listPhysical)
        {
            // One checkbox is added per entry, in sorted order, inside a group laid out
            // vertically.
            inPersonRegressionTestPopup.addCheckbox(unitMeasurementSystemGroup, physicalName);
        }
    } 
}
