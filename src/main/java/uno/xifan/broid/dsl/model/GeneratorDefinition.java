package uno.xifan.broid.dsl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * DSL model for one ID generator: name, output type, optional bit order and total bits,
 * and a list of component definitions. Built programmatically in code.
 */
public final class GeneratorDefinition {

    /** Output representation: one of LONG, STRING, or UUID. */
    public enum OutputType {
        /** Long output. */
        LONG,
        /** String output. */
        STRING,
        /** UUID output. */
        UUID
    }

    /** Bit order for component placement: BIG_ENDIAN or LITTLE_ENDIAN. */
    public enum BitOrderType {
        /** Big-endian bit order (MSB first). */
        BIG_ENDIAN,
        /** Little-endian bit order (LSB first). */
        LITTLE_ENDIAN
    }

    private String name;
    /**
     * Null means build produces a LONG generator.
     */
    private OutputType output;
    /**
     * Null leaves the builder's default bit order.
     */
    private BitOrderType bitOrder;
    /**
     * Null leaves the builder's default width; validate rejects values of 0 or less.
     */
    private Integer totalBits;
    /**
     * Never null; the getter returns this live list, so callers add components through it.
     */
    private final List<ComponentDefinition> components = new ArrayList<>();

    /** Returns the generator name. */
    public String getName() { return name; }

    /** Sets the generator name. */
    public void setName(String name) { this.name = name; }

    /** Returns the output format type. */
    public OutputType getOutput() { return output; }

    /** Sets the output format type. */
    public void setOutput(OutputType output) { this.output = output; }

    /** Returns the bit order, or null for default. */
    public BitOrderType getBitOrder() { return bitOrder; }

    /** Sets the bit order. */
    public void setBitOrder(BitOrderType bitOrder) { this.bitOrder = bitOrder; }

    /** Returns the total bit width, or null for default. */
    public Integer getTotalBits() { return totalBits; }

    /** Sets the total bit width. */
    public void setTotalBits(Integer totalBits) { this.totalBits = totalBits; }

    /** Returns the list of component definitions. */
    public List<ComponentDefinition> getComponents() { return components; }
}
