/*
 * Keeps the client's copy of the horde's coins and sites, fills it from server events, animates
 * coin pickups and draws everything in the world and on the HUD. event() reads a message body from
 * the buffer and changes the coins and sites maps, the purse or the chest price; update() moves
 * coins that are being collected; render() and drawPurse() only read this state. Positions are
 * stored as offsets from the state's cx/cz and become world coordinates at each use, with heights
 * always taken from state.groundY. npcInReach() is shared by render and other callers, so the talk
 * prompt and ring follow the same nearest-NPC rule.
 */
package fr.ralrovio.mod.client.horde;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Iterator;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Matrix4f;

/** Client mirror of the horde site/coin sync. Coins spawn, can be picked up, and fly to the collector. */
final class HordeSitesView {
    private static final int LIGHT = 15728880;
    private static final int GOLD = 0xFFFFD629;
    private static final int RED = 0xFFFF5555;
    private static final int CYAN = 0xFF66DDED;

    /**
     * A dropped coin, keyed by its server id. x/z are offsets from cx/cz in blocks; size picks the
     * coin, pouch or sack item and also scales the model.
     */
    static final class Coin {
        int id;
        int size;
        float x;
        float z;
        /** Pickup animation progress, or negative when resting. */
        float collect = -1f;
        /**
         * Where the pickup animation started, so each frame can interpolate from a fixed point
         * toward a target that moves.
         */
        float fromX;
        float fromZ;
        /**
         * Random start angle in degrees, so coins near each other do not turn in step.
         */
        float spin = HordeVfx.RANDOM.nextFloat() * 360f;
    }

    /**
     * A site, keyed by index. kind 2 is a merchant chest, 3 a shrine, 4 a challenge altar and 5/6
     * the NPCs; state and value mean different things per kind (price, 0–255 charge, countdown
     * seconds or packed challenge numbers).
     */
    static final class Site {
        int index;
        int kind;
        int state;
        int value;
        float x;
        float z;
        /**
         * state.ticks at the time this snapshot arrived; secondsLeft counts down from it.
         */
        float at;

        /** Seconds left of the site's synced countdown value since it was received. */
        int secondsLeft(HordeClientState state) {
            // Example: value 30 received at tick 100, smoothTicks 500, gives 400/20 = 20 seconds
            // elapsed, so 10 are left. The cast truncates partial seconds and the result never
            // drops below 0.
            return Math.max(0, this.value - (int) ((state.smoothTicks() - this.at) / 20f));
        }
    }

    /**
     * Keyed by coin id and site index, so a repeat message for the same key replaces the entry
     * instead of adding a second one.
     */
    final Int2ObjectMap<Coin> coins = new Int2ObjectOpenHashMap<>();
    final Int2ObjectMap<Site> sites = new Int2ObjectOpenHashMap<>();
    /**
     * Total sent by the server with kind 52; it is never counted up locally as coins land.
     */
    int purse;
    /** Client time of the last purse increase, for the pop animation. */
    long purseAt;
    int chestPrice;

