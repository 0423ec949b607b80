/*
 * Shows the end-of-run results for a horde run from a HordeRunPayload.End, as a two-column coop
 * layout when there is a team to show or a three-column solo layout otherwise. Each draw call
 * works out a scale and an offset from the window size and draws everything in fixed design units
 * inside those transforms. During that draw, cap() records hover rectangles that are tested for a
 * tooltip once the transforms are popped. The click handler reuses the scale and offset from the
 * last draw to map the mouse into the same units. It then hit-tests the main and close buttons,
 * and a flag decides whether removing the screen sends a "leave" action.
 */
package fr.ralrovio.mod.client.horde;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;
import fr.ralrovio.mod.common.ranked.RankedMenuState;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

final class HordeResultScreen extends class_437 {
    /**
     * Design-unit rectangle where the menu background is drawn; the offsets in the draw method
     * center this rectangle, not the whole canvas, on the window.
     */
    private static final float CANVAS_H = 440, FRAME_X = 37.1f, FRAME_Y = 18.2f, FRAME_W = 716, FRAME_H = 429.6f;
    private static final String PANEL = "ranked/ranked_background_infos.png";
    private static final String CARD = "ranked/ranked_slot_big_info.png";
    private static final String SLAB = "ranked/ranked_slot_infos.png";
    /**
     * Vertical bounds shared by every column panel; button positions and the click hit boxes are
     * both derived from BOTTOM.
     */
    private static final int TOP = 79, BOTTOM = 413;
    /**
     * Column x positions and widths for the coop layout; the click hit boxes reuse TEAM_X-derived
     * numbers and must move with them.
     */
    private static final int TEAM_X = 88, TEAM_W = 214, MATES_X = 308, MATES_W = 394;
    /**
     * Column geometry for the solo layout; RANK_X and RANK_W also place the solo buttons that
     * mainButton and closeButton test.
     */
    private static final int SOLO_X = 88, SOLO_W = 214, MOVES_X = 308, MOVES_W = 250, RANK_X = 564, RANK_W = 138;
    private static final int BUTTON_MAIN_H = 32, BUTTON_CLOSE_H = 30;
    private final HordeRunPayload.End end;
    private final String partnerType;
    private final HordeModelPreviews models = new HordeModelPreviews();
    /**
     * Start time for the record badge pulse; it is fixed at construction, so the animation phase
     * counts from when the screen was built.
     */
    private final long openedAt = System.currentTimeMillis();
    /**
     * Hover rectangles in design units, cleared and refilled by cap() on every draw; clicks and
     * tooltips only see what the last frame registered.
     */
    private final List<Hover> hovers = new ArrayList<>();
    /**
     * Written on each draw and read by the click handler; before the first draw they stay at scale
     * 1 and zero offset, so mouse positions map one to one.
     */
    private float scale = 1, offsetX, offsetY;
    /**
     * Set only when a restart request was actually sent; it stops the removal hook from also
     * sending "leave".
     */
    private boolean replaying;

    HordeResultScreen(final HordeRunPayload.End end, final String partnerType) {
        super(class_2561.method_43471("screen.ralrovio.horde.result.title"));
        this.end = end;
        this.partnerType = partnerType;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        // Dark translucent backdrop.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
    }

    /**
     * The team layout needs a non-empty team because team() reads team.get(0); a coop run with an
     * empty team falls back to the solo layout.
     */
    private boolean teamView() {
        return this.end.coop() && !this.end.team().isEmpty();
    }

