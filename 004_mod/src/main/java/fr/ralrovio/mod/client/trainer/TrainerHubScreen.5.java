package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewOverlay;
import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    // Horizontal inset of each pixel row of the rounded level badge.
    private static final int[] REWARD_LEVEL_BADGE_ROW_INSETS = {6, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 6};
    private static final class_2960 QUEST_BACK = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 QUEST_BACK_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 QUEST_SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 QUEST_SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 REWARD_ITEM_SLOT = texture("rewards/reward_item_slot.png");
    private static final class_2960 EXPERIENCE_PAGE_PANEL = texture("experience/experience_panel.png");
    private static final class_2960 EXPERIENCE_SOURCE_SLOT = texture("experience/experience_slot.png");

    private final TrainerHubPayload payload;

    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();
    private final Map<String, class_1799> pokemonRewardStacks = new HashMap<>();
    private int renderMouseX;
    private int renderMouseY;
    private float renderTickDelta;
    private String page;

    private int rewardScroll;
    private int experienceSourceScroll;
    private TrainerHubPayload.RankEntry confirmingRank;
    private TagSlotGroup tagVariantModalGroup;

    private record RewardVisualLayout(int rewardCount, int columns, int slotSize, int gap) {
        private int itemX(int index, int cardX, int cardWidth) {
            int row = index / columns;
            int column = index % columns;
            // The last row may be partial; it is centered on its own item count. With 5 rewards in
            // 3 columns, row 1 holds 2 items and is 2 * 21 + 2 = 44 px wide.
            int itemsInRow = Math.min(columns, rewardCount - row * columns);
            int rowWidth = itemsInRow * slotSize + Math.max(0, itemsInRow - 1) * gap;
            return cardX + (cardWidth - rowWidth) / 2 + column * (slotSize + gap);
        }

        private int itemY(int index, int cardY, int cardHeight) {
            // Rows are rounded up; the whole block of rows is centered vertically inside the card.
            int rows = (rewardCount + columns - 1) / columns;
            int totalHeight = rows * slotSize + Math.max(0, rows - 1) * gap;
            return cardY + (cardHeight - totalHeight) / 2 + index / columns * (slotSize + gap);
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

    private void renderExperienceSources(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, EXPERIENCE_PAGE_PANEL, 88, 79, 614, 334, 1228, 668);
        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawTexture(context, backHovered ? QUEST_BACK_HOVER : QUEST_BACK, 88, 51, 99, 26, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, -1, false);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.average_xp"), 197, 58, -1, false,
                1.38F);
        // Re-clamped on every frame so a stale offset stays in range if the number of sources
        // changes.
        experienceSourceScroll = clamp(experienceSourceScroll, 0, experienceSourceMaxScroll());
        enableLocalScissor(context, 98, 89, 582, 304);
        for (int index = 0; index < payload.experienceSources().size(); index++) {
            TrainerHubPayload.ExperienceSourceEntry source = payload.experienceSources().get(index);
            int column = index % 6;
            int row = index / 6;
            int slotX = 100 + column * 98;
            int slotY = 92 + row * 62 - experienceSourceScroll;
            // Only draw slots that intersect the scissor area
            if (slotY + 50 >= 89 && slotY <= 393) {
                drawTexture(context, EXPERIENCE_SOURCE_SLOT, slotX, slotY, 84, 50, 168, 100);
                TrainerHubPayload.RewardEntry visual = experienceSourceVisual(source);
                renderSingleRewardVisual(context, visual, slotX + 34, slotY + 8);
                String experienceLabel = source.variableExperience() ? "Variable"
                        : "+" + formatExperience(source.experience());
                drawCenteredFlat(context, class_2561.method_43470(experienceLabel), slotX + 42, slotY + 34, -7471307,
                        0.92F);
            }
        }
        context.method_44380();
        if (experienceSourceMaxScroll() > 0) {
            drawExperienceSourceScrollbar(context);
        }
    }

    private TrainerHubPayload.RewardEntry experienceSourceVisual(TrainerHubPayload.ExperienceSourceEntry source) {
        if (source != null && !source.visualsRewards().isEmpty()) {
            return source.visualsRewards().getFirst();
        }
        // With no visuals, a one-unit experience entry is shown as a placeholder.
        return new TrainerHubPayload.RewardEntry("experience", "", 1);
    }

    private List<class_2561> experienceSourceTooltipAt(int mouseX, int mouseY) {
        // Hits outside the viewport are rejected first, so slots scrolled under the panel edges
        // show no tooltip.
        if (!isInside(mouseX, mouseY, 98, 89, 582, 304)) {
            return List.of();
        }
        for (int index = 0; index < payload.experienceSources().size(); index++) {
            int column = index % 6;
            int row = index / 6;
            int slotX = 100 + column * 98;
            // Uses the same grid math as renderExperienceSources; the two must change together.
            int slotY = 92 + row * 62 - experienceSourceScroll;
            if (isInside(mouseX, mouseY, slotX, slotY, 84, 50)) {
                return experienceSourceTooltip(payload.experienceSources().get(index));
            }
        }
        return List.of();
    }

    private List<class_2561> experienceSourceTooltip(TrainerHubPayload.ExperienceSourceEntry source) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43470(source.displayName()).method_27692(class_124.field_1068));
        String experienceLabel = source.variableExperience() ? "EXP variable"
                : "+" + formatExperience(source.experience()) + " exp";
        tooltip.add(class_2561.method_43470(experienceLabel).method_27692(class_124.field_1060));
        appendRewardLore(tooltip, source.loreRewards());
        return tooltip;
    }

    private String formatExperience(double value) {
        // NaN, infinities, zero and negative values all show as "0". Positive values lose trailing
        // zeros, so 2.50 shows as "2.5".
        if (Double.isFinite(value) && !(value <= 0.0)) {
            return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        }
        return "0";
    }

    private int experienceSourceContentHeight() {
        if (payload.experienceSources().isEmpty()) {
            return 0;
        }
        int rows = (payload.experienceSources().size() + 6 - 1) / 6;
        // The last row adds only the slot height (50), not the full 62 px row pitch. For 13
        // sources: rows = 3, height = 2 * 62 + 50 = 174, which fits in 304, so there is no scroll.
        return (rows - 1) * 62 + 50;
    }

    private int experienceSourceMaxScroll() {
        // 304 is the height of the scissor viewport, so content up to that height never scrolls.
        return Math.max(0, experienceSourceContentHeight() - 304);
    }

    private void drawExperienceSourceScrollbar(class_332 context) {
        int maxScroll = experienceSourceMaxScroll();
        drawTexture(context, QUEST_SCROLLBAR_TRACK, 684, 93, 7, 298, 13, 595);
        int thumbHeight = scrollbarThumbHeight(298, 304, experienceSourceContentHeight());
        int thumbY = scrollbarThumbY(93, 298, thumbHeight, experienceSourceScroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, 684, thumbY, 7, thumbHeight, 13, 160);
    }

    private boolean handleExperienceSourceClick(int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, 88, 51, 99, 26)) {
            TrainerGuiSounds.play("experience_sources.back");
            switchPage("profile");
            return true;
        }
        int maxScroll = experienceSourceMaxScroll();
        if (maxScroll > 0 && isInside(mouseX, mouseY, 684, 93, 7, 298)) {
            // The drag maps the track height (298) onto the scrollable range, using the 304 px
            // viewport for thumb sizing.
            return beginScrollbarDrag(ScrollbarDrag.EXPERIENCE_SOURCES, mouseY, 93, 298, 304,
                    experienceSourceContentHeight(), experienceSourceScroll, maxScroll);
        }
        return false;
    }

    private boolean handleExperienceSourceScroll(int mouseX, int mouseY, double verticalAmount) {
        if (!isInside(mouseX, mouseY, 88, 79, 614, 334)) {
            return false;
        }
        int maxScroll = experienceSourceMaxScroll();
        if (maxScroll <= 0) {
            return false;
        }
        // One wheel notch scrolls one grid row (62 px); a positive amount moves the content up.
        // The result is clamped, so scrolling past either end stops at 0 or maxScroll.
        experienceSourceScroll = clamp(experienceSourceScroll - (int) Math.round(verticalAmount * 62.0), 0, maxScroll);
        return true;
    }

    private void renderRewardItems(class_332 context, TrainerHubPayload.LevelRewardEntry levelReward, int slotX,
            int slotY, boolean locked) {
        int visibleRewards = Math.min(6, levelReward.visualsRewards().size());
        RewardVisualLayout layout = rewardVisualLayout(visibleRewards);
        for (int index = 0; index < visibleRewards; index++) {
            TrainerHubPayload.RewardEntry reward = levelReward.visualsRewards().get(index);
            int itemX = layout.itemX(index, slotX, 88);
            int itemY = layout.itemY(index, slotY, 54);
            int itemSlotSize = layout.slotSize();
            // Locked rewards get a brightened slot background
            if (locked) {
                // Shader color is global render state. The finally block restores white even if
                // the draw throws, so later draws are not tinted.
                RenderSystem.setShaderColor(1.45F, 1.45F, 1.45F, 1.0F);
            }
            try {
                drawTexture(context, REWARD_ITEM_SLOT, itemX, itemY, itemSlotSize, itemSlotSize, 44, 45);
            } finally {
                if (locked) {
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
            if (isPokemonReward(reward)) {
                // If the model cannot be rendered, a fallback item icon is drawn in its place.
                if (!renderPokemonRewardVisual(context, reward, itemX + 1, itemY + 1, itemSlotSize - 2)) {
                    renderRewardItemStack(context, new class_1799(class_1802.field_8077), itemX, itemY, itemSlotSize);
                }
                renderRewardQuantity(context, reward, itemX, itemY, itemSlotSize);
            } else {
                class_1799 stack = rewardStack(reward);
                if (!stack.method_7960()) {
                    renderRewardItemStack(context, stack, itemX, itemY, itemSlotSize);
                    renderRewardQuantity(context, reward, itemX, itemY, itemSlotSize);
                }
            }
        }
    }

    private RewardVisualLayout rewardVisualLayout(int rewardCount) {
        // At least one slot is always laid out, so an empty reward list still yields a valid
        // layout, and anything above 6 is capped at 6. Counts 5 and 6 share the 3-column layout.
        int visibleRewards = Math.max(1, Math.min(6, rewardCount));
        RewardVisualLayout layout;
        switch (visibleRewards) {
            case 1:
                layout = new RewardVisualLayout(visibleRewards, 1, 36, 0);
                break;
            case 2:
                layout = new RewardVisualLayout(visibleRewards, 2, 30, 4);
                break;
            case 3:
                layout = new RewardVisualLayout(visibleRewards, 3, 24, 2);
                break;
            case 4:
                layout = new RewardVisualLayout(visibleRewards, 2, 23, 2);
                break;
            default:
                layout = new RewardVisualLayout(visibleRewards, 3, 21, 2);
                break;
        }
        return layout;
    }

    private void renderRewardItemStack(class_332 context, class_1799 stack, int slotX, int slotY, int slotSize) {
        // The item is at least 16 px (its native size) and otherwise 5 px smaller than the slot;
        // with a 36 px slot it is 31 px, a scale of about 1.94.
        int itemSize = Math.max(16, slotSize - 5);
        float itemScale = itemSize / 16.0F;
        float itemX = slotX + (slotSize - itemSize) / 2.0F;
        float itemY = slotY + (slotSize - itemSize) / 2.0F;
        context.method_51448().method_22903();
        context.method_51448().method_46416(itemX, itemY, 20.0F);
        context.method_51448().method_22905(itemScale, itemScale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void renderRewardLevelBadge(class_332 context, int slotX, int slotY, boolean locked) {
        int color = locked ? -11316397 : -13684945;
        // The badge is 18 rows tall; the insets array must hold exactly 18 entries.
        for (int row = 0; row < 18; row++) {
            int inset = REWARD_LEVEL_BADGE_ROW_INSETS[row];
            context.method_25294(slotX + inset, slotY + row, slotX + 18 - inset, slotY + row + 1, color);
        }
    }

    private class_1799 rewardStack(TrainerHubPayload.RewardEntry reward) {
        class_1792 resolvedItem;
        switch (reward.type()) {
            case "experience":
                resolvedItem = class_1802.field_8287;
                break;
            case "skill_points":
                resolvedItem = class_1802.field_8598;
                break;
            case "recipe":
                resolvedItem = class_1802.field_8361;
                break;
            case "command":
                resolvedItem = class_1802.field_8866;
                break;
            case "item":
            case "itemstack":
                resolvedItem = rewardItem(reward.name());
                break;
            default:
                resolvedItem = class_1802.field_8162;
                break;
        }
        class_1792 item = resolvedItem;
        // Unknown reward types map to this item and yield an empty stack, which callers check so
        // that nothing is drawn.
        if (item == class_1802.field_8162) {
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(item, reward.quantity());
        // Custom model data is attached only for positive values; 0 or less leaves the default
        // model.
        if (reward.customModelData() > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(reward.customModelData()));
        }
        return stack;
    }

    private void renderSingleRewardVisual(class_332 context, TrainerHubPayload.RewardEntry reward, int x, int y) {
        if (reward == null) {
            return;
        }
        if (isPokemonReward(reward)) {
            // Model rendering uses a 24 px box around the 16 px item spot, offset by 4 on each
            // side.
            if (!renderPokemonRewardVisual(context, reward, x - 4, y - 4, 24)) {
                context.method_51427(new class_1799(class_1802.field_8077), x, y);
            }
            renderRewardQuantity(context, reward, x - 4, y - 4, 24);
            return;
        }
        class_1799 stack = rewardStack(reward);
        if (stack.method_7960()) {
            return;
        }
        // Scale the item by 1.5 around its center
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + 8.0F, y + 8.0F, 20.0F);
        context.method_51448().method_22905(1.5F, 1.5F, 1.0F);
        context.method_51448().method_46416(-8.0F, -8.0F, 0.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
        // The decorations (count and bar) are drawn at unscaled item size and position.
        context.method_51431(field_22793, stack, x, y);
    }

    private boolean isPokemonReward(TrainerHubPayload.RewardEntry reward) {
        return reward != null && "pokemon".equals(reward.type());
    }

    private class_1799 pokemonRewardStack(TrainerHubPayload.RewardEntry reward) {
        if (isPokemonReward(reward) && !reward.name().isBlank()) {
            // Stacks are cached per properties string, including failures (empty stacks), so a
            // text that fails to parse is not parsed again every frame.
            return pokemonRewardStacks.computeIfAbsent(reward.name(), this::createPokemonRewardStack);
        }
        return class_1799.field_8037;
    }

    /**
     * Any parse or build failure, a text with no species, or a result that is not a PokemonItem
     * yields an empty stack rather than an exception.
     */
    private class_1799 createPokemonRewardStack(String propertiesText) {
        try {
            PokemonProperties properties = PokemonProperties.Companion.parse(propertiesText);
            if (!properties.hasSpecies()) {
                return class_1799.field_8037;
            }
            class_1799 stack = PokemonItem.from(properties, 1);
            // Guards against the factory returning a stack of another item.
            return stack.method_7909() instanceof PokemonItem ? stack : class_1799.field_8037;
        } catch (RuntimeException ignored) {
            return class_1799.field_8037;
        }
    }

    private boolean renderPokemonRewardVisual(class_332 context, TrainerHubPayload.RewardEntry reward, int x, int y,
            int size) {
        int screenModelX = screenX(x);
        int screenModelY = screenY(y);
        int screenModelSize = screenW(size);
        ModelWidget widget = pokemonRewardWidget(reward, screenModelX, screenModelY, screenModelSize);
        if (widget == null) {
            return false;
        }
        try {
            // The widget is placed in screen coordinates, so undo the local GUI transform
            context.method_51448().method_22903();
            // Reverses the GUI scale and offset so the widget's screen-space x and y line up. The
            // push in the try block is popped in finally on every path, including the exception
            // path.
            float inverseScale = (float) (1.0 / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            context.method_51448().method_46416(-guiX(), -guiY(), 0.0F);
            // Z is pushed to 180 so the model draws above the slot textures.
            context.method_51448().method_46416(0.0F, 0.0F, 180.0F);
            // The rotation is reset before every draw, so any rotation the widget applied on its
            // own does not build up between frames.
            widget.getRotationVector().set(12.0F, 325.0F, 0.0F);
            widget.method_25394(context, screenX(renderMouseX), screenY(renderMouseY), renderTickDelta);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        } finally {
            context.method_51448().method_22909();
        }
    }

    private ModelWidget pokemonRewardWidget(TrainerHubPayload.RewardEntry reward, int x, int y, int size) {
        // The key includes the size because the widget's model scale is fixed at creation (size /
        // 33). A cached widget is only moved, never resized.
        String cacheKey = "reward:" + reward.name() + "@" + size;
        ModelWidget cached = pokemonWidgets.get(cacheKey);
        if (cached != null) {
            cached.method_46421(x);
            cached.method_46419(y);
            return cached;
        }
        class_1799 stack = pokemonRewardStack(reward);
        if (!stack.method_7960() && stack.method_7909() instanceof PokemonItem pokemonItem) {
            try {
                RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
                // The model scale follows the slot size: a 24 px slot gives 24 / 33 ≈ 0.73.
                ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, size / 33.0F, 325.0F, -size * 0.1,
                        false, false);
                widget.setPokemon(pokemon);
                pokemonWidgets.put(cacheKey, widget);
                return widget;
            } catch (RuntimeException ignored) {
                // A failed build is not cached, so it is tried again on the next frame.
                return null;
            }
        }
        return null;
    }

    private void renderRewardQuantity(class_332 context, TrainerHubPayload.RewardEntry reward, int x, int y, int size) {
        // A quantity of 1 or less draws no count label.
        if (reward.quantity() <= 1) {
            return;
        }
        String quantity = String.valueOf(reward.quantity());
        context.method_51448().method_22903();
        // Z 320 keeps the count above the item and model, which are drawn at lower z.
        context.method_51448().method_46416(0.0F, 0.0F, 320.0F);
        class_327 textRenderer = this.field_22793;
        // Right-aligned, 1 px in from the slot's right edge; 9 is the font line height, so the
        // text sits on the bottom edge.
        int quantityX = x + size - textRenderer.method_1727(quantity) - 1;
        context.method_25303(textRenderer, quantity, quantityX, y + size - 9, -1);
        context.method_51448().method_22909();
    }

    private class_1792 rewardItem(String value) {
        // A null or unparseable id falls back to the item below rather than to air, so a bad item
        // reward still shows something.
        class_2960 itemId = class_2960.method_12829(value == null ? "" : value);
        if (itemId != null && class_7923.field_41178.method_10250(itemId)) {
            return class_7923.field_41178.method_10223(itemId);
        }
        return class_1802.field_8077;
    }

    private void updatePokemonRewardPreview(int localMouseX, int localMouseY, int mouseX, int mouseY) {
        // The preview is suppressed while a modal (rank confirmation or tag variants) is open, and
        // it is cleared whenever no Pokémon reward is hovered.
        if (confirmingRank == null && tagVariantModalGroup == null) {
            TrainerHubPayload.RewardEntry reward = hoveredPokemonReward(localMouseX, localMouseY);
            class_1799 stack = pokemonRewardStack(reward);
            if (stack.method_7960()) {
                PokemonInventoryPreviewOverlay.clear(this);
                return;
            }
            // The slot id is a hash of the page and the reward text, so the same reward on
            // different pages counts as a different slot for the overlay.
            int slotId = ("trainer_reward:" + page + ":" + reward.name()).hashCode();
            PokemonInventoryPreviewOverlay.request(this, stack, slotId, guiX(), guiY(), screenW(740), screenH(440),
                    PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY), mouseX, mouseY);
            return;
        }
        PokemonInventoryPreviewOverlay.clear(this);
    }

    private TrainerHubPayload.RewardEntry hoveredPokemonReward(int mouseX, int mouseY) {
        TrainerHubPayload.RewardEntry entry;
        switch (page) {
            case "rewards":
                entry = hoveredLevelPokemonReward(mouseX, mouseY);
                break;
            case "experience_sources":
                entry = hoveredExperienceSourcePokemonReward(mouseX, mouseY);
                break;
            case "profile":
                entry = isInside(mouseX, mouseY, 671, 389, 30, 29) ? displayedPokemonReward(nextLevelRewardEntry())
                        : null;
                break;
            case "quests":
                entry = hoveredQuestPokemonReward(mouseX, mouseY);
                break;
            default:
                entry = null;
                break;
        }
        return entry;
    }

    private TrainerHubPayload.RewardEntry hoveredLevelPokemonReward(int mouseX, int mouseY) {
        // The hit area matches the rewards grid viewport, so rewards scrolled out of view cannot
        // be hovered.
        if (!isInside(mouseX, mouseY, 96, 89, 584, 304)) {
            return null;
        }
        for (int levelIndex = 0; levelIndex < payload.levelRewards().size(); levelIndex++) {
            int column = levelIndex % 6;
            int row = levelIndex / 6;
            int slotX = 98 + column * 98;
            // These offsets must stay in step with the reward grid drawing, or hovers will not
            // line up with the slots.
            int slotY = 91 + row * 62 - rewardScroll;
            TrainerHubPayload.LevelRewardEntry levelReward = payload.levelRewards().get(levelIndex);
            int visibleRewards = Math.min(6, levelReward.visualsRewards().size());
            RewardVisualLayout layout = rewardVisualLayout(visibleRewards);
            for (int rewardIndex = 0; rewardIndex < visibleRewards; rewardIndex++) {
                int itemX = layout.itemX(rewardIndex, slotX, 88);
                int itemY = layout.itemY(rewardIndex, slotY, 54);
                TrainerHubPayload.RewardEntry reward = levelReward.visualsRewards().get(rewardIndex);
                if (isPokemonReward(reward)
                        && isInside(mouseX, mouseY, itemX, itemY, layout.slotSize(), layout.slotSize())) {
                    return reward;
                }
            }
        }
        return null;
    }
}
