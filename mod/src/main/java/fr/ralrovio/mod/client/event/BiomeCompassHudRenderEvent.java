/*
 * Draws up to three HUD rows each frame from state held by the shared RalrovioClient: a quest NPC
 * hint near the top of the screen, and a Poketracker row and a biome compass row stacked above the
 * hotbar. onRender exits early when there is no player, when option field_1842 is set, or when no
 * row is active, and otherwise hands each active row to its own method. The directional rows all
 * follow one recipe. They take the offset from the player to the target block's centre and turn it
 * into a rotation relative to the player's yaw. Then they draw a rotated arrow and a centred label
 * below it with the name and rounded distance.
 */
package fr.ralrovio.mod.client.event;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

public class BiomeCompassHudRenderEvent {
    /**
     * Rows sit this many pixels above the bottom of the scaled window, so the base row is at
     * window height - 92.
     */
    private static final int HOTBAR_TOP_OFFSET = 92;
    /**
     * When both bottom rows are shown, only the Poketracker row moves up by this amount; the biome
     * row keeps the base slot.
     */
    private static final int ROW_SPACING = 32;
    private static final int QUEST_NPC_TOP_OFFSET = 52;
    private static final int QUEST_ARROW_SIZE = 20;
    private static final int DIRECTION_ARROW_WIDTH = 14;
    private static final int DIRECTION_ARROW_HEIGHT = 17;
    private static final int TEXT_COLOR = 0xF4EC97;
    private static final int DISTANCE_COLOR = 0xDF6D14;
    private static final int SEARCHING_COLOR = 0xD6D6D6;
    private static final class_2960 DIRECTION_ARROW_TEXTURE =
            RalrovioCommon.getIdentifier("textures/gui/hud/direction_arrow.png");
    private static final class_2960 QUEST_ARROW_TEXTURE =
            RalrovioCommon.getIdentifier("textures/gui/trainer/tutorial_arrows.png");

    private final RalrovioClient client;

    public BiomeCompassHudRenderEvent(RalrovioClient client) {
        this.client = client;
    }

    public void onRender(class_332 drawContext, class_9779 renderTickCounter) {
        class_310 minecraft = class_310.method_1551();
        // The directional methods read the player's position, so nothing may be drawn while
        // field_1724 is null.
        if (minecraft.field_1724 == null || minecraft.field_1690.field_1842) {
            return;
        }

        boolean biomeActive = this.client.isBiomeCompassHudActive();
        boolean poketrackerActive = this.client.isPoketrackerHudActive();
        boolean questNpcActive = this.client.isQuestNpcHudActive();
        if (!biomeActive && !poketrackerActive && !questNpcActive) {
            return;
        }

        class_327 textRenderer = minecraft.field_1772;
        // Every label and arrow is centred on half the scaled window width.
        int centerX = minecraft.method_22683().method_4486() / 2;
        if (questNpcActive) {
            if (this.client.isQuestNpcHudDirectional()) {
                renderDirectionalTarget(
                        drawContext,
                        minecraft,
                        textRenderer,
                        centerX,
                        QUEST_NPC_TOP_OFFSET,
                        this.client.getQuestNpcHudLabel(),
                        this.client.getQuestNpcHudTargetX(),
                        this.client.getQuestNpcHudTargetZ(),
                        true
                );
            } else {
                // The non-directional quest hint is only centred text at a fixed y of 64, with no
                // arrow or distance.
                drawContext.method_27534(
                        textRenderer,
                        class_2561.method_43470(this.client.getQuestNpcHudLabel()),
                        centerX,
                        64,
                        TEXT_COLOR
                );
            }
        }

        int y = minecraft.method_22683().method_4502() - HOTBAR_TOP_OFFSET;
        if (poketrackerActive) {
            // Example: a scaled height of 240 gives y = 148, so with both rows active the
            // Poketracker row is drawn at 116 and the biome row at 148.
            renderPoketracker(drawContext, minecraft, textRenderer, centerX, biomeActive ? y - ROW_SPACING : y);
        }
        if (biomeActive) {
            renderBiomeTarget(
                    drawContext,
                    minecraft,
                    textRenderer,
                    centerX,
                    y,
                    this.client.getBiomeCompassName(),
                    this.client.getBiomeCompassTargetX(),
                    this.client.getBiomeCompassTargetY(),
                    this.client.getBiomeCompassTargetZ()
            );
        }
    }

    private void renderPoketracker(
            class_332 drawContext,
            class_310 minecraft,
            class_327 textRenderer,
            int centerX,
            int y
    ) {
        String pokemonName = this.client.getPoketrackerPokemonName();
        // A null or blank name means nothing is tracked, and the row is skipped; its slot stays
        // reserved because the biome row's position does not depend on it.
        if (pokemonName == null || pokemonName.isBlank()) {
            return;
        }
        if (this.client.isPoketrackerFound()) {
            renderDirectionalTarget(
                    drawContext,
                    minecraft,
                    textRenderer,
                    centerX,
                    y,
                    pokemonName,
                    this.client.getPoketrackerTargetX(),
                    this.client.getPoketrackerTargetZ(),
                    false
            );
            return;
        }

        // Until the target is found, only a translated "searching" line with the Pokémon name is
        // shown, at y + 8, between where the arrow and the label would be.
        class_2561 label = class_2561.method_43469("hud.ralrovio.poketracker.searching", pokemonName);
        drawContext.method_27534(textRenderer, label, centerX, y + 8, SEARCHING_COLOR);
    }

