/*
 * Turns a plain item into a GeckoLib animatable that loops a single idle animation, named from the
 * model name given at construction and drawn with the default render provider.
 */
package fr.ralrovio.mod.common.item;

import net.minecraft.class_1792;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AnimatedCrateKeyItem extends class_1792 implements GeoItem {
    private final String modelName;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public AnimatedCrateKeyItem (String modelName, class_1792.class_1793 settings) {
        super(settings);
        this.modelName = modelName;
    }

    public String getModelName () {
        return this.modelName;
    }

    @Override
    public void registerControllers (AnimatableManager.ControllerRegistrar controllers) {
        // For a modelName of "gold" this loops "animation.gold.idle". The naming scheme matches
        // AnimatedCrateItem, but the controller is registered as "key" instead of "crate".
        RawAnimation idle = RawAnimation.begin().thenLoop("animation." + this.modelName + ".idle");

        // The transition length is 0 and the handler always returns the idle loop, so the
        // controller never switches to another animation.
        controllers.add(new AnimationController<>(this, "key", 0,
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
