/*
 * Wires horde runs into the client: it registers two run keys, network receivers, render and
 * reload hooks, and per-tick handlers that keep the camera, movement, screens and input in line
 * with the run. Server packets flow through receive(), which starts a run, queues its end and
 * pushes shop, level-up and loadout updates into HordeClientState. The tick hooks then read that
 * state each frame to send actions back through send() and to open the delayed result screen.
 * Static fields are shared between the hooks: runWorld, previousPerspective, pendingEnd and the
 * dash countdown. finish() is the single teardown path, called on disconnect, join, unwatch and
 * leaving the run's world.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.packet.client.HordeActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeFramePayload;
import fr.ralrovio.mod.common.packet.server.HordeMenuStatePayload;
import fr.ralrovio.mod.common.packet.server.HordeResumePayload;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;
import fr.ralrovio.mod.common.packet.server.HordeWirePayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/**
 * Client glue for horde runs: the key bindings, the packet receivers, and the
 * tick hooks that adapt the screens and the controls during a run.
 *
 * Everything is gated on an active {@link HordeClientState}, so these hooks
 * are inert outside a run.
 */
public final class HordeClient {

  /** Ultimate. */
  private static class_304 ultimateKey;
  /** Dash. */
  private static class_304 dashKey;

  private HordeClient() {}

  /**
   * Must run once before any tick: tick(), dashTick() and dashKeyName() dereference the key fields
   * without a null check.
   */
  public static void register(String keyCategory) {
    ultimateKey = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.ralrovio.horde_ultimate", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, keyCategory));

    dashKey = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.ralrovio.horde_dash", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_SHIFT, keyCategory));

    // Every receiver hops onto the client thread with execute, so state, screens and the world are
    // only touched there.
    ClientPlayNetworking.registerGlobalReceiver(HordeFramePayload.ID, (payload, ctx) -> ctx.client().execute(() -> {
      HordeClientState state = HordeClientState.current();
      // Frames that arrive with no run in progress are dropped.
      if (state == null) {
        return;
      }
      try {
        state.accept(payload.data());
      } catch (RuntimeException exception) {
        // A malformed frame must not crash the game.
        LoggerFactory.getLogger(HordeClient.class)
            .warn("Ignoring a malformed horde frame", exception);
      }
    }));

    // Run packets carry start, end, shop, choices and loadout updates; receive() sorts them out.
    ClientPlayNetworking.registerGlobalReceiver(HordeRunPayload.ID,
        (payload, ctx) -> ctx.client().execute(() -> receive(payload)));

    ClientPlayNetworking.registerGlobalReceiver(HordeMenuStatePayload.ID,
        (payload, ctx) -> ctx.client().execute(() -> HordeHubPage.accept(payload)));

    ClientPlayNetworking.registerGlobalReceiver(HordeResumePayload.ID,
        (payload, ctx) -> ctx.client().execute(() -> HordeResumeScreen.accept(payload)));

    // Accepted no-op: there is nothing to do with it on this end.
    ClientPlayNetworking.registerGlobalReceiver(HordeWirePayload.ID, (payload, ctx) -> { });

    // Ticks the resume screen even when no run is active, since HordeResumePayload can arrive
    // outside one.
    ClientTickEvents.END_CLIENT_TICK.register(HordeResumeScreen::clientTick);

    // The in-run HUD.
    HudRenderCallback.EVENT.register(HordeHud::render);

    // The effects are defined once here; the listener below only reloads the snow when client
    // resources change.
    HordeMoveFx.defineEffects();
    ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
        new SimpleSynchronousResourceReloadListener() {
          @Override public class_2960 getFabricId() {
            return class_2960.method_60655("ralrovio", "horde_move_effects");
          }
          @Override public void method_14491(class_3300 manager) {
            // The snow reloads with the client resources.
            HordeSnow.reload(manager);
          }
        });

    HordeMinimap.register();
    HordeScenery.register();

