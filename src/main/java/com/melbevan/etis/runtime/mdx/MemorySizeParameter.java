package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element MemorySizeParameter, as read from an ECU's MDX description.
 */
public interface MemorySizeParameter extends MdxObject {

    long getMinMemorySizeParameter();

    void setMinMemorySizeParameter(long minMemorySizeParameter);

    long getMaxMemorySizeParameter();

    void setMaxMemorySizeParameter(long maxMemorySizeParameter);
}
