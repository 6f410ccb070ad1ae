package com.melbevan.fdt.mdx.pojo;

import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.factory.MdxObjectFactory;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation to dynamically create plain old java objects that implement the MDX object interfaces.
 */
public class ObjectFactoryImpl implements MdxObjectFactory {

    private static final String POJO_PACKAGE = "com.melbevan.fdt.mdx.pojo.impl.";
    private static final String IMPL = "Impl";
    private static final Logger LOG = LoggerFactory.getLogger(ObjectFactoryImpl.class);

    @SuppressWarnings("unchecked")
    public <T extends MdxObject> T createInstance(final Class<T> mdxClass) throws MdxResolutionException {
        // Builds the impl name from the interface's simple name, e.g. AccessParameters becomes
        // com.melbevan.fdt.mdx.pojo.impl.AccessParametersImpl, so each impl must sit in that package
        // with the Impl suffix.
        final String name = POJO_PACKAGE + mdxClass.getSimpleName() + IMPL;
        try {
            // Loads through this class's own loader and runs the class's static initialisation.
            final Class implClazz = Class.forName(name, true, ObjectFactoryImpl.class.getClassLoader());
            return (T) implClazz.newInstance();
        } catch (final ClassNotFoundException e) {
            LOG.warn("Unable to find class. {}", e.getMessage());
        } catch (final InstantiationException e) {
            LOG.warn("Unable to instantiate instance. {}", e.getMessage());
        } catch (final IllegalAccessException e) {
            LOG.warn("Unable to instantiate instance (illegal access). {}", e.getMessage());
        } catch (final ClassCastException e) {
            LOG.error("Impl class " + name + "does not implement interface " + mdxClass.getName());
        }
        // Every caught failure is logged and ends here, so callers must handle a null result.
        return null;
    }
}
