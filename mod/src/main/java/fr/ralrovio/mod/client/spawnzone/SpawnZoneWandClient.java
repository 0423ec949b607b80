/*
 * Drives the client side of a spawn-zone wand item while the local player holds it in either hand.
 * initialize registers three Fabric callbacks: an end-of-tick handler that sends "refresh" editor
 * payloads to the server, a HUD callback that draws an info card with a row of mouse actions, and
 * an after-entities world callback that outlines zone cuboids. Only tick touches wasHolding and
 * refreshTicks. The renderers read zones, the selection, the first corner, the dimension and
 * authorization from SpawnZoneClientState. isHoldingWand gates all three paths.
 */
package fr.ralrovio.mod.client.spawnzone;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.packet.client.SpawnZoneEditorActionPayload;
import fr.ralrovio.mod.common.spawnzone.SpawnZone;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneCuboid;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;

public final class SpawnZoneWandClient {
    /**
     * Squared cutoff of 512 blocks, compared against each cuboid's squared distance to the camera,
     * so no square root is taken per box.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 512 * 512;
    private static final class_2960 HUD_CARD =
            RalrovioCommon.getIdentifier("textures/gui/trainer/talents/category/talent_category_talent.png");
    private static final class_2960 LEFT_CLICK_ICON =
            RalrovioCommon.getIdentifier("textures/gui/player_shop/controls/left_click.png");
    private static final class_2960 RIGHT_CLICK_ICON =
            RalrovioCommon.getIdentifier("textures/gui/player_shop/controls/right_click.png");
    private static final int HUD_WIDTH = 204;
    private static final int HUD_CARD_HEIGHT = 38;
    /**
     * Pixel size of the card texture; the whole 573x108 image is scaled down into the 204x38 card.
     */
    private static final int HUD_SOURCE_WIDTH = 573;
    private static final int HUD_SOURCE_HEIGHT = 108;
    /**
     * Keeps the bottom of the whole HUD block 72 pixels above the bottom screen edge.
     */
    private static final int HUD_BOTTOM_SAFE_OFFSET = 72;
    private static final int ACTION_ROW_HEIGHT = 16;
    private static final int ACTION_GAP = 8;
    private static final float ACTION_LABEL_SCALE = 0.68f;
    private static final float TITLE_SCALE = 0.82f;
    private static final float DETAIL_SCALE = 0.68f;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int MUTED_COLOR = 0xFFFFFFFF;
    private static final int GOLD_COLOR = 0xFFFFFFFF;
    private static final int ERROR_COLOR = 0xFFFFFFFF;
    /**
     * wasHolding records whether the wand was held on the previous tick, so the first held tick
     * sends an immediate refresh. refreshTicks counts held ticks since the last request.
     */
    private static boolean wasHolding;
    private static int refreshTicks;

    private SpawnZoneWandClient() {
    }

