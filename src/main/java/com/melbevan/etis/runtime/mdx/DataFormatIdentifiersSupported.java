package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DataFormatIdentifiersSupported, as read from an ECU's MDX description.
 */
public interface DataFormatIdentifiersSupported extends MdxObject {

    List<DataFormatIdentifier> getDataFormatIdentifier();

    void setDataFormatIdentifier(List<DataFormatIdentifier> value);
}
