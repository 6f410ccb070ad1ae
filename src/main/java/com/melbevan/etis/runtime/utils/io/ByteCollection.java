package com.melbevan.etis.runtime.utils.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * A growable sequence of bytes, as sent to or received from a vehicle module, with conversions
 * to and from hex text.
 */
public class ByteCollection implements Iterable<Byte> {

    private static final String HEX_DIGITS = "0123456789abcdef";

    private byte[] bytes;
    private int size;

    /** An empty collection. */
    public ByteCollection() {
        this(0);
    }

    /** A collection of {@code size} zero bytes. */
    public ByteCollection(final int size) {
        this.bytes = new byte[Math.max(size, 16)];
        this.size = size;
    }

    /** The low {@code size} bytes of {@code value}, most significant first. */
    public ByteCollection(final long value, final int size) {
        this(size);
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >>> (8 * (size - 1 - i)));
        }
    }

    /** The first {@code size} bytes of {@code data}, copied. */
    public ByteCollection(final byte[] data, final int size) {
        this(size);
        System.arraycopy(data, 0, bytes, 0, size);
    }

    /** A collection holding a copy of the given bytes. */
    public static ByteCollection createWrap(final byte[] data) {
        return new ByteCollection(data, data.length);
    }

    /** A collection holding the remaining bytes of the buffer; the buffer's position is kept. */
    public static ByteCollection createFrom(final ByteBuffer buffer) {
        final byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return createWrap(data);
    }

    /**
     * Parses hex text such as "0A1B", "0a 1b" or "0A,1B"; white space and commas are ignored, and an odd number of digits
     * is read as if led by a zero.
     *
     * @throws IllegalArgumentException when the text holds anything but hex digits
     */
    public static ByteCollection parse(final String hex) {
        String digits = hex.replaceAll("[\\s,]", "");
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        final ByteCollection result = new ByteCollection(digits.length() / 2);
        for (int i = 0; i < result.size; i++) {
            final int high = Character.digit(digits.charAt(2 * i), 16);
            final int low = Character.digit(digits.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            result.bytes[i] = (byte) (high << 4 | low);
        }
        return result;
    }

    public int getSize() {
        return size;
    }

    /**
     * @return the number of bits of the bytes held
     */
    public int getBitLength() {
        return size * 8;
    }

    public byte getByte(final int index) {
        checkIndex(index);
        return bytes[index];
    }

    public void setByte(final int index, final byte value) {
        checkIndex(index);
        bytes[index] = value;
    }

    public ByteCollection append(final byte value) {
        ensureCapacity(size + 1);
        bytes[size++] = value;
        return this;
    }

    public ByteCollection append(final byte[] values) {
        ensureCapacity(size + values.length);
        System.arraycopy(values, 0, bytes, size, values.length);
        size += values.length;
        return this;
    }

    public ByteCollection append(final ByteCollection values) {
        return append(values.toArray());
    }

    /** Grows the collection with zero bytes, or cuts it, to the given size. */
    public void setSize(final int newSize) {
        ensureCapacity(newSize);
        if (newSize > size) {
            Arrays.fill(bytes, size, newSize, (byte) 0);
        }
        size = newSize;
    }

    /**
     * @return bit {@code bit} of byte {@code byteIndex}, bit 0 being the least significant
     */
    public boolean getBit(final int byteIndex, final int bit) {
        return (getByte(byteIndex) & (1 << bit)) != 0;
    }

    /**
     * @return bit {@code bitIndex} of the collection: bit {@code bitIndex % 8} of byte {@code bitIndex / 8}
     */
    public boolean getBit(final int bitIndex) {
        return getBit(bitIndex / 8, bitIndex % 8);
    }

    /** Sets or clears bit {@code bitIndex % 8} of byte {@code bitIndex / 8}. */
    public void setBit(final int bitIndex, final boolean value) {
        final int mask = 1 << (bitIndex % 8);
        final int current = getByte(bitIndex / 8);
        setByte(bitIndex / 8, (byte) (value ? current | mask : current & ~mask));
    }

    /** ORs the bytes of {@code other} into the bytes at the same index of this collection. */
    public ByteCollection or(final ByteCollection other) {
        for (int i = 0; i < Math.min(size, other.size); i++) {
            bytes[i] |= other.bytes[i];
        }
        return this;
    }

    /** @return a new collection of {@code length} bytes from {@code offset} */
    public ByteCollection extract(final int offset, final int length) {
        return createWrap(getArray(offset, length));
    }

    /** Reverses the order of the bytes. */
    public void swapByteOrder() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            final byte swap = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = swap;
        }
    }

    /**
     * Removes the padding bytes from the most significant end: the start for big-endian order, the
     * end for little-endian order.
     */
    public void trimPadding(final ByteOrder order, final byte padding) {
        int start = 0;
        int end = size;
        if (ByteOrder.BIG_ENDIAN.equals(order)) {
            while (start < end && bytes[start] == padding) {
                start++;
            }
        } else {
            while (end > start && bytes[end - 1] == padding) {
                end--;
            }
        }
        bytes = Arrays.copyOfRange(bytes, start, end);
        size = end - start;
    }

    /** @return a copy of the bytes */
    public byte[] toArray() {
        return Arrays.copyOf(bytes, size);
    }

    /** The same as {@link #toArray()}. */
    public byte[] toByteArray() {
        return toArray();
    }

    /** @return a copy of the bytes from {@code offset} to the end */
    public byte[] getArray(final int offset) {
        return getArray(offset, size - offset);
    }

    /** @return a copy of {@code length} bytes from {@code offset} */
    public byte[] getArray(final int offset, final int length) {
        if (offset < 0 || length < 0 || offset + length > size) {
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + size);
        }
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** @return a new buffer over a copy of the bytes, positioned at the start */
    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(toArray());
    }

    /**
     * @param upperCase whether hex digits above 9 are upper case
     * @param prefix    text before each byte, or null
     * @param separator text between bytes, or null
     * @param suffix    text after each byte, or null
     * @return the bytes as hex text, e.g. "07E022" or "0x07, 0xE0, 0x22"
     */
    public String toString(final boolean upperCase, final String prefix, final String separator, final String suffix) {
        final String digits = upperCase ? HEX_DIGITS.toUpperCase(Locale.US) : HEX_DIGITS;
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i > 0 && separator != null) {
                text.append(separator);
            }
            if (prefix != null) {
                text.append(prefix);
            }
            text.append(digits.charAt((bytes[i] >> 4) & 0xF)).append(digits.charAt(bytes[i] & 0xF));
            if (suffix != null) {
                text.append(suffix);
            }
        }
        return text.toString();
    }

    /**
     * @return the bytes in brackets, comma separated, e.g. "[81,05]": the tools read a byte's hex
     *         digits from this text by position
     */
    @Override
    public String toString() {
        return "[" + toString(true, null, ",", null) + "]";
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ByteCollection && Arrays.equals(toArray(), ((ByteCollection) obj).toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toArray());
    }

    private void checkIndex(final int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }

    private void ensureCapacity(final int capacity) {
        if (capacity > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(capacity, bytes.length * 2));
        }
    }

    /** @return the bytes in order */
    @Override
    public java.util.Iterator<Byte> iterator() {
        final java.util.List<Byte> list = new java.util.ArrayList<>();
        for (int i = 0; i < getSize(); i++) {
            list.add(getByte(i));
        }
        return list.iterator();
    }
}
