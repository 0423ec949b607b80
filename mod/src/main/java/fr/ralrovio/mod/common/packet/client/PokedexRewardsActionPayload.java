/*
 * Carries one Pokédex rewards action with a category and a tier. Each string is written and read
 * with the same bound: 16 for the action, 128 for category and tier.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PokedexRewardsActionPayload(String action, String category, String tier)
        implements class_8710 {
    /**
     * Named action values; the record does not restrict action to them.
     */
    public static final String VIEW = "view";
    public static final String CLAIM = "claim";

    public static final class_8710.class_9154<PokedexRewardsActionPayload> ID =
            new class_8710.class_9154(RalrovioCommon.getIdentifier("pokedex_rewards_action"));


    /**
     * Field order on the wire is action, category, tier, and the reader's arguments follow that
     * order.
     */
    public static final class_9139<class_9129, PokedexRewardsActionPayload> CODEC =
            class_9139.method_56438(
                    (p, b) -> {
                        b.method_10788(p.action, 16);
                        b.method_10788(p.category, 128);
                        b.method_10788(p.tier, 128);
                    },
                    b -> new PokedexRewardsActionPayload(
                            b.method_10800(16),
                            b.method_10800(128),
                            b.method_10800(128)
                    )
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