    @Override
    public void method_25394(final class_332 c, final int mouseX, final int mouseY, final float delta) {
        method_25420(c, mouseX, mouseY, delta);
        // Scale is recomputed every frame so window resizes apply immediately; 440 is the canvas
        // height handed to the shared layout helper.
        this.scale = (float) TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, 440,
                class_310.method_1551().method_22683().method_4495());
        // Centers the frame: for a 1920x1080 window at scale 2, offsetX = (960 - 716) / 2 - 37.1 =
        // 84.9 and offsetY = (540 - 429.6) / 2 - 18.2 = 37, so the frame's left edge lands at
        // (37.1 + 84.9) * 2 = 244 pixels.
        this.offsetX = (this.field_22789 / this.scale - FRAME_W) / 2f - FRAME_X;
        this.offsetY = (this.field_22790 / this.scale - FRAME_H) / 2f - FRAME_Y;
        // Dedicated design canvas, independent from the other screens.
        final float mx = mouseX / this.scale - this.offsetX, my = mouseY / this.scale - this.offsetY;
        // Hovers must be emptied before the columns are drawn, since cap() appends to the list
        // during this same frame.
        this.hovers.clear();
        this.models.beginFrame();
        // Outer transform: scale first, then translate by the offset in scaled units, which
        // matches the inverse mapping mx = mouseX / scale - offsetX used for the mouse.
        c.method_51448().method_22903();
        c.method_51448().method_22905(this.scale, this.scale, 1);
        c.method_51448().method_46416(this.offsetX, this.offsetY, 0);
        // Inner transform maps the 1380 by 828 background art onto the FRAME_W by FRAME_H
        // rectangle; it is popped before the header so the header and columns use plain design
        // units.
        c.method_51448().method_22903();
        c.method_51448().method_46416(FRAME_X, FRAME_Y, 0);
        c.method_51448().method_22905(FRAME_W / 1380f, FRAME_H / 828f, 1);
        RalrovioMenuBackground.draw(c, 0, 0, 1380, 828);
        c.method_51448().method_22909();
        header(c);
        if (teamView()) {
            team(c, mx, my);
        } else {
            solo(c, mx, my);
        }
        // The outer transform is popped before tooltips, so the tooltip is drawn at the raw mouse
        // position in window pixels while hit-testing still uses design units.
        c.method_51448().method_22909();
        // Only the first hover that contains the mouse gets a tooltip; overlapping caps resolve in
        // the order they were drawn.
        for (final Hover hover : this.hovers) {
            if (HordeGui.inside(mx, my, hover.x(), hover.y(), hover.w(), hover.h())) {
                c.method_51452();
                RenderSystem.clear(256, class_310.field_1703);
                c.method_51438(this.field_22793, hover.text(), mouseX, mouseY);
                break;
            }
        }
    }

    // ======================== Header: headline, record badge, zone and mode labels ========================
    private void header(final class_332 c) {
        // Any reason other than "death" or "quit", including an unknown one, gets the generic
        // headline.
        final var headline = switch (this.end.reason()) {
            case "death" -> HordeGui.t("result.ko");
            case "quit" -> HordeGui.t("result.quit");
            default -> HordeGui.t("result.over");
        };
        final long since = System.currentTimeMillis() - this.openedAt;
        // The headline is red only for a death; other reasons use white.
        HordeGui.label(c, headline, 94, 56, 1.4f, "death".equals(this.end.reason()) ? 0xFFEB6262 : 0xFFFFFFFF);
        // Pulsing badge for a new record: the highest distinction always wins on screen.
        final var record = this.end.allTimeRecord() ? HordeGui.t("result.all_time_record")
                : this.end.seasonRecord() ? HordeGui.t("result.season_record")
                : this.end.personalBest() ? HordeGui.t("result.personal_best") : null;
        if (record != null) {
            // Pulse swings between 0.5 and 1.0 with a period of about 2π·160 ≈ 1005 ms; at since =
            // 0 the pulse is 0.75, giving alpha (int)(255 * 0.75) = 191.
            final float pulse = 0.75f + 0.25f * (float) Math.sin(since / 160d);
            final int alpha = (int) (255 * class_3532.method_15363(pulse, 0, 1));
            // The badge sits 10 units right of the headline's scaled width, so it follows the
            // headline length in each language.
            HordeGui.label(c, record, 94 + width(headline, 1.4f) + 10, 58, 1,
                    (alpha << 24) | 0xFFB64E);
        }
        // Zone and mode as grey labels, the mode being the emphasized (white) one.
        final var infos = new java.util.ArrayList<class_2561>();
        // The zone label is added only when the zone string is non-empty; the mode label is always
        // present and always last.
        if (!this.end.zone().isEmpty()) {
            infos.add(class_2561.method_43471("screen.ralrovio.horde.zone." + this.end.zone()));
        }
        infos.add(this.end.coop()
                ? HordeGui.t("result.coop_mode", HordeGui.t("coop.size." + this.end.teamSize()))
                : HordeGui.t("result.solo"));
        // Labels are laid out right to left from x = 702, so the last entry (the mode) ends up
        // rightmost and gets the white color.
        float x = 702;
        for (int i = infos.size() - 1; i >= 0; i--) {
            final var text = infos.get(i);
            // Each slab is at least 88 wide: a label 60 wide at scale 0.9 gives 54 + 16 = 70,
            // which rounds up to 88, placing the slab at 702 - 88 = 614.
            final float labelWidth = Math.max(88, width(text, 0.9f) + 16);
            x -= labelWidth;
            HordeGui.art(c, SLAB, x, 51, labelWidth, 25);
            HordeGui.center(c, text, x + 4, 59, labelWidth - 8, 0.9f,
                    i == infos.size() - 1 ? 0xFFFFFFFF : 0xFFAAAAAA);
            x -= 2;
        }
    }

    // ======================== Coop team results ========================
    private void team(final class_332 c, final float mx, final float my) {
        // The sort works on a copy so the payload's list keeps its order; reversed comparingInt
        // puts the highest kills first, and the stable sort keeps the payload order among ties.
        final var team = new java.util.ArrayList<>(this.end.team());
        // Comparative ranking: the best teammate is simply the one with the most kills.
        team.sort(java.util.Comparator.comparingInt(HordeRunPayload.Member::kills).reversed());
        // Team damage is summed over the members here rather than read from the payload, so it
        // always matches the cards below.
        final long teamDamage = team.stream().mapToLong(HordeRunPayload.Member::damage).sum();

        // Shared time, team kill count and season rank preserve coop ranked information.
        HordeGui.panel(c, PANEL, TEAM_X, TOP, TEAM_W, BOTTOM - TOP, 8, 0.5f);
        HordeGui.label(c, HordeGui.t("result.team"), 98, 88, 1.3f, -1);
        // The four stat slabs stack every 28 units (107, 135, 163, 191), and the rewards start 34
        // below the last one, at 225.
        int y = 107;
        stat(c, HordeGui.t("result.time"), class_2561.method_43470(HordeGui.time(this.end.ticks())),
                96, y, 198, 24, 0xFFF4EC97);
        stat(c, HordeGui.t("result.team_kills"), class_2561.method_43470(count(this.end.teamKills())),
                96, y += 28, 198, 24, 0xFFFFB64E);
        stat(c, HordeGui.t("result.team_damage"), class_2561.method_43470(compact(teamDamage)),
                96, y += 28, 198, 24, 0xFFFFFFFF);
        stat(c, HordeGui.t("result.season_rank"), rank(this.end.position()), 96, y += 28, 198, 24,
                this.end.seasonRecord() ? 0xFFFFB64E : -1);
        rewards(c, 98, y + 34, 194, HordeGui.t("result.your_rewards"));
        // These coordinates must stay equal to the coop boxes in mainButton and closeButton, or
        // clicks will miss the drawn buttons.
        button(c, "green", 96, BOTTOM - 76, TEAM_W - 16, BUTTON_MAIN_H, HordeGui.t("result.lobby_long"),
                1.4f, mx, my);
        button(c, "blue", 96, BOTTOM - 40, TEAM_W - 16, BUTTON_CLOSE_H, HordeGui.t("result.close"),
                1.2f, mx, my);

        // One card per squad member, sorted by kills, the height shared out by the team size.
        HordeGui.panel(c, PANEL, MATES_X, TOP, MATES_W, BOTTOM - TOP, 8, 0.5f);
        HordeGui.label(c, HordeGui.t("result.teammates"), 318, 88, 1.3f, -1);
        HordeGui.right(c, HordeGui.t("result.trainers", team.size()), 308 + MATES_W - 10, 89, 1,
                0xFFAAAAAA);
        // Card height splits the space evenly: top = 107 and available = 413 - 107 - 8 = 298, so
        // three members get (298 - 2·5) / 3 = 96 each and two members get 146.5 each.
        final int n = team.size();
        final int gap = 5;
        final float top = TOP + 28, available = BOTTOM - top - 8;
        final float h = (available - (n - 1) * gap) / n;
        // teamView() guarantees at least one member here; the first sorted member is marked best
        // only if there are several members and they have at least one kill.
        final int bestKills = team.get(0).kills();
        for (int i = 0; i < n; i++) {
            card(c, team.get(i), MATES_X + 8, top + i * (h + gap), MATES_W - 16, h,
                    i == 0 && n > 1 && bestKills > 0);
        }
    }

    private void card(final class_332 c, final HordeRunPayload.Member m, final float x, final float y,
            final float w, final float h, final boolean best) {
        HordeGui.panel(c, CARD, Math.round(x), Math.round(y), Math.round(w), Math.round(h), 8, 0.5f);
        if (m.you()) {
            // Highlighted rim: it's about you.
            outline(c, x, y, w, h, 0xFF66DDED);
        }
        // Large model when the card is tall enough, otherwise a compact one centered vertically.
        final boolean detailed = h >= 120;
        // A compact 96-tall card gets a model of min(58, 84) = 58, placed (96 - 58) / 2 = 19 below
        // the card top.
        final int modelSize = detailed ? 84 : (int) Math.min(58, h - 12);
        this.models.draw(c, m.partnerSpecies(), m.partnerAspects(), x + 8,
                y + (detailed ? 8 : (h - modelSize) / 2f), modelSize, 325);
        if (detailed) {
            HordeGui.center(c, HordeGui.species(m.partnerSpecies()), x + 4, y + 96, modelSize + 8,
                    1, 0xFFAAAAAA);
            HordeGui.center(c, HordeGui.t("result.level_short", m.level()), x + 4, y + 108,
                    modelSize + 8, 1, 0xFF66DDED);
        }
        // Text starts 18 right of the model; cw is what remains to the card's right padding, and
        // the share bar uses it as its width.
        final float cx = x + modelSize + 18, cw = x + w - 8 - cx;
        // Compact cards center a block about 64 tall: a 96-tall card starts its text at y + 16.
        final float top = detailed ? y : y + Math.max(0, (h - 64) / 2f);
        // Name and tags, then the player stats.
        final var name = class_2561.method_43470(m.name());
        HordeGui.label(c, name, cx, top + 8, 1.2f, m.you() ? 0xFF66DDED : -1);
        // Tags chain left to right after the name; tag() returns its right edge, so OUT follows
        // YOU with a 4-unit gap, or sits at the same start when YOU is absent.
        float tag = cx + width(name, 1.2f) + 5;
        if (m.you()) {
            tag = tag(c, HordeGui.t("result.you"), tag, top + 6.5f, 0xFF8AD22A) + 4;
        }
        if (m.left()) {
            tag(c, HordeGui.t("result.out"), tag, top + 6.5f, 0xFFEB6262);
        }
        if (best) {
            HordeGui.right(c, HordeGui.t("result.best"), x + w - 8, top + 9, 0.9f, 0xFFFFB64E);
        }
        // Kills and damage, accompanied by the controlled partner's level and species.
        final float sy = top + (detailed ? 25 : 22);
        float sx = cx;
        sx = pair(c, HordeGui.t("result.kills"), class_2561.method_43470(count(m.kills())), sx, sy) + 14;
        pair(c, HordeGui.t("result.damage_short"), class_2561.method_43470(compact(m.damage())), sx, sy);
        if (!detailed) {
            HordeGui.right(c, HordeGui.t("result.partner_level", HordeGui.species(m.partnerSpecies()),
                    m.level()), x + w - 8, sy + 1, 0.85f, 0xFFAAAAAA);
        }
        // His share of the team's kills makes the leader read at a glance.
        final float share = this.end.teamKills() > 0 ? (float) m.kills() / this.end.teamKills() : 0;
        final float by = sy + (detailed ? 15 : 13), bh = detailed ? 11 : 9;
        bar(c, cx, by, cw, bh, share, 0);
        HordeGui.center(c, HordeGui.t("result.share", Math.round(100 * share)),
                cx, by + (bh - 7.2f) / 2 + 0.5f, cw, detailed ? 0.85f : 0.8f, -1);
        if (detailed) {
            final float my = by + 18, colw = (cw - 8) / 2;
            // The largest move damage, never below 1, normalizes the move bars so that even an
            // all-zero list divides safely.
            final long most = Math.max(1, m.moves().stream()
                    .mapToLong(HordeRunPayload.MoveStat::damage).max().orElse(1));
            final List<HordeRunPayload.MoveStat> moves = sorted(m.moves());
            // Up to four moves, by damage, in a two-by-two grid: even indexes in the left column,
            // odd in the right, rows 19 apart.
            for (int i = 0; i < Math.min(4, moves.size()); i++) {
                final var move = moves.get(i);
                final float mx = cx + (i % 2) * (colw + 8), myy = my + (i / 2) * 19;
                cap(c, move.id(), mx, myy, 17, -1, moveTooltip(move));
                HordeGui.fit(c, HordeGui.upgradeName(move.id()), mx + 20, myy + 1.5f, colw - 22, 0.9f,
                        evolved(move.id()) ? 0xFFFFB64E : -1);
                bar(c, mx + 20, myy + 11, colw - 22, 5, (float) move.damage() / most, 0);
            }
            // Items sit below the two move rows, which take 2·19 plus a small gap.
            items(c, m.items(), cx, my + 40, cw, 19, 21);
        } else {
            // Compact row: the moves first, then the items behind a thin separator.
            final float iy = by + bh + 4;
            final List<HordeRunPayload.MoveStat> moves = sorted(m.moves());
            // Compact cards show at most four move caps, without level badges (level -1), each 17
            // apart.
            final int shown = Math.min(4, moves.size());
            for (int i = 0; i < shown; i++) {
                cap(c, moves.get(i).id(), cx + i * 17, iy, 16, -1, moveTooltip(moves.get(i)));
            }
            float ix = cx + shown * 17 + 8;
            // The one-unit separator is drawn only when both moves and items are shown, 5 units
            // left of where the items begin.
            if (shown > 0 && !m.items().isEmpty()) {
                c.method_25294(Math.round(ix - 5), Math.round(iy + 2), Math.round(ix - 4), Math.round(iy + 14), 0xFF5A5A5A);
            }
            // The item width is whatever remains up to the card's text edge; items() drops the
            // caps that do not fit.
            items(c, m.items(), ix, iy, cx + cw - ix, 16, 17);
        }
    }

    /** Label and value side by side; returns the x position right after the value. */
    private float pair(final class_332 c, final class_2561 label, final class_2561 value, final float x,
            final float y) {
        // The value starts 4 units after the scaled label width and is drawn half a unit higher to
        // line up its larger scale.
        final float after = x + width(label, 0.9f) + 4;
        HordeGui.label(c, label, x, y, 0.9f, 0xFFAAAAAA);
        HordeGui.label(c, value, after, y - 0.5f, 1.1f, -1);
        return after + width(value, 1.1f);
    }

    /** Small rounded marker over a teammate's name (YOU, OUT). */
    private float tag(final class_332 c, final class_2561 text, final float x, final float y, final int color) {
        // The tag slab is 5 units wider than its text on each side; the returned right edge lets
        // the caller place the next tag.
        final float w = width(text, 0.9f) + 10;
        HordeGui.panel(c, SLAB, Math.round(x), Math.round(y), Math.round(w), 12, 8, 0.5f);
        HordeGui.label(c, text, x + 5, y + 2.5f, 0.9f, color);
        return x + w;
    }

    // ======================== Solo results ========================
    private void solo(final class_332 c, final float mx, final float my) {
        // Colonne 1: partenaire + statistiques.
        HordeGui.panel(c, PANEL, SOLO_X, TOP, SOLO_W, BOTTOM - TOP, 8, 0.5f);
        // The 140-unit model is centered horizontally in the first solo column: 88 + (214 - 140) /
        // 2 = 125.
        this.models.draw(c, this.end.partnerSpecies(), this.end.partnerAspects(),
                SOLO_X + (SOLO_W - 140) / 2f, TOP + 10, 140, 325);
        HordeGui.center(c, HordeGui.species(this.end.partnerSpecies()), SOLO_X + 8, 239, SOLO_W - 16, 1.3f, -1);
        int y = 261;
        // Solo stats stack every 37 units at 261, 298, 335 and 372; the last call reads y + 37
        // without storing it.
        stat(c, HordeGui.t("result.time"), class_2561.method_43470(HordeGui.time(this.end.ticks())), 96, y, 198, 32, 0xFFF4EC97);
        stat(c, HordeGui.t("result.kills"), class_2561.method_43470(count(this.end.kills())), 96, y += 37, 198, 32, -1);
        stat(c, HordeGui.t("result.level"), class_2561.method_43470(Integer.toString(this.end.level())), 96, y += 37, 198, 32, 0xFF66DDED);
        stat(c, HordeGui.t("result.damage"), class_2561.method_43470(compact(this.end.damage())), 96, y + 37, 198, 32, -1);

        // Column 2: moves with larger rows, precise damage and PNG progress bar.
        HordeGui.panel(c, PANEL, MOVES_X, TOP, MOVES_W, BOTTOM - TOP, 8, 0.5f);
        HordeGui.label(c, HordeGui.t("result.moves"), 318, 88, 1.3f, -1);
        final List<HordeRunPayload.MoveStat> moves = sorted(this.end.moves());
        // At most six moves are shown; more than four switches to tight 30-unit steps (rows 26
        // high), otherwise steps are 44 (rows 40 high).
        final int rows = Math.min(6, moves.size());
        final int step = rows > 4 ? 30 : 44, rowH = step - 4;
        // The sorted list starts with the highest damage, so its first entry normalizes every bar;
        // the floor of 1 keeps zero damage from dividing by zero.
        final long most = Math.max(1, moves.isEmpty() ? 1 : moves.get(0).damage());
        for (int i = 0; i < rows; i++) {
            final var move = moves.get(i);
            final float ry = 109 + i * step;
            HordeGui.panel(c, SLAB, 316, Math.round(ry), 234, rowH, 8, 0.5f);
            // The cap fills the row minus a 6-unit margin top and bottom: 14 in tight rows, 28 in
            // tall ones.
            final float capSize = rowH - 12;
            cap(c, move.id(), 321, ry + 6, capSize, move.level(), moveTooltip(move));
            final float tx = 327 + capSize;
            // Rows taller than 30 use larger text and a thicker, lower bar; the tight rows use 0.9
            // scale and a 7-unit bar.
            HordeGui.fit(c, HordeGui.upgradeName(move.id()), tx, ry + (rowH > 30 ? 7 : 4), 110, rowH > 30 ? 1.1f : 0.9f,
                    evolved(move.id()) ? 0xFFFFB64E : -1);
            HordeGui.right(c, class_2561.method_43470(compact(move.damage())), 544, ry + (rowH > 30 ? 7.5f : 4.5f), rowH > 30 ? 1.1f : 0.9f, -1);
            final float barY = ry + (rowH > 30 ? 21 : 15), barH = rowH > 30 ? 10 : 7;
            bar(c, tx, barY, 544 - tx, barH, (float) move.damage() / most, 0);
            HordeGui.center(c, class_2561.method_43470(move.kills() + " K.O."),
                    tx, barY + (barH - 6.4f) / 2 + 0.5f, 544 - tx, 0.8f, -1);
        }
        // The items header follows the move rows: four tall rows put it at 109 + 4·44 + 6 = 291,
        // six tight rows at 109 + 6·30 + 6 = 295.
        float iy = 109 + rows * step + 6;
        HordeGui.label(c, HordeGui.t("result.items"), 318, iy, 1.1f, -1);
        // Items and vitamins are displayed in distinct areas: vitamins stack by doses
        // instead of being spread one by one.
        final List<HordeRunPayload.Held> objects = new ArrayList<>();
        final List<HordeRunPayload.Held> vitamins = new ArrayList<>();
        // Each held entry goes to vitamins if the catalog flags it as a vitamin, and to objects
        // otherwise, including ids the catalog does not know.
        for (final var held : this.end.items()) {
            (vitamin(held) ? vitamins : objects).add(held);
        }
        if (objects.isEmpty() && vitamins.isEmpty()) {
            HordeGui.label(c, HordeGui.t("result.no_items"), 318, iy + 16f, 0.9f, 0xFF8A8A8A);
        } else {
            float rowsTop = iy + 14f;
            if (!objects.isEmpty()) {
                // Objects take one row of 34-unit caps; items() keeps (230 - 34) / 38 + 1 = 6 of
                // them at most.
                items(c, objects, 318, rowsTop, 230f, 34f, 38f);
                rowsTop += 40f;
            }
            if (!vitamins.isEmpty()) {
                HordeGui.label(c, HordeGui.t("result.vitamins"), 318, rowsTop, 1f, -1);
                // Steps of 24px, two rows at most.
                final float w = 230f;
                // With w = 230 this gives (int)(208 / 24) + 1 = 9 vitamins per row, which matches
                // what items() would fit, so each row is shown whole.
                final int perRow = Math.max(1, (int) ((w - 22f) / 24f) + 1);
                // Only two rows are drawn, so at most 18 vitamins appear; the loop also stops
                // early when the list runs out.
                for (int row = 0; row * perRow < vitamins.size() && row < 2; row++) {
                    final List<HordeRunPayload.Held> part = vitamins.subList(row * perRow,
                            Math.min(vitamins.size(), (row + 1) * perRow));
                    items(c, part, 318, rowsTop + 12f + row * 24f, w, 22f, 24f);
                }
            }
        }

        // Colonne 3: classement puis récompenses.
        HordeGui.panel(c, PANEL, RANK_X, TOP, RANK_W, BOTTOM - TOP, 8, 0.5f);
        HordeGui.label(c, HordeGui.t("result.ranking"), 574, 88, 1.3f, -1);
        // Season and all-time positions turn gold only when the matching record flag is set;
        // rank() handles unranked runs and missing positions.
        stat(c, HordeGui.t("result.season"), rank(this.end.position()), 572, 109, 122, 24,
                this.end.seasonRecord() ? 0xFFFFB64E : -1);
        stat(c, HordeGui.t("result.all_time"), rank(this.end.positionAll()), 572, 137, 122, 24,
                this.end.allTimeRecord() ? 0xFFFFB64E : -1);
        // A previous best of zero or below is shown as a dash instead of a formatted time.
        stat(c, HordeGui.t("result.record"), class_2561.method_43470(
                this.end.previousBest() > 0 ? HordeGui.time(this.end.previousBest()) : "—"), 572, 165, 122, 24,
                0xFFAAAAAA);
        // Solo rewards get a 118-wide area, which fits three icons per row.
        rewards(c, 574, 201, 118, HordeGui.t("result.rewards"));
        // These button rectangles must match the solo boxes in mainButton and closeButton.
        button(c, "green", 572, BOTTOM - 76, RANK_W - 16, BUTTON_MAIN_H, HordeGui.t("result.replay_short"), 1.4f, mx, my);
        button(c, "blue", 572, BOTTOM - 40, RANK_W - 16, BUTTON_CLOSE_H, HordeGui.t("result.close"), 1.1f, mx, my);
    }

    /** Stat line: grey label on the left, value anchored to the right. */
    private void stat(final class_332 c, final class_2561 label, final class_2561 value, final float x,
            final float y, final float w, final int h, final int valueColor) {
        HordeGui.panel(c, SLAB, Math.round(x), Math.round(y), Math.round(w), h, 8, 0.5f);
        // The label is fitted into 60 percent of the slab width minus padding, leaving the rest
        // for the right-aligned value.
        HordeGui.fit(c, label, x + 8, y + (h - 8) / 2f + 0.5f, w * 0.6f - 8, 1, 0xFFAAAAAA);
        HordeGui.right(c, value, x + w - 8, y + (h - 8.8f) / 2 + 0.5f, 1.1f, valueColor);
    }

    /** Rewards: white section title, "none" line or two rows of icons. */
    private void rewards(final class_332 c, final float x, final float y, final float w, final class_2561 title) {
        HordeGui.label(c, title, x, y, 1.1f, -1);
        if (this.end.rewards().isEmpty()) {
            HordeGui.fit(c, HordeGui.t("result.no_rewards"), x, y + 16, w, 0.85f, 0xFF8A8A8A);
            return;
        }
        // Icons step 34 apart, and the extra 4 lets the last 30-unit slot reach the edge: w = 118
        // gives 122 / 34 = 3 per row, and w = 194 gives 5.
        final int perRow = Math.max(1, (int) ((w + 4) / 34));
        // At most two rows of rewards are drawn; any further rewards are not shown.
        for (int i = 0; i < Math.min(perRow * 2, this.end.rewards().size()); i++) {
            final float ix = x + (i % perRow) * 34, iy = y + 13 + (i / perRow) * 34;
            HordeGui.itemSlot(c, ix, iy, 30, 30);
            // Each reward entry is cast to RankedMenuState.Preview before it is drawn, offset 7
            // units into its 30-unit slot.
            HordeGui.preview(c, this.end.rewards().get(i), ix + 7, iy + 7);
        }
    }

    /** Row of item caps, cut to the available width. */
    private void items(final class_332 c, final List<HordeRunPayload.Held> items, final float x, final float y,
            final float w, final float size, final float step) {
        // Counts how many caps fit: the first needs size, each next one needs step. For w = 230,
        // size = 34 and step = 38 this gives (196 / 38) + 1 = 6; a width below size gives zero or
        // fewer, clamped to 0.
        final int fits = Math.max(0, (int) ((w - size) / step) + 1);
        for (int i = 0; i < Math.min(fits, items.size()); i++) {
            final var held = items.get(i);
            // Vitamins show their doses, levelled items their level.
            final class_2561 tooltip = vitamin(held)
                    ? class_2561.method_43469("screen.ralrovio.horde.result.vitamin_doses",
                            HordeGui.upgradeName(held.id()), held.level())
                    : held.level() > 0 ? class_2561.method_43469("screen.ralrovio.horde.result.item_level",
                            HordeGui.upgradeName(held.id()), held.level())
                    : HordeGui.upgradeName(held.id());
            // The level badge is shown only for positive levels, so vitamins with doses also show
            // their dose count on the cap.
            cap(c, held.id(), x + i * step, y, size, held.level() > 0 ? held.level() : -1, tooltip);
        }
    }

    private static boolean vitamin(final HordeRunPayload.Held held) {
        // Unknown ids return null from the catalog and count as not vitamins.
        final var upgrade = fr.ralrovio.mod.common.horde.HordeCatalog.get(held.id());
        return upgrade != null && upgrade.vitamin();
    }

    /** Square slot with the icon inset, level badge in the bottom right and a hover tooltip. */
    private void cap(final class_332 c, final String id, final float x, final float y, final float size,
            final int level, final class_2561 tooltip) {
        HordeGui.itemSlot(c, x, y, size, size);
        // The icon is inset 16 percent on each side: a 34-unit cap draws a 23.12-unit icon
        // starting 5.44 in.
        final float pad = size * 0.16f;
        HordeGui.upgradeIcon(c, id, x + pad, y + pad, size - 2 * pad);
        if (level > 0) {
            final var text = class_2561.method_43470(Integer.toString(level));
            final float w = width(text, 0.8f);
            // The badge is pushed forward in depth by 200 so it draws over the icon.
            c.method_51448().method_22903();
            c.method_51448().method_46416(0, 0, 200);
            fillF(c, x + size - w - 2.5f, y + size - 8, w + 2, 7.5f, 0xCC20202D);
            HordeGui.label(c, text, x + size - w - 1.5f, y + size - 7.5f, 0.8f, -1);
            c.method_51448().method_22909();
        }
        // Hovers are registered in design units during the draw; a cap drawn outside this frame's
        // pass leaves no tooltip.
        this.hovers.add(new Hover(x, y, size, size, tooltip));
    }

    private class_2561 moveTooltip(final HordeRunPayload.MoveStat move) {
        // The tooltip formats the move name, level, compact damage and kill count in that argument
        // order for the translation key.
        return class_2561.method_43469("screen.ralrovio.horde.result.move_tooltip",
                HordeGui.upgradeName(move.id()), move.level(), compact(move.damage()), move.kills());
    }

    // ======================== Graphic primitives ========================
    private static void bar(final class_332 c, final float x, final float y, final float w, final float h,
            final float fraction, final int rgb) {
        // Three layers: a dark frame, a lighter inner fill and a one-unit highlight along the top
        // edge, then the texture fill over them.
        fillF(c, x, y, w, h, 0xFF2F2F2F);
        fillF(c, x + 1, y + 1, w - 2, h - 2, 0xFF676767);
        fillF(c, x + 1, y + 1, w - 2, 1, 0xFF8D8D8D);
        // The fraction is clamped to 0..1, so a share above 1 fills the bar at most and a negative
        // one draws no fill.
        final float filled = (w - 2) * class_3532.method_15363(fraction, 0, 1);
        if (filled > 0) {
            HordeGui.art(c, "ranked/xp.png", x + 1, y + 1, filled, h - 2,
                    rgb == 0 ? 0xFFFFFFFF : 0xFF000000 | rgb);
        }
    }

    private void button(final class_332 c, final String kind, final float x, final float y, final float w,
            final float h, final class_2561 text, final float textScale, final float mx, final float my) {
        final boolean hover = HordeGui.inside(mx, my, x, y, w, h);
        // Only the green kind has a hover texture; other kinds get a faint white overlay when
        // hovered instead.
        final String path = "green".equals(kind) ? "ranked/button_ranked_play" + (hover ? "_hover" : "") + ".png"
                : "ranked_recompenses/popup/popup_button.png";
        HordeGui.panel(c, path, Math.round(x), Math.round(y), Math.round(w), Math.round(h),
                "green".equals(kind) ? 14 : 10, 0.5f);
        if (hover && !"green".equals(kind)) {
            fillF(c, x + 2, y + 2, w - 4, h - 4, 0x22FFFFFF);
        }
        // Text is scaled down when needed to fit the button height minus 4; with h = 30 the limit
        // is 3.25, so the requested scale is used.
        final float s = Math.min(textScale, (h - 4) / 8);
        HordeGui.center(c, text, x + 4, y + (h - 8 * s) / 2 + 0.5f, w - 8, s, -1);
    }

    private static void outline(final class_332 c, final float x, final float y, final float w, final float h,
            final int color) {
        // Draws four one-unit strips just outside the rectangle, so the rim wraps the card without
        // covering its edges.
        fillF(c, x - 1, y - 1, w + 2, 1, color);
        fillF(c, x - 1, y + h, w + 2, 1, color);
        fillF(c, x - 1, y, 1, h, color);
        fillF(c, x + w, y, 1, h, color);
    }

    private static void fillF(final class_332 c, final float x, final float y, final float w, final float h,
            final int argb) {
        // Non-positive sizes are skipped, which covers empty bars and widths that go negative in
        // narrow layouts.
        if (w <= 0 || h <= 0) {
            return;
        }
        c.method_51448().method_22903();
        // A single 1 by 1 fill scaled by w and h allows fractional positions and sizes, which
        // whole-number fill coordinates cannot express.
        c.method_51448().method_46416(x, y, 0);
        c.method_51448().method_22905(w, h, 1);
        c.method_25294(0, 0, 1, 1, argb);
        c.method_51448().method_22909();
    }

    private static float width(final class_2561 text, final float scale) {
        // Width in design units: the font's width for the text times the draw scale used with it.
        return HordeGui.font().method_27525(text) * scale;
    }

    private static List<HordeRunPayload.MoveStat> sorted(final List<HordeRunPayload.MoveStat> moves) {
        final List<HordeRunPayload.MoveStat> sorted = new ArrayList<>(moves);
        // Highest damage first; the caller's list is copied and left in its order.
        sorted.sort(java.util.Comparator.comparingLong(HordeRunPayload.MoveStat::damage).reversed());
        return sorted;
    }

    private static boolean evolved(final String id) {
        final var upgrade = fr.ralrovio.mod.common.horde.HordeCatalog.get(id);
        return upgrade != null && upgrade.evolved();
    }

    private class_2561 rank(final int position) {
        // A run without storage shows the unranked text for every position; otherwise positive
        // positions read "#n" and others a dash.
        if (!this.end.storage()) {
            return HordeGui.t("result.unranked");
        }
        return class_2561.method_43470(position > 0 ? "#" + position : "—");
    }

    private static String count(final long value) {
        // Groups digits with spaces no matter the locale: 1234567 becomes "1 234 567".
        return String.format(java.util.Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    private static String compact(final long value) {
        // Values of ten thousand or more are abbreviated with one decimal: 12345 gives "12.3k" and
        // 2500000 gives "2.5M", while 9999 stays "9999".
        if (value >= 1_000_000) {
            return String.format(java.util.Locale.ROOT, "%.1fM", value / 1_000_000d);
        }
        if (value >= 10_000) {
            return String.format(java.util.Locale.ROOT, "%.1fk", value / 1_000d);
        }
        return Long.toString(value);
    }

    /** Main button of the current layout: replays in solo, back to the lobby in coop. */
    private boolean mainButton(final float mx, final float my) {
        // The same rectangles that team() and solo() pass to button(); which pair is tested
        // follows teamView(), just as the drawing does.
        return teamView() ? HordeGui.inside(mx, my, 96, BOTTOM - 76, TEAM_W - 16, BUTTON_MAIN_H)
                : HordeGui.inside(mx, my, 572, BOTTOM - 76, RANK_W - 16, BUTTON_MAIN_H);
    }

    private boolean closeButton(final float mx, final float my) {
        return teamView() ? HordeGui.inside(mx, my, 96, BOTTOM - 40, TEAM_W - 16, BUTTON_CLOSE_H)
                : HordeGui.inside(mx, my, 572, BOTTOM - 40, RANK_W - 16, BUTTON_CLOSE_H);
    }

    @Override
    public boolean method_25402(final double mouseX, final double mouseY, final int button) {
        // Only the primary button is handled here; other buttons go straight to the default
        // handling.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // Uses the scale and offsets stored by the last draw, so the hit test matches what was on
        // screen.
        final float mx = (float) (mouseX / this.scale - this.offsetX);
        final float my = (float) (mouseY / this.scale - this.offsetY);
        // The coop branch follows teamView(), like the drawn layout. On this path replaying stays
        // false, so the removal hook still sends "leave" before the command string is sent.
        if (mainButton(mx, my) && teamView()) {
            // Coop: back to the lobby through the server command.
            TrainerGuiSounds.play("navigation.top");
            method_25419();
            final var player = class_310.method_1551().field_1724;
            if (player != null) {
                // The command is sent only when a client player exists; the screen is already
                // closed either way.
                player.field_3944.method_45730("bonk coop");
            }
            return true;
        }
        if (mainButton(mx, my)) {
            // Solo: start a new run with the selected partner and zone.
            TrainerGuiSounds.play("navigation.top");
            // The restart request and the replaying flag both depend on the channel being
            // sendable; if it is not, the screen just closes, and the removal hook cannot send
            // "leave" either.
            if (ClientPlayNetworking.canSend(HordeMenuActionPayload.ID)) {
                this.replaying = true;
                // The partner and zone come from HordeHubPage's current selection, not from this
                // run's payload.
                ClientPlayNetworking.send(new HordeMenuActionPayload(0, "start",
                        HordeHubPage.selectedPartner(), "season", "", 0, 0, "", HordeHubPage.selectedZone()));
            }
            method_25419();
            return true;
        }
        if (closeButton(mx, my)) {
            TrainerGuiSounds.play("navigation.top");
            method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25432() {
        // Any removal that did not send a restart, including the close button and the coop path,
        // reports "leave" when the channel is available.
        super.method_25432();
        // Closing without replaying tells the server the player leaves.
        if (!this.replaying && ClientPlayNetworking.canSend(HordeMenuActionPayload.ID)) {
            ClientPlayNetworking.send(new HordeMenuActionPayload(0, "leave", "", "", "", 0, 0, "", ""));
        }
    }

    /**
     * A hover rectangle in design units with the tooltip shown when the mouse is inside it.
     */
    private record Hover(float x, float y, float w, float h, class_2561 text) {
    }
}
