/*
 * Keeps the client's running picture of one horde run: start builds a single static instance from
 * the start payload, then every binary server frame goes through accept, which reads player stats,
 * the enemy list, the team block and a stream of typed events in a fixed byte order. update runs
 * once per client frame and moves everything forward in ticks: it advances an estimated server
 * clock, places enemies along their buffered snapshot paths at a render tick kept a few ticks
 * behind that clock, steers projectiles, flies collected orbs to the player and ages numbers,
 * zones and announcements. Enemy motion is smoothed by sampling a short history of server
 * positions plus a decaying offset, so new data never causes a visible jump. Positions are stored
 * relative to the run center and turned back into world space through wx, wz and the terrain grid
 * heights. accept and update share the clock state, so flags must be stored before syncClock runs,
 * and the clock must advance before enemies are placed.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3532;

/** Live client-side picture of an active run, updated by deltas from the server. */
public final class HordeClientState {

    /**
     * The one run the client shows; start replaces it, clear drops it, and the static accessors
     * read it.
     */
    private static HordeClientState current;

    /** One living enemy, with a short buffer of server positions for interpolation. */
    static final class Enemy {
        /** Snapshot history kept for smooth interpolation. */
        private static final int HISTORY = 6;
        private static final float MAX_EXTRAPOLATION = 2f;

        /**
         * seenFrame holds the frame counter of the last server frame that listed this enemy;
         * accept drops any enemy whose value lags behind the current frame.
         */
        int nid, type, flags, seenFrame;
        /** Most recent position from the server. */
        float x, z;
        /** Rendered position. */
        float rx, rz;
        /** Rendered facing. */
        float yaw = Float.NaN;
        /**
         * hurt is a flash strength set to 1 by a direct hit and lowered by 0.2 per tick in update,
         * so it fades in five ticks; ry is the eased ground height, NaN until the first update so
         * that the first value is taken at once.
         */
        float hurt, ry = Float.NaN;
        /**
         * Set at creation and again on a teleport, so it gives the time since the enemy last
         * appeared.
         */
        long bornAt = System.currentTimeMillis();
        /**
         * Stamp of the death event; update drops the enemy from the dying list 260 ms later.
         */
        long dyingAt;
        /** When the current wind-up began. */
        long chargingAt;

        /** Timestamped server positions, oldest first. */
        private final float[] snapTick = new float[HISTORY];
        private final float[] snapX = new float[HISTORY];
        private final float[] snapZ = new float[HISTORY];
        /**
         * Number of valid entries in the three snapshot arrays, from 0 to HISTORY.
         */
        private int snaps;

        // Position and velocity sampled from the snapshot path at the render tick.
        private float pathX, pathZ, pathVX, pathVZ;
        // Eased copy of the path velocity, used for facing and gait.
        private float velX, velZ;

        // Walking state with hysteresis: wakes above one speed, rests below a lower one.
        private boolean moving;

        /**
         * Bit 0x40 of the flags last sent by the server for this enemy.
         */
        boolean frozen() {
            return (flags & 0x40) != 0;
        }

        /** The status currently worn, or 0 once it has expired. */
        int status(long now) {
            // Statuses 6 and 7 keep their own timers (confusedUntil, weakUntil), so this slot only
            // holds the other kinds.
            return now < statusUntil ? status : 0;
        }

        boolean moving() {
            return moving;
        }

        // Idle turning state, with hysteresis so a small bearing change does not restart a turn.
        private boolean turning;

        /**
         * Written by event 25 for kinds other than 6 and 7; statusUntil and the other until fields
         * are wall-clock milliseconds.
         */
        int status;
        long statusUntil;
        long confusedUntil, weakUntil;
        /**
         * Earliest time statusMotes may emit another particle for this enemy.
         */
        long statusMoteAt;

        /** Clears the history and snaps to a new position. */
        void reset(float tick, float px, float pz) {
            // NaN makes ease take the fresh ground height at once instead of gliding from the old
            // spot.
            ry = Float.NaN;
            // Dropping the history before push keeps the interpolation from drawing a path from
            // the old position to the new one.
            snaps = 0;
            push(tick, px, pz);
            rx = pathX = px;
            rz = pathZ = pz;
            // Clearing the offset and every velocity makes the enemy appear exactly at the new
            // point, standing still.
            errX = errZ = 0f;
            velX = velZ = pathVX = pathVZ = 0f;
        }

        /** Appends a timestamped server sample; a sample not newer than the last one replaces it. */
        void push(float tick, float px, float pz) {
            // A repeated or older tick overwrites the newest slot, so snapTick stays strictly
            // increasing; sample relies on that to find segments and to divide by a positive span.
            if (snaps > 0 && tick <= snapTick[snaps - 1]) {
                snapX[snaps - 1] = px;
                snapZ[snaps - 1] = pz;
                return;
            }
            // A full buffer shifts every entry down one slot, discarding the oldest, so the arrays
            // always hold the HISTORY newest ticks.
            if (snaps == HISTORY) {
                System.arraycopy(snapTick, 1, snapTick, 0, HISTORY - 1);
                System.arraycopy(snapX, 1, snapX, 0, HISTORY - 1);
                System.arraycopy(snapZ, 1, snapZ, 0, HISTORY - 1);
                snaps--;
            }
            snapTick[snaps] = tick;
            snapX[snaps] = px;
            snapZ[snaps] = pz;
            snaps++;
        }

        // Offset that keeps the rendered position continuous when a new sample changes the path.
        private float errX, errZ;

        /** Applies one server refresh without a visible jump. */
        void receive(float tick, float px, float pz, float drawTick) {
            // The path is sampled at the render tick before and after the new sample; the
            // difference goes into the offset, so rx, rz stay where they were and the offset then
            // decays in place.
            sample(drawTick);
            float beforeX = pathX, beforeZ = pathZ;
            push(tick, px, pz);
            sample(drawTick);
            errX += beforeX - pathX;
            errZ += beforeZ - pathZ;
            // Example: if the path shifts by (1.5, 1.5), the squared offset is 4.5, over the limit
            // of 4 (two blocks), so the offset is dropped and the enemy snaps to the new path.
            if (errX * errX + errZ * errZ > 4f) errX = errZ = 0f; // a large jump snaps instead of gliding
        }

        /** Samples the snapshot path at the given tick, extrapolating at most two ticks past the last segment. */
        void sample(float tick) {
            // With no samples the previous path values stay untouched.
            if (snaps == 0) {
                return;
            }
            int last = snaps - 1;
            // A single sample, or a tick at or before the oldest one, falls through to hold the
            // oldest position with zero velocity.
            if (last != 0 && !(tick <= snapTick[0])) {
                int i;
                // Walks back from the newest segment until its start tick is not after the tick,
                // stopping at segment 0 at worst; a tick inside the history gets the segment that
                // contains it, and a newer tick keeps the last segment.
                for (i = last - 1; i > 0 && snapTick[i] > tick; i--) {
                    // find the segment containing the tick
                }
                float span = snapTick[i + 1] - snapTick[i];
                pathVX = (snapX[i + 1] - snapX[i]) / span;
                pathVZ = (snapZ[i + 1] - snapZ[i]) / span;
                // Example with samples at ticks 10, 12 and 14: tick 13 uses segment 12 to 14 with
                // t = 1; tick 17 uses the same segment with t = min(5, 4) = 4, two ticks past the
                // newest sample, after which the position stops moving.
                float t = Math.min(tick - snapTick[i], span + 2f);
                pathX = snapX[i] + pathVX * t;
                pathZ = snapZ[i] + pathVZ * t;
                return;
            }
            pathX = snapX[0];
            pathZ = snapZ[0];
            pathVX = pathVZ = 0f;
        }

        /** Renders this enemy at the shared render tick, decaying the correction offset. */
        void place(float tick, float settle) {
            // The offset decays by settle each frame; update passes exp(-seconds / 0.1), so at 50
            // ms per frame about 61 percent remains and a correction is mostly gone within a few
            // frames.
            sample(tick);
            errX *= settle;
            errZ *= settle;
            rx = pathX + errX;
            rz = pathZ + errZ;
        }

        /** Faces the movement direction while walking, or the player while idle. */
        void face(float seconds, float playerX, float playerZ, boolean lostTrack) {
            // Eases the gait velocity toward the path velocity with a 0.12 s time constant, so
            // short stutters in the snapshots do not flip the facing.
            float easeGait = 1f - (float) Math.exp(-seconds / 0.12f);
            velX += (pathVX - velX) * easeGait;
            velZ += (pathVZ - velZ) * easeGait;
            float moveSpeed2 = velX * velX + velZ * velZ;
            // Squared speeds in blocks per tick: walking starts above 0.03 and stops below 0.012;
            // the gap keeps a speed near one threshold from toggling every frame.
            if (moving ? moveSpeed2 < 0.000144f : moveSpeed2 > 0.0009f) {
                moving = !moving;
            }
            float bearX = playerX - rx, bearZ = playerZ - rz;
            float bearDist2 = bearX * bearX + bearZ * bearZ;
            // playerX is NaN with no focused player, and a player closer than 0.1 blocks gives no
            // usable bearing.
            boolean hasPlayer = !Float.isNaN(playerX) && bearDist2 > 0.01f;
            // On the first call a starting yaw is picked instead of turning from NaN: toward the
            // player, else along the motion, else 0.
            if (Float.isNaN(yaw)) {
                yaw = hasPlayer ? yawOf(bearX, bearZ) : (moving ? yawOf(velX, velZ) : 0f);
            }
            float want = yaw;
            if (moving) {
                turning = false;
                float vmag = (float) Math.sqrt(moveSpeed2);
                float dist = (float) Math.sqrt(bearDist2);
                // backing away from a nearby player keeps facing the player
                boolean retreating = !lostTrack && hasPlayer && dist < 10 && (velX * bearX + velZ * bearZ) < -0.4f * vmag * dist;
                // The retreat test needs the motion to point more than about 114 degrees away from
                // the player (cosine below -0.4) within 10 blocks; the enemy then walks backward
                // while looking at the player, and lostTrack turns this off.
                want = retreating ? yawOf(bearX, bearZ) : yawOf(velX, velZ);
            } else if (hasPlayer) {
                // An idle enemy starts turning once the player is more than 40 degrees off its yaw
                // and stops within 3 degrees, so small bearing changes leave it still.
                float absD = Math.abs(wrap(yawOf(bearX, bearZ) - yaw));
                if (absD > 40f) turning = true;
                else if (absD < 3f) turning = false;
                if (turning) want = yawOf(bearX, bearZ);
            }
            // Closes the wrapped angle gap exponentially at rate 10 per second, capped at 540
            // degrees per second; over 0.05 s the step is about 39 percent of the gap but at most
            // 27 degrees.
            float step = wrap(want - yaw) * (1f - (float) Math.exp(-seconds * 10f));
            float cap = 540f * seconds; // 540 deg/s turn cap
            yaw = wrap(yaw + Math.max(-cap, Math.min(cap, step)));
        }

