package fr.ralrovio.mod.client.trainer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.TrainerRankPurchasePayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 RANK_POPUP_BACKGROUND = texture("ranks/popup/popup_forgeron_background_and_desc.png");
    private static final class_2960 RANK_POPUP_BUTTON = texture("ranks/popup/popup_button_blue.png");
    private static final class_2960 RANK_POPUP_BUTTON_HOVER = texture("ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 RANK_POPUP_CLOSE = texture("ranks/popup/popup_icon_close.png");
    private static final class_2960 TAGS_OVERVIEW_SLOT = texture("tags/tags_slot.png");
    private static final class_2960 TAGS_MODIFY = texture("tags/tags_buton_modify.png");
    private static final class_2960 TAGS_MODIFY_HOVER = texture("tags/tags_buton_modify_hover.png");
    private final TrainerHubPayload payload;
    private TrainerHubPayload.RankEntry confirmingRank;

    // A tooltip line holds either a raw text or an already wrapped ordered text.
    private record TooltipLine(class_2561 text, class_5481 orderedText, int color) {
        private TooltipLine(class_2561 text, int color) {
            this(text, null, color);
        }

        private TooltipLine(class_5481 orderedText, int color) {
            this(null, orderedText, color);
        }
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

    private record TagChoice(TrainerHubPayload.TagEntry tag, TrainerHubPayload.TagVariant variant) {
    }

    private void drawRankTooltip(class_332 gui, TrainerHubPayload.RankEntry rank, int mouseX, int mouseY) {
        List<TooltipLine> lines = new ArrayList<>();
        lines.add(new TooltipLine(this.rankLabelText(rank), 0xFFFFFFFF));
        lines.add(new TooltipLine(class_2561.method_43470(""), 0xFFFFFFFF));
        for (String line : rank.lore()) {
            class_2561 formatted = this.parseFormattedTagText(line == null ? "" : line);
            String plain = formatted.getString();
            int color = plain.startsWith("Avantages")
                    ? 0xFFEFCF5E
                    : plain.startsWith("-") ? 0xFFFFFFFF : 0xFFB8B8B8;
            lines.add(new TooltipLine(formatted, color));
        }
        lines.add(new TooltipLine(class_2561.method_43470(""), 0xFFFFFFFF));
        lines.add(new TooltipLine(this.rankStatus(rank), rank.unlocked() ? 0xFF64DE7C : 0xFFEB6A6A));

        // The tooltip is at most 320 wide, with 8 pixels of padding on each side, and the wrap
        // width is converted for the 1.12 text scale.
        int tooltipWidth = 320;
        int tooltipTextWidth = this.visualToTextWidth(tooltipWidth - 16, 1.12F);
        List<TooltipLine> wrappedLines = new ArrayList<>();
        int textWidth = 0;

        for (TooltipLine line : lines) {
            List<class_5481> wrapped = this.field_22793.method_1728(line.text(), tooltipTextWidth);
            // An empty line wraps to nothing, so a blank entry is put back to keep the spacer rows
            // between sections.
            if (wrapped.isEmpty()) {
                wrappedLines.add(new TooltipLine(class_2561.method_43470(""), line.color()));
                continue;
            }

            for (class_5481 wrappedLine : wrapped) {
                wrappedLines.add(new TooltipLine(wrappedLine, line.color()));
                textWidth = Math.max(textWidth, this.scaledTextWidth(wrappedLine));
            }
        }

        // The box shrinks to fit the widest wrapped line plus padding, but never below 150 or
        // above 320.
        int tooltipWidthForText = Math.max(150, Math.min(tooltipWidth, textWidth + 16));
        // Each row takes 11 pixels, plus 10 for the top and bottom padding.
        int tooltipHeight = 10 + wrappedLines.size() * 11;
        // The position is clamped so the box stays at least 8 pixels inside a 740 by 440 layout;
        // near the right edge it is moved left instead of being cut off.
        int drawX = Math.max(8, Math.min(mouseX, 740 - tooltipWidthForText - 8));
        int drawY = Math.max(8, Math.min(mouseY, 440 - tooltipHeight - 8));
        gui.method_51448().method_22903();
        // The z offset of 500 lifts the tooltip above the rank cards drawn before it.
        gui.method_51448().method_46416(0.0F, 0.0F, 500.0F);
        gui.method_25294(drawX - 1, drawY - 1, drawX + tooltipWidthForText + 1, drawY + tooltipHeight + 1, 0xFF050201);
        gui.method_25294(drawX, drawY, drawX + tooltipWidthForText, drawY + tooltipHeight, 0xFF120906);
        gui.method_49601(drawX, drawY, tooltipWidthForText, tooltipHeight, 0xFF8A8A8A);
        gui.method_49601(drawX + 1, drawY + 1, tooltipWidthForText - 2, tooltipHeight - 2, 0xFF321A0C);

        int textY = drawY + 6;
        for (TooltipLine line : wrappedLines) {
            if (line.orderedText() != null) {
                this.drawTextWithShadow(gui, line.orderedText(), drawX + 8, textY, line.color());
            } else {
                this.drawTextWithShadow(gui, line.text(), drawX + 8, textY, line.color());
            }
            textY += 11;
        }
        gui.method_51448().method_22909();
    }

    private boolean handleRankClick(int mouseX, int mouseY) {
        if (this.payload.ranks().isEmpty()) {
            return false;
        }

        TrainerHubPayload.RankEntry clickedRank = this.rankAt(mouseX, mouseY);
        if (clickedRank == null) {
            return false;
        }
        // A card that cannot be bought still consumes the click but opens no confirmation.
        if (clickedRank.purchasable()) {
            TrainerGuiSounds.play("ranks.select");
            this.confirmingRank = clickedRank;
        }
        return true;
    }

    private TrainerHubPayload.RankEntry rankAt(int mouseX, int mouseY) {
        int count = this.payload.ranks().size();
        for (int i = 0; i < count; i++) {
            int x = this.rankCardX(i, count);
            int y = this.rankCardY(i, count);
            if (this.isInside(mouseX, mouseY, x, y, 172, 102)) {
                return this.payload.ranks().get(i);
            }
        }
        return null;
    }

    private int rankCardX(int index, int count) {
        int column = index % 3;
        int row = index / 3;
        int rowStart = row * 3;
        // The last row may hold fewer than three cards and is centred on its own; for example with
        // 4 ranks the second row holds one card, rowWidth 172, starting at 88 + 221 = 309.
        int rowCount = Math.min(3, count - rowStart);
        int rowWidth = 172 + Math.max(0, rowCount - 1) * 187;
        int rowStartX = 88 + (614 - rowWidth) / 2;
        return rowStartX + column * 187;
    }

    private int rankCardY(int index, int count) {
        // The row count is a ceiling division of count by 3, at least 1; the whole grid is centred
        // vertically in a 334 high area starting at y 79.
        int rows = Math.max(1, (count + 3 - 1) / 3);
        int gridHeight = 102 + Math.max(0, rows - 1) * 114;
        return 79 + (334 - gridHeight) / 2 + (index / 3) * 114;
    }

    private void renderRankPurchaseConfirmation(class_332 gui, int mouseX, int mouseY) {
        gui.method_51448().method_22903();
        // The z offset of 700 puts the popup above the tooltip layer at 500.
        gui.method_51448().method_46416(0.0F, 0.0F, 700.0F);
        this.drawTexture(gui, RANK_POPUP_BACKGROUND, 63, 54, 614, 334, 1228, 668);
        this.drawTexture(gui, RANK_POPUP_CLOSE, 645, 61, 13, 13, 25, 25);

        this.drawCentered(gui, this.rankConfirmationText(this.confirmingRank.confirmationTitle()), 370, 70, 0xFFEFCF5E);

        List<class_5481> confirmationLines = new ArrayList<>();
        for (String line : this.confirmingRank.confirmationLines()) {
            confirmationLines.addAll(this.field_22793.method_1728(this.rankConfirmationText(line), this.visualToTextWidth(566, 1.12F)));
        }
        // The last line counts with its scaled glyph height, ceil(9 * 1.12) = 11, rather than the
        // full 12 pixel line step.
        int confirmationTextHeight = confirmationLines.isEmpty()
                ? 0
                : (confirmationLines.size() - 1) * 12 + (int) Math.ceil(9 * 1.12F);
        int confirmationAreaTop = 70 + 21;
        int confirmationAreaHeight = 103;
        // When the text is taller than the 103 pixel area it starts at the top and is not centred.
        int confirmationTextYStart = confirmationAreaTop + Math.max(0, (confirmationAreaHeight - confirmationTextHeight) / 2);
        int confirmationTextY = confirmationTextYStart;
        for (class_5481 line : confirmationLines) {
            this.drawTextWithShadow(gui, line, 87, confirmationTextY, 0xFFFFFFFF);
            confirmationTextY += 12;
        }

        int loreY = 206;
        for (String line : this.confirmingRank.lore()) {
            List<class_5481> wrapped = this.field_22793.method_1728(this.parseFormattedTagText(line == null ? "" : line), this.visualToTextWidth(566, 1.0F));
            for (class_5481 loreLine : wrapped) {
                // Lore lines that would pass y 319 are dropped so they do not overlap the confirm
                // button at y 323.
                if (loreY + Math.ceil(9 * 1.0F) > 319) {
                    break;
                }
                this.drawTextWithShadow(gui, loreLine, 87, loreY, 0xFFDDDDDD, 1.0F);
                loreY += 10;
            }
            // The outer loop also stops once the area is full, so later lore entries are not
            // wrapped for nothing.
            if (loreY + Math.ceil(9 * 1.0F) > 319) {
                break;
            }
        }

        boolean confirmHovered = this.isInside(mouseX, mouseY, 219, 323, 302, 51);
        this.drawTexture(gui, confirmHovered ? RANK_POPUP_BUTTON_HOVER : RANK_POPUP_BUTTON, 219, 323, 302, 51, 604, 101);
        this.drawCenteredFlat(gui, this.parseFormattedTagText(this.confirmingRank.confirmButtonText()), 370, 343, 0xFFFFFFFF);
        gui.method_51448().method_22909();
    }

    private class_2561 rankConfirmationText(String line) {
        String text = line == null ? "" : line;
        String rankName = this.confirmingRank == null ? "" : this.confirmingRank.displayName();
        String plainRankName = this.parseFormattedTagText(rankName).getString().stripLeading();
        // Only a display name whose plain text begins with the word "rang" (any case, then
        // whitespace or end) is treated as already prefixed, so "Rangers" does not match.
        boolean rankNameAlreadyPrefixed = plainRankName.regionMatches(true, 0, "rang", 0, 4)
                && (plainRankName.length() == 4 || Character.isWhitespace(plainRankName.charAt(4)));
        // A blank display name would match at every index of the text, so it is sent through
        // unchanged.
        if (!rankNameAlreadyPrefixed || rankName.isBlank()) {
            return this.parseFormattedTagText(text);
        }

        // The last occurrence is used so an earlier mention of the name in the line keeps its own
        // prefix.
        int rankNameIndex = text.lastIndexOf(rankName);
        if (rankNameIndex < 0) {
            return this.parseFormattedTagText(text);
        }

        // Drop the duplicated "rang" word placed right before a rank name that already contains it.
        String prefix = text.substring(0, rankNameIndex).replaceFirst("(?i)rang\\s*$", "");
        return this.parseFormattedTagText(prefix + text.substring(rankNameIndex));
    }

    private boolean handleRankConfirmationClick(int mouseX, int mouseY) {
        // The confirm button is tested before the close icon and the outside area, so a click on
        // it always buys.
        if (this.isInside(mouseX, mouseY, 219, 323, 302, 51)) {
            TrainerGuiSounds.play("ranks.confirm");
            ClientPlayNetworking.send(new TrainerRankPurchasePayload(this.confirmingRank.id()));
            this.confirmingRank = null;
            // The screen is closed right after sending; the result of the purchase is not shown
            // here.
            this.method_25419();
            return true;
        }
        // A click on the close icon or anywhere outside the popup cancels; a click elsewhere
        // inside the popup is still consumed with no effect.
        if (this.isInside(mouseX, mouseY, 645, 61, 13, 13)
                || !this.isInside(mouseX, mouseY, 63, 54, 614, 334)) {
            TrainerGuiSounds.play("ranks.cancel");
            this.confirmingRank = null;
        }
        return true;
    }

    private class_2960 rankTexture(String value) {
        // A value that is not a valid identifier parses to null and falls back to the novice case
        // texture.
        class_2960 location = class_2960.method_12829(value == null ? "" : value);
        return location == null ? RalrovioCommon.getIdentifier("textures/gui/trainer/ranks/case_novice.png") : location;
    }

    private int rankTextureSourceWidth(String value) {
        return value != null && value.contains("confirme") ? 52 : 53;
    }

    private class_2960 levelBadgeTexture(int level) {
        int
                badgeLevel = Math.max(1, Math.min(level, 50));
        return texture("level_badges/" + badgeLevel + ".png");
    }

    private void drawLevelBadge(class_332 gui, int level, int x, int y) {
        this.drawTexture(gui, this.levelBadgeTexture(level), x, y, 44, 35, 21, 17);
    }

    /**
     * This returns the last unlocked rank in payload order, or null when none is unlocked.
     */
    private TrainerHubPayload.RankEntry activeRankEntry() {
        TrainerHubPayload.RankEntry active = null;
        for (TrainerHubPayload.RankEntry rank : this.payload.ranks()) {
            if (rank.unlocked()) {
                active = rank;
            }
        }
        return active;
    }

    private class_2561 rankLabelText(TrainerHubPayload.RankEntry rank) {
        if (rank == null) {
            return class_2561.method_43470("-");
        }
        return this.parseFormattedTagText(rank.displayName());
    }

    private void renderTags(class_332 gui, int mouseX, int mouseY) {
        this.drawTextWithShadow(gui, class_2561.method_43471("screen.ralrovio.trainer_hub.tags_subtitle"), 88, 54, 0xFFB8B8B8, 1.4F);

        TagSlotGroup[] groups = TagSlotGroup.values();
        int slotY = 112;
        int slotHeight = 57;
        for (int i = 0; i < groups.length; i++) {
            TagSlotGroup group = groups[i];
            int x = 104 + i * 297;
            this.drawTextWithShadow(gui, group.label(), x, 94, 0xFFFFFFFF);
            this.drawTexture(gui, TAGS_OVERVIEW_SLOT, x, slotY, 285, slotHeight, 570, 114);

            TagChoice selected = this.selectedTagChoice(group);
            if (selected != null) {
                // The text is centred vertically for the 2.8 scale; round(9 * 2.8) = 25, giving
                // (57 - 25) / 2 + 4 = 20 below the slot top.
                int textY = slotY + (slotHeight - Math.round(9 * 2.8F)) / 2 + 4;
                this.drawFormattedTagCentered(gui, selected.variant().chat(), x + 6,
                        textY, 241, 2.8F);
            } else {
                this.drawCenteredFlat(gui, class_2561.method_43470("-"), x + 129, slotY + 24, 0xFFFFFFFF);
            }

            int modifyX = x + 285 - 26 - 7;
            int modifyY = 127;
            int asideHoverInset = 2;
            // The hover area and hover texture extend 2 pixels past the 26 pixel button on each
            // side.
            boolean modifyHovered = this.isInside(mouseX, mouseY, modifyX - asideHoverInset, modifyY - asideHoverInset,
                    26 + asideHoverInset * 2, 26 + asideHoverInset * 2);
            if (modifyHovered) {
                this.drawTexture(gui, TAGS_MODIFY_HOVER, modifyX - asideHoverInset, modifyY - asideHoverInset,
                        26 + asideHoverInset * 2, 26 + asideHoverInset * 2, 60, 60);
            } else {
                this.drawTexture(gui, TAGS_MODIFY, modifyX, modifyY, 26, 26, 52, 52);
            }
        }

        this.drawTextWithShadow(gui, class_2561.method_43471("screen.ralrovio.trainer_hub.tag_tab_preview"), 100, 205, 0xFFFFFFFF);
        this.drawTexture(gui, TAGS_OVERVIEW_SLOT, 100, 222, 591, 73, 570, 114);
        this.drawTagActualPreviewValue(gui, this.payload.tabTagPreview(), 112, 252, 567);

        this.drawTextWithShadow(gui, class_2561.method_43471("screen.ralrovio.trainer_hub.tag_chat_preview"), 100, 307, 0xFFFFFFFF);
        this.drawTexture(gui, TAGS_OVERVIEW_SLOT, 100, 324, 591, 73, 570, 114);
        this.drawTagActualPreviewValue(gui, this.payload.chatTagPreview(), 112, 354, 567);
    }

    private void drawTagActualPreviewValue(class_332 gui, String preview, int x, int y, int maxWidth) {
        class_2561 parsedPreview = this.formattedTagPreview(preview == null || preview.isBlank() ? "-" : preview.trim());
        // Long previews are cut to the width, after it is converted for the 1.12 scale, rather
        // than wrapped, so each preview stays on one line.
        class_5348 trimmedPreview = this.field_22793.method_1714(parsedPreview, this.visualToTextWidth(maxWidth, 1.12F));
        this.drawTextWithShadow(gui, class_2477.method_10517().method_30934(trimmedPreview), x, y, 0xFFFFFFFF);
    }

    private void drawFormattedTagCentered(class_332 gui, String preview, int x, int y, int maxWidth) {
        this.drawFormattedTagCentered(gui, preview, x, y, maxWidth, 1.12F);
    }

    private void drawFormattedTagCentered(class_332 gui, String preview, int x, int y, int maxWidth, float scale) {
        class_2561 parsedPreview = this.formattedTagPreview(preview == null || preview.isBlank() ? "-" : preview.trim());
        class_5348 trimmedPreview = this.field_22793.method_1714(parsedPreview, this.visualToTextWidth(maxWidth, scale));
        class_5481 visualPreview = class_2477.method_10517().method_30934(trimmedPreview);
        int previewWidth = this.scaledTextWidth(visualPreview, scale);
        // If the preview is wider than the slot it is left aligned rather than given a negative
        // offset.
        this.drawTextWithShadow(gui, visualPreview, x + Math.max(0, (maxWidth - previewWidth) / 2), y, 0xFFFFFFFF, scale);
    }

    private void drawTagActualPreviewLine(class_332 gui, class_2561 label, String preview, int x, int y, int maxWidth) {
        String prefix = label.getString() + ": ";
        int prefixWidth = this.scaledTextWidth(prefix);
        this.drawTextWithShadow(gui, class_2561.method_43470(prefix), x, y, 0xFFEFCF5E);
        String safePreview = preview == null || preview.isBlank() ? "-" : preview.trim();
        class_2561 parsedPreview = this.formattedTagPreview(safePreview);
        // Here the width is not scaled because the line is drawn at the default scale after the
        // prefix.
        class_5348 trimmedPreview = this.field_22793.method_1714(parsedPreview, Math.max(0, maxWidth - prefixWidth));
        class_5481 visualPreview = class_2477.method_10517().method_30934(trimmedPreview);
        this.drawTextWithShadow(gui, visualPreview, x + prefixWidth, y, 0xFFFFFFFF);
    }

    private class_2561 formattedTagPreview(String preview) {
        if (preview == null || preview.isBlank()) {
            return class_2561.method_43470("");
        }
        return this.parseFormattedTagText(preview);
    }

    private class_2561 gradientText(String text, int startColor, int endColor) {
        if (text == null || text.isBlank()) {
            return class_2561.method_43470("");
        }

        class_5250 result = class_2561.method_43473();
        int start = startColor;
        int end = endColor;
        // Steps is at least 1 so a single character does not divide by zero; with five characters
        // the last one gets progress 4/4 and the end colour exactly.
        int steps = Math.max(1, text.length() - 1);

        for (int index = 0; index < text.length(); index++) {
            float progress = (float) index / steps;
            int color = this.interpolateColor(start, end, progress);
            result.method_10852(class_2561.method_43470(String.valueOf(text.charAt(index))).method_10862(
                    class_2583.field_24360.method_27703(class_5251.method_27717(color))
                            .method_10982(true)));
        }

        return result;
    }

    private int interpolateColor(int start, int end, float progress) {
        int startRed = start >> 16 & 0xFF;
        int startGreen = start >> 8 & 0xFF;
        int startBlue = start & 0xFF;
        int endRed = end >> 16 & 0xFF;
        int endGreen = end >> 8 & 0xFF;
        int endBlue = end & 0xFF;

        int red = Math.round(startRed + (endRed - startRed) * progress);
        int green = Math.round(startGreen + (endGreen - startGreen) * progress);
        int blue = Math.round(startBlue + (endBlue - startBlue) * progress);
        // The result has no alpha byte; it is only used as a text colour, which takes RGB.
        return red << 16 | green << 8 | blue;
    }

    // Parses legacy '&'/'\u00A7' formatting codes and simple MiniMessage-style tags.
    private class_2561 parseFormattedTagText(String raw) {
        class_5250 result = class_2561.method_43473();
        StringBuilder buffer = new StringBuilder();
        class_2583 style = class_2583.field_24360;

        // The index is advanced inside the loop because a code consumes two characters and a tag
        // consumes up to its closing '>'.
        for (int index = 0; index < raw.length(); ) {
            char current = raw.charAt(index);
            // A trailing '&' or section sign with no following character, or one followed by an
            // unknown code, is kept as literal text.
            if ((current == '&' || current == '\u00A7') && index + 1 < raw.length()) {
                class_124 formatting = class_124.method_544(raw.charAt(index + 1));
                if (formatting != null) {
                    // The pending text is flushed with the old style before switching, so each run
                    // keeps the style that was active while it was read.
                    style = flushFormattedTagSegment(result, buffer, style);
                    style = applyLegacyFormatting(style, formatting);
                    index += 2;
                    continue;
                }
            }

            if (current == '<') {
                int end = raw.indexOf('>', index + 1);
                // An unclosed '<' falls through and is appended as plain text.
                if (end > index) {
                    String tag = raw.substring(index + 1, end).trim();
                    class_2583 nextStyle = applyMiniMessageTag(style, tag);
                    // Unrecognised tags return null and stay in the output verbatim, angle
                    // brackets included.
                    if (nextStyle != null) {
                        style = flushFormattedTagSegment(result, buffer, style);
                        style = nextStyle;
                        index = end + 1;
                        continue;
                    }
                }
            }

            buffer.append(current);
            index++;
        }

        // Text after the last code or tag is only emitted here.
        flushFormattedTagSegment(result, buffer, style);
        return result;
    }

    private class_2583 flushFormattedTagSegment(class_5250 result, StringBuilder buffer, class_2583 style) {
        if (!buffer.isEmpty()) {
            result.method_10852(class_2561.method_43470(buffer.toString()).method_10862(style));
            buffer.setLength(0);
        }
        return style;
    }

    private class_2583 applyLegacyFormatting(class_2583 style, class_124 formatting) {
        // The reset code clears every style, including bold or italic set earlier.
        if (formatting == class_124.field_1070) {
            return class_2583.field_24360;
        }
        // A colour code starts from the empty style, so bold set before it is dropped, as in the
        // legacy chat rules; "&l&a" ends up not bold while "&a&l" stays bold.
        if (formatting.method_543()) {
            return class_2583.field_24360.method_10977(formatting);
        }
        return switch (formatting) {
            case field_1067 -> style.method_10982(true);
            case field_1056 -> style.method_10978(true);
            case field_1073 -> style.method_30938(true);
            case field_1055 -> style.method_36140(true);
            case field_1051 -> style.method_36141(true);
            default -> style;
        };
    }

    private class_2583 applyMiniMessageTag(class_2583 style, String tag) {
        if (tag == null || tag.isBlank()) {
            return null;
        }
        String key = tag.toLowerCase(Locale.ROOT);
        // Any closing tag, whatever its name, resets to the empty style, so nested tags cannot be
        // closed one at a time.
        if (key.startsWith("/")) {
            return class_2583.field_24360;
        }
        if ("reset".equals(key)) {
            return class_2583.field_24360;
        }
        if ("bold".equals(key) || "b".equals(key)) {
            return style.method_10982(true);
        }
        if ("italic".equals(key) || "i".equals(key)) {
            return style.method_10978(true);
        }
        if ("underlined".equals(key) || "underline".equals(key) || "u".equals(key)) {
            return style.method_30938(true);
        }
        if ("strikethrough".equals(key) || "st".equals(key)) {
            return style.method_36140(true);
        }
        if ("obfuscated".equals(key) || "obf".equals(key)) {
            return style.method_36141(true);
        }

        class_5251 color = this.miniMessageColor(key);
        return color == null ? null : style.method_27703(color);
    }

    private class_5251 miniMessageColor(String tag) {
        String value = tag;
        if (value.startsWith("color:")) {
            value = value.substring("color:".length());
        } else if (value.startsWith("colour:")) {
            value = value.substring("colour:".length());
        }
        // Only the six digit form "#RRGGBB" is accepted; "#FFF" falls through to the named colour
        // lookup and yields null.
        if (value.startsWith("#") && value.length() == 7) {
            try {
                return class_5251.method_27717(Integer.parseInt(value.substring(1), 16));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        // Named colours accept dashes and the "grey" spelling, so "dark-grey" resolves as
        // "dark_gray"; format names such as "bold" are rejected here because they are not colours.
        class_124 formatting = class_124.method_533(value.replace('-', '_').replace("grey", "gray"));
        return formatting != null && formatting.method_543() ? class_5251.method_27718(formatting) : null;
    }

}
