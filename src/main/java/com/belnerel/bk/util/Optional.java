/*
 * Immutable holder for a value that may be absent. A value is present exactly when the field is
 * non-null, and every empty instance from empty or ofNullable is the shared EMPTY object.
 */
package com.belnerel.bk.util;

import java.util.NoSuchElementException;

/**
 * 可为空的值的容器，用于 Rx 中不能直接发出 null 的地方
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // One shared instance serves every type parameter because it holds no value.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        // A null argument gives the shared empty instance instead of throwing as of does.
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * The value, or null when empty.
     */
    public T orNull() {
        return value;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
