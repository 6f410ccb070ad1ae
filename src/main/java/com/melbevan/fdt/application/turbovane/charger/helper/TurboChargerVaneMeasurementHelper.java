/*
 * Builds the rapid-rate packets (frames) for a module's signals. It reads two limits from the
 * module's MDX data and passes them, with the signal details, to the inherited
 * ModuleFramePackaging logic. The node address selects the MDX helper, and the impl supplies the
 * application used both for that lookup and for author logging. When no helper exists, the module
 * reports no rapid packets, or MDX resolution fails, callers get null instead of an exception, so
 * they must check the result.
 */
package com.melbevan.fdt.application.turbovane.charger.helper;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerVariableVaneTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Packet;

import java.util.List;

/**
 * class for turbo charge measurement helper.
 **/
public class TurboChargerVaneMeasurementHelper extends ModuleFramePackaging {
    /**
     * Used only for its application, which the MDX lookup and every author log call need.
     */
    private final TurboChargerVariableVaneTestImpl impl;

    /**
     * Constructor for TurboChargerVaneMeasurementHelper.
     * 
     * @param impl
     *            Object of TurboChargerVariableVaneTestImpl class
     */
    public TurboChargerVaneMeasurementHelper(TurboChargerVariableVaneTestImpl impl) {
        this.impl = impl;
    }

    /**
     * Method for module frame packaging.
     * 
     * @param signalDetailsList
     *            list of signal's MDX details
     * @param nodeAddr
     *            Node address of turbo charger module
     * @return {@link List} packets (frames) list.
     */
    public List<Packet> doModuleFramePackaging(List<SignalDetails> signalDetailsList, int nodeAddr) {

        String logMsg = "doModuleFramePackaging";
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);

        try {
            // An MdxResolutionException from this lookup or the queries below is caught at the end
            // of the method, which then returns null.
            MdxHelper mdxHelper = Common.getMDXHelper(nodeAddr, impl.getApplication());
            long nMaxActivePeriodicIds = 0;
            long nMaxNumberOfBytesPerPeriodicId = 0; // maxumber Of Bytes
                                                         // Per
                                                         // PeriodicID's
            if (null != mdxHelper && mdxHelper.getNumberOfRapidPackets() > 0) {
                nMaxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                nMaxNumberOfBytesPerPeriodicId = mdxHelper.getNumberOfBytesPerRapidPacket();
                logMsg =
                        "MaxActivePeriodicIds =" + nMaxActivePeriodicIds + "\t MaxumberOfBytesPerRapidPacket ="
                                + nMaxNumberOfBytesPerPeriodicId;
                LOG.debug(logMsg);
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);
            } else {
                // No MDX helper or no rapid packets available: return null
                return null;
            }
            // The base method takes bytes per periodic ID before the number of active IDs, the
            // reverse of the order in which they were read.
            return super.doModuleFramePackaging(signalDetailsList, nMaxNumberOfBytesPerPeriodicId, nMaxActivePeriodicIds);

        } catch (MdxResolutionException e) {
            LOG.error("Could not retrieve the mdxHelper to obtain Number of Rapid Packets");
            LOG.error("Exception Occured", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                    "Could not retrieve the mdxHelper to obtain Number of Rapid Packets", e);
            return null;
        }
    }
}
