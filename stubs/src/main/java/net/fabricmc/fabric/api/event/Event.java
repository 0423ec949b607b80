// Stand-in for Fabric API: net.fabricmc.fabric.api.event.Event.
package net.fabricmc.fabric.api.event;

import net.minecraft.class_2960;

public abstract class Event<T> {
	/** The phase listeners go in when none is given. */
	public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

	/** The invoker: calls every listener (built by the event's combining function). */
	protected volatile T invoker;

	/** invoker: the object that calls all the listeners. */
	public final T invoker() {
		return invoker;
	}

	/** register(listener): in the default phase. */
	public abstract void register(T listener);

	/** register(phase, listener) */
	public void register(class_2960 phase, T listener) {
		register(listener);
	}

	/** addPhaseOrdering(first, second): listeners of the first phase run before those of the second. */
	public void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
	}
}
