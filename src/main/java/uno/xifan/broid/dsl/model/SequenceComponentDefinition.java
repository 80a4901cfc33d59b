package uno.xifan.broid.dsl.model;

/**
 * Sequence component with optional distributed flag and strategy name.
 */
public final class SequenceComponentDefinition extends ComponentDefinition {
    private Boolean distributed;
    /**
     * Resolved by name through IdGeneratorDsl.StrategyProvider, and only when a provider is
     * supplied to build.
     */
    private String strategy;

    /** Returns whether this sequence is distributed. */
    public Boolean getDistributed() {
        return distributed;
    }

    /** Sets whether this sequence is distributed. */
    public void setDistributed(Boolean distributed) {
        this.distributed = distributed;
    }

    /** Returns the strategy name. */
    public String getStrategy() {
        return strategy;
    }

    /** Sets the strategy name. */
    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }
}
