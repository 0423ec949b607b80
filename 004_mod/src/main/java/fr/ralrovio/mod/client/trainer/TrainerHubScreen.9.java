package fr.ralrovio.mod.client.trainer;
import fr.ralrovio.mod.common.packet.client.TrainerTagPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagSelectPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 POPUP_REMOVE_BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 POPUP_REMOVE_BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 QUEST_SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 TAG_POPUP_BACKGROUND = texture("tags/popup/popup_tags_background.png");
    private static final class_2960 TAG_POPUP_BUTTON = texture("tags/popup/popup_button_blue.png");
    private static final class_2960 TAG_POPUP_BUTTON_HOVER = texture("tags/popup/popup_button_blue_hover.png");
    private static final class_2960 TAG_POPUP_CLOSE = texture("tags/popup/popup_icon_close.png");
    private static final class_2960 TAG_POPUP_SCROLL = texture("tags/popup/pp_tags_scroll.png");
    private static final class_2960 TAG_POPUP_SLOT = texture("tags/popup/pp_tags_slot.png");
    private static final class_2960 TAG_POPUP_SLOT_HOVER = texture("tags/popup/pp_tags_slot_hover.png");
    private final TrainerHubPayload payload;

    private TagSlotGroup tagVariantModalGroup;
    private TagChoice pendingTagChoice;

    private int tagVariantModalScroll;
    private int profileLikeCount;

    private record TagChoice(TrainerHubPayload.TagEntry tag, TrainerHubPayload.TagVariant variant) {}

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

    private void drawTagEntry(class_332 context, TrainerHubPayload.TagEntry tag, int x, int y, int width, int height) {
        boolean selected = tag.selected();
        boolean unlocked = tag.unlocked();
        int fill = unlocked ? 0xAA505050 : 0x88404040;
        int accent = selected ? 0xFF64DE7C : unlocked ? 0xFFEFCF5E : 0xFF777777;
        drawInset(context, x, y, width, height, fill);
        context.method_25294(x + 3, y + 3, x + 6, y + height - 3, accent);

        int badgeX = x + 9;
        int badgeY = y + 8;
        // A selected tag previews its chosen variant, while other tags show their generic preview.
        String previewValue = selected ? selectedTagVariant(tag).chat() : tag.preview();
        drawTagPreviewBadge(context, previewValue, badgeX, badgeY, 76);

        boolean hasVariantPicker = tag.unlocked() && tag.variants().size() > 1;
        // The text column starts 88 pixels in, after the 76-pixel badge. It reserves 28 pixels on
        // the right when the "+" picker is drawn and 6 otherwise.
        int textWidth = width - 88 - (hasVariantPicker ? 28 : 6);
        int textX = x + 88;
        drawTextWithShadow(context, class_2561.method_43470(this.field_22793.method_27523(tag.displayName(), textWidth)), textX, y + 4, unlocked ? 0xFFFFFFFF : 0xFF9A9A9A);

        class_2561 status = tagStatus(tag);
        int statusColor = selected ? 0xFF64DE7C : unlocked ? 0xFFEFCF5E : 0xFF8E8E8E;
        drawTextWithShadow(context, class_2561.method_43470(this.field_22793.method_27523(status.getString(), textWidth)), textX, y + 17, statusColor);
        drawTagVariantPickerButton(context, tag, x, y, width);
    }

    private void drawTagVariantPickerButton(class_332 context, TrainerHubPayload.TagEntry tag, int rowX, int rowY, int rowWidth) {
        // The picker is drawn only for unlocked tags with more than one variant; the same rule
        // sets the text width in drawTagEntry.
        if (!tag.unlocked() || tag.variants().size() <= 1) {

            return;
        }

        int buttonX = tagVariantPickerX(rowX, rowWidth);
        int buttonY = tagVariantPickerY(rowY);
        drawInset(context, buttonX, buttonY, 14, 14, 0xAA303030);
        class_2561 plus = class_2561.method_43470("+");
        drawTextWithShadow(context, plus, buttonX + (14 - scaledTextWidth(plus)) / 2, buttonY + 3, 0xFFFFFFFF);
    }

    private void drawTagPreviewBadge(class_332 context, String value, int x, int y, int width) {
        drawInset(context, x, y, width, 18, 0xAA303030);
        String visibleValue = cleanTagPreview(value);
        class_2561 preview = class_2561.method_43470(this.field_22793.method_27523(visibleValue, width - 8));
        drawTextWithShadow(context, preview, x + (width - scaledTextWidth(preview)) / 2, y + 5, 0xFFFFFFFF);
    }

    /**
     * Strips '&' or section-sign color and format codes, including the hex marker x, as well as
     * angle-bracket tags, so only plain text is measured and shown.
     */
    private String visibleTagPreview(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value
                .replaceAll("(?i)[&\u00a7][0-9A-FK-ORX]", "")
                .replaceAll("<[^>]+>", "")
                .trim();
    }

    /**
     * Same stripping as visibleTagPreview, done in separate passes for '&' and section-sign codes.
     * Null or blank input gives an empty string.
     */
    private String cleanTagPreview(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value
                .replaceAll("(?i)&[0-9A-FK-ORX]", "")
                .replaceAll("(?i)\\u00A7[0-9A-FK-ORX]", "")
                .replaceAll("<[^>]+>", "")
                .trim();
    }

    private class_2561 tagStatus(TrainerHubPayload.TagEntry tag) {
        if (tag.selected()) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_selected");
        }
        if (tag.unlocked()) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_unlocked");
        }
        String source = tag.source();
        // For a "level:<n>" source, everything after the prefix is passed as the translation
        // argument.
        if (source.startsWith("level:")) {
            return class_2561.method_43469("screen.ralrovio.trainer_hub.tag_locked_level", source.substring("level:".length()));
        }
        if ("permission".equals(source)) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_locked_permission");
        }
        return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_locked");
    }

    /**
     * The slot columns are 297 pixels apart, starting at x 104 in GRADE then TAG order. The modify
     * button is tested before the slot body because it lies inside it.
     */
    private boolean handleTagClick(int mouseX, int mouseY) {
        for (int index = 0; index < TagSlotGroup.values().length; index++) {
            TagSlotGroup group = TagSlotGroup.values()[index];
            int slotX = 104 + index * 297;
            int modifyX = slotX + 285 - 26 - 7;
            int modifyY = 127;
            int hoverOffset = 2;
            if (isInside(mouseX, mouseY, modifyX - hoverOffset, modifyY - hoverOffset, 30, 30)) {
                if (!tagChoices(group).isEmpty()) {
                    openTagVariantModal(group);
                }
                return true;
            }

            if (isInside(mouseX, mouseY, slotX, 112, 285, 57)) {
                TagChoice selected = selectedTagChoice(group);
                if (selected != null) {
                    // A required grade rank cannot be cleared, so clicking its slot opens the
                    // picker instead of sending a clear.
                    if (isRequiredGradeRank(selected)) {
                        openTagVariantModal(group);
                    } else {
                        TrainerGuiSounds.play("tags.clear");
                        // "__clear__" is sent in place of a variant to ask the server to deselect
                        // this tag.
                        ClientPlayNetworking.send(new TrainerTagSelectPayload(selected.tag().id(), "__clear__"));
                    }
                } else if (!tagChoices(group).isEmpty()) {
                    openTagVariantModal(group);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The pending choice starts as the group's current selection. Otherwise it is the first usable
     * choice, and it stays null when none can be used.
     */
    private void openTagVariantModal(TagSlotGroup group) {
        TrainerGuiSounds.play("tags.variants.open");
        this.tagVariantModalGroup = group;
        this.pendingTagChoice = selectedTagChoice(group);
        if (this.pendingTagChoice == null) {
            for (TagChoice choice : tagChoices(group)) {
                if (canUseTagChoice(choice)) {
                    this.pendingTagChoice = choice;
                    break;
                }
            }
        }
        this.tagVariantModalScroll = 0;
        clearScrollbarDrag();
    }

    private boolean clickedTagVariantPicker(TrainerHubPayload.TagEntry tag, int mouseX, int mouseY, int rowX, int rowY, int rowWidth) {
        // Checks only the variant count, not whether the tag is unlocked, unlike the draw
        // condition.
        return tag.variants().size() > 1
                && isInside(mouseX, mouseY, tagVariantPickerX(rowX, rowWidth), tagVariantPickerY(rowY), 14, 14);
    }

    private int tagVariantPickerX(int rowX, int rowWidth) {
        return rowX + rowWidth - 14 - 8;
    }

    private int tagVariantPickerY(int rowY) {
        return rowY + 10;
    }

    /**
     * Matches the stored variant by its chat text. It falls back to the first variant. With no
     * variants, it builds one from the preview so callers never get null.
     */
    private TrainerHubPayload.TagVariant selectedTagVariant(TrainerHubPayload.TagEntry tag) {
        String selectedVariant = tag.selectedVariant();
        if (!selectedVariant.isBlank()) {
            for (TrainerHubPayload.TagVariant variant : tag.variants()) {
                if (variant.chat().equals(selectedVariant)) {
                    return variant;
                }
            }
        }
        return tag.variants().isEmpty() ? new TrainerHubPayload.TagVariant(tag.preview(), tag.preview()) : tag.variants().get(0);
    }

    /**
     * A tag with no variants still yields one choice, through the selectedTagVariant fallback, so
     * it can appear in the grid.
     */
    private List<TagChoice> tagChoices(TagSlotGroup group) {
        List<TagChoice> choices = new ArrayList<>();
        for (TrainerHubPayload.TagEntry tag : this.payload.tags()) {
            if (!belongsToTagGroup(tag, group)) {
                continue;
            }
            if (tag.variants().isEmpty()) {
                choices.add(new TagChoice(tag, selectedTagVariant(tag)));
                continue;
            }
            for (TrainerHubPayload.TagVariant variant : tag.variants()) {
                choices.add(new TagChoice(tag, variant));
            }
        }
        return choices;
    }

    /**
     * Returns the first selected tag of the group, or null. Any later selected tag in the same
     * group is ignored.
     */
    private TagChoice selectedTagChoice(TagSlotGroup group) {
        for (TrainerHubPayload.TagEntry tag : this.payload.tags()) {
            if (tag.selected() && belongsToTagGroup(tag, group)) {
                return new TagChoice(tag, selectedTagVariant(tag));
            }
        }
        return null;
    }

    /**
     * Every tag falls into exactly one group: sources starting with "primary", case-insensitive,
     * are grades, and everything else is a custom tag.
     */
    private boolean belongsToTagGroup(TrainerHubPayload.TagEntry tag, TagSlotGroup group) {
        String source = tag.source().toLowerCase(Locale.ROOT);
        return switch (group) {
            case GRADE -> source.startsWith("primary");
            case TAG -> !source.startsWith("primary");
        };
    }

    /**
     * Choices are equal by tag id and variant chat text. Null on either side never matches.
     */
    private boolean sameTagChoice(TagChoice first, TagChoice second) {
        return first != null && second != null
                && first.tag().id().equals(second.tag().id())
                && first.variant().chat().equals(second.variant().chat());
    }

    private boolean isRequiredGradeRank(TagChoice choice) {
        return choice != null && choice.tag().source().toLowerCase(Locale.ROOT).startsWith("primary_rank_required");
    }

    /**
     * A choice is usable if it is already unlocked or can be bought. A null choice is never
     * usable.
     */
    private boolean canUseTagChoice(TagChoice choice) {
        return choice != null && (choice.tag().unlocked() || choice.tag().purchasable());
    }

    private int tagVariantModalMaxScroll() {
        // Ceiling division into rows of four, matching the modal grid. Example: 9 choices give
        // (9+3)/4 = 3 rows of 46 pixels each; the scroll range is whatever exceeds the 184-pixel
        // window.
        int rows = (tagChoices(this.tagVariantModalGroup).size() + 4 - 1) / 4;
        return Math.max(0, rows * 46 - 184);
    }

    private void closeTagVariantModal() {
        TrainerGuiSounds.play("tags.variants.close");
        this.tagVariantModalGroup = null;
        this.pendingTagChoice = null;
        this.tagVariantModalScroll = 0;
        clearScrollbarDrag();
    }

    private int tagClearButtonX() {
        return 539;
    }

    private int tagClearButtonY() {
        return 335;
    }

    private void renderTagVariantModal(class_332 context, int mouseX, int mouseY) {
        TagSlotGroup group = this.tagVariantModalGroup;
        if (group == null) {
            return;
        }

        List<TagChoice> choices = tagChoices(group);
        int maxScroll = tagVariantModalMaxScroll();
        // Clamped every frame because the choice list can shrink between frames while the stored
        // offset stays. Example: 9 choices give 3 rows, 3*46-184 < 0, so max 0 and any old offset
        // becomes 0.
        this.tagVariantModalScroll = clamp(this.tagVariantModalScroll, 0, maxScroll);
        context.method_51448().method_22903();
        // Pushed forward on the z axis so the popup draws over the hub content; the matching pop
        // at the end of this method must stay paired with this push.
        context.method_51448().method_46416(0.0F, 0.0F, 700.0F);
        drawTexture(context, TAG_POPUP_BACKGROUND, 63, 54, 614, 334, 1228, 668);
        drawTexture(context, TAG_POPUP_CLOSE, 645, 61, 13, 13, 25, 25);

        drawCentered(context, class_2561.method_43469("screen.ralrovio.trainer_hub.tag_select_title", group.label()), 370, 67, 0xFFEFCF5E);

        // Options outside this window are clipped. The click and tooltip tests apply their own
        // visibility check because the scissor only affects drawing.
        enableLocalScissor(context, 71, 97, 586, 190);
        for (int index = 0; index < choices.size(); index++) {
            TagChoice choice = choices.get(index);
            int col = index % 4;
            int row = index / 4;
            int optionX = 93 + col * 137;
            int optionY = 100 + row * 46 - this.tagVariantModalScroll;
            boolean hovered = canUseTagChoice(choice) && isInside(mouseX, mouseY, optionX, optionY, 131, 40);
            boolean selected = sameTagChoice(choice, this.pendingTagChoice);

            class_2960 slotTexture = hovered || selected ? TAG_POPUP_SLOT_HOVER : TAG_POPUP_SLOT;
            if (hovered || selected) {
                drawTexture(context, slotTexture, optionX - 2, optionY - 2, 135, 45, 270, 89);
            } else {
                drawTexture(context, slotTexture, optionX, optionY, 131, 40, 262, 80);
            }
            drawFormattedTagCentered(context, choice.variant().chat(), optionX + 6, optionY + 12, 119, 1.8F);
            if (!choice.tag().unlocked()) {
                context.method_25294(optionX, optionY, optionX + 131, optionY + 40, 0x77000000);
            }
        }
        context.method_44380();

        if (maxScroll > 0) {
            drawTexture(context, QUEST_SCROLLBAR_TRACK, 663, 72, 7, 298, 13, 595);
            // The thumb travels 218 pixels, the 298-pixel track minus the 80-pixel thumb. Halfway
            // through the scroll range puts the thumb at 72+109 = 181.
            int thumbY = 72 + (int) Math.round((218.0 * ((double) this.tagVariantModalScroll / maxScroll)));
            drawTexture(context, TAG_POPUP_SCROLL, 663, thumbY, 7, 80, 13, 160);
        }

        boolean canChoose = canUseTagChoice(this.pendingTagChoice);
        boolean hovered = canChoose && isInside(mouseX, mouseY, 219, 323, 302, 51);
        drawTexture(context, hovered ? TAG_POPUP_BUTTON_HOVER : TAG_POPUP_BUTTON, 219, 323, 302, 51, 604, 101);
        if (!canChoose) {
            context.method_25294(219, 323, 521, 374, 0x66000000);
        }

        boolean buying = this.pendingTagChoice != null && !this.pendingTagChoice.tag().unlocked() && this.pendingTagChoice.tag().purchasable();
        class_2561 actionLabel = buying
                ? class_2561.method_43469("screen.ralrovio.trainer_hub.tag_buy", parseFormattedTagText(this.pendingTagChoice.tag().priceText()))
                : class_2561.method_43471("screen.ralrovio.trainer_hub.tag_choose");
        drawCenteredFlat(context, actionLabel, 370, 343, canChoose ? 0xFFFFFFFF : 0xFF999999);

        TagChoice selectedChoice = selectedTagChoice(group);
        boolean canClear = selectedChoice != null && !isRequiredGradeRank(selectedChoice);
        int clearX = tagClearButtonX();
        int clearY = tagClearButtonY();
        boolean clearHovered = canClear && isInside(mouseX, mouseY, clearX, clearY, 99, 26);
        drawTexture(context, clearHovered ? POPUP_REMOVE_BUTTON_HOVER : POPUP_REMOVE_BUTTON, clearX, clearY, 99, 26, 198, 52);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.tag_clear"), clearX + 49, clearY + 8, canClear ? 0xFFFFFFFF : 0xFF999999);
        context.method_51448().method_22909();
    }

    private boolean handleTagVariantModalClick(int mouseX, int mouseY) {
        TagSlotGroup group = this.tagVariantModalGroup;
        if (group == null) {
            return false;
        }
        List<TagChoice> choices = tagChoices(group);
        for (int index = 0; index < choices.size(); index++) {
            TagChoice choice = choices.get(index);
            int optionX = 93 + index % 4 * 137;
            int optionY = 100 + index / 4 * 46 - this.tagVariantModalScroll;
            // Only slots that overlap the visible band can be clicked, so rows scrolled out of
            // view cannot be hit through the clip.
            boolean visible = optionY + 40 >= 100 && optionY <= 284;
            if (!visible || !isInside(mouseX, mouseY, optionX, optionY, 131, 40)) {
                continue;
            }
            // A locked, unbuyable slot still consumes the click, so it does not fall through to
            // the close-on-outside test below.
            if (!canUseTagChoice(choice)) {
                return true;
            }
            TrainerGuiSounds.play("tags.variants.select");
            this.pendingTagChoice = choice;
            return true;
        }

        int maxScroll = tagVariantModalMaxScroll();
        if (maxScroll > 0 && isInside(mouseX, mouseY, 663, 72, 7, 298)) {
            return beginFixedScrollbarDrag(ScrollbarDrag.TAG_VARIANTS, mouseY, 72, 298, 80, this.tagVariantModalScroll, maxScroll);
        }

        TagChoice selectedChoice = selectedTagChoice(group);
        if (selectedChoice != null && !isRequiredGradeRank(selectedChoice) && isInside(mouseX, mouseY, tagClearButtonX(), tagClearButtonY(), 99, 26)) {
            TrainerGuiSounds.play("tags.clear");
            ClientPlayNetworking.send(new TrainerTagSelectPayload(selectedChoice.tag().id(), "__clear__"));
            closeTagVariantModal();
            return true;
        }

        // The order of these tests matters. Buying takes precedence over selecting. Choosing the
        // already selected choice clears it instead, except a required grade rank, which just
        // closes the modal.
        if (this.pendingTagChoice != null && canUseTagChoice(this.pendingTagChoice) && isInside(mouseX, mouseY, 219, 323, 302, 51)) {
            if (!this.pendingTagChoice.tag().unlocked() && this.pendingTagChoice.tag().purchasable()) {
                TrainerGuiSounds.play("tags.select");
                ClientPlayNetworking.send(new TrainerTagPurchasePayload(this.pendingTagChoice.tag().id(), this.pendingTagChoice.variant().chat()));
                closeTagVariantModal();
                return true;
            }
            TagChoice selected = selectedTagChoice(group);
            TrainerGuiSounds.play("tags.select");
            if (sameTagChoice(selected, this.pendingTagChoice)) {
                if (isRequiredGradeRank(this.pendingTagChoice)) {
                    closeTagVariantModal();
                    return true;
                }
                ClientPlayNetworking.send(new TrainerTagSelectPayload(this.pendingTagChoice.tag().id(), "__clear__"));
            } else {
                ClientPlayNetworking.send(new TrainerTagSelectPayload(this.pendingTagChoice.tag().id(), this.pendingTagChoice.variant().chat()));
            }
            closeTagVariantModal();
            return true;
        }

        // Closes on the close icon or any click outside the popup frame. The final return true
        // keeps every click inside the modal from reaching the screen beneath it.
        if (isInside(mouseX, mouseY, 645, 61, 13, 13) || !isInside(mouseX, mouseY, 63, 54, 614, 334)) {
            closeTagVariantModal();
            return true;
        }
        return true;
    }

    private List<class_5481> tagLoreTooltipAt(int mouseX, int mouseY) {
        TagSlotGroup group = this.tagVariantModalGroup;
        if (group == null || !isInside(mouseX, mouseY, 71, 97, 586, 190)) {
            return List.of();
        }

        List<TagChoice> choices = tagChoices(group);
        for (int index = 0; index < choices.size(); index++) {
            TagChoice choice = choices.get(index);
            List<String> lore = choice.tag().unlocked() ? choice.tag().loreObtained() : choice.tag().loreObtain();
            // Tags whose lore has only blank lines get no tooltip, so hovering them falls through
            // to the next choice.
            if (lore.stream().noneMatch(line -> !line.isBlank())) {
                continue;
            }
            int optionX = 93 + index % 4 * 137;
            int optionY = 100 + index / 4 * 46 - this.tagVariantModalScroll;
            boolean visible = optionY + 40 >= 100 && optionY <= 284;
            if (!visible || !isInside(mouseX, mouseY, optionX, optionY, 131, 40)) {
                continue;
            }

            // Wrap width is capped at 240 pixels and kept at least 1 on very narrow screens.
            int wrapWidth = Math.max(1, Math.min(240, this.field_22789 - 24));
            List<class_5481> tooltip = new ArrayList<>();
            for (String configuredLine : lore) {
                String resolvedLine = configuredLine.replace("%currentLikes%", Integer.toString(this.profileLikeCount));
                // The -1 limit keeps trailing empty segments, so blank lore lines stay as spacer
                // lines.
                for (String line : resolvedLine.split("\\R", -1)) {
                    List<class_5481> wrappedLines = this.field_22793.method_1728(parseFormattedTagText(line), wrapWidth);
                    // An empty wrap result is replaced by one empty line so the line count is
                    // preserved.
                    if (wrappedLines.isEmpty()) {
                        tooltip.add(class_2561.method_43473().method_30937());
                    } else {
                        tooltip.addAll(wrappedLines);
                    }
                }
            }

            return tooltip;
        }

        return List.of();
    }

    private int tagVariantModalWidth() {
        return 398;
    }

    private int tagVariantModalHeight(TrainerHubPayload.TagEntry tag) {
        // Rows of three variants, at least one row. Example: 4 variants give 2 rows, so the height
        // is 84+48+10 = 142.
        int rows = Math.max(1, (int) Math.ceil(tag.variants().size() / 3.0D));
        return 84 + rows * 24 + (rows - 1) * 10;
    }

    private String tagVariantLabel(TrainerHubPayload.TagVariant variant) {
        String chat = cleanTagPreview(variant.chat());
        return chat.isBlank() ? cleanTagPreview(variant.tab()) : chat;
    }

    private int tagPreviewY() {
        return tagGridBottomY() + 8;
    }

    private int tagPagerY() {
        return tagPreviewY() + 42;
    }

    private int tagGridBottomY() {
        // Ceil of the constant 6.0 is always 6 rows, so this is 123+204+20 = 347.
        int rows = Math.max(1, (int) Math.ceil(6.0D));
        return 123 + rows * 34 + (rows - 1) * 4;
    }

    private int tagVariantModalX() {
        return (740 - tagVariantModalWidth()) / 2;
    }

    private int tagVariantModalY(TrainerHubPayload.TagEntry tag) {
        // Centered in a 440-pixel-high area but never placed above y 80.
        return Math.max(80, (440 - tagVariantModalHeight(tag)) / 2);
    }

    private int tagVariantModalChoiceX(int modalX, int index) {
        int col = index % 3;
        return modalX + 18 + col * 124;
    }

    private int tagVariantModalChoiceY(int modalY, int index) {
        int row = index / 3;
        return modalY + 50 + row * 34;
    }

}
