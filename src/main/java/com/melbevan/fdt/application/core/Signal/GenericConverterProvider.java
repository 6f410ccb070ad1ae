/*
 * Builds a data-acquisition converter for a vehicle signal. getConverter wraps the signal's
 * address, id, name and bit range in a GenericSignal, then looks up its DID subfield and throws
 * MdlServiceException if there is none. A UnitsConverter built from the signal and application is
 * kept when it has a current user unit; otherwise createUnitConverter picks a unit. The subfield,
 * units converter and generic signal are combined into one GenericConverterWrapper.
 */
package com.melbevan.fdt.application.core.Signal;

import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * Builds the converter of a signal from the DID subfield that the vehicle domain defines for it.
 */
public class GenericConverterProvider {
  public static Converter<?> getConverter(Signal signal, Application application) throws MdlServiceException {
    GenericSignal genericSignal = new GenericSignal(signal.getNodeAddress(), signal.getSignalId(),
        signal.getName(), signal.getLsb(), signal.getMsb(), null);

    Subfield vehicleDomainSubfieldForSignal = VirtualNetworkHelper
            .getDidProviderObject()
            .getDidBySignal(signal, application);

        if (vehicleDomainSubfieldForSignal == null) {
            throw new MdlServiceException(
                    "Unable to get signal converter for :" + signal.getSignalId()
            );
        }

    UnitsConverter unitCnv = new UnitsConverter(signal, application);
    if (unitCnv.getCurrentUserUnitNoMDX() == null) {
      unitCnv = createUnitConverter(vehicleDomainSubfieldForSignal, signal);
    }
    genericSignal.setNakedSignal(signal);
    return new GenericConverterWrapper(vehicleDomainSubfieldForSignal, unitCnv, genericSignal);
  }

  protected static UnitsConverter createUnitConverter(Subfield sf, Signal signal) {
    String strParamGroup = signal.getParameterStringValue("UNITS_GROUP");
    // Acceleration-group signals and VCMM-spec signals (matched ignoring case, so "vcmm" also
    // counts) take their raw unit parameter before the subfield is checked.
    if ((strParamGroup != null && strParamGroup.equals("Acceleration")) || "VCMM".equalsIgnoreCase(signal.getSpec())) {
      return new UnitsConverter(signal.getParameterStringValue("UNITS_RAW"));
    }
    else if (sf != null && sf.getConverter() != null) {
        DidParameter converter = sf.getConverter();
        // Only numeric DID parameters carry a unit, so other parameter types fall through to the
        // null result.
        if (converter instanceof NumericDidParameter) {
            String unitString = ((NumericDidParameter) converter).getUnit();
            return new UnitsConverter(unitString);
        }
    }
    // Returns null when no rule applies, for example when the subfield has no converter.
    return null;
  }
}
