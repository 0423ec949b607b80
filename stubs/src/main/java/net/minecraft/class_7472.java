// Stand-in for Minecraft: net.minecraft.class_7472.
package net.minecraft;

/** CommandExecutionC2SPacket: a command typed without its slash. */
public record class_7472(String comp_808) implements class_2596<Object> {
}