        /** Minecraft yaw for a planar direction. */
        private static float yawOf(float dx, float dz) {
            // Example: motion along +z gives 0 and motion along +x gives -90 degrees.
            return (float) Math.toDegrees(Math.atan2(-dx, dz));
        }

        /** Wraps degrees into [-180, 180). */
        private static float wrap(float d) {
            // Adding 540 makes a negative remainder positive before the second modulo; 190 gives
            // 10 - 180 = -170, and -190 gives 350 - 180 = 170.
            return (d % 360f + 540f) % 360f - 180f;
        }
    }

    /** One in-flight projectile. */
    static final class Projectile {
        /**
         * target is an enemy id the projectile homes on, 0 for none; target and fx are only read
         * for event 3.
         */
        int id, kind, target;
        int fx;
        /**
         * Positions in blocks relative to the run center and velocities per tick; life counts down
         * in ticks and goes negative before removal.
         */
        float x, z, vx, vz, life, size;
        /** Age in ticks. */
        float age;
        float trailClock;
        /**
         * Life at spawn; hostile bolts (kind 13) start homing once half of it has passed.
         */
        float launchLife;
        boolean hostile;
        /**
         * Eased ground height under the projectile, NaN until the first value.
         */
        float alt = Float.NaN;
    }

    /** An experience orb on the ground or flying to the player. */
    static final class Orb {
        int id, tier;
        float x, z;
        /**
         * -1 while resting; once collection starts it climbs from 0 and the orb is removed at 1.
         */
        float collect = -1;
        /**
         * fromX, fromZ keep where the flight began; spin starts at a random angle.
         */
        float fromX, fromZ, spin = HordeVfx.RANDOM.nextFloat() * 360f;
    }

    /** A pickup on the ground. */
    static final class Pickup {
        int id, kind;
        float x, z;
        /**
         * -1 until collected, then grows to 1 over five ticks before the pickup bursts.
         */
        float collect = -1;
    }

    /** A rising floating number. */
    static final class Number {
        /**
         * World coordinates, unlike the center-relative coordinates of the other entities.
         */
        double x, y, z;
        String text;
        int color;
        /**
         * age counts ticks; the number is removed past 18.
         */
        float age, scale, vx, vz;
    }

    /** A line announced across the screen. */
    record Announcement(class_2561 text, int color, long start, long duration, boolean big) {
    }

    /** A popup acknowledging one upgrade pick. */
    record Toast(class_2561 title, String icon, boolean glint, int color, long start) {
    }

    /**
     * joinedAt is the arrival time when the server flagged the entry as a join, else 0.
     */
    record Familiar(String species, List<String> aspects, String bonus, float value, long joinedAt) {
    }

    /** Familiars by trainer index (0 when solo). */
    final Int2ObjectMap<List<Familiar>> familiars = new Int2ObjectOpenHashMap<>();

    /**
     * Solo runs file familiars under index 0 and co-op runs under the player's own team index; a
     * missing list reads as empty.
     */
    List<Familiar> ownFamiliars() {
        List<Familiar> own = familiars.get(coop() ? selfIndex : 0);
        return own == null ? List.of() : own;
    }

    /** id to enemy. */
    final Int2ObjectMap<Enemy> enemies = new Int2ObjectOpenHashMap<>();
    /** Enemies that just died, kept briefly for their death animation. */
    final List<Enemy> dying = new ArrayList<>();
    /**
     * Live projectiles by id: events 3 and 13 add, event 4 removes, and update moves and expires
     * them.
     */
    final Int2ObjectMap<Projectile> projectiles = new Int2ObjectOpenHashMap<>();
    /**
     * Zones by id: event 24 adds, update counts them down and drops them at zero.
     */
    final Int2ObjectMap<HordeTypedFx.Zone> zones = new Int2ObjectOpenHashMap<>();
    /**
     * Orbs by id: event 6 adds, 7 starts collection, 17 changes the tier, 18 removes.
     */
    final Int2ObjectMap<Orb> orbs = new Int2ObjectOpenHashMap<>();
    final HordeSitesView sites = new HordeSitesView();
    /**
     * Pickups by id: event 8 adds, 9 starts collection, 23 removes.
     */
    final Int2ObjectMap<Pickup> pickups = new Int2ObjectOpenHashMap<>();
    /**
     * Capped at 90 by number, the oldest going first.
     */
    final List<Number> numbers = new ArrayList<>();
    /**
     * Capped at five by announce and expired in update once their duration has passed.
     */
    final List<Announcement> announcements = new ArrayList<>();
    /**
     * Capped at four by event 14 and expired in update after 3.2 s.
     */
    final List<Toast> toasts = new ArrayList<>();
    /**
     * The raid fields are overwritten together by event 60; raidAt marks the last change of
     * raidState.
     */
    int raidState = 0;
    int raidType = -1;
    int raidSeconds;
    int raidPhase = 1;
    float raidX, raidZ, raidRing = 16f, raidCharge;
    boolean raidArena;
    long raidAt;
    final List<HordeMoveFx.Lob> lobs = new ArrayList<>();

    /**
     * start and end are wall-clock milliseconds; the end is the sent delay in ticks times 50 ms.
     */
    record RaidTelegraph(int shape, float x, float z, float angle, float a, float b, int style, long start,
                         long end) {}

    /**
     * Events 16 and 61 append; event 61 keeps at most 160, and event 60 clears styles below 2
     * whenever the raid state is not 2.
     */
    final List<RaidTelegraph> raidTelegraphs = new ArrayList<>();
    final HordeRaidBoss raidBoss = new HordeRaidBoss();
    /**
     * The player's team index, -1 until a team block arrives; downTicks and reviveProgress are the
     * player's own values from that block.
     */
    int selfIndex = -1;
    int downTicks;
    float reviveProgress;

    static final class Mate {
        final int index;
        final UUID id;
        final String name;
        final String type;
        final List<String> stages;
        final List<String> aspects;
        int flags, stage, level, kills, downTicks;
        float hp = 1f, maxHp = 1f, x, z, revive;
        long seenAt;
        final String megaAspect;

        /**
         * Built once from the start payload; later team blocks only update the mutable fields.
         */
        Mate(int index, HordeRunPayload.Mate m) {
            this.index = index;
            UUID parsed;
            try {
                parsed = UUID.fromString(m.id());
            } catch (IllegalArgumentException e) {
                // The index makes the fallback id differ for each mate, so two malformed ids never
                // collide.
                parsed = new UUID(0, index); // malformed id: never key by null
            }
            this.id = parsed;
            this.name = m.name();
            this.type = m.type();
            // Copies keep later changes to the payload lists from reaching the mate.
            this.stages = List.copyOf(m.stages());
            this.aspects = List.copyOf(m.aspects());
            // A null mega aspect becomes the empty string, which drawnAspects treats as none.
            this.megaAspect = m.mega() == null ? "" : m.mega();
        }

        /**
         * Team-block flag bits: 1 down, 2 out, 4 held, 0x10 mega, 0x20 away, 0x40 dashing.
         */
        boolean mega() {
            return (flags & 0x10) != 0;
        }

        /** The aspects to draw: the mate's set plus its mega aspect while mega. */
        List<String> drawnAspects() {
            // Returns the mate's own list when no extra aspect applies, otherwise a new list with
            // the mega aspect last.
            if (!mega() || megaAspect.isEmpty()) return aspects;
            List<String> all = new ArrayList<>(aspects);
            all.add(megaAspect);
            return all;
        }

        /** The species of the mate's current stage. */
        String species() {
            // Clamps stage into the list: with three stages, stage 5 reads the last one and a
            // negative stage the first.
            return stages.isEmpty() ? "" : stages.get(
                    Math.max(0, Math.min(stages.size() - 1, stage)));
        }

        /**
         * Team colors, picked by index modulo four.
         */
        static final int[] COLORS = {0x66DDED, 0x8AD22A, 0xFFB64E, 0xF27BD0};

        int color() {
            // A downed mate shows red whatever its index.
            return down() ? 0xFF4A4A : COLORS[index % COLORS.length];
        }

        boolean down() {
            return (flags & 1) != 0;
        }

        boolean out() {
            return (flags & 2) != 0;
        }

        boolean away() {
            return (flags & 0x20) != 0;
        }

        boolean dashing() {
            return (flags & 0x40) != 0;
        }

        boolean held() {
            return (flags & 4) != 0;
        }
    }