    /**
     * buf must be positioned right after the event kind. Each case reads its fields in a fixed
     * order, and unknown kinds read nothing, leaving the remaining bytes unread. Coordinates
     * arrive as shorts in 1/32 block, so 96 becomes 3.0 blocks and the range is about ±1024 blocks
     * from the centre.
     */
    void event(HordeClientState state, int kind, class_2540 buf, long now) {
        switch (kind) {
            // coin spawned
            case 50 -> {
                Coin coin = new Coin();
                coin.id = buf.method_10816();
                coin.size = buf.readUnsignedByte();
                coin.x = buf.readShort() / 32f;
                coin.z = buf.readShort() / 32f;
                // A repeated spawn with the same id replaces the old coin, which resets any pickup
                // in progress.
                this.coins.put(coin.id, coin);
            }
            // coin picked up
            case 51 -> {
                Coin coin = this.coins.get(buf.method_10816());
                int collector = buf.readUnsignedByte();
                // In co-op only the local player's own pickups fly; other players' pickups are
                // removed at once. Outside co-op every pickup flies toward the focused player.
                if (state.coop() && collector != state.selfIndex) {
                    // another trainer's pickup: just vanish
                    if (coin != null) this.coins.remove(coin.id);
                } else if (coin != null && coin.collect < 0f) {
                    coin.collect = 0f;
                    coin.fromX = coin.x;
                    coin.fromZ = coin.z;
                }
            }
            // purse total
            case 52 -> {
                int purse = buf.method_10816();
                // Only an increase starts the HUD pop and the sound. A lower total is stored
                // silently.
                if (purse > this.purse) {
                    this.purseAt = now;
                    // The pouch sound also has to pass HordeSounds.allow, so a run of rapid
                    // increases may still animate without playing it each time.
                    if (HordeSounds.allow(58, 110L)) {
                        HordeSounds.event("block.relic_coin_pouch.place", -8f, 1.1f);
                    }
                }
                this.purse = purse;
            }
            // coin despawned
            case 55 -> this.coins.remove(buf.method_10816());
            // site state
            case 53 -> {
                Site site = new Site();
                site.index = buf.readUnsignedByte();
                site.kind = buf.readUnsignedByte();
                site.x = buf.readShort() / 32f;
                site.z = buf.readShort() / 32f;
                site.state = buf.readUnsignedByte();
                site.value = buf.method_10816();
                // Stamped with state.ticks, while secondsLeft subtracts it from smoothTicks.
                site.at = state.ticks;
                Site previous = this.sites.put(site.index, site);
                // Effects fire only when a known site changes state. A site seen for the first
                // time, or resent with the same state, makes no sound or particles.
                if (previous != null && previous.state != site.state) {
                    changed(state, site);
                }
            }
            // chest price
            case 54 -> this.chestPrice = buf.method_10816();
            default -> {
            }
        }
    }

    /**
     * Plays the one-off effect for a state transition: a chest reaching state 3, a shrine reaching
     * state 2, an altar turning active (state 1) or returning to state 0. Other transitions do
     * nothing.
     */
    private static void changed(HordeClientState state, Site site) {
        float x = (float) (state.cx + site.x);
        float z = (float) (state.cz + site.z);
        // The ground height at the site anchors the effects; bursts start one block above it.
        float y = (float) state.groundY(x, z);
        if (site.kind == 2 && site.state == 3) {
            HordeSounds.event("block.relic_coin_sack.break");
            state.vfx.burst(x, y + 1f, z, 0xFFD629, 18, 0.30f, 0.08f);
        } else if (site.kind == 3 && site.state == 2) {
            HordeSounds.event("status.up.actor");
            state.vfx.shockwave(x, y, z, 4f, 0x66DDED, 16f);
            state.vfx.burst(x, y + 1f, z, 0x66DDED, 30, 0.35f, 0.10f);
        } else if (site.kind == 4 && site.state == 1) {
            HordeSounds.event("move.kinesis.actor");
            state.vfx.shockwave(x, y, z, 10f, 0xFF4040, 18f);
        } else if (site.kind == 4 && site.state == 0) {
            state.vfx.shockwave(x, y, z, 3f, 0xFF4040, 14f);
            state.vfx.burst(x, y + 1f, z, 0xFF6060, 20, 0.3f, 0.08f);
        }
    }

    /** Distance within which the shopkeeper and tutor NPCs can be talked to. */
    private static final float NPC_REACH = 3f;

    /** Species models for the shopkeeper and the tutor. */
    static final String SHOP_SPECIES = "cobblemon:kecleon";
    static final String TUTOR_SPECIES = "cobblemon:gulpin";
    private static final float SHOP_HEIGHT = 1.6f;
    private static final float TUTOR_HEIGHT = 1.2f;
    static final int SHOP = 0xFF8AD22A;
    static final int TUTOR = 0xFFC890F0;

    /** Kind 5 is the shopkeeper, kind 6 the tutor. */
    static boolean npc(Site site) {
        return site.kind == 5 || site.kind == 6;
    }

