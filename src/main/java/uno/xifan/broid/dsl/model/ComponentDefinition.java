/*
 * Mutable bean of the settings every component definition shares. Subclasses add settings of their
 * own kind, and IdGeneratorDsl reads the whole bean when building or validating.
 */
package uno.xifan.broid.dsl.model;

import uno.xifan.broid.core.api.IdGeneratorComponentType;

/**
 * Base of the component definitions: name, type and bit width of one part of an ID.
 */
public abstract class ComponentDefinition {
    /**
     * Null makes IdGeneratorDsl name the component after its type in lower case.
     */
    private String name;
    /**
     * Set by the caller; it decides which component IdGeneratorDsl builds.
     */
    private IdGeneratorComponentType type;
    /**
     * Null is passed to the builder as 0 bits.
     */
    private Integer bits;

    /** Returns the component name. */
    public String getName() {
        return name;
    }

    /** Sets the component name. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the component type. */
    public IdGeneratorComponentType getType() {
        return type;
    }

    /** Sets the component type. */
    public void setType(IdGeneratorComponentType type) {
        this.type = type;
    }

    /** Returns the bit width. */
    public Integer getBits() {
        // Integer rather than int, so an unset width can be told apart as null.
        return bits;
    }

    /** Sets the bit width. */
    public void setBits(Integer bits) {
        // Not checked here. The DSL test expects validate to report a negative width, and the
        // builder refuses widths outside 0 to 64.
        this.bits = bits;
    }
}
