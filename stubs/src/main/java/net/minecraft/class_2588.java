// Stand-in for Minecraft: net.minecraft.class_2588.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2588 implements class_7417 {
	/** EMPTY_ARGUMENTS */
	public static final Object[] field_39367 = new Object[0];
	private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

	private final String key;
	private final String fallback;
	private final Object[] args;

	public class_2588(String key, String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	/** getKey */
	public String method_11022() {
		return key;
	}

	/** getFallback */
	public String method_48323() {
		return fallback;
	}

	/** getArgs */
	public Object[] method_11023() {
		return args;
	}

	/** The parts of the translated pattern (looked up in the current Language), with the arguments put in. */
	private List<class_5348> parts() {
		// This parses the pattern again on every visit, while Minecraft caches the parts and
		// parses them again only when the language changes.
		class_2477 language = class_2477.method_10517();
		String pattern = fallback != null ? language.method_4679(key, fallback) : language.method_48307(key);
		List<class_5348> parts = new ArrayList<>();
		Matcher m = ARG_FORMAT.matcher(pattern);
		int last = 0;
		int implicit = 0;
		while (m.find()) {
			if (m.start() > last) parts.add(class_5348.method_29430(pattern.substring(last, m.start())));
			String type = m.group(2);
			if ("%".equals(type)) {
				parts.add(class_5348.method_29430("%"));
			} else if ("s".equals(type)) {
				int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : implicit++;
				if (index < 0 || index >= args.length) {
					// as the game: an argument missing leaves the pattern as it is
					return List.of(class_5348.method_29430(pattern));
				}
				Object arg = args[index];
				parts.add(arg instanceof class_2561 text ? text : class_5348.method_29430(String.valueOf(arg)));
			} else {
				// A specifier other than %% or %s, such as %d or a lone trailing %, stays here as
				// literal text, while Minecraft shows the whole pattern as plain text.
				parts.add(class_5348.method_29430(m.group()));
			}
			last = m.end();
		}
		if (last < pattern.length()) parts.add(class_5348.method_29430(pattern.substring(last)));
		return parts;
	}

	public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
		for (class_5348 part : parts()) {
			Optional<T> result = part.method_27657(visitor);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
		for (class_5348 part : parts()) {
			Optional<T> result = part.method_27658(visitor, style);
			if (result.isPresent()) return result;
		}
		return Optional.empty();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2588 t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fallback, Arrays.hashCode(args));
	}

	@Override
	public String toString() {
		return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
	}
}
