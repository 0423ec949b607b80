// Stand-in for Minecraft: net.minecraft.class_9064.
package net.minecraft;

/** EntityAttachmentType */
public enum class_9064 {
	/** NAME_TAG */
	field_47745
}
