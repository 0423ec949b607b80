/*
 * Draws a panel against the right edge that lists up to five pinned trainer quests with their
 * progress. Quests are grouped under a category line wherever the category changes from the
 * previous quest. onRender measures the visible rows first to size the panel, then draws
 * background, border, title and rows. Both passes must make the same category choices, or the
 * panel height will not match the rows drawn. The panel is vertically centred, moved below the
 * sidebar scoreboard when one is shown, and clamped above the screen bottom.
 */
package fr.ralrovio.mod.client.event;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.client.horde.HordeClient;
import fr.ralrovio.mod.client.trainer.TrainerQuestText;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9779;

public class TrainerPinnedQuestsHudRenderEvent {

    /**
     * Quests past the fifth are neither measured nor drawn.
     */
    private static final int MAX_VISIBLE_QUESTS = 5;
    private static final int MARGIN = 8;
    private static final int SCOREBOARD_GAP = 8;
    private static final int SCOREBOARD_MAX_VISIBLE_ENTRIES = 15;
    private static final int SCOREBOARD_ROW_HEIGHT = 9;
    private static final int PANEL_BACKGROUND = 0xB0000000;
    private static final int PANEL_BORDER = 0xFF2E2E2E;
    private static final int TITLE_COLOR = 0xFFFFEA33;
    private static final int CATEGORY_COLOR = 0xFFEFCF5E;
    private static final int TEXT_COLOR = 0xFFE6E6E6;
    private static final int PROGRESS_COLOR = 0xFF43FF62;
    private static final int COMPLETE_COLOR = 0xFF64DE7C;
    private static final String QUEST_BULLET = "\u2022 ";

    private final RalrovioClient client;

    public TrainerPinnedQuestsHudRenderEvent(RalrovioClient client) {
        this.client = client;
    }

    public void onRender(class_332 drawContext, class_9779 renderTickCounter) {
        class_310 minecraftClient = class_310.method_1551();
        // Also skipped whenever the horde client reports that quest HUDs are hidden.
        if (minecraftClient.field_1724 == null || minecraftClient.field_1690.field_1842 || HordeClient.hidesQuestHud()) {
            return;
        }

        List<TrainerPinnedQuestsHudPayload.Entry> quests = client.getPinnedQuestHudEntries();
        if (quests.isEmpty()) {
            return;
        }

        class_327 textRenderer = minecraftClient.field_1772;
        int visibleCount = Math.min(MAX_VISIBLE_QUESTS, quests.size());
        class_2561 title = class_2561.method_43471("hud.ralrovio.trainer_quests_pinned.title");
        // The panel is at least 122 wide, or the title width plus 20 if that is wider. Each row
        // can widen it only up to 210, so longer text is trimmed in the draw pass.
        int width = Math.max(122, textRenderer.method_27525(title) + 20);
        int categoryRows = 0;

        for (int index = 0; index < visibleCount; index++) {
            TrainerPinnedQuestsHudPayload.Entry quest = quests.get(index);
            String questTitle = TrainerQuestText.pinnedTitle(quest);
            String progress = quest.progress() + "/" + quest.amount();
            // Category lines add height without adding a quest, so they are counted here for the
            // height formula below.
            String category = shouldDrawCategory(quests, index) ? categoryLabel(quest) : "";
            if (!category.isBlank()) {
                categoryRows += 1;
                width = Math.max(width, Math.min(210, textRenderer.method_1727(category + ":") + 10));
            }
            int rowWidth = textRenderer.method_1727(QUEST_BULLET + questTitle) + textRenderer.method_1727(progress) + 20;
            width = Math.max(width, Math.min(210, rowWidth));
        }

        int rowHeight = textRenderer.field_2000 + 1;
        // 15 pixels for the title, one row per quest and per category line, and 4 pixels of bottom
        // padding. Three quests under two categories with a 9-pixel font give 15 + 5 × 10 + 4 =
        // 69.
        int height = 15 + (visibleCount + categoryRows) * rowHeight + 4;
        int screenWidth = minecraftClient.method_22683().method_4486();
        int screenHeight = minecraftClient.method_22683().method_4502();
        int x = screenWidth - width;
        // x alone puts the panel flush against the right edge; y comes from the scoreboard-aware
        // helper.
        int y = pinnedQuestHudY(minecraftClient, screenHeight, height);

        drawContext.method_25294(x, y, x + width, y + height, PANEL_BACKGROUND);
        drawContext.method_49601(x, y, width, height, PANEL_BORDER);
        drawContext.method_27534(textRenderer, title, x + width / 2, y + 3, TITLE_COLOR);

        int rowY = y + 15;
        for (int index = 0; index < visibleCount; index++) {
            TrainerPinnedQuestsHudPayload.Entry quest = quests.get(index);
            String questTitle = TrainerQuestText.pinnedTitle(quest);
            String progress = quest.progress() + "/" + quest.amount();
            int progressWidth = textRenderer.method_1727(progress);
            // Leaves room for the right-aligned progress text and 14 pixels of inset and gap. It
            // is never less than 24, so a very wide progress count still leaves some room for the
            // title.
            int availableTitleWidth = Math.max(24, width - progressWidth - 14);
            int color = quest.completed() ? COMPLETE_COLOR : TEXT_COLOR;
            String category = shouldDrawCategory(quests, index) ? categoryLabel(quest) : "";
            if (!category.isBlank()) {
                // Trimmed because the measuring pass caps the width at 210, so a long category may
                // not fit.
                String categoryText = textRenderer.method_27523(category + ":", Math.max(12, width - 10));
                drawContext.method_27535(textRenderer, class_2561.method_43470(categoryText), x + 5, rowY, CATEGORY_COLOR);
                rowY += rowHeight;
            }
            String titleText = textRenderer.method_27523(QUEST_BULLET + questTitle, availableTitleWidth);
            drawContext.method_27535(textRenderer, class_2561.method_43470(titleText), x + 5, rowY, color);
            drawContext.method_27535(textRenderer, class_2561.method_43470(progress), x + width - progressWidth - 5, rowY,
                    PROGRESS_COLOR);
            rowY += rowHeight;
        }
    }

