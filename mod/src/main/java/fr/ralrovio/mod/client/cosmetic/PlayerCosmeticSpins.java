/*
 * Adds a steady, eased spin to named bones of some cosmetics, on top of their GeckoLib animation.
 * spins lists a bone, an axis, and idle, moving and running speeds in degrees per second. apply
 * keeps angles and current speeds per animation manager under a data ticket. It eases each speed
 * toward its target, integrates the angle and adds it to the bone's initial rotation. Cosmetics
 * with no spins are left untouched.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import java.util.List;

import net.minecraft.class_2350;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

final class PlayerCosmeticSpins {
    private static final DataTicket<State> STATE =
            new DataTicket<>("ralrovio_cosmetic_spins", State.class);
    /**
     * Time constant of the easing: after 5 ticks about 37% of a speed gap remains, since exp(-1) ≈
     * 0.368.
     */
    private static final double EASING_TICKS = 5.0;

    private PlayerCosmeticSpins() {
    }

    private static List<Spin> spins(PlayerCosmetic cosmetic) {
        return switch (cosmetic) {
            case SPIRITOMB_HALO -> List.of(
                    new Spin("anneau", class_2350.class_2351.field_11051, -45.0, -150.0, -225.0),
                    new Spin("vortex", class_2350.class_2351.field_11051, 45.0, 150.0, 225.0),
                    new Spin("esprits", class_2350.class_2351.field_11051, -90.0, -150.0, -225.0)
            );
            case CHANDELURE_CHANDELIER -> List.of(
                    new Spin("couronne", class_2350.class_2351.field_11052, 45.0, 0.0, 0.0),
                    new Spin("braises", class_2350.class_2351.field_11052, -90.0, -150.0, -225.0)
            );
            default -> List.of();
        };
    }

    static void apply(GeoModel<?> model, PlayerCosmetic cosmetic, AnimatableManager<?> manager, boolean moving, boolean running) {
        List<Spin> spins = spins(cosmetic);
        if (spins.isEmpty()) {
            return;
        }
        double tick = RenderUtil.getCurrentTick();
        // Created with speeds already at their targets and the current tick, so the first frame
        // has no easing and zero elapsed time.
        State state = manager.getData(STATE);
        if (state == null) {
            state = new State(spins.size(), tick);
            for (int i = 0; i < spins.size(); i++) {
                state.speeds[i] = spins.get(i).speed(moving, running);
            }
            manager.setData(STATE, state);
        }

        // Clamped so a tick that moves backwards never turns a bone in reverse.
        double elapsed = Math.max(0.0, tick - state.tick);
        double decay = Math.exp(-elapsed / EASING_TICKS);
        state.tick = tick;
        for (int i = 0; i < spins.size(); i++) {
            Spin spin = spins.get(i);
            double target = spin.speed(moving, running);
            // Integral of the exponentially eased speed over the elapsed ticks, in degrees per second
            double turned = (target * elapsed + (state.speeds[i] - target) * EASING_TICKS * (1.0 - decay)) / 20.0;
            // Java's remainder keeps the sign, so negative spins stay between -360 and 0.
            state.angles[i] = (state.angles[i] + turned) % 360.0;
            // In the same example the stored speed becomes 150 - 150 * 0.368 ≈ 94.8.
            state.speeds[i] = target + (state.speeds[i] - target) * decay;

            GeoBone bone = model.getBone(spin.bone()).orElse(null);
            // A missing bone is skipped, but its angle and speed have already been advanced.
            if (bone == null) {
                continue;
            }
            float radians = (float) Math.toRadians(state.angles[i]);
            switch (spin.axis()) {
                // Added to the initial snapshot rotation, so the bone keeps its modelled angle
                // plus the accumulated spin.
                case field_11048 -> bone.setRotX(bone.getInitialSnapshot().getRotX() + radians);
                case field_11052 -> bone.setRotY(bone.getInitialSnapshot().getRotY() + radians);
                case field_11051 -> bone.setRotZ(bone.getInitialSnapshot().getRotZ() + radians);
                default -> {
                }
            }
        }
    }

    private static final class State {
        private final double[] angles;
        private final double[] speeds;
        private double tick;

        private State(int spins, double tick) {
            this.angles = new double[spins];
            this.speeds = new double[spins];
            this.tick = tick;
        }
    }

    private record Spin(String bone, class_2350.class_2351 axis, double idle, double move, double run) {
        private double speed(boolean moving, boolean running) {
            // Running takes priority over moving, so running is used whenever it is true.
            return running ? run : moving ? move : idle;
        }
    }
}
