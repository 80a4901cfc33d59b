/*
 * Fills in generator definition beans by hand, checks them with IdGeneratorDsl.validate, then
 * builds them with a strategy provider and prints three IDs from each generator. It ends by
 * printing validate's messages for a faulty definition. The generator and component helpers only
 * set bean fields. All checking, naming of unnamed components and placement happen inside the DSL.
 */
import static uno.xifan.broid.core.api.IdGeneratorComponentType.CONSTANT;
import static uno.xifan.broid.core.api.IdGeneratorComponentType.RANDOM;
import static uno.xifan.broid.core.api.IdGeneratorComponentType.SEQUENCE;
import static uno.xifan.broid.core.api.IdGeneratorComponentType.TIMESTAMP;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorComponentType;
import uno.xifan.broid.dsl.IdGeneratorDsl;
import uno.xifan.broid.dsl.model.ComponentDefinition;
import uno.xifan.broid.dsl.model.ConstantComponentDefinition;
import uno.xifan.broid.dsl.model.GeneratorDefinition;
import uno.xifan.broid.dsl.model.RandomComponentDefinition;
import uno.xifan.broid.dsl.model.SequenceComponentDefinition;
import uno.xifan.broid.dsl.model.TimestampComponentDefinition;

/**
 * Builds three generators through IdGeneratorDsl, prints some of their IDs, and prints what
 * validate says of a definition with a mistake.
 */
public final class Example {

    /** Runs the example. */
    public static void main(String[] args) {
        // 63-bit LONG, so IDs stay positive: 41 bits of milliseconds since 2024-01-01, a 10-bit
        // node id and a 12-bit sequence.
        TimestampComponentDefinition time = component(new TimestampComponentDefinition(), TIMESTAMP, "time", 41);
        time.setEpoch(1_704_067_200_000L);
        ConstantComponentDefinition node = component(new ConstantComponentDefinition(), CONSTANT, "node", 10);
        node.setValue(7L);
        // The widths 41 + 10 + 12 add up to exactly the 63 of totalBits. One more bit in any
        // component would make the builder throw, because it refuses any component that does not
        // fit in the space left.
        GeneratorDefinition order = generator("order", 63, GeneratorDefinition.OutputType.LONG, time, node,
                component(new SequenceComponentDefinition(), SEQUENCE, "seq", 12));

        // 128-bit UUID: a 16-bit tag above 112 random bits, in two parts since one holds at most 64.
        ConstantComponentDefinition tag = component(new ConstantComponentDefinition(), CONSTANT, "tag", 16);
        tag.setValue(0xCAFEL);
        // The parts add up to 16 + 48 + 64 = 128 bits. The 48-bit part still draws a full 64-bit
        // random long, which the generator masks down to its width.
        GeneratorDefinition session = generator("session", 128, GeneratorDefinition.OutputType.UUID, tag,
                component(new RandomComponentDefinition(), RANDOM, "high", 48),
                component(new RandomComponentDefinition(), RANDOM, "low", 64));

        // 32-bit STRING whose sequence comes from a named strategy that counts from 1000.
        SequenceComponentDefinition counted = component(new SequenceComponentDefinition(), SEQUENCE, "seq", 32);
        counted.setStrategy("fromThousand");
        GeneratorDefinition ticket = generator("ticket", 32, GeneratorDefinition.OutputType.STRING, counted);

        // The strategy shares this counter across calls, so getAndIncrement hands out 1000, 1001
        // and 1002 for the three ticket IDs. The counter is the ticket's only component and fills
        // all 32 bits, so it lands at offset 0 and the STRING output is just those numbers in
        // decimal.
        AtomicLong thousand = new AtomicLong(1000);
        // Names are matched exactly and any other name gets null. The DSL test shows that an
        // unresolved name leaves a component on its own rule.
        IdGeneratorDsl.StrategyProvider provider = name -> "fromThousand".equals(name) ? c -> thousand.getAndIncrement() : null;
        List<GeneratorDefinition> definitions = List.of(order, session, ticket);
        System.out.println("validate: " + IdGeneratorDsl.validate(definitions));
        for (IdGenerator<?> generator : IdGeneratorDsl.build(definitions, provider).values()) {
            for (int i = 0; i < 3; i++) {
                System.out.println(generator.getName() + ": " + generator.generate());
            }
        }

        // The test expects that, for a similar definition, zero totalBits and a negative width
        // each give one message naming the generator or component, and that a null output type
        // gives none.
        GeneratorDefinition broken = generator("broken", 0, null,
                component(new RandomComponentDefinition(), RANDOM, "r", -4));
        System.out.println("validate broken: " + IdGeneratorDsl.validate(List.of(broken)));
    }

    /** A generator definition with the given settings and components. */
    private static GeneratorDefinition generator(String name, int totalBits, GeneratorDefinition.OutputType output,
            ComponentDefinition... components) {
        GeneratorDefinition def = new GeneratorDefinition();
        def.setName(name);
        def.setTotalBits(totalBits);
        def.setOutput(output);
        // Components are appended in argument order, which is the order the builder places them
        // in.
        def.getComponents().addAll(List.of(components));
        return def;
    }

    /** Sets the common fields of a component definition. */
    private static <C extends ComponentDefinition> C component(C c, IdGeneratorComponentType type, String name, int bits) {
        c.setType(type);
        c.setName(name);
        c.setBits(bits);
        return c;
    }
}