    /** The shopkeeper/tutor the local player is close enough to talk to, if any. */
    static Site npcInReach(HordeClientState state, class_1657 self) {
        if (self == null || state.watching()) return null;
        Site best = null;
        // The search bound starts at the squared reach, so only NPCs within 3 blocks horizontally
        // qualify. Each hit tightens it, so the closest one wins; on a tie the one found first is
        // kept.
        double bestD = NPC_REACH * NPC_REACH;
        for (Site site : state.sites.sites.values()) {
            if (!npc(site)) continue;
            double x = state.cx + site.x;
            double z = state.cz + site.z;
            double dx = x - self.method_23317();
            double dz = z - self.method_23321();
            double d = dx * dx + dz * dz;
            if (d > bestD) continue;
            // Skips an NPC whose ground is more than 2.2 blocks above or below the player, so one
            // on another level is not picked. It returns null when there is no player or while
            // state.watching() is true.
            if (Math.abs(state.groundY(x, z) - self.method_23318()) > 2.2) continue;
            best = site;
            bestD = d;
        }
        return best;
    }

    /** Advance coin pickup animations; collected coins ease toward the focused player, then are dropped. */
    void update(HordeClientState state, float dt) {
        class_1657 self = HordeClient.focus();
        Iterator<Coin> iterator = this.coins.values().iterator();
        while (iterator.hasNext()) {
            Coin coin = iterator.next();
            if (coin.collect < 0f) continue;
            // collect reaches 1 once dt has added up to 6, whatever the caller's frame rate.
            coin.collect += dt / 6f;
            if (self != null) {
                float t = Math.min(1f, coin.collect);
                // Squared easing starts slowly and speeds up: halfway through the time the coin
                // has covered only a quarter of the distance.
                float ease = t * t;
                // The target is read again on every call, so the coin follows a moving player.
                // With no focused player the position freezes, but collect still advances and the
                // coin is still removed.
                coin.x = coin.fromX + ((float) (self.method_23317() - state.cx) - coin.fromX) * ease;
                coin.z = coin.fromZ + ((float) (self.method_23321() - state.cz) - coin.fromZ) * ease;
            }
            // Removing through the iterator avoids modifying the map while it is being iterated.
            if (coin.collect >= 1f) iterator.remove();
        }
    }

    /**
     * Maps an announcement kind to its text, color, sound and duration. Kinds with no key of their
     * own, 38 among them, use the shop_empty text.
     */
    static HordeClientState.Announcement announcement(int kind, int data, long now) {
        String key = switch (kind) {
            case 30 -> "shrine";
            case 31 -> "challenge";
            case 32 -> "challenge_win";
            case 33 -> "challenge_fail";
            case 34 -> "shop_jackpot";
            case 35 -> "shop_feast";
            case 36 -> "shop_candy";
            case 37 -> "shop_mimic";
            default -> "shop_empty";
        };
        class_2561 text = switch (kind) {
            case 30 -> class_2561.method_43469("screen.ralrovio.horde.announce.shrine",
                    class_2561.method_43471("screen.ralrovio.horde.boon." + data));
            case 31 -> class_2561.method_43469(
                    "screen.ralrovio.horde.announce.challenge", data >> 16, (data >> 8) & 0xFF, data & 0xFF);
            default -> class_2561.method_43469("screen.ralrovio.horde.announce." + key, data);
        };
        int color = switch (kind) {
            case 30 -> CYAN;
            case 31, 37 -> RED;
            case 33, 38 -> 0xFFBBBBBB;
            case 32, 35, 36 -> SHOP;
            default -> GOLD;
        };
        // Big announcements (31, 32, 37) stay 3200 ms instead of 2600 ms and are flagged big for
        // the HUD.
        boolean big = kind == 31 || kind == 32 || kind == 37;
        if (kind == 31 || kind == 37) {
            HordeSounds.cry("cobblemon:gengar", 0.8f, 1f);
        } else if (kind == 32 || kind == 34) {
            HordeSounds.event("gui.levelup");
        } else if (kind == 33 || kind == 38) {
            HordeSounds.event("status.down.actor");
        }
        return new HordeClientState.Announcement(text, color, now, big ? 3200L : 2600L, big);
    }

    /** Item shown for a coin of the given size: coin, pouch, or sack. */
    static class_1799 coinItem(int size) {
        // Sizes 0 and 1 show a single coin, 2 a pouch and anything from 3 up a sack.
        return HordeWorldRenderer.stack(size >= 3 ? "cobblemon:relic_coin_sack"
                : size == 2 ? "cobblemon:relic_coin_pouch" : "cobblemon:relic_coin", false);
    }