    /**
     * True only for the first quest in a run of consecutive quests that share a category. The
     * comparison ignores case, so "Combat" followed by "combat" yields one heading. Out-of-range
     * indices and blank categories give false.
     */
    private boolean shouldDrawCategory(List<TrainerPinnedQuestsHudPayload.Entry> quests, int index) {
        if (index < 0 || index >= quests.size()) {
            return false;
        }
        String category = categoryLabel(quests.get(index));
        if (category.isBlank()) {
            return false;
        }
        if (index == 0) {
            return true;
        }
        return !category.equalsIgnoreCase(categoryLabel(quests.get(index - 1)));
    }

    /**
     * The subcategory is used when it has text after cleaning; otherwise the cleaned category is
     * used.
     */
    private String categoryLabel(TrainerPinnedQuestsHudPayload.Entry quest) {
        String subcategory = cleanCategoryLabel(quest.subcategory());
        if (!subcategory.isBlank()) {
            return subcategory;
        }
        return cleanCategoryLabel(quest.category());
    }

    /**
     * Trims the value, then drops a leading "cat " or "sub " in any letter case, so " Cat Combat "
     * becomes "Combat". Null becomes blank, which suppresses the heading.
     */
    private String cleanCategoryLabel(String value) {
        if (value == null) {
            return "";
        }
        String label = value.trim();
        String lower = label.toLowerCase(Locale.ROOT);
        if (lower.startsWith("cat ")) {
            return label.substring(4).trim();
        }
        if (lower.startsWith("sub ")) {
            return label.substring(4).trim();
        }
        return label;
    }

    /**
     * Example: screen height 240, panel height 69, scoreboard bottom 150. The centred y is 85,
     * below the scoreboard is 158, and the maximum is 163, so the result is 158. With no
     * scoreboard the centred value is returned unchanged.
     */
    private int pinnedQuestHudY(class_310 minecraftClient, int screenHeight, int height) {
        int centeredY = Math.max(MARGIN, (screenHeight - height) / 2);
        int scoreboardBottom = sidebarScoreboardBottom(minecraftClient, screenHeight);
        if (scoreboardBottom <= 0) {
            return centeredY;
        }
        int belowScoreboardY = scoreboardBottom + SCOREBOARD_GAP;
        int maxY = Math.max(MARGIN, screenHeight - height - MARGIN);
        return Math.min(maxY, Math.max(centeredY, belowScoreboardY));
    }

    // Estimates the bottom edge of the vertically centred sidebar scoreboard, or 0 if none is shown
    private int sidebarScoreboardBottom(class_310 minecraftClient, int screenHeight) {
        if (minecraftClient.field_1724 == null) {
            return 0;
        }

        class_269 scoreboard = minecraftClient.field_1724.method_7327();
        class_266 objective = scoreboard.method_1189(class_8646.field_45157);
        if (objective == null) {
            return 0;
        }

        int visibleEntries = 0;
        // Hidden entries are skipped, and counting stops at 15 because only that many rows are
        // assumed to be shown.
        for (class_9011 entry : scoreboard.method_1184(objective)) {
            if (entry.method_55385()) {
                continue;
            }
            visibleEntries += 1;
            if (visibleEntries >= SCOREBOARD_MAX_VISIBLE_ENTRIES) {
                break;
            }
        }
        if (visibleEntries <= 0) {
            return 0;
        }

        int sidebarSize = visibleEntries * SCOREBOARD_ROW_HEIGHT;
        // Half the screen height plus a third of the rows' total height. Ten entries of 9 pixels
        // on a 240-high screen give 120 + 30 = 150.
        return screenHeight / 2 + sidebarSize / 3;
    }

}
