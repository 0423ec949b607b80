// Stand-in for Minecraft: net.minecraft.class_3445 (Stat): a statistic of a type for one value.
package net.minecraft;

public class class_3445<T> {
	private final class_3448<T> type;
	private final T value;

	protected class_3445(class_3448<T> type, T value) {
		this.type = type;
		this.value = value;
	}

	/** getType */
	public class_3448<T> method_14949() { return type; }

	/** getValue */
	public T method_14951() { return value; }

	@Override
	public String toString() { return type + ":" + value; }
}
