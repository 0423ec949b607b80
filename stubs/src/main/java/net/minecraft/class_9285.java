// Stand-in for Minecraft: net.minecraft.class_9285 (AttributeModifiersComponent): the attack damage and speed a weapon adds.
package net.minecraft;

public record class_9285(double attackDamage, double attackSpeed, boolean comp_2394) {
}
