// Stand-in for Minecraft: net.minecraft.class_355 (PlayerListHud).
package net.minecraft;

public class class_355 {
}
