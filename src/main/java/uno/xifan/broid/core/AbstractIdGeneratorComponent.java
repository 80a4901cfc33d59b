/*
 * Holds the fixed name, type, width and offset of one ID part and decides where each value comes
 * from: a strategy, when set, takes precedence over the subclass's ownValue. Subclasses override
 * only ownValue. The generator calls nextValue once per ID and reads getBits and getOffset to
 * place the result.
 */
package uno.xifan.broid.core;

import uno.xifan.broid.core.api.IdGeneratorComponentStrategy;
import uno.xifan.broid.core.api.IdGeneratorComponentType;

/**
 * One part of an ID: a value of {@code bits} bits placed at bit {@code offset}. Abstract but
 * without abstract methods, so a CUSTOM component can be made inline and given a strategy.
 */
public abstract class AbstractIdGeneratorComponent {
    private final String name;
    private final IdGeneratorComponentType type;
    private final int bits;
    private final int offset;
    /**
     * When set, it supplies the value instead of {@link #ownValue()}.
     */
    private IdGeneratorComponentStrategy strategy;

    /** Creates a component of the given type, width and offset. */
    protected AbstractIdGeneratorComponent(String name, IdGeneratorComponentType type, int bits, int offset) {
        this.name = name;
        this.type = type;
        this.bits = bits;
        // No range check is made here; the builder checks the width when the component is added.
        this.offset = offset;
    }

    /** Returns the component name. */
    public String getName() { return name; }

    /** Returns the component type. */
    public IdGeneratorComponentType getType() { return type; }

    /** Returns the bit width. */
    public int getBits() { return bits; }

    /** Returns the offset of the lowest bit. */
    public int getOffset() { return offset; }

    /** Sets the strategy that supplies this component's values. */
    protected void setStrategy(IdGeneratorComponentStrategy strategy) { this.strategy = strategy; }

    /** Returns the value for the next ID, from the strategy when one is set. */
    public long nextValue() {
        // With a strategy set, ownValue is never called, so a sequence's own counter does not
        // advance.
        return strategy != null ? strategy.nextValue(this) : ownValue();
    }

    /** Returns the value by the component's own rule; 0 for a component that has none. */
    protected long ownValue() {
        // As a result, a CUSTOM component without a strategy adds zero bits to every ID.
        return 0L;
    }
}
