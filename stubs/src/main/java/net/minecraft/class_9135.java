// Stand-in for Minecraft: net.minecraft.class_9135 (PacketCodecs): the basic codecs.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface class_9135 {
	/** BOOL */
	class_9139<ByteBuf, Boolean> field_48547 = new class_9139<>() {
		public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }
		public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
	};
	/** DOUBLE */
	class_9139<ByteBuf, Double> field_48553 = new class_9139<>() {
		public Double decode(ByteBuf buf) { return buf.readDouble(); }
		public void encode(ByteBuf buf, Double value) { buf.writeDouble(value); }
	};

	/** A UTF-8 string of at most maxLength chars (PacketCodecs.string). */
	static class_9139<ByteBuf, String> method_56364(int maxLength) {
		return new class_9139<>() {
			public String decode(ByteBuf buf) { return new class_2540(buf).method_10800(maxLength); }
			public void encode(ByteBuf buf, String value) { new class_2540(buf).method_10788(value, maxLength); }
		};
	}

	/** A var-int count then the elements, refusing more than maxSize (PacketCodecs.toList). */
	static <B extends ByteBuf, V> Function<class_9139<B, V>, class_9139<B, List<V>>> method_58000(int maxSize) {
		return element -> new class_9139<>() {
			public List<V> decode(B buf) {
				int size = new class_2540(buf).method_10816();
				// Throws IllegalStateException where the game throws Netty's DecoderException.
				if (size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
				List<V> list = new ArrayList<>(size);
				for (int i = 0; i < size; i++) list.add(element.decode(buf));
				return list;
			}
			public void encode(B buf, List<V> value) {
				// Throws IllegalStateException where the game throws Netty's EncoderException.
				if (value.size() > maxSize) throw new IllegalStateException(value.size() + " elements exceeded max size of: " + maxSize);
				new class_2540(buf).method_10804(value.size());
				for (V v : value) element.encode(buf, v);
			}
		};
	}

	/** optional: a boolean, then the value when present (PacketCodecs.optional). */
	static <B extends ByteBuf, V> class_9139<B, java.util.Optional<V>> method_56382(class_9139<B, V> codec) {
		return new class_9139<>() {
			public java.util.Optional<V> decode(B buf) { return buf.readBoolean() ? java.util.Optional.of(codec.decode(buf)) : java.util.Optional.empty(); }
			public void encode(B buf, java.util.Optional<V> value) {
				buf.writeBoolean(value.isPresent());
				value.ifPresent(present -> codec.encode(buf, present));
			}
		};
	}
}
