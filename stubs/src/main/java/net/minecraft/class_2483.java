// Stand-in for Minecraft: net.minecraft.class_2483 (AbstractNbtList).
package net.minecraft;

import java.util.AbstractList;

public abstract class class_2483<T extends class_2520> extends AbstractList<T> implements class_2520 {
	/** getHeldType */
	public abstract byte method_10601();
}
