/*
 * Bundles one session state into a single message: a position, a UUID token, a phase of at most 16
 * characters, remaining and total milliseconds, donor and baby names, candidate and pair lists, a
 * message, several flags, two appearances and a heritage record. CODEC's writer and reader walk
 * the same field order. Nested records go through writeAppearance/readAppearance and
 * writeHeritage/readHeritage, so reordering a field means changing every write and read that
 * touches it.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GenesisStatePayload(
        class_2338 pos,
        UUID token,
        String phase,
        long remainingMillis,
        long durationMillis,
        class_2561 donorName,
        class_2561 babyName,
        List<Candidate> candidates,
        List<Pair> pairs,
        String message,
        boolean open,
        boolean includesCandidates,
        Appearance donorAppearance,
        Appearance babyAppearance,
        boolean transferMoves,
        boolean transferAbility,
        Heritage heritage
) implements class_8710 {

    public static final class_8710.class_9154<GenesisStatePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("genesis_state"));
    public static final class_9139<class_9129, GenesisStatePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                // From here on the write order is the wire format, and each write is matched by
                // the reader argument in the same position.
                buf.method_10807(payload.pos);
                buf.method_10797(payload.token);
                // The bound of 16 here must stay equal to method_10800(16) in the reader.
                buf.method_10788(payload.phase, 16);
                buf.method_52974(payload.remainingMillis);
                buf.method_52974(payload.durationMillis);
                // Text components go through class_8824.field_49668 instead of the buffer's string
                // methods, and they are decoded at the same position below.
                class_8824.field_49668.encode(buf, payload.donorName);
                class_8824.field_49668.encode(buf, payload.babyName);
                // Each candidate is written as eleven fields in record order, with its appearance
                // handed to writeAppearance. The reader rebuilds a Candidate from that same
                // sequence.
                buf.method_34062(payload.candidates, (friendly, c) -> {
                    friendly.method_10797(c.id);
                    class_8824.field_49668.encode(buf, c.name);
                    friendly.method_10814(c.species);
                    friendly.method_10804(c.level);
                    friendly.method_10814(c.ability);
                    friendly.method_10814(c.source);
                    friendly.method_10814(c.ivs);
                    friendly.method_10814(c.evs);
                    writeAppearance(friendly, c.appearance);
                    friendly.method_10814(c.nature);
                    friendly.method_52974(c.experience);
                });
                buf.method_34062(payload.pairs, (friendly, pair) -> {
                    friendly.method_10814(pair.donor);
                    friendly.method_10814(pair.baby);
                });
                buf.method_10814(payload.message);
                buf.method_52964(payload.open);
                buf.method_52964(payload.includesCandidates);
                // The two appearances and then heritage are written through method_43826 with a
                // write helper. The reader recovers them with method_43827 and the matching read
                // helper, in the same order.
                buf.method_43826(payload.donorAppearance, (friendly, appearance) -> writeAppearance(friendly, appearance));
                buf.method_43826(payload.babyAppearance, (friendly, appearance) -> writeAppearance(friendly, appearance));
                buf.method_52964(payload.transferMoves);
                buf.method_52964(payload.transferAbility);
                buf.method_43826(payload.heritage, (friendly, heritage) -> writeHeritage(friendly, heritage));
            },
            buf -> new GenesisStatePayload(
                    buf.method_10811(),
                    buf.method_10790(),
                    buf.method_10800(16),
                    buf.readLong(),
                    buf.readLong(),
                    class_8824.field_49668.decode(buf),
                    class_8824.field_49668.decode(buf),
                    buf.method_34066(friendly -> new Candidate(
                            friendly.method_10790(),
                            class_8824.field_49668.decode(buf),
                            friendly.method_19772(),
                            friendly.method_10816(),
                            friendly.method_19772(),
                            friendly.method_19772(),
                            friendly.method_19772(),
                            friendly.method_19772(),
                            readAppearance(friendly),
                            friendly.method_19772(),
                            friendly.readLong()
                    )),
                    buf.method_34066(friendly -> new Pair(friendly.method_19772(), friendly.method_19772())),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_43827(GenesisStatePayload::readAppearance),
                    buf.method_43827(GenesisStatePayload::readAppearance),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_43827(GenesisStatePayload::readHeritage)
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Pair is sent as two strings back-to-back, donor first.
     */
    public record Pair(String donor, String baby) {
    }

    public record Appearance(String species, Set<String> aspects) {
        public Appearance {
            // Set.copyOf stores an immutable copy. It throws NullPointerException if aspects is
            // null or holds a null element, and duplicate entries collapse to one.
            aspects = Set.copyOf(aspects);
        }
    }

    /**
     * writeHeritage and readHeritage handle these components in exactly this order, level first
     * and transferAbility last.
     */
    public record Heritage(int level, long experience, String nature, String ability, String ivs, String evs, boolean transferMoves, boolean transferAbility) {
    }

    public record Candidate(
            UUID id,
            class_2561 name,
            String species,
            int level,
            String ability,
            String source,
            String ivs,
            String evs,
            Appearance appearance,
            String nature,
            long experience
    ) {
    }

    /**
     * Writes level with method_10804, experience as a long, then nature, ability, ivs and evs,
     * then the two flags. readHeritage must consume them in the same order.
     */
    private static void writeHeritage(class_2540 friendly, Heritage heritage) {
        friendly.method_10804(heritage.level);
        friendly.method_52974(heritage.experience);
        friendly.method_10814(heritage.nature);
        friendly.method_10814(heritage.ability);
        friendly.method_10814(heritage.ivs);
        friendly.method_10814(heritage.evs);
        friendly.method_52964(heritage.transferMoves);
        friendly.method_52964(heritage.transferAbility);
    }

    private static Heritage readHeritage(class_2540 friendly) {
        return new Heritage(
                friendly.method_10816(),
                friendly.readLong(),
                friendly.method_19772(),
                friendly.method_19772(),
                friendly.method_19772(),
                friendly.method_19772(),
                friendly.readBoolean(),
                friendly.readBoolean()
        );
    }

    private static void writeAppearance(class_2540 friendly, Appearance appearance) {
        friendly.method_10814(appearance.species);
        // Aspects are written as a string collection. An immutable set has unspecified iteration
        // order, so equal appearances may list their aspects in a different order on the wire.
        friendly.method_34062(appearance.aspects, (buf, aspect) -> buf.method_10814(aspect));
    }

    private static Appearance readAppearance(class_2540 friendly) {
        // Decoded aspects go into a HashSet and then through Appearance's constructor, which
        // copies them again into an immutable set. An aspect repeated on the wire, such as
        // "a","a", ends up once.
        return new Appearance(friendly.method_19772(), new HashSet<>(friendly.method_34066(buf -> buf.method_19772())));
    }
}
