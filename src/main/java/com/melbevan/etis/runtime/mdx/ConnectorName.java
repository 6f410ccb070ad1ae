package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ConnectorName (the connector name of an MDX description).
 */
public interface ConnectorName extends MdxObject {
}
