package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ServicesSupported (the services supported of an MDX description).
 */
public interface ServicesSupported extends MdxObject {
}