    /**
     * Draws, in order: coins, unopened merchant chests, NPCs, labels, then glowing ground rings on
     * one shared glow buffer. Each pass turns site offsets into world positions, moves them
     * relative to the camera and skips anything beyond its own horizontal distance limit.
     */
    static void render(HordeClientState state, class_310 client, class_4587 matrices, class_4597 consumers,
            class_4604 frustum, class_4184 camera, class_243 cam, float partial) {
        HordeSitesView view = state.sites;
        class_918 items = client.method_1480();
        // Advances 20 units a second, plus the partial tick for smooth motion. The modulo keeps
        // the value small so the float keeps its precision.
        float spin = (System.currentTimeMillis() % 1_000_000L) / 50f + partial;
        int drawn = 0;
        for (Coin coin : view.coins.values()) {
            double x = state.cx + coin.x;
            double z = state.cz + coin.z;
            double dx = x - cam.field_1352;
            double dz = z - cam.field_1350;
            // Coins more than 48 blocks away horizontally are skipped before they count toward the
            // cap.
            if (dx * dx + dz * dz > 48 * 48) continue;
            // Coins in range that come after the cap are not drawn, and which ones those are
            // depends on map iteration order. The count goes up before the frustum test, so coins
            // off screen also use up the budget.
            if (++drawn > HordeQuality.coinCap()) continue;
            // Coins sit 0.28 above the ground and bob by 0.06, with the phase offset by id. A coin
            // being collected also rises, up to 0.9 blocks by the end.
            double y = state.groundY(x, z) + 0.28 + Math.sin(spin * 0.15 + coin.id) * 0.06
                    + (coin.collect >= 0f ? coin.collect * 0.9 : 0.0);
            // A null frustum turns off culling, so every coin within range and cap is drawn.
            if (frustum != null && !frustum.method_23093(new class_238(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1))) continue;
            matrices.method_22903();
            matrices.method_22904(dx, y - cam.field_1351, dz);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(coin.spin + spin * 5f));
            // Example: size 1 gives 0.72 and size 3 gives 0.96. During pickup the size shrinks
            // linearly to half by collect = 1.
            float size = 0.6f + coin.size * 0.12f;
            if (coin.collect >= 0f) size *= 1f - Math.min(1f, coin.collect) * 0.5f;
            matrices.method_22905(size, size, size);
            items.method_23178(coinItem(coin.size), class_811.field_4318, LIGHT,
                    class_4608.field_21444, matrices, consumers, client.field_1687, coin.id);
            matrices.method_22909();
        }
        // unopened merchant chests
        for (Site site : view.sites.values()) {
            // Only chests in state 0 are drawn; any other state leaves nothing at the spot.
            if (site.kind != 2 || site.state != 0) continue;
            double x = state.cx + site.x;
            double z = state.cz + site.z;
            double dx = x - cam.field_1352;
            double dz = z - cam.field_1350;
            if (dx * dx + dz * dz > 72 * 72) continue;
            HordeWorldRenderer.drawChest(matrices, consumers, cam, x, state.groundY(x, z), z,
                    2, HordeWorldRenderer.chestSize(2));
        }

        // shopkeepers and tutors; a chest stands in when the species model can't be drawn
        class_1657 self = HordeClient.focus();
        for (Site site : view.sites.values()) {
            if (!npc(site)) continue;
            double x = state.cx + site.x;
            double z = state.cz + site.z;
            double dx = x - cam.field_1352;
            double dz = z - cam.field_1350;
            if (dx * dx + dz * dz > 72 * 72) continue;
            double y = state.groundY(x, z);
            // The NPC faces the focused player, or the camera when there is none.
            double toX = self != null ? self.method_23317() : cam.field_1352;
            double toZ = self != null ? self.method_23321() : cam.field_1350;
            // atan2 of the negated x offset and the z offset gives the yaw in degrees that turns
            // the model toward the target.
            float yaw = (float) Math.toDegrees(Math.atan2(-(toX - x), toZ - z));
            boolean shop = site.kind == 5;
            // drawNpc returns false when the model cannot be drawn, and a merchant chest is drawn
            // in its place.
            if (!HordeWorldRenderer.drawNpc(matrices, consumers, cam, x, y, z,
                    shop ? SHOP_SPECIES : TUTOR_SPECIES, yaw, shop ? SHOP_HEIGHT : TUTOR_HEIGHT)) {
                HordeWorldRenderer.drawChest(matrices, consumers, cam, x, y, z,
                        2, HordeWorldRenderer.chestSize(2));
            }
        }

