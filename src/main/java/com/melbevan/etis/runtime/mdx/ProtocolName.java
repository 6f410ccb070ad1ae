package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ProtocolName (the protocol name of an MDX description).
 */
public interface ProtocolName extends MdxObject {
}
