package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element MemoryAccessParameters, as read from an ECU's MDX description.
 */
public interface MemoryAccessParameters extends MdxObject {

    ReadableType getReadable();

    void setReadable(ReadableType readable);

    Writeable getWriteable();

    void setWriteable(Writeable writeable);

    Downloadable getDownloadable();

    void setDownloadable(Downloadable downloadable);

    Uploadable getUploadable();

    void setUploadable(Uploadable uploadable);
}