        // The NPC the player is standing next to, resolved once for its prompt and ring.
        class_1799 unused = null;
        Site talk = npcInReach(state, self);

        // labels
        class_327 font = client.field_1772;
        for (Site site : view.sites.values()) {
            double x = state.cx + site.x;
            double z = state.cz + site.z;
            double dx = x - cam.field_1352;
            double dz = z - cam.field_1350;
            double d2 = dx * dx + dz * dz;
            // Labels use a 60-block limit, narrower than the 72 blocks used for models and rings.
            if (d2 > 60 * 60) continue;
            double gy = state.groundY(x, z) - cam.field_1351;
            switch (site.kind) {
                // merchant chest
                case 2 -> {
                    // Inside these arrow-case blocks, break leaves the switch, so the site gets no
                    // label.
                    if (site.state != 0) break;
                    labelEntry(matrices, consumers, font, camera, dx, gy + 2.3, dz,
                            class_2561.method_43470(site.value + " ").method_10852(class_2561.method_43471("screen.ralrovio.horde.coins")),
                            view.purse >= site.value ? GOLD : RED, 1.1f, d2);
                    if (d2 < 14 * 14) {
                        labelEntry(matrices, consumers, font, camera, dx, gy + 2.75, dz,
                                class_2561.method_43471("screen.ralrovio.horde.site.merchant"), 0xFFDDDDDD, 0.8f, d2);
                    }
                }
                // shopkeeper and tutor
                case 5, 6 -> {
                    // NPC names are shown only within 20 blocks; the talk prompt sits 0.45 above
                    // the name.
                    if (d2 > 20 * 20) break;
                    boolean shop = site.kind == 5;
                    double top = gy + (shop ? SHOP_HEIGHT : TUTOR_HEIGHT) + 0.5;
                    labelEntry(matrices, consumers, font, camera, dx, top, dz,
                            class_2561.method_43469(shop ? "screen.ralrovio.horde.site.shop"
                                    : "screen.ralrovio.horde.site.tutor",
                                    class_2561.method_43471(shop ? "cobblemon.species.kecleon.name"
                                            : "cobblemon.species.gulpin.name")),
                            shop ? SHOP : TUTOR, 1f, d2);
                    // Talk prompt for the NPC in reach.
                    if (site == talk) {
                        labelEntry(matrices, consumers, font, camera, dx, top + 0.45, dz,
                                class_2561.method_43469("screen.ralrovio.horde.site.talk",
                                        HordeClient.talkKeyName()), 0xFFFFFFFF, 1.1f, d2);
                    }
                }
                // challenge altar
                case 4 -> {
                    // An active altar shows value split into its upper bits and low byte. Passing
                    // at most 10² as the distance keeps this label fully opaque from any range.
                    if (site.state == 1) {
                        labelEntry(matrices, consumers, font, camera, dx, gy + 3.2, dz,
                                class_2561.method_43469("screen.ralrovio.horde.site.challenge",
                                        site.value >> 8, site.value & 0xFF), RED, 1.3f, Math.min(d2, 10 * 10));
                    } else if (site.state == 2) {
                        // A dormant altar shows its remaining countdown, but only within 16
                        // blocks.
                        if (d2 < 16 * 16) {
                            labelEntry(matrices, consumers, font, camera, dx, gy + 2.6, dz,
                                    class_2561.method_43469("screen.ralrovio.horde.site.altar_back",
                                            site.secondsLeft(state)), 0xFFAAAAAA, 0.8f, d2);
                        }
                    } else if (d2 < 16 * 16) {
                        labelEntry(matrices, consumers, font, camera, dx, gy + 2.6, dz,
                                site.value > 0
                                        ? class_2561.method_43469("screen.ralrovio.horde.site.altar_level", site.value)
                                        : class_2561.method_43471("screen.ralrovio.horde.site.altar"),
                                0xFFFF8080, 0.9f, d2);
                    }
                }
                // shrine
                case 3 -> {
                    if (site.state == 2 || d2 > 16 * 16) break;
                    // Charge comes as 0–255, so 128 shows as 50%. At zero the shrine's name is
                    // shown instead of a percentage.
                    float charge = site.value / 255f;
                    labelEntry(matrices, consumers, font, camera, dx, gy + 2.6, dz,
                            charge > 0f ? class_2561.method_43470(Math.round(charge * 100) + "%")
                                    : class_2561.method_43471("screen.ralrovio.horde.site.shrine"),
                            CYAN, 0.9f, d2);
                }
                default -> {
                }
            }
        }

