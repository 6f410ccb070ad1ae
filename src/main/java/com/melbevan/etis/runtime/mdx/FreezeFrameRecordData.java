package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element FreezeFrameRecordData, as read from an ECU's MDX description.
 */
public interface FreezeFrameRecordData extends MdxObject {

    DidsSupportedByFreezeFrame getDidsSupportedByFreezeFrame();

    void setDidsSupportedByFreezeFrame(DidsSupportedByFreezeFrame didsSupportedByFreezeFrame);

    String getDescription();

    void setDescription(String description);

    String getId();

    void setId(String id);
}
