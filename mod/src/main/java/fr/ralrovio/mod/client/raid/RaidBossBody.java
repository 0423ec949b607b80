/*
 * Holds at most one attack motion and one flinch for a boss, and each frame turns elapsed time
 * into offsets on the matrices. attack sets an impact time windup after now, and apply eases
 * through the windup, then the recovery, and clears the motion RECOVER after impact. flinch adds a
 * short backward lean on top of any running motion, and reset drops both. Expiry happens only
 * inside apply, so a finished move stays stored until the next call.
 */
package fr.ralrovio.mod.client.raid;

import net.minecraft.class_3532;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

// Whole-body motion of the boss (leaning, lunging, lifting and swelling) applied to the pose stack.
// Everything eases in and out so moves read as weight shifting.
final class RaidBossBody {

    // Time to spring back after the strike landed.
    private static final long RECOVER = 550;
    // Duration of a flinch.
    private static final long FLINCH = 260;

    private Motion motion;
    private long start;
    private long impact;
    // Horizontal direction of the move, used for lunging and leaning.
    private float forwardX;
    /**
     * Starts at (0, 1) so the lean axis built from it is non-zero before any caller sets a
     * direction.
     */
    private float forwardZ = 1F;
    private float reach;
    /**
     * -1 means no flinch is running; apply puts it back to -1 once the flinch ends.
     */
    private long flinchStart = -1L;

    void attack(Motion motion, long now, long windup, float forwardX, float forwardZ, float reach) {
        this.motion = motion;
        this.start = now;
        this.impact = now + windup;
        this.forwardX = forwardX;
        this.forwardZ = forwardZ;
        this.reach = reach;
    }

    void flinch(long now, float forwardX, float forwardZ) {
        this.flinchStart = now;
        // A running attack keeps its own direction, so a flinch during a move does not turn the
        // lunge sideways.
        if (this.motion == null) {
            this.forwardX = forwardX;
            this.forwardZ = forwardZ;
        }
    }

    void reset() {
        this.motion = null;
        this.flinchStart = -1L;
    }

    void apply(class_4587 matrices, long now, float height) {
        float lean = 0F;     // degrees, forward/back
        float lift = 0F;     // blocks, up
        float lunge = 0F;    // blocks, along the move's direction
        float scale = 1F;    // uniform size factor (1 = same size)
        float squash = 0F;   // fraction of vertical flattening

        if (this.motion != null) {
            if (now >= this.impact + RECOVER) {
                this.motion = null;
            } else {
                // windup goes from 0 to 1 between start and impact, with the divisor at least 1 so
                // a zero windup does not divide by zero and counts as landed at once; after goes
                // from 0 to 1 across RECOVER once impact has passed.
                float windup = class_3532.method_15363((float) (now - this.start) / Math.max(1L, this.impact - this.start), 0F, 1F);
                float after = class_3532.method_15363(((float) (now - this.impact)) / RECOVER, 0F, 1F);
                boolean landed = now >= this.impact;
                switch (this.motion) {
                    case BLOW -> {
                        if (!landed) {
                            lean = 16F * easeOut(windup);
                            lift = 0.06F * height * easeOut(windup);
                            lunge = -0.12F * this.reach * easeOut(windup);
                        } else {
                            // swing rises to 1 over the first 20% of recovery and then falls back
                            // to 0; at after 0.5 it is 1 - 0.3 / 0.8 = 0.625.
                            float swing = after < 0.2F ? after / 0.2F : 1F - (after - 0.2F) / 0.8F;
                            lean = -13F * smooth(swing);
                            lunge = this.reach * smooth(swing);
                            // squash starts at 0.14 on impact and falls with the square of the
                            // time left, so it is 0.035 halfway.
                            squash = 0.14F * (1F - after) * (1F - after);
                        }
                    }
                    case POWER -> {
                        if (!landed) {
                            lift = 0.14F * height * smooth(windup);
                            scale = 1F + 0.09F * windup;
                            lean = 9F * smooth(windup);
                        } else {
                            float slam = after < 0.15F ? after / 0.15F : 1F - (after - 0.15F) / 0.85F;
                            lift = 0.14F * height * (1F - after);
                            lean = 9F * (1F - after) - 7F * smooth(slam);
                            lunge = 0.10F * height * smooth(slam);
                            scale = 1F + 0.12F * (1F - after) * (1F - after);
                        }
                    }
                    case ROAR -> {
                        // ROAR reaches full rise at half the windup, holds there, then fades
                        // linearly over the recovery.
                        float rise = easeOut(class_3532.method_15363(windup / 0.5F, 0F, 1F));
                        float fade = landed ? 1F - after : 1F;
                        lean = 20F * rise * fade;
                        lift = 0.05F * height * rise * fade;
                        scale = 1F + 0.07F * rise * fade;
                    }
                }
            }
        }

        if (this.flinchStart >= 0L) {
            // f is the elapsed fraction of the flinch; hit peaks at f 0.2 and is back to 0 at f 1.
            float f = (now - this.flinchStart) / (float) FLINCH;
            if (f >= 1F) {
                this.flinchStart = -1L;
            } else {
                float hit = f < 0.2F ? f / 0.2F : 1F - (f - 0.2F) / 0.8F;
                // Added on top of the motion's values, so a flinch during an attack combines with
                // it.
                lean += 7F * smooth(hit);
                lunge -= 0.03F * height * smooth(hit);
            }
        }

        if (lift != 0F || lunge != 0F) {
            matrices.method_46416(this.forwardX * lunge, lift, this.forwardZ * lunge);
        }
        if (lean != 0F) {
            // Lean forward/back around the horizontal axis perpendicular to the move, pivoting at
            // 35% of the body's height.
            float pivotY = height * 0.35F;
            matrices.method_46416(0F, pivotY, 0F);
            // The axis (-forwardZ, 0, forwardX) is horizontal and perpendicular to the move
            // direction, so a positive lean tips the body along the move.
            matrices.method_22907(new Quaternionf().rotationAxis(lean * (float) (Math.PI / 180D), -this.forwardZ, 0F, this.forwardX));
            matrices.method_46416(0F, -pivotY, 0F);
        }
        if (scale != 1F || squash != 0F) {
            // Squash flattens Y and widens X and Z by the same fraction: squash 0.14 at scale 1
            // gives 1.14, 0.86, 1.14.
            matrices.method_22905(scale * (1F + squash), scale * (1F - squash), scale * (1F + squash));
        }
    }

    /**
     * Smoothstep, flat at both ends: smooth(0.5) = 0.5.
     */
    private static float smooth(float t) {
        return t * t * (3F - 2F * t);
    }

    /**
     * Fast start and slow finish: easeOut(0.5) = 0.75.
     */
    private static float easeOut(float t) {
        return 1F - (1F - t) * (1F - t);
    }

    enum Motion { BLOW, POWER, ROAR }
}
