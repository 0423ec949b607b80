/*
 * Sends the state of a sacrifice screen: a token and a reply-to id, the maximum Pokémon count, a
 * list of chances, rewards with item stacks, candidate entries, a message, and open and
 * resetSelection flags. Each list is written as a length-prefixed collection whose element lambda
 * emits that element's fields. The reader lambdas rebuild the elements in the same order. No
 * compact constructor is declared, so field values reach the buffer exactly as given.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SacrificeStatePayload(java.util.UUID token, java.util.UUID replyTo, int maxPokemon, java.util.List<Double> chances, java.util.List<Reward> rewards, java.util.List<Candidate> candidates, String message, boolean open, boolean resetSelection) implements class_8710 {
    public static final class_9154<SacrificeStatePayload> ID = new class_9154<>(RalrovioCommon.getIdentifier("sacrifice_state_v2"));
    public static final class_9139<class_9129, SacrificeStatePayload> CODEC = class_9139.method_56438((p, b) ->
    {
        b.method_10797(p.token);
        b.method_10797(p.replyTo);
        b.method_10804(p.maxPokemon);
        // Each chance travels as a double and comes back through readDouble.
        b.method_34062(p.chances, (buf, chance) -> buf.method_52940(chance));
        b.method_34062(p.rewards, (buf, reward) ->
        {
            buf.method_10814(reward.type);
            // The reward's item stack is encoded through the outer buffer b rather than the
            // element buffer buf. The reward reader mirrors this by decoding the stack from b.
            class_1799.field_48349.encode(b, reward.stack);
        });
        b.method_34062(p.candidates, (buf, candidate) ->
        {
            buf.method_10797(candidate.id);
            // Candidate names use the class_8824.field_49668 codec instead of a plain string, and
            // the reader decodes them with that same codec.
            class_8824.field_49668.encode(buf, candidate.name);
            buf.method_10804(candidate.level);
            buf.method_10814(candidate.source);
            // The types form a nested length-prefixed list of strings inside each candidate.
            buf.method_34062(candidate.types, (bb, type) -> bb.method_10814(type));
            class_1799.field_48349.encode(b, candidate.preview);
        });
        // The message and the two flags come after all three lists, so the reader reaches them
        // only after consuming every list element.
        b.method_10814(p.message);
        b.method_52964(p.open);
        b.method_52964(p.resetSelection);
    }, b -> new SacrificeStatePayload(
            b.method_10790(), b.method_10790(), b.method_10816(), b.method_34066(buf -> buf.readDouble()),
            b.method_34066(buf -> new Reward(buf.method_19772(), class_1799.field_48349.decode(b))),
            b.method_34066(buf -> new Candidate(buf.method_10790(), class_8824.field_49668.decode(buf), buf.method_10816(), buf.method_19772(), buf.method_34066(bb -> bb.method_19772()), class_1799.field_48349.decode(b))),
            b.method_19772(), b.readBoolean(), b.readBoolean()));

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Reward(String type, class_1799 stack) {
    }

    public record Candidate(java.util.UUID id, class_2561 name, int level, String source, java.util.List<String> types, class_1799 preview) {
    }
}
