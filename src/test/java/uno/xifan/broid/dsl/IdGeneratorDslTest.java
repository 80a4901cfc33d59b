/*
 * Builds generators through the DSL from hand-made beans and checks the produced IDs bit by bit,
 * with field cutting out each component by offset and width. The cases cover both bit orders, the
 * three output types, strategies and their fallback, validate's messages, concurrent calls and
 * layouts the builder refuses.
 */
package uno.xifan.broid.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uno.xifan.broid.core.api.IdGeneratorComponentType.RANDOM;
import static uno.xifan.broid.core.api.IdGeneratorComponentType.SEQUENCE;
import static uno.xifan.broid.core.api.IdGeneratorComponentType.TIMESTAMP;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorComponentType;
import uno.xifan.broid.dsl.model.ComponentDefinition;
import uno.xifan.broid.dsl.model.ConstantComponentDefinition;
import uno.xifan.broid.dsl.model.GeneratorDefinition;
import uno.xifan.broid.dsl.model.GeneratorDefinition.BitOrderType;
import uno.xifan.broid.dsl.model.GeneratorDefinition.OutputType;
import uno.xifan.broid.dsl.model.RandomComponentDefinition;
import uno.xifan.broid.dsl.model.SequenceComponentDefinition;
import uno.xifan.broid.dsl.model.TimestampComponentDefinition;

/**
 * Builds generators through {@link IdGeneratorDsl} and decodes the IDs they give.
 */
class IdGeneratorDslTest {

    /** Timestamp, constant and an unnamed sequence land where each bit order puts them. */
    @Test
    void longIdsPlaceComponentsInBothBitOrders() {
        long epoch = 1_700_000_000_000L;
        for (BitOrderType order : BitOrderType.values()) {
            TimestampComponentDefinition time = component(new TimestampComponentDefinition(), TIMESTAMP, "time", 41);
            time.setEpoch(epoch);
            // 41 + 10 + 12 = 63 bits in a 64-bit ID. BIG_ENDIAN offsets are 64 - 41 = 23, 64 - 51
            // = 13 and 64 - 63 = 1, leaving bit 0 empty; LITTLE_ENDIAN offsets are 0, 41 and 51.
            GeneratorDefinition def = generator("ids", order, 64, null, time, constant(10, 5L, null),
                    component(new SequenceComponentDefinition(), SEQUENCE, null, 12));
            IdGenerator<?> generator = IdGeneratorDsl.build(List.of(def)).get("ids");
            // Read before generate and compared with a reading taken after it, so the encoded time
            // must fall between the two.
            long before = System.currentTimeMillis() - epoch;
            long first = (Long) generator.generate();
            long second = (Long) generator.generate();
            boolean big = order == BitOrderType.BIG_ENDIAN;
            long millis = field(first, big ? 23 : 0, 41);
            assertTrue(millis >= before && millis <= System.currentTimeMillis() - epoch, order + ": " + millis);
            assertEquals(5, field(first, big ? 13 : 41, 10), order.name());
            // The sequence counts from 0, so the first ID carries 0 and the second carries 1.
            assertEquals(0, field(first, big ? 1 : 51, 12), order.name());
            assertEquals(1, field(second, big ? 1 : 51, 12), order.name());
        }
    }

    /** STRING reads the bits as unsigned; UUID takes bits 127..64 as its high half. */
    @Test
    void stringAndUuidOutputs() {
        GeneratorDefinition text = generator("text", null, 64, OutputType.STRING, constant(64, -1L, null));
        // The constant -1 masked to 64 bits is 2^64 - 1, and STRING prints that unsigned value
        // rather than -1.
        assertEquals("18446744073709551615", IdGeneratorDsl.build(List.of(text)).get("text").generate());

        // No bit order is given. The constant 7 is expected in bits 127..64, so the first
        // component takes the high half.
        GeneratorDefinition uuid = generator("uuid", null, 128, OutputType.UUID, constant(64, 7L, null),
                component(new RandomComponentDefinition(), RANDOM, "random", 64));
        IdGenerator<?> generator = IdGeneratorDsl.build(List.of(uuid)).get("uuid");
        UUID first = (UUID) generator.generate();
        UUID second = (UUID) generator.generate();
        assertEquals(7, first.getMostSignificantBits());
        // Two 64-bit random draws match only with chance 2^-64, so equal low halves would show the
        // random part is not redrawn.
        assertNotEquals(first.getLeastSignificantBits(), second.getLeastSignificantBits());
    }

