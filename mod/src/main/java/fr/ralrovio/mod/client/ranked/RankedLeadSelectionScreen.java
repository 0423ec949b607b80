/*
 * A full-screen client panel for choosing ranked-match leads. The server's selection payload opens
 * it and holds both teams; the player picks requiredLeadCount of their own Pokémon, and a confirm
 * click sends their UUIDs back in a RankedLeadSelectPayload. Later status and close payloads only
 * take effect when the screen is open and their matchId matches. All layout lives in a fixed
 * 690x414 local space that the render pass scales and centres, and localX/localY map mouse
 * positions back into it so drawing and hit tests agree. A countdown built from the server's
 * deadline gates both choosing and confirming.
 */
package fr.ralrovio.mod.client.ranked;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrackerSelectionScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerSoundScreen;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.RankedLeadSelectPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionClosePayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionStatusPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public final class RankedLeadSelectionScreen extends class_437 implements TrainerSoundScreen {
    /**
     * Every layout constant below is in these local units; guiScale maps them onto the real
     * screen.
     */
    private static final int BASE_WIDTH = 690;
    private static final int BASE_HEIGHT = 414;
    /**
     * guiScale caps the local scale at this value divided by Minecraft's own GUI scale, so the
     * panel keeps one physical size: at GUI scale 4 the cap is 0.5.
     */
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0;

    private static final int SLOT_WIDTH = 92;
    private static final int SLOT_HEIGHT = 54;
    private static final int LEVEL_RIGHT_X = 78;
    /**
     * Slots fill rows of three, left to right, with strides 4 and 8 units larger than a slot, so
     * neighbouring slots never overlap: index 4 sits at startX+96, y 92+62=154.
     */
    private static final int SLOT_COLUMNS = 3;
    private static final int SLOT_STRIDE_X = 96;
    private static final int SLOT_STRIDE_Y = 62;
    private static final int OWN_TEAM_X = 48;
    private static final int OPPONENT_TEAM_X = 366;
    private static final int TEAM_Y = 92;
    private static final int TIMER_X = 91;
    private static final int TIMER_Y = 250;
    private static final int TIMER_WIDTH = 508;
    private static final int TIMER_HEIGHT = 32;
    private static final int BUTTON_X = 194;
    private static final int BUTTON_Y = 292;
    private static final int BUTTON_WIDTH = 302;
    private static final int BUTTON_HEIGHT = 51;

    private static final float POKEMON_ROTATION_Y = 325F;

    private static final class_2960 SLOT_BACKGROUND = texture("profile/profil_party_pokemon_background.png");
    private static final class_2960 SLOT_FRAME = texture("profile/profil_party_pokemon.png");
    private static final class_2960 BUTTON = texture("ranks/popup/popup_button_blue.png");
    private static final class_2960 BUTTON_HOVER = texture("ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 TIMER_BACKGROUND = texture("profile/xp_bar_default.png");
    private static final class_2960 TIMER_START = texture("profile/start_xp.png");
    private static final class_2960 TIMER_MIDDLE = texture("profile/middle_xp.png");
    private static final class_2960 TIMER_END = texture("profile/end_xp.png");

    private final RankedLeadSelectionPayload payload;
    /**
     * Both values are fixed in the constructor; remainingNanos compares deadlineNanos with
     * System.nanoTime, and durationNanos is the denominator for the timer bar.
     */
    private final long durationNanos;
    private final long deadlineNanos;
    /**
     * The keys include screen position and size, so a resize creates new widgets instead of moving
     * old ones; method_25426 empties the map.
     */
    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();
    /**
     * The UUIDs of the own-team picks, kept in click order; the click handler never lets the size
     * exceed requiredLeadCount.
     */
    private final List<String> selectedPokemonUuids = new ArrayList<>(2);

    /**
     * Set by a confirm click and cleared by any matching status payload, or at once when the
     * packet can't be sent; while set, no choosing or confirming is possible.
     */
    private boolean submitting;
    private boolean ownReady;
    private boolean opponentReady;
    /**
     * Comes from status payloads or a failed send, and is cleared by the next pick or confirm
     * click.
     */
    private boolean rejected;

    private RankedLeadSelectionScreen(RankedLeadSelectionPayload payload) {
        super(class_2561.method_43471(payload.requiredLeadCount() > 1
                ? "screen.ralrovio.ranked_lead.title_multiple"
                : "screen.ralrovio.ranked_lead.title"));
        this.payload = payload;
        // Only the server's own two timestamps are subtracted, so the client's wall clock never
        // enters; a deadline already past gives 0.
        long remainingMs = Math.max(0L, payload.deadlineMs() - payload.serverTimeMs());
        long openedAtNanos = System.nanoTime();
        // The floor of one nanosecond keeps remainingProgress from dividing by zero. For example,
        // a deadline 30000 ms after serverTimeMs gives a 30 s countdown starting when the screen
        // is built.
        this.durationNanos = Math.max(1L, TimeUnit.MILLISECONDS.toNanos(remainingMs));
        this.deadlineNanos = openedAtNanos + durationNanos;
    }

    public static void open(RankedLeadSelectionPayload payload) {
        // A blank matchId is refused because applyStatus and close find their screen by matchId.
        if (payload == null || payload.matchId().isBlank()) return;
        class_310.method_1551().method_1507(new RankedLeadSelectionScreen(payload));
    }

    public static void applyStatus(RankedLeadSelectionStatusPayload payload) {
        class_310 client = class_310.method_1551();
        // Status updates are dropped unless this screen is the one currently shown and belongs to
        // the same match.
        if (payload == null || !(client.field_1755 instanceof RankedLeadSelectionScreen screen)) return;
        if (!screen.payload.matchId().equals(payload.matchId())) return;

        // The old value lets the confirmation sound play only on a change from not ready to ready,
        // not on every repeated status.
        boolean wasReady = screen.ownReady;
        screen.submitting = false;
        screen.ownReady = payload.ownReady();
        screen.opponentReady = payload.opponentReady();
        screen.rejected = payload.rejected();
        if (!wasReady && screen.ownReady) {
            TrainerGuiSounds.play("ranked.lead.confirmed");
        }
    }

    public static void close(RankedLeadSelectionClosePayload payload) {
        class_310 client = class_310.method_1551();
        if (payload == null || !(client.field_1755 instanceof RankedLeadSelectionScreen screen)) return;
        // A close for another match leaves the screen open; a matching one sets the current screen
        // to null.
        if (screen.payload.matchId().equals(payload.matchId())) {
            client.method_1507(null);
        }
    }

    @Override
    protected void method_25426() {
        // Cached widgets hold absolute screen coordinates, so they are thrown away here and
        // rebuilt lazily with the current layout.
        pokemonWidgets.clear();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The dim covers the whole window and is drawn before the transform is pushed, in unscaled
        // coordinates.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);

        // The mouse is converted to local units once and reused for every hover test, matching
        // what method_25402 does on click.
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        context.method_51448().method_22903();
        // Translating before scaling makes local (0,0) land on (guiX, guiY) and each local unit
        // cover guiScale screen pixels.
        context.method_51448().method_46416(guiX(), guiY(), 0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1F);

        RalrovioMenuBackground.draw(context, 0, 0, BASE_WIDTH, BASE_HEIGHT);

        renderHeader(context);
        renderTeamBackgrounds(context, localMouseX, localMouseY);
        // Models are drawn between slot backgrounds and the level and name text, so the text stays
        // readable over them.
        renderTeamModels(context, localMouseX, localMouseY, delta);
        renderTeamForegrounds(context, localMouseX, localMouseY);
        renderReadiness(context);
        renderTimer(context);
        renderConfirmButton(context, localMouseX, localMouseY);
        renderFooter(context);

        // The pop comes before the inherited render and the tooltip so both use raw screen
        // coordinates, like the mouseX and mouseY they receive.
        context.method_51448().method_22909();
        super.method_25394(context, mouseX, mouseY, delta);

        // The own team spans local x 48 to 332 and the opponent 366 to 650, so at most one of the
        // two lookups can hit.
        RankedLeadSelectionPayload.PokemonEntry hovered = pokemonAt(localMouseX, localMouseY, false);
        if (hovered == null) {
            hovered = pokemonAt(localMouseX, localMouseY, true);
        }
        if (hovered != null) {
            context.method_51434(field_22793, List.of(
                    class_2561.method_43470(pokemonName(hovered)).method_27692(class_124.field_1068),
                    class_2561.method_43469("screen.ralrovio.ranked_lead.level", hovered.level())
                            .method_27692(class_124.field_1080)
            ), mouseX, mouseY);
        }
    }

    /**
     * Left empty; the dimming is drawn at the start of method_25394 instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    private void renderHeader(class_332 context) {
        drawCentered(context, class_2561.method_43471(requiredLeadCount() > 1
                ? "screen.ralrovio.ranked_lead.title_multiple"
                : "screen.ralrovio.ranked_lead.title"), 345, 27, 0xFFFFFFFF);
        drawCentered(context, class_2561.method_43471("screen.ralrovio.ranked_lead.your_team"),
                190, 72, 0xFFFFD74B);
        String opponentLabel = class_2561.method_43469(
                "screen.ralrovio.ranked_lead.opponent_team", payload.opponentName()).getString();
        // The opponent label is cut to 280 units, so centred at 508 it stays between about 368 and
        // 648, inside the 690-unit panel.
        drawCentered(context, class_2561.method_43470(field_22793.method_27523(opponentLabel, 280)),
                508, 72, 0xFFFFD74B);
        drawCentered(context, class_2561.method_43470("VS").method_27692(class_124.field_1067),
                345, 133, 0xFFFFD74B);
    }

    private void renderTeamBackgrounds(class_332 context, int mouseX, int mouseY) {
        renderTeamBackgrounds(context, payload.ownTeam(), OWN_TEAM_X, mouseX, mouseY, true);
        renderTeamBackgrounds(context, payload.opponentTeam(), OPPONENT_TEAM_X, mouseX, mouseY, false);
    }

    private void renderTeamBackgrounds(class_332 context, List<RankedLeadSelectionPayload.PokemonEntry> team,
            int startX, int mouseX, int mouseY, boolean selectable) {
        // At most six slots are drawn; pokemonAt uses the same cap, so undrawn entries can't be
        // clicked or hovered.
        for (int index = 0; index < team.size() && index < 6; index++) {
            int x = slotX(startX, index);
            int y = slotY(index);
            drawTexture(context, SLOT_BACKGROUND, x + 4, y + 4, 84, 50, 168, 100);
            drawTexture(context, SLOT_FRAME, x, y, 92, 54, 184, 108);

            RankedLeadSelectionPayload.PokemonEntry pokemon = team.get(index);
            // Opponent slots never show a selection outline; indexOf gives -1 for an own Pokémon
            // that isn't picked.
            int selectionIndex = selectable ? selectedPokemonUuids.indexOf(pokemon.uuid()) : -1;
            // The hover tint appears only while picks are still allowed, as a hint that a click
            // will act.
            boolean hovered = selectable && canChoose()
                    && isInside(mouseX, mouseY, x, y, SLOT_WIDTH, SLOT_HEIGHT);
            if (hovered) {
                context.method_25294(x + 2, y + 2, x + SLOT_WIDTH - 2,
                        y + SLOT_HEIGHT - 2, 0x22FFFFFF);
            }
            if (selectionIndex >= 0) {
                context.method_49601(x - 2, y - 2,
                        SLOT_WIDTH + 4, SLOT_HEIGHT + 4, 0xFFFFD74B);
                context.method_49601(x - 1, y - 1,
                        SLOT_WIDTH + 2, SLOT_HEIGHT + 2, 0xAAFFF2A1);
            }
        }
    }

    private void renderTeamModels(class_332 context, int mouseX, int mouseY, float delta) {
        renderTeamModels(context, payload.ownTeam(), OWN_TEAM_X, mouseX, mouseY, delta);
        renderTeamModels(context, payload.opponentTeam(), OPPONENT_TEAM_X, mouseX, mouseY, delta);
    }

    private void renderTeamModels(class_332 context, List<RankedLeadSelectionPayload.PokemonEntry> team,
            int startX, int mouseX, int mouseY, float delta) {
        for (int index = 0; index < team.size() && index < 6; index++) {
            RankedLeadSelectionPayload.PokemonEntry pokemon = team.get(index);
            int x = slotX(startX, index);
            int y = slotY(index);
            // The model position is given in screen pixels because the widget is built and cached
            // with absolute coordinates.
            int modelX = screenX(x + 8);
            int modelY = screenY(y + 4);
            int modelSize = screenW(31);
            ModelWidget widget = pokemonWidget(pokemon, modelX, modelY, modelSize);
            if (widget == null) continue;
            try {
                context.method_51448().method_22903();
                // Scaling by 1/guiScale and then translating by minus (guiX, guiY) exactly cancels
                // the panel transform pushed in method_25394, so the widget draws at its own
                // screen coordinates.
                float inverseScale = (float) (1D / guiScale());
                context.method_51448().method_22905(inverseScale, inverseScale, 1F);
                context.method_51448().method_46416(-guiX(), -guiY(), 0F);
                // The z offset lifts the model in front of the slot textures already drawn.
                context.method_51448().method_46416(0F, 0F, 180F);
                // The pose is set to the same fixed angles every frame before rendering.
                widget.getRotationVector().set(12F, POKEMON_ROTATION_Y, 0F);
                // The mouse goes back to screen pixels, the space the widget was built in.
                widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            } catch (RuntimeException ignored) {
            } finally {
                context.method_51448().method_22909();
            }
        }
    }

    private void renderTeamForegrounds(class_332 context, int mouseX, int mouseY) {
        renderTeamForegrounds(context, payload.ownTeam(), OWN_TEAM_X);
        renderTeamForegrounds(context, payload.opponentTeam(), OPPONENT_TEAM_X);
    }

    private void renderTeamForegrounds(class_332 context, List<RankedLeadSelectionPayload.PokemonEntry> team, int startX) {
        for (int index = 0; index < team.size() && index < 6; index++) {
            RankedLeadSelectionPayload.PokemonEntry pokemon = team.get(index);
            int x = slotX(startX, index);
            int y = slotY(index);
            class_2561 level = class_2561.method_43469("screen.ralrovio.ranked_lead.short_level", pokemon.level());
            context.method_27535(field_22793, level,
                    x + LEVEL_RIGHT_X - field_22793.method_27525(level), y + 25, 0xFFFFFFFF);

            class_2561 gender = genderText(pokemon);
            // The name gets 75 units minus the symbol's width plus 2 units of gap, and never less
            // than 25.
            int genderWidth = gender.getString().isBlank() ? 0 : field_22793.method_27525(gender) + 2;
            String name = field_22793.method_27523(pokemonName(pokemon), Math.max(25, 75 - genderWidth));
            context.method_27535(field_22793, class_2561.method_43470(name), x + 8, y + 42, 0xFFFFFFFF);
            if (!gender.getString().isBlank()) {
                // The symbol starts 2 units after the trimmed name (x+8 plus name width plus 2)
                // but never past x+80.
                int genderX = Math.min(x + 80, x + 10 + field_22793.method_1727(name));
                context.method_27535(field_22793, gender, genderX, y + 42, genderColor(pokemon));
            }
        }
    }

    private void renderReadiness(class_332 context) {
        class_2561 own = class_2561.method_43471(ownReady
                ? "screen.ralrovio.ranked_lead.you_ready"
                : requiredLeadCount() > 1
                ? "screen.ralrovio.ranked_lead.you_choosing_multiple"
                : "screen.ralrovio.ranked_lead.you_choosing");
        class_2561 opponent = class_2561.method_43471(opponentReady
                ? "screen.ralrovio.ranked_lead.opponent_ready"
                : "screen.ralrovio.ranked_lead.opponent_choosing");
        drawCentered(context, own, 190, 220, ownReady ? 0xFF83E64F : 0xFFBDBDBD);
        drawCentered(context, opponent, 508, 220, opponentReady ? 0xFF83E64F : 0xFFBDBDBD);
    }

    private void renderTimer(class_332 context) {
        drawTexture(context, TIMER_BACKGROUND, TIMER_X, TIMER_Y, TIMER_WIDTH, TIMER_HEIGHT, 1015, 64);
        // The bar's filled width shrinks with time: with 15 s of 30 s left it is round(508 * 0.5)
        // = 254 units.
        int progressWidth = Math.max(0, Math.min(TIMER_WIDTH,
                (int) Math.round(TIMER_WIDTH * remainingProgress())));
        if (progressWidth > 0) {
            // The bar is built from three pieces: a 2-unit start cap, a stretched middle from x+2,
            // and a 2-unit end cap at the fill's right edge. Below 5 units the middle is skipped,
            // and the caps may overlap.
            drawTexture(context, TIMER_START, TIMER_X, TIMER_Y,
                    Math.min(2, progressWidth), TIMER_HEIGHT, 4, 64);
            if (progressWidth > 4) {
                drawTexture(context, TIMER_MIDDLE, TIMER_X + 2, TIMER_Y,
                        progressWidth - 4, TIMER_HEIGHT, 167, 64);
            }
            if (progressWidth > 2) {
                drawTexture(context, TIMER_END, TIMER_X + progressWidth - 2, TIMER_Y,
                        2, TIMER_HEIGHT, 4, 64);
            }
        }

        // Adding one second minus a nanosecond before truncating rounds up, so 4.2 s left shows 5
        // and only a finished countdown shows 0.
        long seconds = TimeUnit.NANOSECONDS.toSeconds(remainingNanos()
                + TimeUnit.SECONDS.toNanos(1L) - 1L);
        drawCentered(context, class_2561.method_43469("screen.ralrovio.ranked_lead.time_left", seconds),
                345, 262, 0xFFFFFFFF);
    }

    private void renderConfirmButton(class_332 context, int mouseX, int mouseY) {
        boolean active = canConfirm();
        boolean hovered = active && isInside(mouseX, mouseY, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        drawTexture(context, hovered ? BUTTON_HOVER : BUTTON, BUTTON_X, BUTTON_Y,
                BUTTON_WIDTH, BUTTON_HEIGHT, 604, 101);
        if (!active) {
            // The inactive button is darkened instead of hidden, and hover is never shown on it.
            context.method_25294(BUTTON_X + 2, BUTTON_Y + 2,
                    BUTTON_X + BUTTON_WIDTH - 2, BUTTON_Y + BUTTON_HEIGHT - 2, 0x66000000);
        }

        class_2561 label;
        // The label follows a fixed priority: locked in, then submitting, then expired, then picks
        // still missing, then ready to confirm.
        if (ownReady) {
            label = class_2561.method_43471(requiredLeadCount() > 1
                    ? "screen.ralrovio.ranked_lead.locked_multiple"
                    : "screen.ralrovio.ranked_lead.locked");
        } else if (submitting) {
            label = class_2561.method_43471("screen.ralrovio.ranked_lead.locking");
        } else if (remainingNanos() <= 0L) {
            label = class_2561.method_43471("screen.ralrovio.ranked_lead.time_expired");
        } else if (selectedPokemonUuids.size() < requiredLeadCount()) {
            // For example, with two leads required and one picked, the remaining count shown is
            // 2-1=1.
            label = requiredLeadCount() == 1
                    ? class_2561.method_43471("screen.ralrovio.ranked_lead.choose_first")
                    : class_2561.method_43469("screen.ralrovio.ranked_lead.choose_remaining",
                    requiredLeadCount() - selectedPokemonUuids.size());
        } else {
            label = class_2561.method_43471(requiredLeadCount() > 1
                    ? "screen.ralrovio.ranked_lead.confirm_multiple"
                    : "screen.ralrovio.ranked_lead.confirm");
        }
        drawCentered(context, label, 345, 312, active ? 0xFFFFFFFF : 0xFFB8B8B8);
    }

    private void renderFooter(class_332 context) {
        class_2561 status;
        int color;
        // Readiness wins over rejection, and rejection wins over the current picks, so a rejected
        // player sees the message until they pick again.
        if (ownReady) {
            status = class_2561.method_43471("screen.ralrovio.ranked_lead.waiting");
            color = 0xFF83E64F;
        } else if (rejected) {
            status = class_2561.method_43471(requiredLeadCount() > 1
                    ? "screen.ralrovio.ranked_lead.rejected_multiple"
                    : "screen.ralrovio.ranked_lead.rejected");
            color = 0xFFFF6B6B;
        } else if (!selectedPokemonUuids.isEmpty()) {
            RankedLeadSelectionPayload.PokemonEntry first = selectedPokemon(0);
            if (requiredLeadCount() > 1 && selectedPokemonUuids.size() > 1) {
                RankedLeadSelectionPayload.PokemonEntry second = selectedPokemon(1);
                status = class_2561.method_43469("screen.ralrovio.ranked_lead.selected_multiple",
                        first == null ? "" : pokemonName(first),
                        second == null ? "" : pokemonName(second));
            } else if (requiredLeadCount() > 1) {
                status = class_2561.method_43469("screen.ralrovio.ranked_lead.selected_first",
                        first == null ? "" : pokemonName(first));
            } else {
                status = class_2561.method_43469("screen.ralrovio.ranked_lead.selected",
                        first == null ? "" : pokemonName(first));
            }
            color = 0xFFFFD74B;
        } else {
            status = class_2561.method_43471(requiredLeadCount() > 1
                    ? "screen.ralrovio.ranked_lead.instruction_multiple"
                    : "screen.ralrovio.ranked_lead.instruction");
            color = 0xFFFFFFFF;
        }
        drawCentered(context, status, 345, 351, color);
        drawCentered(context, class_2561.method_43471(requiredLeadCount() > 1
                        ? "screen.ralrovio.ranked_lead.timeout_hint_multiple"
                        : "screen.ralrovio.ranked_lead.timeout_hint"),
                345, 371, 0xFF9E9E9E);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; all other buttons go to the inherited handler.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);

        if (canChoose()) {
            RankedLeadSelectionPayload.PokemonEntry pokemon = pokemonAt(localMouseX, localMouseY, false);
            if (pokemon != null) {
                // Clicking a picked Pokémon removes it, a free place appends it, and a full list
                // replaces the last pick: with two required and [A,B] picked, clicking C gives
                // [A,C].
                int selectedIndex = selectedPokemonUuids.indexOf(pokemon.uuid());
                if (selectedIndex >= 0) {
                    selectedPokemonUuids.remove(selectedIndex);
                } else if (selectedPokemonUuids.size() < requiredLeadCount()) {
                    selectedPokemonUuids.add(pokemon.uuid());
                } else {
                    selectedPokemonUuids.set(requiredLeadCount() - 1, pokemon.uuid());
                }
                // A new pick clears an earlier rejection so the footer shows the current picks.
                rejected = false;
                TrainerGuiSounds.play("ranked.lead.select");
                return true;
            }
        }

        // This point is only reached when no own slot was clicked or choosing is closed, so a
        // click can't both pick and confirm.
        if (canConfirm() && isInside(localMouseX, localMouseY, BUTTON_X, BUTTON_Y,
                BUTTON_WIDTH, BUTTON_HEIGHT)) {
            submitting = true;
            rejected = false;
            TrainerGuiSounds.play("ranked.lead.confirm");
            // The packet is only sent when the server accepts this payload type; otherwise the
            // submission is undone at once and shown as rejected.
            if (ClientPlayNetworking.canSend(RankedLeadSelectPayload.ID)) {
                ClientPlayNetworking.send(new RankedLeadSelectPayload(payload.matchId(),
                        List.copyOf(selectedPokemonUuids)));
            } else {
                submitting = false;
                rejected = true;
            }
            return true;
        }
        // Every left click counts as handled, even on empty space.
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is reported as handled without reaching the inherited handler; all other
        // keys go through to it.
        if (keyCode == 256) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public String trainerSoundGroup() {
        return "ranked.lead";
    }

    private boolean canChoose() {
        // Choosing stops once the player is ready, while a submission is waiting for a status, or
        // when the countdown reaches zero.
        return !ownReady && !submitting && remainingNanos() > 0L;
    }

    private boolean canConfirm() {
        // Confirming needs exactly requiredLeadCount picks, neither fewer nor more.
        return canChoose() && selectedPokemonUuids.size() == requiredLeadCount();
    }

    private long remainingNanos() {
        // Clamped at zero so time already past reads as expired, never as a negative value.
        return Math.max(0L, deadlineNanos - System.nanoTime());
    }

    private double remainingProgress() {
        // The ratio is clamped to 0 to 1 in case of rounding; renderTimer multiplies it by the bar
        // width.
        return Math.max(0D, Math.min(1D, (double) remainingNanos() / (double) durationNanos));
    }

    private int requiredLeadCount() {
        return payload.requiredLeadCount();
    }

    private RankedLeadSelectionPayload.PokemonEntry selectedPokemon(int selectionIndex) {
        // An index outside the current picks returns null rather than throwing; the footer relies
        // on this.
        if (selectionIndex < 0 || selectionIndex >= selectedPokemonUuids.size()) return null;
        String selectedPokemonUuid = selectedPokemonUuids.get(selectionIndex);
        // The search is linear over the own team and returns the first entry with a matching UUID.
        for (RankedLeadSelectionPayload.PokemonEntry pokemon : payload.ownTeam()) {
            if (pokemon.uuid().equals(selectedPokemonUuid)) return pokemon;
        }
        return null;
    }

    private RankedLeadSelectionPayload.PokemonEntry pokemonAt(int mouseX, int mouseY, boolean opponent) {
        List<RankedLeadSelectionPayload.PokemonEntry> team = opponent ? payload.opponentTeam() : payload.ownTeam();
        int startX = opponent ? OPPONENT_TEAM_X : OWN_TEAM_X;
        // Slot gaps of 4 units across and 8 down mean a point between slots matches nothing and
        // returns null.
        for (int index = 0; index < team.size() && index < 6; index++) {
            if (isInside(mouseX, mouseY, slotX(startX, index), slotY(index), SLOT_WIDTH, SLOT_HEIGHT)) {
                return team.get(index);
            }
        }
        return null;
    }

    private ModelWidget pokemonWidget(RankedLeadSelectionPayload.PokemonEntry entry, int x, int y, int size) {
        // The species, aspects and position are all in the key, so a change to any of them builds
        // a fresh widget rather than reusing a stale one.
        String cacheKey = entry.uuid() + ":" + entry.speciesId() + entry.aspects()
                + "@" + x + "," + y + "," + size;
        ModelWidget cached = pokemonWidgets.get(cacheKey);
        if (cached != null) return cached;

        Species species = speciesFor(entry);
        // An unknown or unparseable species means no widget, and the render loop skips that slot.
        if (species == null) return null;
        RenderablePokemon pokemon = new RenderablePokemon(species, Set.copyOf(entry.aspects()),
                class_1799.field_8037);
        // The size-based arguments grow with the slot: at size 31 they are 31/32 ≈ 0.97 and -3.1.
        ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, size / 32F, POKEMON_ROTATION_Y,
                -size * 0.1D, false, false);
        widget.setPokemon(pokemon);
        pokemonWidgets.put(cacheKey, widget);
        return widget;
    }

    private Species speciesFor(RankedLeadSelectionPayload.PokemonEntry entry) {
        class_2960 id = parseSpeciesId(entry.speciesId());
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

    private class_2960 parseSpeciesId(String rawId) {
        if (rawId == null || rawId.isBlank()) return null;
        // Example normalisations: "Pikachu" becomes "cobblemon:pikachu"; "a:b:pikachu", with two
        // colons, keeps only the last segment and becomes "cobblemon:pikachu"; a single colon such
        // as "mod:x" is kept as is.
        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        int firstColon = normalized.indexOf(':');
        int lastColon = normalized.lastIndexOf(':');
        if (firstColon != lastColon && lastColon >= 0 && lastColon < normalized.length() - 1) {
            normalized = "cobblemon:" + normalized.substring(lastColon + 1);
        } else if (!normalized.contains(":")) {
            normalized = "cobblemon:" + normalized;
        }
        return class_2960.method_12829(normalized);
    }

    private String pokemonName(RankedLeadSelectionPayload.PokemonEntry entry) {
        return TrackerSelectionScreen.localizedPokemonName(entry.speciesId(), entry.displayName());
    }

    private class_2561 genderText(RankedLeadSelectionPayload.PokemonEntry entry) {
        // Matching ignores case and surrounding spaces; any other value gives empty text, which
        // renderTeamForegrounds treats as no symbol.
        return switch (entry.gender().trim().toLowerCase(Locale.ROOT)) {
            case "male" -> class_2561.method_43470(String.valueOf('\u2642'));
            case "female" -> class_2561.method_43470(String.valueOf('\u2640'));
            default -> class_2561.method_43473();
        };
    }

    private int genderColor(RankedLeadSelectionPayload.PokemonEntry entry) {
        // Uses the same matching as genderText, so the colour always fits the symbol drawn.
        return switch (entry.gender().trim().toLowerCase(Locale.ROOT)) {
            case "male" -> 0xFF55A7FF;
            case "female" -> 0xFFFF4D6A;
            default -> 0xFFFFFFFF;
        };
    }

    private int slotX(int startX, int index) {
        // Column is index modulo 3: index 5 gives startX + 2*96.
        return startX + (index % SLOT_COLUMNS) * SLOT_STRIDE_X;
    }

    private int slotY(int index) {
        // Row is index divided by 3: indices 3 to 5 sit at y 92+62 = 154.
        return TEAM_Y + (index / SLOT_COLUMNS) * SLOT_STRIDE_Y;
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        // The half width is truncated by integer division, so odd-width text sits half a unit to
        // the left.
        context.method_27535(field_22793, text,
                centerX - field_22793.method_27525(text) / 2, y, color);
    }

    private void drawTexture(class_332 context, class_2960 texture, int x, int y, int width,
            int height, int textureWidth, int textureHeight) {
        // The whole texture, of the given size, is sampled from its origin and stretched into the
        // width by height target.
        context.method_25293(texture, x, y, width, height, 0F, 0F,
                textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The right and bottom edges are excluded, so a point at x+width belongs to the next area
        // over.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private double guiScale() {
        // The 8 units of margin keep the panel off the window edges, and the floor of 1 avoids
        // zero or negative sizes in tiny windows.
        double availableWidth = Math.max(1D, field_22789 - 8D);
        double availableHeight = Math.max(1D, field_22790 - 8D);
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        double targetScale = TARGET_MINECRAFT_GUI_SCALE / Math.max(1D, minecraftGuiScale);
        // The smallest of the three ratios wins. For a 960x540 scaled window at GUI scale 2, the
        // ratios are 1.0, 952/690 ≈ 1.38 and 532/414 ≈ 1.29, giving 1.0.
        return Math.min(targetScale, Math.min(availableWidth / BASE_WIDTH, availableHeight / BASE_HEIGHT));
    }

    private int guiX() {
        // The scaled panel is centred horizontally; guiY below is also centred but clamped so it
        // never starts above the window.
        return (int) Math.round((field_22789 - BASE_WIDTH * guiScale()) / 2D);
    }

    private int guiY() {
        return Math.max(0, (int) Math.round((field_22790 - BASE_HEIGHT * guiScale()) / 2D));
    }

    private int screenX(int localX) {
        // screenX/screenY map local units to screen pixels and are the inverse of localX/localY
        // below, up to rounding.
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    private int screenW(int localWidth) {
        return Math.max(1, (int) Math.round(localWidth * guiScale()));
    }

    private int localX(double screenX) {
        // Flooring makes a pixel belong to the local unit it falls in, so the half-open edges in
        // isInside stay consistent after scaling.
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    private static class_2960 texture(String path) {
        // All textures for this screen are looked up under the mod's textures/gui/trainer/ folder.
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }
}
