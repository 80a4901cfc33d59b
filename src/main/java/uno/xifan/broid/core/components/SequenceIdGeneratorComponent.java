/*
 * Supplies a counter that advances once per ID; the generator's lock keeps concurrent calls apart.
 */
package uno.xifan.broid.core.components;

import uno.xifan.broid.core.AbstractIdGeneratorComponent;
import uno.xifan.broid.core.api.IdGeneratorComponentType;

/**
 * Counts 0, 1, 2, ... one per ID; cut to its width, it returns to 0 after its largest value.
 */
public final class SequenceIdGeneratorComponent extends AbstractIdGeneratorComponent {
    private long next;

    /** Creates a sequence of the given width at the given offset. */
    public SequenceIdGeneratorComponent(String name, int bits, int offset) {
        super(name, IdGeneratorComponentType.SEQUENCE, bits, offset);
    }

    /** Returns the next count. */
    @Override
    protected long ownValue() {
        // Post-increment returns the current count and then advances it. With 12 bits, the 4097th
        // call returns 4096, which is masked to 0.
        return next++;
    }
}
