package com.melbevan.etis.runtime.mdx;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;

/**
 * Root of every MDX model element: an object read from an ECU's MDX description.
 */
public interface MdxObject {

    /**
     * @return the resolver that produced this object, used to follow its references
     */
    MdxResolver getMdxResolver();
}
