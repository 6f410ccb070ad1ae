/*
 * Looks up DID definitions in the MDX of a module, found by its node address, and turns each one
 * into a DataIdentifier. That identifier has one Subfield per MDX subfield, carrying its bit
 * range, data type and a value converter. The single-argument lookup uses the module last passed
 * to setModule. Tool parameters for a signal come from scanning the master-list signals of its
 * module for a matching DID and bit range; the subfield variant always returns null.
 */
package com.melbevan.dsp.domain.vehicle.virtualnetwork;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.AsciiDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.DataType;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.DidDataProvider;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.fdrs.masterlists.Parameter;
import com.melbevan.fdrs.masterlists.Signal;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdrs.comms.rnd.model.mdl2.pojo.AsciiParametersImpl;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.masterlists.mdl.command.GetMdlHelper;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DID definitions read from each module's MDX: the DID's size and its subfields with their data
 * types and converters; a signal's tool parameters come from the master lists (MDL2).
 */
class MdxDidDataProvider implements DidDataProvider {

    private static final Logger LOG = LoggerFactory.getLogger(MdxDidDataProvider.class);

    /**
     * Volatile so a module set on one thread is seen by lookups on another; while it is null,
     * getDidByAddress(int) returns null.
     */
    private volatile Module module;

    @Override
    public DataIdentifier getDidByAddress(int didId, String spec, int moduleAddr) {
        try {
            // The spec argument plays no part: the MDX helper is chosen by module address alone.
            MdxHelper mdxHelper = ServiceHelper.getService(MdxService.class).getMdxHelper(moduleAddr, null);
            if (mdxHelper != null) {
                // Linear scan; the first DID whose number matches wins.
                for (Did did : mdxHelper.getDids()) {
                    if (did.getNumber() == didId) {
                        return toDataIdentifier(did);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one raised while converting the DID, is logged at info and
            // ends in the same null result as no match.
            LOG.info("No definition of DID {} of module {}", Integer.toHexString(didId),
                    Integer.toHexString(moduleAddr), e);
        }
        return null;
    }

    @Override
    public DataIdentifier getDidByAddress(int didId) {
        // Reads the field once so a setModule call between the null check and its use cannot swap
        // the module.
        Module current = module;
        return current == null ? null : getDidByAddress(didId, null, current.getNodeAddress());
    }

    @Override
    public Param getParamsForTool(String toolId, Subfield subfield, String name) {
        return null;
    }

    /**
     * The parameter that the master lists (MDL2) give the signal, found on any of their entries for
     * the signal's module, DID and bits; null when none gives it.
     */
    @Override
    public Param getParamsForTool(String toolId, SignalId signalId, String name, String overrideUid,
            String prodSpecUid) {
        MdlHelper mdlHelper = CommandUtil.invokeCommand(new GetMdlHelper(null));
        try {
            // A null helper or signal id gives an empty list, so the loop never runs and null is
            // returned.
            for (Signal signal : mdlHelper == null || signalId == null ? new ArrayList<Signal>()
                    : mdlHelper.getSignalsForModule(signalId.getNodeAddress(), null, null)) {
                // The DID name is read as hex, so "F113" becomes 0xF113 before it is compared with
                // the signal id's DID; lsb and msb must also match, and the signal must carry
                // parameters.
                if (Integer.parseInt(signal.getDidName(), 16) == signalId.getDidId() && signal.getLsb() == signalId.getLsb()
                        && signal.getMsb() == signalId.getMsb() && signal.getParameters() != null) {
                    for (Parameter parameter : signal.getParameters()) {
                        // The first parameter with the requested id on the first matching signal
                        // is returned.
                        if (parameter.getId().equals(name)) {
                            return new Param(name, parameter.getValue());
                        }
                    }
                }
            }
        } catch (MdlServiceException e) {
            // A master-list failure is logged and treated as no parameter found.
            LOG.info("No master list signals of module {}", Integer.toHexString(signalId.getNodeAddress()), e);
        }
        return null;
    }

    @Override
    public void setSpec(String spec) {
        // Definitions come from each module's own MDX, which is already for its specification.
    }

    @Override
    public void setModule(Module module) {
        this.module = module;
    }

    private static DataIdentifier toDataIdentifier(Did did) {
        List<Subfield> subfields = new ArrayList<>();
        for (SubField subField : did.getSubFields()) {
            // Only the first data definition is used; a subfield with none gets type BYTES and no
            // converter.
            DataDefinition definition = subField.getDataDefinition() == null || subField.getDataDefinition().isEmpty()
                    ? null : subField.getDataDefinition().get(0);
            DataType type = definition == null || definition.getDataType() == null ? DataType.BYTES
                    : DataType.getDataforName(definition.getDataType().getName());
            // Bit positions and byte size are narrowed to int for the Subfield and DataIdentifier
            // constructors.
            subfields.add(new Subfield(subField.getName(), subField.getShortname(), (int) subField.getLeastSigBit(),
                    (int) subField.getMostSigBit(), type, converter(definition, type)));
        }
        return new DataIdentifier(did.getNumber(), (int) did.getByteSize(), subfields);
    }

    private static DidParameter converter(DataDefinition definition, DataType type) {
        if (definition == null) {
            return null;
        }
        // Converters are chosen in order: numeric parameters first, then enumerated, then ASCII.
        if (definition.getNumericParameters() != null) {
            return new NumericDidParameter(definition.getNumericParameters(), type);
        }
        if (definition.getEnumeratedParameters() != null) {
            return new EnumeratedDidParameter(definition.getEnumeratedParameters());
        }
        // An ASCII type gets an ASCII converter even without ASCII parameters, with a fill value
        // of 0.
        if (definition.getAsciiParameters() != null || type == DataType.ASCII) {
            AsciiParametersImpl ascii = new AsciiParametersImpl();
            // The fill value becomes two upper-case hex digits with a 0x prefix, so 32 gives
            // "0x20".
            ascii.setAsciiFillValue(String.format("0x%02X", definition.getAsciiParameters() == null ? 0
                    : definition.getAsciiParameters().getAsciiFillValue()));
            return new AsciiDidParameter(ascii);
        }
        // A definition with none of the three parameter kinds and a non-ASCII type leaves the
        // subfield without a converter.
        return null;
    }
}
