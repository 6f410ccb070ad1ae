package com.melbevan.etis.runtime.utils.io;

/**
 * A fixed-capacity buffer of objects with the position/limit semantics of {@link java.nio.Buffer}:
 * a writer {@link #put(Object) puts} elements, {@link #flip()} turns it over for reading, and a reader
 * {@link #get() gets} them back while {@link #hasRemaining()}.
 *
 * @param <T> element type
 */
public interface Buffer<T> {

    /**
     * Writes an element at the position and advances it.
     *
     * @throws java.nio.BufferOverflowException when no room remains
     */
    void put(T element);

    /**
     * Reads the element at the position and advances it.
     *
     * @throws java.nio.BufferUnderflowException when nothing remains
     */
    T get();

    /** Sets the limit to the position and the position to zero, ready to read what was written. */
    void flip();

    /** Sets the position to zero and the limit to the capacity, ready to be written again. */
    void clear();

    /** @return the number of elements between the position and the limit */
    int remaining();

    /** @return whether any element remains between the position and the limit */
    boolean hasRemaining();

    /** @return the number of elements the buffer can hold */
    int capacity();
}