    /**
     * Filled once in the constructor in payload order, so a mate's index equals its position;
     * readTeam relies on that to find mates by index.
     */
    final List<Mate> team = new ArrayList<>();

    boolean coop() {
        // Any team list counts as co-op, even one holding only the player.
        return !team.isEmpty();
    }

    /**
     * The player's own bits in the frame flags byte: 1 paused, 4 ended, 8 ultimate ready, 0x10
     * choosing, 0x20 down, 0x40 out.
     */
    boolean down() {
        return (flags & 0x20) != 0;
    }

    boolean out() {
        return (flags & 0x40) != 0;
    }

    List<Mate> mates() {
        // A new list on every call, holding every team member except the player.
        List<Mate> partners = new ArrayList<>(team.size());
        for (Mate m : team) {
            if (m.index != selfIndex) {
                partners.add(m);
            }
        }
        return partners;
    }

    /** Whether any partner is still actively playing. */
    private boolean matePlaying() {
        for (Mate m : mates()) {
            // Held mates count as not playing, like downed and out ones.
            if (!m.down() && !m.out() && !m.held()) return true;
        }
        return false;
    }

    Mate mate(UUID id) {
        // Linear search; the player's own id or an unknown id gives null.
        for (Mate m : team) {
            if (m.index != selfIndex && m.id.equals(id)) return m;
        }
        return null;
    }

    private void readTeam(class_2540 buf, long now) {
        // A zero count means the frame has no team section and nothing more is read; otherwise the
        // count includes the player, whose values come first, followed by one record per other
        // member.
        int size = buf.readUnsignedByte();
        if (size == 0) return;
        selfIndex = buf.readUnsignedByte();
        downTicks = buf.method_10816();
        reviveProgress = buf.readUnsignedByte() / 255f;
        // Every record is read in full even when its index is unknown, so the buffer stays aligned
        // for the events that follow.
        for (int i = 0; i < size - 1; i++) {
            int index = buf.readUnsignedByte();
            int flags = buf.readUnsignedByte();
            // Health comes in tenths, positions in 1/32 block and revive progress in 1/255 steps;
            // maxHp is floored at 0.1 to keep it positive.
            float hp = buf.method_10816() / 10f;
            float maxHp = Math.max(0.1f, buf.method_10816() / 10f);
            float x = buf.readShort() / 32f;
            float z = buf.readShort() / 32f;
            int down = buf.method_10816();
            float revive = buf.readUnsignedByte() / 255f;
            int stage = buf.readUnsignedByte();
            int level = buf.method_10816();
            int kills = buf.method_10816();
            if (index < team.size()) {
                Mate m = team.get(index);
                m.flags = flags;
                m.hp = hp;
                m.maxHp = maxHp;
                m.x = x;
                m.z = z;
                m.downTicks = down;
                m.revive = revive;
                m.stage = stage;
                m.level = level;
                m.kills = kills;
                // seenAt stamps when this mate's data last arrived.
                m.seenAt = now;
            }
        }
    }

    private class_2561 mateName(int index) {
        // An index outside the team reads as "?".
        return class_2561.method_43470((index >= 0 && index < team.size()) ? team.get(index).name : "?");
    }

    /**
     * Dash settings come from the start payload and are 0 when the dash is locked; dashEnabled
     * checks dashSpeed for that.
     */
    final float dashSpeed;
    final int dashTicks;
    final int dashCooldown;
    /**
     * Server-sent charge, 255 meaning full; dashReadyAt stamps the frame on which it came back to
     * full.
     */
    int dashCharge = 255;
    final float reviveRadius;
    long dashReadyAt;

    boolean dashEnabled() {
        return dashSpeed > 0f;
    }

    /** How long a sent dash counts as pending while the server has not answered. */
    private static final long DASH_ANSWER_MS = 1000;
    /**
     * Set by dashed and cleared by the first frame that shows the charge below full.
     */
    private long dashSentAt;
    private boolean dashUnanswered;

    private boolean dashAwaited(long now) {
        // Example: a dash sent at t = 0 keeps the meter empty until a frame reports the spent
        // charge, or until 1000 ms pass without one, after which the server charge shows again.
        return dashUnanswered && (now - dashSentAt) < DASH_ANSWER_MS;
    }

    boolean dashReady(long now) {
        // Needs full charge, no dash still awaiting an answer, and a run that is not paused, over,
        // downed or out.
        return dashEnabled() && dashCharge >= 255 && !dashAwaited(now)
                && !paused() && !ended() && !down() && !out();
    }

    /** Recharge share for the meter, 0..1 (a pending dash reads empty). */
    float dashFraction(long now) {
        return dashAwaited(now) ? 0f : dashCharge / 255f;
    }

    /**
     * Called when a dash is sent, so further presses are blocked until the server answers or the
     * wait runs out.
     */
    void dashed(long now) {
        dashSentAt = now;
        dashUnanswered = true;
    }

    boolean choosing() {
        return (flags & 0x10) != 0;
    }

    boolean paused() {
        return (flags & 1) != 0;
    }

    boolean ended() {
        // An end payload counts as over even without the flag.
        return (flags & 4) != 0 || end != null;
    }

    boolean ultimateReady() {
        return (flags & 8) != 0;
    }

    int megaTicks;
    int megaTotal;
    long megaTicksAt;

    /**
     * Counts down from the tick value of the last frame; while the run is paused, choosing, downed
     * or showing an evolution, the value holds. Example: megaTicks 100 is 5 s, and 1.5 s after the
     * frame it reads 3.5 s.
     */
    float megaSecondsLeft(long now) {
        if (megaTicks <= 0) {
            return 0f;
        }
        boolean held = paused() || choosing() || down() || HordeEvolution.of(this) != null;
        return Math.max(0f, megaTicks / 20f - (held ? 0f : (now - megaTicksAt) / 1000f));
    }

    /**
     * bossNid 0 means no boss; the other boss fields are only read when it is not 0, so otherwise
     * they keep older values.
     */
    int bossNid;
    int bossType = -1;
    float bossHp, bossMax;

    /**
     * Counts accepted frames; each listed enemy gets this value in seenFrame.
     */
    private int frame;
    /** Estimated server tick; NaN before the first frame. */
    private double serverClock = Double.NaN;
    /**
     * The tick at which enemy snapshot paths are sampled; it trails serverClock by delay.
     */
    private float renderTick;
    /** How many ticks rendering stays behind the estimated server tick. */
    private float delay = 3.5f;
    /**
     * tickRate is the measured server ticks per second; clockBend is a small speed correction
     * toward the tick of the latest frame.
     */
    private float tickRate = 20f, clockBend;
    /**
     * Smoothed absolute clock error in ticks; a larger value widens delay.
     */
    private float jitter = 0.5f;
    /**
     * Newest tick received and its arrival time; newestPaused records whether that frame was
     * paused.
     */
    private int newestTick = Integer.MIN_VALUE;
    private long clockNanos, newestNanos;
    private boolean newestPaused;
    /**
     * Length in milliseconds of the window in which face gets lostTrack after a choice closes.
     */
    private static final long LOST_TRACK_MILLIS = 3000L;
    private long lostTrackUntil;
    private static final float BONE_GRACE = 100f;

