/*
 * Turns elements of an MDX XML document into instances of MDX interfaces. Each public resolve
 * method evaluates an XPath against the document that subclasses supply through getDocument. The
 * bind method asks the shared factory for an empty instance, then calls every one-argument setter
 * with the value read from the attribute or direct child element whose name xmlName derives from
 * the setter. Nested MDX-typed features are bound recursively, so one call can build a whole
 * subtree; convert turns text into the setter's type, and absent features leave their setter
 * uncalled.
 */
package com.melbevan.etis.runtime.mdx.resolver;

import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.factory.MdxObjectFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resolves MDX objects from an MDX XML document by XPath. Each element is bound to a new instance
 * of the asked-for interface made by the {@link MdxObjectFactory}: element names are the upper-case,
 * underscore-separated interface and feature names (Service2aSpecificParameters is
 * SERVICE_2A_SPECIFIC_PARAMETERS, leastSigBit is LEAST_SIG_BIT); a feature is read from the
 * attribute or child element of its name, a list feature from every child element of its name.
 */
public abstract class AbstractMdxResolver implements MdxResolver {

    /**
     * Feature that resolveByNumber matches on, read as an attribute or child element like any
     * other feature.
     */
    private static final String NUMBER = "NUMBER";

    /**
     * Used by every bind, nested features included, so each object the resolver returns comes from
     * this one factory.
     */
    private final MdxObjectFactory factory;

