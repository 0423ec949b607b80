package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.client.TrainerQuestFavoritePayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 QUEST_PROGRESS_PIXEL = texture("quests/category/quest_xp.png");

    private String page;
    private int skillCategoryScroll;
    private int skillDetailScroll;
    private int questCategoryScroll;
    private int questListScroll;
    private int rewardScroll;
    private int experienceSourceScroll;
    private ScrollbarDrag scrollbarDrag = ScrollbarDrag.NONE;
    private int scrollbarDragOffsetY;
    private int scrollbarDragTrackY;
    private int scrollbarDragTravel;
    private int scrollbarDragMaxScroll;
    private final Map<String, Boolean> questPinOverrides = new HashMap<>();
    private int tagVariantModalScroll;

    private void updateScrollbarDrag(int mouseY) {
        // A drag only moves content while a target is set and there is something to scroll;
        // otherwise the mouse is ignored.
        if (scrollbarDrag == ScrollbarDrag.NONE || scrollbarDragMaxScroll <= 0) {
            return;
        }

        // Dragging the thumb maps its top edge linearly onto 0..maxScroll; e.g. travel 100,
        // maxScroll 300, thumb 25px down gives round(300 * 25/100) = 75.
        int targetY = clamp(mouseY - scrollbarDragOffsetY, scrollbarDragTrackY, scrollbarDragTrackY + scrollbarDragTravel);
        // Zero travel means the thumb fills the track, so the only valid scroll is 0; this also
        // guards the division below.
        int value = scrollbarDragTravel <= 0
                ? 0
                : clamp((int) Math.round(scrollbarDragMaxScroll * ((double) (targetY - scrollbarDragTrackY) / scrollbarDragTravel)), 0, scrollbarDragMaxScroll);

        switch (scrollbarDrag) {
            case REWARDS -> rewardScroll = value;
            case EXPERIENCE_SOURCES -> experienceSourceScroll = value;
            case QUEST_CATEGORIES -> questCategoryScroll = value;
            case QUEST_LIST -> questListScroll = value;
            case SKILL_CATEGORIES -> skillCategoryScroll = value;
            case SKILL_DETAIL -> skillDetailScroll = value;
            case TAG_VARIANTS -> tagVariantModalScroll = value;
            default -> {
            }
        }
    }

    /**
     * Resets every drag field so a later updateScrollbarDrag cannot reuse stale track geometry
     * from a previous scrollbar.
     */
    private void clearScrollbarDrag() {
        scrollbarDrag = ScrollbarDrag.NONE;
        scrollbarDragOffsetY = 0;
        scrollbarDragTrackY = 0;
        scrollbarDragTravel = 0;
        scrollbarDragMaxScroll = 0;
    }

    private void drawQuestProgressTexture(class_332 context, int x, int y, int width, int height, int progress, int amount) {
        // An amount of zero or less is treated as 1 so the ratio below never divides by zero.
        int safeAmount = Math.max(1, amount);
        // Progress is capped at the amount so the fill never passes the bar; e.g. width 80,
        // progress 3 of 4 fills 60 pixels.
        int fill = clamp((int) Math.round(width * ((double) Math.min(progress, safeAmount) / safeAmount)), 0, width);

        if (fill > 0) {
            // The 4x4 texture is stretched across the fill width rather than tiled.
            drawTexture(context, QUEST_PROGRESS_PIXEL, x, y, fill, height, 4, 4);
        }
    }

    private void drawQuestRatio(class_332 context, int x, int y, int progress, int amount, boolean shadow) {
        int textY = y;
        class_2561 current = class_2561.method_43470(questCount(progress));
        class_2561 target = class_2561.method_43470("/" + questCount(amount));
        drawText(context, current, x, textY, 0xFFC5F665, shadow);
        drawText(context, target, x + scaledTextWidth(current), textY, 0xFFB8B8B8, shadow);
    }

    private int questRatioWidth(int progress, int amount) {
        return scaledTextWidth(questCount(progress) + "/" + questCount(amount));
    }

    /**
     * Negative counts are shown as 0 so the ratio text never reads like "-1/5".
     */
    private String questCount(int value) {
        return Integer.toString(Math.max(0, value));
    }

    /**
     * Defaults to the 1.12 text scale that the unscaled drawing helpers use.
     */
    private String trimVisualText(String text, int maxVisualWidth) {
        return trimVisualText(text, maxVisualWidth, 1.12F);
    }

    private String trimVisualText(String text, int maxVisualWidth, float textScale) {
        String value = text == null ? "" : text;
        // Converts the on-screen width back into font units before trimming, since the text is
        // drawn scaled up.
        return field_22793.method_27523(value, visualToTextWidth(maxVisualWidth, textScale));
    }

    private List<class_2561> questFilterTooltip() {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471("screen.ralrovio.trainer_hub.quest_filter_title")
                .method_27692(class_124.field_1068));
        lines.add(class_2561.method_43473());

        QuestFilter active = effectiveQuestFilter();
        for (QuestFilter filter : QuestFilter.values()) {
            boolean selected = filter == active;
            class_5250 line = class_2561.method_43470(selected ? "> " : "  ")
                    .method_10852(class_2561.method_43471(filter.translationKey));
            lines.add(line.method_27692(selected ? class_124.field_1068 : class_124.field_1063));
        }

        lines.add(class_2561.method_43473());
        lines.add(class_2561.method_43471("screen.ralrovio.trainer_hub.quest_filter_hint")
                .method_27692(class_124.field_1075));
        return lines;
    }

    /**
     * Completed, unavailable and server-forced quests cannot be toggled. The new state is stored
     * locally first so the star updates before the server answers.
     */
    private void toggleQuestPin(TrainerHubPayload.QuestEntry quest) {
        if (quest == null || quest.completed() || !quest.available()) {
            return;
        }

        if (quest.forcedPinned()) {
            return;
        }

        TrainerGuiSounds.play("quests.favorite");
        boolean nextPinned = !isQuestPinned(quest);
        // The override key keeps daily and regular quests apart even when their ids match.
        questPinOverrides.put(questPinKey(quest), nextPinned);
        ClientPlayNetworking.send(new TrainerQuestFavoritePayload(quest.id(), quest.daily(), nextPinned));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int questAccent(int index) {
        // floorMod keeps negative indexes inside the six-colour cycle instead of giving a negative
        // case.
        return switch (Math.floorMod(index, 6)) {
            case 0 -> 0xFFEFCF5E;
            case 1 -> 0xFF64DE7C;
            case 2 -> 0xFF5ECFFF;
            case 3 -> 0xFFE66BD7;
            case 4 -> 0xFFFF8E5E;
            default -> 0xFFB884FF;
        };
    }

    private void drawQuestProgressBar(class_332 context, int x, int y, int width, int height, int progress, int amount, boolean completed) {
        int safeAmount = Math.max(1, amount);
        // Uses the same fill rule as drawQuestProgressTexture; the background is drawn first so
        // the fill sits over it.
        int fill = Math.max(0, Math.min(width, (int) Math.round(width * ((double) Math.min(progress, safeAmount) / safeAmount))));

        context.method_25294(x, y, x + width, y + height, 0xAA202020);
        if (fill > 0) {
            context.method_25294(x, y, x + fill, y + height, completed ? 0xFF64DE7C : 0xFFEFCF5E);
        }
    }

    private void drawTextButton(class_332 context, int x, int y, int width, int height, class_2561 label, boolean active) {
        drawInset(context, x, y, width, height, active ? 0xAA606060 : 0x66383838);
        int textColor = active ? 0xFFFFFFFF : 0xFF8E8E8E;
        drawTextWithShadow(context, label, x + (width - scaledTextWidth(label)) / 2, y + 5, textColor);
    }

    private void drawQuestPinButton(class_332 context, int x, int y, boolean pinned, boolean forced) {
        // Forced pins take the green style even if pinned is false, because forced is checked
        // first.
        drawInset(context, x, y, 18, 18, forced ? 0xAA2F6037 : pinned ? 0xAA5A4D1F : 0xAA505050);
        class_2561 label = class_2561.method_43470(pinned ? "★" : "☆");
        int color = forced ? 0xFF64DE7C : pinned ? 0xFFEFCF5E : 0xFFD6D6D6;
        drawTextWithShadow(context, label, x + (18 - scaledTextWidth(label)) / 2, y + 5, color);
    }

    /**
     * The order of checks sets precedence: completed is never pinned, forced is always pinned, and
     * only then does a local override beat the server's pinned flag.
     */
    private boolean isQuestPinned(TrainerHubPayload.QuestEntry quest) {
        if (quest.completed()) {
            return false;
        }

        if (quest.forcedPinned()) {
            return true;
        }

        return questPinOverrides.getOrDefault(questPinKey(quest), quest.pinned());
    }

    private String questPinKey(TrainerHubPayload.QuestEntry quest) {
        return (quest.daily() ? "daily:" : "quest:") + quest.id();
    }

    /**
     * The profile side tab stays highlighted on all of its sub-pages, including skills, ranks and
     * tags.
     */
    private boolean isSideSelected(String id) {
        if ("profile".equals(id)) {
            return "profile".equals(page) || "skills".equals(page) || "ranks".equals(page) || "tags".equals(page)
                    || "rewards".equals(page) || "experience_sources".equals(page);
        }

        return id.equals(page);
    }

    /**
     * The profile top tab covers fewer sub-pages than the side tab; skills, ranks and tags have
     * their own top tabs.
     */
    private boolean isTopSelected(String id) {
        if ("profile".equals(id)) {
            return "profile".equals(page) || "rewards".equals(page) || "experience_sources".equals(page);
        }

        return id.equals(page);
    }

    private int topTabX(int index) {
        return 80 + index * 82;
    }

    private int sideTabY(int index) {
        return 42 + index * 48;
    }

    /**
     * Bounds are half-open, so a point on the right or bottom edge falls outside the box.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawInset(class_332 context, int x, int y, int width, int height, int fill) {
        context.method_25294(x, y, x + width, y + height, fill);
        context.method_49601(x, y, width, height, 0xFF9A9A9A);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, 0x66FFFFFF);
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x66000000);
    }

    private void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        drawTextWithShadow(context, text, centerX - scaledTextWidth(text) / 2, y, color);
    }

    private void drawCenteredFlat(class_332 context, class_2561 text, int centerX, int y, int color) {
        drawText(context, text, centerX - scaledTextWidth(text) / 2, y, color, false);
    }

    private void drawCenteredFlat(class_332 context, class_2561 text, int centerX, int y, int color, float scale) {
        drawText(context, text, centerX - scaledTextWidth(text, scale) / 2, y, color, false, scale);
    }

    private void drawProfileText(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_51439(field_22793, text, 0, 0, color, false), x, y, scale);
    }

    private void drawProfileText(class_332 context, class_5481 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_51430(field_22793, text, 0, 0, color, false), x, y, scale);
    }

    private void drawTextWithShadow(class_332 context, class_2561 text, int x, int y, int color) {
        drawScaledText(context, () -> context.method_27535(field_22793, text, 0, 0, color), x, y);
    }

    private void drawTextWithShadow(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_27535(field_22793, text, 0, 0, color), x, y, scale);
    }

    private void drawTextWithShadow(class_332 context, class_5481 text, int x, int y, int color) {
        drawScaledText(context, () -> context.method_35720(field_22793, text, 0, 0, color), x, y);
    }

    private void drawTextWithShadow(class_332 context, class_5481 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_35720(field_22793, text, 0, 0, color), x, y, scale);
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color, boolean withShadow) {
        drawScaledText(context, () -> context.method_51439(field_22793, text, 0, 0, color, withShadow), x, y);
    }

    private void drawText(class_332 context, class_5481 text, int x, int y, int color, boolean withShadow) {
        drawScaledText(context, () -> context.method_51430(field_22793, text, 0, 0, color, withShadow), x, y);
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color, boolean withShadow, float scale) {
        drawScaledText(context, () -> context.method_51439(field_22793, text, 0, 0, color, withShadow), x, y, scale);
    }

    private void drawScaledText(class_332 context, Runnable drawCall, int x, int y) {
        drawScaledText(context, drawCall, x, y, 1.12F);
    }

    /**
     * Text is drawn at the origin after a translate and scale, so x and y are screen positions
     * that stay unscaled. Push and pop keep the transform from reaching later draws.
     */
    private void drawScaledText(class_332 context, Runnable drawCall, int x, int y, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawCall.run();
        context.method_51448().method_22909();
    }

    private int visualToTextWidth(int visualWidth, float scale) {
        // The scale is floored at 0.01 to avoid dividing by zero, and the result is never
        // negative.
        return Math.max(0, (int) Math.floor((float) visualWidth / Math.max(0.01F, scale)));
    }

    /**
     * Widths are rounded after scaling by 1.12, matching drawScaledText's default, so centering
     * lines up with what is drawn.
     */
    private int scaledTextWidth(class_2561 text) {
        return Math.round(field_22793.method_27525(text) * 1.12F);
    }

    private int scaledTextWidth(class_2561 text, float scale) {
        return Math.round(field_22793.method_27525(text) * scale);
    }

    private int scaledTextWidth(class_5481 text) {
        return Math.round(field_22793.method_30880(text) * 1.12F);
    }

    private int scaledTextWidth(class_5481 text, float scale) {
        return Math.round(field_22793.method_30880(text) * scale);
    }

    private int scaledTextWidth(String text) {
        return Math.round(field_22793.method_1727(text) * 1.12F);
    }

    /**
     * Takes a rectangle in layout coordinates and converts both corners to screen pixels for the
     * scissor.
     */
    private void enableLocalScissor(class_332 context, int localLeft, int localTop, int localWidth, int localHeight) {
        context.method_44379(screenX(localLeft), screenY(localTop), screenX(localLeft + localWidth), screenY(localTop + localHeight));
    }

    /**
     * The layout is designed at 740x440 and scaled to fit inside the window less a 4px margin on
     * each side. It is also capped by a physical-size limit that shrinks as the display scale
     * grows, so the panel does not grow huge on high-scale displays.
     */
    private double guiScale() {
        double usableWidth = Math.max(1, this.field_22789 - 8);
        double usableHeight = Math.max(1, this.field_22790 - 8);
        // The smaller of the two constants is always chosen.
        double reference = Math.min(0.9324324324324325, 0.9409090909090909);
        double displayScale = class_310.method_1551().method_22683().method_4495();
        // With display scale 2, physicalFit equals reference; with scale 4 it is half of that.
        // Display scales below 1 are treated as 1.
        double physicalFit = reference * 2.0D / Math.max(1.0D, displayScale);
        return Math.min(physicalFit, Math.min(usableWidth / 740.0, usableHeight / 440.0));
    }

    private int guiX() {
        // The horizontal offset can go negative, but the vertical one in guiY is clamped to 0 so
        // the top stays on screen.
        return (int) Math.round((this.field_22789 - 740.0 * guiScale()) / 2.0D);
    }

    private int guiY() {
        return Math.max(0, (int) Math.round((this.field_22790 - 440.0 * guiScale()) / 2.0D));
    }

    private int screenX(int localX) {
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    /**
     * Sizes are at least 1 pixel so small elements never collapse to nothing at low scales.
     */
    private int screenW(int width) {
        return Math.max(1, (int) Math.round(width * guiScale()));
    }

    private int screenH(int height) {
        return Math.max(1, (int) Math.round(height * guiScale()));
    }

    /**
     * This is the inverse of screenX; floor makes fractional positions map to the cell that
     * contains them.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    /**
     * Returning false keeps the game running while this screen is open instead of pausing it.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    private record QuestCategoryView(
            String name,
            List<QuestSubcategoryView> subcategories,
            int completed,
            int total,
            boolean daily
    ) {
    }

    private record QuestSubcategoryView(
            String name,
            List<TrainerHubPayload.QuestEntry> quests
    ) {
        private int completed() {
            int completed = 0;
            for (TrainerHubPayload.QuestEntry quest : quests) {
                if (quest.completed()) {
                    completed++;
                }
            }

            return completed;
        }

        /**
         * The total is floored at 1 so completion ratios do not divide by zero; an empty
         * subcategory reports 0/1.
         */
        private int total() {
            return Math.max(1, quests.size());
        }
    }

    private record QuestListItem(
            String subcategory,
            TrainerHubPayload.QuestEntry quest,
            int y
    ) {
    }

    private record QuestDetailView(
            QuestCategoryView category,
            String subcategory,
            TrainerHubPayload.QuestEntry quest
    ) {
    }

    private record QuestBreadcrumbSegment(
            QuestBreadcrumbTarget target,
            String label,
            int x,
            int width
    ) {
    }

    private enum QuestBreadcrumbTarget {
        ROOT,
        CATEGORY,
        SUBCATEGORY
    }

    /**
     * Exactly one of text or orderedText is set by the convenience constructors; the other is
     * null.
     */
    private record TooltipLine(
            class_2561 text,
            class_5481 orderedText,
            int color
    ) {
        private TooltipLine(class_2561 text, int color) {
            this(text, null, color);
        }

        private TooltipLine(class_5481 orderedText, int color) {
            this(null, orderedText, color);
        }
    }

    private record SkillCategoryView(
            String id,
            String name,
            List<TrainerHubPayload.SkillEntry> skills
    ) {
    }

    private record SkillCardPlacement(
            TrainerHubPayload.SkillEntry skill,
            int x,
            int y
    ) {
    }

    private record RewardVisualLayout(int rewardCount, int columns, int slotSize, int gap) {
        /**
         * Each row is centered on its own, so a partial last row is centered as well. With 5
         * rewards in 3 columns, the second row holds 2 items.
         */
        private int itemX(int index, int cardX, int cardWidth) {
            int row = index / columns;
            int column = index % columns;
            int itemsInRow = Math.min(columns, rewardCount - row * columns);
            int rowWidth = itemsInRow * slotSize + Math.max(0, itemsInRow - 1) * gap;
            return cardX + (cardWidth - rowWidth) / 2 + column * (slotSize + gap);
        }

        private int itemY(int index, int cardY, int cardHeight) {
            // The whole block of rows is centered vertically; ceiling division counts a partial
            // row.
            int rows = (rewardCount + columns - 1) / columns;
            int totalHeight = rows * slotSize + Math.max(0, rows - 1) * gap;
            return cardY + (cardHeight - totalHeight) / 2 + (index / columns) * (slotSize + gap);
        }
    }

    private record TagChoice(TrainerHubPayload.TagEntry tag, TrainerHubPayload.TagVariant variant) {
    }

    private enum TagSlotGroup {
        GRADE("screen.ralrovio.trainer_hub.tag_grade"),
        TAG("screen.ralrovio.trainer_hub.tag_custom");

        private final String translationKey;

        TagSlotGroup(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(this.translationKey);
        }
    }

    private enum ScrollbarDrag {
        NONE,
        REWARDS,
        EXPERIENCE_SOURCES,
        QUEST_CATEGORIES,
        QUEST_LIST,
        SKILL_CATEGORIES,
        SKILL_DETAIL,
        TAG_VARIANTS
    }

    private enum ShowcaseSourceFilter {
        ALL("Tous"),
        PARTY("Equipe"),
        PC("PC");

        private final String label;

        ShowcaseSourceFilter(String label) {
            this.label = label;
        }
    }

    private enum QuestFilter {
        ALL("screen.ralrovio.trainer_hub.quest_filter_all"),
        COMPLETED("screen.ralrovio.trainer_hub.quest_filter_completed"),
        IN_PROGRESS("screen.ralrovio.trainer_hub.quest_filter_in_progress"),
        NOT_STARTED("screen.ralrovio.trainer_hub.quest_filter_not_started");

        private final String translationKey;

        QuestFilter(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Cycles through the filters and wraps from the last back to ALL.
         */
        private QuestFilter next() {
            QuestFilter[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    private enum QuestCatalogMode {
        STANDARD("screen.ralrovio.trainer_hub.quests_title");

        private final String translationKey;

        QuestCatalogMode(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(this.translationKey);
        }
    }

    private enum ShowcaseSort {
        NAME("Nom"),
        LEVEL_DESC("Nv +"),
        LEVEL_ASC("Nv -");

        private final String label;

        ShowcaseSort(String label) {
            this.label = label;
        }
    }

    private record NavEntry(String page, class_2561 label) {
    }

    private record SideNavEntry(String page, class_2561 label, class_2960 icon) {
    }

}
