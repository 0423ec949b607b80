/*
 * Serializes the shiny reroll state as one network payload. It carries two session UUIDs, open and
 * selection-reset flags, a status string, a list of chances, pity figures, uses against a limit,
 * and the active tier with its reset time. After those come the tier, candidate and reel lists and
 * an optional result. CODEC's writer puts each component on the buffer in a fixed order, and its
 * reader rebuilds the record by consuming that same order. The reader hands the optional result to
 * readResult, so any change must be made to both halves at once.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Components are decoded by position, so adding or reordering one here also means editing both
 * CODEC lambdas; result is the one component the codec sends as optional.
 */
public record ShinyRerollStatePayload(
        UUID token,
        UUID replyTo,
        boolean open,
        boolean resetSelection,
        String status,
        int maxPokemon,
        List<Double> chances,
        double pity,
        double pityStep,
        int used,
        int limit,
        String tier,
        long resetMillis,
        List<Tier> tiers,
        List<Candidate> candidates,
        List<Reel> reel,
        Result result
) implements class_8710 {
    public static final int MAX_CANDIDATES = 2_000;
    public static final int MAX_REEL = 48;

    public record Tier(String name, int uses) {}

    public record Candidate(UUID id, class_2561 name, int level, String source, class_1799 preview) {}

    public record Reel(class_2561 name, class_1799 preview, boolean rare) {}

    public record Result(boolean won, boolean rare, class_2561 name, class_1799 preview, int sacrificed) {}

    public static final class_8710.class_9154<ShinyRerollStatePayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("shiny_reroll_state"));

    /**
     * The reader supplies every field as a constructor argument, and Java evaluates arguments left
     * to right, so the argument order is the read order and must match the writer's statement
     * order exactly.
     */
    public static final class_9139<class_9129, ShinyRerollStatePayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10797(payload.token);
                buffer.method_10797(payload.replyTo);
                buffer.method_52964(payload.open);
                buffer.method_52964(payload.resetSelection);
                // String limits are passed in pairs: status uses 32 on both sides, tier and tier
                // names 64, candidate sources 16. Keep each pair equal when changing one.
                buffer.method_10788(payload.status, 32);
                buffer.method_10804(payload.maxPokemon);
                buffer.method_34062(payload.chances, (output, chance) -> output.method_52940(chance));
                buffer.method_52940(payload.pity);
                buffer.method_52940(payload.pityStep);
                buffer.method_10804(payload.used);
                buffer.method_10804(payload.limit);
                buffer.method_10788(payload.tier, 64);
                buffer.method_10791(payload.resetMillis);
                buffer.method_34062(payload.tiers, (output, tier) -> {
                    output.method_10788(tier.name, 64);
                    output.method_10804(tier.uses);
                });
                buffer.method_34062(payload.candidates, (output, candidate) -> {
                    output.method_10797(candidate.id);
                    class_8824.field_49668.encode((class_9129) output, candidate.name);
                    output.method_10804(candidate.level);
                    output.method_10788(candidate.source, 16);
                    class_1799.field_48349.encode(buffer, candidate.preview);
                });
                // The rare flag goes last, after the preview, so the reader's Reel constructor
                // call takes it as its third argument.
                buffer.method_34062(payload.reel, (output, entry) -> {
                    class_8824.field_49668.encode((class_9129) output, entry.name);
                    class_1799.field_48349.encode(buffer, entry.preview);
                    output.method_52964(entry.rare);
                });
                // One flag marks whether a result follows. When result is null nothing more is
                // written, and the reader's ternary yields null without calling readResult.
                buffer.method_52964(payload.result != null);
                if (payload.result != null) {
                    buffer.method_52964(payload.result.won);
                    buffer.method_52964(payload.result.rare);
                    // A lost result therefore costs only the two flags and the sacrificed count on
                    // the wire.
                    if (payload.result.won) {
                        class_8824.field_49668.encode(buffer, payload.result.name);
                        class_1799.field_48349.encode(buffer, payload.result.preview);
                    }
                    buffer.method_10804(payload.result.sacrificed);
                }
            },
            buffer -> new ShinyRerollStatePayload(
                    buffer.method_10790(),
                    buffer.method_10790(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.method_10800(32),
                    buffer.method_10816(),
                    buffer.method_34066(input -> input.readDouble()),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10800(64),
                    buffer.method_10792(),
                    buffer.method_34066(input -> new Tier(input.method_10800(64), input.method_10816())),
                    buffer.method_34066(input -> {
                        // Locals fix the read order to id, name, level, source, preview, matching
                        // the writer's candidate callback.
                        UUID id = input.method_10790();
                        class_2561 name = class_8824.field_49668.decode((class_9129) input);
                        int level = input.method_10816();
                        String source = input.method_10800(16);
                        class_1799 preview = class_1799.field_48349.decode(buffer);
                        return new Candidate(id, name, level, source, preview);
                    }),
                    buffer.method_34066(input -> new Reel(
                            class_8824.field_49668.decode((class_9129) input),
                            class_1799.field_48349.decode(buffer),
                            input.readBoolean()
                    )),
                    buffer.readBoolean() ? readResult(buffer) : null
            )
    );

    // Name and preview are only sent for a won result.
    private static Result readResult(class_9129 buffer) {
        boolean won = buffer.readBoolean();
        boolean rare = buffer.readBoolean();
        // For a lost result the name and preview become class_2561.method_43473() and
        // class_1799.field_8037 rather than null, so whatever the sender held for them is not
        // carried over.
        class_2561 name = won ? class_8824.field_49668.decode(buffer) : class_2561.method_43473();
        class_1799 preview = won ? class_1799.field_48349.decode(buffer) : class_1799.field_8037;
        // sacrificed is always read last, after the optional pair, matching where the writer puts
        // it.
        return new Result(won, rare, name, preview, buffer.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
