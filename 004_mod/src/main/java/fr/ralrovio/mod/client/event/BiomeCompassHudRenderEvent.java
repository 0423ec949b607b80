/*
 * Draws up to three target overlays for the shared client object: a quest NPC target near the top
 * of the screen, and a poketracker target and a biome target stacked just above the hotbar.
 * onRender reads the three active flags and picks a y position for each row. It then hands each
 * row either to a plain centred label or to one of the two arrow renderers. Each arrow renderer
 * works out the horizontal bearing from the player to the target, rotates the arrow texture by it,
 * and prints the name with the rounded distance below. Every position is recomputed from the
 * scaled window size on each call, so no layout state is kept between frames.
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
     * Distance from the bottom of the scaled screen to the base row used by the biome target; with
     * a scaled height of 240 that row starts at y 148.
     */
    private static final int HOTBAR_TOP_OFFSET = 92;
    /**
     * Upward shift applied to the poketracker row when the biome row already takes the base
     * position, so the two rows never overlap.
     */
    private static final int ROW_SPACING = 32;
    private static final int QUEST_NPC_TOP_OFFSET = 52;
    private static final int DIRECTION_ARROW_WIDTH = 14;
    private static final int DIRECTION_ARROW_HEIGHT = 17;
    private static final int TEXT_COLOR = 0xF4EC97;
    private static final int DISTANCE_COLOR = 0xDF6D14;
    private static final int SEARCHING_COLOR = 0xD6D6D6;
    /**
     * Used as one whole 14 by 17 image, drawn with its centre on each row's pivot point so it
     * turns about its middle.
     */
    private static final class_2960 DIRECTION_ARROW_TEXTURE = RalrovioCommon.getIdentifier("textures/gui/hud/direction_arrow.png");

    private final RalrovioClient client;

    public BiomeCompassHudRenderEvent(RalrovioClient client) {
        this.client = client;
    }

    /**
     * Draws nothing when there is no player, when the HUD is hidden, or when none of the three
     * overlays is active. Because of this early exit the arrow helpers can read the player without
     * a null check.
     */
    public void onRender(class_332 drawContext, class_9779 renderTickCounter) {
        class_310 minecraftClient = class_310.method_1551();
        if (minecraftClient.field_1724 == null || minecraftClient.field_1690.field_1842) {
            return;
        }

        boolean biomeActive = client.isBiomeCompassHudActive();
        boolean poketrackerActive = client.isPoketrackerHudActive();
        boolean questNpcActive = client.isQuestNpcHudActive();
        if (!biomeActive && !poketrackerActive && !questNpcActive) {
            return;
        }

        class_327 textRenderer = minecraftClient.field_1772;
        // Horizontal centre of the scaled window; every row, arrow and label is centred on it.
        int centerX = minecraftClient.method_22683().method_4486() / 2;
        if (questNpcActive) {
            if (client.isQuestNpcHudDirectional()) {
                renderDirectionalTarget(
                        drawContext,
                        minecraftClient,
                        textRenderer,
                        centerX,
                        QUEST_NPC_TOP_OFFSET,
                        client.getQuestNpcHudLabel(),
                        client.getQuestNpcHudTargetX(),
                        client.getQuestNpcHudTargetZ()
                );
            } else {
                // Without a direction only the label is drawn, at a fixed y of 64, with no arrow
                // and no distance.
                drawContext.method_27534(
                        textRenderer,
                        class_2561.method_43470(client.getQuestNpcHudLabel()),
                        centerX,
                        QUEST_NPC_TOP_OFFSET + 12,
                        TEXT_COLOR
                );
            }
        }

        // Base row for the biome target. The poketracker uses it only when the biome overlay is
        // off; otherwise it sits 32 pixels higher, for example 116 instead of 148 at a scaled
        // height of 240.
        int y = minecraftClient.method_22683().method_4502() - HOTBAR_TOP_OFFSET;
        if (poketrackerActive) {
            renderPoketracker(drawContext, minecraftClient, textRenderer, centerX, biomeActive ? y - ROW_SPACING : y);
        }

        if (biomeActive) {
            renderBiomeTarget(
                    drawContext,
                    minecraftClient,
                    textRenderer,
                    centerX,
                    y,
                    client.getBiomeCompassName(),
                    client.getBiomeCompassTargetX(),
                    client.getBiomeCompassTargetY(),
                    client.getBiomeCompassTargetZ()
            );
        }
    }

    private void renderPoketracker(class_332 drawContext, class_310 minecraftClient, class_327 textRenderer,
                                   int centerX, int y) {
        String pokemonName = client.getPoketrackerPokemonName();
        // A null or blank name draws nothing, even when the poketracker overlay is marked active.
        if (pokemonName == null || pokemonName.isBlank()) {
            return;
        }

        // Until the target is found, a translated searching message with the name as its argument
        // replaces both the arrow and the distance.
        if (client.isPoketrackerFound()) {
            renderDirectionalTarget(
                    drawContext,
                    minecraftClient,
                    textRenderer,
                    centerX,
                    y,
                    pokemonName,
                    client.getPoketrackerTargetX(),
                    client.getPoketrackerTargetZ()
            );
        } else {
            class_2561 label = class_2561.method_43469("hud.ralrovio.poketracker.searching", pokemonName);
            drawContext.method_27534(textRenderer, label, centerX, y + 8, SEARCHING_COLOR);
        }
    }

    private void renderDirectionalTarget(class_332 drawContext, class_310 minecraftClient, class_327 textRenderer,
                                         int centerX, int y, String name, int targetX, int targetZ) {
        // Adding .5 aims at the centre of the target block. For example, target block (10, 20)
        // seen from (0.5, 0.5) gives dx 10 and dz 20, so a rounded distance of 22 m. Height is
        // ignored here, so this is a flat distance.
        double dx = targetX + .5 - minecraftClient.field_1724.method_23317();
        double dz = targetZ + .5 - minecraftClient.field_1724.method_23321();
        int distance = Math.max(0, (int) Math.round(Math.sqrt(dx * dx + dz * dz)));
        // Convert the world-space direction into Minecraft's yaw convention, relative to the player's facing
        double targetYaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
        // Wrapped to the range -180..180 so the arrow turns the short way. A target straight ahead
        // gives 0; a target due south (+Z) with the player facing west (yaw 90) gives -90.
        float rotation = class_3532.method_15393((float) (targetYaw - minecraftClient.field_1724.method_36454()));

        // The push and pop pair confines the translate and rotate to the arrow, so the label drawn
        // afterwards stays upright. The pivot is 6 pixels below the row top.
        drawContext.method_51448().method_22903();
        drawContext.method_51448().method_46416(centerX, y + 6, 0.0F);
        drawContext.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotation));
        // Negative half-size offsets put the texture's middle on the pivot: -7 and -8 after
        // integer division.
        drawContext.method_25293(
                DIRECTION_ARROW_TEXTURE,
                -DIRECTION_ARROW_WIDTH / 2,
                -DIRECTION_ARROW_HEIGHT / 2,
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

        // Name and distance each carry their own colour, so the white passed with the label only
        // affects unstyled text.
        class_2561 label = class_2561.method_43470(name + " - ").method_54663(TEXT_COLOR)
                .method_10852(class_2561.method_43470(distance + "m").method_54663(DISTANCE_COLOR));
        drawContext.method_27534(textRenderer, label, centerX, y + 19, 0xFFFFFF);
    }

    private void renderBiomeTarget(class_332 drawContext, class_310 minecraftClient, class_327 textRenderer,
                                   int centerX, int y, String name, int targetX, int targetY, int targetZ) {
        // Same bearing as the directional helper, but the distance also counts the vertical
        // offset. It can therefore exceed the flat distance while the arrow still turns only in
        // the horizontal plane.
        double dx = targetX + .5 - minecraftClient.field_1724.method_23317();
        double dy = targetY + .5 - minecraftClient.field_1724.method_23318();
        double dz = targetZ + .5 - minecraftClient.field_1724.method_23321();
        int distance = Math.max(0, (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz)));
        double targetYaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
        float rotation = class_3532.method_15393((float) (targetYaw - minecraftClient.field_1724.method_36454()));

        drawContext.method_51448().method_22903();
        drawContext.method_51448().method_46416(centerX, y + 6, 0.0F);
        drawContext.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotation));
        drawContext.method_25293(
                DIRECTION_ARROW_TEXTURE,
                -DIRECTION_ARROW_WIDTH / 2,
                -DIRECTION_ARROW_HEIGHT / 2,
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

        // The target's Y level follows the distance in the same colour, for example "<name> - 40m
        // · Y 64".
        class_2561 label = class_2561.method_43470(name + " - ").method_54663(TEXT_COLOR)
                .method_10852(class_2561.method_43470(distance + "m \u00B7 Y " + targetY).method_54663(DISTANCE_COLOR));
        drawContext.method_27534(textRenderer, label, centerX, y + 19, 0xFFFFFF);
    }

}