    /** Strategies supply the sequence's and the constant's bits; unresolved names change nothing. */
    @Test
    void strategiesReplaceSequenceAndConstantValues() {
        AtomicLong counter = new AtomicLong();
        // Maps names to strategies and gives null for any other name.
        IdGeneratorDsl.StrategyProvider provider = name -> switch (name) {
            case "counter" -> component -> counter.getAndIncrement();
            case "shard" -> component -> 9;
            default -> null;
        };
        for (BitOrderType order : BitOrderType.values()) {
            // Reset so each bit order sees the counter start at 1000.
            counter.set(1000);
            IdGenerator<?> generator = IdGeneratorDsl.build(List.of(layout(order, "shard", "counter")), provider).get("s");
            boolean big = order == BitOrderType.BIG_ENDIAN;
            for (long sequence = 1000; sequence < 1002; sequence++) {
                // The layout is 8, 16 and 8 bits: BIG_ENDIAN offsets are 56, 40 and 32, and
                // LITTLE_ENDIAN offsets are 0, 8 and 24. The shard strategy gives 9, the counter
                // supplies the sequence, and the last constant keeps its own 1. For sequence 1000
                // in BIG_ENDIAN, the expected ID is 9 << 56 | 1000 << 40 | 1 << 32.
                long expected = big ? 9L << 56 | sequence << 40 | 1L << 32 : 9L | sequence << 8 | 1L << 24;
                assertEquals(expected, generator.generate(), order.name());
            }
        }
        List<GeneratorDefinition> unresolved = List.of(layout(BitOrderType.BIG_ENDIAN, "missing", "missing"));
        // Two ways to leave names unresolved: a provider that returns null, and the overload
        // without a provider. Both must behave the same.
        for (IdGenerator<?> generator : List.of(IdGeneratorDsl.build(unresolved, name -> null).get("s"),
                IdGeneratorDsl.build(unresolved).get("s"))) {
            // The constant keeps its value 3 and the sequence uses its own count: 0 here, then 1
            // in the next ID.
            assertEquals(3L << 56 | 1L << 32, generator.generate());
            assertEquals(3L << 56 | 1L << 40 | 1L << 32, generator.generate());
        }
    }

    /** Each of validate's messages, and none for a good definition. */
    @Test
    void validateReportsEachMistake() {
        // No name, zero totalBits, a null output and a -1 width. Three messages are expected in
        // this order, with the missing name printed as null and none about the output.
        GeneratorDefinition bad = generator(null, null, 0, null, component(new RandomComponentDefinition(), RANDOM, "r", -1));
        assertEquals(List.of("generator.name is required", "totalBits must be positive for null",
                "bits must be >= 0 for component r"), IdGeneratorDsl.validate(List.of(bad)));
        // A complete layout without strategy names gives an empty list.
        assertEquals(List.of(), IdGeneratorDsl.validate(List.of(layout(BitOrderType.BIG_ENDIAN, null, null))));
    }

    /** Calls from several threads never share a sequence value. */
    @Test
    void concurrentCallsGiveDistinctIds() {
        IdGenerator<?> generator = IdGeneratorDsl.build(List.of(generator("c", null, 32, null,
                component(new SequenceComponentDefinition(), SEQUENCE, "seq", 32)))).get("c");
        // A parallel stream calls generate from many threads, and the set drops repeats, so 50000
        // entries means no value was handed out twice. 50000 stays far below 2^32, so the 32-bit
        // sequence never wraps.
        Set<Object> ids = IntStream.range(0, 50_000).parallel().mapToObj(i -> generator.generate()).collect(Collectors.toSet());
        assertEquals(50_000, ids.size());
    }

    /** The builder refuses components wider than 64 bits or than the space left. */
    @Test
    void builderRefusesLayoutsThatDoNotFit() {
        // The second 10-bit constant would need 20 bits in a 16-bit ID.
        assertThrows(IllegalArgumentException.class, () -> IdGeneratorDsl.build(List.of(generator("w", null, 16, null,
                constant(10, 0L, null), constant(10, 0L, null)))));
        // 65 bits exceeds the 64-bit limit on one component, even though 128 bits are free.
        assertThrows(IllegalArgumentException.class, () -> IdGeneratorDsl.build(List.of(generator("w", null, 128, null,
                constant(65, 0L, null)))));
    }

    /** A constant, a sequence and a second constant of 8, 16 and 8 bits in a 64-bit LONG ID. */
    private static GeneratorDefinition layout(BitOrderType order, String constantStrategy, String sequenceStrategy) {
        SequenceComponentDefinition sequence = component(new SequenceComponentDefinition(), SEQUENCE, "seq", 16);
        sequence.setStrategy(sequenceStrategy);
        // 8 + 16 + 8 = 32 bits, which in BIG_ENDIAN leaves bits 0 to 31 empty.
        return generator("s", order, 64, null, constant(8, 3L, constantStrategy), sequence, constant(8, 1L, null));
    }

    /** A generator definition with the given settings and components. */
    private static GeneratorDefinition generator(String name, BitOrderType order, Integer totalBits, OutputType output,
            ComponentDefinition... components) {
        GeneratorDefinition def = new GeneratorDefinition();
        def.setName(name);
        def.setBitOrder(order);
        def.setTotalBits(totalBits);
        def.setOutput(output);
        def.getComponents().addAll(List.of(components));
        return def;
    }

    /** A constant definition; unnamed, so the DSL names it. */
    private static ConstantComponentDefinition constant(int bits, Long value, String strategy) {
        ConstantComponentDefinition constant = component(new ConstantComponentDefinition(), IdGeneratorComponentType.CONSTANT, null, bits);
        constant.setValue(value);
        constant.setStrategy(strategy);
        return constant;
    }

    /** Sets the common fields of a component definition. */
    private static <C extends ComponentDefinition> C component(C c, IdGeneratorComponentType type, String name, int bits) {
        c.setType(type);
        c.setName(name);
        c.setBits(bits);
        return c;
    }

    /** The {@code bits} bits of {@code id} from bit {@code offset} up. */
    private static long field(long id, int offset, int bits) {
        // Shifts bind tighter than &, so this is (id >>> offset) & ((1L << bits) - 1). For
        // example, field(id, 13, 10) returns bits 13 to 22.
        return id >>> offset & (1L << bits) - 1;
    }
}
