// Stand-in for Minecraft: net.minecraft.class_2689 (StateManager): every state of an owner, one per combination of property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class class_2689<O, S extends class_2688<O, S>> {
	private final O owner;
	private final Map<String, class_2769<?>> properties;
	private final List<S> states;

	protected class_2689(O owner, class_2691<O, S> factory, Map<String, class_2769<?>> properties) {
		this.owner = owner;
		this.properties = properties;
		List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
		combinations.add(new LinkedHashMap<>());
		for (class_2769<?> property : properties.values()) {
			List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
			for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
				for (Comparable<?> value : property.method_11898()) {
					Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(combination);
					extended.put(property, value);
					next.add(extended);
				}
			}
			combinations = next;
		}
		Map<Map<class_2769<?>, Comparable<?>>, S> table = new HashMap<>();
		List<S> created = new ArrayList<>();
		for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
			S state = factory.create(owner, combination);
			state.table = table;
			table.put(combination, state);
			created.add(state);
		}
		this.states = List.copyOf(created);
	}

	/** getStates */
	public List<S> method_11662() { return states; }

	/** getDefaultState: the first state, each property at its first value */
	public S method_11664() { return states.get(0); }

	/** getOwner */
	public O method_11660() { return owner; }

	/** getProperties */
	public Collection<class_2769<?>> method_11659() { return properties.values(); }

	/** getProperty */
	public class_2769<?> method_11663(String name) { return properties.get(name); }

	/** Factory: makes a state of an owner from its property values */
	@FunctionalInterface
	public interface class_2691<O, S> {
		S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
	}

	/** Builder: collects the properties of an owner */
	public static class class_2690<O, S extends class_2688<O, S>> {
		private final O owner;
		private final Map<String, class_2769<?>> properties = new TreeMap<>();

		public class_2690(O owner) { this.owner = owner; }

		/** add */
		public class_2690<O, S> method_11667(class_2769<?>... added) {
			// This stub rejects only duplicate names, while Minecraft also rejects names outside
			// lowercase letters, digits and underscores, and properties with fewer than two
			// values.
			for (class_2769<?> property : added) {
				if (properties.containsKey(property.method_11899())) throw new IllegalArgumentException(owner + " has duplicate property: " + property.method_11899());
				properties.put(property.method_11899(), property);
			}
			return this;
		}

		/** build */
		public class_2689<O, S> method_11668(class_2691<O, S> factory) {
			// This takes only the factory, while Minecraft's build also takes a function that
			// gives the owner's default state.
			return new class_2689<>(owner, factory, new LinkedHashMap<>(properties));
		}
	}
}
