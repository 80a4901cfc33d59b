/*
 * Gives the three ways to turn composed bits into an ID value: a Long, a decimal string or a UUID.
 */
package uno.xifan.broid.core.api;

import java.math.BigInteger;
import java.util.UUID;

/**
 * Turns the composed bits of an ID, a non-negative number, into the generator's output type.
 */
@FunctionalInterface
public interface IdGeneratorFormatter<T> {

    /** Returns the ID for the composed bits. */
    T format(BigInteger bits);

    /** Returns a formatter giving the low 64 bits as a Long. */
    static IdGeneratorFormatter<Long> ofLong() {
        // Bits above 63 are dropped and bit 63 becomes the sign, so 64 one-bits give -1.
        return BigInteger::longValue;
    }

    /** Returns a formatter giving the decimal digits of the composed value. */
    static IdGeneratorFormatter<String> ofString() {
        // The value is never negative, so 64 one-bits print as 18446744073709551615.
        return BigInteger::toString;
    }

    /** Returns a formatter giving a UUID of the low 128 bits, bits 127..64 as its high half. */
    static IdGeneratorFormatter<UUID> ofUuid() {
        // Bits above 127 are dropped.
        return bits -> new UUID(bits.shiftRight(64).longValue(), bits.longValue());
    }
}
