/*
 * Turns an entity's rendered positions into extra motion for its model. Track samples each frame's
 * position into a smoothed speed and climb, timers for air time, landing and dash, a stride phase
 * and a small ring of dash after-images. pose() maps that state to a registered run or jump pose
 * name or the caller's base pose, and apply() layers bob, pitch, roll and scale onto the matrix
 * stack. Per-model Kit flags, cached in a weak map, record which motions the model already
 * animates itself. Until pose() has run for a model, apply() and Track.rate() see no kit and treat
 * it as having no motion of its own.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationRepository;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.Unit;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

final class HordeMotion {
    /**
     * pose() only returns these names once register() has put poses with these names on that
     * model.
     */
    static final String RUN_POSE = "cobblebonk_run";
    static final String JUMP_POSE = "cobblebonk_jump";

    // Locomotion thresholds in blocks per tick of the smoothed horizontal
    // speed, and timings in game ticks. Time is measured against the wall
    // clock, so the motion does not depend on the frame rate.
    private static final float MOVING = 0.03F;
    /**
     * Above this smoothed speed an entity counts as running even without the sprint flag.
     */
    private static final float RUNNING = 0.265F;
    /**
     * An entity must be off the ground for more than this many ticks to count as airborne, so
     * short drops do not trigger the jump pose or a landing squash.
     */
    private static final float AIRBORNE = 2.5F;
    /**
     * Length of a lunge in ticks, and the point after which a new one may start.
     */
    private static final float DASH = 8.0F;
    /**
     * Shared window in ticks for ghost lifetime, the take-off stretch and the landing squash.
     */
    private static final float GHOST_LIFE = 7.0F;
    private static final int GHOSTS = 6;

    // Jump animation tails, tried in order; without one the procedural
    // launch carries the jump.
    private static final String[] JUMPS = {
            "ride_jump", "ride_walk_jump", "jump", "ground_jump", "ride_run_jump"
    };

    /**
     * Entries go away once a model is no longer strongly referenced; kit() then probes again, and
     * register() accepts poses that are already present.
     */
    private static final Map<PosableModel, Kit> KITS = new WeakHashMap<>();

    private HordeMotion() {
    }

    // Picks the registered run or jump pose when the model has one,
    // otherwise keeps the base pose.
    static String pose(PosableModel model, String species, Track track, String base, String walkPose) {
        // The kit is built on the first call for a model, so walkPose values passed in later calls
        // for that model are ignored.
        Kit kit = kit(model, species, walkPose);
        // Jump wins over run; an airborne body without a jump pose can still get the run pose.
        if (track.airborne() && kit.jump) return JUMP_POSE;
        // A lunge gives the run pose only while the body is moving, so a dash from standstill
        // keeps the base pose.
        if (kit.run && (track.running() || (track.lunging() && track.moving()))) return RUN_POSE;
        return base;
    }

    private static Kit kit(PosableModel model, String species, String walkPose) {
        Kit kit = KITS.get(model);
        if (kit != null) return kit;
        // With no walk pose name, walks stays false and registered poses get no quirks.
        Pose walk = walkPose == null ? null : model.getPose(walkPose);
        // A walk pose only counts as the model's own when it carries a
        // travelling animation; otherwise the procedural walk pulse is used.
        boolean walks = walk != null && walk.getPoseTypes().contains(PoseType.WALK) && locomotion(walk);
        String group = group(model, species);
        BedrockAnimation run = animation(group, "ground_run");
        BedrockAnimation jump = null;
        // The first tail in JUMPS that resolves wins; the rest are not looked up.
        for (String name : JUMPS) {
            if ((jump = animation(group, name)) != null) break;
        }
        // If registration fails the flag stays false, so pose() never returns a name the model
        // lacks.
        boolean hasRun = run != null && register(model, RUN_POSE, run, walk);
        boolean hasJump = jump != null && register(model, JUMP_POSE, jump, walk);
        kit = new Kit(walks, hasRun, hasJump);
        // A kit with every flag false is cached too, so the lookups are not retried for this
        // model.
        KITS.put(model, kit);
        return kit;
    }

    // A pose travels when one of its Bedrock animations is named after
    // walking, running, flying or swimming, or when a procedural animation's
    // class name contains "Walk".
    private static boolean locomotion(Pose pose) {
        for (PoseAnimation animation : pose.getAnimations()) {
            if (animation instanceof BedrockPoseAnimation bedrock) {
                // A missing name reads as "null" and matches nothing.
                String name = String.valueOf(bedrock.getAnimation().getName()).toLowerCase(Locale.ROOT);
                if (name.contains("walk") || name.contains("run") || name.contains("fly") || name.contains("swim"))
                    return true;
            } else if (animation.getClass().getSimpleName().contains("Walk")) {
                return true;
            }
        }
        return false;
    }

    // Animation names are "animation.<group>.<tail>"; the group used most by
    // the model's poses wins, the species name on ties.
    private static String group(PosableModel model, String species) {
        Map<String, Integer> counts = new HashMap<>();
        for (Pose pose : model.getPoses().values()) {
            for (PoseAnimation animation : pose.getAnimations()) {
                if (animation instanceof BedrockPoseAnimation bedrock) {
                    String name = bedrock.getAnimation().getName();
                    // For "animation.foo.idle" the group is "foo"; a name with no second dot gives
                    // -1 and an empty group like "animation..idle" fails the length test, so both
                    // are skipped.
                    if (name == null || !name.startsWith("animation.")) continue;
                    int end = name.indexOf('.', "animation.".length());
                    if (end > "animation.".length())
                        counts.merge(name.substring("animation.".length(), end), 1, Integer::sum);
                }
            }
        }
        String best = species;
        int most = counts.getOrDefault(species, 0);
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Strictly greater, so the species keeps any tie it is part of; among other groups
            // tied on the top count, HashMap iteration order decides.
            if (entry.getValue() > most) {
                best = entry.getKey();
                most = entry.getValue();
            }
        }
        return best;
    }

    private static BedrockAnimation animation(String group, String name) {
        try {
            // For group "foo" and tail "ground_run" the lookup name is "animation.foo.ground_run".
            return BedrockAnimationRepository.INSTANCE.getAnimationOrNull(group, "animation." + group + "." + name);
        } catch (RuntimeException missing) {
            // Repository not ready or animation unavailable.
            return null;
        }
    }

    // Registers a walk pose whose condition never matches, so only pose()
    // selects it; it borrows the walk pose's quirks.
    private static boolean register(PosableModel model, String name, BedrockAnimation animation, Pose walk) {
        // Any existing pose with this name counts as success, whoever registered it.
        if (model.getPose(name) != null) return true; // already registered
        try {
            ModelQuirk<?>[] quirks = walk == null ? new ModelQuirk<?>[0] : walk.getQuirks();
            // The pose wraps the single animation with no part transformations.
            model.registerPose(name, Set.of(PoseType.WALK), state -> false, 4, 4, new HashMap<>(),
                    state -> Unit.INSTANCE,
                    new PoseAnimation[]{new BedrockPoseAnimation(animation)}, new ModelPartTransformation[0], quirks);
            return true;
        } catch (RuntimeException failure) {
            // Registration failed; procedural motion carries on.
            return false;
        }
    }

    static void apply(class_4587 matrices, PosableModel model, Track track, float height) {
        Kit kit = KITS.get(model);
        // A null kit, when pose() has not run for this model, leaves all three flags false and the
        // full procedural motion applies.
        boolean ownWalk = kit != null && kit.walk;
        boolean ownRun = kit != null && kit.run;
        boolean ownJump = kit != null && kit.jump;
        // Procedural body posture: bob, lean, roll and squash-and-stretch on
        // top of the model's own pose, scaled by body height.
        float weight = class_3532.method_15363(height, 0.4F, 2.5F);
        float pitch = 0;
        float roll = 0;
        float bob = 0;

        float tall = 1;
        float wide = 1;
        float reach = 1;
        // stride advances one unit per 0.6 blocks and |sin(stride·π)| peaks once per unit, so
        // footfall gives one bob per 0.6 blocks; at stride 0.5 footfall is 1 and the walk bob is
        // 0.07·weight.
        float phase = class_3532.method_15374(track.stride * (float) Math.PI);
        float footfall = Math.abs(phase);
        if (track.moving() && !track.airborne()) {
            // Walk pulse, only for bodies without their own walk pose.
            if (!ownWalk) {
                bob += footfall * 0.07F * weight;
                roll += phase * 6;
                pitch += 6;
            }
            if (track.running()) {
                // A procedural runner gets 6 + 9 = 15 degrees of pitch; a model with its own run
                // gets a gentler 4 on top of whatever walk pitch applies.
                pitch += ownRun ? 4 : 9;
                if (!ownRun) bob += footfall * 0.045F * weight;
            }
        }

        if (track.airborne()) {
            // A climb of 0.25 blocks per tick saturates rise; at climb 0.1, rise 0.4 gives tall
            // 1.04, wide 0.98 and pitch −4, or −2 with an own jump. Falling makes rise negative
            // and adds positive pitch.
            float rise = class_3532.method_15363(track.climb * 4, -1, 1);
            if (rise > 0) {
                tall += 0.10F * rise;
                wide -= 0.05F * rise;
            }
            pitch -= rise * (ownJump ? 5 : 10);
            // Take-off stretch, applied whether or not the model has its own
            // jump animation.
            float launch = 1 - track.airTicks / GHOST_LIFE;
            if (launch > 0) {
                tall += 0.06F * launch;
                wide -= 0.03F * launch;
            }
        } else if (track.landTicks < GHOST_LIFE) {
            // Landing squash, scaled by the impact.
            float land = (1 - track.landTicks / GHOST_LIFE) * track.impact;
            tall -= 0.22F * land;
            wide += 0.11F * land;
        }

        if (track.lunging()) {
            // The lunge ramps in over one tick, holds until tick 4, then eases
            // out by tick 8.
            float lunge = track.dashTicks < 1 ? track.dashTicks
                    : track.dashTicks < 4 ? 1 : 1 - (track.dashTicks - 4) / 4;
            pitch += 20 * lunge;
            reach += 0.28F * lunge;
            tall -= 0.10F * lunge;
        }

        // Pitch is bounded to −25..32 degrees after all contributions are summed.
        pitch = class_3532.method_15363(pitch, -25, 32);
        if (bob != 0) matrices.method_46416(0, bob, 0);
        if (pitch != 0) matrices.method_22907(class_7833.field_40713.rotationDegrees(pitch));
        if (roll != 0) matrices.method_22907(class_7833.field_40718.rotationDegrees(roll));
        // x and z scale by wide, z also by reach, so the lunge stretches only along z.
        if (tall != 1 || wide != 1 || reach != 1) matrices.method_22905(wide, tall, wide * reach);
    }

    /**
     * walk: the model's walk pose travels itself; run and jump: those poses were registered on the
     * model.
     */
    private record Kit(boolean walk, boolean run, boolean jump) {
    }

    // Motion of one entity, sampled from its rendered positions and smoothed
    // against wall-clock time.
    static final class Track {
        private double x;
        private double y;
        private double z;
        private long at;
        /**
         * While false, the next update only seeds the position and time, so the first frame never
         * reads as a jump from the origin.
         */
        private boolean placed;

        float speed; // smoothed horizontal blocks per tick
        float climb; // smoothed vertical blocks per tick
        boolean sprinting;
        /**
         * landTicks and dashTicks start at 99 so no squash or lunge shows before the first landing
         * or dash.
         */
        float airTicks = 0;
        float landTicks = 99;
        float impact = 0;
        float dashTicks = 99;
        float stride;

        // After-images laid during a dash, dropped once they reach GHOST_LIFE
        // ticks of age.
        private final double[] ghostAt = new double[GHOSTS * 3];
        private final float[] ghostYaw = new float[GHOSTS];
        private final float[] ghostAge = new float[GHOSTS];
        private int ghostCount;
        private float ghostClock;

        /**
         * stride, impact, sprinting and ghostClock are left as they are.
         */
        void reset() {
            placed = false;
            climb = 0;
            speed = 0;
            airTicks = 0;
            dashTicks = 99;
            landTicks = 99;
            ghostCount = 0;
        }

        void update(double nx, double ny, double nz, float yaw, boolean onGround, boolean sprinting, boolean dashing) {
            long now = System.nanoTime();
            if (!placed) {
                x = nx;
                y = ny;
                z = nz;
                at = now;
                placed = true;
                return;
            }
            // 5e7 ns is one 20 TPS game tick, the unit of every timing here.
            // Frames with no elapsed time are skipped.
            float dt = class_3532.method_15363((now - at) / 5e7F, 0, 4);
            if (dt <= 0.0001F) return;
            at = now;

            double dx = nx - x;
            double dy = ny - y;
            double dz = nz - z;
            x = nx;
            y = ny;
            z = nz;
            // Speed is low-passed so single-frame stutter washes out.
            float horizontal = (float) Math.sqrt(dx * dx + dz * dz) / dt;
            // 3 blocks per tick is far above any gait; dy is dropped as well so climb ignores the
            // jump.
            if (horizontal > 3) {
                // A jump this large is a teleport, not a stride; treat it as
                // a still frame.
                horizontal = 0;
                dy = 0;
            }
            // The blend depends on dt, not frame count: one tick closes about 45% of the gap for
            // speed and about 59% for climb, however many frames it spans.
            speed += (horizontal - speed) * (1 - (float) Math.exp(-dt * 0.6F));
            climb += ((float) dy / dt - climb) * (1 - (float) Math.exp(-dt * 0.9F));
            this.sprinting = sprinting;

            if (!onGround) {
                airTicks += dt;
            } else {
                // Only flights longer than AIRBORNE count as landings; falling at 0.4 blocks per
                // tick gives impact 1, while a gentle descent still gives at least 0.35.
                if (airTicks > AIRBORNE) {
                    landTicks = 0;
                    impact = class_3532.method_15363(-climb * 2.5F, 0.35F, 1);
                }
                airTicks = 0;
                landTicks += dt;
            }

            // A new lunge starts only once the previous one has run out.
            if (dashing && dashTicks > DASH) dashTicks = 0;
            else dashTicks += dt;
            stride += horizontal * dt / 0.6F;

            // Runs after dashTicks is updated, so a lunge begun this frame can lay ghosts at once.
            ageGhosts(dt, yaw);
        }

        private void ageGhosts(float dt, float yaw) {
            int kept = 0;
            for (int i = 0; i < ghostCount; i++) {
                float age = ghostAge[i] + dt;
                // Expired ghosts are dropped by compacting in place, which keeps the oldest-first
                // order.
                if (age >= GHOST_LIFE) continue;
                System.arraycopy(ghostAt, i * 3, ghostAt, kept * 3, 3);
                ghostYaw[kept] = ghostYaw[i];
                ghostAge[kept] = age;
                kept++;
            }
            ghostCount = kept;
            // ghostClock is not cleared here, so leftover time carries into the next lunge.
            if (dashTicks >= 5) return;
            // One after-image every 0.8 ticks during the first 5 ticks of a
            // lunge.
            ghostClock += dt;
            if (ghostClock < 0.8F) return;
            ghostClock = 0;
            // Slot 0 is the oldest, so shifting everything down one slot retires it.
            if (ghostCount == GHOSTS) {
                // Full: retire the oldest.
                System.arraycopy(ghostAt, 3, ghostAt, 0, (GHOSTS - 1) * 3);
                System.arraycopy(ghostYaw, 1, ghostYaw, 0, GHOSTS - 1);
                System.arraycopy(ghostAge, 1, ghostAge, 0, GHOSTS - 1);
                ghostCount--;
            }
            int g = ghostCount++;
            ghostAt[g * 3] = x;
            ghostAt[g * 3 + 1] = y;
            ghostAt[g * 3 + 2] = z;
            ghostYaw[g] = yaw;
            ghostAge[g] = 0;
        }

        boolean moving() {
            return speed > MOVING;
        }

        boolean running() {
            // The sprint flag alone only counts while the body is moving.
            return moving() && (sprinting || speed > RUNNING);
        }

        boolean airborne() {
            return airTicks > AIRBORNE;
        }

        boolean lunging() {
            return dashTicks < DASH;
        }

        /**
         * Returns an animation playback multiplier. Example: speed 0.3 on a procedural runner
         * gives 0.3/0.22 ≈ 1.36, times 1.3 ≈ 1.77; a still body always gets 1.
         */
        double rate(PosableModel model) {
            if (!moving()) return 1;
            Kit kit = KITS.get(model);
            boolean ownRun = kit != null && kit.run;
            // Animation speed follows movement speed.
            float rate = class_3532.method_15363(speed / 0.22F, 0.8F, 1.7F);
            // Sprint pace only on bodies without their own run pose.
            if (running() && !ownRun) rate *= 1.30F;
            // During a lunge the limbs keep up with the dash.
            if (lunging()) rate = Math.max(rate, 2);
            return rate;
        }

        int ghostCount() {
            return ghostCount;
        }

        /**
         * Valid only for i below ghostCount; higher slots hold stale data.
         */
        double ghostX(int i) {
            return ghostAt[i * 3];
        }

        double ghostY(int i) {
            return ghostAt[i * 3 + 1];
        }

        double ghostZ(int i) {
            return ghostAt[i * 3 + 2];
        }

        float ghostYaw(int i) {
            return ghostYaw[i];
        }

        float ghostAlpha(int i) {
            // Fades linearly from 0.5 at birth to 0 at GHOST_LIFE; at age 3.5 it is 0.25.
            return 0.5F * (1 - ghostAge[i] / GHOST_LIFE);
        }
    }
}
