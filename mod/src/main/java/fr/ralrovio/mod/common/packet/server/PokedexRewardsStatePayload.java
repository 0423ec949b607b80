/*
 * Sends a player's Pokédex reward state: an enabled flag, a selected id, a shiny-only flag, and
 * three lists of categories, reward tiers and species entries. The codec writes each list as a
 * count followed by its elements, and nested lists (tier lore, entry aspects) use the same
 * pattern. Decoding rebuilds the records by reading in exactly the order the encoder wrote.
 * disabled() supplies the empty state.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Read-only reward state; this payload carries no claim action.
 */
public record PokedexRewardsStatePayload(
    boolean enabled,
    String selected,
    boolean shinyOnly,
    List<Category> categories,
    List<Tier> tiers,
    List<Entry> entries
) implements class_8710 {
    /** The numeric states travel over the wire, so both sides must agree on them. */
    public static final int CLAIMED = 0;
    /**
     * Tier.state holds one of these values, written as a plain varint.
     */
    public static final int READY = 1;
    public static final int LOCKED = 2;

    /**
     * Holds the counts caught, total and ready for one category, each sent as a varint.
     */
    public record Category(String id, class_2561 name, int caught, int total, int ready) {}

    /**
     * requirement travels as a double and need as a varint. The lore is a nested list of text
     * lines.
     */
    public record Tier(
        String id, double requirement, int need, int state, class_1799 icon,
        class_2561 name, List<class_2561> lore
    ) {}

    public record Entry(String species, List<String> aspects, int dex, boolean caught) {}

    public static final class_8710.class_9154<PokedexRewardsStatePayload> ID =
        new class_8710.class_9154<>(RalrovioCommon.getIdentifier("pokedex_rewards_state"));

    /**
     * Every string limit here (128 for ids, 256 for species, 64 for aspects) appears in the same
     * place in both encoder and decoder, and the two must be changed together.
     */
    public static final class_9139<class_9129, PokedexRewardsStatePayload> CODEC =
        class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52964(payload.enabled);
                buf.method_10788(payload.selected, 128);
                buf.method_52964(payload.shinyOnly);
                buf.method_34062(payload.categories, (b, category) -> {
                    b.method_10788(category.id, 128);
                    class_8824.field_49668.encode(b, category.name);
                    b.method_10804(category.caught);
                    b.method_10804(category.total);
                    b.method_10804(category.ready);
                });
                buf.method_34062(payload.tiers, (b, tier) -> {
                    b.method_10788(tier.id, 128);
                    b.method_52940(tier.requirement);
                    b.method_10804(tier.need);
                    b.method_10804(tier.state);
                    // b is typed as the list helper's buffer type, so it is cast back to
                    // class_9129, which the item stack codec requires. The decoder does the same
                    // cast.
                    class_1799.field_49268.encode((class_9129) b, tier.icon);
                    class_8824.field_49668.encode(b, tier.name);
                    b.method_34062(tier.lore, (bb, line) -> class_8824.field_49668.encode(bb, line));
                });
                buf.method_34062(payload.entries, (b, entry) -> {
                    b.method_10788(entry.species, 256);
                    b.method_34062(entry.aspects, (bb, aspect) -> bb.method_10788(aspect, 64));
                    b.method_10804(entry.dex);
                    b.method_52964(entry.caught);
                });
            },
            buf -> new PokedexRewardsStatePayload(
                buf.readBoolean(),
                buf.method_10800(128),
                buf.readBoolean(),
                buf.method_34066(b -> new Category(
                    b.method_10800(128), class_8824.field_49668.decode(b),
                    b.method_10816(), b.method_10816(), b.method_10816()
                )),
                buf.method_34066(b -> new Tier(
                    b.method_10800(128), b.readDouble(), b.method_10816(), b.method_10816(),
                    class_1799.field_49268.decode((class_9129) b), class_8824.field_49668.decode(b),
                    b.method_34066(bb -> class_8824.field_49668.decode(bb))
                )),
                buf.method_34066(b -> new Entry(
                    b.method_10800(256),
                    b.method_34066(bb -> bb.method_10800(64)),
                    b.method_10816(),
                    b.readBoolean()
                ))
            )
        );

    /**
     * Returns the off state: flags false, selected id empty, and all three lists empty, so the
     * encoder writes three zero counts.
     */
    public static PokedexRewardsStatePayload disabled() {
        return new PokedexRewardsStatePayload(false, "", false, List.of(), List.of(), List.of());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
