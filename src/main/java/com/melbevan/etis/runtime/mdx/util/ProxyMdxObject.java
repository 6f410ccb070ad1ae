package com.melbevan.etis.runtime.mdx.util;

import com.melbevan.etis.runtime.mdx.resolver.AbstractMdxResolver;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Invocation handler behind MDX objects made as dynamic proxies of their interface: setters store
 * a feature value, getters read it back (primitives read 0 or false until set), default methods run
 * as written. Equality follows the ID feature, as for the plain MDX objects.
 */
public class ProxyMdxObject implements InvocationHandler {

    private static final String ID_GETTER = "getId";

    private final Class<?> mdxClass;
    private final Map<String, Object> features = new HashMap<>();

    protected ProxyMdxObject(final Class<?> mdxClass) {
        this.mdxClass = mdxClass;
    }

    /**
     * @return a new, empty object implementing the given interface
     */
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(final Class<T> mdxClass) {
        return (T) Proxy.newProxyInstance(mdxClass.getClassLoader(), new Class<?>[] {mdxClass}, new ProxyMdxObject(mdxClass));
    }

    /**
     * @return the public no-argument getter of the ID feature of the given class, or null when it has none
     */
    public static Method idFeatureGetter(final Class<?> clazz) {
        try {
            return clazz.getMethod(ID_GETTER);
        } catch (final NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @return whether two ID values are set and equal; objects without an ID are never equal by ID
     */
    public static boolean equalsID(final Object idA, final Object idB) {
        return idA != null && idA.equals(idB);
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final String name = method.getName();
        final int argCount = args == null ? 0 : args.length;
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        if ("equals".equals(name) && argCount == 1) {
            return proxy == args[0] || equalsByID(args[0]);
        }
        if ("hashCode".equals(name) && argCount == 0) {
            final Object id = features.get(featureName(ID_GETTER));
            return id != null ? id.hashCode() : System.identityHashCode(proxy);
        }
        if ("toString".equals(name) && argCount == 0) {
            return mdxClass.getSimpleName() + features;
        }
        if (name.startsWith("set") && argCount == 1) {
            features.put(featureName(name), args[0]);
            return null;
        }
        final Object value = features.get(featureName(name));
        if (value == null && method.getReturnType().isPrimitive()) {
            // the zero value of the primitive type
            return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
        }
        return value;
    }

    private boolean equalsByID(final Object other) {
        if (other == null || !AbstractMdxResolver.findPrincipalElementClass(mdxClass).isInstance(other)) {
            return false;
        }
        final Method otherGetter = idFeatureGetter(other.getClass());
        try {
            return otherGetter != null && equalsID(features.get(featureName(ID_GETTER)), otherGetter.invoke(other));
        } catch (final ReflectiveOperationException e) {
            return false;
        }
    }

    private static String featureName(final String accessor) {
        final int prefix = accessor.startsWith("is") ? 2 : 3;
        return Character.toLowerCase(accessor.charAt(prefix)) + accessor.substring(prefix + 1);
    }
}