    void update() {
        long nowNanos = System.nanoTime();
        // dt is in ticks: real elapsed time capped at 0.25 s, times 20, so a stall advances at
        // most five ticks.
        float dt = Math.min(0.25f, (nowNanos - lastUpdate) / 1e9f) * 20f;
        lastUpdate = nowNanos;
        long now = System.currentTimeMillis();
        // Share of the smoothed frame interval since the last frame, with at least 40 ms as
        // divisor; smoothTicks reads it.
        tickFraction = frameAt == 0 ? 0f : (now - frameAt) / Math.max(40f, frameInterval);

        // The clock must advance before enemies are placed, because place samples at renderTick.
        advanceClock(nowNanos);

        class_1657 player = HordeClient.focus();
        float seconds = dt / 20f;
        // Per-frame decay factor for the enemy correction offsets, with a 0.1 s time constant.
        float settle = (float) Math.exp(-seconds / 0.1f);
        // Player position relative to the run center, NaN with no focused player.
        float playerX = player == null ? Float.NaN : (float) (player.method_23317() - cx);
        float playerZ = player == null ? Float.NaN : (float) (player.method_23321() - cz);
        boolean lostTrack = choosing() || now < lostTrackUntil;
        for (Enemy e : enemies.values()) {
            e.place(renderTick, settle);
            // Ground height is eased after place so it follows the freshly rendered position.
            e.ry = ease(e.ry, ground(e.rx, e.rz), dt);
            e.face(seconds, playerX, playerZ, lostTrack);
            e.hurt = Math.max(0f, e.hurt - dt * 0.2f);
        }
        // Dying enemies keep moving along their last path but are not faced, faded or
        // height-eased.
        for (Enemy e : dying) {
            e.place(renderTick, settle);
        }
        statusMotes();
        dying.removeIf(e -> now - e.dyingAt > 260);
        // While paused, projectiles stay frozen in place and spawn no trails.
        boolean frozen = paused();
        if (!frozen)
            for (var pIt = projectiles.values().iterator(); pIt.hasNext(); ) {
                Projectile p = pIt.next();
                p.age += dt;
                if (p.kind == 13) {
                    // hostile bolts home on the player during the second half of their life
                    if (p.age >= p.launchLife * 0.5f && !Float.isNaN(playerX)) {
                        float dx = playerX - p.x, dz = playerZ - p.z;
                        float step = (float) Math.sqrt(p.vx * p.vx + p.vz * p.vz) * dt;
                        // Within half a block, or within one step's travel, the bolt lands on the
                        // player and stops instead of overshooting; at speed 0.6 per tick and dt 1
                        // it lands inside 0.6 blocks.
                        if (dx * dx + dz * dz <= Math.max(0.25f, step * step)) {
                            p.x = playerX;
                            p.z = playerZ;
                            p.vx = p.vz = 0f;
                        } else {
                            steer(p, dx, dz, dt);
                        }
                    }
                } else if (p.target != 0) {
                    // Player projectiles home on their target's rendered position; a missing
                    // target leaves the velocity as it is.
                    Enemy target = enemies.get(p.target);
                    if (target != null) {
                        steer(p, target.rx - p.x, target.rz - p.z, dt);
                    }
                }
                p.x += p.vx * dt;
                p.z += p.vz * dt;
                p.alt = ease(p.alt, ground(p.x, p.z), dt);
                p.life -= dt;
                // A projectile outlives its life until life drops below -4, or -100 for hostile
                // bolts, before it is dropped.
                if (p.life < (p.kind == 13 ? -100f : -4f)) {
                    pIt.remove();
                    continue;
                }
                trail(p);
            }
        for (var oIt = orbs.values().iterator(); oIt.hasNext(); ) {
            Orb o = oIt.next();
            // Resting orbs stay put; only collected ones fly.
            if (o.collect < 0) {
                continue;
            }
            o.collect += dt / 6f;
            if (player != null) {
                // The flight aims at the player's current position each frame, so a moving player
                // is still reached; collect reaches 1 after six ticks, and the squared progress
                // means collect 0.5 covers a quarter of the distance.
                float commit = Math.min(1f, o.collect);
                float esc = commit * commit; // eases in from rest
                o.x = o.fromX + ((float) (player.method_23317() - cx) - o.fromX) * esc;
                o.z = o.fromZ + ((float) (player.method_23321() - cz) - o.fromZ) * esc;
            }
            if (o.collect >= 1f) {
                oIt.remove();
                // One collected orb in three spawns a particle at the player; every one plays the
                // sound.
                if (player != null && HordeVfx.RANDOM.nextInt(3) == 0) {
                    vfx.add(0, (float) player.method_23317(), (float) player.method_23318() + 0.9f,
                            (float) player.method_23321(), 0, 0, 0, 4f, 0.2f, 0.5f, HordeVfx.rgb(HordeColors.orb(o.tier), 200), 0, 0);
                }
                HordeSounds.candy();
            }
        }
        for (var kIt = pickups.values().iterator(); kIt.hasNext(); ) {
            Pickup p = kIt.next();
            if (p.collect < 0) {
                continue;
            }
            // Collection takes five ticks, then the pickup bursts where it lay.
            p.collect += dt / 5f;
            if (p.collect >= 1f) {
                kIt.remove();
                vfx.burst(wx(p.x), (float) groundY(wx(p.x), wz(p.z)) + 0.8f, wz(p.z), HordeColors.pickup(p.kind), 14, 0.25f, 0.07f);
            }
        }
        for (var it = numbers.iterator(); it.hasNext(); ) {
            Number n = it.next();
            n.age += dt;
            // Rises 0.035 per tick, slowing linearly to nothing at age 18, when the number is
            // removed.
            n.y += 0.035f * dt * Math.max(0f, 1f - n.age / 18f);
            n.x += n.vx * dt;
            n.z += n.vz * dt;
            if (n.age > 18) {
                it.remove();
            }
        }
        sites.update(this, dt);
        announcements.removeIf(a -> now - a.start() > a.duration());
        toasts.removeIf(t -> now - t.start() > 3200);
        for (var zIt = zones.values().iterator(); zIt.hasNext(); ) {
            HordeTypedFx.Zone z = zIt.next();
            // Zone lifetimes stop counting while the run is paused.
            z.ticks -= paused() ? 0f : dt;
            if (z.ticks <= 0) {
                zIt.remove();
            } else if (!paused()) {
                HordeMoveFx.zoneTick(this, z, dt);
            }
        }
        vfx.tick(dt);
        snow.tick(dt / 20f);
    }

    private long lastUpdate = System.nanoTime();

    private void trail(Projectile p) {
        // Trails only spawn when vfx reports a positive frame step.
        if (vfx.frameDt > 0) HordeMoveFx.trail(this, p, vfx.frameDt);
    }

    /** Turns the velocity toward (tx, tz), preserving speed. */
    private static void steer(Projectile p, float tx, float tz, float dt) {
        // Keeps the speed: the unit heading is blended toward the target direction and rescaled,
        // with t = 1 - 0.78^dt, which is 0.22 at one tick and about 0.39 at two.
        float dist = (float) Math.sqrt(tx * tx + tz * tz);
        float sp = (float) Math.sqrt(p.vx * p.vx + p.vz * p.vz);
        // Returns unchanged when already at the target or when not moving, which also keeps both
        // divisions away from zero.
        if (dist <= 0.01f || sp <= 0f) return;
        float t = 1f - (float) Math.pow(0.78f, dt);
        float vx = (p.vx / sp) * (1f - t) + (tx / dist) * t;
        float vz = (p.vz / sp) * (1f - t) + (tz / dist) * t;
        float m = (float) Math.sqrt(vx * vx + vz * vz);
        // If the blended heading cancels out to almost nothing, the velocity stays as it was.
        if (m < 1e-5f) return;
        p.vx = vx / m * sp;
        p.vz = vz / m * sp;
    }

    /**
     * Run identity and center; entity positions are kept relative to (cx, cz), and wx, wz add the
     * center back.
     */
    final int runId;
    final double cx, cy, cz;
    final float radius, camera;
    final float eliteScale;
    final String partnerType;
    final HordeVfx vfx = new HordeVfx();
    final HordeSnow snow = new HordeSnow();
    float auraClock;
    /**
     * Overwritten by accept on every frame.
     */
    int ticks, flags, xp, xpNeeded = 5, level = 1, kills, countdown, pauseRemaining;
    /**
     * Reallocated only when the number of cooldowns sent changes.
     */
    int[] cooldowns = new int[0];
    /** Offset added to the server tick for the displayed game time. */
    private int clockShift;

    int gameTicks() {
        return ticks + clockShift;
    }

    /** Smooth counterpart of the tick counter, interpolated between frames. */
    float smoothTicks() {
        // Adds up to two ticks as the frame interval elapses, and holds the tick still while
        // paused.
        return paused() ? ticks : ticks + Math.min(1f, tickFraction) * 2f;
    }

    float hp = 100, maxHp = 100, ultimate;
    /**
     * Enemy looks indexed by type; cry and enemyName check the range first.
     */
    final List<HordeRunPayload.EnemyLook> looks;
    private final int terrainHalf;
    private final int terrainSize;
    // per cell: bit 0x80 = blocked, low six bits = height + 32
    private final byte[] terrain;

    /**
     * Reads every fixed setting of the run from the start payload.
     */
    private HordeClientState(int runId, HordeRunPayload.Start start) {
        this.runId = runId;
        cx = start.x();
        cy = start.y();
        cz = start.z();
        radius = start.radius();
        camera = start.camera();
        eliteScale = start.eliteScale();
        partnerType = start.partnerType();
        looks = List.copyOf(start.enemies());
        // A missing hud block falls back to HudInfo.NONE, and a locked dash zeroes speed, ticks
        // and cooldown.
        HordeRunPayload.HudInfo hudLoc = start.hud() != null ? start.hud() : HordeRunPayload.HudInfo.NONE;
        boolean dashUnlocked = hudLoc.dash();
        dashSpeed = dashUnlocked ? hudLoc.dashSpeed() : 0f;
        dashTicks = dashUnlocked ? hudLoc.dashTicks() : 0;
        dashCooldown = dashUnlocked ? hudLoc.dashCooldown() : 0;
        // A revive radius of 0 or less becomes 2.5 blocks.
        reviveRadius = hudLoc.reviveRadius() > 0f ? hudLoc.reviveRadius() : 2.5f;
        int half = Math.max(0, start.terrainHalf());
        byte[] grid = start.terrain();
        // The grid is used only if it is a full square of side 2 * half + 1; half 20 needs 41 * 41
        // = 1681 bytes, and anything else leaves no grid, so ground reads 0 everywhere.
        boolean gridUsable = grid != null && grid.length == (2 * half + 1) * (2 * half + 1) && grid.length > 1;
        this.terrainHalf = gridUsable ? half : 0;
        this.terrainSize = gridUsable ? 2 * half + 1 : 0;
        this.terrain = gridUsable ? grid : null;
        if (gridUsable) {
            // Particles only get a ground callback with a grid, while snow always gets one, since
            // groundY falls back to cy.
            vfx.ground = (px, pz) -> (float) groundY(px, pz);
        }
        snow.ground = (px, pz) -> (float) groundY(px, pz);
        List<HordeRunPayload.Mate> packed = start.team() != null ? start.team() : List.of();
        // A mate's index is its position in the payload list.
        for (int t = 0; t < packed.size(); t++) {
            team.add(new Mate(t, packed.get(t)));
        }
        HordeRunPayload.Watching w = start.watching();
        UUID followed = null;
        if (w != null) {
            try {
                followed = UUID.fromString(w.id());
            } catch (IllegalArgumentException e) {
                // A malformed watched id still yields a non-null UUID, so the client still counts
                // as watching.
                followed = new UUID(0, 0);
            }
        }
        this.watched = followed;
        this.watchedName = w == null ? "" : w.name();
        this.watchingAsAdmin = w != null && w.admin();
    }

    /** The followed player, or null when playing. */
    final UUID watched;
    final String watchedName;
    final boolean watchingAsAdmin;

