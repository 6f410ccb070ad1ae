/*
 * Reads and writes JSON through one Jackson ObjectMapper set up in the constructor, and can also
 * read interface types that extend MdxObject, which Jackson cannot instantiate. For those types a
 * problem handler builds a ProxyMdxObject proxy. It fills the proxy by calling the interface's
 * setters, converting each JSON field to the setter's parameter type. The write, read and mix-in
 * methods pass straight to the same mapper, so its settings and the handler apply to every call.
 */
package com.melbevan.utils.io.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON through Jackson. Unknown properties are skipped when reading. MDX objects, written from
 * their interfaces' getters, are read back as {@link ProxyMdxObject} proxies through their setters.
 */
public class JsonSerializerDeserializer implements SerializerDeserializer {

    /**
     * Used by every public method and by the handler's treeToValue calls, so values nested inside
     * an MDX object get the same features and the same handler.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public JsonSerializerDeserializer() {
        this(true);
    }

    /**
     * @param indent whether the written JSON is indented
     */
    public JsonSerializerDeserializer(boolean indent) {
        mapper.configure(SerializationFeature.INDENT_OUTPUT, indent);
        // Objects with no serializable properties are written as {} instead of failing the write.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.addHandler(new DeserializationProblemHandler() {
            @Override
            public Object handleMissingInstantiator(DeserializationContext ctxt, Class<?> instClass,
                    ValueInstantiator valueInsta, JsonParser p, String msg) throws IOException {
                // Jackson calls this when it has no way to create instClass. Anything other than
                // an MdxObject interface returns NOT_HANDLED, so Jackson raises its usual error.
                if (!instClass.isInterface() || !MdxObject.class.isAssignableFrom(instClass)) {
                    return NOT_HANDLED;
                }
                Object mdxObject = ProxyMdxObject.createProxy(instClass);
                JsonNode node = p.readValueAsTree();
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
                    Map.Entry<String, JsonNode> field = it.next();
                    // The field name with its first letter upper-cased, e.g. "speed" becomes
                    // "setSpeed". JSON fields with no such setter are skipped without error.
                    String setter = "set" + Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1);
                    // getMethods includes methods inherited from super-interfaces. Every
                    // one-argument method with the setter's name is invoked, each with the value
                    // converted to its own parameter type.
                    for (Method method : instClass.getMethods()) {
                        // Null JSON values are skipped, so the proxy keeps whatever it holds for
                        // an unset property.
                        if (method.getName().equals(setter) && method.getParameterCount() == 1 && !field.getValue().isNull()) {
                            try {
                                method.invoke(mdxObject, mapper.treeToValue(field.getValue(), method.getParameterTypes()[0]));
                            } catch (ReflectiveOperationException e) {
                                throw new IOException("MDX object " + instClass.getName() + " not read", e);
                            }
                        }
                    }
                }
                return mdxObject;
            }
        });
    }

    @Override
    public String writeValueAsString(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    @Override
    public void writeValue(File file, Object value) throws IOException {
        mapper.writeValue(file, value);
    }

    @Override
    public <T> T readValue(String content, Class<T> type) throws IOException {
        return mapper.readValue(content, type);
    }

    @Override
    public <T> T readValue(File file, Class<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    @Override
    public void setMixIns(Map<Class<?>, Class<?>> mixIns) {
        mapper.setMixIns(mixIns);
    }
}
