package com.melbevan.etis.runtime.mdx.factory;

import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;

/**
 * Creates instances of the MDX object interfaces.
 */
public interface MdxObjectFactory {

    /**
     * @return a new, empty instance implementing the given MDX interface, or null when none can be made
     */
    <T extends MdxObject> T createInstance(Class<T> mdxClass) throws MdxResolutionException;
}
