package uno.xifan.broid.core.api;

import uno.xifan.broid.core.AbstractIdGeneratorComponent;

/**
 * Supplies a component's value in place of the component's own rule.
 */
@FunctionalInterface
public interface IdGeneratorComponentStrategy {

    /**
     * Returns the given component's value for the next ID; the generator cuts it to the
     * component's width.
     */
    long nextValue(AbstractIdGeneratorComponent component);
}
