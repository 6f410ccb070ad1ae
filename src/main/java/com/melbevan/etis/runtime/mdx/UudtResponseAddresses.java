package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element UudtResponseAddresses (the uudt response addresses of an MDX description).
 */
public interface UudtResponseAddresses extends MdxObject {
}
