package uno.xifan.broid.dsl.model;

/**
 * Random component definition.
 */
public final class RandomComponentDefinition extends ComponentDefinition {
}
