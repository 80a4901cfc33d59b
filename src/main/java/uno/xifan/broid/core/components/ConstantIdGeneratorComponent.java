/*
 * Supplies one fixed value to every ID unless a strategy replaces it.
 */
package uno.xifan.broid.core.components;

import uno.xifan.broid.core.AbstractIdGeneratorComponent;
import uno.xifan.broid.core.api.IdGeneratorComponentType;

/**
 * The same value in every ID.
 */
public final class ConstantIdGeneratorComponent extends AbstractIdGeneratorComponent {
    private final long value;

    /** Creates a constant of the given width at the given offset. */
    public ConstantIdGeneratorComponent(String name, int bits, int offset, long value) {
        super(name, IdGeneratorComponentType.CONSTANT, bits, offset);
        this.value = value;
    }

    /** Returns the value. */
    @Override
    protected long ownValue() {
        // Returned whole and masked by the generator, so -1 in 16 bits becomes 65535, while 5 in
        // 10 bits stays 5.
        return value;
    }
}
