package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element SupplierTestStatus (the supplier test status of an MDX description).
 */
public interface SupplierTestStatus extends MdxObject {
}
