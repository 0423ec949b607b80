/*
 * Turns the item form of an AnimatedCrateBlock into a GeckoLib animatable that loops one idle
 * animation, chosen from the block's crate model and drawn with the default render provider.
 */
package fr.ralrovio.mod.common.item;

import fr.ralrovio.mod.common.block.AnimatedCrateBlock;

import net.minecraft.class_1747;
import net.minecraft.class_1792;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AnimatedCrateItem extends class_1747 implements GeoItem {
    /**
     * Created at field initialization with this item as owner, giving one cache per item instance,
     * which getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public AnimatedCrateItem (AnimatedCrateBlock block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    public AnimatedCrateBlock.CrateModel getModel () {
        // Depends on method_7711 returning an AnimatedCrateBlock, because the result is cast
        // without a check.
        return ((AnimatedCrateBlock) this.method_7711()).getModel();
    }

    @Override
    public void registerControllers (AnimatableManager.ControllerRegistrar controllers) {
        // The animation id comes from the model's name(): a model named "gold" needs an animation
        // called "animation.gold.idle".
        RawAnimation idle = RawAnimation.begin().thenLoop("animation." + this.getModel().name() + ".idle");

        controllers.add(new AnimationController<>(this, "crate", 0,
                state -> state.setAndContinue(idle)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public Object getRenderProvider() {
        return GeoRenderProvider.DEFAULT;
    }
}
