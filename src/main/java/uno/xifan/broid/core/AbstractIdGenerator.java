/*
 * Composes each ID by taking every component's next value, cutting it to the component's width,
 * shifting it to the component's offset and OR-ing the results into one BigInteger, which a
 * formatter turns into the output type. The Builder fixes each offset when a component is added,
 * from the ID width and the current bit order. build hands a copy of the component list to an
 * anonymous generator, but the component objects, and any counter inside them, stay shared by
 * every generator built from the same builder.
 */
package uno.xifan.broid.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorFormatter;
import uno.xifan.broid.core.components.ConstantIdGeneratorComponent;
import uno.xifan.broid.core.components.RandomIdGeneratorComponent;
import uno.xifan.broid.core.components.SequenceIdGeneratorComponent;
import uno.xifan.broid.core.components.TimestampIdGeneratorComponent;

/**
 * Composes each ID from its components' values and hands the bits to a formatter.
 */
public abstract class AbstractIdGenerator<T> implements IdGenerator<T> {

    /** Bit order for component placement. */
    public enum BitOrder {
        /** The first component takes the most significant bits. */
        BIG_ENDIAN,
        /** The first component takes the least significant bits. */
        LITTLE_ENDIAN
    }

    private final String name;
    private final List<AbstractIdGeneratorComponent> components;
    private final IdGeneratorFormatter<T> formatter;

    /** Creates a generator over the given components. */
    protected AbstractIdGenerator(String name, List<AbstractIdGeneratorComponent> components, IdGeneratorFormatter<T> formatter) {
        this.name = name;
        this.components = components;
        this.formatter = formatter;
    }

    /** Returns the generator name. */
    @Override
    public String getName() { return name; }

    /**
     * Returns the next ID. Synchronized, so stateful components such as a sequence give each
     * call its own value.
     */
    @Override
    public synchronized T generate() {
        BigInteger bits = BigInteger.ZERO;
        for (AbstractIdGeneratorComponent c : components) {
            // and() on the sign-extended value also cuts negative values to the width.
            BigInteger mask = BigInteger.ONE.shiftLeft(c.getBits()).subtract(BigInteger.ONE);
            // nextValue is called once per component per ID, in list order, while the lock is
            // held. Example: a constant 5 of 10 bits at offset 13 adds 5 << 13 = 40960.
            bits = bits.or(BigInteger.valueOf(c.nextValue()).and(mask).shiftLeft(c.getOffset()));
        }
        // Every masked part is non-negative, so the value handed over is non-negative too, as the
        // formatter expects.
        return formatter.format(bits);
    }

    /**
     * Lays out components one after another in the chosen bit order. IdGeneratorDsl reads and
     * writes {@code components}, {@code bitOrder}, {@code nextLogicalBit} and {@code nextOffset}
     * by reflection, so they keep these names.
     */
    public static final class Builder<T> {
        private final String name;
        private int totalBits = 64;
        private BitOrder bitOrder = BitOrder.BIG_ENDIAN;
        private final List<AbstractIdGeneratorComponent> components = new ArrayList<>();
        /** Bits taken from the top so far, for BIG_ENDIAN. */
        private int nextLogicalBit;
        /** Bits taken from bit 0 up so far, for LITTLE_ENDIAN. */
        private int nextOffset;

        /** Creates a builder for a generator of the given name. */
        public Builder(String name) {
            this.name = name;
        }

        /** Sets the bit order of the components added after it. */
        public Builder<T> bitOrder(BitOrder bitOrder) {
            // Components already added keep their offsets. Each order advances its own counter.
            this.bitOrder = bitOrder;
            return this;
        }

        /** Sets the ID width; set it before adding components, which are placed against it. */
        public Builder<T> totalBits(int totalBits) {
            this.totalBits = totalBits;
            return this;
        }

        /** Adds a timestamp of milliseconds since {@code epoch}. */
        public Builder<T> addTimestampComponent(String name, int bits, long epoch) {
            // nextPlace runs before addComponent checks the width, so the offset is worked out
            // even for a component that is then refused. Nothing is recorded in that case.
            return addComponent(new TimestampIdGeneratorComponent(name, bits, nextPlace(bits), epoch));
        }

        /** Adds a sequence counting up by one per ID. */
        public Builder<T> addSequenceComponent(String name, int bits) {
            return addComponent(new SequenceIdGeneratorComponent(name, bits, nextPlace(bits)));
        }

        /** Adds a fixed value. */
        public Builder<T> addConstantComponent(String name, int bits, long value) {
            return addComponent(new ConstantIdGeneratorComponent(name, bits, nextPlace(bits), value));
        }

        /** Adds random bits. */
        public Builder<T> addRandomComponent(String name, int bits) {
            return addComponent(new RandomIdGeneratorComponent(name, bits, nextPlace(bits)));
        }

        /**
         * Appends a component at its own offset and takes its bits from the current bit order's
         * free space.
         */
        public Builder<T> addComponent(AbstractIdGeneratorComponent component) {
            int bits = component.getBits();
            int used = bitOrder == BitOrder.BIG_ENDIAN ? nextLogicalBit : nextOffset;
            // A component's value is a long, so at most 64 of its bits can reach the ID. A 65-bit
            // request fails here even when the ID has room.
            if (bits < 0 || bits > 64) {
                throw new IllegalArgumentException("bits must be 0 to 64 for component " + component.getName());
            }
            // Example: with totalBits 16 and two 10-bit components, the second sees used = 10, and
            // 10 + 10 = 20 > 16, so it is refused.
            if (used + bits > totalBits) {
                throw new IllegalArgumentException("components need more than " + totalBits + " bits in " + name);
            }
            // Reached only after both checks pass, so a refused component leaves the list and the
            // counters untouched.
            components.add(component);
            if (bitOrder == BitOrder.BIG_ENDIAN) {
                nextLogicalBit += bits;
            } else {
                nextOffset += bits;
            }
            return this;
        }

        /** Returns a generator over the components added so far. */
        public IdGenerator<T> build(IdGeneratorFormatter<T> formatter) {
            // The class is abstract, so an empty anonymous subclass is made. The copied list keeps
            // later additions to this builder out of the built generator.
            return new AbstractIdGenerator<T>(name, new ArrayList<>(components), formatter) {};
        }

        /** Returns the offset of a next component of the given width. */
        private int nextPlace(int bits) {
            // BIG_ENDIAN puts the component just below the bits already taken from the top: with
            // 64 bits and 41 used, a 10-bit component gets 64 - 41 - 10 = 13. LITTLE_ENDIAN puts
            // it just above the bits taken from bit 0, which in that case is offset 41.
            return bitOrder == BitOrder.BIG_ENDIAN ? totalBits - nextLogicalBit - bits : nextOffset;
        }
    }
}
