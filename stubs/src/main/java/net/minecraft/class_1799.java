// Stand-in for Minecraft: net.minecraft.class_1799 (ItemStack).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class class_1799 {
	/** EMPTY */
	public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);
	private final class_1792 item;
	private int count;
	/**
	 * A new stack starts with no components, unlike Minecraft, where it takes its item's defaults,
	 * so a get here sees only the values set on the stack.
	 */
	private final Map<class_9331<?>, Object> components = new HashMap<>();

	public class_1799(class_1935 item) { this(item, 1); }

	public class_1799(class_1935 item, int count) {
		this.item = item == null ? null : item.method_8389();
		this.count = count;
	}

	/** getItem */
	public class_1792 method_7909() { return item; }
	/** getCount */
	public int method_7947() { return count; }
	/** setCount */
	public void method_7939(int count) { this.count = count; }
	/** isEmpty */
	public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }
	/** copy */
	public class_1799 method_7972() { return method_46651(count); }
	/** copyWithCount */
	public class_1799 method_46651(int count) {
		if (method_7960()) return field_8037;
		class_1799 copy = new class_1799(item, count);
		copy.components.putAll(components);
		return copy;
	}
	/** areItemsAndComponentsEqual */
	public static boolean method_31577(class_1799 left, class_1799 right) {
		if (left == right) return true;
		if (left == null || right == null) return false;
		if (left.method_7960() || right.method_7960()) return left.method_7960() && right.method_7960();
		return left.item == right.item && left.components.equals(right.components);
	}
	/** get(component) */
	@SuppressWarnings("unchecked")
	public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }
	/** getOrDefault */
	public <T> T method_57825(class_9331<? extends T> type, T fallback) {
		T value = method_57824(type);
		return value == null ? fallback : value;
	}
	/** set(component, value): returns the previous value */
	@SuppressWarnings("unchecked")
	public <T> T method_57379(class_9331<? super T> type, T value) {
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}
	/** getName */
	public class_2561 method_7964() { return method_7960() ? class_2561.method_43471("block.minecraft.air") : item.method_7864(this); }
	/** getTooltipData */
	public Optional<class_5632> method_32347() { return method_7960() ? Optional.empty() : item.method_32346(this); }
	/** getTooltip: the name, then what the item adds */
	public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
		List<class_2561> lines = new ArrayList<>();
		if (method_7960()) return lines;
		// Minecraft also colours this line by rarity, uses any custom name, and adds component
		// lines such as enchantments; the stub adds only the plain name.
		lines.add(method_7964());
		item.method_7851(this, context, lines, type);
		// Fabric's ItemTooltipCallback runs at the end of getTooltip
		net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
		return lines;
	}

	/**
	 * OPTIONAL_PACKET_CODEC: a var-int count (0 for the empty stack), the item's registry id, then
	 * the components whose values the stand-in knows how to write (Text, NBT, int, boolean,
	 * custom model data), each as its type's name and value.
	 */
	public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
		public class_1799 decode(class_9129 buf) {
			int count = buf.method_10816();
			if (count <= 0) return field_8037;
			class_1792 item = class_7923.field_41178.method_10223(buf.method_10810());
			class_1799 stack = new class_1799(item, count);
			int components = buf.method_10816();
			for (int i = 0; i < components; i++) {
				String name = buf.method_19772();
				Object value = switch (buf.readByte()) {
					case 0 -> class_8824.field_49668.decode(buf);
					case 1 -> class_9279.method_57456(buf.method_10798());
					case 2 -> new class_9280(buf.method_10816());
					case 3 -> buf.readBoolean();
					default -> buf.method_10816();
				};
				class_9331<?> type = componentType(name);
				// A name that matches no DataComponentTypes constant loses its value, where
				// Minecraft's codec keeps every component.
				if (type != null) stack.components.put(type, value);
			}
			return stack;
		}

		public void encode(class_9129 buf, class_1799 stack) {
			if (stack == null || stack.method_7960()) {
				buf.method_10804(0);
				return;
			}
			buf.method_10804(stack.count);
			buf.method_10812(class_7923.field_41178.method_10221(stack.item));
			// Components of any other value type are left out of the packet, unlike Minecraft,
			// which writes every component change.
			List<Map.Entry<class_9331<?>, Object>> known = new ArrayList<>();
			for (Map.Entry<class_9331<?>, Object> entry : stack.components.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof class_2561 || value instanceof class_9279 || value instanceof class_9280 || value instanceof Boolean || value instanceof Integer) known.add(entry);
			}
			buf.method_10804(known.size());
			for (Map.Entry<class_9331<?>, Object> entry : known) {
				buf.method_10814(entry.getKey().toString());
				Object value = entry.getValue();
				if (value instanceof class_2561 text) { buf.writeByte(0); class_8824.field_49668.encode(buf, text); }
				else if (value instanceof class_9279 nbt) { buf.writeByte(1); buf.method_10794(nbt.method_57461()); }
				else if (value instanceof class_9280 model) { buf.writeByte(2); buf.method_10804(model.value()); }
				else if (value instanceof Boolean flag) { buf.writeByte(3); buf.writeBoolean(flag); }
				else { buf.writeByte(4); buf.method_10804((Integer) value); }
			}
		}
	};

	/** PACKET_CODEC: as the optional codec, refusing the empty stack */
	public static final class_9139<class_9129, class_1799> field_48349 = new class_9139<>() {
		public class_1799 decode(class_9129 buf) {
			class_1799 stack = field_49268.decode(buf);
			// Minecraft throws DecoderException here and EncoderException in encode; the stub
			// throws IllegalStateException in both.
			if (stack.method_7960()) throw new IllegalStateException("Empty ItemStack not allowed");
			return stack;
		}

		public void encode(class_9129 buf, class_1799 stack) {
			if (stack == null || stack.method_7960()) throw new IllegalStateException("Empty ItemStack not allowed");
			field_49268.encode(buf, stack);
		}
	};

	/** LIST_PACKET_CODEC */
	public static final class_9139<class_9129, List<class_1799>> field_48350 = field_48349.method_56433(class_9135.method_58000(Integer.MAX_VALUE));

	/** OPTIONAL_LIST_PACKET_CODEC */
	public static final class_9139<class_9129, List<class_1799>> field_49269 = field_49268.method_56433(class_9135.method_58000(Integer.MAX_VALUE));

	/** The component type of that name, among the DataComponentTypes constants. */
	private static class_9331<?> componentType(String name) {
		for (java.lang.reflect.Field field : class_9334.class.getFields()) {
			try {
				if (field.get(null) instanceof class_9331<?> type && type.toString().equals(name)) return type;
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	/** encodeAllowEmpty: {id, count}, and the empty compound for the empty stack */
	public class_2520 method_57375(class_7225.class_7874 registries) {
		class_2487 nbt = new class_2487();
		if (method_7960()) return nbt;
		nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
		nbt.method_10569("count", count);
		// Unlike Minecraft, which saves every changed component, only block entity data goes into
		// components here.
		if (components.get(class_9334.field_49611) instanceof class_9279 data) {
			class_2487 saved = new class_2487();
			saved.method_10566("minecraft:block_entity_data", data.method_57461());
			nbt.method_10566("components", saved);
		}
		return nbt;
	}

	/** fromNbtOrEmpty */
	public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
		if (nbt.method_33133() || !nbt.method_10545("id")) return field_8037;
		class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
		class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
		if (item == null) return field_8037;
		class_1799 stack = new class_1799(item, nbt.method_10573("count", class_2520.field_33263) ? nbt.method_10550("count") : 1);
		class_2487 saved = nbt.method_10562("components");
		// Only block entity data is read back, where Minecraft restores every saved component.
		if (saved.method_10573("minecraft:block_entity_data", class_2520.field_33260)) {
			stack.components.put(class_9334.field_49611, class_9279.method_57456(saved.method_10562("minecraft:block_entity_data")));
		}
		return stack;
	}

	@Override
	public String toString() { return count + " " + (item == null ? "air" : Objects.toString(item)); }
	/** getMaxCount: the stack size limit of its item */
	public int method_7914() { return item == null ? 64 : item.method_7882(); }
	/** isStackable */
	public boolean method_7946() { return method_7914() > 1; }
	/** increment */
	public void method_7933(int amount) { method_7939(count + amount); }
	/** decrement */
	public void method_7934(int amount) { method_7939(count - amount); }
	/** split: takes up to amount off this stack into a new one */
	public class_1799 method_7971(int amount) {
		int taken = Math.min(amount, count);
		class_1799 split = method_46651(taken);
		method_7934(taken);
		return split;
	}
	/** isOf */
	public boolean method_31574(class_1792 item) { return this.item == item && !method_7960(); }
	/** applyComponentsFrom */
	public void method_57365(class_9323 components) {
		for (class_9331<?> type : components.method_57831()) this.components.put(type, components.method_58694(type));
	}
	/** isDamaged */
	public boolean method_7986() { Integer damage = method_57824(class_9334.field_49629); return damage != null && damage > 0; }
	/** hasEnchantments */
	public boolean method_7942() { class_9304 enchantments = method_57824(class_9334.field_49633); return enchantments != null && !enchantments.method_57543(); }
}