    /** True while following someone else. */
    boolean watching() {
        // Watching ends once the run's end payload arrives.
        return watched != null && end == null;
    }

    /** Whether the watched player may be switched: always for admins, otherwise while a partner is still in. */
    boolean canSwitchWatched() {
        if (watchingAsAdmin) return true;
        // Non-admins may switch only while some partner is not out.
        for (var m : mates()) if (!m.out()) return true;
        return false;
    }

    /** Whether the watched player is dashing right now. */
    boolean watchedDashing() {
        // Read off the recharge: after a dash the charge restarts low, and while its share of the
        // cooldown is within dashTicks + 2 the dash counts as running. With cooldown 40 and
        // dashTicks 6, a charge up to 51 of 255 reads as dashing.
        return dashEnabled() && dashCharge < 255
                && dashCharge / 255f * dashCooldown <= dashTicks + 2;
    }

    /** Arrival time of the newest and the previous frame (ms). */
    long frameAt, previousFrameAt;
    /** Smoothed time between frames (ms). */
    float frameInterval = 100f;
    /** Elapsed share of the current frame interval. */
    private float tickFraction;

    /**
     * end being non-null marks the run over for ended, active and watching.
     */
    HordeRunPayload.Loadout loadout;
    HordeRunPayload.Choices choices;
    HordeRunPayload.Shop shop;
    HordeRunPayload.End end;
    long endedAt;
    /**
     * hurtAt and levelUpAt are stamped by events 10 and 15.
     */
    long hurtAt, levelUpAt, startedAt = System.currentTimeMillis();
    float lastHurt;

    int selfColor() {
        // Opaque team color for the player, or white outside co-op and before the index arrives.
        return selfIndex >= 0 && selfIndex < team.size() ? 0xFF000000 | Mate.COLORS[selfIndex % Mate.COLORS.length] : 0xFFFFFFFF;
    }

    public static HordeClientState current() {
        return current;
    }

    public static boolean active() {
        // A run with an end payload stays current but is no longer active.
        return current != null && current.end == null;
    }

    static void clear() {
        current = null;
    }

    static void start(int runId, HordeRunPayload.Start start) {
        // Replaces any earlier run.
        current = new HordeClientState(runId, start);
    }

    /** Applies one server frame: state, enemy positions, team and events. */
    void accept(byte[] body) {
        // Fields are read strictly in order: run id, ticks, flags, player stats, cooldowns, dash
        // and mega, boss, enemies, team, then events.
        class_2540 buf = new class_2540(Unpooled.wrappedBuffer(body));
        int id = buf.method_10816();
        // A frame for another run is dropped before anything changes.
        if (id != runId) {
            return;
        }
        long now = System.currentTimeMillis();
        previousFrameAt = frameAt;
        frameAt = now;
        if (previousFrameAt > 0) {
            // Blends 15 percent of the new gap into the interval, clamped to 40..250 ms; 100 ms
            // and a 200 ms gap give 115 ms.
            frameInterval = Math.max(40f, Math.min(250f, frameInterval * 0.85f + (now - previousFrameAt) * 0.15f));
        }
        frame++;
        ticks = buf.method_10816();
        clockShift = buf.method_10816();
        // The old choosing state is captured before the new flags overwrite it.
        boolean wasChoosing = choosing();
        flags = buf.readUnsignedByte();
        if (wasChoosing && !choosing() && coop() && !matePlaying()) {
            // enemies briefly stop turning back to face the player after a choice closes
            lostTrackUntil = now + LOST_TRACK_MILLIS;
        }
        // Runs after the flags are stored, because the clock reads paused() from them.
        syncClock(ticks, System.nanoTime());
        hp = buf.method_10816() / 10f;
        maxHp = Math.max(1f, buf.method_10816() / 10f);
        xp = buf.method_10816();
        xpNeeded = Math.max(1, buf.method_10816());
        level = buf.method_10816();
        kills = buf.method_10816();
        ultimate = buf.readUnsignedByte() / 255f;
        countdown = buf.method_10816();
        pauseRemaining = buf.method_10816();
        // One byte per cooldown follows the count.
        int cooldownCount = buf.readUnsignedByte();
        if (cooldowns.length != cooldownCount) {
            cooldowns = new int[cooldownCount];
        }
        for (int t = 0; t < cooldownCount; t++) {
            cooldowns[t] = buf.readUnsignedByte();
        }
        int priorDash = dashCharge;
        dashCharge = buf.readUnsignedByte();
        megaTicks = buf.method_10816();
        megaTotal = buf.method_10816();
        megaTicksAt = now;
        if (dashCharge < 255) dashUnanswered = false; // the server took the dash
        else if (priorDash < 255 && dashEnabled()) {
            dashReadyAt = now;
        }
        bossNid = buf.method_10816();
        if (bossNid != 0) {
            bossType = buf.readUnsignedByte();
            bossHp = buf.method_10816();
            bossMax = Math.max(1, buf.method_10816());
        }

        int n = buf.method_10816();
        // Each enemy record holds an id, a type, a position in 1/32 block and a flags byte.
        for (int t = 0; t < n; t++) {
            int nid = buf.method_10816();
            int type = buf.readUnsignedByte();
            float x = buf.readShort() / 32f;
            float z = buf.readShort() / 32f;
            int packedFlags = buf.readUnsignedByte();
            Enemy e = enemies.get(nid);
            // An unknown id or a changed type gets a new enemy snapped to the position, so an id
            // reused for another type never glides from the old spot.
            if (e == null || e.type != type) {
                e = new Enemy();
                e.nid = nid;
                e.type = type;
                e.reset(ticks, x, z);
                enemies.put(nid, e);
            } else if ((packedFlags & 0x80) != 0) {
                // teleported: snap instead of interpolating
                e.reset(ticks, x, z);
                e.bornAt = now;
            } else {
                // Normal updates glide: the sample carries the server tick, and the offset is
                // measured at the current render tick.
                e.receive(ticks, x, z, renderTick);
            }
            // x, z keep the raw latest position, used for damage numbers and status events.
            e.x = x;
            e.z = z;
            // chargingAt is stamped only when either bit of 0x18 turns on, not while they stay on.
            if ((packedFlags & 0x18) != 0 && (e.flags & 0x18) == 0) {
                e.chargingAt = now;
            }
            e.flags = packedFlags;
            e.seenFrame = frame;
        }
        // The team block sits between the enemy list and the events and must be read in that
        // place.
        readTeam(buf, now);

        int eventCount = buf.method_10816();
        // Stops early if the buffer runs out before the announced count.
        for (int t = 0; t < eventCount && buf.isReadable(); t++) {
            event(buf, now);
        }

        // enemies missing from this frame are gone
        for (var it = enemies.values().iterator(); it.hasNext(); ) {
            if (it.next().seenFrame != frame) {
                it.remove();
            }
        }
    }

    /**
     * Turns a center-relative coordinate into world space.
     */
    private float wx(float relativeX) {
        return (float) (cx + relativeX);
    }

    private float wz(float relativeZ) {
        return (float) (cz + relativeZ);
    }

