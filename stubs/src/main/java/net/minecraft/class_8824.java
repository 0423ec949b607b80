// Stand-in for Minecraft: net.minecraft.class_8824 (TextCodecs).
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_8824 {
	/**
	 * REGISTRY_PACKET_CODEC: a text as NBT, as the game sends it: a compound with "text" or
	 * "translate" (+ "fallback", "with"), the style keys and "extra" for the siblings.
	 */
	public static final class_9139<ByteBuf, class_2561> field_49668 = new class_9139<>() {
		public class_2561 decode(ByteBuf buf) {
			class_2487 nbt = (buf instanceof class_2540 packet ? packet : new class_2540(buf)).method_10798();
			return nbt == null ? class_2561.method_43473() : fromNbt(nbt);
		}

		public void encode(ByteBuf buf, class_2561 text) {
			(buf instanceof class_2540 packet ? packet : new class_2540(buf)).method_10794(toNbt(text));
		}
	};

	private static class_2487 toNbt(class_2561 text) {
		class_2487 nbt = new class_2487();
		class_7417 content = text.method_10851();
		if (content instanceof class_2588 translatable) {
			nbt.method_10582("translate", translatable.method_11022());
			if (translatable.method_48323() != null) nbt.method_10582("fallback", translatable.method_48323());
			Object[] args = translatable.method_11023();
			if (args.length > 0) {
				class_2499 with = new class_2499();
				// Each argument becomes a text here, while the game keeps string, number and
				// boolean arguments as primitives.
				for (Object arg : args) with.add(toNbt(arg instanceof class_2561 t ? t : class_2561.method_43470(String.valueOf(arg))));
				nbt.method_10566("with", with);
			}
		} else if (content instanceof class_8828 plain) {
			nbt.method_10582("text", plain.comp_737());
		} else {
			// Any other content is stored as a plain "text" string, so it comes back as a literal,
			// where the game keeps each content type under its own keys.
			nbt.method_10582("text", text.method_27662().getString());
		}
		// Only these style keys are written; the game's codec also writes hover events.
		class_2583 style = text.method_10866();
		if (style.method_10973() != null) nbt.method_10582("color", style.method_10973().method_27721());
		if (style.method_10984()) nbt.method_10556("bold", true);
		if (style.method_10966()) nbt.method_10556("italic", true);
		if (style.method_10986()) nbt.method_10556("underlined", true);
		if (style.method_10965()) nbt.method_10556("strikethrough", true);
		if (style.method_10987()) nbt.method_10556("obfuscated", true);
		if (style.method_10955() != null) nbt.method_10582("insertion", style.method_10955());
		if (!style.method_27708().equals(class_2583.field_24359)) nbt.method_10582("font", style.method_27708().toString());
		if (style.method_10970() != null) {
			class_2487 click = new class_2487();
			// The enum constant name is written here, where the game writes the lowercase action
			// name.
			click.method_10582("action", style.method_10970().method_10845().name());
			click.method_10582("value", style.method_10970().method_10844());
			nbt.method_10566("clickEvent", click);
		}
		if (!text.method_10855().isEmpty()) {
			class_2499 extra = new class_2499();
			for (class_2561 sibling : text.method_10855()) extra.add(toNbt(sibling));
			nbt.method_10566("extra", extra);
		}
		return nbt;
	}

	private static class_5250 fromNbt(class_2487 nbt) {
		class_5250 text;
		if (nbt.method_10545("translate")) {
			class_2499 with = nbt.method_10554("with", class_2520.field_33260);
			Object[] args = new Object[with.size()];
			for (int i = 0; i < args.length; i++) args[i] = fromNbt(with.method_10602(i));
			String fallback = nbt.method_10545("fallback") ? nbt.method_10558("fallback") : null;
			text = class_5250.method_43477(new class_2588(nbt.method_10558("translate"), fallback, args.length == 0 ? class_2588.field_39367 : args));
		} else {
			text = class_2561.method_43470(nbt.method_10558("text"));
		}
		class_2583 style = class_2583.field_24360;
		if (nbt.method_10545("color")) style = style.method_27703(class_5251.method_27719(nbt.method_10558("color")));
		if (nbt.method_10577("bold")) style = style.method_10982(true);
		if (nbt.method_10577("italic")) style = style.method_10978(true);
		if (nbt.method_10577("underlined")) style = style.method_30938(true);
		if (nbt.method_10577("strikethrough")) style = style.method_36140(true);
		if (nbt.method_10577("obfuscated")) style = style.method_36141(true);
		if (nbt.method_10545("insertion")) style = style.method_10975(nbt.method_10558("insertion"));
		if (nbt.method_10545("font")) style = style.method_27704(class_2960.method_60654(nbt.method_10558("font")));
		if (nbt.method_10573("clickEvent", class_2520.field_33260)) {
			class_2487 click = nbt.method_10562("clickEvent");
			style = style.method_10958(new class_2558(class_2558.class_2559.valueOf(click.method_10558("action")), click.method_10558("value")));
		}
		text.method_10862(style);
		class_2499 extra = nbt.method_10554("extra", class_2520.field_33260);
		for (int i = 0; i < extra.size(); i++) text.method_10852(fromNbt(extra.method_10602(i)));
		return text;
	}
}
