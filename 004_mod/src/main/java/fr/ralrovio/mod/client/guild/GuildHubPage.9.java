/*
 * Client-side pieces of a guild hub screen: emblem previews painted from pattern names, modal
 * state for editing the guild and acting on members, and drawn widgets that record clickable
 * regions. Drawing helpers such as button, backButton and row paint a widget and append a Hit to
 * the shared hits list, so click handling can later match the pointer against the same rectangles
 * used for hover. The modal openers seed drafts and the draft identity fields. saveIdentity and
 * the member and purchase helpers then close the modal and send text commands through the guild
 * bridge. Rank and permission helpers let a promote or demote dialog show the next rank and the
 * permissions that would change.
 */
package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuildHubPage {
    private static final class_2960 PAGE_PANEL = texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 BACK_BUTTON = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 BACK_BUTTON_HOVER = texture("global/back/menu_button_back_icon_hover.png");

    /**
     * Fixed list and order of permissions compared by permissionChanges; a permission outside this
     * array is never reported, and results follow this order.
     */
    private static final String[] GUILD_PERMISSIONS = {
            "INVITE",
            "CLAIM",
            "KICK",
            "BREAK_BLOCKS",
            "DIPLOMACY",
            "DIPLOMACY_PERMISSIONS",
            "MODIFY_INFO",
            "MODIFY_MOTD",
            "HOME_TELEPORT",
            "UNCLAIM"
    };

    /**
     * Each interactive widget drawn appends one entry here, carrying its rectangle, enabled flag
     * and action.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Text typed per field; openTextModal and openIdentityModal write here, and saveIdentity reads
     * the NAME entry.
     */
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    /**
     * NONE means no text field has focus; every modal opener and closeModal reset it.
     */
    private Field activeField = Field.NONE;
    /**
     * Name of the member the open promote, demote, transfer or kick modal acts on; closeModal
     * leaves it unchanged.
     */
    private String selectedMember = "";
    private Modal modal = Modal.NONE;
    /**
     * Working copies of the identity choices, seeded by openIdentityModal and compared with the
     * guild's values in saveIdentity.
     */
    private String draftGuildColor = "white";
    private String draftEmblemBaseColor = "white";
    private String draftEmblemPattern = "plain";
    private String draftEmblemPatternColor = "black";

    private enum Modal {
        NONE,
        IDENTITY,
        DESCRIPTION,
        MOTD,
        PROMOTE,
        DEMOTE,
        TRANSFER,
        KICK,
        CLAIM_STORE
    }

    /**
     * Paints a dark frame, then the base colour inset by 2, then the pattern in the pattern
     * colour, with coordinates kept inside that inset. Blank or null colours fall back to white
     * and black. A null pattern becomes plain, and names are lower-cased with ROOT so matching
     * ignores case. Any name without a case, plain included, shows only the base colour. Example
     * for a 24 by 24 emblem with "stripe": half width is max(1, 24/8) = 3, so the bar spans x+9 to
     * x+15.
     */
    private void drawEmblem(class_332 context, String base, String pattern, String patternColor, int x, int y, int w, int h) {
        int baseColor = emblemColor(base == null || base.isBlank() ? "white" : base);
        int stripeColor = emblemColor(patternColor == null || patternColor.isBlank() ? "black" : patternColor);
        context.method_25294(x, y, x + w, y + h, 0xFF1D1D22);
        context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, baseColor);
        String shape = pattern == null ? "plain" : pattern.toLowerCase(Locale.ROOT);
        switch (shape) {
            // Bottom squares start two thirds down and top squares end one third down; left
            // squares end at w/2 and right ones start there.
            case "square_bottom_left" ->
                    context.method_25294(x + 2, y + h * 2 / 3, x + w / 2, y + h - 2, stripeColor);
            case "square_bottom_right" ->
                    context.method_25294(x + w / 2, y + h * 2 / 3, x + w - 2, y + h - 2, stripeColor);
            case "square_top_left" ->
                    context.method_25294(x + 2, y + 2, x + w / 2, y + h / 3, stripeColor);
            case "square_top_right" ->
                    context.method_25294(x + w / 2, y + 2, x + w - 2, y + h / 3, stripeColor);
            case "stripe", "stripe_center" ->
                    context.method_25294(x + w / 2 - Math.max(1, w / 8), y + 2, x + w / 2 + Math.max(1, w / 8), y + h - 2, stripeColor);
            case "stripe_middle" ->
                    context.method_25294(x + 2, y + h / 2 - Math.max(1, h / 10), x + w - 2, y + h / 2 + Math.max(1, h / 10), stripeColor);
            case "stripe_bottom" ->
                    context.method_25294(x + 2, y + h * 3 / 4, x + w - 2, y + h - 2, stripeColor);
            case "stripe_top" ->
                    context.method_25294(x + 2, y + 2, x + w - 2, y + h / 4, stripeColor);
            case "stripe_left" ->
                    context.method_25294(x + 2, y + 2, x + w / 4, y + h - 2, stripeColor);
            case "stripe_right" ->
                    context.method_25294(x + w * 3 / 4, y + 2, x + w - 2, y + h - 2, stripeColor);
            // i takes 1, 3 and 5, so three bars start at 1/6, 3/6 and 5/6 of the inner width. With
            // w = 24 the inner width is 20 and the bars start at x+5, x+12 and x+18, each 2 wide.
            case "small_stripes" -> {
                int stripe = Math.max(1, w / 12);
                for (int i = 1; i < 6; i += 2) {
                    int stripeX = x + 2 + i * (w - 4) / 6;
                    context.method_25294(stripeX, y + 2, stripeX + stripe, y + h - 2, stripeColor);
                }
            }
            case "cross" -> {
                drawDiagonalStripe(context, x, y, w, h, stripeColor, false);
                drawDiagonalStripe(context, x, y, w, h, stripeColor, true);
            }
            case "straight_cross" -> {
                context.method_25294(x + w / 2 - Math.max(1, w / 10), y + 2, x + w / 2 + Math.max(1, w / 10), y + h - 2, stripeColor);
                context.method_25294(x + 2, y + h / 2 - Math.max(1, h / 12), x + w - 2, y + h / 2 + Math.max(1, h / 12), stripeColor);
            }
            // Several names share one drawing; false starts the stripe at the top left, and true
            // mirrors it.
            case "stripe_downright", "diagonal", "diagonal_right", "diagonal_up_left" ->
                    drawDiagonalStripe(context, x, y, w, h, stripeColor, false);
            case "stripe_downleft", "diagonal_left", "diagonal_up_right" ->
                    drawDiagonalStripe(context, x, y, w, h, stripeColor, true);
            case "triangle_bottom" ->
                    drawTriangle(context, x, y, w, h, stripeColor, false, false);
            case "triangle_top" ->
                    drawTriangle(context, x, y, w, h, stripeColor, true, false);
            case "triangles_bottom" ->
                    drawTriangle(context, x, y, w, h, stripeColor, false, true);
            case "triangles_top" ->
                    drawTriangle(context, x, y, w, h, stripeColor, true, true);
            case "half_vertical" ->
                    context.method_25294(x + 2, y + 2, x + w / 2, y + h - 2, stripeColor);
            case "half_vertical_right" ->
                    context.method_25294(x + w / 2, y + 2, x + w - 2, y + h - 2, stripeColor);
            case "half_horizontal" ->
                    context.method_25294(x + 2, y + 2, x + w - 2, y + h / 2, stripeColor);
            case "half_horizontal_bottom" ->
                    context.method_25294(x + 2, y + h / 2, x + w - 2, y + h - 2, stripeColor);
            case "border" ->
                    drawBorder(context, x + 2, y + 2, w - 4, h - 4, stripeColor, Math.max(1, w / 8));
            // Dashes and gaps are each dash long along all four edges; Math.min trims the last
            // dash at the inner edge. With w = 24, dash is 3 and dashes start at 2, 8, 14 and 20,
            // the last one clipped from 20 to 22.
            case "curly_border" -> {
                int dash = Math.max(1, w / 8);
                for (int i = 2; i < w - 2; i += dash * 2) {
                    context.method_25294(x + i, y + 2, x + Math.min(w - 2, i + dash), y + 2 + dash, stripeColor);
                    context.method_25294(x + i, y + h - 2 - dash, x + Math.min(w - 2, i + dash), y + h - 2, stripeColor);
                }
                for (int i = 2; i < h - 2; i += dash * 2) {
                    context.method_25294(x + 2, y + i, x + 2 + dash, y + Math.min(h - 2, i + dash), stripeColor);
                    context.method_25294(x + w - 2 - dash, y + i, x + w - 2, y + Math.min(h - 2, i + dash), stripeColor);
                }
            }
            case "gradient" -> {
                // Opaque at the top, fading out towards the bottom
                for (int line = 0; line < h - 4; line++) {
                    int alpha = clamp(255 - line * 255 / Math.max(1, h - 4), 0, 255);
                    // Shifts bind tighter than & and |, so this keeps the colour's RGB and
                    // replaces only its alpha byte.
                    context.method_25294(x + 2, y + 2 + line, x + w - 2, y + 3 + line, alpha << 24 | stripeColor & 0xFFFFFF);
                }
            }
            case "gradient_up" -> {
                // Transparent at the top, opaque at the bottom
                for (int line = 0; line < h - 4; line++) {
                    int alpha = clamp(line * 255 / Math.max(1, h - 4), 0, 255);
                    context.method_25294(x + 2, y + 2 + line, x + w - 2, y + 3 + line, alpha << 24 | stripeColor & 0xFFFFFF);
                }
            }
            case "circle" ->
                    context.method_25294(x + w / 4, y + h / 3, x + w * 3 / 4, y + h * 2 / 3, stripeColor);
            case "rhombus" -> {
                int cx = x + w / 2;
                int cy = y + h / 2;
                // Each step i paints the row i above and the row i below the centre, with half
                // width w*(h/2 - i)/h. With w = h = 24, the half width is 12 at the centre, 6 at i
                // = 6 and 1 at i = 11.
                for (int i = 0; i < h / 2; i++) {
                    // Row half width shrinks with the distance from the center, so the shape
                    // narrows towards the top and bottom points.
                    int width = Math.max(1, w * (h / 2 - i) / Math.max(1, h));
                    context.method_25294(cx - width, cy - i, cx + width, cy - i + 1, stripeColor);
                    context.method_25294(cx - width, cy + i, cx + width, cy + i + 1, stripeColor);
                }
            }
            case "bricks" -> {
                // Four horizontal lines spaced a quarter of the inner height apart, then three
                // vertical lines at quarter widths; each line is 1 unit thick.
                for (int row = 0; row < 4; row++) {
                    int yy = y + 2 + row * Math.max(1, (h - 4) / 4);
                    context.method_25294(x + 2, yy, x + w - 2, yy + 1, stripeColor);
                }
                for (int col = 1; col < 4; col++) {
                    int xx = x + 2 + col * Math.max(1, (w - 4) / 4);
                    context.method_25294(xx, y + 2, xx + 1, y + h - 2, stripeColor);
                }
            }
            case "flower" -> {
                int cx = x + w / 2;
                int cy = y + h / 2;
                context.method_25294(cx - w / 5, cy - h / 10, cx + w / 5, cy + h / 10, stripeColor);
                context.method_25294(cx - w / 10, cy - h / 5, cx + w / 10, cy + h / 5, stripeColor);
            }
            case "creeper" -> {
                int eyeY = y + h / 3;
                context.method_25294(x + w / 5, eyeY, x + w * 2 / 5, eyeY + Math.max(1, h / 7), stripeColor);
                context.method_25294(x + w * 3 / 5, eyeY, x + w * 4 / 5, eyeY + Math.max(1, h / 7), stripeColor);
                context.method_25294(x + w * 2 / 5, y + h / 2, x + w * 3 / 5, y + h * 4 / 5, stripeColor);
            }
            // The last two rectangles repaint small squares in the base colour over the stripe
            // shape, so the eye holes show through. globe and piglin use the same technique.
            case "skull" -> {
                context.method_25294(x + w / 4, y + h / 4, x + w * 3 / 4, y + h * 2 / 3, stripeColor);
                context.method_25294(x + w * 2 / 5, y + h * 2 / 3, x + w * 3 / 5, y + h * 5 / 6, stripeColor);
                context.method_25294(x + w / 3, y + h / 2, x + w * 2 / 5, y + h * 3 / 5, baseColor);
                context.method_25294(x + w * 3 / 5, y + h / 2, x + w * 2 / 3, y + h * 3 / 5, baseColor);
            }
            case "globe" -> {
                context.method_25294(x + w / 4, y + h / 4, x + w * 3 / 4, y + h * 3 / 4, stripeColor);
                context.method_25294(x + w / 3, y + h / 3, x + w * 2 / 3, y + h * 2 / 3, baseColor);
            }
            case "piglin" -> {
                context.method_25294(x + w / 5, y + h / 3, x + w * 4 / 5, y + h * 2 / 3, stripeColor);
                context.method_25294(x + w / 3, y + h * 2 / 5, x + w * 2 / 3, y + h * 3 / 5, baseColor);
            }
            // Both names draw a plus sign whose bar half-thickness is a sixth of the shorter side;
            // guster adds a bar along the top quarter line.
            case "flow", "guster" -> {
                int cx = x + w / 2;
                int cy = y + h / 2;
                int arm = Math.max(1, Math.min(w, h) / 6);
                context.method_25294(cx - arm, y + h / 4, cx + arm, y + h * 3 / 4, stripeColor);
                context.method_25294(x + w / 4, cy - arm, x + w * 3 / 4, cy + arm, stripeColor);
                if ("guster".equals(shape)) {
                    context.method_25294(x + w / 4, y + h / 4, x + w * 3 / 4, y + h / 4 + arm, stripeColor);
                }
            }
            default -> {
            }
        }
        // Drawn after the pattern so no pattern can cover the frame edge.
        context.method_49601(x, y, w, h, 0xFF55555D);
    }

    /**
     * For each inner row, the stripe centre moves linearly across the inner width from one side
     * towards the other. The segment is 2*stripe wide and clamped to the inset area. Example with
     * w = h = 24: stripe is 3, and at row 12, lineX = round(20*10/20) = 10. In the unmirrored case
     * the centre is x+12, so the row spans x+9 to x+15.
     */
    private static void drawDiagonalStripe(class_332 context, int x, int y, int w, int h, int color, boolean anchoredOnRight) {
        int stripe = Math.max(1, w / 7);
        for (int row = 2; row < h - 2; row++) {
            int lineX = Math.round((float) ((w - 4) * (row - 2)) / (float) Math.max(1, h - 4));
            int rightAnchoredX = anchoredOnRight ? w - 2 - lineX : 2 + lineX;
            context.method_25294(
                    clamp(x + rightAnchoredX - stripe, x + 2, x + w - 2),
                    y + row,
                    clamp(x + rightAnchoredX + stripe, x + 2, x + w - 2),
                    y + row + 1,
                    color
            );
        }
    }

    /**
     * Draws one triangle, or three centred at 1/6, 3/6 and 5/6 of the width. Each is h/3 rows
     * tall, with at least 2 rows. Row 0 sits on the chosen edge with half width 1 and later rows
     * widen towards the middle. The extra +1 on the right keeps each row symmetric around its
     * centre. For a single triangle with w = h = 24, height is 8 and the last row has half width
     * 24*7/16 = 10.
     */
    private static void drawTriangle(class_332 context, int x, int y, int w, int h, int color, boolean top, boolean repeated) {
        int triangleHeight = Math.max(2, h / 3);
        int count = repeated ? 3 : 1;
        for (int index = 0; index < count; index++) {
            int centerX = x + (index * 2 + 1) * w / (count * 2);
            for (int row = 0; row < triangleHeight; row++) {
                int halfWidth = Math.max(1, w * row / Math.max(1, triangleHeight * count * 2));
                int rowY = top ? y + 2 + row : y + h - 3 - row;
                context.method_25294(centerX - halfWidth, rowY, centerX + halfWidth + 1, rowY + 1, color);
            }
        }
    }

    /**
     * The name draft starts empty, and saveIdentity skips empty names, so the guild is renamed
     * only if the user types something. A null, blank or "none" pattern is shown as plain.
     */
    private void openIdentityModal(GuildUiIntegration.Guild guild) {
        modal = Modal.IDENTITY;
        drafts.put(Field.NAME, "");
        draftGuildColor = safeColor(guild.color(), "white");
        draftEmblemBaseColor = safeColor(guild.emblemBaseColor(), "white");
        draftEmblemPattern = guild.emblemPattern() == null || guild.emblemPattern().isBlank() || "none".equalsIgnoreCase(guild.emblemPattern()) ? "plain" : guild.emblemPattern();
        draftEmblemPatternColor = safeColor(guild.emblemPatternColor(), "black");
        activeField = Field.NONE;
    }

    /**
     * A null initial value becomes "", so later reads of this field's draft need no null check.
     */
    private void openTextModal(Modal target, Field field, String initialValue) {
        modal = target;
        drafts.put(field, initialValue == null ? "" : initialValue);
        activeField = Field.NONE;
    }

    /**
     * Only records the target member and modal; no draft text is involved.
     */
    private void openMemberModal(Modal target, GuildUiIntegration.Member member) {
        selectedMember = member.name();
        modal = target;
        activeField = Field.NONE;
    }

    /**
     * Drafts and selectedMember survive closing, and the next opener overwrites what it needs.
     */
    private void closeModal() {
        modal = Modal.NONE;
        activeField = Field.NONE;
    }

    /**
     * Each property becomes its own command, sent only when the bridge state grants the matching
     * permission key and the draft differs from the guild. The name is trimmed and compared
     * exactly; colours and pattern are compared ignoring case. Afterwards the modal closes and a
     * refresh is requested whether or not any command was sent.
     */
    private void saveIdentity(GuildUiIntegration.Guild guild) {
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        GuildUiIntegration.State state = bridge.state();
        String name = drafts.getOrDefault(Field.NAME, guild.name()).trim();
        if (state.can("modify_name") && !name.isEmpty() && !name.equals(guild.name())) {
            bridge.execute("modify name " + name);
        }
        if (state.can("modify_color") && !draftGuildColor.equalsIgnoreCase(guild.color())) {
            bridge.execute("modify color " + draftGuildColor);
        }
        if (state.can("modify_emblem_base_color") && !draftEmblemBaseColor.equalsIgnoreCase(guild.emblemBaseColor())) {
            bridge.execute("modify emblem base_color " + draftEmblemBaseColor);
        }
        if (state.can("modify_emblem_pattern") && !draftEmblemPattern.equalsIgnoreCase(guild.emblemPattern())) {
            bridge.execute("modify emblem pattern " + draftEmblemPattern);
        }
        if (state.can("modify_emblem_pattern_color") && !draftEmblemPatternColor.equalsIgnoreCase(guild.emblemPatternColor())) {
            bridge.execute("modify emblem pattern_color " + draftEmblemPatternColor);
        }
        closeModal();
        requestRefresh(false);
    }

    /**
     * The modal is closed before the command runs, so the dialog is gone whatever the command
     * does.
     */
    private void executeMemberModalCommand(String command) {
        closeModal();
        command(command);
    }

    /**
     * A null offer is ignored and leaves the claim store modal open.
     */
    private void purchaseOffer(GuildUiIntegration.ClaimOffer offer) {
        if (offer == null) {
            return;
        }
        closeModal();
        command("purchase_claims " + offer.id());
    }

    /**
     * Moves one step along MEMBER, COMMANDER, LEADER, OWNER, clamped at both ends. "commander"
     * promoting gives LEADER, OWNER promoting stays OWNER, and MEMBER demoting stays MEMBER. A
     * null or unknown rank gives COMMANDER when promoting and MEMBER otherwise.
     */
    private static String adjacentRank(String currentRank, boolean promoting) {
        List<String> ranks = List.of("MEMBER", "COMMANDER", "LEADER", "OWNER");
        int index = ranks.indexOf(currentRank == null ? "" : currentRank.toUpperCase(Locale.ROOT));
        if (index < 0) {
            return promoting ? "COMMANDER" : "MEMBER";
        }
        return ranks.get(clamp(index + (promoting ? 1 : -1), 0, ranks.size() - 1));
    }

    /**
     * Uses the first role entry whose name matches each rank ignoring case; a rank with no entry
     * counts as having no permissions. Permission strings are matched exactly. The result lists
     * those held by exactly one of the two ranks. If MEMBER has INVITE and COMMANDER has INVITE
     * and KICK, the result is [KICK].
     */
    private static List<String> permissionChanges(GuildUiIntegration.State state, String fromRank, String toRank) {
        List<String> before = state.rolePermissions().stream()
                .filter(role -> role.role().equalsIgnoreCase(fromRank))
                .findFirst()
                .map(GuildUiIntegration.RolePermissions::permissions)
                .orElse(List.of());
        List<String> after = state.rolePermissions().stream()
                .filter(role -> role.role().equalsIgnoreCase(toRank))
                .findFirst()
                .map(GuildUiIntegration.RolePermissions::permissions)
                .orElse(List.of());
        List<String> changes = new ArrayList<>();
        for (String permission : GUILD_PERMISSIONS) {
            if (before.contains(permission) != after.contains(permission)) {
                changes.add(permission);
            }
        }
        return changes;
    }

    private void button(
            class_332 context,
            class_2561 label,
            int x,
            int y,
            int width,
            int height,
            boolean enabled,
            int accent,
            int mouseX,
            int mouseY,
            Runnable action
    ) {
        // A disabled button never shows hover, but still registers a Hit carrying its enabled
        // flag.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        drawButtonTexture(context, hovered ? BUTTON_HOVER : BUTTON, x, y, width, height);
        // The label is cut to the button width minus 8 before centring, so long text cannot spill
        // past the caps.
        class_2561 renderedLabel = class_2561.method_43470(textRenderer().method_27523(label.getString(), width - 8));
        centered(context, renderedLabel, x + width / 2 - 1, y + (height - 8) / 2 - 1, enabled ? 0xFFF4F4F4 : 0xFFA8A8A8);
        hits.add(new Hit(x, y, width, height, enabled, action));
    }

    // Keeps the texture's left and right caps and stretches its middle to the requested width
    private static void drawButtonTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        int textureWidth = 198;
        int textureHeight = 52;
        int leftSourceWidth = 12;
        int rightSourceWidth = 16;
        // Cap widths follow the button height in the texture's 52-unit proportion, with minimums
        // of 4 and 5 and limits that keep them inside the width. At height 20 the left cap is
        // round(240/52f) = 5 and the right cap is round(320/52f) = 6, so a 100-wide button gets an
        // 89-wide middle.
        int leftWidth = Math.min(width / 2, Math.max(4, Math.round(height * leftSourceWidth / (float) textureHeight)));
        int rightWidth = Math.min(width - leftWidth, Math.max(5, Math.round(height * rightSourceWidth / (float) textureHeight)));
        int middleWidth = width - leftWidth - rightWidth;
        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0, leftSourceWidth, textureHeight, textureWidth, textureHeight);
        // When the caps use up the whole width, the middle slice is skipped.
        if (middleWidth > 0) {
            drawTextureRegion(context, texture, x + leftWidth, y, middleWidth, height, leftSourceWidth, 0, textureWidth - leftSourceWidth - rightSourceWidth, textureHeight, textureWidth, textureHeight);
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, height, textureWidth - rightSourceWidth, 0, rightSourceWidth, textureHeight, textureWidth, textureHeight);
    }

    private void backButton(class_332 context, int x, int y, int mouseX, int mouseY, Runnable action) {
        // Fixed size half of the 198 by 52 texture; its Hit is always enabled.
        int width = 99;
        int height = 26;
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        drawTexture(context, hovered ? BACK_BUTTON_HOVER : BACK_BUTTON, x, y, width, height, 198, 52);
        text(context, tr("screen.ralrovio.trainer_hub.quest_back"), x + 38, y + 8, 0xFFF4F4F4);
        hits.add(new Hit(x, y, width, height, true, action));
    }

    private void row(class_332 context, int x, int y, int width, int height, boolean selected, int mouseX, int mouseY, Runnable action) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        // Selected rows are green with light-green highlights; otherwise the grey lightens on
        // hover.
        int background = selected ? 0xFF3B9636 : (hovered ? 0xFF777777 : 0xFF626262);
        raised(context, x, y, width, height, background, selected ? 0xFFB8F2A9 : 0xFFC4C4C4, 0xFF292929);
        hits.add(new Hit(x, y, width, height, true, action));
    }

    private void panel(class_332 context, int x, int y, int width, int height) {
        drawTexture(context, PAGE_PANEL, x, y, width, height, 1228, 668);
    }

    private void subPanel(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, 0xFF292929);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF5B5B5B);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 4, 0xFF969696);
        context.method_25294(x + 2, y + 2, x + 4, y + height - 2, 0xFF969696);
        context.method_25294(x + 2, y + height - 4, x + width - 2, y + height - 2, 0xFF404040);
        context.method_25294(x + width - 4, y + 2, x + width - 2, y + height - 2, 0xFF404040);
    }

    /**
     * Three overlapping fills leave the corners notched, giving a chamfered outline; the top and
     * bottom edges are then shaded lighter and darker.
     */
    private static void claimStorePanel(class_332 context, int x, int y, int width, int height) {
        int border = 0xFF353535;
        context.method_25294(x + 4, y, x + width - 4, y + height, border);
        context.method_25294(x, y + 4, x + width, y + height - 4, border);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, border);
        context.method_25294(x + 4, y, x + width - 4, y + 2, 0xFF3E3E3E);
        context.method_25294(x + 4, y + height - 2, x + width - 4, y + height, 0xFF2B2B2B);
    }

    private void title(class_332 context, class_2561 value, int x, int y) {
        scaledText(context, value, x, y, 0xFFF4F4F4, 1.16F);
    }

    private void pageTitle(class_332 context, class_2561 value, int x, int y) {
        scaledText(context, value, x, y, 0xFFF4F4F4, 1.38F);
    }

    private void text(class_332 context, class_2561 value, int x, int y, int color) {
        context.method_51439(textRenderer(), value, x, y, color, false);
    }

    private void centered(class_332 context, class_2561 value, int centerX, int y, int color) {
        context.method_51439(textRenderer(), value, centerX - textRenderer().method_27525(value) / 2, y, color, false);
    }

    /**
     * The scale shrinks to fit maxWidth but never drops below 0.72. If the text is still too wide
     * at that scale, it is cut and an ellipsis appended. Example: width 200, maxWidth 100 and
     * scale 1 give a measured scale of 0.5, raised to 0.72. The scaled width 144 exceeds 100, so
     * the text is cut to round(100/0.72) - 6 = 133 units.
     */
    private void centeredFitted(class_332 context, class_2561 value, int centerX, int y, int maxWidth, int color, float scale) {
        int baseWidth = Math.max(1, textRenderer().method_27525(value));
        float measured = Math.min(scale, (float) maxWidth / (float) baseWidth);
        float effectiveScale = Math.max(0.72F, measured);
        class_2561 rendered = value;
        if (Math.round(baseWidth * effectiveScale) > maxWidth) {
            rendered = class_2561.method_43470(textRenderer().method_27523(value.getString(), Math.max(4, Math.round(maxWidth / effectiveScale) - 6)) + "…");
            baseWidth = textRenderer().method_27525(rendered);
        }
        scaledText(context, rendered, centerX - Math.round(baseWidth * effectiveScale) / 2, y, color, effectiveScale);
    }

    private void right(class_332 context, class_2561 value, int rightX, int y, int color) {
        // Draws the text so that it ends at rightX.
        context.method_51439(textRenderer(), value, rightX - textRenderer().method_27525(value), y, color, false);
    }

    private void drawPlayerHead(class_332 context, String playerName, int x, int y, int size) {
        // Delegates to the overload with an empty first string argument.
        drawPlayerHead(context, "", playerName, x, y, size);
    }

    /**
     * contains uses the same inside test as the hover checks while drawing, so the clickable area
     * matches the drawn rectangle.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * maxLength is the length limit stored for each field; NONE has 0.
     */
    private enum Field {
        NONE(0),
        CREATE(48),
        INVITE(32),
        RELATION_SEARCH(48),
        NAME(48),
        DESCRIPTION(160),
        MOTD(160);

        private final int maxLength;

        Field(int maxLength) {
            this.maxLength = maxLength;
        }
    }
}