    /**
     * Reads one event type byte and its fields; each case must read exactly its own fields, since
     * the next event starts right after them.
     */
    private void event(class_2540 buf, long now) {
        int type = buf.readUnsignedByte();
        float y = (float) cy;
        switch (type) {
            case 1 -> {
                // packed bits: 1 crit, 2 strong, 4 weak, 8 damage over time; the high four bits
                // pick the status color of a damage-over-time number.
                int nid = buf.method_10816(), amount = buf.method_10816(), packed = buf.readUnsignedByte();
                boolean crit = (packed & 0x1) != 0, strong = (packed & 0x2) != 0, weak = (packed & 0x4) != 0,
                        dot = (packed & 0x8) != 0;
                Enemy e = enemies.get(nid);
                if (e != null) {
                    // Boss-flagged enemies (bit 2) show their numbers higher.
                    boolean boss = (e.flags & 2) != 0;
                    // Color and scale follow the same order: damage over time, then crit, strong,
                    // weak, plain.
                    int numberColor = dot ? HordeTypedFx.statusNumber(packed >> 4)
                            : crit ? 0xFFFFD629 : strong ? 0xFFFF9A3A
                            : weak ? 0xFFA0A8B4 : 0xFFFFFFFF;
                    this.number(wx(e.x), (float) enemyY(e) + (boss ? 3.2f : 1.4f), wz(e.z), Integer.toString(amount),
                            numberColor, dot ? 0.75f : crit ? 1.35f : strong ? 1.2f : weak ? 0.85f : 1f);
                    if (!dot) { // damage-over-time ticks don't flash the body
                        e.hurt = 1f;
                        HordeEffects.hit(this, e, crit);
                    }
                }
            }
            case 2 -> {
                int nid = buf.method_10816();
                int deadType = buf.readUnsignedByte();
                float x = buf.readShort() / 32f, z = buf.readShort() / 32f;
                // The enemy moves from the live map to dying; pushing the final position lets the
                // corpse slide to where it died.
                Enemy e = enemies.remove(nid);
                // An unknown id still gets a corpse, created at the death position.
                if (e == null) {
                    e = new Enemy();
                    e.nid = nid;
                    e.type = deadType;
                    e.reset(ticks, x, z);
                } else {
                    e.push(ticks, x, z);
                }
                e.x = x;
                e.z = z;
                e.dyingAt = now;
                dying.add(e);
                HordeEffects.death(this, e, wx(x), wz(z), deadType);
            }
            case 3, 13 -> {
                Projectile projectile = new Projectile();
                projectile.id = buf.method_10816();
                projectile.kind = buf.readUnsignedByte();
                projectile.x = buf.readShort() / 32f;
                projectile.z = buf.readShort() / 32f;
                // Velocity comes in 1/512 block per tick and life in whole ticks.
                projectile.vx = buf.readShort() / 512f;
                projectile.vz = buf.readShort() / 512f;
                projectile.life = projectile.launchLife = buf.readUnsignedByte();
                // Only player projectiles (event 3) carry size, target and fx and get a launch
                // effect; hostile bolts (event 13) use a fixed size.
                if (type == 3) {
                    projectile.size = buf.readUnsignedByte() / 16f;
                    projectile.target = buf.method_10816();
                    projectile.fx = buf.method_10816();
                } else {
                    projectile.size = 0.45f;
                    projectile.hostile = true;
                }
                projectile.alt = ground(projectile.x, projectile.z);
                projectiles.put(projectile.id, projectile);
                if (type == 3)
                    HordeMoveFx.launch(this, projectile);
            }
            case 4 -> {
                Projectile p = projectiles.remove(buf.method_10816());
                if (p != null) HordeMoveFx.land(this, p);
            }
            case 5 -> {
                int kind = buf.readUnsignedByte();
                float x = buf.readShort() / 32f, z = buf.readShort() / 32f;
                float r = buf.readUnsignedByte() / 8f;
                int ax = buf.method_10816();
                float ox = x, oz = z;
                // A nonzero effect id means two more origin coordinates follow; otherwise the
                // origin is the strike point.
                if (ax != 0) {
                    // a strike with an effect also carries its origin
                    ox = buf.readShort() / 32f;
                    oz = buf.readShort() / 32f;
                }
                HordeEffects.strike(this, ax, kind, wx(x), (float) groundY(wx(x), wz(z)), wz(z), r, wx(ox), wz(oz));
            }
            case 6 -> {
                Orb o = new Orb();
                o.id = buf.method_10816();
                o.tier = buf.readUnsignedByte();
                o.x = buf.readShort() / 32f;
                o.z = buf.readShort() / 32f;
                orbs.put(o.id, o);
            }
            case 7 -> {
                Orb o = orbs.get(buf.method_10816());
                // In co-op the collector index is always sent and must be read even when the orb
                // is unknown.
                if (coop()) {
                    int collector = buf.readUnsignedByte();
                    if (collector != selfIndex) {
                        // collected by a partner: just remove it
                        if (o != null) orbs.remove(o.id);
                        break;
                    }
                }
                // Starting collection twice is ignored, so the flight start stays fixed.
                if (o != null && o.collect < 0) {
                    o.collect = 0;
                    o.fromX = o.x;
                    o.fromZ = o.z;
                }
            }
            case 8 -> {
                Pickup p = new Pickup();
                p.id = buf.method_10816();
                p.kind = buf.readUnsignedByte();
                p.x = buf.readShort() / 32f;
                p.z = buf.readShort() / 32f;
                pickups.put(p.id, p);
                // Kinds 5 and 6 also raise a beam.
                if (p.kind == 5 || p.kind == 6) {
                    HordeEffects.chestBeam(this, wx(p.x), wz(p.z));
                }
            }
            case 9 -> {
                Pickup p = pickups.get(buf.method_10816());
                int kind = buf.readUnsignedByte();
                // The collect sound and message play even when the pickup is unknown.
                if (p != null) p.collect = 0;
                collected(kind);
            }
            case 10 -> {
                // Damage comes in tenths; the floating number rounds it.
                float amount = buf.method_10816() / 10f;
                hurtAt = now;
                lastHurt = amount;
                var player = HordeClient.focus();
                if (player != null) {
                    number(player.method_23317(), player.method_23318() + 2.1, player.method_23321(), "-" + Math.round(amount), 0xFFFF5555, 1.1f);
                    HordeSounds.play(class_3417.field_15115, 0.6f, 1f);
                }
                // The shake happens even with no focused player.
                HordeClient.shake(0.25f, 5);
            }
            case 11 -> {
                var player = HordeClient.focus();
                if (player != null) {
                    number(player.method_23317(), player.method_23318() + 2.1, player.method_23321(),
                            class_2561.method_43471("screen.ralrovio.horde.dodge").getString(), 0xFF66DDED, 1f);
                }
            }
            case 12 -> announce(buf.readUnsignedByte(), buf.method_10816(), now);
            case 14 -> {
                // Upgrade id of up to 32 characters; packed bit 7 marks an evolution and the low
                // seven bits give the rank.
                String id = buf.method_10800(32);
                int packed = buf.readUnsignedByte();
                boolean evolution = (packed & 0x80) != 0;
                int rank = packed & 0x7F;
                HordeCatalog.Upgrade o = HordeCatalog.get(id);
                // Unknown upgrade ids are read and ignored.
                if (o != null) {
                    class_2561 title = evolution
                            ? class_2561.method_43469("screen.ralrovio.horde.toast_evolution",
                            class_2561.method_43471(o.nameKey()))
                            : o.charm()
                            ? class_2561.method_43469("screen.ralrovio.horde.toast_charm",
                            class_2561.method_43471(o.nameKey()))
                            : class_2561.method_43469("screen.ralrovio.horde.toast_upgrade",
                            class_2561.method_43471(o.nameKey()), rank);
                    toasts.add(new Toast(title, o.id(), evolution, o.color(), now));
                    // Only the four newest toasts are kept.
                    if (toasts.size() > 4) {
                        toasts.removeFirst();
                    }
                    HordeSounds.event("status.up.actor");
                }
            }
            case 15 -> {
                levelUpAt = now;
                var player = HordeClient.focus();
                if (player != null) {
                    HordeEffects.levelUp(this, (float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321());
                    HordeSounds.event("gui.levelup");
                }
            }
            case 16 -> {
                buf.readUnsignedByte(); // unused
                float x = buf.readShort() / 32f, z = buf.readShort() / 32f;
                float r = buf.readUnsignedByte() / 8f;
                // The delay in ticks becomes an end time at 50 ms per tick; the telegraph is
                // stored as shape 1, style 3.
                int delay = buf.readUnsignedByte();
                raidTelegraphs.add(new RaidTelegraph(1, wx(x), wz(z), 0f, r, 0f,
                        3, now, now + delay * 50L));
            }
            case 17 -> {
                Orb o = orbs.get(buf.method_10816());
                int newTier = buf.readUnsignedByte();
                if (o != null) o.tier = newTier;
            }
            case 18 -> orbs.remove(buf.method_10816());
            case 19 -> {
                int amount = buf.method_10816();
                var healed = HordeClient.focus();
                if (healed != null) {
                    number(healed.method_23317(), healed.method_23318() + 2.1, healed.method_23321(), "+" + amount, 0xFF8AD22A, 1.1f);
                    HordeEffects.heal(this, (float) healed.method_23317(), (float) healed.method_23318(), (float) healed.method_23321());
                }
            }
            case 20 -> {
                int packed = buf.readUnsignedByte();
                String from = buf.method_10800(64), to = buf.method_10800(64), aspect = (packed & 0x80) != 0 ? buf.method_10800(32) : "";
                HordeEvolution.start(this, packed & 0x7f, from, to, aspect);
            }
            case 21 -> {
                int shape = buf.readUnsignedByte();
                float lx = buf.readShort() / 32f, lz = buf.readShort() / 32f;
                // The angle comes scaled by 10000, the length in quarter blocks and the width in
                // sixteenths.
                float wangle = buf.readShort() / 10000f;
                float wlen = buf.readUnsignedByte() / 4f, width = buf.readUnsignedByte() / 16f;
                int wfx = buf.method_10816();
                HordeMoveFx.line(this, wfx, shape, wx(lx), (float) groundY(wx(lx), wz(lz)), wz(lz), wangle, wlen, width);
            }
            case 22 -> {
                int shape = buf.readUnsignedByte();
                float cx2 = buf.readShort() / 32f, cz2 = buf.readShort() / 32f;
                float cangle = buf.readShort() / 10000f;
                float clen = buf.readUnsignedByte() / 8f;
                // The half-angle comes in whole degrees; it is turned into radians and clamped to
                // 0.05..pi, and the length is floored at 0.5.
                int half = buf.readUnsignedByte();
                int cfx = buf.method_10816();
                HordeMoveFx.cone(this, cfx, shape, wx(cx2), (float) groundY(wx(cx2), wz(cz2)), wz(cz2), cangle, Math.max(0.5f, clen), class_3532.method_15363((float) Math.toRadians(half), 0.05f, 3.1415927f));
            }
            case 23 -> pickups.remove(buf.method_10816());
            case 24 -> {
                int fid = buf.method_10816(), fshape = buf.readUnsignedByte();
                float fx2 = buf.readShort() / 32f, fz2 = buf.readShort() / 32f, fradius = buf.readUnsignedByte() / 8f;
                int fticks = buf.method_10816(), ffx = buf.method_10816();
                HordeTypedFx.Zone field = new HordeTypedFx.Zone(fshape, fx2, fz2, fradius, fticks, ffx);
                // A zone id already present is replaced without replaying its start effect.
                if (zones.put(fid, field) == null) {
                    HordeMoveFx.zoneStart(this, field);
                }
            }
            case 25 -> {
                int statusTarget = buf.method_10816();
                int statusKind = buf.readUnsignedByte();
                int statusTicks = buf.method_10816();
                Enemy se = enemies.get(statusTarget);
                if (se != null) {
                    // Durations come in ticks at 50 ms each and are stored as wall-clock expiry
                    // times.
                    long until = now + statusTicks * 50L;
                    // Kinds 6 and 7 have their own timers and can overlap the main status; any
                    // other kind replaces it.
                    if (statusKind == 6) {
                        se.confusedUntil = until;
                    } else if (statusKind == 7) {
                        se.weakUntil = until;
                    } else {
                        se.status = statusKind;
                        se.statusUntil = until;
                    }
                }
            }
            case 40, 41, 42, 43 -> HordeGuide.event(this, type, buf, now);
            case 44 -> { // familiars per trainer (index 0 solo, mate index in co-op)
                int familiarTrainer = buf.readUnsignedByte(), flagsByte = buf.readUnsignedByte();
                String species = buf.method_10800(64), aspectsLine = buf.method_10800(128), bonus = buf.method_10800(16);
                float value = buf.method_10816() / 1000f;
                // The low seven bits give the slot, and bit 7 marks a new arrival.
                int slot = flagsByte & ~0x80;
                boolean join = (flagsByte & 0x80) != 0;
                List<Familiar> list = familiars.computeIfAbsent(familiarTrainer, k -> new ArrayList<>());
                Familiar fam = new Familiar(species, aspectsLine.isBlank() ? List.of()
                        : List.of(aspectsLine.split(",")), bonus, value, join ? now : 0L);
                // Pads with nulls up to the slot, sets it, then drops the padding; on an empty
                // list, slot 2 ends up as the single entry at position 0.
                while (list.size() <= slot) {
                    list.add(null);
                }
                list.set(slot, fam);
                list.removeIf(Objects::isNull);
                // The joined guide fires only for the viewer's own trainer index and never while
                // watching.
                if (join && familiarTrainer == (coop() ? selfIndex : 0) && !watching()) {
                    HordeGuide.familiarJoined(this, fam, now);
                }
            }
            case 50, 51, 52, 53, 54, 55 -> sites.event(this, type, buf, now);
            case 60 -> {
                int prev = raidState;
                int packedState = buf.readUnsignedByte();
                raidState = packedState & 0x7F; // bit 7 = arena
                raidArena = (packedState & 0x80) != 0;
                raidX = wx(buf.readShort() / 32f);
                raidZ = wz(buf.readShort() / 32f);
                raidRing = buf.readUnsignedByte() / 4f;
                // The type is sent plus one, so a sent 0 reads as -1.
                raidType = buf.method_10816() - 1;
                raidSeconds = buf.method_10816();
                raidCharge = buf.readUnsignedByte() / 255f;
                raidPhase = buf.readUnsignedByte();
                // raidAt only moves when the state changes.
                if (prev != raidState) {
                    raidAt = now;
                }
                // Outside state 2, telegraphs with style below 2 are cleared and the others stay.
                if (raidState != 2) raidTelegraphs.removeIf(t -> t.style() < 2);
            }
            case 61 -> {
                int shape = buf.readUnsignedByte();
                float tx2 = wx(buf.readShort() / 32f), tz2 = wz(buf.readShort() / 32f);
                float angle = buf.readShort() / 10000f;
                float a = buf.readUnsignedByte() / 4f;
                int rawB = buf.readUnsignedByte();
                // For shape 4 the second size byte is taken whole; for other shapes it is in
                // eighths.
                float b = shape == 4 ? rawB : rawB / 8f;
                int delayTicks = buf.readUnsignedByte(), style = buf.readUnsignedByte();
                RaidTelegraph lay = new RaidTelegraph(shape, tx2, tz2, angle, a, b, style, now,
                        now + delayTicks * 50L);
                raidTelegraphs.add(lay);
                raidBoss.telegraph(this, lay);
                // Keeps at most 160 telegraphs, dropping the oldest.
                if (raidTelegraphs.size() > 160) raidTelegraphs.removeFirst();
            }
            case 62 -> {
                int castMove = buf.readUnsignedByte();
                float castAngle = buf.readShort() / 10000f;
                int castWindup = buf.readUnsignedByte();
                int castKit = buf.readUnsignedByte();
                int castExtra = buf.readUnsignedByte();
                raidBoss.cast(this, castMove, castAngle, castWindup, castKit, castExtra, now);
            }
            default -> {
            }
        }
    }

    /**
     * Kinds without a case, such as 3, are silent.
     */
    private void collected(int kind) {
        switch (kind) {
            case 1 -> HordeSounds.event("item.berry.eat");
            case 2 -> {
                announcements.add(new Announcement(class_2561.method_43471("screen.ralrovio.horde.announce.magnet"),
                        0xFF66DDED, System.currentTimeMillis(), 1800, false));
                HordeSounds.event("poke_ball.recall");
            }
            case 4 -> HordeSounds.event("item.medicine.candy.use");
            case 5, 6 -> HordeSounds.event("block.gilded_chest.open");
            default -> {
            }
        }
    }

    static class_2561 comboName(HordeCatalog.Combo combo) {
        // Combo names with an argument key get that argument translated and filled in.
        return combo.nameArgKey().isEmpty()
                ? class_2561.method_43471(combo.nameKey())
                : class_2561.method_43469(combo.nameKey(), class_2561.method_43471(combo.nameArgKey()));
    }

    /**
     * Builds one announcement from a kind and a parameter; unknown kinds, and kinds 5, 13 and 15
     * when they bail out, return without adding anything.
     */
    private void announce(int kind, int param, long now) {
        class_2561 text;
        int color = 0xFFFFFFFF;
        boolean big = true;
        long duration = 2600;
        switch (kind) {
            case 1 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.boss", enemyName(param));
                color = 0xFFFF6666;
                duration = 3600;
                HordeSounds.event("move.bulldoze.target");
                cry(param, 0.9f, 0.85f);
            }
            case 2 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.elite", enemyName(param));
                color = 0xFFFFD629;
                big = false;
                // Elite cries are rate-limited through HordeSounds.allow.
                if (HordeSounds.allow(57, 3000)) {
                    cry(param, 0.5f, 1.0f);
                }
            }
            case 3 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.swarm", enemyName(param));
                color = 0xFFF4EC97;
            }
            case 4 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.frenzy");
                color = 0xFFFF5555;
                duration = 3600;
            }
            case 5 -> {
                // Spectators get no ultimate prompt.
                if (watching()) return;
                text = class_2561.method_43469("screen.ralrovio.horde.announce.ultimate", HordeClient.ultimateKeyName());
                color = 0xFF66DDED;
                big = false;
                HordeSounds.event("evolution.notification", 6f, 1f);
                HordeSounds.event("block.fossil_machine.finished", -3f, 1f);
            }
            case 6 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.revive");
                color = 0xFF8AD22A;
            }
            case 7 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.evolve");
                color = 0xFF66DDED;
            }
            case 8 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.stampede", enemyName(param));
                color = 0xFFF4EC97;
                HordeSounds.event("move.bulldoze.actor");
                cry(param, 0.8f, 1.0f);
            }
            case 9 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.boss_down", enemyName(param));
                color = 0xFF8AD22A;
                cry(param, 0.9f, 0.7f);
            }
            case 10 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.minute", param);
                color = 0xFFDECFCF;
                big = false;
                duration = 1800;
            }
            case 11 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.treasure");
                color = 0xFFFFE14A;
                big = false;
                HordeSounds.event("block.relic_coin_sack.place");
            }
            case 12 -> {
                // The personal line is used only for the player's own index while not watching.
                boolean self = param == selfIndex && !watching();
                text = self ? class_2561.method_43471("screen.ralrovio.horde.announce.coop_self_down")
                        : class_2561.method_43469("screen.ralrovio.horde.announce.coop_down", mateName(param));
                color = 0xFFFF5555;
                duration = 3200;
                HordeSounds.event("poke_ball.recall");
            }
            case 13 -> {
                // The player's own return is not announced.
                if (param == selfIndex && !watching()) return;
                text = class_2561.method_43469("screen.ralrovio.horde.announce.coop_up", mateName(param));
                color = 0xFF8AD22A;
                big = false;
                HordeSounds.event("poke_ball.send_out");
            }
            case 14 -> {
                boolean self = param == selfIndex && !watching();
                text = self ? class_2561.method_43471("screen.ralrovio.horde.announce.coop_self_out")
                        : class_2561.method_43469("screen.ralrovio.horde.announce.coop_out", mateName(param));
                color = 0xFFEB6262;
                duration = 3200;
            }
            case 15 -> {
                List<HordeCatalog.Combo> combos = HordeCatalog.combos();
                // An out-of-range combo index announces nothing.
                if (param < 0 || param >= combos.size()) return;
                HordeCatalog.Combo resonance = combos.get(param);
                text = class_2561.method_43469("screen.ralrovio.horde.announce.combo",
                        comboName(resonance));
                color = 0xFF000000 | resonance.color();
                duration = 3200;
                HordeSounds.event("item.pokedex.scan_register_aspect");
                HordeSounds.event("status.up.actor", -4f, 1f);
            }
            case 16 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.raid_altar");
                color = 0xFFF27BD0;
                duration = 3600;
                HordeSounds.play(class_3417.field_14891, 0.7f, 0.8f);
            }
            case 17 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.raid_start",
                        enemyName(param));
                color = 0xFFFF6666;
                duration = 3600;
                HordeSounds.event("move.bulldoze.target");
                cry(param, 1f, 0.85f);
            }
            case 18 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.raid_win",
                        enemyName(param));
                color = 0xFFFFD629;
                duration = 4000;
                HordeSounds.play(class_3417.field_15195, 0.8f, 1f);
            }
            case 19 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.raid_fail",
                        enemyName(param));
                color = 0xFFEB6262;
                duration = 3200;
            }
            case 20 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.raid_phase", param);
                color = 0xFFFF9050;
                big = false;
                raidBoss.cry(0.9f, 1f);
            }
            case 21 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.raid_enrage");
                color = 0xFFFF3030;
                duration = 3600;
                HordeSounds.event("move.bulldoze.target", 3f, 0.85f);
                raidBoss.cry(1f, 0.75f);
            }
            case 22 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.mega_stone");
                color = 0xFFF27BD0;
                duration = 4000;
            }
            case 23 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.awaken");
                color = 0xFFF27BD0;
                duration = 4000;
                HordeSounds.event(HordeSounds.exists("mega_showdown:mega") ? "mega_showdown:mega" : "status.up.actor");
            }
            case 24 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.raid_reward",
                        param);
                color = 0xFF8AD22A;
                big = false;
            }
            case 25 -> {
                text = class_2561.method_43469("screen.ralrovio.horde.announce.chest_coins", param);
                color = 0xFFFFD15A;
                big = false;
                duration = 1600;
            }
            case 26 -> {
                text = class_2561.method_43471("screen.ralrovio.horde.announce.mega_end");
                color = 0xFFB9A8D8;
                duration = 3500;
                HordeSounds.event("status.down.actor");
            }
            case 30, 31, 32, 33, 34, 35, 36, 37, 38 -> { // site announcements
                // Site kinds take their text, color, size and duration from HordeSitesView.
                Announcement siteTag = HordeSitesView.announcement(kind, param, now);
                text = siteTag.text();
                color = siteTag.color();
                big = siteTag.big();
                duration = siteTag.duration();
            }
            default -> {
                return;
            }
        }
        announcements.add(new Announcement(text, color, now, duration, big));
        // Keeps the five newest.
        if (announcements.size() > 5) {
            announcements.removeFirst();
        }
    }

    /** Plays the cry of this enemy type's species. */
    private void cry(int type, float volume, float pitch) {
        // Out-of-range types play nothing.
        if (type >= 0 && type < looks.size()) {
            HordeSounds.cry(looks.get(type).species(), volume, pitch);
        }
    }

    class_2561 enemyName(int type) {
        if (type >= 0 && type < looks.size()) {
            class_2960 species = class_2960.method_12829(looks.get(type).species());
            // When the parse succeeds its path forms the translation key; when it returns null the
            // raw species string is used.
            return class_2561.method_43471("cobblemon.species." + (species == null ? looks.get(type).species() : species.method_12832()) + ".name");
        }
        return class_2561.method_43470("?");
    }

    /**
     * A strike with effect id 0 and its origin at the strike point.
     */
    private void strike(int kind, float x, float y, float z, float r) {
        HordeEffects.strike(this, 0, kind, x, y, z, r, x, z);
    }

    /** Emits status particles over affected enemies, limited per frame by the effect density. */
    private void statusMotes() {
        // Skips while paused or when effect density is below 0.45; the budget is round(10 *
        // density) enemies per frame, so 0.8 gives 8.
        if (paused() || vfx.density() < 0.45f) return;
        long now = System.currentTimeMillis();
        int emits = Math.round(10 * vfx.density());
        for (Enemy e : enemies.values()) {
            if (emits <= 0) break;
            if (now < e.statusMoteAt) continue;
            int sev = e.status(now);
            // The main status wins over confusion (6), which wins over weakness (7).
            int look = sev != 0 ? sev
                    : now < e.confusedUntil ? 6 : now < e.weakUntil ? 7 : 0;
            if (look == 0) continue;
            // Per-enemy cooldown of 350 ms, or 700 ms for look 4, plus up to 200 ms at random so
            // enemies do not emit in step.
            e.statusMoteAt = now + (look == 4 ? 700 : 350) + HordeVfx.RANDOM.nextInt(200);
            HordeMoveFx.statusMote(this, look, wx(e.rx), (float) enemyY(e) + 0.9f, wz(e.rz));
            emits--;
        }
    }

    /** Spawns a floating number at a world position. */
    void number(double x, double y, double z, String text, int color, float scale) {
        Number n = new Number();
        // A random offset of up to 0.25 blocks and a drift of up to 0.01 blocks per tick on x and
        // z keep overlapping numbers apart.
        n.x = x + (HordeVfx.RANDOM.nextFloat() - 0.5f) * 0.5f;
        n.y = y;
        n.z = z + (HordeVfx.RANDOM.nextFloat() - 0.5f) * 0.5f;
        n.text = text;
        n.color = color;
        n.scale = scale;
        n.vx = (HordeVfx.RANDOM.nextFloat() - 0.5f) * 0.02f;
        n.vz = (HordeVfx.RANDOM.nextFloat() - 0.5f) * 0.02f;
        numbers.add(n);
        // Past 90 numbers, the oldest is dropped.
        if (numbers.size() > 90) {
            numbers.removeFirst();
        }
    }

    /** Updates the server clock estimate with a newly received tick. */
    private void syncClock(int tick, long nanos) {
        // Advances first, so the estimate is compared at this frame's arrival time.
        advanceClock(nanos);
        boolean paused = paused();
        // The first frame seeds the clock and starts rendering delay ticks behind it.
        if (Double.isNaN(serverClock)) {
            serverClock = tick;
            renderTick = tick - delay;
        } else if (tick > newestTick) {
            float seconds = (nanos - newestNanos) / 1e9f;
            // The rate is measured only between two unpaused frames 20 ms to 1 s apart, blended by
            // 5 percent and clamped to 5..30; 2 ticks in 0.1 s is 20 per second and leaves a rate
            // of 20 unchanged.
            if (!newestPaused && !paused && seconds > 0.02f && seconds < 1f) {
                tickRate = Math.max(5f, Math.min(30f, tickRate + ((tick - newestTick) / seconds - tickRate) * 0.05f));
            }
            double error = tick - serverClock;
            // An error over 12 ticks resets the clock to the frame tick.
            if (Math.abs(error) > 12.0) {
                serverClock = tick;
                clockBend = 0f;
            } else {
                jitter += (Math.min(6f, (float) Math.abs(error)) - jitter) * 0.1f;
                // Otherwise the clock runs up to 25 percent faster or slower until the next frame;
                // an error of 2 ticks gives a bend of 0.2.
                clockBend = (float) Math.max(-0.25, Math.min(0.25, error * 0.1));
            }
        }
        if (tick > newestTick) {
            newestTick = tick;
            newestNanos = nanos;
        }
        newestPaused = paused;
    }

    /** Advances the server clock estimate and the render tick by real elapsed time. */
    private void advanceClock(long nanos) {
        // Elapsed real time clamped to 0..0.5 s; the first call measures zero.
        float seconds = clockNanos == 0 ? 0f : Math.max(0f, Math.min(0.5f, (nanos - clockNanos) / 1e9f));
        clockNanos = nanos;
        if (Double.isNaN(serverClock)) {
            return;
        }
        // the render delay grows with the measured jitter
        float wanted = 2f + Math.max(0.6f, Math.min(6f, 0.4f + 2.5f * jitter));
        // wanted is 2 plus (0.4 + 2.5 * jitter) clamped to 0.6..6, so the starting jitter of 0.5
        // gives 3.65 ticks; delay moves toward it at rate 2 per second.
        delay += (wanted - delay) * Math.min(1f, seconds * 2f);
        // While paused, the clock pins to the newest tick and rendering catches up to it without
        // passing it.
        if (paused()) {
            serverClock = newestTick;
            renderTick = Math.min(newestTick, renderTick + seconds * tickRate);
            return;
        }
        serverClock += seconds * tickRate * (1f + clockBend);
        float target = (float) (serverClock - delay);
        // While running, the render tick does not move back and stays at most two ticks past the
        // newest sample, which matches the extrapolation limit in sample.
        renderTick = Math.min(Math.max(renderTick, target), newestTick + 2f);
    }

    public double groundY(double px, double pz) {
        // Turns world coordinates into center-relative ones and adds the grid height to cy.
        return cy + ground((float) (px - cx), (float) (pz - cz));
    }

    double enemyY(Enemy e) {
        // Uses the eased height once it is set, and the raw grid height before that.
        return cy + (Float.isNaN(e.ry) ? ground(e.rx, e.rz) : e.ry);
    }

    double projectileY(Projectile p) {
        return cy + (Float.isNaN(p.alt) ? ground(p.x, p.z) : p.alt);
    }

    float ground(float dx, float dz) {
        int cell = terrainCell(dx, dz);
        // The height is the low six bits minus 32, so -32 to 31 blocks around cy; off the grid it
        // is 0.
        return cell < 0 ? 0f : (terrain[cell] & 0x3F) - 32;
    }

    /** The terrain grid, or null when none was sent. */
    byte[] terrainGrid() {
        return terrain;
    }

    int terrainHalf() {
        return terrainHalf;
    }

    boolean open(float dx, float dz) {
        int cell = terrainCell(dx, dz);
        // Off the grid, a position counts as open only when the run has no grid at all.
        return cell < 0 ? terrain == null : (terrain[cell] & 0x80) == 0;
    }

    /** Grid index of the cell under a position relative to the center, or -1 outside the grid. */
    private int terrainCell(float dx, float dz) {
        if (terrain == null) {
            return -1;
        }
        // Rounds to the nearest cell, with the center cell at (half, half) and rows along z; half
        // 20 and dx -0.4 give gx 20.
        int gx = (int) Math.floor(dx + 0.5f) + terrainHalf, gz = (int) Math.floor(dz + 0.5f) + terrainHalf;
        return gx < 0 || gz < 0 || gx >= terrainSize || gz >= terrainSize ? -1 : gz * terrainSize + gx;
    }

    private static float ease(float current, float sample, float dt) {
        // NaN means no height yet, so the sample is taken as is.
        if (Float.isNaN(current)) return sample;
        // Rises by 45 percent of the gap per tick but falls at most 0.4 blocks per tick.
        if (sample > current) return current + (sample - current) * Math.min(1f, 0.45f * dt);
        return Math.max(sample, current - 0.4f * dt); // fall slower than rise
    }
}
