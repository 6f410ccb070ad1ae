package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

import java.util.Arrays;
import java.util.Collection;

/**
 * An OTX list variable of the given element class; it starts with an empty list unless one is
 * given.
 *
 * @param <E> element type
 */
public class ListVariable<E> extends GuardedValue<ListWrapper<E>> {

    public ListVariable(Class<E> elementType) {
        this(elementType, new ListWrapper<E>());
    }

    public ListVariable(Class<E> elementType, ListWrapper<E> value) {
        super(value);
    }

    /**
     * Appends the elements; the listeners are told of the longer list.
     */
    public void addAll(Collection<? extends E> elements) {
        ListWrapper<E> list = new ListWrapper<E>(getValue());
        list.addAll(elements);
        setValue(list);
    }

    @SafeVarargs
    public final void addAll(E... elements) {
        addAll(Arrays.asList(elements));
    }
}
