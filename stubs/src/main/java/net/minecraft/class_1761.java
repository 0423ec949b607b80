// Stand-in for Minecraft: net.minecraft.class_1761.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
	private final class_2561 displayName;
	private final Supplier<class_1799> iconSupplier;
	private final class_8128 entryCollector;
	private final List<class_1799> displayStacks = new ArrayList<>();

	protected class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_8128 entryCollector) {
		this.displayName = displayName;
		this.iconSupplier = iconSupplier;
		this.entryCollector = entryCollector;
	}

	/** getDisplayName */
	public class_2561 method_7737() {
		return displayName;
	}

	/** getIcon */
	public class_1799 method_7747() {
		// Unlike Minecraft, which keeps the first icon it builds, this calls the supplier on every
		// request.
		return iconSupplier.get();
	}

	/** getDisplayStacks: filled by updateEntries */
	public Collection<class_1799> method_47313() {
		return displayStacks;
	}

	/** updateEntries: the group's own entries, then Fabric's modifyEntriesEvent for its key. */
	public void method_47306() {
		displayStacks.clear();
		class_7704 entries = stack -> displayStacks.add(stack);
		// The collector gets a null display context, where Minecraft passes the real one.
		if (entryCollector != null) entryCollector.accept(null, entries);
		class_7923.field_44687.method_29113(this).ifPresent(key ->
				net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(new net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries(entries)));
	}

	/** Entries */
	@FunctionalInterface
	public interface class_7704 {
		/** add(stack) */
		void method_45420(class_1799 stack);

		/** add(item) */
		default void method_45421(class_1935 item) {
			method_45420(new class_1799(item));
		}
	}

	/** EntryCollector */
	@FunctionalInterface
	public interface class_8128 {
		void accept(Object displayContext, class_7704 entries);
	}

	/** Builder */
	public static class class_7913 {
		private class_2561 displayName = class_2561.method_43473();
		private Supplier<class_1799> iconSupplier = () -> class_1799.field_8037;
		private class_8128 entryCollector;

		/** displayName */
		public class_7913 method_47321(class_2561 displayName) {
			this.displayName = displayName;
			return this;
		}

		/** icon */
		public class_7913 method_47320(Supplier<class_1799> iconSupplier) {
			this.iconSupplier = iconSupplier;
			return this;
		}

		/** entries */
		public class_7913 method_47317(class_8128 entryCollector) {
			this.entryCollector = entryCollector;
			return this;
		}

		/** build */
		public class_1761 method_47324() {
			return new class_1761(displayName, iconSupplier, entryCollector);
		}
	}
}
