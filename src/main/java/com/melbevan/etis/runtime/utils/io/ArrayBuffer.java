/*
 * A fixed-capacity object buffer whose put and get move one shared position and stop at the limit.
 * flip turns the written elements into readable ones, and clear makes the whole array writable
 * again.
 */
package com.melbevan.etis.runtime.utils.io;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * {@link Buffer} backed by an array of a fixed capacity.
 *
 * @param <T> element type
 */
public class ArrayBuffer<T> implements Buffer<T> {

    private final Object[] elements;
    private int position;
    private int limit;

    public ArrayBuffer(final int capacity) {
        elements = new Object[capacity];
        limit = capacity;
    }

    @Override
    public void put(final T element) {
        // Checked against the limit, not the capacity, so after flip only the flipped range can be
        // written.
        if (position >= limit) {
            throw new BufferOverflowException();
        }
        elements[position++] = element;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (position >= limit) {
            throw new BufferUnderflowException();
        }
        return (T) elements[position++];
    }

    @Override
    public void flip() {
        // Example: with capacity 4, two puts leave position 2; flip gives limit 2 and position 0,
        // two gets follow, and a third get throws.
        limit = position;
        position = 0;
    }

    @Override
    public void clear() {
        position = 0;
        limit = elements.length;
    }

    @Override
    public int remaining() {
        return limit - position;
    }

    @Override
    public boolean hasRemaining() {
        return position < limit;
    }

    @Override
    public int capacity() {
        return elements.length;
    }
}
