/*
 * Turns a list of DSL generator definitions into a map of ready-built ID generators, keyed by
 * generator name, and separately checks such definitions for basic errors. For each definition,
 * `build` makes a thread-safe builder, applies the bit order and total bits if they are set, and
 * adds one component per component definition. It then picks a formatter from the output type.
 * Strategy names on SEQUENCE and CONSTANT components are resolved through an optional provider.
 * Reflection reaches into the builder's private component list and position counters right after
 * each add, so it depends on those fields and on the order of the calls. `build` does not call
 * `validate`, so callers wanting checks must run it first.
 */
package uno.xifan.broid.dsl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uno.xifan.broid.core.AbstractIdGenerator;
import uno.xifan.broid.core.AbstractIdGeneratorComponent;
import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorComponentStrategy;
import uno.xifan.broid.core.api.IdGeneratorComponentType;
import uno.xifan.broid.core.api.IdGeneratorFormatter;
import uno.xifan.broid.core.components.SequenceIdGeneratorComponent;
import uno.xifan.broid.dsl.model.ComponentDefinition;
import uno.xifan.broid.dsl.model.ConstantComponentDefinition;
import uno.xifan.broid.dsl.model.GeneratorDefinition;
import uno.xifan.broid.dsl.model.SequenceComponentDefinition;
import uno.xifan.broid.dsl.model.TimestampComponentDefinition;

/**
 * Builds and validates {@link IdGenerator} instances from Java DSL model classes
 * ({@link GeneratorDefinition}, {@link ComponentDefinition}, etc.). Config can be
 * defined programmatically in code.
 */
public final class IdGeneratorDsl {

    /**
     * Private constructor; all members are static, so the class is never instantiated.
     */
    private IdGeneratorDsl() {}

    /**
     * Optional provider for resolving strategy names (for SEQUENCE and CONSTANT components)
     * to {@link IdGeneratorComponentStrategy} instances.
     */
    public interface StrategyProvider {
        /**
         * A null return means no strategy is applied: a sequence stays plain and a constant falls
         * back to its configured value.
         */
        IdGeneratorComponentStrategy getStrategy(String name);
    }

    /**
     * Builds a map of generator name -> {@link IdGenerator} from the given definitions.
     * Strategies are not resolved (use {@link #build(List, StrategyProvider)} for
     * components with a strategy).
     */
    public static Map<String, IdGenerator<?>> build(List<GeneratorDefinition> definitions) {
        // Passes a null provider, so every strategy name is ignored and constants always use their
        // configured value.
        return build(definitions, null);
    }

