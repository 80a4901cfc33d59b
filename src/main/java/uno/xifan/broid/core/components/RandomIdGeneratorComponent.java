/*
 * Supplies fresh random bits to every ID from a SecureRandom of its own.
 */
package uno.xifan.broid.core.components;

import java.security.SecureRandom;

import uno.xifan.broid.core.AbstractIdGeneratorComponent;
import uno.xifan.broid.core.api.IdGeneratorComponentType;

/**
 * Random bits, new for each ID.
 */
public final class RandomIdGeneratorComponent extends AbstractIdGeneratorComponent {
    /** Unpredictable, so IDs cannot be guessed from earlier ones. */
    private final SecureRandom random = new SecureRandom();

    /** Creates a random component of the given width at the given offset. */
    public RandomIdGeneratorComponent(String name, int bits, int offset) {
        super(name, IdGeneratorComponentType.RANDOM, bits, offset);
    }

    /** Returns 64 random bits, cut to width by the generator. */
    @Override
    protected long ownValue() {
        // All 64 bits of each draw are random, so any width up to 64, such as 48, gets uniformly
        // random bits after masking.
        return random.nextLong();
    }
}
