// Stand-in for Fabric API: net.fabricmc.fabric.api.event.EventFactory.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.class_2960;

public final class EventFactory {
	private EventFactory() {
	}

	/** createArrayBacked(type, invokerFactory): the invoker is rebuilt from the listeners' array at each register. */
	public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
		return new ArrayBackedEvent<>(type, invokerFactory);
	}

	/** createArrayBacked(type, emptyInvoker, invokerFactory) */
	public static <T> Event<T> createArrayBacked(Class<T> type, T emptyInvoker, Function<T[], T> invokerFactory) {
		return createArrayBacked(type, listeners -> listeners.length == 0 ? emptyInvoker : listeners.length == 1 ? listeners[0] : invokerFactory.apply(listeners));
	}

	/** An event keeping its listeners by phase; phases run in their order (default first unless ordered otherwise). */
	static final class ArrayBackedEvent<T> extends Event<T> {
		private final Class<? super T> type;
		private final Function<T[], T> invokerFactory;
		private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
		private final List<class_2960[]> orderings = new ArrayList<>();

		ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
			this.type = type;
			this.invokerFactory = invokerFactory;
			phases.put(DEFAULT_PHASE, new ArrayList<>());
			rebuild();
		}

		@Override
		public void register(T listener) {
			register(DEFAULT_PHASE, listener);
		}

		@Override
		public synchronized void register(class_2960 phase, T listener) {
			if (phase == null || listener == null) throw new NullPointerException("Tried to register a null phase or listener");
			phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
			rebuild();
		}

		@Override
		public synchronized void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
			if (firstPhase.equals(secondPhase)) throw new IllegalArgumentException("Tried to add a phase that depends on itself.");
			phases.computeIfAbsent(firstPhase, p -> new ArrayList<>());
			phases.computeIfAbsent(secondPhase, p -> new ArrayList<>());
			orderings.add(new class_2960[]{firstPhase, secondPhase});
			rebuild();
		}

		/** The listeners, in phase order (stand-in helper). */
		public synchronized List<T> listeners() {
			List<class_2960> order = new ArrayList<>(phases.keySet());
			boolean moved = true;
			// Phases are ordered by repeated moves, and the loop stops after order.size() squared
			// plus one passes. With a cycle, such as A before B and B before A, whatever order the
			// last pass left stands, whereas Fabric API orders phases with a topological sort.
			for (int pass = 0; moved && pass < order.size() * order.size() + 1; pass++) {
				moved = false;
				for (class_2960[] o : orderings) {
					int a = order.indexOf(o[0]);
					int b = order.indexOf(o[1]);
					if (a > b) {
						order.remove(a);
						order.add(b, o[0]);
						moved = true;
					}
				}
			}
			List<T> all = new ArrayList<>();
			for (class_2960 phase : order) all.addAll(phases.get(phase));
			return all;
		}

		@SuppressWarnings("unchecked")
		private void rebuild() {
			List<T> all = listeners();
			T[] array = (T[]) Array.newInstance(type, all.size());
			invoker = invokerFactory.apply(all.toArray(array));
		}
	}
}