    // The run's world, drawn after the entities.
    WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
      try {
        HordeWorldRenderer.render(ctx);
      } catch (RuntimeException exception) {
        // A broken scene must never take the game down with it.
        LoggerFactory.getLogger(HordeClient.class)
            .warn("Horde world rendering failed", exception);
      }
    });

    HordeGuide.register();

    // Within each phase the hooks are registered in this order, so HordeEvolution.tick runs before
    // dashTick, whose HordeEvolution.playing() check reads the evolution state.
    ClientTickEvents.END_CLIENT_TICK.register(HordeClient::tick);
    ClientTickEvents.START_CLIENT_TICK.register(HordeEvolution::tick);
    ClientTickEvents.START_CLIENT_TICK.register(HordeClient::dashTick);

    // The inventory key talks to a nearby NPC instead.
    ClientTickEvents.START_CLIENT_TICK.register(HordeClient::blockInventory);

    // The run owns attack, use and the item keys.
    ClientTickEvents.START_CLIENT_TICK.register(HordeClient::blockHotbar);

    // A downed player must not keep walking.
    ClientTickEvents.START_CLIENT_TICK.register(HordeClient::holdWhileDown);

    // Dropping pendingEnd first keeps a result from the old session from opening after
    // reconnecting; finish() then restores the perspective and closes the run screens.
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
      pendingEnd = null;
      HordeResumeScreen.reset();
      finish();
    }));

    // A new connection starts with no run and a fresh resume screen.
    ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
      // finish() returns at once when no state exists, so this is cheap on an ordinary join.
      HordeResumeScreen.reset();
      finish();
    });

    // The pause menu gets a quit button, or a stop-spectating one for an admin
    // watching a run. Other screens pause the player's own run while open.
    ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
      // The run's own screens are skipped so that opening them neither adds a quit button nor
      // pauses the run.
      if (!HordeClientState.active()
          || screen instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen
          || screen instanceof fr.ralrovio.mod.client.horde.HordeResultScreen
          || screen instanceof fr.ralrovio.mod.client.horde.HordeShopScreen) {
        return;
      }
      HordeClientState state = HordeClientState.current();
      // The same quit action serves both labels; the server is left to tell quitting a run from
      // stopping a spectate.
      if (screen instanceof class_433) {
        Screens.getButtons(screen).add(class_4185
            .method_46430(class_2561.method_43471(
                state.watching() && state.watchingAsAdmin
                    ? "screen.ralrovio.horde.spectate.stop"
                    : "screen.ralrovio.horde.quit"),
                button -> {
                  // The action is sent before the menu closes, and the close then fires the
                  // removal handler below.
                  send("quit", 0);
                  client.method_1507(null);
                })
            .method_46434(width / 2 - 102, height - 30, 204, 20)
            .method_46431());
      }

      // A spectator does not pause the run.
      if (state.watching()) {
        return;
      }

      // Every other screen pauses the run while it is open.
      send("pause", 0);
      ScreenEvents.remove(screen).register(removed -> {
        // Resume is sent only when the screen closes to nothing or is still the current one; when
        // another screen replaces it no resume goes out, and that screen's own init decides
        // whether to pause again.
        if (class_310.method_1551().field_1755 == null
            || class_310.method_1551().field_1755 == removed) {
          send("resume", 0);
        }
      });
    });
  }

  /** Sends a run action to the server, if a run is active and the channel is open. */
  static void send(String action, int index) {
    // Actions are silently dropped with no run or when the server cannot receive them; for example
    // send("dash", 0) becomes HordeActionPayload(runId, "dash", 0).
    HordeClientState state = HordeClientState.current();
    if (state == null || !ClientPlayNetworking.canSend(HordeActionPayload.ID)) {
      return;
    }
    ClientPlayNetworking.send(new HordeActionPayload(state.runId, action, index));
  }

  /**
   * Branches in a fixed order: an unwatch ends the handling, a start ends it too, an end is queued
   * even with no state, and the rest applies only to the current run.
   */
  private static void receive(HordeRunPayload payload) {
    class_310 client = class_310.method_1551();

    if (payload.unwatch()) {
      HordeClientState state = HordeClientState.current();
      // Only ends a spectated run with the same id, never the player's own run.
      if (state != null && state.runId == payload.runId() && state.watched != null) {
        finish();
      }
      return;
    }

    if (payload.start() != null) {
      // A start replaces whatever state was there and resets the world renderer before runWorld is
      // captured.
      HordeClientState.start(payload.runId(), payload.start());
      HordeHud.start(payload.runId(), payload.start());
      HordeWorldRenderer.reset();
      // tick() compares the client world against this to notice the player leaving the run's
      // world.
      runWorld = client.field_1687;
      lastRunId = payload.runId();
      // A watched run does not replace the partner type of the player's own run.
      boolean watching = payload.start().watching() != null;
      if (!watching) {
        lastPartnerType = payload.start().partnerType();
      }
      pendingEnd = null;
      // Saved only when nothing is held, so a second start in a row does not overwrite the real
      // perspective with the forced one; finish() restores and clears it.
      if (previousPerspective == null) {
        previousPerspective = client.field_1690.method_31044();
      }
      client.field_1690.method_31043(class_5498.field_26665);
      // A watched run only closes the run's own screens.
      if (client.field_1755 != null
          && (!watching
              || client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen
              || client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeShopScreen)) {
        client.method_1507(null);
      }
      return;
    }

    // The result screen opens a moment later, from tick().
    if (payload.end() != null && payload.runId() == lastRunId && pendingEnd == null) {
      pendingEnd = payload.end();
      pendingEndAt = System.currentTimeMillis();
    }

    HordeClientState state = HordeClientState.current();
    // Everything below needs the state of this very run; packets for other run ids are ignored.
    if (state == null || state.runId != payload.runId()) {
      return;
    }

    if (payload.loadout() != null) {
      state.loadout = payload.loadout();
    }

    if (payload.shop() != null) {
      HordeRunPayload.Shop shop = payload.shop();
      // A closed shop is kept as null, which blockInventory() and the reopen checks rely on.
      state.shop = shop.open() ? shop : null;
      if (!shop.open()) {
        // The server closed it, so the open screen is told instead of being replaced.
        if (client.field_1755 instanceof HordeShopScreen open) {
          open.closedByServer();
        }
      } else if (client.field_1755 instanceof HordeShopScreen open) {
        open.refresh();
      } else if (!state.ended() && !(client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen)) {
        client.method_1507(new HordeShopScreen());
      }
    }

    if (payload.choices() != null) {
      state.choices = payload.choices();
      // An empty option list means the choice is resolved, so the level-up screen is closed.
      if (payload.choices().options().isEmpty()) {
        if (client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen) {
          client.method_1507(null);
        }
      } else if (client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen open) {
        open.refresh();
      } else if (!state.ended()) {
        client.method_1507(new fr.ralrovio.mod.client.horde.HordeLevelUpScreen());
      }
    }

    if (payload.end() != null) {
      // endedAt is a wall-clock millisecond timestamp, the same clock as pendingEndAt.
      state.end = payload.end();
      state.endedAt = System.currentTimeMillis();
      // An ended run has no shop.
      state.shop = null;
      // The camera goes back to the player.
      stopFollowing(client);
      if (client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen) {
        client.method_1507(null);
      }
      // A shop still open is closed by the server.
      if (client.field_1755 instanceof HordeShopScreen shop) {
        shop.closedByServer();
      }
    }
  }

  /**
   * -1 means no run started on this client yet; run ids are compared with == only.
   */
  private static int lastRunId = -1;

  /** The end of the last run, held back until the result screen can open. */
  private static HordeRunPayload.End pendingEnd;
  /**
   * Wall-clock milliseconds at which pendingEnd was queued.
   */
  private static long pendingEndAt;
  /**
   * Stays the last own run's partner type; spectated runs never set it.
   */
  private static String lastPartnerType = "";

  private static void tick(class_310 client) {
    HordeWorldRenderer.clientTick();
    HordeScenery.tick(client);

    // The result screen waits a moment, and never opens over the pause menu.
    if (pendingEnd != null && System.currentTimeMillis() - pendingEndAt > 1400L
        && client.field_1724 != null && !(client.field_1755 instanceof class_433)) {
      HordeRunPayload.End end = pendingEnd;
      // Cleared before opening, so the screen opens exactly once per end.
      pendingEnd = null;
      client.method_1507(new HordeResultScreen(end, lastPartnerType));
    }

    HordeClientState state = HordeClientState.current();
    if (state == null) {
      // Drain so a stale press never fires into the next run.
      while (ultimateKey.method_1436()) {
      }
      return;
    }

    if (client.field_1724 == null) {
      return;
    }

    // While the run lasts, the camera stays in first person and follows a watched player.
    if (state.end == null) {
      // Reapplied every tick, so a perspective change by the player lasts at most one tick.
      client.field_1690.method_31043(class_5498.field_26665);
      follow(client, state);

      // Every queued press is consumed; a press while not ready or while spectating is discarded,
      // not kept for later.
      while (ultimateKey.method_1436()) {
        if (state.ultimateReady() && !state.watching()) {
          send("ultimate", 0);
        }
      }

      // Reopens the level-up screen if it was closed while a choice is pending.
      if (state.choosing() && state.choices != null && !state.choices.options().isEmpty()
          && client.field_1755 == null) {
        client.method_1507(new HordeLevelUpScreen());
      }
    } else {
      // After the end, presses are drained so none fires once the result is shown.
      while (ultimateKey.method_1436()) {
      }
    }

    // Once the run is over, leaving its world ends it on this side.
    if (client.field_1687 != runWorld && (state.end != null || state.ended())) {
      finish();
    }
  }

  /** A watched run points your camera at the watched player. */
  private static void follow(class_310 client, HordeClientState state) {
    // The camera entity is set only when the subject is loaded in this world and is not already
    // the camera, so it is not reset every tick.
    if (!state.watching() || state.ended() || client.field_1687 == null) {
      return;
    }
    class_1657 subject =
        client.field_1687.method_18470(state.watched);
    if (subject != null && client.method_1560() != subject) {
      client.method_1504(subject);
    }
  }

  private static void stopFollowing(class_310 client) {
    // Puts the camera back on the local player only when it is elsewhere.
    if (client.field_1724 != null && client.method_1560() != client.field_1724) {
      client.method_1504(client.field_1724);
    }
  }

  /** Ticks left in the current dash. */
  private static int dashLeft;
  /** The run the countdown belongs to, so a new run starts it fresh. */
  private static int dashRun = -1;

  /** Horizontal direction of the running dash, world-space. */
  private static double dashX;
  /**
   * dashX and dashZ form a unit vector set by startDash().
   */
  private static double dashZ;
  /** Whether the next tick brakes the dash, instead of cutting it dead. */
  private static boolean dashBrake;

  /**
   * Runs the dash: reads the key, starts a dash, and drives the player's
   * horizontal velocity while it lasts.
   */
  private static void dashTick(class_310 client) {
    // Runs at tick start; every exit path before a dash clears the countdown and the brake so no
    // dash carries across a pause, an end or a new run.
    HordeClientState state = HordeClientState.current();
    class_746 player = client.field_1724;

    // Watching is look-only: drain the key presses so they do not queue up.
    if (state != null && state.watching()) {
      // Spectators still drain the key here, since the check below returns before the general
      // drain.
      while (dashKey.method_1436()) {
      }
    }

    if (state == null || player == null || !state.dashEnabled() || state.watching()) {
      dashLeft = 0;
      dashBrake = false;
      return;
    }

    // Drain every tick, before any early return — an unconsumed press would
    // otherwise fire later.
    boolean pressed = false;
    while (dashKey.method_1436()) {
      pressed = true;
    }

    // The first tick of a new run only rebinds the countdown; a press on that tick is dropped.
    if (dashRun != state.runId) {
      dashRun = state.runId;
      dashLeft = 0;
      dashBrake = false;
      return;
    }

    // No dashing while paused, after the end, or during an evolution.
    if (state.paused() || state.ended() || HordeEvolution.playing()) {
      dashLeft = 0;
      dashBrake = false;
      return;
    }

    long now = System.currentTimeMillis();
    // A dash starts only from a fresh press with no dash running, no screen open, method_5765()
    // false on the player and the state reporting dashReady for this time.
    if (pressed && dashLeft == 0 && client.field_1755 == null && !player.method_5765()
        && state.dashReady(now)) {
      startDash(state, player, now);
    }

    // Every tick of the dash sets the horizontal speed outright.
    class_243 velocity = player.method_18798();
    if (dashLeft > 0) {
      // Vertical speed is kept from the current velocity, so gravity and jumps still act during a
      // dash.
      player.method_18800(dashX * state.dashSpeed, velocity.field_1351, dashZ * state.dashSpeed);
      dashLeft--;
      // Example with dashTicks 4: four ticks set the speed, the fourth leaves dashLeft 0 and arms
      // the brake, and the next tick slows to 30%.
      dashBrake = dashLeft == 0;
      return;
    }

    // One brake tick when the dash ends.
    if (dashBrake) {
      // Scales the current horizontal speed instead of zeroing it, so the end of a dash is not a
      // dead stop.
      player.method_18800(velocity.field_1352 * 0.3, velocity.field_1351, velocity.field_1350 * 0.3);
      dashBrake = false;
    }
  }

  /**
   * Holds a downed, out or watching player in place: the movement keys are
   * released, horizontal speed is dropped, and the player cannot rise.
   */
  private static void holdWhileDown(class_310 client) {
    HordeClientState state = HordeClientState.current();
    class_746 player = client.field_1724;
    // Applies to downed, out and spectating players, never after the run has ended.
    if (state == null || player == null || state.ended()
        || !(state.down() || state.out() || state.watching())) {
      return;
    }

    // Forward, back, left, right, jump, sneak and sprint.
    class_315 options = client.field_1690;
    for (class_304 key : new class_304[] {options.field_1894, options.field_1881, options.field_1913,
        options.field_1849, options.field_1903, options.field_1832, options.field_1867}) {
      // Released every tick, so a key physically held still reads as not pressed.
      key.method_23481(false);
    }

    // The player may still fall, but not move sideways or ascend.
    class_243 velocity = player.method_18798();
    // Example: a vertical speed of 0.4 becomes 0 and -0.2 stays, so falling continues while rising
    // does not.
    player.method_18800(0.0, Math.min(0.0, velocity.field_1351), 0.0);
  }

  /** The inventory key is taken over in the run's world: it talks to an NPC in reach instead. */
  private static void blockInventory(class_310 client) {
    HordeClientState state = HordeClientState.current();
    // Outside the run's world the inventory key works as usual.
    if (state == null || client.field_1687 == null || client.field_1687 != runWorld) {
      return;
    }
    boolean pressed = false;
    // Every queued press is consumed here, even when nothing is done with it below.
    while (client.field_1690.field_1822.method_1436()) {
      pressed = true;
    }
    if (!pressed || client.field_1755 != null || state.ended() || state.paused()) {
      return;
    }
    // An open shop already holds the screen: a second open would stack on it.
    if (state.shop != null) {
      return;
    }
    // A spectator looks, and only looks.
    if (state.watching()) {
      return;
    }
    // Sends the site's index so the server knows which NPC to open.
    fr.ralrovio.mod.client.horde.HordeSitesView.Site near =
        fr.ralrovio.mod.client.horde.HordeSitesView.npcInReach(state, client.field_1724);
    if (near != null) {
      send("npc_open", near.index);
      fr.ralrovio.mod.client.horde.HordeSounds.event("gui.click");
    }
  }

  /**
   * Swallows the use, attack, pick, drop and swap-hands presses during a run.
   *
   * <p>While watching, attack and use move to the next and previous player.
   */
  private static void blockHotbar(class_310 client) {
    HordeClientState state = HordeClientState.current();
    // Outside a run these keys behave as usual.
    if (state == null) {
      return;
    }
    var options = client.field_1690;
    var bindings = new class_304[] {
        options.field_1904, options.field_1886, options.field_1871,
        options.field_1869, options.field_1831
    };
    for (var binding : bindings) {
      // Each binding is drained fully; while watching, attack sends +1 and use sends -1 to step
      // through players, and other presses are just discarded.
      while (binding.method_1436()) {
        if (state.watching() && binding == options.field_1886) {
          send("watch_next", 1);
        } else if (state.watching() && binding == options.field_1904) {
          send("watch_next", -1);
        }
      }
      // Clearing the pressed flag also stops a held key from acting through the tick.
      binding.method_23481(false);
    }
  }

  /** The key that talks to an NPC — the inventory key — by its current binding. */
  static class_2561 talkKeyName() {
    // The label follows the current binding, so a rebound inventory key shows its new name.
    return class_310.method_1551().field_1690.field_1822.method_16007();
  }

  private static void startDash(HordeClientState state, class_746 player, long now) {
    float forwardInput = player.field_3913.field_3905;
    float strafeInput = player.field_3913.field_3907;
    // Near-zero input (squared length under 1.0E-4) dashes straight forward.
    if (forwardInput * forwardInput + strafeInput * strafeInput < 1.0E-4F) {
      forwardInput = 1F;
      strafeInput = 0F;
    }
    // Bearing in world-space, from the input and the body's heading.
    double heading = Math.toRadians(player.method_36454());
    double sin = Math.sin(heading);
    double cos = Math.cos(heading);
    // Rotates the input by the heading; example: heading 0 with forward 1 gives (0, 1), and
    // heading 90 degrees gives (-1, 0).
    double x = strafeInput * cos - forwardInput * sin;
    double z = forwardInput * cos + strafeInput * sin;
    // A rotation keeps the input's length, at least 0.01 after the dead zone, so this never
    // divides by zero.
    double length = Math.sqrt(x * x + z * z);
    dashX = x / length;
    dashZ = z / length;
    // The countdown, cooldown and server notice start together, so the local dash and the server's
    // view begin on the same tick.
    dashLeft = state.dashTicks;
    state.dashed(now);
    send("dash", 0);
    HordeEffects.dash(state, (float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321(),
        (float) dashX, (float) dashZ);
    HordeSounds.event("move.aerialace.actor_2", -4f, 1.1f);
  }

  private static class_5498 previousPerspective;
  private static class_638 runWorld;

  /**
   * A no-op with no run, which lets disconnect, join and tick call it freely.
   */
  private static void finish() {
    class_310 client = class_310.method_1551();
    if (HordeClientState.current() == null) {
      return;
    }

    // The state is cleared first, so the hooks that check for a run go inert at once.
    HordeClientState.clear();
    HordeWorldRenderer.reset();
    HordeCamera.save();
    stopFollowing(client);
    runWorld = null;

    // Only restores a perspective saved at run start, then forgets it so a later start saves
    // afresh.
    if (previousPerspective != null) {
      client.field_1690.method_31043(previousPerspective);
      previousPerspective = null;
    }

    // The result screen is left open; only the level-up and shop screens are closed.
    if (client.field_1755 instanceof fr.ralrovio.mod.client.horde.HordeLevelUpScreen
        || client.field_1755 instanceof HordeShopScreen) {
      client.method_1507(null);
    }
  }

  /** The vanilla HUD is hidden during a run and during a raid cinematic. */
  public static boolean hidesVanillaHud() {
    // Also true during a raid cinematic, which is independent of horde state.
    return HordeClientState.current() != null || fr.ralrovio.mod.client.raid.RaidFxClient.cinematicActive();
  }

  /**
   * The quest HUD is hidden whenever the vanilla one is, while a result is
   * pending, in the arena dimension, and behind the result and resume screens.
   */
  public static boolean hidesQuestHud() {
    class_310 client = class_310.method_1551();
    // A pending result hides the quest HUD during the wait before the result screen opens.
    return hidesVanillaHud()
        || pendingEnd != null
        || client.field_1687 != null
            && ARENA_DIMENSION.equals(client.field_1687.method_27983().method_29177())
        || client.field_1755 instanceof HordeResultScreen
        || client.field_1755 instanceof HordeResumeScreen;
  }

  /** The arena's dimension. */
  private static final class_2960 ARENA_DIMENSION =
      class_2960.method_60655("ralrovio", "cobblebonk");

  /** The world border tint is hidden during a run and in the arena dimension. */
  public static boolean hidesWorldBorderTint() {
    class_310 client = class_310.method_1551();
    // The arena check needs a world; with none loaded only an active run hides the tint.
    return HordeClientState.current() != null
        || client.field_1687 != null
            && ARENA_DIMENSION.equals(client.field_1687.method_27983().method_29177());
  }

  /**
   * Hides the rendered trainer model instead of the entity itself: the focused
   * player while the world renderer incarnates them, and the coop mates it draws.
   */
  public static boolean hidesTrainer(class_1297 entity) {
    // Reads as (focus and incarnating) or a drawn mate; the entity itself still exists, only its
    // trainer model is hidden.
    return entity == focus() && HordeWorldRenderer.incarnating() || hidesMate(entity);
  }

  /** The player whose point of view you are in: yourself, or the player you are watching. */
  static class_1657 focus() {
    class_310 client = class_310.method_1551();
    fr.ralrovio.mod.client.horde.HordeClientState state =
        fr.ralrovio.mod.client.horde.HordeClientState.current();
    // While spectating, the camera entity is the focus only when it is a player; otherwise the
    // local player is.
    if (state != null && state.watching()
        && client.method_1560() instanceof class_1657 subject) {
      return subject;
    }
    return client.field_1724;
  }

  /** The ultimate key by name, whatever it is currently bound to. */
  static class_2561 ultimateKeyName() {
    // Falls back to the text "R" when register() has not run yet.
    return ultimateKey == null ? class_2561.method_43470("R")
        : ultimateKey.method_16007();
  }

  /** Whether a binding is one of the run's own keys. */
  public static boolean isRunKey(class_304 binding) {
    return binding == ultimateKey || binding == dashKey;
  }

  /**
   * The run keys bound to {@code pressed}: usually at most one, two when both
   * are bound to the same physical key.
   */
  public static List<class_304> runKeysOn(class_3675.class_306 pressed) {
    // With no run neither key counts; the dash key counts only when the run enables dashing.
    fr.ralrovio.mod.client.horde.HordeClientState state =
        fr.ralrovio.mod.client.horde.HordeClientState.current();
    if (state == null) {
      return List.of();
    }
    List<class_304> keys = new ArrayList<>(2);
    if (isBoundTo(ultimateKey, pressed)) {
      keys.add(ultimateKey);
    }
    if (state.dashEnabled() && isBoundTo(dashKey, pressed)) {
      keys.add(dashKey);
    }
    return keys;
  }

  private static boolean isBoundTo(class_304 key,
                                   class_3675.class_306 pressed) {
    // Keys for which method_1415() is true never match; otherwise the bound key name must equal
    // the pressed key's name.
    return !key.method_1415() && key.method_1428().equals(pressed.method_1441());
  }

  /** Where a mate is: their entity when loaded, otherwise their reported position on the ground. */
  static class_243 matePosition(
      fr.ralrovio.mod.client.horde.HordeClientState state,
      fr.ralrovio.mod.client.horde.HordeClientState.Mate mate,
      float partialTick) {
    class_310 client = class_310.method_1551();
    // A loaded entity gives an interpolated position; otherwise the mate's offset is added to the
    // run centre and set on the run's ground height.
    class_1657 entity =
        client.field_1687 == null ? null : client.field_1687.method_18470(mate.id);
    if (entity != null) {
      return entity.method_30950(partialTick);
    }
    double x = state.cx + mate.x;
    double z = state.cz + mate.z;
    return new class_243(x, state.groundY(x, z), z);
  }

  /**
   * The nearest downed mate in reach, or nothing.
   *
   * <p>The reach is kept a little inside the revive radius.
   */
  static fr.ralrovio.mod.client.horde.HordeClientState.Mate reviveTarget(
      fr.ralrovio.mod.client.horde.HordeClientState state) {
    class_746 self = class_310.method_1551().field_1724;
    // Nobody is offered as a target outside coop, while the player is down, out or choosing, or
    // after the end.
    if (self == null || !state.coop() || state.down() || state.out() || state.choosing() || state.ended()) {
      return null;
    }
    fr.ralrovio.mod.client.horde.HordeClientState.Mate best = null;
    // Example: reviveRadius 2.0 gives 1.8, so bestSq starts at 3.24; a mate at dx 1, dz 1 (2.0)
    // qualifies. The radius never drops below 0.5.
    double radius = Math.max(0.5f, state.reviveRadius - REVIVE_MARGIN);
    double bestSq = radius * radius;
    for (fr.ralrovio.mod.client.horde.HordeClientState.Mate mate : state.mates()) {
      if (!mate.down()) {
        continue;
      }
      class_243 spot = matePosition(state, mate, 1f);
      double dx = spot.field_1352 - self.method_23317();
      double dz = spot.field_1350 - self.method_23321();
      double distSq = dx * dx + dz * dz;
      // Only horizontal distance counts, and with <= a later mate at an equal distance replaces an
      // earlier one.
      if (distSq <= bestSq) {
        bestSq = distSq;
        best = mate;
      }
    }
    return best;
  }

  /** How far inside the revive radius a mate has to be. */
  private static final float REVIVE_MARGIN = 0.2f;

  /** Hides a coop mate's player model while the world renderer draws them. */
  private static boolean hidesMate(class_1297 entity) {
    fr.ralrovio.mod.client.horde.HordeClientState state =
        fr.ralrovio.mod.client.horde.HordeClientState.current();
    // Only players in a coop run that match a known mate can be hidden.
    if (state == null || !state.coop() || !(entity instanceof class_1657)) {
      return false;
    }
    fr.ralrovio.mod.client.horde.HordeClientState.Mate mate = state.mate(entity.method_5667());
    // Out mates keep their own model; the others are hidden only when the world renderer draws
    // their index.
    return mate != null && !mate.out() && HordeWorldRenderer.drawsMate(mate.index);
  }

  /** Jade's overlay is hidden during a run. */
  public static boolean hidesJade() {
    return fr.ralrovio.mod.client.horde.HordeClientState.current() != null;
  }

  /** The sneak key is taken over during a run with a dash, or while watching. */
  public static boolean replacesSneak() {
    fr.ralrovio.mod.client.horde.HordeClientState state =
        fr.ralrovio.mod.client.horde.HordeClientState.current();
    return state != null && (state.dashEnabled() || state.watching());
  }

  /** No sprinting during a run. */
  public static boolean blocksSprint() {
    return fr.ralrovio.mod.client.horde.HordeClientState.current() != null;
  }

  /** No night vision during a run. */
  public static boolean blocksNightVision() {
    return fr.ralrovio.mod.client.horde.HordeClientState.current() != null;
  }

  /** Footsteps are silenced during a run. */
  public static boolean silencesSteps() {
    return fr.ralrovio.mod.client.horde.HordeClientState.current() != null;
  }

  /** Backpacks are kept still during a run. */
  public static boolean stillsBackpacks() {
    return fr.ralrovio.mod.client.horde.HordeClientState.current() != null;
  }

  /** Whether the player, or the player being watched, is dashing. */
  static boolean dashing() {
    fr.ralrovio.mod.client.horde.HordeClientState state =
        fr.ralrovio.mod.client.horde.HordeClientState.current();
    // Reads as (run and watching) ? watched dash : local countdown, so with no run the local
    // countdown is used.
    return state != null && state.watching()
        ? state.watchedDashing()
        : dashLeft > 0;
  }

  /** The dash key by name, for wherever the run tells the player it is listening. */
  static class_2561 dashKeyName() {
    // Both shift keys share one label and both control keys share another; any other binding uses
    // its own name.
    return switch (dashKey.method_1428()) {
      case "key.keyboard.left.shift", "key.keyboard.right.shift" ->
          class_2561.method_43471(
              "screen.ralrovio.horde.hud.key_shift");
      case "key.keyboard.left.control", "key.keyboard.right.control" ->
          class_2561.method_43471(
              "screen.ralrovio.horde.hud.key_control");
      default -> dashKey.method_16007();
    };
  }

  /** Whether the screen effect setting allows shaking the camera. */
  static boolean shakeEnabled() {
    // Any screen effect scale above zero allows shaking.
    return class_310.method_1551().field_1690.method_42453().method_41753() > 0.0;
  }

  /** Shakes the camera, and does nothing when the settings asked it not to. */
  static void shake(float intensity, int ticks) {
    // Silently skips when the client instance or its shake service is not available yet.
    if (!shakeEnabled()
        || fr.ralrovio.mod.client.RalrovioClient.getInstance() == null
        || fr.ralrovio.mod.client.RalrovioClient.getInstance().getShakeService() == null) {
      return;
    }
    // Example: intensity 2 for 10 ticks gives CameraShake(5.0, 0.1, 1.0).
    fr.ralrovio.mod.client.RalrovioClient.getInstance().getShakeService().add(
        new fr.ralrovio.mod.client.shake.CameraShake(ticks * 0.5, intensity * 0.05, intensity * 0.5));
  }
}
