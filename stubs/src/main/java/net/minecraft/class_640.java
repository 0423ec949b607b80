// Stand-in for Minecraft: net.minecraft.class_640.
package net.minecraft;

public class class_640 {

	private final com.mojang.authlib.GameProfile profile;
	private class_8685 skinTextures;

	public class_640(com.mojang.authlib.GameProfile profile, boolean secureChatEnforced) {
		this.profile = profile;
		this.skinTextures = class_1068.method_4648(profile.getId());
	}

	/** getProfile */
	public com.mojang.authlib.GameProfile method_2966() {
		return profile;
	}

	/** getSkinTextures: the default skin until a host sets the loaded one. */
	public class_8685 method_52810() {
		return skinTextures;
	}

	public void setSkinTextures(class_8685 skinTextures) {
		this.skinTextures = skinTextures;
	}
}
