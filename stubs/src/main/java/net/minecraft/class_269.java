// Stand-in for Minecraft: net.minecraft.class_269.
package net.minecraft;

/** Scoreboard: the objectives shown in each display slot, and each objective's scores */
public class class_269 {
	private final java.util.Map<class_8646, class_266> slots = new java.util.EnumMap<>(class_8646.class);
	private final java.util.Map<class_266, java.util.List<class_9011>> scores = new java.util.HashMap<>();

	/** getObjectiveForSlot */
	public class_266 method_1189(class_8646 slot) { return slots.get(slot); }
	/** setObjectiveSlot */
	public void method_1158(class_8646 slot, class_266 objective) { slots.put(slot, objective); }
	/** getScoreboardEntries */
	public java.util.Collection<class_9011> method_1184(class_266 objective) { return scores.getOrDefault(objective, java.util.List.of()); }
	/** Adds a score line to the objective. */
	public void addScore(class_266 objective, class_9011 entry) { scores.computeIfAbsent(objective, o -> new java.util.ArrayList<>()).add(entry); }
}
