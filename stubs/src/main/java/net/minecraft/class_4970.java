// Stand-in for Minecraft: net.minecraft.class_4970.
package net.minecraft;

public abstract class class_4970 {
	/** OffsetType */
	public enum class_2250 {
		/** NONE */
		field_10656,
		/** XZ */
		field_10657,
		/** XYZ */
		field_10655
	}
	/** AbstractBlockState */
	public static abstract class class_4971 extends class_2688<class_2248, class_2680> {
		protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> entries) { super(block, entries); }
		/** getBlock */
		public class_2248 method_26204() { return field_24739; }
		/** isOf */
		public boolean method_27852(class_2248 block) { return field_24739 == block; }
		/** isAir */
		public boolean method_26215() { return field_24739.field_23155.air; }
		/** hasBlockEntity */
		public boolean method_31709() { return field_24739 instanceof class_2343; }
		/** canReplace */
		public boolean method_26166(class_1750 context) { return field_24739.method_9616(asBlockState(), context); }
		/** getOutlineShape(world, pos) */
		public class_265 method_26218(class_1922 world, class_2338 pos) { return field_24739.method_9530(asBlockState(), world, pos, class_3726.method_16194()); }
		/** getOutlineShape(world, pos, context) */
		public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) { return field_24739.method_9530(asBlockState(), world, pos, context); }
		/** getCollisionShape(world, pos) */
		public class_265 method_26220(class_1922 world, class_2338 pos) { return field_24739.method_9549(asBlockState(), world, pos, class_3726.method_16194()); }
		/** getCollisionShape(world, pos, context) */
		public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 context) { return field_24739.method_9549(asBlockState(), world, pos, context); }
		/** getRenderType */
		public class_2464 method_26217() { return field_24739.method_9604(asBlockState()); }
		/** canPlaceAt */
		public boolean method_26184(class_4538 world, class_2338 pos) { return field_24739.method_9558(asBlockState(), world, pos); }
		/** getFluidState */
		public class_3610 method_26227() { return field_24739.method_9545(asBlockState()); }
		/** getMapColor */
		public class_3620 method_26205(class_1922 world, class_2338 pos) { return field_24739.field_23155.mapColor; }
		/** isIn(tag) */
		public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(field_24739); }
		/** rotate */
		public class_2680 method_26186(class_2470 rotation) { return field_24739.method_9598(asBlockState(), rotation); }
		/** mirror */
		public class_2680 method_26185(class_2415 mirror) { return field_24739.method_9569(asBlockState(), mirror); }
		/** isSideSolidFullSquare: the collision shape covers that whole face */
		public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
			// Only a single collision box spanning the whole face counts here, unlike Minecraft,
			// which joins the boxes first, so a face covered only by several boxes together is
			// solid there but not here.
			class_2350.class_2351 axis = direction.method_10166();
			boolean positive = direction.method_10148() + direction.method_10164() + direction.method_10165() > 0;
			for (class_238 box : method_26220(world, pos).method_1090()) {
				double min = axis == class_2350.class_2351.field_11048 ? box.field_1323 : axis == class_2350.class_2351.field_11052 ? box.field_1322 : box.field_1321;
				double max = axis == class_2350.class_2351.field_11048 ? box.field_1320 : axis == class_2350.class_2351.field_11052 ? box.field_1325 : box.field_1324;
				if (positive ? max < 1.0 : min > 0.0) continue;
				boolean spansX = axis == class_2350.class_2351.field_11048 || box.field_1323 <= 0.0 && box.field_1320 >= 1.0;
				boolean spansY = axis == class_2350.class_2351.field_11052 || box.field_1322 <= 0.0 && box.field_1325 >= 1.0;
				boolean spansZ = axis == class_2350.class_2351.field_11051 || box.field_1321 <= 0.0 && box.field_1324 >= 1.0;
				if (spansX && spansY && spansZ) return true;
			}
			return false;
		}
		/** asBlockState */
		protected abstract class_2680 asBlockState();
		/** getModelOffset: the random XZ shift of offset blocks (none for the stand-in's blocks, which keep their place) */
		public class_243 method_26226(class_1922 world, class_2338 pos) { return class_243.field_1353; }
	}
	public static class class_2251 {
		private class_3620 mapColor = class_3620.field_16008;
		private class_2498 soundGroup = class_2498.field_11544;
		private float hardness;
		private float resistance;
		private boolean dropsNothing;
		private boolean collidable = true;
		private boolean opaque = true;
		private class_3619 pistonBehavior = class_3619.field_15974;
		private java.util.function.ToIntFunction<class_2680> luminance = state -> 0;
		private class_4973 emissiveLighting = (state, world, pos) -> false;
		private class_2250 offsetType = class_2250.field_10656;
		private boolean replaceable;
		private boolean air;
		/** replaceable */
		public class_2251 method_51371() { this.replaceable = true; return this; }
		/** air */
		public class_2251 method_26250() { this.air = true; return this; }
		/** create */
		public static class_2251 method_9637() { return new class_2251(); }
		/** copy: a new settings object with every value of the block's settings */
		public static class_2251 method_9630(class_4970 block) {
			class_2251 from = block.field_23155, copy = new class_2251();
			copy.mapColor = from.mapColor; copy.soundGroup = from.soundGroup; copy.hardness = from.hardness; copy.resistance = from.resistance;
			copy.dropsNothing = from.dropsNothing; copy.collidable = from.collidable; copy.opaque = from.opaque; copy.pistonBehavior = from.pistonBehavior;
			copy.luminance = from.luminance; copy.emissiveLighting = from.emissiveLighting; copy.offsetType = from.offsetType;
			copy.replaceable = from.replaceable; copy.air = from.air; copy.allowsSpawning = from.allowsSpawning; copy.solidBlock = from.solidBlock;
			copy.suffocates = from.suffocates; copy.blockVision = from.blockVision; copy.blockBreakParticles = from.blockBreakParticles;
			return copy;
		}
		/**
		 * These four predicates stay null unless set, unlike Minecraft, whose defaults test the
		 * block's shape, and for spawning also its top face and light level.
		 */
		private class_4972<class_1299<?>> allowsSpawning;
		private class_4973 solidBlock;
		private class_4973 suffocates;
		private class_4973 blockVision;
		private boolean blockBreakParticles = true;
		/** strength(hardness and resistance) */
		public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
		/** allowsSpawning */
		public class_2251 method_26235(class_4972<class_1299<?>> predicate) { this.allowsSpawning = predicate; return this; }
		/** solidBlock */
		public class_2251 method_26236(class_4973 predicate) { this.solidBlock = predicate; return this; }
		/** suffocates */
		public class_2251 method_26243(class_4973 predicate) { this.suffocates = predicate; return this; }
		/** blockVision */
		public class_2251 method_26245(class_4973 predicate) { this.blockVision = predicate; return this; }
		/** noBlockBreakParticles */
		public class_2251 method_45477() { this.blockBreakParticles = false; return this; }
		/** mapColor */
		public class_2251 method_31710(class_3620 color) { this.mapColor = color; return this; }
		/** sounds */
		public class_2251 method_9626(class_2498 soundGroup) { this.soundGroup = soundGroup; return this; }
		/** strength */
		public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
		/** dropsNothing */
		public class_2251 method_42327() { this.dropsNothing = true; return this; }
		/** pistonBehavior */
		public class_2251 method_50012(class_3619 pistonBehavior) { this.pistonBehavior = pistonBehavior; return this; }
		/** luminance */
		public class_2251 method_9631(java.util.function.ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
		/** emissiveLighting */
		public class_2251 method_26249(class_4973 predicate) { this.emissiveLighting = predicate; return this; }
		/** noCollision */
		public class_2251 method_9634() { this.collidable = false; this.opaque = false; return this; }
		/** nonOpaque */
		public class_2251 method_22488() { this.opaque = false; return this; }
		/** offset */
		public class_2251 method_49229(class_2250 offsetType) { this.offsetType = offsetType; return this; }
		/** breakInstantly */
		public class_2251 method_9618() { return method_9629(0.0F, 0.0F); }
		/** noBlockBreakParticles? (sets no particles when broken) */
		public class_2251 method_9624() { return this; }
		public class_2498 soundGroup() { return soundGroup; }
		public int luminance(class_2680 state) { return luminance.applyAsInt(state); }
	}
	protected final class_2251 field_23155;
	public class_4970(class_2251 settings) { this.field_23155 = settings; }
	/** getCodec */
	protected abstract com.mojang.serialization.MapCodec<? extends class_2248> method_53969();
	/** getOutlineShape */
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1077(); }
	/** getCollisionShape: the outline when the block collides, else empty */
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return field_23155.collidable ? state.method_26172(world, pos, context) : class_259.method_1073(); }
	/** getCullingShape */
	protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) { return state.method_26218(world, pos); }
	/** canPathfindThrough: a block without collision can be walked, swum or flown through */
	protected boolean method_9516(class_2680 state, class_10 type) { return !field_23155.collidable; }
	/** getRenderType */
	protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }
	/** canPlaceAt */
	protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }
	/** canReplace: a replaceable block, unless the stack placed is this block's own item */
	protected boolean method_9616(class_2680 state, class_1750 context) { return field_23155.replaceable && (context.method_8041().method_7960() || context.method_8041().method_7909() != ((class_2248) this).method_8389()); }
	/** onStateReplaced: a block entity goes when its block does */
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) { if (state.method_31709() && !state.method_27852(newState.method_26204())) world.method_8544(pos); }
	/** getStateForNeighborUpdate */
	protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) { return state; }
	/** rotate */
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; }
	/** mirror */
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; }
	/** getDroppedStacks: the stand-in has no loot tables, so nothing drops */
	protected java.util.List<class_1799> method_9560(class_2680 state, class_8567.class_8568 builder) { return java.util.List.of(); }
	/** TypedContextPredicate */
	@FunctionalInterface public interface class_4972<A> { boolean test(class_2680 state, class_1922 world, class_2338 pos, A type); }
	/** ContextPredicate */
	@FunctionalInterface public interface class_4973 { boolean test(class_2680 state, class_1922 world, class_2338 pos); }
	/** getFluidState: a plain block holds no fluid */
	protected class_3610 method_9545(class_2680 state) { return class_3612.field_15906.method_15785(); }
}
