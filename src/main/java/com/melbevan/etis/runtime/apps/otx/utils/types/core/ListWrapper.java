package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The OTX list value: an ordered list that procedures and screens share through a
 * {@link ListVariable}.
 *
 * @param <E> element type
 */
public class ListWrapper<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public ListWrapper() {
        super();
    }

    public ListWrapper(Collection<? extends E> elements) {
        super(elements);
    }
}
