/*
 * Defines one registered material, LEGENDARY, built by register from a map of four per-slot
 * defense values, and uses the mod identifier both as its registry key and as its only layer id.
 * initialize is empty; calling it makes the JVM load the class, which creates and registers the
 * static field.
 */
package fr.ralrovio.mod.common;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class RalrovioArmorMaterials {
	public static final class_6880<class_1741> LEGENDARY = register("legendary", Map.of(class_1738.class_8051.field_41934, 3, class_1738.class_8051.field_41935, 8, class_1738.class_8051.field_41936, 6, class_1738.class_8051.field_41937, 3));

	//Private constructor to prevent instance creation
	private RalrovioArmorMaterials() {
	}

	/**
	 * The repair ingredient is passed as a supplier lambda rather than as a ready value, and the
	 * layer list holds the same identifier as the registry entry.
	 */
	private static class_6880<class_1741> register(String id, Map<class_1738.class_8051, Integer> defense) {
		return class_2378.method_47985(class_7923.field_48976, RalrovioCommon.getIdentifier(id), new class_1741(defense, 18, class_3417.field_21866, () -> class_1856.method_8091(class_1802.field_22020), List.of(new class_1741.class_9196(RalrovioCommon.getIdentifier(id))), 3, 0.1F));
	}

	//Empty method just to load the content from the class files
	public static void initialize() {
	}
}
