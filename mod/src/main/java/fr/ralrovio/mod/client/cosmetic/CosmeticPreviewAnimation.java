/*
 * Lists the preview animations a cosmetic can be shown with, each giving a label from a
 * translation key ending in its id, such as "...animation.walk". IDLE is always offered; WALK and
 * FLY only when the cosmetic reports a movement or flight animation, so a null cosmetic gets IDLE
 * alone. available keeps declaration order.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2561;

public enum CosmeticPreviewAnimation {
    IDLE("idle"),
    WALK("walk"),
    FLY("fly");

    private final String id;

    CosmeticPreviewAnimation(final String id) {
        this.id = id;
    }

    public class_2561 label() {
        return class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.animation." + id);
    }

    public boolean availableFor(final PlayerCosmetic cosmetic) {
        return switch (this) {
            case IDLE -> true;
            case WALK -> cosmetic != null && cosmetic.hasMovementAnimation();
            case FLY -> cosmetic != null && cosmetic.hasFlightAnimation();
        };
    }

    public static List<CosmeticPreviewAnimation> available(final PlayerCosmetic cosmetic) {
        return Arrays.stream(values())
            .filter(animation -> animation.availableFor(cosmetic))
            .toList();
    }
}
