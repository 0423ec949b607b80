/*
 * Animated block entity whose single GeckoLib controller, "station", picks its animation from the
 * public visualPhase string each time its handler runs. "transfer" loops the transfer animation,
 * "ready" plays open_baby and holds its last frame, "refill" plays once, and any other value,
 * including the initial "idle", loops idle.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class GenesisBlockEntity extends class_2586 implements GeoBlockEntity {
    /**
     * One cache per entity, created from this instance, holds its animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public String visualPhase = "idle";

    public GenesisBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.GENESIS, pos, state);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches between animations without blending.
        controllers.add(new AnimationController(this, "station", 0, state -> {
            RawAnimation animation = RawAnimation.begin();
            // The switch is evaluated on every run of the handler, so assigning visualPhase
            // changes the animation on a later frame.
            animation = switch (this.visualPhase) {
                case "transfer" -> animation.thenLoop("animation.genesis.transfer");
                case "ready" -> animation.thenPlayAndHold("animation.genesis.open_baby");
                case "refill" -> animation.thenPlay("animation.genesis.refill");
                default -> animation.thenLoop("animation.genesis.idle");
            };

            return state.setAndContinue(animation);
        }));
    }
}
