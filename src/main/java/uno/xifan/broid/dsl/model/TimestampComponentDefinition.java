/*
 * Bean for a timestamp component, adding the epoch that its clock readings are counted from.
 */
package uno.xifan.broid.dsl.model;

/**
 * Timestamp component counting milliseconds from an epoch.
 */
public final class TimestampComponentDefinition extends ComponentDefinition {
    /**
     * Epoch in milliseconds since 1970-01-01T00:00Z; null is taken as 0.
     */
    private Long epoch;

    /** Returns the epoch in milliseconds. */
    public Long getEpoch() {
        return epoch;
    }

    /** Sets the epoch in milliseconds. */
    public void setEpoch(Long epoch) {
        // Not checked here; the value is in milliseconds, as System.currentTimeMillis uses.
        this.epoch = epoch;
    }
}
