/*
 * Provides the block entity that sits at an altar's base, built with the ARCEUS_ALTAR type. It
 * hands GeckoLib a cache of animation state for each instance but registers no animation
 * controllers.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ArceusAltarBlockEntity extends class_2586 implements GeoBlockEntity {

	/**
	 * Created once per block entity and bound to this instance.
	 */
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	public ArceusAltarBlockEntity(class_2338 pos, class_2680 state) {
		super(RalrovioBlockEntities.ARCEUS_ALTAR, pos, state);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return geoCache;
	}
}