    protected AbstractMdxResolver(final MdxObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * @return the MDX document objects are resolved from
     */
    protected abstract Document getDocument() throws MdxResolutionException;

    /**
     * @return the MDX interface that the given class implements (the class itself when it is one),
     *         or MdxObject when it implements none
     */
    @SuppressWarnings("unchecked")
    public static Class<MdxObject> findPrincipalElementClass(final Class<?> clazz) {
        if (clazz.isInterface() && MdxObject.class.isAssignableFrom(clazz)) {
            return (Class<MdxObject>) clazz;
        }
        // Walks the class and its superclasses, checking only the interfaces each declares
        // directly, and returns the first MDX one other than MdxObject; a proxy class from
        // ProxyMdxObject.createProxy implements its interface directly, so it is found on the
        // first pass.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (final Class<?> i : c.getInterfaces()) {
                if (i != MdxObject.class && MdxObject.class.isAssignableFrom(i)) {
                    return (Class<MdxObject>) i;
                }
            }
        }
        // Reached for classes implementing only MdxObject itself, or no MDX interface, so a
        // caller's isInstance check on the result then accepts any MDX object.
        return MdxObject.class;
    }

    @Override
    public <T extends MdxObject> T resolveInstance(final Class<T> mdxClass, final String xpath) throws MdxResolutionException {
        // Binds every match although only the first is used; with several matches the first in
        // document order wins, with none it throws.
        final List<T> list = resolveList(mdxClass, xpath);
        if (list.isEmpty()) {
            throw new MdxResolutionException("No " + mdxClass.getSimpleName() + " at " + xpath);
        }
        return list.get(0);
    }

    @Override
    public <T extends MdxObject> List<T> resolveList(final Class<T> mdxClass, final String xpath) throws MdxResolutionException {
        final NodeList nodes;
        try {
            // getDocument is called on each resolve, and a new XPath object is made each time, so
            // none is shared between calls.
            nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, getDocument(), XPathConstants.NODESET);
        } catch (final XPathExpressionException e) {
            throw new MdxResolutionException("Invalid MDX xpath " + xpath, e);
        }
        final List<T> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Nodes the XPath selects that are not elements, such as attributes or text, give no
            // objects.
            if (nodes.item(i) instanceof Element) {
                result.add(bind((Element) nodes.item(i), mdxClass));
            }
        }
        return result;
    }

    @Override
    public <T extends MdxObject> List<T> resolveAll(final Class<T> mdxClass) throws MdxResolutionException {
        return resolveList(mdxClass, "//" + xmlName(mdxClass.getSimpleName()));
    }

    @Override
    public <T extends MdxObject> T resolveByNumber(final Class<T> mdxClass, final Number number) throws MdxResolutionException {
        // Searches the whole document by the type's element name, e.g. TransmissionModeSupported
        // becomes //TRANSMISSION_MODE_SUPPORTED.
        final String xpath = "//" + xmlName(mdxClass.getSimpleName());
        final NodeList nodes;
        try {
            nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, getDocument(), XPathConstants.NODESET);
        } catch (final XPathExpressionException e) {
            throw new MdxResolutionException("Invalid MDX xpath " + xpath, e);
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                final Element element = (Element) nodes.item(i);
                final Object value;
                try {
                    // NUMBER is read as a long whatever the feature's declared type; an element
                    // whose NUMBER text does not parse is skipped instead of failing the lookup,
                    // and one without NUMBER reads null and is passed over.
                    value = read(element, NUMBER, Long.class);
                } catch (final MdxResolutionException e) {
                    continue;
                }
                // Both sides are cut to the width of the argument's boxed type before comparing,
                // so byte values above 127 still match: for Byte -128 and NUMBER 0x80, the text
                // decodes to 128, (byte) 128 is -128, and the two agree.
                if (value != null && narrow((Long) value, number) == narrow(number.longValue(), number)) {
                    return bind(element, mdxClass);
                }
            }
        }
        throw new MdxResolutionException("No " + mdxClass.getSimpleName() + " with " + NUMBER + " " + number);
    }

    /**
     * Keeps only the low bits of the argument's type and sign-extends them back to long; Long and
     * any other Number type compare the full long.
     */
    private static long narrow(final long value, final Number number) {
        return number instanceof Byte ? (byte) value : number instanceof Short ? (short) value : number instanceof Integer ? (int) value : value;
    }

    /**
     * @return a new instance of the interface holding the features found in the element
     */
    protected <T extends MdxObject> T bind(final Element element, final Class<T> mdxClass) throws MdxResolutionException {
        // A null from the factory is turned into an exception, so bind never returns null.
        final T object = factory.createInstance(mdxClass);
        if (object == null) {
            throw new MdxResolutionException("Unable to create " + mdxClass.getName());
        }
        // getMethods lists public methods inherited from super-interfaces too, so setters declared
        // by any parent interface are filled; the name after set gives the XML name, e.g.
        // setLeastSigBit reads LEAST_SIG_BIT.
        for (final Method setter : mdxClass.getMethods()) {
            if (setter.getName().startsWith("set") && setter.getParameterCount() == 1) {
                final Object value = read(element, xmlName(setter.getName().substring(3)), setter.getGenericParameterTypes()[0]);
                // Absent features read null and keep the factory's value; List features always
                // read a list, so their setters run even with an empty one.
                if (value != null) {
                    try {
                        setter.invoke(object, value);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new MdxResolutionException("Unable to set " + setter.getName() + " of " + mdxClass.getName(), e);
                    }
                }
            }
        }
        return object;
    }

    private Object read(final Element element, final String name, final Type type) throws MdxResolutionException {
        // A List feature collects every direct child of the name, each converted from its text to
        // the item type; other generic types fall through, and convert returns null for them.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class) {
            final Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            final List<Object> list = new ArrayList<>();
            for (final Element child : children(element, name)) {
                list.add(convert(child, child.getTextContent(), itemType));
            }
            return list;
        }
        // An attribute wins over a child element of the same name; an attribute carries no
        // element, so an MDX-typed feature cannot come from one.
        if (element.hasAttribute(name)) {
            return convert(null, element.getAttribute(name), type);
        }
        // Only the first direct child of the name is used when there are several.
        final List<Element> children = children(element, name);
        return children.isEmpty() ? null : convert(children.get(0), children.get(0).getTextContent(), type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(final Element element, final String rawText, final Type type) throws MdxResolutionException {
        // Type variables, wildcards and parameterized types are not converted.
        if (!(type instanceof Class)) {
            return null;
        }
        final Class<?> clazz = (Class<?>) type;
        if (MdxObject.class.isAssignableFrom(clazz)) {
            return element == null ? null : bind(element, (Class<MdxObject>) clazz);
        }
        // Surrounding whitespace, such as from indented XML text, is removed before parsing, so "
        // 12 " reads as 12.
        final String text = rawText.trim();
        try {
            if (clazz == String.class || clazz == Object.class) {
                return text;
            } else if (clazz == boolean.class || clazz == Boolean.class) {
                // Boolean.valueOf gives true only for "true" in any case; any other text, "1"
                // included, gives false.
                return Boolean.valueOf(text);
            } else if (clazz == double.class || clazz == Double.class) {
                return Double.valueOf(text);
            } else if (clazz == float.class || clazz == Float.class) {
                return Float.valueOf(text);
            } else if (clazz == BigInteger.class) {
                // Parsed through Long.decode, so BigInteger features are limited to the long range
                // and larger text fails as invalid.
                return BigInteger.valueOf(Long.decode(text));
            } else if (clazz == long.class || clazz == Long.class) {
                // Long.decode takes decimal, 0x or # hexadecimal and leading-0 octal with an
                // optional sign: "0x1F" and "31" both give 31, while "010" gives 8.
                return Long.decode(text);
            } else if (clazz == int.class || clazz == Integer.class) {
                // Narrower integers are decoded as long, then truncated with no range check: for a
                // byte, "0xFF" and "0x1FF" both give -1.
                return Long.decode(text).intValue();
            } else if (clazz == short.class || clazz == Short.class) {
                return Long.decode(text).shortValue();
            } else if (clazz == byte.class || clazz == Byte.class) {
                return Long.decode(text).byteValue();
            } else if (clazz.isEnum()) {
                for (final Object constant : clazz.getEnumConstants()) {
                    // Matches the constant name ignoring case, or its toString text exactly; for
                    // Units, "km/h", "KM_PER_HOUR" and "km_per_hour" all give KM_PER_HOUR.
                    if (((Enum) constant).name().equalsIgnoreCase(text) || constant.toString().equals(text)) {
                        return constant;
                    }
                }
                throw new MdxResolutionException("Unknown " + clazz.getSimpleName() + " " + text);
            }
        } catch (final NumberFormatException e) {
            // Parse failures from any numeric branch become MdxResolutionException naming the type
            // and text; the enum branch's own exception is not caught here.
            throw new MdxResolutionException("Invalid " + clazz.getSimpleName() + " " + text, e);
        }
        // other feature types are not held in the document's text
        return null;
    }

    /**
     * Looks at direct children only, in document order, matching the exact node name; deeper
     * descendants of the same name are not found.
     */
    private static List<Element> children(final Element element, final String name) {
        final List<Element> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getNodeName())) {
                children.add((Element) child);
            }
        }
        return children;
    }

    /**
     * @return the MDX XML name of a Java feature or interface name, e.g. SERVICE_2A_SPECIFIC_PARAMETERS
     */
    protected static String xmlName(final String javaName) {
        // Puts an underscore before each upper-case letter that follows a non-upper-case one, and
        // before a digit that follows a lower-case letter; runs of capitals stay together, so
        // "ECUName" gives ECUNAME and "Id" gives ID.
        final StringBuilder name = new StringBuilder();
        for (int i = 0; i < javaName.length(); i++) {
            final char c = javaName.charAt(i);
            // Treating index 0 as following an upper-case letter keeps a leading underscore off
            // the first character.
            final char previous = i > 0 ? javaName.charAt(i - 1) : 'A';
            if (Character.isUpperCase(c) && !Character.isUpperCase(previous) || Character.isDigit(c) && Character.isLowerCase(previous)) {
                name.append('_');
            }
            name.append(Character.toUpperCase(c));
        }
        return name.toString();
    }
}
