package com.melbevan.etis.runtime.mdx.resolver;

import com.melbevan.etis.runtime.mdx.MdxObject;

import java.util.List;

/**
 * Resolves MDX model objects of one ECU's MDX description, by XPath, by number or by type.
 */
public interface MdxResolver {

    /**
     * @return the single object of the given type at the XPath
     */
    <T extends MdxObject> T resolveInstance(Class<T> mdxClass, String xpath) throws MdxResolutionException;

    /**
     * @return every object of the given type at the XPath
     */
    <T extends MdxObject> List<T> resolveList(Class<T> mdxClass, String xpath) throws MdxResolutionException;

    /**
     * @return every object of the given type in the description
     */
    <T extends MdxObject> List<T> resolveAll(Class<T> mdxClass) throws MdxResolutionException;

    /**
     * @return the object of the given type whose number is the given one
     */
    <T extends MdxObject> T resolveByNumber(Class<T> mdxClass, Number number) throws MdxResolutionException;
}
