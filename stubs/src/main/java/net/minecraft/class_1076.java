// Stand-in for Minecraft: net.minecraft.class_1076 (LanguageManager).
package net.minecraft;

public class class_1076 {
	private String language = "en_us";

	/** getLanguage: the selected language code. */
	public String method_4669() {
		return language;
	}

	/** setLanguage */
	public void method_4667(String language) {
		this.language = language;
	}
}
