package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SessionsSupported (the sessions supported of an MDX description).
 */
public interface SessionsSupported extends MdxObject {
}