    private void renderDirectionalTarget(
            class_332 drawContext,
            class_310 minecraft,
            class_327 textRenderer,
            int centerX,
            int y,
            String name,
            int targetX,
            int targetZ,
            boolean questTarget
    ) {
        // Adding 0.5 aims at the block's centre, and only X and Z are used, so the distance is
        // horizontal. Example: target (10, 20) with the player at (4.5, 12.5) gives dx = 6, dz = 8
        // and 10m.
        double dx = targetX + 0.5D - minecraft.field_1724.method_23317();
        double dz = targetZ + 0.5D - minecraft.field_1724.method_23321();
        int horizontalDistance = Math.max(0, (int) Math.round(Math.sqrt((dx * dx) + (dz * dz))));
        // atan2 measures the angle from the +X axis, and subtracting 90 puts it in the yaw
        // convention where 0 faces +Z (dx = 0, dz = 5 gives 90 - 90 = 0). The difference to the
        // player's yaw is the arrow's on-screen rotation, so the arrow points straight up when the
        // target is ahead.
        double targetYaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0D;
        float rotation = class_3532.method_15393((float) (targetYaw - minecraft.field_1724.method_36454()));

        // The push and pop pair keeps the translate and rotate to this arrow only. The arrow is
        // drawn at minus half its size, so it spins around its centre at (centerX, y + 6).
        drawContext.method_51448().method_22903();
        drawContext.method_51448().method_46416(centerX, y + 6, 0.0F);
        drawContext.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotation));
        if (questTarget) {
            // The quest arrow is a 64x64 region at u = 128 of a 256x256 sheet, scaled to 20x20 on
            // screen.
            drawContext.method_25293(
                    QUEST_ARROW_TEXTURE,
                    -10,
                    -10,
                    QUEST_ARROW_SIZE,
                    QUEST_ARROW_SIZE,
                    128.0F,
                    0.0F,
                    64,
                    64,
                    256,
                    256
            );
        } else {
            // The direction arrow uses its whole 14x17 texture at its native size.
            drawContext.method_25293(
                    DIRECTION_ARROW_TEXTURE,
                    -7,
                    -8,
                    DIRECTION_ARROW_WIDTH,
                    DIRECTION_ARROW_HEIGHT,
                    0.0F,
                    0.0F,
                    DIRECTION_ARROW_WIDTH,
                    DIRECTION_ARROW_HEIGHT,
                    DIRECTION_ARROW_WIDTH,
                    DIRECTION_ARROW_HEIGHT
            );
        }
        drawContext.method_51448().method_22909();

        // The name and the distance carry their own colours, so the white passed to the draw call
        // only applies to parts that have no colour of their own.
        class_2561 label = class_2561.method_43470(name + " - ").method_54663(TEXT_COLOR)
                .method_10852(class_2561.method_43470(horizontalDistance + "m").method_54663(DISTANCE_COLOR));
        drawContext.method_27534(textRenderer, label, centerX, y + 19, 0xFFFFFF);
    }

    private void renderBiomeTarget(
            class_332 drawContext,
            class_310 minecraft,
            class_327 textRenderer,
            int centerX,
            int y,
            String name,
            int targetX,
            int targetY,
            int targetZ
    ) {
        // This is the same as renderDirectionalTarget, except the shown distance also includes Y
        // while the arrow still uses X and Z only. Example: dx 2, dy 3, dz 6 gives 7m.
        double dx = targetX + 0.5D - minecraft.field_1724.method_23317();
        double dy = targetY + 0.5D - minecraft.field_1724.method_23318();
        double dz = targetZ + 0.5D - minecraft.field_1724.method_23321();
        int distance = Math.max(0, (int) Math.round(Math.sqrt((dx * dx) + (dy * dy) + (dz * dz))));
        double targetYaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0D;
        float rotation = class_3532.method_15393((float) (targetYaw - minecraft.field_1724.method_36454()));

        drawContext.method_51448().method_22903();
        drawContext.method_51448().method_46416(centerX, y + 6, 0.0F);
        drawContext.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotation));
        drawContext.method_25293(
                DIRECTION_ARROW_TEXTURE,
                -7,
                -8,
                DIRECTION_ARROW_WIDTH,
                DIRECTION_ARROW_HEIGHT,
                0.0F,
                0.0F,
                DIRECTION_ARROW_WIDTH,
                DIRECTION_ARROW_HEIGHT,
                DIRECTION_ARROW_WIDTH,
                DIRECTION_ARROW_HEIGHT
        );
        drawContext.method_51448().method_22909();

        // This produces labels such as "Name - 7m · Y 64", where the Y value is the target's block
        // Y, not the height difference.
        class_2561 label = class_2561.method_43470(name + " - ").method_54663(TEXT_COLOR)
                .method_10852(class_2561.method_43470(distance + "m \u00b7 Y " + targetY).method_54663(DISTANCE_COLOR));
        drawContext.method_27534(textRenderer, label, centerX, y + 19, 0xFFFFFF);
    }
}
