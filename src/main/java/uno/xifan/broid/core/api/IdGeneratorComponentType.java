package uno.xifan.broid.core.api;

/**
 * Kind of an ID component.
 */
public enum IdGeneratorComponentType {
    /** Milliseconds since an epoch. */
    TIMESTAMP,
    /** A counter, one step per ID. */
    SEQUENCE,
    /** A fixed value. */
    CONSTANT,
    /** Random bits. */
    RANDOM,
    /** A component whose value comes from its strategy. */
    CUSTOM
}