        // ground effects
        class_4588 glow = consumers.getBuffer(HordeVfx.GLOW);
        Matrix4f matrix = matrices.method_23760().method_23761();
        for (Site site : view.sites.values()) {
            double x = state.cx + site.x;
            double z = state.cz + site.z;
            float dx = (float) (x - cam.field_1352);
            float dz = (float) (z - cam.field_1350);
            if (dx * dx + dz * dz > 72 * 72) continue;
            float gy = (float) (state.groundY(x, z) - cam.field_1351);
            // Sways between 0 and 1 and drives the breathing of the ring radius and alpha.
            float pulse = 0.5f + 0.5f * (float) Math.sin(spin * 0.20);
            switch (site.kind) {
                case 2 -> {
                    if (site.state != 0) break;
                    HordeVfx.groundRing(glow, matrix, dx, gy + 0.05f, dz, 1.6f + 0.08f * pulse, 0.08f,
                            HordeVfx.rgb(view.purse >= site.value ? 0xFFD629 : 0xFF5555, 120));
                }
                case 3 -> {
                    // A charge arc fills around the shrine; a used shrine keeps only a dim ring.
                    boolean dormant = site.state == 2;
                    // A dormant shrine is treated as full charge, but the arc and floor glow are
                    // skipped for it, so only the dim ring remains.
                    float charge = dormant ? 1f : site.value / 255f;
                    HordeVfx.groundRing(glow, matrix, dx, gy + 0.05f, dz, 3.4f, 0.12f,
                            HordeVfx.rgb(dormant ? 0x6A7090 : 0x66DDED, dormant ? 60 : 110));
                    if (!dormant && charge > 0f) {
                        arc(glow, matrix, dx, gy + 0.07f, dz, 3.4f, charge, HordeVfx.rgb(0xB8F4FF, 230));
                    }
                    if (!dormant) {
                        HordeVfx.floorGlow(glow, matrix, dx, gy + 0.04f, dz, 3.2f,
                                HordeVfx.rgb(0x66DDED, (int) (30 + 60 * charge)));
                    }
                }
                case 4 -> {
                    boolean active = site.state == 1;
                    boolean dormant = site.state == 2;
                    HordeVfx.groundRing(glow, matrix, dx, gy + 0.06f, dz, 1.9f + (dormant ? 0f : 0.15f * pulse), 0.12f,
                            HordeVfx.rgb(dormant ? 0x6A6070 : 0xFF4040, dormant ? 60 : (int) (120 + 100 * pulse)));
                    if (active) {
                        // The wide 11-block ring appears only while the altar is active.
                        HordeVfx.groundRing(glow, matrix, dx, gy + 0.06f, dz, 11f, 0.20f,
                                HordeVfx.rgb(0xFF4040, (int) (80 + 60 * pulse)));
                    }
                    if (dormant) {
                        // Fill an arc as the altar's cooldown runs out.
                        float back = 1f - site.secondsLeft(state) / 100f;
                        if (back > 0f) {
                            arc(glow, matrix, dx, gy + 0.08f, dz, 1.9f, Math.min(1f, back), HordeVfx.rgb(0xFF8080, 150));
                        }
                    }
                }
                case 5, 6 -> {
                    // Drops the alpha byte so HordeVfx.rgb can apply its own; the NPC in reach
                    // gets a thicker, brighter ring and a floor glow.
                    int rgb = (site.kind == 5 ? SHOP : TUTOR) & 0xFFFFFF;
                    boolean near = site == talk;
                    HordeVfx.groundRing(glow, matrix, dx, gy + 0.05f, dz, 1.6f + 0.08f * pulse, near ? 0.12f : 0.08f, HordeVfx.rgb(rgb, near ? 200 : 120));
                    if (near) HordeVfx.floorGlow(glow, matrix, dx, gy + 0.04f, dz, 1.5f, HordeVfx.rgb(rgb, 60));
                }
                default -> {
                }
            }
        }
    }

    /** A camera-facing world label with a drop shadow, fading out with distance. */
    private static void labelEntry(class_4587 matrices, class_4597 consumers, class_327 font,
            class_4184 camera, double x, double y, double z, class_2561 label, int color, float scale, double d2) {
        // Fully opaque up to 30 blocks, then fading linearly to a floor of 0.25 at 52.5 blocks. At
        // 45 blocks the factor is 0.5, giving alpha 127.
        int alpha = (int) (255 * class_3532.method_15350(1.0 - (Math.sqrt(d2) - 30) / 30.0, 0.25, 1.0));
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        matrices.method_22907(camera.method_23767());
        // The negative y scale flips the text so it reads upright after the camera rotation; 0.03
        // world units per font pixel, times scale.
        matrices.method_22905(0.03f * scale, -0.03f * scale, 0.03f * scale);
        float width = font.method_27525(label);
        Matrix4f layerMatrix = matrices.method_23760().method_23761();
        // The dark shadow copy goes first, offset by one font pixel, and the colored text is drawn
        // over it; both are centred on the measured width.
        font.method_30882(label, -width / 2f + 1f, 1f, alpha << 24 | 0x1A1A1A, false, layerMatrix,
                consumers, class_327.class_6415.field_33993, 0, LIGHT);
        font.method_30882(label, -width / 2f, 0f, alpha << 24 | (color & 0xFFFFFF), false, layerMatrix,
                consumers, class_327.class_6415.field_33993, 0, LIGHT);
        matrices.method_22909();
    }

    /**
     * Draws a flat band covering fraction of a full circle, starting at angle −π/2 and sweeping
     * toward positive angles. It uses 64 segments per full turn but never fewer than 2, so 0.5
     * gives 32 quads. Each quad spans from radius − 0.16 to radius + 0.16 at height cy.
     */
    private static void arc(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
            float radius, float fraction, int argb) {
        int segments = Math.max(2, (int) (64 * fraction));
        float w = 0.16f;
        for (int i = 0; i < segments; i++) {
            float a0 = (float) (-Math.PI / 2 + Math.PI * 2 * fraction * i / segments);
            float a1 = (float) (-Math.PI / 2 + Math.PI * 2 * fraction * (i + 1) / segments);
            float c0 = class_3532.method_15362(a0);
            float s0 = class_3532.method_15374(a0);
            float c1 = class_3532.method_15362(a1);
            float s1 = class_3532.method_15374(a1);
            float r0 = radius - w;
            float r1 = radius + w;
            buffer.method_22918(matrix, cx + c0 * r0, cy, cz + s0 * r0).method_39415(argb);
            buffer.method_22918(matrix, cx + c1 * r0, cy, cz + s1 * r0).method_39415(argb);
            buffer.method_22918(matrix, cx + c1 * r1, cy, cz + s1 * r1).method_39415(argb);
            buffer.method_22918(matrix, cx + c0 * r1, cy, cz + s0 * r1).method_39415(argb);
        }
    }

    /** The HUD purse: a coin icon with the count, popping whenever coins land in it. */
    static void drawPurse(class_332 graphics, HordeClientState state, float x, float y, float scale) {
        HordeSitesView view = state.sites;
        // age is measured on System.currentTimeMillis, so the pop works only when event() was
        // given a now from that same clock. The scale starts at 1.25 and shrinks linearly back to
        // 1 over 250 ms.
        long age = System.currentTimeMillis() - view.purseAt;
        float pop = age < 250 ? 1f + 0.25f * (1f - age / 250f) : 1f;
        class_327 font = class_310.method_1551().field_1772;
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0f);
        pose.method_22905(scale * pop, scale * pop, 1f);
        graphics.method_51427(coinItem(1), 0, 0);
        String text = Integer.toString(view.purse);
        // A dark copy one pixel down and right acts as the shadow, then the gold count goes on
        // top, to the right of the 16-pixel icon.
        graphics.method_51433(font, text, 19, 5, 0xFF2F2F2F, false);
        graphics.method_51433(font, text, 18, 4, GOLD, false);
        pose.method_22909();
    }
}
