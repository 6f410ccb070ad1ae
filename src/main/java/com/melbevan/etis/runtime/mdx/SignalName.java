package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SignalName (the signal name of an MDX description).
 */
public interface SignalName extends MdxObject {
}
