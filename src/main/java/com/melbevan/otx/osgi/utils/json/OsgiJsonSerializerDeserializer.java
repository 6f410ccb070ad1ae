package com.melbevan.otx.osgi.utils.json;

import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import org.osgi.framework.BundleContext;

/**
 * JSON reader and writer for a bundle: types are resolved by the class loader that loaded the
 * bundle's activator, which here is the program's single class path.
 */
public class OsgiJsonSerializerDeserializer extends JsonSerializerDeserializer {

    /**
     * @param context the context of the bundle whose types are written and read
     */
    public OsgiJsonSerializerDeserializer(BundleContext context) {
        super();
    }
}