    /**
     * Call once during client setup; a second call would register each callback again, doubling
     * refresh requests and drawing.
     */
    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(SpawnZoneWandClient::tick);
        HudRenderCallback.EVENT.register((context, tickCounter) -> renderHud(context));
        WorldRenderEvents.AFTER_ENTITIES.register(SpawnZoneWandClient::renderWorld);
    }

    /**
     * Returns false for a null client or a missing client.field_1724, so it is usable before a
     * world is joined. Otherwise it is true when either hand's stack matches the wand item.
     */
    public static boolean isHoldingWand(class_310 client) {
        if (client == null || client.field_1724 == null) return false;
        class_1799 mainHand = client.field_1724.method_6047();
        class_1799 offHand = client.field_1724.method_6079();
        return mainHand.method_31574(RalrovioItems.SPAWN_ZONE_WAND)
                || offHand.method_31574(RalrovioItems.SPAWN_ZONE_WAND);
    }

    private static void tick(class_310 client) {
        boolean holding = isHoldingWand(client);
        if (!holding) {
            wasHolding = false;
            refreshTicks = 0;
            return;
        }
        // While client.field_1755 is set, no refresh is sent and the counter stays frozen.
        // wasHolding is still set, so clearing it later is not treated as a first pickup.
        if (client.field_1755 != null) {
            wasHolding = true;
            return;
        }
        // Request fresh zone data when the wand is first held, then every 100 ticks while held.
        if (!wasHolding || ++refreshTicks >= 100) {
            // The short-circuit skips the increment on the first held tick. After a reset to 0,
            // the counter reaches 100 on the 100th following held tick.
            send(new SpawnZoneEditorActionPayload("refresh"));
            wasHolding = true;
            refreshTicks = 0;
        }
    }

    private static void send(SpawnZoneEditorActionPayload payload) {
        // Skips sending silently when canSend reports that the channel is unavailable, instead of
        // letting the send fail.
        if (ClientPlayNetworking.canSend(SpawnZoneEditorActionPayload.ID)) ClientPlayNetworking.send(payload);
    }

    private static void renderHud(class_332 context) {
        class_310 client = class_310.method_1551();
        // Draws nothing without the wand, when client.field_1690.field_1842 is true, or when
        // client.field_1755 is set.
        if (!isHoldingWand(client) || client.field_1690.field_1842 || client.field_1755 != null) return;
        class_327 renderer = client.field_1772;
        int centerX = context.method_51421() / 2;
        boolean authorized = SpawnZoneClientState.authorized();
        // The action row (16 pixels plus a 2-pixel gap) is drawn only for authorized players, so
        // it is counted only then and the block stays bottom-anchored.
        int totalHeight = HUD_CARD_HEIGHT + (authorized ? ACTION_ROW_HEIGHT + 2 : 0);
        // Example: on a 240-pixel-tall screen with authorization, totalHeight is 56 and cardY =
        // 240 - 72 - 56 = 112. The Math.max keeps the card at least 8 pixels from the top on very
        // short screens.
        int cardY = Math.max(8, context.method_51443() - HUD_BOTTOM_SAFE_OFFSET - totalHeight);
        int cardX = centerX - HUD_WIDTH / 2;
        context.method_25293(HUD_CARD, cardX, cardY, HUD_WIDTH, HUD_CARD_HEIGHT,
                0, 0, HUD_SOURCE_WIDTH, HUD_SOURCE_HEIGHT, HUD_SOURCE_WIDTH, HUD_SOURCE_HEIGHT);
        // Shows the main-hand stack when it is the wand, otherwise the off-hand stack. The
        // isHoldingWand check above ensures one of them matches.
        class_1799 wand = client.field_1724.method_6047().method_31574(RalrovioItems.SPAWN_ZONE_WAND)
                ? client.field_1724.method_6047() : client.field_1724.method_6079();
        context.method_51427(wand, cardX + 8, cardY + 6);
        if (!authorized) {
            drawCardText(context, renderer, cardX, cardY,
                    class_2561.method_43471("item.ralrovio.spawn_zone_wand"),
                    class_2561.method_43471("hud.ralrovio.spawn_zone.op_only_short"), ERROR_COLOR);
            return;
        }

        SpawnZone selected = SpawnZoneClientState.selectedZone();
        class_2338 first = SpawnZoneClientState.firstPosition();
        class_2561 title = selected == null
                ? class_2561.method_43471("item.ralrovio.spawn_zone_wand")
                : class_2561.method_43470(selected.getName());
        class_2561 detail;
        int detailColor;
        // The detail line follows a fixed priority: a pending first corner wins, then a creation
        // hint when nothing is selected, then the selected zone's natural-spawn setting.
        if (first != null) {
            detail = class_2561.method_43469("hud.ralrovio.spawn_zone.corner_one", first.method_10263(), first.method_10264(), first.method_10260());
            detailColor = GOLD_COLOR;
        } else if (selected == null) {
            detail = class_2561.method_43471("hud.ralrovio.spawn_zone.create_hint");
            detailColor = MUTED_COLOR;
        } else if (selected.isSuppressNaturalSpawns()) {
            detail = class_2561.method_43471("hud.ralrovio.spawn_zone.natural_blocked");
            detailColor = ERROR_COLOR;
        } else {
            detail = class_2561.method_43471("hud.ralrovio.spawn_zone.natural_allowed");
            detailColor = MUTED_COLOR;
        }
        drawCardText(context, renderer, cardX, cardY, title, detail, detailColor);
        drawActions(context, renderer, centerX, cardY + HUD_CARD_HEIGHT + 2, List.of(
                WandHudAction.mouse(LEFT_CLICK_ICON, class_2561.method_43471("hud.ralrovio.spawn_zone.action.pos1")),
                WandHudAction.mouse(RIGHT_CLICK_ICON, class_2561.method_43471("hud.ralrovio.spawn_zone.action.pos2"))
        ));
    }

    private static void drawCardText(class_332 context, class_327 renderer, int cardX, int cardY,
                                     class_2561 title, class_2561 detail, int detailColor) {
        // The title starts right of the item icon drawn at cardX + 8 and is left-aligned. The
        // detail line spans nearly the whole card and is centered.
        int textX = cardX + 30;
        int textRight = cardX + HUD_WIDTH - 8;
        class_2561 trimmedTitle = trimScaled(renderer, title, textRight - textX, TITLE_SCALE);
        drawScaledText(context, renderer, trimmedTitle, textX, cardY + 7, TITLE_COLOR, TITLE_SCALE, false);
        // HUD_WIDTH - 18 leaves about 9 pixels of margin on each side of the centered detail.
        class_2561 trimmedDetail = trimScaled(renderer, detail, HUD_WIDTH - 18, DETAIL_SCALE);
        int detailWidth = scaledWidth(renderer, trimmedDetail, DETAIL_SCALE);
        drawScaledText(context, renderer, trimmedDetail, cardX + (HUD_WIDTH - detailWidth) / 2, cardY + 29,
                detailColor, DETAIL_SCALE, false);
    }

    private static void drawActions(class_332 context, class_327 renderer, int centerX, int y,
                                    List<WandHudAction> actions) {
        int contentWidth = actions.stream().mapToInt(action -> actionWidth(renderer, action)).sum();
        int gap = ACTION_GAP;
        // When the labels plus the default gaps are wider than the card, the leftover width is
        // split evenly between the gaps, but never below 2 pixels. If the labels alone exceed
        // HUD_WIDTH, the row still overflows.
        if (actions.size() > 1 && contentWidth + gap * (actions.size() - 1) > HUD_WIDTH) {
            gap = Math.max(2, (HUD_WIDTH - contentWidth) / (actions.size() - 1));
        }
        int totalWidth = contentWidth + gap * Math.max(0, actions.size() - 1);
        int x = centerX - totalWidth / 2;
        for (WandHudAction action : actions) {
            int controlWidth = drawControl(context, renderer, action, x, y);
            drawScaledText(context, renderer, action.label(), x + controlWidth + 3, y + 5, TITLE_COLOR, ACTION_LABEL_SCALE, true);
            // Advances by actionWidth, whose 15-pixel control slot matches the 12-pixel icon plus
            // the 3-pixel label offset used just above.
            x += actionWidth(renderer, action) + gap;
        }
    }

    private static int actionWidth(class_327 renderer, WandHudAction action) {
        // 15 is the 12-pixel width returned by drawControl plus the 3-pixel gap before the label;
        // changing either one means changing this too.
        int controlWidth = 15;
        return controlWidth + scaledWidth(renderer, action.label(), ACTION_LABEL_SCALE);
    }

    private static int drawControl(class_332 context, class_327 renderer, WandHudAction action, int x, int y) {
        context.method_25293(action.icon(), x, y + 1, 12, 14, 0, 0, 12, 14, 12, 14);
        return 12;
    }

    private static void drawScaledText(class_332 context, class_327 renderer, class_2561 text,
                                       int x, int y, int color, float scale, boolean shadow) {
        // The push and pop wrap the translate and scale so the scaling does not leak into later
        // HUD drawing. Text is drawn at the origin after translating, so the scale shrinks the
        // glyphs but not the position.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1);
        context.method_51439(renderer, text, 0, 0, color, shadow);
        context.method_51448().method_22909();
    }

    private static int scaledWidth(class_327 renderer, class_2561 text, float scale) {
        // Multiplies the unscaled font width by the scale and rounds; a 100-pixel label at 0.68
        // reports 68.
        return Math.round(renderer.method_27525(text) * scale);
    }

    private static class_2561 trim(class_327 renderer, class_2561 text, int width) {
        // Text that fits is returned unchanged with its styling. Otherwise the plain string is cut
        // to the width minus the ellipsis width (at least 1) and rebuilt as a literal, so the
        // result carries no original style.
        if (renderer.method_27525(text) <= width) return text;
        String ellipsis = "\u2026";
        return class_2561.method_43470(renderer.method_27523(text.getString(), Math.max(1, width - renderer.method_1727(ellipsis))) + ellipsis);
    }

    private static class_2561 trimScaled(class_327 renderer, class_2561 text, int width, float scale) {
        // Text is measured before scaling, so the on-screen budget is converted to unscaled
        // pixels. The title gets 166 pixels at 0.82, which gives floor(202.4) = 202.
        int unscaledWidth = Math.max(1, (int) Math.floor(width / scale));
        return trim(renderer, text, unscaledWidth);
    }

    private static void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // Outlines are drawn only for authorized wand holders, and only when the context provides
        // a matrix stack and consumers and client.field_1687 is present.
        if (!isHoldingWand(client) || !SpawnZoneClientState.authorized()
                || context.matrixStack() == null || context.consumers() == null || client.field_1687 == null) return;
        // Zones are matched against the string form of the current dimension's identifier, so
        // zones belonging to other dimensions are skipped.
        String dimension = client.field_1687.method_27983().method_29177().toString();
        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        class_4588 lines = consumers.getBuffer(class_1921.method_23594());
        class_243 camera = context.camera().method_19326();
        for (SpawnZone zone : SpawnZoneClientState.zones()) {
            if (zone == null || !dimension.equals(zone.getDimension())) continue;
            boolean selected = zone.getId().equals(SpawnZoneClientState.selectedZoneId());
            float[] color = parseColor(zone.getColor());
            // Unselected zones are drawn at 55% alpha so the selected zone stands out.
            float lineAlpha = selected ? 1.0f : 0.55f;
            for (SpawnZoneCuboid cuboid : zone.getCuboids()) {
                if (cuboid == null || cuboid.toBox().method_49271(camera) > MAX_RENDER_DISTANCE_SQ) continue;
                // Boxes are shifted by the negative camera position to match the camera-relative
                // matrices. A slight expansion pushes the lines just outside the block faces, and
                // the pending box uses a larger 0.004 so it draws over a matching zone outline.
                class_238 box = cuboid.toBox().method_989(-camera.field_1352, -camera.field_1351, -camera.field_1350).method_1014(0.002);
                class_761.method_22982(matrices, lines, box, color[0], color[1], color[2], lineAlpha);
            }
        }
        class_2338 first = SpawnZoneClientState.firstPosition();
        // The preview spans from the stored first corner to the targeted block. It is drawn only
        // when that corner belongs to this dimension and client.field_1765 is a block hit.
        if (first != null && dimension.equals(SpawnZoneClientState.dimension())
                && client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332) {
            SpawnZoneCuboid pending = new SpawnZoneCuboid(first, hit.method_17777());
            class_238 box = pending.toBox().method_989(-camera.field_1352, -camera.field_1351, -camera.field_1350).method_1014(0.004);
            class_761.method_22982(matrices, lines, box, 1f, 0.82f, 0.20f, 1f);
        }
    }

    private static float[] parseColor(String color) {
        // Accepts hex with or without a leading #, in any case: "#FF8000" gives red 1.0, green
        // about 0.50 and blue 0.0. Only the low 24 bits are read, so a leading alpha byte is
        // ignored. Null, empty or non-hex input falls back to a fixed light blue.
        String value = color == null ? "" : color.trim().toUpperCase(Locale.ROOT);
        try {
            int rgb = (int) Long.parseLong(value.startsWith("#") ? value.substring(1) : value, 16);
            return new float[]{((rgb >> 16) & 0xFF) / 255.0f, ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f};
        } catch (NumberFormatException ignored) {
            return new float[]{0.27f, 0.84f, 1.0f};
        }
    }

    /**
     * Pairs an icon texture with a label for one entry in the action row; mouse is a plain factory
     * for it.
     */
    private record WandHudAction(class_2960 icon, class_2561 label) {
        private static WandHudAction mouse(class_2960 icon, class_2561 label) {
            return new WandHudAction(icon, label);
        }
    }
}
