/*
 * Supplies the clock reading for each ID, counted from a configured epoch.
 */
package uno.xifan.broid.core.components;

import uno.xifan.broid.core.AbstractIdGeneratorComponent;
import uno.xifan.broid.core.api.IdGeneratorComponentType;

/**
 * The current time in milliseconds less an epoch.
 */
public final class TimestampIdGeneratorComponent extends AbstractIdGeneratorComponent {
    private final long epoch;

    /** Creates a timestamp of the given width at the given offset, counted from {@code epoch}. */
    public TimestampIdGeneratorComponent(String name, int bits, int offset, long epoch) {
        super(name, IdGeneratorComponentType.TIMESTAMP, bits, offset);
        this.epoch = epoch;
    }

    /** Returns milliseconds since the epoch. */
    @Override
    protected long ownValue() {
        // The clock is read at every call, so two IDs in the same millisecond share this value. A
        // 41-bit field holds 2^41 - 1 milliseconds before the masked value wraps.
        return System.currentTimeMillis() - epoch;
    }
}
