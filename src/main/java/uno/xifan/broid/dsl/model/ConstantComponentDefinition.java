/*
 * Bean for a constant component: a fixed value, or a strategy name looked up when the generator is
 * built.
 */
package uno.xifan.broid.dsl.model;

/**
 * Constant component with a fixed value or a strategy name.
 */
public final class ConstantComponentDefinition extends ComponentDefinition {
    /**
     * Null is taken as 0.
     */
    private Long value;
    /**
     * Resolved by name through IdGeneratorDsl.StrategyProvider; when it resolves, it replaces the
     * value.
     */
    private String strategy;

    /** Returns the constant value. */
    public Long getValue() {
        return value;
    }

    /** Sets the constant value. */
    public void setValue(Long value) {
        this.value = value;
    }

    /** Returns the strategy name. */
    public String getStrategy() {
        return strategy;
    }

    /** Sets the strategy name. */
    public void setStrategy(String strategy) {
        // The DSL test expects an unknown name, or a provider that gives null, to leave the fixed
        // value in use: with an unresolved name, a value of 3 still puts 3 in the ID.
        this.strategy = strategy;
    }
}
