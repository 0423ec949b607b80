// Stand-in for Minecraft: net.minecraft.class_1657.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
	private boolean creative;
	/** isCreative */
	public boolean method_7337() { return creative; }
	/** Sets the game mode to creative or not (the host's game mode). */
	public void setCreative(boolean creative) { this.creative = creative; }

	private final class_1656 abilities = new class_1656();
	private final class_1661 inventory = new class_1661(this);

	/** getInventory */
	public class_1661 method_31548() { return inventory; }
	/** getEquippedStack: a player's armor is its inventory's armor */
	@Override
	public class_1799 method_6118(class_1304 slot) {
		return isArmor(slot) ? inventory.field_7548.get(slot.method_5927()) : super.method_6118(slot);
	}
	/** equipStack */
	@Override
	public void method_5673(class_1304 slot, class_1799 stack) {
		if (isArmor(slot)) inventory.field_7548.set(slot.method_5927(), stack);
		else super.method_5673(slot, stack);
	}
	private static boolean isArmor(class_1304 slot) {
		return slot == class_1304.field_6166 || slot == class_1304.field_6172 || slot == class_1304.field_6174 || slot == class_1304.field_6169;
	}

	/** getAbilities */
	public class_1656 method_31549() { return abilities; }
	private boolean spectator;

	/** isSpectator */
	public boolean method_7325() { return spectator; }
	public void setSpectator(boolean spectator) { this.spectator = spectator; }
	/** The messages sent to this player (chat, or the action bar when overlay), in order. */
	public final java.util.List<class_2561> messages = new java.util.ArrayList<>();

	/** sendMessage(text, overlay) */
	public void method_7353(class_2561 message, boolean overlay) { messages.add(message); }
	private int permissionLevel;
	/** hasPermissionLevel */
	public boolean method_5687(int level) { return permissionLevel >= level; }
	/** Sets the operator level (the server's op list). */
	public void setPermissionLevel(int level) { this.permissionLevel = level; }
	/** The statistics counted for this player. */
	public final java.util.Map<class_3445<?>, Integer> stats = new java.util.HashMap<>();
	/** incrementStat */
	public void method_7259(class_3445<?> stat) { stats.merge(stat, 1, Integer::sum); }
	/** A sound played to this player only. */
	public record PlayedSound(class_3414 sound, class_3419 category, float volume, float pitch) { }
	/** The sounds played to this player, in order. */
	public final java.util.List<PlayedSound> soundsPlayed = new java.util.ArrayList<>();
	/** playSoundToPlayer */
	public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) { soundsPlayed.add(new PlayedSound(sound, category, volume, pitch)); }
	/** the block interaction range attribute (4.5 by default) */
	private double blockInteractionRange = 4.5;
	/** getBlockInteractionRange */
	public double method_55754() { return blockInteractionRange; }
	public void setBlockInteractionRange(double blockInteractionRange) { this.blockInteractionRange = blockInteractionRange; }
	/** getScoreboard: the world's */
	public class_269 method_7327() { return method_37908() == null ? new class_269() : method_37908().method_8428(); }
	private com.mojang.authlib.GameProfile gameProfile = new com.mojang.authlib.GameProfile(method_5667(), "Player");
	/** getGameProfile */
	public com.mojang.authlib.GameProfile method_7334() { return gameProfile; }
	public void setGameProfile(com.mojang.authlib.GameProfile gameProfile) { this.gameProfile = gameProfile; }
}
