// Stand-in for Minecraft: net.minecraft.class_269.
package net.minecraft;

public class class_269 {
}
