/*
 * Shows a client-side ranked lead picker where both teams are drawn, the player chooses one
 * Pokémon from their own team and sends that choice to the server before a countdown runs out.
 * Server payloads drive the life cycle: open builds a screen from a RankedLeadSelectionPayload,
 * applyStatus copies readiness and rejection flags into the open screen, and close removes it,
 * each one acting only when the match id matches. Everything is laid out on a fixed 690 by 414
 * panel that is scaled and centred each frame, so mouse positions are turned into panel
 * coordinates before hit tests. Model widgets are built on demand and kept in a per-screen cache.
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
     * Size of the logical panel; every other position and size constant below is in these panel
     * units, not screen units.
     */
    private static final int BASE_WIDTH = 690;
    private static final int BASE_HEIGHT = 414;
    /**
     * Upper bound on the panel scale, divided by the game's own GUI scale in guiScale.
     */
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0D;
    private static final int SLOT_WIDTH = 92;
    private static final int SLOT_HEIGHT = 54;
    private static final int LEVEL_RIGHT_X = 78;
    private static final int SLOT_COLUMNS = 3;
    /**
     * A slot is 92 wide on a 96 stride, leaving a 4 unit gap; with 3 columns one team grid is 2 *
     * 96 + 92 = 284 units wide.
     */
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

    /**
     * Match id, both teams, opponent name and the server deadline all come from here and never
     * change after construction.
     */
    private final RankedLeadSelectionPayload payload;
    /**
     * Length of the countdown in local nanoseconds, at least 1 so remainingProgress never divides
     * by zero.
     */
    private final long durationNanos;
    private final long deadlineNanos;
    /**
     * Model widgets keyed by uuid, species, aspects and screen position and size, so a widget is
     * reused only while its on-screen placement is unchanged.
     */
    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();

    /**
     * Empty string means nothing is chosen yet; otherwise the uuid of an entry from the own team.
     */
    private String selectedPokemonUuid = "";
    /**
     * True between sending the choice and the next status payload; while set, choosing and
     * confirming are blocked.
     */
    private boolean submitting;
    private boolean ownReady;
    private boolean opponentReady;
    /**
     * Set when the server refuses the choice or the packet cannot be sent; cleared by picking a
     * slot or confirming again.
     */
    private boolean rejected;

    private RankedLeadSelectionScreen(RankedLeadSelectionPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.ranked_lead.title"));
        this.payload = payload;
        // Only the difference between two server timestamps is used, so a client clock that
        // disagrees with the server does not shift the countdown. A deadline already in the past
        // gives 0 here.
        long remainingMs = Math.max(0L, payload.deadlineMs() - payload.serverTimeMs());
        long openedAtNanos = System.nanoTime();
        // Example: deadline 30000 ms after server time gives 30,000,000,000 ns; a past deadline
        // gives the 1 ns floor, so remainingNanos is zero almost at once and the screen opens with
        // choosing already disabled.
        this.durationNanos = Math.max(1L, TimeUnit.MILLISECONDS.toNanos(remainingMs));
        this.deadlineNanos = openedAtNanos + this.durationNanos;
    }

    /**
     * Entry point for the open payload; a null payload or a blank match id opens nothing, since
     * the status and close handlers match on that id.
     */
    public static void open(RankedLeadSelectionPayload payload) {
        if (payload == null || payload.matchId().isBlank()) {
            return;
        }

        class_310.method_1551().method_1507(new RankedLeadSelectionScreen(payload));
    }

    /**
     * Applies a server status update, ignored unless the current field_1755 is this screen type
     * for the same match, so a late update from another match cannot change it.
     */
    public static void applyStatus(RankedLeadSelectionStatusPayload payload) {
        class_310 client = class_310.method_1551();
        if (payload == null || !(client.field_1755 instanceof RankedLeadSelectionScreen screen) || !screen.payload.matchId().equals(payload.matchId())) {
            return;
        }

        boolean wasReady = screen.ownReady;
        // Any status reply ends the submitting state, whether the choice was accepted or rejected.
        screen.submitting = false;
        screen.ownReady = payload.ownReady();
        screen.opponentReady = payload.opponentReady();
        screen.rejected = payload.rejected();
        // Sound plays only on the false to true change, so repeated ready updates do not replay
        // it.
        if (!wasReady && screen.ownReady) {
            TrainerGuiSounds.play("ranked.lead.confirmed");
        }
    }

    /**
     * Same match guard as applyStatus; a close for a different match leaves this screen open.
     */
    public static void close(RankedLeadSelectionClosePayload payload) {
        class_310 client = class_310.method_1551();
        if (payload == null || !(client.field_1755 instanceof RankedLeadSelectionScreen screen) || !screen.payload.matchId().equals(payload.matchId())) {
            return;
        }

        client.method_1507(null);
    }

    @Override
    protected void method_25426() {
        // Drops all cached widgets; since their keys hold screen coordinates, entries built for an
        // earlier layout would otherwise stay in the map.
        this.pokemonWidgets.clear();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(
                context,
                this.field_22789,
                this.field_22790
        );

        // Mouse position converted once into panel units so every hit test below works in the same
        // space as the layout constants.
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);

        // Everything up to the matching pop is drawn in panel units: the stack is moved to guiX,
        // guiY and then scaled by guiScale.
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);

        RalrovioMenuBackground.draw(
                context,
                0,
                0,
                BASE_WIDTH,
                BASE_HEIGHT
        );

        renderHeader(context);
        // Order matters: slot backgrounds first, then models over them, then level, name and
        // gender text over the models.
        renderTeamBackgrounds(context, localMouseX, localMouseY);
        renderTeamModels(context, localMouseX, localMouseY, delta);
        renderTeamForegrounds(context, localMouseX, localMouseY);
        renderReadiness(context);
        renderTimer(context);
        renderConfirmButton(context, localMouseX, localMouseY);
        renderFooter(context);
        context.method_51448().method_22909();

        // Called after the pop, so anything super draws is in plain screen coordinates.
        super.method_25394(context, mouseX, mouseY, delta);

        // Own team is checked first; the opponent team is tested only when no own slot is under
        // the cursor, so tooltips appear for both teams.
        RankedLeadSelectionPayload.PokemonEntry hovered = pokemonAt(localMouseX, localMouseY, false);
        if (hovered == null) {
            hovered = pokemonAt(localMouseX, localMouseY, true);
        }
        if (hovered != null) {
            // Tooltip uses the raw screen mouse position because the panel transform has already
            // been popped.
            context.method_51434(
                    this.field_22793,
                    List.of(
                            class_2561.method_43470(pokemonName(hovered))
                                    .method_27692(class_124.field_1068),
                            class_2561.method_43469("screen.ralrovio.ranked_lead.level", hovered.level())
                                    .method_27692(class_124.field_1080)
                    ),
                    mouseX,
                    mouseY
            );
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    private void renderHeader(class_332 context) {
        // 345 is half of BASE_WIDTH, so these texts centre on the panel.
        drawCentered(
                context,
                class_2561.method_43471("screen.ralrovio.ranked_lead.title"),
                345,
                27,
                0xFFFFFFFF
        );

        // 190 is the centre of the own grid: 48 + 284 / 2. The opponent label below uses 366 + 142
        // = 508.
        drawCentered(
                context,
                class_2561.method_43471("screen.ralrovio.ranked_lead.your_team"),
                190,
                72,
                0xFFFFD74B
        );

        String opponentLabel = class_2561.method_43469("screen.ralrovio.ranked_lead.opponent_team", payload.opponentName()).getString();
        drawCentered(
                context,
                class_2561.method_43470(this.field_22793.method_27523(opponentLabel, 280)),
                508,
                72,
                0xFFFFD74B
        );

        drawCentered(
                context,
                class_2561.method_43470("VS").method_27692(class_124.field_1067),
                345,
                133,
                0xFFFFD74B
        );
    }

    /**
     * Backgrounds for both teams; only the own team gets hover and selection highlights.
     */
    private void renderTeamBackgrounds(class_332 context, int mouseX, int mouseY) {
        renderTeamBackgrounds(context, payload.ownTeam(), OWN_TEAM_X, mouseX, mouseY, true);
        renderTeamBackgrounds(context, payload.opponentTeam(), OPPONENT_TEAM_X, mouseX, mouseY, false);
    }

    private void renderTeamBackgrounds(
            class_332 context,
            List<RankedLeadSelectionPayload.PokemonEntry> team,
            int startX,
            int mouseX,
            int mouseY,
            boolean selectable
    ) {
        // At most six slots are drawn in a 3 by 2 grid; extra entries in the payload are not shown
        // or clickable.
        for (int index = 0; index < team.size() && index < 6; index++) {
            int x = slotX(startX, index);
            int y = slotY(index);
            // Inner background is inset 4 units from the frame corner and drawn at 84 by 50 inside
            // the 92 by 54 frame.
            drawTexture(context, SLOT_BACKGROUND, x + 4, y + 4, 84, 50, 168, 100);
            drawTexture(context, SLOT_FRAME, x, y, SLOT_WIDTH, SLOT_HEIGHT, 184, 108);

            RankedLeadSelectionPayload.PokemonEntry pokemon = team.get(index);
            boolean selected = selectable && pokemon.uuid().equals(selectedPokemonUuid);
            // Hover highlight is shown only while a choice is still allowed, so after locking in
            // or timing out the slots stop reacting.
            boolean hovered = selectable && canChoose() && isInside(mouseX, mouseY, x, y, SLOT_WIDTH, SLOT_HEIGHT);
            if (hovered) {
                context.method_25294(x + 2, y + 2, x + SLOT_WIDTH - 2, y + SLOT_HEIGHT - 2, 0x22FFFFFF);
            }
            if (selected) {
                // Two nested outlines, 2 and 1 units outside the frame, mark the selected slot.
                context.method_49601(x - 2, y - 2, SLOT_WIDTH + 4, SLOT_HEIGHT + 4, 0xFFFFD74B);
                context.method_49601(x - 1, y - 1, SLOT_WIDTH + 2, SLOT_HEIGHT + 2, 0xAAFFF2A1);
            }
        }
    }

    private void renderTeamModels(class_332 context, int mouseX, int mouseY, float delta) {
        renderTeamModels(context, payload.ownTeam(), OWN_TEAM_X, mouseX, mouseY, delta);
        renderTeamModels(context, payload.opponentTeam(), OPPONENT_TEAM_X, mouseX, mouseY, delta);
    }

    private void renderTeamModels(
            class_332 context,
            List<RankedLeadSelectionPayload.PokemonEntry> team,
            int startX,
            int mouseX,
            int mouseY,
            float delta
    ) {
        for (int index = 0; index < team.size() && index < 6; index++) {
            RankedLeadSelectionPayload.PokemonEntry pokemon = team.get(index);
            int x = slotX(startX, index);
            int y = slotY(index);
            // The model widget is built in screen coordinates, so the slot corner is mapped
            // through the panel transform here.
            int modelX = screenX(x + 8);
            int modelY = screenY(y + 4);
            int modelSize = screenW(31);
            ModelWidget widget = pokemonWidget(pokemon, modelX, modelY, modelSize);
            if (widget == null) {
                continue;
            }

            try {
                context.method_51448().method_22903();
                // Undo the outer scale and translation so the widget, positioned in screen pixels,
                // lands on its slot; the extra z offset of 180 keeps the model in front of the
                // slot textures.
                float inverseScale = (float) (1.0D / guiScale());
                context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
                context.method_51448().method_46416(-guiX(), -guiY(), 0.0F);
                context.method_51448().method_46416(0.0F, 0.0F, 180.0F);
                // Rotation is reset every frame, so any change the widget makes to its rotation
                // vector does not carry over.
                widget.getRotationVector().set(12.0F, POKEMON_ROTATION_Y, 0.0F);
                // The widget receives the mouse in screen units, matching the space it was built
                // in.
                widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            } catch (RuntimeException ignored) {
                // A model that fails to render is skipped.
            } finally {
                // Popped in finally so a failing model cannot leave the stack out of balance for
                // the rest of the frame.
                context.method_51448().method_22909();
            }
        }
    }

    /**
     * Text layer for both teams; the mouse arguments are not used in this pass.
     */
    private void renderTeamForegrounds(class_332 context, int mouseX, int mouseY) {
        renderTeamForegrounds(context, payload.ownTeam(), OWN_TEAM_X);
        renderTeamForegrounds(context, payload.opponentTeam(), OPPONENT_TEAM_X);
    }

    private void renderTeamForegrounds(
            class_332 context,
            List<RankedLeadSelectionPayload.PokemonEntry> team,
            int startX
    ) {
        for (int index = 0; index < team.size() && index < 6; index++) {
            RankedLeadSelectionPayload.PokemonEntry pokemon = team.get(index);
            int x = slotX(startX, index);
            int y = slotY(index);

            class_2561 level = class_2561.method_43469(
                    "screen.ralrovio.ranked_lead.short_level",
                    pokemon.level()
            );
            // Level text is right-aligned so its right edge sits at x + 78 whatever its width.
            context.method_27535(
                    this.field_22793,
                    level,
                    x + LEVEL_RIGHT_X - this.field_22793.method_27525(level),
                    y + 25,
                    0xFFFFFFFF
            );

            class_2561 gender = genderText(pokemon);
            // Gender symbol width plus a 2 unit gap is reserved only when there is a symbol.
            int genderWidth = gender.getString().isBlank() ? 0 : this.field_22793.method_27525(gender) + 2;
            // Name width budget is 75 minus the reserved gender width, never below 25; with a 6
            // unit symbol the budget is 75 - 8 = 67.
            String name = this.field_22793.method_27523(pokemonName(pokemon), Math.max(25, 75 - genderWidth));
            context.method_27535(
                    this.field_22793,
                    class_2561.method_43470(name),
                    x + 8,
                    y + 42,
                    0xFFFFFFFF
            );
            if (!gender.getString().isBlank()) {
                // Symbol sits 2 units after the name, which starts at x + 8, but is kept at or
                // left of x + 80.
                int genderX = Math.min(x + 80, x + 10 + this.field_22793.method_1727(name));
                context.method_27535(
                        this.field_22793,
                        gender,
                        genderX,
                        y + 42,
                        genderColor(pokemon)
                );
            }
        }
    }

    private void renderReadiness(class_332 context) {
        class_2561 own = class_2561.method_43471(
                this.ownReady ? "screen.ralrovio.ranked_lead.you_ready" : "screen.ralrovio.ranked_lead.you_choosing"
        );
        class_2561 opponent = class_2561.method_43471(
                this.opponentReady ? "screen.ralrovio.ranked_lead.opponent_ready" : "screen.ralrovio.ranked_lead.opponent_choosing"
        );
        // Green once a side is ready, grey while still choosing.
        drawCentered(context, own, 190, 220, this.ownReady ? 0xFF83E64F : 0xFFBDBDBD);
        drawCentered(context, opponent, 508, 220, this.opponentReady ? 0xFF83E64F : 0xFFBDBDBD);
    }

    private void renderTimer(class_332 context) {
        drawTexture(context, TIMER_BACKGROUND, TIMER_X, TIMER_Y, TIMER_WIDTH, TIMER_HEIGHT, 1015, 64);

        // Bar length shrinks with the time left; example: 15 of 30 seconds left gives 0.5 * 508 =
        // 254 units.
        int progressWidth = Math.max(0, Math.min(TIMER_WIDTH, (int) Math.round(TIMER_WIDTH * remainingProgress())));
        if (progressWidth > 0) {
            // The bar is drawn as a 2 unit start cap, a stretched middle starting at +2, and a 2
            // unit end cap ending at the current length.
            drawTexture(context, TIMER_START, TIMER_X, TIMER_Y, Math.min(2, progressWidth), TIMER_HEIGHT, 4, 64);
            if (progressWidth > 4) {
                drawTexture(context, TIMER_MIDDLE, TIMER_X + 2, TIMER_Y, progressWidth - 4, TIMER_HEIGHT, 167, 64);
            }
            if (progressWidth > 2) {
                drawTexture(context, TIMER_END, TIMER_X + progressWidth - 2, TIMER_Y, 2, TIMER_HEIGHT, 4, 64);
            }
        }

        // Adding one second minus 1 ns before truncating rounds up: 1.2 s left shows 2, exactly 3
        // s shows 3, and 0 shows 0.
        long seconds = TimeUnit.NANOSECONDS.toSeconds(remainingNanos() + TimeUnit.SECONDS.toNanos(1L) - 1L);
        drawCentered(
                context,
                class_2561.method_43469("screen.ralrovio.ranked_lead.time_left", seconds),
                345,
                262,
                0xFFFFFFFF
        );
    }

    private void renderConfirmButton(class_332 context, int mouseX, int mouseY) {
        boolean active = canConfirm();
        boolean hovered = active && isInside(mouseX, mouseY, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        // Hover texture is used only when the button is active; an inactive button also gets a
        // dark overlay.
        drawTexture(context, hovered ? BUTTON_HOVER : BUTTON, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT, 604, 101);
        if (!active) {
            context.method_25294(BUTTON_X + 2, BUTTON_Y + 2, BUTTON_X + BUTTON_WIDTH - 2, BUTTON_Y + BUTTON_HEIGHT - 2, 0x66000000);
        }

        // Label priority: locked in, then sending, then time expired, then nothing chosen,
        // otherwise the confirm prompt.
        class_2561 label = this.ownReady
                ? class_2561.method_43471("screen.ralrovio.ranked_lead.locked")
                : this.submitting
                ? class_2561.method_43471("screen.ralrovio.ranked_lead.locking")
                : remainingNanos() <= 0L
                ? class_2561.method_43471("screen.ralrovio.ranked_lead.time_expired")
                : this.selectedPokemonUuid.isBlank()
                ? class_2561.method_43471("screen.ralrovio.ranked_lead.choose_first")
                : class_2561.method_43471("screen.ralrovio.ranked_lead.confirm");
        drawCentered(context, label, 345, 312, active ? 0xFFFFFFFF : 0xFFB8B8B8);
    }

    private void renderFooter(class_332 context) {
        class_2561 status;
        int color;
        // Footer priority: waiting once ready, then the rejection message, then the chosen name,
        // otherwise the instructions.
        if (this.ownReady) {
            status = class_2561.method_43471("screen.ralrovio.ranked_lead.waiting");
            color = 0xFF83E64F;
        } else if (this.rejected) {
            status = class_2561.method_43471("screen.ralrovio.ranked_lead.rejected");
            color = 0xFFFF6B6B;
        } else if (!this.selectedPokemonUuid.isBlank()) {
            RankedLeadSelectionPayload.PokemonEntry selected = selectedPokemon();
            status = class_2561.method_43469(
                    "screen.ralrovio.ranked_lead.selected",
                    selected == null ? "" : pokemonName(selected)
            );
            color = 0xFFFFD74B;
        } else {
            status = class_2561.method_43471("screen.ralrovio.ranked_lead.instruction");
            color = 0xFFFFFFFF;
        }

        drawCentered(context, status, 345, 351, color);
        drawCentered(
                context,
                class_2561.method_43471("screen.ralrovio.ranked_lead.timeout_hint"),
                345,
                371,
                0xFF9E9E9E
        );
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons go to super.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);

        if (canChoose()) {
            // Only the own team is searched, so clicking an opponent slot never selects anything.
            RankedLeadSelectionPayload.PokemonEntry pokemon = pokemonAt(localMouseX, localMouseY, false);
            if (pokemon != null) {
                this.selectedPokemonUuid = pokemon.uuid();
                // A new pick clears a previous rejection message.
                this.rejected = false;
                TrainerGuiSounds.play("ranked.lead.select");
                return true;
            }
        }

        if (canConfirm() && isInside(localMouseX, localMouseY, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // submitting is set before sending so the button and slots lock at once; a status
            // payload later clears it.
            this.submitting = true;
            this.rejected = false;
            TrainerGuiSounds.play("ranked.lead.confirm");
            if (ClientPlayNetworking.canSend(RankedLeadSelectPayload.ID)) {
                ClientPlayNetworking.send(new RankedLeadSelectPayload(payload.matchId(), this.selectedPokemonUuid));
            } else {
                // When the packet cannot be sent the lock is released and the rejection message
                // shown, so the player can retry.
                this.submitting = false;
                this.rejected = true;
            }
            return true;
        }

        // Every left click is consumed, even outside any slot or the button.
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is consumed here and never reaches super; all other keys go to super.
        return keyCode == 256 || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
    }

    @Override
    public boolean method_25421() {
        // Always false, whatever the match state.
        return false;
    }

    @Override
    public String trainerSoundGroup() {
        return "ranked.lead";
    }

    private boolean canChoose() {
        // Choosing is allowed only while not ready, not sending, and before the local deadline.
        return !this.ownReady && !this.submitting && remainingNanos() > 0L;
    }

    private boolean canConfirm() {
        // Confirming additionally needs a chosen uuid.
        return canChoose() && !this.selectedPokemonUuid.isBlank();
    }

    private long remainingNanos() {
        // Based on System.nanoTime, so it counts down steadily even if the wall clock changes;
        // clamped to zero once past the deadline.
        return Math.max(0L, this.deadlineNanos - System.nanoTime());
    }

    private double remainingProgress() {
        // Fraction of the countdown left, clamped to 0..1.
        return Math.max(0D, Math.min(1D, (double) remainingNanos() / this.durationNanos));
    }

    private RankedLeadSelectionPayload.PokemonEntry selectedPokemon() {
        // Searches the whole own team, not just the six shown slots; returns null when no entry
        // has the stored uuid.
        for (RankedLeadSelectionPayload.PokemonEntry pokemon : payload.ownTeam()) {
            if (pokemon.uuid().equals(this.selectedPokemonUuid)) {
                return pokemon;
            }
        }

        return null;
    }

    /**
     * Uses the same slot geometry and six-slot limit as the drawing code, so hit areas match what
     * is on screen; returns null when the point is outside every slot.
     */
    private RankedLeadSelectionPayload.PokemonEntry pokemonAt(int mouseX, int mouseY, boolean opponent) {
        List<RankedLeadSelectionPayload.PokemonEntry> team = opponent ? payload.opponentTeam() : payload.ownTeam();
        int startX = opponent ? OPPONENT_TEAM_X : OWN_TEAM_X;

        for (int index = 0; index < team.size() && index < 6; index++) {
            if (isInside(mouseX, mouseY, slotX(startX, index), slotY(index), SLOT_WIDTH, SLOT_HEIGHT)) {
                return team.get(index);
            }
        }

        return null;
    }

    private ModelWidget pokemonWidget(RankedLeadSelectionPayload.PokemonEntry entry, int x, int y, int size) {
        // The aspects list is appended by its string form; position and size are part of the key
        // so a resize builds fresh widgets instead of reusing misplaced ones.
        String cacheKey = entry.uuid()
                + ":" + entry.speciesId()
                + entry.aspects()
                + "@" + x + "," + y + "," + size;
        ModelWidget cached = this.pokemonWidgets.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        Species species = speciesFor(entry);
        // No widget is returned or cached when the species is unknown; renderTeamModels then skips
        // that slot.
        if (species == null) {
            return null;
        }

        // Set.copyOf rejects null elements, which would throw here during rendering.
        RenderablePokemon pokemon = new RenderablePokemon(species, Set.copyOf(entry.aspects()), class_1799.field_8037);
        // Scale is size / 32; with guiScale 1.0 the size is 31 and the scale 0.96875.
        ModelWidget widget = new ModelWidget(
                x,
                y,
                size,
                size,
                pokemon,
                size / 32F,
                POKEMON_ROTATION_Y,
                -size * 0.1D,
                false,
                false
        );
        widget.setPokemon(pokemon);
        this.pokemonWidgets.put(cacheKey, widget);
        return widget;
    }

    private Species speciesFor(RankedLeadSelectionPayload.PokemonEntry entry) {
        class_2960 id = parseSpeciesId(entry.speciesId());
        // A null id from parsing gives null species without calling the lookup.
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

    private class_2960 parseSpeciesId(String rawId) {
        if (rawId == null || rawId.isBlank()) {
            return null;
        }

        // Trimmed and lower-cased first, so " Pikachu " and "pikachu" resolve alike.
        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        int firstColon = normalized.indexOf(':');
        int lastColon = normalized.lastIndexOf(':');
        // With two or more colons and text after the last one, only that text is kept under the
        // cobblemon namespace: "a:b:Eevee" becomes "cobblemon:eevee". A single colon is left as it
        // is, and a trailing colon is not rewritten.
        if (firstColon != lastColon && lastColon >= 0 && lastColon < normalized.length() - 1) {
            normalized = "cobblemon:" + normalized.substring(lastColon + 1);
        } else if (!normalized.contains(":")) {
            // A bare name gets the cobblemon namespace: "Pikachu" becomes "cobblemon:pikachu".
            normalized = "cobblemon:" + normalized;
        }

        // Whatever method_12829 returns for the normalized text is passed on; speciesFor treats
        // null as no species.
        return class_2960.method_12829(normalized);
    }

    private String pokemonName(RankedLeadSelectionPayload.PokemonEntry entry) {
        return TrackerSelectionScreen.localizedPokemonName(entry.speciesId(), entry.displayName());
    }

    private class_2561 genderText(RankedLeadSelectionPayload.PokemonEntry entry) {
        // Gender is matched after trimming and lower-casing; any value other than male or female
        // gives empty text, and the caller then reserves no width for it.
        return switch (entry.gender().trim().toLowerCase(Locale.ROOT)) {
            case "male" -> class_2561.method_43470(String.valueOf('\u2642'));
            case "female" -> class_2561.method_43470(String.valueOf('\u2640'));
            default -> class_2561.method_43473();
        };
    }

    private int genderColor(RankedLeadSelectionPayload.PokemonEntry entry) {
        return switch (entry.gender().trim().toLowerCase(Locale.ROOT)) {
            case "female" -> 0xFFFF4D6A;
            case "male" -> 0xFF55A7FF;
            default -> 0xFFFFFFFF;
        };
    }

    private int slotX(int startX, int index) {
        // Column from index % 3 times the 96 stride: index 4 lies in column 1, so x = startX + 96.
        return startX + (index % SLOT_COLUMNS) * SLOT_STRIDE_X;
    }

    private int slotY(int index) {
        // Row from index / 3 times the 62 stride: index 4 lies in row 1, so y = 92 + 62 = 154.
        return TEAM_Y + (index / SLOT_COLUMNS) * SLOT_STRIDE_Y;
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        context.method_27535(
                this.field_22793,
                text,
                centerX - this.field_22793.method_27525(text) / 2,
                y,
                color
        );
    }

    private void drawTexture(
            class_332 context,
            class_2960 texture,
            int x,
            int y,
            int width,
            int height,
            int textureWidth,
            int textureHeight
    ) {
        // The whole texture, from uv 0,0 at its full stated size, is stretched into the target
        // rectangle.
        context.method_25293(
                texture,
                x,
                y,
                width,
                height,
                0.0F,
                0.0F,
                textureWidth,
                textureHeight,
                textureWidth,
                textureHeight
        );
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges are inside, right and bottom edges are not, so neighbouring
        // rectangles never both match.
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    private double guiScale() {
        // 4 units of margin on each side; the floor of 1 avoids zero or negative sizes on tiny
        // windows.
        double availableWidth = Math.max(1.0D, this.field_22789 - 8.0D);
        double availableHeight = Math.max(1.0D, this.field_22790 - 8.0D);
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        double targetScale = TARGET_MINECRAFT_GUI_SCALE / Math.max(1.0D, minecraftGuiScale);
        // The smaller of the target scale and the scale that fits the panel in the window.
        // Example: size 640 by 360 with minecraftGuiScale 3 gives min(0.667, min(632 / 690, 352 /
        // 414)) = min(0.667, 0.850) = 0.667.
        return Math.min(targetScale, Math.min(availableWidth / BASE_WIDTH, availableHeight / BASE_HEIGHT));
    }

    private int guiX() {
        // Centres the scaled panel horizontally; the vertical offset below is also kept at or
        // above 0.
        return (int) Math.round((this.field_22789 - BASE_WIDTH * guiScale()) / 2D);
    }

    private int guiY() {
        return Math.max(0, (int) Math.round((this.field_22790 - BASE_HEIGHT * guiScale()) / 2D));
    }

    private int screenX(int localX) {
        // Panel to screen mapping; the inverse is localX and localY, which floor so points left or
        // above the panel become negative and miss every hit area.
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    private int screenW(int localWidth) {
        // Never smaller than 1 so a widget is not built with zero size.
        return Math.max(1, (int) Math.round(localWidth * guiScale()));
    }

    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    private static class_2960 texture(String path) {
        // All textures of this screen are looked up under textures/gui/trainer/ through
        // RalrovioCommon.getIdentifier.
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }
}