    /**
     * Builds a map of generator name -> {@link IdGenerator} from the given definitions.
     * If a {@link StrategyProvider} is supplied, SEQUENCE and CONSTANT components with
     * {@code strategy} set to a name will have that strategy applied.
     */
    public static Map<String, IdGenerator<?>> build(List<GeneratorDefinition> definitions, StrategyProvider strategyProvider) {
        // Output map keyed by generator name; a later definition with the same name replaces an
        // earlier one.
        Map<String, IdGenerator<?>> result = new HashMap<>();
        // A null list gives an empty map rather than an error.
        if (definitions == null) {
            return result;
        }
        for (GeneratorDefinition def : definitions) {
            // Definitions without a name are skipped silently, since the name is both the builder
            // id and the map key.
            if (def == null || def.getName() == null) {
                continue;
            }
            AbstractIdGenerator.Builder<?> builder = IdGenerator.buildThreadSafe(def.getName());
            if (def.getBitOrder() != null) {
                // Only BIG_ENDIAN maps to big-endian; the sole other enum value, LITTLE_ENDIAN,
                // maps to little-endian.
                builder.bitOrder(def.getBitOrder() == GeneratorDefinition.BitOrderType.BIG_ENDIAN
                        ? AbstractIdGenerator.BitOrder.BIG_ENDIAN
                        : AbstractIdGenerator.BitOrder.LITTLE_ENDIAN);
            }
            // When the value is null, the builder's own default total width is kept.
            if (def.getTotalBits() != null) {
                builder.totalBits(def.getTotalBits());
            }
            if (def.getComponents() != null) {
                for (ComponentDefinition c : def.getComponents()) {
                    if (c == null || c.getType() == null) {
                        continue;
                    }
                    // Unnamed components get the lowercased type name, e.g. TIMESTAMP becomes
                    // "timestamp"; two unnamed components of one type therefore share a name.
                    String name = c.getName() != null ? c.getName() : c.getType().name().toLowerCase();
                    // Null bits become 0; whether a zero width is accepted is left to the builder.
                    int bits = c.getBits() != null ? c.getBits() : 0;
                    switch (c.getType()) {
                        case TIMESTAMP:
                            // The epoch stays 0 when the definition is not a
                            // TimestampComponentDefinition or its epoch is null.
                            long epoch = 0L;
                            if (c instanceof TimestampComponentDefinition) {
                                Long e = ((TimestampComponentDefinition) c).getEpoch();
                                if (e != null) {
                                    epoch = e;
                                }
                            }
                            builder.addTimestampComponent(name, bits, epoch);
                            break;
                        case SEQUENCE:
                            // Requires that a SEQUENCE-typed definition is a
                            // SequenceComponentDefinition; any other subclass throws
                            // ClassCastException here.
                            SequenceComponentDefinition seqDef = (SequenceComponentDefinition) c;
                            // The component is added before the strategy lookup so that it is the
                            // last element of the builder's list when that list is read below.
                            builder.addSequenceComponent(name, bits);
                            // Apply distributed strategy if specified
                            if (strategyProvider != null && seqDef.getStrategy() != null) {
                                IdGeneratorComponentStrategy strategy = strategyProvider.getStrategy(seqDef.getStrategy());
                                if (strategy != null) {
                                    // Get the last added component (should be the SequenceIdGeneratorComponent we just added)
                                    try {
                                        // Reads the builder's private "components" field by name;
                                        // any reflection failure in this block is swallowed,
                                        // leaving the sequence without a strategy.
                                        java.lang.reflect.Field componentsField = AbstractIdGenerator.Builder.class.getDeclaredField("components");
                                        componentsField.setAccessible(true);
                                        @SuppressWarnings("unchecked")
                                        java.util.List<AbstractIdGeneratorComponent> components = 
                                            (java.util.List<AbstractIdGeneratorComponent>) componentsField.get(builder);
                                        if (!components.isEmpty()) {
                                            // Takes the tail element as the sequence just added,
                                            // and acts only if it really is a
                                            // SequenceIdGeneratorComponent.
                                            AbstractIdGeneratorComponent lastComp = components.get(components.size() - 1);
                                            if (lastComp instanceof SequenceIdGeneratorComponent) {
                                                // Use reflection to call protected setStrategy method
                                                try {
                                                    // setStrategy is looked up on
                                                    // AbstractIdGeneratorComponent itself, because
                                                    // getDeclaredMethod does not search superclasses.
                                                    java.lang.reflect.Method setStrategyMethod = 
                                                        AbstractIdGeneratorComponent.class.getDeclaredMethod("setStrategy", IdGeneratorComponentStrategy.class);
                                                    setStrategyMethod.setAccessible(true);
                                                    setStrategyMethod.invoke(lastComp, strategy);
                                                } catch (Exception ex) {
                                                    // Ignore if we can't set it
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Ignore if we can't access fields
                                    }
                                }
                            }
                            break;
                        case CONSTANT:
                            // Requires that a CONSTANT-typed definition is a
                            // ConstantComponentDefinition, otherwise ClassCastException.
                            ConstantComponentDefinition constDef = (ConstantComponentDefinition) c;
                            if (strategyProvider != null && constDef.getStrategy() != null) {
                                IdGeneratorComponentStrategy strategy = strategyProvider.getStrategy(constDef.getStrategy());
                                if (strategy != null) {
                                    // Add a placeholder constant to reserve the bits, then replace it with a
                                    // custom component carrying the strategy via reflection on the builder
                                    builder.addConstantComponent(name, bits, 0L);
                                    try {
                                        java.lang.reflect.Field componentsField = AbstractIdGenerator.Builder.class.getDeclaredField("components");
                                        componentsField.setAccessible(true);
                                        @SuppressWarnings("unchecked")
                                        java.util.List<AbstractIdGeneratorComponent> components = 
                                            (java.util.List<AbstractIdGeneratorComponent>) componentsField.get(builder);
                                        if (!components.isEmpty()) {
                                            AbstractIdGeneratorComponent lastComp = components.get(components.size() - 1);
                                            // Remove the placeholder, keeping its offset
                                            int offset = lastComp.getOffset();
                                            components.remove(components.size() - 1);
                                            // Adjust the offset tracking
                                            java.lang.reflect.Field bitOrderField = AbstractIdGenerator.Builder.class.getDeclaredField("bitOrder");
                                            bitOrderField.setAccessible(true);
                                            // The bit order is read from the builder, not the
                                            // definition, so the builder's default applies when
                                            // the definition leaves it null.
                                            AbstractIdGenerator.BitOrder bitOrder = (AbstractIdGenerator.BitOrder) bitOrderField.get(builder);
                                            if (bitOrder == AbstractIdGenerator.BitOrder.BIG_ENDIAN) {
                                                java.lang.reflect.Field nextLogicalBitField = AbstractIdGenerator.Builder.class.getDeclaredField("nextLogicalBit");
                                                nextLogicalBitField.setAccessible(true);
                                                int nextLogicalBit = (Integer) nextLogicalBitField.get(builder);
                                                nextLogicalBitField.set(builder, nextLogicalBit - bits);
                                            } else {
                                                java.lang.reflect.Field nextOffsetField = AbstractIdGenerator.Builder.class.getDeclaredField("nextOffset");
                                                nextOffsetField.setAccessible(true);
                                                int nextOffset = (Integer) nextOffsetField.get(builder);
                                                nextOffsetField.set(builder, nextOffset - bits);
                                            }
                                            // Create custom component with strategy
                                            AbstractIdGeneratorComponent customComp = new AbstractIdGeneratorComponent(name, IdGeneratorComponentType.CUSTOM, bits, offset) {};
                                            // Use reflection to call protected setStrategy method
                                            try {
                                                java.lang.reflect.Method setStrategyMethod = 
                                                    AbstractIdGeneratorComponent.class.getDeclaredMethod("setStrategy", IdGeneratorComponentStrategy.class);
                                                setStrategyMethod.setAccessible(true);
                                                setStrategyMethod.invoke(customComp, strategy);
                                            } catch (Exception ex) {
                                                // This RuntimeException is caught by the enclosing
                                                // catch, which then adds a plain constant instead.
                                                throw new RuntimeException("Failed to set strategy", ex);
                                            }
                                            // Appends the custom component through the builder's
                                            // public add method.
                                            builder.addComponent(customComp);
                                        }
                                    } catch (Exception e) {
                                        // Fall back to a plain constant value
                                        long value = 0L;
                                        // Fallback after any reflection failure; the configured
                                        // value is used, or 0 when it is null.
                                        if (constDef.getValue() != null) {
                                            value = constDef.getValue();
                                        }
                                        builder.addConstantComponent(name, bits, value);
                                    }
                                } else {
                                    // The provider knows no strategy of that name, so a plain
                                    // constant with the configured value (default 0) is added.
                                    long value = 0L;
                                    if (constDef.getValue() != null) {
                                        value = constDef.getValue();
                                    }
                                    builder.addConstantComponent(name, bits, value);
                                }
                            } else {
                                // No provider or no strategy name: a plain constant with the
                                // configured value, 0 if null.
                                long value = 0L;
                                if (constDef.getValue() != null) {
                                    value = constDef.getValue();
                                }
                                builder.addConstantComponent(name, bits, value);
                            }
                            break;
                        case RANDOM:
                            builder.addRandomComponent(name, bits);
                            break;
                        default:
                            // Any component type not handled above adds nothing to the generator.
                            break;
                    }
                }
            }
            IdGenerator<?> generator;
            GeneratorDefinition.OutputType output = def.getOutput();
            // A missing output type defaults to LONG.
            if (output == null) {
                output = GeneratorDefinition.OutputType.LONG;
            }
            if (output == GeneratorDefinition.OutputType.LONG) {
                @SuppressWarnings("unchecked")
                AbstractIdGenerator.Builder<Long> longBuilder = (AbstractIdGenerator.Builder<Long>) builder;
                generator = longBuilder.build(IdGeneratorFormatter.ofLong());
            } else if (output == GeneratorDefinition.OutputType.STRING) {
                @SuppressWarnings("unchecked")
                AbstractIdGenerator.Builder<String> stringBuilder = (AbstractIdGenerator.Builder<String>) builder;
                generator = stringBuilder.build(IdGeneratorFormatter.ofString());
            } else {
                // Every remaining output value, i.e. UUID, is built with the UUID formatter.
                @SuppressWarnings("unchecked")
                AbstractIdGenerator.Builder<java.util.UUID> uuidBuilder = (AbstractIdGenerator.Builder<java.util.UUID>) builder;
                generator = uuidBuilder.build(IdGeneratorFormatter.ofUuid());
            }
            // Stored under the definition name; duplicates overwrite as noted above.
            result.put(def.getName(), generator);
        }
        return result;
    }

    /**
     * Validates a list of generator definitions. Returns a list of error messages;
     * empty if all valid. Checks the generator name, total bits and component bit widths.
     */
    public static List<String> validate(List<GeneratorDefinition> definitions) {
        // Collected messages; an empty list means no problems were found, and a null input also
        // yields an empty list.
        List<String> errors = new ArrayList<>();
        if (definitions == null) {
            return errors;
        }
        for (GeneratorDefinition def : definitions) {
            // Null definitions and null components are skipped, as build skips them.
            if (def == null) {
                continue;
            }
            // An empty name is reported here, although build only skips null names and would still
            // build one with an empty name.
            if (def.getName() == null || def.getName().isEmpty()) {
                errors.add("generator.name is required");
            }
            // Zero or negative widths are rejected; with a missing name the message reads "... for
            // null".
            if (def.getTotalBits() != null && def.getTotalBits() <= 0) {
                errors.add("totalBits must be positive for " + def.getName());
            }
            // getComponents never returns null, because GeneratorDefinition initialises the list
            // as a final field.
            for (ComponentDefinition c : def.getComponents()) {
                // Only negative widths are errors: zero is allowed, and component widths are not
                // checked against totalBits.
                if (c != null && c.getBits() != null && c.getBits() < 0) {
                    errors.add("bits must be >= 0 for component " + c.getName());
                }
            }
        }
        // Messages are in definition order, and each definition may contribute several of them.
        return errors;
    }

}
