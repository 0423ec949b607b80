// Stand-in for Minecraft: net.minecraft.class_2558.
package net.minecraft;

public class class_2558 {
	private final class_2559 action;
	private final String value;

	public class_2558(class_2559 action, String value) {
		this.action = action;
		this.value = value;
	}

	/** getAction */
	public class_2559 method_10845() {
		return action;
	}

	/** getValue */
	public String method_10844() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2558 e && e.action == action && java.util.Objects.equals(e.value, value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(action, value);
	}

	@Override
	public String toString() {
		return "ClickEvent{action=" + action + ", value='" + value + "'}";
	}

	/** Action */
	public enum class_2559 {
		/** OPEN_URL */
		field_11749,
		/** OPEN_FILE */
		field_11746,
		/** RUN_COMMAND */
		field_11750,
		/** SUGGEST_COMMAND */
		field_11745,
		/** CHANGE_PAGE */
		field_11748,
		/** COPY_TO_CLIPBOARD */
		field_21462
	}
}
