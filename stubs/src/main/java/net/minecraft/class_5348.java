// Stand-in for Minecraft: net.minecraft.class_5348.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * TERMINATE_VISIT here holds Boolean.TRUE as an Optional<Object>, where Minecraft's holds
 * Unit.INSTANCE as an Optional<Unit>.
 */
public interface class_5348 {
	/** TERMINATE_VISIT */
	Optional<Object> field_25309 = Optional.of(Boolean.TRUE);
	/** EMPTY */
	class_5348 field_25310 = new class_5348() {
		public <T> Optional<T> method_27657(class_5245<T> visitor) {
			return Optional.empty();
		}

		public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
			return Optional.empty();
		}
	};

	/** visit(Visitor) */
	<T> Optional<T> method_27657(class_5245<T> visitor);

	/** visit(StyledVisitor, Style) */
	<T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

	/** getString: the plain text, all parts joined. */
	default String getString() {
		StringBuilder builder = new StringBuilder();
		method_27657(part -> {
			builder.append(part);
			return Optional.empty();
		});
		return builder.toString();
	}

	/** plain(String) */
	static class_5348 method_29430(String value) {
		return new class_5348() {
			public <T> Optional<T> method_27657(class_5245<T> visitor) {
				return visitor.accept(value);
			}

			public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
				return visitor.accept(style, value);
			}

			@Override
			public String toString() {
				return value;
			}
		};
	}

	/** styled(String, Style) */
	static class_5348 method_29431(String value, class_2583 ownStyle) {
		return new class_5348() {
			public <T> Optional<T> method_27657(class_5245<T> visitor) {
				return visitor.accept(value);
			}

			public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
				return visitor.accept(ownStyle.method_27702(style), value);
			}
		};
	}

	/** concat(StringVisitable...) */
	static class_5348 method_29433(class_5348... parts) {
		return method_29432(List.of(parts));
	}

	/** concat(List) */
	static class_5348 method_29432(List<? extends class_5348> parts) {
		List<class_5348> copy = new ArrayList<>(parts);
		return new class_5348() {
			public <T> Optional<T> method_27657(class_5245<T> visitor) {
				for (class_5348 part : copy) {
					Optional<T> result = part.method_27657(visitor);
					if (result.isPresent()) return result;
				}
				return Optional.empty();
			}

			public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
				for (class_5348 part : copy) {
					Optional<T> result = part.method_27658(visitor, style);
					if (result.isPresent()) return result;
				}
				return Optional.empty();
			}
		};
	}

	/** Visitor */
	@FunctionalInterface
	interface class_5245<T> {
		Optional<T> accept(String asString);
	}

	/** StyledVisitor */
	@FunctionalInterface
	interface class_5246<T> {
		Optional<T> accept(class_2583 style, String asString);
	}
}
