/*
 * Client page of a navigation hub with two tabs: a worlds tab holding four world slots and three
 * resource panels, and a zones tab holding nine zone buttons in a three-column grid. Server state
 * arrives through accept and is kept in a static field shared by every instance. Each render asks
 * for fresh state, throttled to once per 5 seconds. Rendering, mouseClicked and tooltip hit-test
 * the same rectangles and look up the same destination ids in the state's enabledDestinations and
 * lores. Clicking an enabled destination plays a sound, passes null to method_1507 and sends that
 * id.
 */
package fr.ralrovio.mod.client.navigation;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.NavigationActionPayload;
import fr.ralrovio.mod.common.packet.server.NavigationStatePayload;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class NavigationHubPage {
    /**
     * Parallel arrays by index, and state.activeGuilds() is read with the same index. Entries 0
     * and 1 get a blue label and entries 2 and 3 a yellow one.
     */
    private static final String[] WORLDS = {"lune", "ultra_lune", "soleil", "ultra_soleil"};
    private static final String[] WORLD_NAMES = {"Lune", "Ultra-Lune", "Soleil", "Ultra-Soleil"};
    private static final int[] WORLD_ICON_MODEL_DATA = {119, 121, 120, 122};
    /**
     * Parallel arrays: RESOURCES holds the ids that are sent and looked up, and RESOURCE_ART holds
     * the texture name part.
     */
    private static final String[] RESOURCES = {"classique", "nether", "end"};
    private static final String[] RESOURCE_ART = {"ressource", "nether", "end"};
    /**
     * Laid out row by row in three columns, so index i sits in column i % 3 and row i / 3.
     */
    private static final String[] ZONES = {"centrepkm", "pokeshop", "safari", "arenes", "ligue", "tour",
        "ranked", "evs", "iles"};
    /**
     * Static, so the last received state outlives any page instance until clear is called.
     */
    private static NavigationStatePayload state;
    /**
     * Time in milliseconds of the last request sent. A value of 0 lets the first request go out at
     * once.
     */
    private static long lastRequest;
    /**
     * 0 is the worlds tab and 1 is the zones tab.
     */
    private int selectedTab;

    public static void accept(NavigationStatePayload payload) {
        state = payload;
    }

    /**
     * Also resets the throttle, so the next open or render requests state straight away.
     */
    public static void clear() {
        state = null;
        lastRequest = 0L;
    }

    public void open() {
        request();
    }

    public int selectedTab() {
        return selectedTab;
    }

    public void selectTab(int tab) {
        // Any value other than 1, including negative ones, falls back to tab 0.
        selectedTab = tab == 1 ? 1 : 0;
        TrainerGuiSounds.play("navigation.top");
    }

    public class_2561 tabLabel(int tab) {
        return text(tab == 0 ? "title" : "zones");
    }

    /**
     * Throttles requests to one per 5 seconds. With lastRequest = 10_000, a call at 14_999 does
     * nothing and a call at 15_000 sends. If sending is not possible, lastRequest is left
     * unchanged, so the next frame tries again.
     */
    private static void request() {
        long now = System.currentTimeMillis();
        if (now - lastRequest >= 5_000L && ClientPlayNetworking.canSend(NavigationActionPayload.ID)) {
            lastRequest = now;
            // Carries an empty id and false, unlike travel, which sends a destination id.
            ClientPlayNetworking.send(new NavigationActionPayload("", false));
        }
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        request();
        if (selectedTab == 1) {
            renderZones(context, mouseX, mouseY);
        } else {
            renderWorlds(context, mouseX, mouseY);
        }
    }

    private void renderWorlds(class_332 context, int mouseX, int mouseY) {
        art(context, "navigation/navigation_background.png", 88, 51, 614, 362, 1228, 724);

        sectionHeading(context, "construction", 96);
        sectionHeading(context, "resources", 404);
        int recommended = recommended();
        for (int i = 0; i < WORLDS.length; i++) {
            int x = 96;
            // Slots are 80 high and 84 apart, which leaves a 4-pixel gap. mouseClicked and tooltip
            // repeat this exact rectangle.
            int y = 78 + i * 84;
            boolean hover = inside(mouseX, mouseY, x, y, 296, 80);
            // Hover takes priority, so the recommended slot shows the hover art rather than the
            // green art while the cursor is over it.
            String variant = hover ? "_hover" : (i == recommended ? "_green" : "");
            boolean outlined = !variant.isEmpty();
            // Both outlined variants are drawn 2 pixels larger on each side (300x84 instead of
            // 296x80) from a larger texture (600x167 instead of 592x159).
            art(context, "navigation/navigation_slot" + variant + ".png", x - (outlined ? 2 : 0), y - (outlined ? 2 : 0),
                outlined ? 300 : 296, outlined ? 84 : 80, outlined ? 600 : 592, outlined ? 167 : 159);

            class_1799 icon = new class_1799(class_1802.field_8407);
            icon.method_57379(class_9334.field_49637, new class_9280(WORLD_ICON_MODEL_DATA[i]));
            context.method_51448().method_22903();
            context.method_51448().method_46416(x + 20, y + 16, 0.0F);
            context.method_51448().method_22905(1.8F, 1.8F, 1.0F);
            context.method_51427(icon, 0, 0);
            context.method_51448().method_22909();
            label(context, class_2561.method_43470(WORLD_NAMES[i]), x + 56, y + 23, i < 2 ? 0xFF28CCE1 : 0xFFFFC834, 1.8F);
            // Without state the count is -1, which is shown as a dash.
            int count = state == null ? -1 : state.activeGuilds().get(i);
            class_2561 countText = class_2561.method_43470(count < 0 ? "—" : Integer.toString(count));
            // The count box is at least 76 wide, otherwise the text width times 1.5 plus 30. Text
            // 40 wide gives 90. The box is right-aligned at x + 286.
            int countWidth = Math.max(76, Math.round(class_310.method_1551().field_1772.method_27525(countText) * 1.5F) + 30);
            int countX = x + 286 - countWidth;
            art(context, "navigation/navigation_slot_player.png", countX, y + 58, countWidth, 19, 107, 37);
            art(context, "navigation/navigation_icon_player.png", countX + 7, y + 62, 10, 11, 13, 15);
            // The text area starts 22 pixels into the box, after the player icon, and spans the
            // box width minus 28.
            centeredIn(context, countText, countX + 22, y + 58, countWidth - 28, 19, -1, 1.5F);
            if (i == recommended) {
                art(context, "navigation/navigation_slot_tag_green.png", x + 198, y - 2, 100, 19, 142, 37);
                centeredIn(context, text("recommended"), x + 204, y - 2, 88, 19, 0xFF153B0A, 1.4F);
            }
            // Drawn after everything else in the slot, so the dark overlay also covers the icon,
            // count and tag.
            disabled(context, WORLDS[i], x, y, 296, 80);
        }

        art(context, "navigation/navigation_timer.png", 404, 76, 296, 31, 592, 61);
        centeredIn(context, resetText(), 412, 76, 280, 31, 0xFFEDE9CB, 1.2F);

        for (int i = 0; i < RESOURCES.length; i++) {
            // Panels are 93 wide and 97 apart, starting at x = 409.
            int x = 409 + i * 97;
            int y = 116;
            boolean hover = inside(mouseX, mouseY, x, y, 93, 288);
            art(context, "navigation/navigation_" + RESOURCE_ART[i] + (hover ? "_hover" : "") + ".png",
                x - (hover ? 2 : 0), y - (hover ? 2 : 0), hover ? 97 : 93, hover ? 292 : 288,
                hover ? 193 : 185, hover ? 584 : 576);
            disabled(context, RESOURCES[i], x, y, 93, 288);
        }
    }

    private void renderZones(class_332 context, int mouseX, int mouseY) {
        label(context, text("zones"), 100, 58, -1, 1.4F);
        label(context, text("zones_hint"), 160, 61, 0xFF999999, 0.95F);
        art(context, "navigation/navigation_zones_background.png", 88, 79, 614, 334, 1228, 668);
        for (int i = 0; i < ZONES.length; i++) {
            // For example, i = 4 gives column 1 and row 1, so x = 108 + 196 = 304 and y = 92 + 105
            // = 197.
            int x = 108 + (i % 3) * 196;
            int y = 92 + (i / 3) * 105;
            boolean hover = inside(mouseX, mouseY, x, y, 180, 97);
            // The texture for "evs" uses the prefix "buton_", unlike every other zone.
            String prefix = "evs".equals(ZONES[i]) ? "buton_" : "button_";
            art(context, "navigation_zones/" + prefix + ZONES[i] + (hover ? "_hover" : "") + ".png",
                x - (hover ? 2 : 0), y - (hover ? 2 : 0), hover ? 184 : 180, hover ? 101 : 97,
                hover ? 368 : 360, hover ? 202 : 194);
            disabled(context, ZONES[i], x, y, 180, 97);
        }
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only buttons 0 and 1 are handled. Button 1 matters only for world slots, where it sets
        // lastPosition to true.
        if (button != 0 && button != 1) {
            return false;
        }
        if (selectedTab == 1) {
            for (int i = 0; i < ZONES.length; i++) {
                if (inside(mouseX, mouseY, 108 + (i % 3) * 196, 92 + (i / 3) * 105, 180, 97)) {
                    // Returns true for any hit, even a disabled or unsendable one, because travel
                    // always returns true.
                    return travel(ZONES[i], false);
                }
            }
            return false;
        }
        for (int i = 0; i < WORLDS.length; i++) {
            if (inside(mouseX, mouseY, 96, 78 + i * 84, 296, 80)) {
                return travel(WORLDS[i], button == 1);
            }
        }
        for (int i = 0; i < RESOURCES.length; i++) {
            if (inside(mouseX, mouseY, 409 + i * 97, 116, 93, 288)) {
                return travel(RESOURCES[i], false);
            }
        }
        return false;
    }

    /**
     * Returns the server-provided lore for the hovered destination. It returns an empty list when
     * there is no state, no hit, or no entry for that id.
     */
    public List<class_2561> tooltip(int mouseX, int mouseY) {
        if (state == null) {
            return List.of();
        }
        if (selectedTab == 0) {
            for (int i = 0; i < WORLDS.length; i++) {
                if (inside(mouseX, mouseY, 96, 78 + i * 84, 296, 80)) {
                    return state.lores().getOrDefault(WORLDS[i], List.of());
                }
            }
            for (int i = 0; i < RESOURCES.length; i++) {
                if (inside(mouseX, mouseY, 409 + i * 97, 116, 93, 288)) {
                    return state.lores().getOrDefault(RESOURCES[i], List.of());
                }
            }
        } else {
            for (int i = 0; i < ZONES.length; i++) {
                if (inside(mouseX, mouseY, 108 + (i % 3) * 196, 92 + (i / 3) * 105, 180, 97)) {
                    return state.lores().getOrDefault(ZONES[i], List.of());
                }
            }
        }
        return List.of();
    }

    /**
     * Always returns true, so the click counts as handled. The sound, the method_1507 call and the
     * send happen only when the id is enabled and sending is possible.
     */
    private static boolean travel(String id, boolean lastPosition) {
        if (enabled(id) && ClientPlayNetworking.canSend(NavigationActionPayload.ID)) {
            TrainerGuiSounds.play("navigation.side");
            class_310.method_1551().method_1507(null);
            ClientPlayNetworking.send(new NavigationActionPayload(id, lastPosition));
        }
        return true;
    }

    /**
     * False for every id until the first state arrives, so all destinations start dimmed and
     * unclickable.
     */
    private static boolean enabled(String id) {
        return state != null && state.enabledDestinations().contains(id);
    }

    private static void disabled(class_332 context, String id, int x, int y, int width, int height) {
        if (!enabled(id)) {
            context.method_25294(x, y, x + width, y + height, 0x88000000);
        }
    }

    /**
     * True only when updatedAt falls on the same UTC calendar day as now. State stamped at 23:59
     * UTC becomes stale one minute later.
     */
    private static boolean fresh() {
        return state != null && state.updatedAt() > 0L
            && Instant.ofEpochMilli(state.updatedAt()).atZone(ZoneOffset.UTC).toLocalDate()
            .equals(Instant.now().atZone(ZoneOffset.UTC).toLocalDate());
    }

    /**
     * Picks the enabled world with the smallest non-negative guild count. Ties keep the lower
     * index because the comparison is strict. For example, counts [3, 1, 1, 5] with all worlds
     * enabled give index 1. Returns -1 when the state is not fresh or no world qualifies.
     */
    private static int recommended() {
        if (!fresh()) {
            return -1;
        }
        int result = -1;
        for (int i = 0; i < WORLDS.length; i++) {
            int count = state.activeGuilds().get(i);
            if (count >= 0 && enabled(WORLDS[i]) && (result < 0 || count < state.activeGuilds().get(result))) {
                result = i;
            }
        }
        return result;
    }

    private static class_2561 resetText() {
        if (state == null || state.resourceResetAt() <= 0L) {
            return text("reset_unknown");
        }
        // Remaining whole seconds, floored at 0, so a reset time in the past shows the pending
        // text. For example, 90_061 seconds becomes 1 day, 1 hour, 1 minute, 1 second.
        long seconds = Math.max(0L, (state.resourceResetAt() - System.currentTimeMillis()) / 1000L);
        if (seconds == 0L) {
            return text("reset_pending");
        }
        return text("reset_in", seconds / 86400L, seconds / 3600L % 24L, seconds / 60L % 60L, seconds % 60L);
    }

    private static class_2561 text(String key, Object... args) {
        return class_2561.method_43469("screen.ralrovio.navigation." + key, args);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open rectangle: the right and bottom edges are excluded, so x + w is already
        // outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Draws the whole tw by th texture stretched into the w by h rectangle.
     */
    private static void art(class_332 context, String path, int x, int y, int w, int h, int tw, int th) {
        context.method_25293(RalrovioCommon.getIdentifier("textures/gui/trainer/" + path),
            x, y, w, h, 0.0F, 0.0F, tw, th, tw, th);
    }

    /**
     * Moves to x,y before scaling, so x,y stays the unscaled top-left corner and only the glyphs
     * are scaled.
     */
    private static void label(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(class_310.method_1551().field_1772, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private static void sectionHeading(class_332 context, String title, int x) {
        label(context, text(title), x, 58, -1, 1.4F);
    }

    private static void centeredIn(class_332 context, class_2561 text, int x, int y,
                                   int width, int height, int color, float scale) {
        class_327 renderer = class_310.method_1551().field_1772;
        // Shrinks the scale so the text fits the width. Width 88 with text 80 wide at scale 1.4
        // gives min(1.4, 1.1) = 1.1. Math.max(1, …) avoids dividing by zero for empty text.
        // Vertical centring uses field_2000 times the scale as the text height.
        scale = Math.min(scale, width / (float) Math.max(1, renderer.method_27525(text)));
        int i = x + Math.round((width - renderer.method_27525(text) * scale) / 2.0F);
        label(context, text, i, y + Math.round((height - renderer.field_2000 * scale) / 2.0F), color, scale);
    }
}
