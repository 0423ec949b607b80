// Stand-in for Minecraft: net.minecraft.class_9139 (PacketCodec): a decoder and an encoder over a buffer.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
	V decode(B buf);

	void encode(B buf, V value);

	/** Value-first encoder and a decoder (PacketCodec.of). */
	static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
		return new class_9139<>() {
			public V decode(B buf) { return decoder.apply(buf); }
			public void encode(B buf, V value) { encoder.accept(value, buf); }
		};
	}

	/** A codec that writes nothing and always reads the same value (PacketCodec.unit). */
	static <B, V> class_9139<B, V> method_56431(V value) {
		return new class_9139<>() {
			public V decode(B buf) { return value; }
			public void encode(B buf, V v) {
				if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
			}
		};
	}

	static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1, Function<T1, C> to) {
		return new class_9139<>() {
			public C decode(B buf) { return to.apply(c1.decode(buf)); }
			public void encode(B buf, C v) { c1.encode(buf, f1.apply(v)); }
		};
	}

	static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
		return new class_9139<>() {
			public C decode(B buf) { T1 a = c1.decode(buf); return to.apply(a, c2.decode(buf)); }
			public void encode(B buf, C v) { c1.encode(buf, f1.apply(v)); c2.encode(buf, f2.apply(v)); }
		};
	}

	interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

	static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3, Function3<T1, T2, T3, C> to) {
		return new class_9139<>() {
			public C decode(B buf) { T1 a = c1.decode(buf); T2 b = c2.decode(buf); return to.apply(a, b, c3.decode(buf)); }
			public void encode(B buf, C v) { c1.encode(buf, f1.apply(v)); c2.encode(buf, f2.apply(v)); c3.encode(buf, f3.apply(v)); }
		};
	}

	/** Applies a codec operation such as PacketCodecs.toList (PacketCodec.collect). */
	default <O> class_9139<B, O> method_56433(Function<class_9139<B, V>, class_9139<B, O>> op) {
		return op.apply(this);
	}
}
