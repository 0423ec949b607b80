// Stand-in for Minecraft: net.minecraft.class_702.
package net.minecraft;

public class class_702 {
	/** The particles added and not yet removed. */
	public final java.util.List<class_703> particles = new java.util.ArrayList<>();
	/** addParticle */
	public void method_3058(class_703 particle) { particles.add(particle); }
}
