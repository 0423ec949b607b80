// Stand-in for Minecraft: net.minecraft.class_2561 (Text).
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface class_2561 extends class_5348, Message {
	/** getContent */
	class_7417 method_10851();

	/** getSiblings */
	List<class_2561> method_10855();

	/** getStyle */
	class_2583 method_10866();

	/** getString: the resolved text of this and its siblings. */
	@Override
	default String getString() {
		return class_5348.super.getString();
	}

	/** visit(Visitor): the content, then each sibling. */
	@Override
	default <T> Optional<T> method_27657(class_5348.class_5245<T> visitor) {
		Optional<T> result = method_10851().method_27659(visitor);
		if (result.isPresent()) return result;
		for (class_2561 sibling : method_10855()) {
			result = sibling.method_27657(visitor);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	/** visit(StyledVisitor, Style): the content with this style over the given one, then each sibling. */
	@Override
	default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
		class_2583 own = method_10866().method_27702(style);
		Optional<T> result = method_10851().method_27660(visitor, own);
		if (result.isPresent()) return result;
		for (class_2561 sibling : method_10855()) {
			result = sibling.method_27658(visitor, own);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	/** copy */
	default class_5250 method_27661() {
		class_5250 copy = new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
		return copy;
	}

	/** copyContentOnly */
	default class_5250 method_27662() {
		return class_5250.method_43477(method_10851());
	}

	/** asOrderedText */
	default class_5481 method_30937() {
		return class_2477.method_10517().method_30934(this);
	}

	/** withoutStyle: the parts, each as a plain literal with its style. */
	default List<class_2561> method_36136() {
		List<class_2561> parts = new ArrayList<>();
		method_27658((style, text) -> {
			if (!text.isEmpty()) parts.add(method_43470(text).method_10862(style));
			return Optional.empty();
		}, class_2583.field_24360);
		return parts;
	}

	/** literal(String) */
	static class_5250 method_43470(String string) {
		return class_5250.method_43477(class_8828.method_54232(string));
	}

	/** of(String): a literal, null gives the empty text. */
	static class_2561 method_30163(String string) {
		return string == null ? method_43473() : method_43470(string);
	}

	/** translatable(String) */
	static class_5250 method_43471(String key) {
		return class_5250.method_43477(new class_2588(key, null, class_2588.field_39367));
	}

	/** translatable(String, Object...) */
	static class_5250 method_43469(String key, Object... args) {
		return class_5250.method_43477(new class_2588(key, null, args));
	}

	/** translatableWithFallback(String, String) */
	static class_5250 method_48321(String key, String fallback) {
		return class_5250.method_43477(new class_2588(key, fallback, class_2588.field_39367));
	}

	/** translatableWithFallback(String, String, Object...) */
	static class_5250 method_48322(String key, String fallback, Object... args) {
		return class_5250.method_43477(new class_2588(key, fallback, args));
	}

	/** empty() */
	static class_5250 method_43473() {
		return class_5250.method_43477(class_8828.field_46625);
	}
}
