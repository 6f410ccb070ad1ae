/*
 * Carries the arguments of a package-install screen: the software to install, whether duplicates
 * were found, which subtypes to check, and whether service provisioning is selected. The keyed
 * constructor reads each value from the Argument array by key. When no subtypes argument comes
 * back it falls back to a fixed two-entry default list. The no-argument constructor leaves every
 * field null, the subtypes list included.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.service.vehicle.flash.AssemblySoftware;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncInstallPackageArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(SyncInstallPackageArguments.class);

    @JsonProperty("SOFTWARE")
    private List<AssemblySoftware> software = null;
    @JsonProperty("IS_DUPLICATE_FOUND")
    private Boolean duplicatesFound = null;
    @JsonProperty("SUBTYPES_TO_CHECK")
    private List<String> subtypesToCheck = null;
    /**
     * Arrays.asList gives a fixed-size list, and every object that falls back shares this one
     * list, so add or remove on it throws UnsupportedOperationException.
     */
    private static final List<String> DEFAULT_SUBTYPES_TO_CHECK = Arrays.asList("Language Pack", "Graphics Pack");
    @JsonProperty("SELECT_SERVICE_PROVISIONING")
    private Boolean selectServiceProvisioning = null;

    public List<AssemblySoftware> getSoftware()
    {
        return software;
    }

    /**
     * Returns a Boolean that may be null; unboxing it in a condition throws NullPointerException.
     */
    public Boolean isDuplicatesFound()
    {
        return duplicatesFound;
    }

    public List<String> getSubtypesToCheck()
    {
        return subtypesToCheck;
    }

    public Boolean isSelectServiceProvisioning()
    {
        return selectServiceProvisioning;
    }

    public SyncInstallPackageArguments()
    {
        // The default subtypes are applied only in the keyed constructor, so getSubtypesToCheck
        // returns null here.
        super(false);
    }

    public SyncInstallPackageArguments(boolean etis, Argument... args)
    {
        super(etis);

        subtypesToCheck = getStringListArgument("SUBTYPES_TO_CHECK", args);
        // Only null triggers the default. A list that comes back empty is kept as it is, and
        // nothing is then checked.
        if (subtypesToCheck == null)
            subtypesToCheck = DEFAULT_SUBTYPES_TO_CHECK;

        software = getAssemblySoftwareArgument("SOFTWARE", args);

        selectServiceProvisioning = getBooleanArgument("SELECT_SERVICE_PROVISIONING", args);

        duplicatesFound = getBooleanArgument("IS_DUPLICATE_FOUND", args);
    }
}
