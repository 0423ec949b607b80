/*
 * Draws the settings tab, with a details panel on the left and toggle rows grouped into sections
 * on the right, and turns left clicks into setting changes. render rebuilds the hits list on every
 * frame, and mouseClicked tests clicks against it, so a click acts only on what the last render
 * drew. Rows come from SECTIONS filtered by PlayerSettingsClient.offered. While waitingForServer
 * is true, only a loading line is drawn and no hits exist. selected persists across frames:
 * hovering a row takes over the selection, which falls back to the first shown row when its
 * setting disappears.
 */
package fr.ralrovio.mod.client.settings;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.settings.PlayerSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public final class SettingsHubPage {

    private static final class_2960 DETAILS_PANEL = guild("guild_permissions_backround_rolemembers.png");
    private static final class_2960 LIST_PANEL = guild("guild_permissions_backround_permissions.png");
    private static final class_2960 SLOT = guild("slot_permissions.png");
    private static final class_2960 ON = guild("guild_permissions_on.png");
    private static final class_2960 ON_HOVER = guild("guild_permissions_on_hover.png");
    private static final class_2960 OFF = guild("guild_permissions_off.png");
    private static final class_2960 OFF_HOVER = guild("guild_permissions_off_hover.png");

    private static final int LEFT = 88;
    private static final int TOP = 50;
    private static final int PANELS_Y = 80;
    private static final int PANEL_HEIGHT = 334;
    private static final int DETAILS_X = LEFT;
    private static final int DETAILS_WIDTH = 252;
    /**
     * 88 + 252 + 2 = 342, so the list panel starts two pixels right of the details panel, and
     * slots start at 362.
     */
    private static final int LIST_X = LEFT + DETAILS_WIDTH + 2;
    private static final int LIST_WIDTH = 360;
    private static final int SLOT_X = LIST_X + 20;
    private static final int SLOT_WIDTH = 240;
    private static final int SLOT_HEIGHT = 25;
    /**
     * The button positions are absolute rather than derived from LIST_X: ON covers 610..635 and
     * OFF covers 640..665, right of the slot, which ends at 602.
     */
    private static final int ON_X = 610;
    private static final int OFF_X = ON_X + 30;
    private static final int BUTTON_SIZE = 26;
    /**
     * A 28 px stride against 25 px slots leaves a 3 px gap between rows.
     */
    private static final int ROW_STRIDE = 28;
    private static final int SECTION_HEIGHT = 14;
    private static final int SECTION_GAP = 4;
    /**
     * Details text sits 18 px inside the panel on both sides: x 106, width 216.
     */
    private static final int DETAILS_TEXT_X = DETAILS_X + 18;
    private static final int DETAILS_TEXT_WIDTH = DETAILS_WIDTH - 36;

    private static final int TEXT = 0xFFF4F4F4;
    private static final int MUTED = 0xFFD1D1D1;
    private static final int SELECTED = 0xFFFFEE58;
    private static final int GREEN = 0xFF8AD22A;
    private static final int RED = 0xFFEB1E1E;
    private static final int INFO = 0xFF7BF4FF;

    /**
     * The order here sets the section and row order. A setting missing from every section never
     * gets a row, and renderDetails labels it "display".
     */
    private static final List<Section> SECTIONS = List.of(
            new Section("display", List.of(PlayerSetting.NIGHT_VISION, PlayerSetting.LEGEND_TIMER)),
            new Section("chat", List.of(
                    PlayerSetting.GTS_NOTIFICATIONS, PlayerSetting.WONDER_TRADE_NOTIFICATIONS,
                    PlayerSetting.AUTO_MESSAGES, PlayerSetting.CLEAR_LAG_MESSAGES)),
            new Section("sounds", List.of(PlayerSetting.CLEAR_LAG_SOUND))
    );

    /**
     * Button hits are added at the front and row hits at the end, so mouseClicked tests the state
     * buttons before the row areas.
     */
    private final List<Hit> hits = new ArrayList<>();
    private PlayerSetting selected;

    public void open() {
        PlayerSettingsClient.request();
    }

    public class_2561 tabLabel() {
        return class_2561.method_43471("screen.ralrovio.settings.tab");
    }

    public void render(class_332 graphics, int mouseX, int mouseY) {
        // Clearing first means that after the loading early return, no stale hits stay clickable.
        hits.clear();
        scaled(graphics, class_2561.method_43471("screen.ralrovio.settings.title"), LEFT + 2, TOP + 5, TEXT, 1.38f);
        drawTexture(graphics, DETAILS_PANEL, DETAILS_X, PANELS_Y, DETAILS_WIDTH, PANEL_HEIGHT, 504, 668);
        drawTexture(graphics, LIST_PANEL, LIST_X, PANELS_Y, LIST_WIDTH, PANEL_HEIGHT, 720, 668);
        if (PlayerSettingsClient.waitingForServer()) {
            centered(graphics, class_2561.method_43471("screen.ralrovio.settings.loading"),
                    LIST_X + LIST_WIDTH / 2, PANELS_Y + 163, MUTED);
            return;
        }

        List<PlayerSetting> shown = new ArrayList<>();
        PlayerSetting hovered = null;
        // Example layout: the first header is at y 92 and its rows are at 106 and 134. The next
        // header follows at 134 + 28 + 4 = 166.
        int y = PANELS_Y + 12;
        for (Section section : SECTIONS) {
            List<PlayerSetting> rows = section.settings().stream().filter(PlayerSettingsClient::offered).toList();
            if (rows.isEmpty()) {
                continue;
            }
            graphics.method_51439(renderer(), sectionName(section.id()), SLOT_X + 2, y + 2, MUTED, false);
            y += SECTION_HEIGHT;
            for (PlayerSetting setting : rows) {
                shown.add(setting);
                // The hover area is 240 + 64 = 304 wide, from 362 to 666, so it covers the slot
                // and both state buttons.
                if (inside(mouseX, mouseY, SLOT_X, y, SLOT_WIDTH + 64, BUTTON_SIZE)) {
                    hovered = setting;
                }
                renderRow(graphics, setting, y, mouseX, mouseY);
                y += ROW_STRIDE;
            }
            y += SECTION_GAP;
        }
        if (!PlayerSettingsClient.serverBacked()) {
            // The offline note starts at y 380 and may use up to three lines.
            wrapped(graphics, class_2561.method_43471("screen.ralrovio.settings.offline"),
                    SLOT_X + 2, PANELS_Y + 300, SLOT_WIDTH + 76, MUTED, 3);
        }

        if (hovered != null) {
            selected = hovered;
        }
        // The selection is reset when its setting is no longer shown, for example after a payload
        // stops offering it.
        if (selected == null || !shown.contains(selected)) {
            selected = shown.isEmpty() ? null : shown.getFirst();
        }
        if (selected != null) {
            renderDetails(graphics, selected);
        }
    }

    /**
     * Only button 0 is handled. Any hit consumes the click even when the value is unchanged, and
     * the sound plays only on a real change.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        for (Hit hit : hits) {
            if (inside(mouseX, mouseY, hit.x(), hit.y(), hit.width(), hit.height())) {
                selected = hit.setting();
                // Clicking the state button that is already active just selects the row.
                if (PlayerSettingsClient.isEnabled(hit.setting()) != hit.enabled()) {
                    TrainerGuiSounds.play("shop.select");
                    PlayerSettingsClient.set(hit.setting(), hit.enabled());
                }
                return true;
            }
        }
        return false;
    }

    private void renderRow(class_332 graphics, PlayerSetting setting, int y, int mouseX, int mouseY) {
        boolean on = PlayerSettingsClient.isEnabled(setting);
        boolean active = setting == selected;
        // The 480x49 slot texture is drawn scaled into 240x25.
        drawTexture(graphics, SLOT, SLOT_X, y, SLOT_WIDTH, SLOT_HEIGHT, 480, 49);
        if (active) {
            graphics.method_25294(SLOT_X + 2, y + 2, SLOT_X + SLOT_WIDTH - 2, y + SLOT_HEIGHT - 2, 0x14FFFFFF);
        }
        class_2561 name = fitted(settingName(setting), SLOT_WIDTH - 16);
        graphics.method_51439(renderer(), name, SLOT_X + 8, y + 9, active ? SELECTED : TEXT, false);
        stateButton(graphics, setting, ON_X, y, true, on, mouseX, mouseY);
        stateButton(graphics, setting, OFF_X, y, false, !on, mouseX, mouseY);
        // The row hit stores the opposite of the current value, so clicking the name area flips
        // the setting.
        hits.add(new Hit(SLOT_X, y, SLOT_WIDTH, SLOT_HEIGHT, setting, !on));
    }

    private void stateButton(class_332 graphics, PlayerSetting setting, int x, int y,
                             boolean positive, boolean selectedState, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, BUTTON_SIZE, BUTTON_SIZE);
        class_2960 normal = positive ? ON : OFF;
        class_2960 highlighted = positive ? ON_HOVER : OFF_HOVER;
        // On hover, the button grows by 2 px on each side to 30x30 and uses a 60x60 source instead
        // of 52x52.
        drawTexture(graphics, hover ? highlighted : normal,
                hover ? x - 2 : x, hover ? y - 2 : y,
                hover ? BUTTON_SIZE + 4 : BUTTON_SIZE, hover ? BUTTON_SIZE + 4 : BUTTON_SIZE,
                hover ? 60 : 52, hover ? 60 : 52);
        // The button that does not match the current state is dimmed by an 18x18 overlay inset 4
        // px.
        if (!selectedState) {
            graphics.method_25294(x + 4, y + 4, x + 22, y + 22, 0x66000000);
        }
        hits.addFirst(new Hit(x, y, BUTTON_SIZE, BUTTON_SIZE, setting, positive));
    }

    private void renderDetails(class_332 graphics, PlayerSetting setting) {
        // Finds the first section listing the setting, falling back to "display".
        String section = SECTIONS.stream()
                .filter(candidate -> candidate.settings().contains(setting))
                .map(Section::id).findFirst().orElse("display");
        int y = PANELS_Y + 18;
        graphics.method_51439(renderer(), sectionName(section), DETAILS_TEXT_X, y, MUTED, false);
        y += 16;
        float scale = 1.30f;
        // Wrapping at 216 / 1.3, which rounds to 166, keeps each line within 216 px after the 1.3
        // scale. At most two lines are drawn, 13 px apart.
        List<class_5481> nameLines = renderer().method_1728(settingName(setting), Math.round(DETAILS_TEXT_WIDTH / scale));
        for (int index = 0; index < Math.min(2, nameLines.size()); index++) {
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(DETAILS_TEXT_X, y, 0.0f);
            graphics.method_51448().method_22905(scale, scale, 1.0f);
            graphics.method_51430(renderer(), nameLines.get(index), 0, 0, TEXT, false);
            graphics.method_51448().method_22909();
            y += 13;
        }

        y += 8;
        boolean active = PlayerSettingsClient.isEnabled(setting);
        // The state icon uses the button texture shrunk to 16x16, with the label 22 px to its
        // right.
        drawTexture(graphics, active ? ON : OFF, DETAILS_TEXT_X, y, BUTTON_SIZE - 10, BUTTON_SIZE - 10, 52, 52);
        graphics.method_51439(renderer(), class_2561.method_43471(active
                        ? "screen.ralrovio.settings.enabled" : "screen.ralrovio.settings.disabled"),
                DETAILS_TEXT_X + 22, y + 4, active ? GREEN : RED, false);
        y += 28;
        // The description key is built from the setting id and may use up to 15 lines.
        wrapped(graphics, class_2561.method_43471("screen.ralrovio.settings." + setting.id() + ".desc"),
                DETAILS_TEXT_X, y, DETAILS_TEXT_WIDTH, MUTED, 15);

        class_2561 hint = hint(setting);
        if (hint != null) {
            List<class_5481> lines = renderer().method_1728(hint, DETAILS_TEXT_WIDTH);
            // The hint is anchored to the panel bottom: 80 + 334 - 16 = 398, minus 10 per line.
            // Three lines start at 368.
            int hintY = PANELS_Y + PANEL_HEIGHT - 16 - Math.min(3, lines.size()) * 10;
            for (int index = 0; index < Math.min(3, lines.size()); index++) {
                graphics.method_51430(renderer(), lines.get(index), DETAILS_TEXT_X, hintY + index * 10, INFO, false);
            }
        }
    }

    private static class_2561 hint(PlayerSetting setting) {
        // The switch has no default, so a new PlayerSetting constant must be given a case here or
        // the switch no longer compiles.
        return switch (setting) {
            case NIGHT_VISION -> class_2561.method_43469(
                    "screen.ralrovio.settings.night_vision.hint", RalrovioClient.nightVisionKeyText());
            case CLEAR_LAG_SOUND -> null;
            case GTS_NOTIFICATIONS, WONDER_TRADE_NOTIFICATIONS, AUTO_MESSAGES,
                 LEGEND_TIMER, CLEAR_LAG_MESSAGES -> null;
        };
    }

    private static class_2561 settingName(PlayerSetting setting) {
        return class_2561.method_43471("screen.ralrovio.settings." + setting.id());
    }

    private static class_2561 sectionName(String section) {
        return class_2561.method_43471("screen.ralrovio.settings.section." + section);
    }

    /**
     * Text wider than maxWidth is cut to leave room for the ellipsis, which is then appended. The
     * result is rebuilt from the plain string.
     */
    private class_2561 fitted(class_2561 value, int maxWidth) {
        if (renderer().method_27525(value) <= maxWidth) {
            return value;
        }
        return class_2561.method_43470(renderer().method_27523(value.getString(),
                maxWidth - renderer().method_1727("…")) + "…");
    }

    private void wrapped(class_332 graphics, class_2561 value,
                         int x, int y, int width, int color, int maxLines) {
        List<class_5481> lines = renderer().method_1728(value, width);
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            graphics.method_51430(renderer(), lines.get(index), x, y + index * 10, color, false);
        }
    }

    private void centered(class_332 graphics, class_2561 value,
                          int centerX, int y, int color) {
        graphics.method_51439(renderer(), value, centerX - renderer().method_27525(value) / 2, y, color, false);
    }

    private void scaled(class_332 graphics, class_2561 value,
                        int x, int y, int color, float scale) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51439(renderer(), value, 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are half-open, so the ON button reacts from 610 up to, but not including, 636.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static void drawTexture(class_332 graphics, class_2960 texture,
                                    int x, int y, int width, int height, int textureWidth, int textureHeight) {
        // The source region starts at 0,0 and equals the full texture size, so the whole image is
        // stretched into the target rectangle.
        graphics.method_25293(texture, x, y, width, height,
                0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static class_327 renderer() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Every texture here comes from the guild permissions folder.
     */
    private static class_2960 guild(String name) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/guilds/guild_permissions/" + name);
    }

    private record Section(String id, List<PlayerSetting> settings) {
    }

    /**
     * enabled is the value a click on this area sets the setting to.
     */
    private record Hit(int x, int y, int width, int height, PlayerSetting setting, boolean enabled) {
    }
}
