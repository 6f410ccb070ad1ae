package com.melbevan.etis.runtime.services.vehicle.comms.core.data;

import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The value of a DID as a module sent it.
 */
public interface DidValue {

    /** @return the DID's bytes as the module encoded them */
    ByteCollection getEncodedValue();

    /** @return the definition the value was decoded with, such as its {@code Did} */
    Object getSubFieldContainerObject();

    /**
     * @return the value of one sub-field of the definition
     * @throws DataDecodingException when the bytes can't be split into that sub-field
     */
    SubFieldValue getSubFieldValue(SubField subField) throws DataDecodingException;
}
