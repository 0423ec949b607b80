/*
 * Shows a read-only summary of the battle tower team during a server-confirmed tower battle,
 * reached through a button drawn on the battle GUI or the summary key. register wires four hooks
 * that share the static flags: a payload receiver that stores the tower flag and may open the
 * summary, a disconnect reset, per-screen listeners on each battle GUI, and a client tick. A click
 * or key press sends a throttled team request, the server answers with a team payload, and open
 * shows the summary. Once the summary is gone, the tick puts the battle GUI back.
 */
package fr.ralrovio.mod.client.battletower;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.client.keybind.keybinds.SummaryBinding;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.BattleTowerTeamRequestPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerTeamPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets the player open the read-only team summaries during a battle tower battle, through a
 * button on the battle GUI or the summary key.
 */
public final class BattleTowerTeamView {
    private static final Logger LOGGER = LoggerFactory.getLogger(BattleTowerTeamView.class);
    private static final int BUTTON_W = 112;
    private static final int BUTTON_H = 18;
    private static final int BUTTON_Y = 6;
    /**
     * Minimum gap between two sent requests, so a double click or a held key produces one request.
     */
    private static final long REQUEST_COOLDOWN_MS = 300L;
    private static final class_2960 BUTTON = RalrovioCommon.getIdentifier(
            "textures/gui/trainer/ranks/popup/popup_button_blue.png");
    private static final class_2960 BUTTON_HOVER = RalrovioCommon.getIdentifier(
            "textures/gui/trainer/ranks/popup/popup_button_blue_hover.png");

    /** Whether the local player is currently in a battle tower battle (server-confirmed). */
    private static boolean towerBattle;
    /** Reopen the battle GUI once the summary has been closed. */
    private static boolean reopenBattle;
    /**
     * Time of the last sent request. It starts at 0, so the first request always passes the
     * cooldown.
     */
    private static long requestedAt;

    private BattleTowerTeamView() {
    }

