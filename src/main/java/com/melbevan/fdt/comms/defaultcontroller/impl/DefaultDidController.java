/*
 * Drives one data identifier on a module through the InputOutputControlByIdentifier,
 * ReadDataByIdentifier and WriteDataByIdentifier services. Each public operation checks its
 * arguments, then wraps the work in a Callable run by executeAndTranslateExceptions. Inside that
 * Callable, the DID is resolved from the MDX by number, the IO control parameter is looked up by
 * its MDX name, and the request is sent. A negative or missing response is turned into an
 * exception by throwNegativeResponseOrNoResponse. The IO control service is obtained once in the
 * constructor and shared by every control request, while read and write obtain their service
 * inside each call. Only the list-based shortTermAdjustment records a timestamp, which
 * getShortTermAdjustmentTimestamp returns.
 */
package com.melbevan.fdt.comms.defaultcontroller.impl;

import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.IoControlParameter;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.WriteDataByIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.InputOutputControlByIdentifier;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.controllerbase.impl.ControllerBase;
import com.melbevan.otx.services.vehicle.model.mdx.IOControlParameter;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation IOControlByIdentiear controller.
 *
 * @see DidController
 */
public class DefaultDidController extends ControllerBase implements DidController {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultDidController.class);

    /**
     * The DID number is resolved against the MDX again on every request and also appears in the
     * log prefix.
     */
    private final int didId;
    private final InputOutputControlByIdentifier ioControlService;
    /**
     * Epoch milliseconds of the last list-based short term adjustment request, or 0 until one is
     * sent. It is set after the request returns but before its response is checked, so a rejected
     * request still updates it.
     */
    private long shortTermAdjustmentTimestamp;

    public DefaultDidController(int didId, ServiceFactory serviceFactory)
          throws FordEtisRuntimeException, TopologyDataException {

        shortTermAdjustmentTimestamp = 0; //Initialize timestamp to default value 0

        this.didId = didId;
        this.serviceFactory = serviceFactory;
        // Example: didId 0x1A2 gives the prefix "Did (0x01a2)".
        logPrefix = String.format("Did (0x%04x)", didId);

        LOG.debug("{}", new PrefixedRenderer("created a DefaultDidController"));

        LOG.trace("{}", new PrefixedRenderer("obtaining InputOutputControlByIdentifier service"));
        // This single service instance is configured once here and then reused by every IO control
        // operation of this controller.
        ioControlService = serviceFactory.getService(InputOutputControlByIdentifier.class);

        //positive responses are not suppressed
        ioControlService.setPositiveResponseMessageSuppressed(false);
    }

    @Override
    public void freezeCurrentState(ByteCollection bc) throws FdtCommsException {
        // Only a mask is needed: freezing sends an empty control option record through
        // IOControlCallableRequest.
        assertMaskOk(bc);
        IOControlParameter iocp = IOControlParameter.FREEZE_CURRENT_STATE;

        LOG.debug("{}", new PrefixedRenderer("freezeCurrentState mask=%s", bc));

        executeAndTranslateExceptions(new IOControlCallableRequest(iocp, bc));
    }

    @Override
    public void shortTermAdjustment(ByteCollection encodedValueOfIOSignal, ByteCollection mask)
          throws IllegalArgumentException, FdtCommsException {
        // Wraps the pair in a one-element list so that it goes through the same validation,
        // combining and timestamp update as the list form. Combining a single pair yields the same
        // bytes.
        final List<ValueWithMask> valuesAndMasks = Collections
                .singletonList(new ValueWithMask(encodedValueOfIOSignal, mask));
        shortTermAdjustment(valuesAndMasks);
    }

    @Override
    public void shortTermAdjustment(final List<ValueWithMask> valuesWithMasks) throws FdtCommsException {
        // Validation runs before any Callable is built. An empty list, a null value or mask, or a
        // size mismatch therefore fails before any MDX lookup or request.
        assertSignalsAndMasksOk(valuesWithMasks);
        final IOControlParameter iocp = IOControlParameter.SHORT_TERM_ADJUSTMENT;

        executeAndTranslateExceptions(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IoControlParameter parameter = lookupControlParameter(iocp);
                Did did = resolveByNumber(Did.class, didId);

                // Dynamic DIDs are refused after the lookups but before anything is sent.
                if(did.getDidType() == DidType.DYNAMIC){
                    throw makePrefixedComplexToolException("DYNAMIC DIDs are not supported", null);
                }

                // Example: values 01 00 and 00 04 with masks 80 and 20 combine to the value 01 04
                // and the mask A0.
                final ValueWithMask valueWithMask = combineEncodedValues(valuesWithMasks);

                LOG.debug("{}", new PrefixedRenderer("shortTermAdjustment controlOptionRecord=%s, mask=%s",
                    valueWithMask.getEncodedValueOfIOSignal(), valueWithMask.getMask()));
                //ioctrl request param is outputcontrol option record
                ByteCollection ioctrlReqParm = valueWithMask.getEncodedValueOfIOSignal();
                // The combined value goes out as the control option record, together with the
                // combined mask.
                TransactionResult transaction = ioControlService.request(did, parameter, ioctrlReqParm, valueWithMask.getMask());

                // The timestamp is recorded before the response is checked, so it reflects
                // sending, not success.
                shortTermAdjustmentTimestamp = System.currentTimeMillis();
                throwNegativeResponseOrNoResponse(transaction);

                return null;
            }
        });

    }

    @Override
    public void shortTermAdjustment29bit(ByteCollection encodedValueOfIOSignal)
          throws FdtCommsException {
        final IOControlParameter iocp = IOControlParameter.SHORT_TERM_ADJUSTMENT;

        executeAndTranslateExceptions(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IoControlParameter parameter = lookupControlParameter(iocp);
                Did did = resolveByNumber(Did.class, didId);
                // If the DID, its first subfield, that subfield's first data definition or its
                // enum members are missing or empty, the method returns quietly without sending a
                // request.
                if (did == null || did.getSubField() == null || did.getSubField().isEmpty() ||
                    did.getSubField().get(0).getDataDefinition() == null || did.getSubField().get(0).getDataDefinition().isEmpty() ||
                    did.getSubField().get(0).getDataDefinition().get(0).getEnumeratedParameters() == null ||
                    did.getSubField().get(0).getDataDefinition().get(0).getEnumeratedParameters().getEnumMember() == null ||
                    did.getSubField().get(0).getDataDefinition().get(0).getEnumeratedParameters().getEnumMember().isEmpty()) {
                    return null;
                }

                List<SubField> didSubFields  = did.getSubField();
                List<DataDefinition> dd = didSubFields.get(0).getDataDefinition();
                List<EnumMember> enumMemberList = dd.get(0).getEnumeratedParameters().getEnumMember();
                // The control option is the enum value of the last enum member of the first data
                // definition of the first subfield.
                int controlOption = (int) enumMemberList.get(enumMemberList.size() - 1).getEnumValue();

                if(did.getDidType() == DidType.DYNAMIC){
                    throw makePrefixedComplexToolException("DYNAMIC DIDs are not supported", null);
                }

                // A two-byte record is built with each byte set to the low 8 bits of
                // controlOption, e.g. 3 gives 03 03. The same collection is also passed as the
                // mask.
                ByteCollection ioctrlReqParm = new ByteCollection(2);
                for (int i = 0; i < 2; i++) {
                    ioctrlReqParm.setByte(i, (byte) controlOption);
                }
                LOG.debug("{}", new PrefixedRenderer("shortTermAdjustment controlOptionRecord=%s, mask=%s",
                    ioctrlReqParm, ioctrlReqParm));
                // Unlike the list-based form, this request does not update
                // shortTermAdjustmentTimestamp.
                TransactionResult transaction = ioControlService.request(did, parameter, ioctrlReqParm, ioctrlReqParm);
                throwNegativeResponseOrNoResponse(transaction);

                return null;
            }
        });
    }


    @Override
    public void returnControlToECU(ByteCollection mask) throws FdtCommsException {
        // Returning control needs only a mask; the control option record sent is empty.
        assertMaskOk(mask);
        IOControlParameter iocp = IOControlParameter.RETURN_CONTROL_TO_ECU;
        LOG.debug("{}", new PrefixedRenderer("returnControlToECU mask=%s", mask));

        executeAndTranslateExceptions(new IOControlCallableRequest(iocp, mask));
    }

    @Override
    public List<KeyedDataResponse<Did,DidValue>> readDidByIdentifier() throws FdtCommsException {

        return executeAndTranslateExceptions(
                new Callable<List<KeyedDataResponse<Did,DidValue>>>() {
                    @Override
                    public List<KeyedDataResponse<Did,DidValue>> call() throws Exception {
                        LOG.debug("Resolving DID from MDX");
                        Did did = resolveByNumber(Did.class, didId);

                        LOG.debug("Obtaining ReadDataByIdentifier service");
                        // The read service is fetched from serviceFactory on every call rather
                        // than kept like the IO control service.
                        ReadDataByIdentifier service = serviceFactory.getService(ReadDataByIdentifier.class);

                        LOG.debug("Reading DID");
                        TransactionResult result = service.request(did);
                        // A negative or missing response is raised as an error. The caller only
                        // receives the positive responses.
                        throwNegativeResponseOrNoResponse(result);
                        return result.getPositiveResponses();
                    }
                }
        );
    }

    /**
     * Rules enforced: the list is non-null and non-empty, every value and mask is non-null, and
     * all values match the first value's size and all masks the first mask's size. Value size and
     * mask size may differ from each other.
     */
    private void assertSignalsAndMasksOk(List<ValueWithMask> valuesWithMasks) throws FdtCommsException {
        if(valuesWithMasks == null || valuesWithMasks.isEmpty()) {
            throw makePrefixedComplexToolException("no signal values", null);
        }

        // Both stay null until the first pair sets them, so that pair is never checked against
        // anything.
        Integer valueSize = null;
        Integer maskSize = null;

        for (ValueWithMask valueWithMask: valuesWithMasks) {
            ByteCollection encodedValueOfIOSignal = valueWithMask.getEncodedValueOfIOSignal();
            valueSize = checkNonNullAndSizeMatches(valueSize, encodedValueOfIOSignal, "value");
            ByteCollection mask = valueWithMask.getMask();
            assertMaskOk(mask);
            maskSize = checkNonNullAndSizeMatches(maskSize, mask, "mask");
        }
    }

    /**
     * Returns the signal's size, which the caller keeps as expectedSize for the next pair.
     * Example: value sizes 2, 2, 3 fail on the third with "inconsistent sized value. expected=2,
     * actual=3".
     */
    private Integer checkNonNullAndSizeMatches(Integer expectedSize,
                                               ByteCollection signal,
                                               String msg) throws FdtCommsException {
        int size;
        if(signal == null) {
            throw makePrefixedComplexToolException("null "+msg, null);
        }
        size = signal.getSize();
        if(expectedSize != null && expectedSize.intValue() != size) {
            throw makePrefixedComplexToolException(String.format("inconsistent sized %s. expected=%d, actual=%d",
                    msg, expectedSize, size), null);
        }
        return size;
    }

    private void assertMaskOk(ByteCollection mask) throws FdtCommsException {
        if(mask == null) {
            throw makePrefixedComplexToolException("null mask", null);
        }
    }

    /**
     * Builds an MDX path that selects, under the InputOutputControlByIdentifier service entry, the
     * IO_CONTROL_PARAMETER whose NAME equals the parameter's MDX name.
     */
    private IoControlParameter lookupControlParameter(IOControlParameter iop) throws FordEtisRuntimeException {
        String mdxPath = String.format("/MDX/PROTOCOL/APPLICATION_LAYER" +
                        "/SERVICES_SUPPORTED/SERVICE[NAME='InputOutputControlByIdentifier']" +
                        "/SERVICE_2F_SPECIFIC_PARAMETERS/IO_CONTROL_PARAMETER[NAME='%s']",
                iop.getMDXName());
        return resolveMdx(IoControlParameter.class, mdxPath);
    }

    // Combine the iocp masks together via OR for each iocp mask and iocp value
    // The mask will be used to mask the data before going into the IOControl service
    // The iocp value will be needed to setup "Output Control Option Record" and by definition,
    // does not have to be masked because the data is then combined with the mask proir to going into the IOControl service.
    private ValueWithMask combineEncodedValues(List<ValueWithMask> valuesWithMasks) throws FdtCommsException {
        // This assertion runs only with assertions enabled. The real guarantee comes from
        // assertSignalsAndMasksOk having run first.
        assert valuesWithMasks != null && !valuesWithMasks.isEmpty();

        // The result collections are sized from the first pair; validation has already made every
        // pair's value and mask sizes equal to these.
        ByteCollection combinedEncodedValueOfIOSignalValues = new ByteCollection(valuesWithMasks.get(0).getEncodedValueOfIOSignal().getSize());
        ByteCollection combinedMaskValues = new ByteCollection(valuesWithMasks.get(0).getMask().getSize());

        for(ValueWithMask valueWithMask : valuesWithMasks) {

            // Combine each encond value of IO signal mask using bitwise OR as each IO can change a different value in the output control option record
            combinedEncodedValueOfIOSignalValues.or(valueWithMask.getEncodedValueOfIOSignal());

            // bitwise OR so we have treat this mask as an authorised safety related mask if at least one of the iocps is authorised.
            // Whether or not it can be controled also is a concern
            combinedMaskValues.or(valueWithMask.getMask());
        }

        return new ValueWithMask(combinedEncodedValueOfIOSignalValues, combinedMaskValues);
    }

    /**
     * Shared request used by freezeCurrentState and returnControlToECU. It sends an empty option
     * record with the given mask, performs no dynamic-DID check and leaves the timestamp
     * untouched.
     */
    private class IOControlCallableRequest implements Callable<Void> {

        private final IOControlParameter iocp;
        private final ByteCollection mask;

        IOControlCallableRequest(IOControlParameter iocp, ByteCollection mask) {
            this.iocp = iocp;
            this.mask = mask;
        }

        @Override
        public Void call() throws Exception {

            IoControlParameter parameter = lookupControlParameter(iocp);
            Did did = resolveByNumber(Did.class, didId);
            // A zero-length control option record: only the parameter and mask carry meaning here.
            ByteCollection ioctrlReqParm = new ByteCollection(0);

            TransactionResult transaction = ioControlService.request(did, parameter, ioctrlReqParm, mask);
            throwNegativeResponseOrNoResponse(transaction);

            return null;
        }
    }

    @Override
    public List<SimpleDataResponse<Did>> writeDidByIdentifier(final Object valueToWrite) throws FdtCommsException {


        return executeAndTranslateExceptions(
                new Callable<List<SimpleDataResponse<Did>>>() {
                    @Override
                    public List<SimpleDataResponse<Did>> call() throws Exception {
                        LOG.debug("Resolving DID from MDX");
                        Did did = resolveByNumber(Did.class, didId);

                        LOG.debug("Obtaining WriteDataByIdentifier service");
                        // The write service comes from getServiceFromCache, whereas the read
                        // method asks serviceFactory directly.
                        WriteDataByIdentifier service = getServiceFromCache(WriteDataByIdentifier.class);

                        LOG.debug("Reading DID");
                        // valueToWrite is passed to the service as given; no size or type check
                        // happens here.
                        TransactionResult result = service.request(did, valueToWrite);
                        throwNegativeResponseOrNoResponse(result);
                        return result.getPositiveResponses();
                    }
                }
        );
    }

    @Override
    public void shortTermAdjustmentVW(int vwCmdType, final ByteCollection encodedValueOfIOSignal, final ByteCollection mask, int byteVal, int timeout) throws FdtCommsException {
        final IOControlParameter iocp = IOControlParameter.SHORT_TERM_ADJUSTMENT;

        executeAndTranslateExceptions(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IoControlParameter parameter = lookupControlParameter(iocp);
                Did did = resolveByNumber(Did.class, didId);

                // The one-byte record holds the low 8 bits of timeout, e.g. 300 (0x12C) gives 2C.
                ByteCollection ioctrlReqParm = new ByteCollection(1);

                ioctrlReqParm.setByte(0, (byte) timeout);

                TransactionResult transaction;

                // For any vwCmdType other than 2, encodedValueOfIOSignal is sent in the mask
                // position. For 2, an empty collection is sent instead.
                if (vwCmdType != 2) {
                    LOG.debug("{}", new PrefixedRenderer("shortTermAdjustmentVW controlOptionRecord=%s, mask=%s",
                        ioctrlReqParm, encodedValueOfIOSignal));

                    // Each branch blocks the calling thread for a further second after the request
                    // returns, so every call takes at least that long.
                    transaction = ioControlService.request(did, parameter, ioctrlReqParm, encodedValueOfIOSignal);

                    // wait a second before evaluating the response
                    Thread.sleep(1000);

                    throwNegativeResponseOrNoResponse(transaction);
                } else {
                    LOG.debug("{}", new PrefixedRenderer("shortTermAdjustmentVW controlOptionRecord=%s, mask=%s",
                        ioctrlReqParm, ioctrlReqParm));
                    transaction = ioControlService.request(did, parameter, ioctrlReqParm, new ByteCollection());

                    // wait a second before evaluating the response
                    Thread.sleep(1000);
                    throwNegativeResponseOrNoResponse(transaction);
                }

                return null;
            }
        });
    }

    @Override
    public long getShortTermAdjustmentTimestamp() {

        // Returns 0 if no list-based adjustment has been sent; the 29-bit and VW variants never
        // change it.
        return this.shortTermAdjustmentTimestamp;
    }

}
