/*
 * Declares the two calls every ID generator offers and gives the entry point to the layout
 * builder.
 */
package uno.xifan.broid.core.api;

import uno.xifan.broid.core.AbstractIdGenerator;

/**
 * A named source of IDs of type {@code T}.
 */
public interface IdGenerator<T> {

    /** Returns the next ID. */
    T generate();

    /** Returns the generator name. */
    String getName();

    /**
     * Returns a new builder whose generators may be called from many threads at once; two calls
     * never compose the same sequence value.
     */
    static <T> AbstractIdGenerator.Builder<T> buildThreadSafe(String name) {
        // Returns a plain Builder; the safety across threads comes from generate being
        // synchronized on each built generator.
        return new AbstractIdGenerator.Builder<>(name);
    }
}
