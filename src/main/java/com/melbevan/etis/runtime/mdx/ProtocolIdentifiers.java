package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ProtocolIdentifiers (the protocol identifiers of an MDX description).
 */
public interface ProtocolIdentifiers extends MdxObject {
}
