/*
 * Converts a signal item's units into a javax.measure Unit, either from its raw unit text
 * parameter or by looking up its name and bit range in an MDX helper. Both converters return null
 * rather than throw when input is absent or unrecognised or conversion fails, and log failures at
 * debug level. The VCMM MDX helper is fetched through the global command invoker and cached in a
 * static field.
 */
package com.melbevan.fdt.comms.measurement;

import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.UnitSpec;
import com.melbevan.fdsp.quantity.unitspec.impl.UnitSpecImpl;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.MdxServiceException;
import com.melbevan.otx.services.mdx.command.GetVcmmMdxHelper;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import javax.measure.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnitUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(MMChannelConfigAdapter.class);
    private static final String UNITS_RAW = "UNITS_RAW";
    /**
     * Cached for the JVM; it stays null, and is requested again on the next call, if the command
     * fails or no invoker exists.
     */
    private static MdxHelper vcmmMdxHelper;
    
    /**
     * Missing or empty UNITS_RAW text, or text Units.get does not recognise, gives null.
     */
    public static Unit<?> getMdlJavaUnit(MDLItem p) {
        try {
            String unitRaw = p.getParameterStringValue(UNITS_RAW);
            if (unitRaw == null || unitRaw.isEmpty()) {
                return null;
            }

            Units units = Units.get(unitRaw);
            if (units == null) {
                return null;
            }
            return new UnitSpecImpl().getUnitFor(units).getJavaUnit();
        } catch (Exception e) {
            LOGGER.debug("Problem converting units :" + p.getSignalId(), e);
            return null;
        }
    }

    /**
     * A null helper returns null; the lookup keys are the item's name, LSB and MSB.
     */
    public static Unit<?> getMdxJavaUnit(MDLItem p, MdxHelper helper) {
        try {
            if (helper == null) {
                return null;
            }
            Units units = helper.getMdxUnits(p.getName(), p.getLsb(), p.getMsb());
            if (units == null) {
                return null;
            }
            return ((UnitSpec) new UnitSpecImpl()).getUnitFor(units).getJavaUnit();
        } catch (Exception e) {
            LOGGER.debug("Problem converting units for :" + p.getSignalId(), e);
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first calls request the helper only once.
     */
    public static synchronized MdxHelper getVcmmMdxHelper() {
        if (vcmmMdxHelper == null) {
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            if (invoker != null) {
                try {
                    vcmmMdxHelper = invoker.invoke(new GetVcmmMdxHelper());
                } catch (CommandInvokerException | MdxServiceException e) {
                    LOGGER.error("getVcmmMdxHelper() failed - " + e);
                }
            }
        }
        return vcmmMdxHelper;
    }
}
