package com.melbevan.otx.services.mdx;

import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;
import com.melbevan.etis.runtime.mdx.NumericRanges;
import com.melbevan.etis.runtime.mdx.Resolution;
import com.melbevan.etis.runtime.mdx.Service22SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2cSpecificParameters;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the tools' questions about one module's MDX description: its DIDs and the unit and
 * allowed values of a DID's subfield.
 */
public class MdxHelper {

    private final String procUid;
    private final MdxResolver resolver;

    public MdxHelper(final String procUid, final MdxResolver resolver) {
        this.procUid = procUid;
        this.resolver = resolver;
    }

    /** @return the resource id of the MDX */
    public String getProcUID() {
        return procUid;
    }

    public List<Did> getDids() throws MdxResolutionException {
        return resolver.resolveAll(Did.class);
    }

    /** @return the DIDs of the MDX with that number; a DID may be described more than once */
    public List<Did> getDids(final int didNumber) throws MdxResolutionException {
        final List<Did> dids = new ArrayList<>();
        for (final Did did : getDids()) {
            if (did.getNumber() == didNumber) {
                dids.add(did);
            }
        }
        return dids;
    }

    /** @return the subfield of the DID that spans those bits, or null */
    public SubField getSubField(final int didNumber, final int lsb, final int msb) throws MdxResolutionException {
        final Did did = resolver.resolveByNumber(Did.class, didNumber);
        if (did != null && did.getSubField() != null) {
            for (final SubField subField : did.getSubField()) {
                if (subField.getLeastSigBit() == lsb && subField.getMostSigBit() == msb) {
                    return subField;
                }
            }
        }
        return null;
    }

    /** @return the data type of the subfield that spans those bits, or null when it has none */
    public DataType getDidDataType(final int didNumber, final int lsb, final int msb) throws MdxResolutionException {
        final SubField subField = getSubField(didNumber, lsb, msb);
        if (subField != null && subField.getDataDefinition() != null) {
            for (final DataDefinition definition : subField.getDataDefinition()) {
                if (definition.getDataType() != null) {
                    return definition.getDataType();
                }
            }
        }
        return null;
    }

    /** @return the unit of the subfield's value, or null when it has none */
    public Units getMdxUnits(final int didNumber, final int lsb, final int msb) throws MdxResolutionException {
        final SubField subField = getSubField(didNumber, lsb, msb);
        if (subField != null && subField.getDataDefinition() != null) {
            for (final DataDefinition definition : subField.getDataDefinition()) {
                if (definition.getNumericParameters() != null) {
                    return definition.getNumericParameters().getUnits();
                }
            }
        }
        return null;
    }

    /** @return the scaling of the DID's first numeric subfield, or null when it has none */
    public Resolution getResolution(final int didNumber) throws MdxResolutionException {
        final Did did = resolver.resolveByNumber(Did.class, didNumber);
        if (did != null && did.getSubField() != null) {
            for (final SubField subField : did.getSubField()) {
                for (final DataDefinition definition : subField.getDataDefinition()) {
                    if (definition.getNumericParameters() != null) {
                        return definition.getNumericParameters().getResolution();
                    }
                }
            }
        }
        return null;
    }

    /** @return the values the subfield may be read, written or controlled with, or null */
    public NumericRanges getNumericRanges(final int didNumber, final int lsb, final int msb)
            throws MdxResolutionException {
        final SubField subField = getSubField(didNumber, lsb, msb);
        return subField == null || subField.getNumericRanges() == null || subField.getNumericRanges().isEmpty() ? null
                : subField.getNumericRanges().get(0);
    }
    /** @return the DTC whose id is the given one, with or without its "dtc_" prefix; null when none */
    public Dtc getDtcById(final String id) throws MdxResolutionException {
        for (final Dtc dtc : resolver.resolveAll(Dtc.class)) {
            if (id.equalsIgnoreCase(dtc.getId()) || ("dtc_" + id).equalsIgnoreCase(dtc.getId())) {
                return dtc;
            }
        }
        return null;
    }

    /** @return the extended data records the MDX defines for DTCs */
    public List<DtcExtendedDataRecord> getDtcExtendedDataRecords() throws MdxResolutionException {
        return resolver.resolveAll(DtcExtendedDataRecord.class);
    }


    /** @return how many periodic identifiers (rapid packets) the module sends at once */
    public long getNumberOfRapidPackets() throws MdxResolutionException {
        return resolver.resolveInstance(Service2aSpecificParameters.class, "//SERVICE_2A_SPECIFIC_PARAMETERS")
            .getMaxActivePeriodicIds();
    }

    /** @return how many data bytes one periodic identifier (rapid packet) carries */
    public long getNumberOfBytesPerRapidPacket() throws MdxResolutionException {
        return resolver.resolveInstance(Service2cSpecificParameters.class, "//SERVICE_2C_SPECIFIC_PARAMETERS")
            .getMaxPeriodicIdSize();
    }

    /** @return how many DIDs the module reads in one request */
    public long getMaxElementsInRequest() throws MdxResolutionException {
        return resolver.resolveInstance(Service22SpecificParameters.class, "//SERVICE_22_SPECIFIC_PARAMETERS")
            .getMaxElementsInRequest();
    }

    /** @return the module's commands (IO control records) */
    public List<Cmd> getCmds() throws MdxResolutionException {
        return resolver.resolveAll(Cmd.class);
    }

    /** @return the module's command (IO control record) of the number */
    public Cmd getCmd(final int number) throws MdxResolutionException {
        return resolver.resolveByNumber(Cmd.class, number);
    }
}
