/*
 * Collects percentages keyed by node address and, on execute, hands the whole command to a
 * receiver, which reads the results back through the getter. Results are added before execute, and
 * equality and hash depend only on the result map. Two static ModulesPanel references, set through
 * the setters, are shared by every instance and chosen by a CFR-mode flag.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.datalogger.parameterselect.ModulesPanel;
import com.melbevan.otx.command.AbstractCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Command to identify the percentage of UDS messages specific to each module.
 */
public class ModulePidsInUsePercentageCommand extends AbstractCommand<ModulePidsInUsePercentageCommandReceiver, Void, RuntimeException>
{
    /**
     * A HashMap, so getLoggingDetails lists its entries in no fixed order.
     */
    private Map<Integer, Integer> pidsInUsePercentageResults = new HashMap<>();
    private static ModulesPanel cfrModulePanel;
    private static ModulesPanel dataLoggerModulePanel;

    /**
     * @return Map of node echoAddress and percentage of UDS messages
     */
    public Map<Integer, Integer> getPidsInUsePercentageResults()
    {
        // Returns the live map, so changes made by callers alter this command's results.
        return pidsInUsePercentageResults;
    }

    /**
     * @param nodeAddress node echoAddress
     * @param percentage  of UDS messages for the module
     */
    public void addModuleResult(int nodeAddress, int percentage)
    {
        // A repeated node address replaces its earlier percentage rather than adding a second
        // entry.
        pidsInUsePercentageResults.put(nodeAddress, percentage);
    }

    /**
     * @param pidsInUsePercentageResults Map of pids in use percentage results.
     */
    public void addModuleResults(Map<Integer, Integer> pidsInUsePercentageResults)
    {
        // Entries from the given map overwrite existing entries that have the same node address.
        this.pidsInUsePercentageResults.putAll(pidsInUsePercentageResults);
    }


    /**
     * @return hashcode
     */
    @Override
    public int hashCode()
    {
        return pidsInUsePercentageResults.hashCode();
    }

    /**
     * @param obj object
     * @return true or false
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (this.getClass() != obj.getClass())
        {
            return false;
        }

        ModulePidsInUsePercentageCommand other = (ModulePidsInUsePercentageCommand) obj;

        if (this.pidsInUsePercentageResults == null)
        {
            if (other.pidsInUsePercentageResults != null)
            {
                return false;
            }
        }
        else if (!this.pidsInUsePercentageResults.equals(other.pidsInUsePercentageResults))
        {
            return false;
        }
        return true;
    }

    public String getLoggingDetails()
    {
        StringBuilder sb = new StringBuilder();

        // Each entry appends a tab-indented line; for example, node 12 at 40 gives [12] = "40%".
        // An empty map gives an empty string.
        Set<Map.Entry<Integer, Integer>> entrySet = pidsInUsePercentageResults.entrySet();
        for (Map.Entry<Integer, Integer> entry : entrySet)
        {
            sb.append("\n\t[");
            sb.append(entry.getKey());
            sb.append("] = \"");
            sb.append(entry.getValue());
            sb.append("%\"");
        }
        return sb.toString();
    }

    @Override
    public Void execute(ModulePidsInUsePercentageCommandReceiver modulePidsInUsePercentageCommandReceiver)
    {
        // Passes itself rather than a copy of the map, so the receiver works on this same result
        // map.
        modulePidsInUsePercentageCommandReceiver.updateModulePidsInUsePercentage(this);
        return null;
    }

    public static ModulesPanel getCfrOrDlModulePanel(boolean isCfrMode)
    {
        // Returns null for a mode whose panel has not yet been set.
        return isCfrMode ? cfrModulePanel : dataLoggerModulePanel;
    }

    public static void setCfrModulePanel(ModulesPanel cfrModulePanel)
    {
        // Static, so the panel set here replaces the one seen by all instances.
        ModulePidsInUsePercentageCommand.cfrModulePanel = cfrModulePanel;
    }

    public static void setDataLoggerModulePanel(ModulesPanel dataLoggerModulePanel)
    {
        ModulePidsInUsePercentageCommand.dataLoggerModulePanel = dataLoggerModulePanel;
    }
}
