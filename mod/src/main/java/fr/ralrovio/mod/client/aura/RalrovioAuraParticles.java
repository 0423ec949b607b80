/*
 * Registers the client-side visuals for each aura, once per process. For every active aura, it
 * maps the aura's aspect to a Snowstorm particle in Cobblemon's aspect particle map, using a
 * chance chosen per aura. For every aura, whether active or not, it registers an item color
 * provider on that aura's item.
 */
package fr.ralrovio.mod.client.aura;

import com.cobblemon.mod.common.api.pokemon.aspect.AspectParticleMapKt;
import com.cobblemon.mod.common.api.pokemon.aspect.ParticleData;

import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.aura.RalrovioAura;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_5253;

public final class RalrovioAuraParticles {
    private static final List<String> ROOT_LOCATOR = List.of("root");
    /**
     * Guards register() so a second call cannot add duplicate particle entries or duplicate color
     * providers.
     */
    private static boolean registered;

    private RalrovioAuraParticles() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        for (RalrovioAura aura : RalrovioAura.values()) {
            if (aura.isActive()) {
                AspectParticleMapKt.getAspectParticleMap().put(
                        aura.getAspect(),
                        snowstorm(aura.getParticleId(), getSignatureChance(aura))
                );
            }

            // Runs for inactive auras too, so their items are tinted even without particles. Tint
            // index 0 takes the primary color, 1 takes the accent color, and any other index
            // returns opaque white.
            ColorProviderRegistry.ITEM.register((stack, tintIndex) -> switch (tintIndex) {
                case 0 -> class_5253.class_5254.method_57174(aura.getPrimaryColor());
                case 1 -> class_5253.class_5254.method_57174(aura.getAccentColor());
                default -> 0xFFFFFFFF;
            }, RalrovioItems.getAura(aura));
        }
    }

    /**
     * Chance handed to the Snowstorm particle for each aura. Any aura not listed here gets 0.0.
     */
    private static double getSignatureChance(RalrovioAura aura) {
        return switch (aura) {
            case EMBER -> 0.028D;
            case TIDAL -> 0.028D;
            case ASTRAL -> 0.018D;
            case SHINY -> 0.060D;
            case PHANTOM -> 0.025D;
            case ARCANE -> 0.018D;
            case STORM -> 0.045D;
            case CHERRY -> 0.015D;
            case ENDER_GLYPH -> 0.022D;
            case VOID -> 0.025D;
            case AURORA -> 0.016D;
            case FIREFLY -> 0.012D;
            default -> 0.0D;
        };
    }

    private static ParticleData snowstorm(String id, double chance) {
        // Particles are keyed under the "ralrovio" namespace and attached to the model's root
        // locator.
        return new ParticleData.SnowstormParticle(class_2960.method_60655("ralrovio", id), chance, 1, ROOT_LOCATOR);
    }
}
