/*
 * Plays a crate's animations through one GeckoLib controller named "crate". registerControllers
 * builds an idle loop and a one-shot "open" trigger, both named from the block's CrateModel.
 * playOpenAnimation fires that trigger by the same controller and trigger ids. geoCache holds the
 * per-instance animation state that GeckoLib reads back through getAnimatableInstanceCache.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.block.AnimatedCrateBlock;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib block entity driving the model crates. The model/animation set comes from the block's
 * {@link #getModel()}; it plays a looping idle animation together with a triggerable one-shot "open".
 */
public class AnimatedCrateBlockEntity extends class_2586 implements GeoBlockEntity {

    /**
     * Used both to register the controller and to trigger it, so renaming it in one place only
     * makes triggerAnim target a controller that does not exist.
     */
    private static final String CONTROLLER = "crate";
    private static final String OPEN = "open";

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public AnimatedCrateBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.ANIMATED_CRATE, pos, state);
    }

    public AnimatedCrateBlock.CrateModel getModel() {
        // Casts the current state's block, so placing this entity on a block that is not an
        // AnimatedCrateBlock throws ClassCastException.
        return ((AnimatedCrateBlock) method_11010().method_26204()).getModel();
    }

    /** Plays the one-shot opening animation. */
    public void playOpenAnimation() {
        triggerAnim(CONTROLLER, OPEN);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        AnimatedCrateBlock.CrateModel crate = getModel();
        // For a model whose name() is "wood", this gives "animation.wood.idle" and
        // "animation.wood.open", which must match the animation file's keys exactly.
        String prefix = "animation." + crate.name() + ".";
        RawAnimation idle = RawAnimation.begin().thenLoop(prefix + "idle");
        // Transition length 0 means no blending, and the predicate always keeps the idle loop
        // going; "open" is registered on this same controller, so that is the one
        // playOpenAnimation has to name.
        controllers.add(
                new AnimationController<>(this, CONTROLLER, 0, state -> state.setAndContinue(idle))
                        .triggerableAnim(OPEN, RawAnimation.begin().thenPlay(prefix + "open"))
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

}
