// Stand-in for Minecraft: net.minecraft.class_1092 (BakedModelManager; Fabric adds FabricBakedModelManager to it).
package net.minecraft;

public class class_1092 {
}
