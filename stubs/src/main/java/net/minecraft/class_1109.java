// Stand-in for Minecraft: net.minecraft.class_1109.
package net.minecraft;

/** PositionedSoundInstance */
public class class_1109 extends class_1102 {
	public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random) { super(sound, category, random); this.field_5442 = volume; this.field_5441 = pitch; }
	/** master */
	public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { class_1109 instance = new class_1109(sound, class_3419.field_15250, volume, pitch, class_1113.method_43221()); instance.field_18936 = true; instance.field_5440 = class_1113.class_1114.field_5478; return instance; }
}