    public static void register() {
        // execute moves handling onto the client thread, where the tick and screen listeners also
        // read and write these static flags.
        ClientPlayNetworking.registerGlobalReceiver(BattleTowerTeamPayload.ID, (payload, context) ->
                context.client().execute(() -> receive(payload)));
        // Clears both flags so a later connection neither starts with a stale tower flag nor
        // reopens a battle screen.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            towerBattle = false;
            reopenBattle = false;
        });
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof BattleGUI) {
                decorate(screen);
            }
        });
        ClientTickEvents.START_CLIENT_TICK.register(BattleTowerTeamView::tick);
    }

    private static void receive(BattleTowerTeamPayload payload) {
        // Every payload carries the active flag, even one that opens nothing, so the server can
        // turn the button on and off with it.
        towerBattle = payload.active();
        // The emptiness check matters because the clamp below would still pass index 0 for an
        // empty team.
        if (payload.open() && !payload.team().isEmpty()) {
            open(payload.team(), payload.selected());
        }
    }

    /**
     * Also requires a live client battle, so a tower flag left set after the battle ends hides the
     * button and ignores the key.
     */
    private static boolean inTowerBattle() {
        return towerBattle && CobblemonClient.INSTANCE.getBattle() != null;
    }

    private static void open(List<Pokemon> team, int selected) {
        // Remembers whether a battle was running, so tick knows to restore the battle GUI after
        // the summary closes.
        reopenBattle = CobblemonClient.INSTANCE.getBattle() != null;
        try {
            // Clamps the selection into the team, e.g. selected 7 with 6 members gives 5, and -2
            // gives 0.
            Summary.Companion.open(team, false, Math.max(0, Math.min(selected, team.size() - 1)));
        } catch (RuntimeException failure) {
            // Nothing opened, so tick must not reopen the battle screen for it.
            reopenBattle = false;
            LOGGER.warn("Unable to open the battle tower team summary", failure);
        }
    }

    /**
     * Ask the server for the team, at most once per cooldown.
     */
    private static void request() {
        long now = System.currentTimeMillis();
        // E.g. requests at 1000 ms and 1200 ms: the second is dropped because 200 is less than
        // 300.
        if (now - requestedAt < REQUEST_COOLDOWN_MS) return;
        // When the server cannot receive the request, it is skipped without starting the cooldown
        // or playing the sound.
        if (!ClientPlayNetworking.canSend(BattleTowerTeamRequestPayload.ID)) return;
        requestedAt = now;
        ClientPlayNetworking.send(BattleTowerTeamRequestPayload.INSTANCE);
        TrainerGuiSounds.play("navigation.side");
    }

    private static void tick(class_310 client) {
        // One-shot: it fires on the first tick where the summary is no longer the current screen.
        if (reopenBattle && !(client.field_1755 instanceof Summary)) {
            reopenBattle = false;
            // Restores the battle GUI only if no other screen replaced the summary and the battle
            // is still going.
            if (client.field_1755 == null && CobblemonClient.INSTANCE.getBattle() != null) {
                client.method_1507(new BattleGUI());
            }
        }

        // With no screen open, the loop drains every queued summary press so that a burst becomes
        // one request.
        if (client.field_1755 == null && inTowerBattle()) {
            boolean pressed = false;
            while (SummaryBinding.INSTANCE.method_1436()) pressed = true;
            if (pressed) request();
        }
    }

    /**
     * Registers the drawing, click and key listeners on this one battle GUI instance. Each
     * listener checks the tower state when it fires.
     */
    private static void decorate(class_437 screen) {
        ScreenEvents.afterRender(screen).register((current, context, mouseX, mouseY, delta) -> {
            if (inTowerBattle()) render(current, context, mouseX, mouseY);
        });
        ScreenMouseEvents.allowMouseClick(screen).register((current, mouseX, mouseY, button) -> {
            // Returning true lets the battle GUI handle the click. Only a left click on the button
            // during a tower battle is consumed.
            if (button != 0 || !inTowerBattle() || !hovered(current, mouseX, mouseY)) return true;
            request();
            return false;
        });
        ScreenKeyboardEvents.allowKeyPress(screen).register((current, key, scancode, modifiers) -> {
            // Consuming the summary key here keeps the battle GUI from also acting on it while the
            // request is sent.
            if (!inTowerBattle() || !SummaryBinding.INSTANCE.method_1417(key, scancode)) return true;
            request();
            return false;
        });
    }

    private static void render(class_437 screen, class_332 context, int mouseX, int mouseY) {
        int x = buttonX(screen);
        boolean hovered = hovered(screen, mouseX, mouseY);
        // The pose push is paired with the pop below. The z offset of 400 draws the button and
        // label above the battle GUI.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole 604×101 texture is scaled into the 112×18 button.
        context.method_25293(hovered ? BUTTON_HOVER : BUTTON, x, BUTTON_Y, BUTTON_W, BUTTON_H,
                0.0F, 0.0F, 604, 101, 604, 101);

        class_327 font = class_310.method_1551().field_1772;
        // The label shows the key currently bound to the summary.
        class_2561 label = class_2561.method_43469("screen.ralrovio.battle_tower.team_button",
                SummaryBinding.INSTANCE.method_16007());
        // Shrinks the label to fit 102 px, e.g. a 136 px label gets scale 0.75. Math.max guards
        // against a zero-width label.
        float scale = Math.min(1f, (BUTTON_W - 10f) / Math.max(1, font.method_27525(label)));
        // Centres the scaled label, e.g. 80 px wide at scale 1 starts at x + 16. With a 9 px font
        // height the label is 11.5 px down, which is 6 + 4.5 + 1.
        context.method_51448().method_46416(
                x + (BUTTON_W - font.method_27525(label) * scale) / 2f,
                BUTTON_Y + (BUTTON_H - font.field_2000 * scale) / 2f + 1f, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(font, label, 0, 0, 0xFFFFFFFF, true);
        context.method_51448().method_22909();

        if (hovered) {
            // The tooltip is drawn after the pop, so it is not scaled or shifted by the label
            // transform.
            context.method_51438(font, class_2561.method_43471("screen.ralrovio.battle_tower.team_button.hint"), mouseX, mouseY);
        }
    }

    private static int buttonX(class_437 screen) {
        // Horizontally centred, e.g. a screen 400 wide puts the button at x 144.
        return (screen.field_22789 - BUTTON_W) / 2;
    }

    private static boolean hovered(class_437 screen, double mouseX, double mouseY) {
        int x = buttonX(screen);
        // Half-open bounds: with x 144, columns 144 to 255 and rows 6 to 23 count as hovering.
        return mouseX >= x && mouseX < x + BUTTON_W && mouseY >= BUTTON_Y && mouseY < BUTTON_Y + BUTTON_H;
    }
}
