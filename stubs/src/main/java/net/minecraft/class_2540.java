// Stand-in for Minecraft: net.minecraft.class_2540 (PacketByteBuf): a ByteBuf wrapper with the game's wire helpers.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class class_2540 extends ByteBuf {
	private final ByteBuf parent;

	public class_2540(ByteBuf parent) {
		this.parent = parent;
	}

	/** writeVarInt */
	public class_2540 method_10804(int value) {
		while ((value & -128) != 0) {
			this.parent.writeByte(value & 127 | 128);
			value >>>= 7;
		}
		this.parent.writeByte(value);
		return this;
	}

	/** readVarInt */
	public int method_10816() {
		int value = 0;
		int shift = 0;
		byte b;
		do {
			b = this.parent.readByte();
			value |= (b & 127) << shift;
			shift += 7;
			if (shift > 35) throw new RuntimeException("VarInt too big");
		} while ((b & 128) != 0);
		return value;
	}

	/** writeVarLong */
	public class_2540 method_10791(long value) {
		while ((value & -128L) != 0L) {
			this.parent.writeByte((int) (value & 127L) | 128);
			value >>>= 7;
		}
		this.parent.writeByte((int) value);
		return this;
	}

	/** readVarLong */
	public long method_10792() {
		long value = 0L;
		int shift = 0;
		byte b;
		do {
			b = this.parent.readByte();
			value |= (long) (b & 127) << shift;
			shift += 7;
			if (shift > 70) throw new RuntimeException("VarLong too big");
		} while ((b & 128) != 0);
		return value;
	}

	/** writeString */
	public class_2540 method_10814(String value) {
		return method_10788(value, Short.MAX_VALUE);
	}

	/** writeString with a maximum length in chars */
	public class_2540 method_10788(String value, int maxLength) {
		// Throws IllegalArgumentException here, while the game's writeString throws netty's
		// EncoderException, so code that catches that type misses this failure.
		if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		method_10804(bytes.length);
		this.parent.writeBytes(bytes);
		return this;
	}

	/** readString */
	public String method_19772() {
		return method_10800(Short.MAX_VALUE);
	}

	/** readString with a maximum length in chars */
	public String method_10800(int maxLength) {
		int length = method_10816();
		// These length checks throw IllegalStateException here, while the game's readString throws
		// netty's DecoderException.
		if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
		if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		String value = this.parent.toString(this.parent.readerIndex(), length, StandardCharsets.UTF_8);
		this.parent.readerIndex(this.parent.readerIndex() + length);
		if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
		return value;
	}

	/** writeUuid */
	public class_2540 method_10797(UUID uuid) {
		this.parent.writeLong(uuid.getMostSignificantBits());
		this.parent.writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	/** readUuid */
	public UUID method_10790() {
		return new UUID(this.parent.readLong(), this.parent.readLong());
	}

	/** writeIdentifier */
	public class_2540 method_10812(class_2960 id) {
		return method_10814(id.toString());
	}

	/** readIdentifier */
	public class_2960 method_10810() {
		return class_2960.method_60654(method_10800(32767));
	}

	/** writeByteArray */
	public class_2540 method_10813(byte[] bytes) {
		method_10804(bytes.length);
		this.parent.writeBytes(bytes);
		return this;
	}

	/** readByteArray with a maximum size */
	public byte[] method_10803(int maxSize) {
		int size = method_10816();
		// Throws IllegalStateException here, while the game's readByteArray throws netty's
		// DecoderException for the same oversized count.
		if (size > maxSize) throw new IllegalStateException("ByteArray with size " + size + " is bigger than allowed " + maxSize);
		byte[] bytes = new byte[size];
		this.parent.readBytes(bytes);
		return bytes;
	}

	/** writeEnumConstant */
	public class_2540 method_10817(Enum<?> value) {
		return method_10804(value.ordinal());
	}

	/** readEnumConstant */
	public <T extends Enum<T>> T method_10818(Class<T> type) {
		return type.getEnumConstants()[method_10816()];
	}

	/** writeCollection: a var-int count, then each element */
	public <T> void method_34062(Collection<T> collection, BiConsumer<? super class_2540, T> writer) {
		method_10804(collection.size());
		for (T element : collection) writer.accept(this, element);
	}

	/** readList */
	public <T> List<T> method_34066(Function<? super class_2540, T> reader) {
		int size = method_10816();
		List<T> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) list.add(reader.apply(this));
		return list;
	}

	/** writeNullable: a presence flag, then the value when not null */
	public <T> void method_43826(T value, BiConsumer<? super class_2540, T> writer) {
		if (value != null) {
			this.parent.writeBoolean(true);
			writer.accept(this, value);
		} else {
			this.parent.writeBoolean(false);
		}
	}

	/** readNullable: null when the presence flag is false */
	public <T> T method_43827(Function<? super class_2540, T> reader) {
		return this.parent.readBoolean() ? reader.apply(this) : null;
	}

	/** writeBoolean */
	public class_2540 method_52964(boolean value) {
		this.parent.writeBoolean(value);
		return this;
	}

	/** writeByte */
	public class_2540 method_52997(int value) {
		this.parent.writeByte(value);
		return this;
	}

	/** writeInt */
	public class_2540 method_53002(int value) {
		this.parent.writeInt(value);
		return this;
	}

	/** writeLong */
	public class_2540 method_52974(long value) {
		this.parent.writeLong(value);
		return this;
	}

	/** writeFloat */
	public class_2540 method_52941(float value) {
		this.parent.writeFloat(value);
		return this;
	}

	/** writeDouble */
	public class_2540 method_52940(double value) {
		this.parent.writeDouble(value);
		return this;
	}

	/** readerIndex(int) */
	public class_2540 method_52988(int index) {
		this.parent.readerIndex(index);
		return this;
	}

	/** writeNbt: the type byte then the payload (network NBT, no name); null writes END */
	public class_2540 method_10794(class_2520 nbt) {
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(new io.netty.buffer.ByteBufOutputStream(this.parent))) {
			if (nbt == null) {
				out.writeByte(0);
			} else {
				out.writeByte(nbt.method_10711());
				nbt.method_10713(out);
			}
		} catch (java.io.IOException e) {
			// The game's writeNbt wraps this failure in netty's EncoderException rather than
			// UncheckedIOException.
			throw new java.io.UncheckedIOException(e);
		}
		return this;
	}

	/** readNbt: a compound, or null when END was written */
	public class_2487 method_10798() {
		try {
			// No byte-count limit applies here, only the depth limit of 512 in read. The game's
			// readNbt caps network NBT at 2097152 bytes through a size tracker, so compounds the
			// game rejects are read in full by this stub.
			java.io.DataInputStream in = new java.io.DataInputStream(new io.netty.buffer.ByteBufInputStream(this.parent));
			byte type = in.readByte();
			if (type == 0) return null;
			if (type != 10) throw new java.io.IOException("Expected a compound tag, got " + type);
			return (class_2487) class_2520.read(type, in, 0);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** writeBlockPos */
	public class_2540 method_10807(class_2338 pos) {
		this.parent.writeLong(pos.method_10063());
		return this;
	}

	/** readBlockPos */
	public class_2338 method_10811() {
		return class_2338.method_10092(this.parent.readLong());
	}

	@Override
	public boolean equals(java.lang.Object a0) {
		return this.parent.equals(a0);
	}

	@Override
	public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) {
		return this.parent.toString(a0, a1, a2);
	}

	@Override
	public java.lang.String toString(java.nio.charset.Charset a0) {
		return this.parent.toString(a0);
	}

	@Override
	public java.lang.String toString() {
		return this.parent.toString();
	}

	@Override
	public int hashCode() {
		return this.parent.hashCode();
	}

	@Override
	public int compareTo(io.netty.buffer.ByteBuf a0) {
		return this.parent.compareTo(a0);
	}

	@Override
	public int indexOf(int a0, int a1, byte a2) {
		return this.parent.indexOf(a0, a1, a2);
	}

	@Override
	public boolean getBoolean(int a0) {
		return this.parent.getBoolean(a0);
	}

	@Override
	public byte getByte(int a0) {
		return this.parent.getByte(a0);
	}

	@Override
	public short getShort(int a0) {
		return this.parent.getShort(a0);
	}

	@Override
	public char getChar(int a0) {
		return this.parent.getChar(a0);
	}

	@Override
	public int getInt(int a0) {
		return this.parent.getInt(a0);
	}

	@Override
	public long getLong(int a0) {
		return this.parent.getLong(a0);
	}

	@Override
	public float getFloat(int a0) {
		return this.parent.getFloat(a0);
	}

	@Override
	public double getDouble(int a0) {
		return this.parent.getDouble(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf clear() {
		this.parent.clear();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) {
		this.parent.getBytes(a0, a1, a2);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1) {
		this.parent.getBytes(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) {
		this.parent.getBytes(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException {
		this.parent.getBytes(a0, a1, a2);
		return this;
	}

	@Override
	public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException {
		return this.parent.getBytes(a0, a1, a2);
	}

	@Override
	public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
		return this.parent.getBytes(a0, a1, a2, a3);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) {
		this.parent.getBytes(a0, a1, a2, a3);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1) {
		this.parent.getBytes(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) {
		this.parent.getBytes(a0, a1, a2, a3);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf copy() {
		return this.parent.copy();
	}

	@Override
	public io.netty.buffer.ByteBuf copy(int a0, int a1) {
		return this.parent.copy(a0, a1);
	}

	@Override
	public boolean isDirect() {
		return this.parent.isDirect();
	}

	@Override
	public boolean hasArray() {
		return this.parent.hasArray();
	}

	@Override
	public byte[] array() {
		return this.parent.array();
	}

	@Override
	public int arrayOffset() {
		return this.parent.arrayOffset();
	}

	@Override
	public io.netty.buffer.ByteBuf writeInt(int a0) {
		this.parent.writeInt(a0);
		return this;
	}

	@Override
	public int readInt() {
		return this.parent.readInt();
	}

	@Override
	public io.netty.buffer.ByteBuf setBoolean(int a0, boolean a1) {
		this.parent.setBoolean(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setByte(int a0, int a1) {
		this.parent.setByte(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setChar(int a0, int a1) {
		this.parent.setChar(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setShort(int a0, int a1) {
		this.parent.setShort(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setInt(int a0, int a1) {
		this.parent.setInt(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setLong(int a0, long a1) {
		this.parent.setLong(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setFloat(int a0, float a1) {
		this.parent.setFloat(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setDouble(int a0, double a1) {
		this.parent.setDouble(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf unwrap() {
		return this.parent.unwrap();
	}

	@Override
	public io.netty.buffer.ByteBuf capacity(int a0) {
		this.parent.capacity(a0);
		return this;
	}

	@Override
	public int capacity() {
		return this.parent.capacity();
	}

	@Override
	public boolean isReadOnly() {
		return this.parent.isReadOnly();
	}

	@Override
	public io.netty.buffer.ByteBuf slice() {
		return this.parent.slice();
	}

	@Override
	public io.netty.buffer.ByteBuf slice(int a0, int a1) {
		return this.parent.slice(a0, a1);
	}

	@Override
	public io.netty.buffer.ByteBuf duplicate() {
		return this.parent.duplicate();
	}

	@Override
	public long readLong() {
		return this.parent.readLong();
	}

	@Override
	public byte readByte() {
		return this.parent.readByte();
	}

	@Override
	public short readShort() {
		return this.parent.readShort();
	}

	@Override
	public io.netty.buffer.ByteBuf writeLong(long a0) {
		this.parent.writeLong(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeByte(int a0) {
		this.parent.writeByte(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeShort(int a0) {
		this.parent.writeShort(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(int a0) {
		return this.parent.readBytes(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer a0) {
		return this.parent.readBytes(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException {
		return this.parent.readBytes(a0, a1);
	}

	@Override
	public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException {
		return this.parent.readBytes(a0, a1);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1) {
		return this.parent.readBytes(a0, a1);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(byte[] a0, int a1, int a2) {
		return this.parent.readBytes(a0, a1, a2);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(byte[] a0) {
		return this.parent.readBytes(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) {
		return this.parent.readBytes(a0, a1, a2);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0) {
		return this.parent.readBytes(a0);
	}

	@Override
	public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
		return this.parent.readBytes(a0, a1, a2);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(byte[] a0, int a1, int a2) {
		this.parent.writeBytes(a0, a1, a2);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer a0) {
		this.parent.writeBytes(a0);
		return this;
	}

	@Override
	public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException {
		return this.parent.writeBytes(a0, a1);
	}

	@Override
	public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException {
		return this.parent.writeBytes(a0, a1);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(byte[] a0) {
		this.parent.writeBytes(a0);
		return this;
	}

	@Override
	public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
		return this.parent.writeBytes(a0, a1, a2);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) {
		this.parent.writeBytes(a0, a1, a2);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1) {
		this.parent.writeBytes(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0) {
		this.parent.writeBytes(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf order(java.nio.ByteOrder a0) {
		return this.parent.order(a0);
	}

	@Override
	public java.nio.ByteOrder order() {
		return this.parent.order();
	}

	@Override
	public boolean isWritable(int a0) {
		return this.parent.isWritable(a0);
	}

	@Override
	public boolean isWritable() {
		return this.parent.isWritable();
	}

	@Override
	public int readUnsignedShort() {
		return this.parent.readUnsignedShort();
	}

	@Override
	public io.netty.buffer.ByteBuf writeChar(int a0) {
		this.parent.writeChar(a0);
		return this;
	}

	@Override
	public char readChar() {
		return this.parent.readChar();
	}

	@Override
	public io.netty.buffer.ByteBuf writeFloat(float a0) {
		this.parent.writeFloat(a0);
		return this;
	}

	@Override
	public float readFloat() {
		return this.parent.readFloat();
	}

	@Override
	public io.netty.buffer.ByteBuf writeDouble(double a0) {
		this.parent.writeDouble(a0);
		return this;
	}

	@Override
	public double readDouble() {
		return this.parent.readDouble();
	}

	@Override
	public io.netty.buffer.ByteBuf skipBytes(int a0) {
		this.parent.skipBytes(a0);
		return this;
	}

	@Override
	public boolean readBoolean() {
		return this.parent.readBoolean();
	}

	@Override
	public short readUnsignedByte() {
		return this.parent.readUnsignedByte();
	}

	@Override
	public int getUnsignedShort(int a0) {
		return this.parent.getUnsignedShort(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBoolean(boolean a0) {
		this.parent.writeBoolean(a0);
		return this;
	}

	@Override
	public boolean isReadable(int a0) {
		return this.parent.isReadable(a0);
	}

	@Override
	public boolean isReadable() {
		return this.parent.isReadable();
	}

	@Override
	public io.netty.buffer.ByteBuf setIndex(int a0, int a1) {
		this.parent.setIndex(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBufAllocator alloc() {
		return this.parent.alloc();
	}

	@Override
	public int readerIndex() {
		return this.parent.readerIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf readerIndex(int a0) {
		this.parent.readerIndex(a0);
		return this;
	}

	@Override
	public int writerIndex() {
		return this.parent.writerIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf writerIndex(int a0) {
		this.parent.writerIndex(a0);
		return this;
	}

	@Override
	public int readableBytes() {
		return this.parent.readableBytes();
	}

	@Override
	public int writableBytes() {
		return this.parent.writableBytes();
	}

	@Override
	public int maxWritableBytes() {
		return this.parent.maxWritableBytes();
	}

	@Override
	public io.netty.buffer.ByteBuf markReaderIndex() {
		this.parent.markReaderIndex();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf resetReaderIndex() {
		this.parent.resetReaderIndex();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf markWriterIndex() {
		this.parent.markWriterIndex();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf resetWriterIndex() {
		this.parent.resetWriterIndex();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf discardReadBytes() {
		this.parent.discardReadBytes();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf discardSomeReadBytes() {
		this.parent.discardSomeReadBytes();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf ensureWritable(int a0) {
		this.parent.ensureWritable(a0);
		return this;
	}

	@Override
	public int ensureWritable(int a0, boolean a1) {
		return this.parent.ensureWritable(a0, a1);
	}

	@Override
	public short getUnsignedByte(int a0) {
		return this.parent.getUnsignedByte(a0);
	}

	@Override
	public short getShortLE(int a0) {
		return this.parent.getShortLE(a0);
	}

	@Override
	public int getUnsignedShortLE(int a0) {
		return this.parent.getUnsignedShortLE(a0);
	}

	@Override
	public int getMedium(int a0) {
		return this.parent.getMedium(a0);
	}

	@Override
	public int getMediumLE(int a0) {
		return this.parent.getMediumLE(a0);
	}

	@Override
	public int getUnsignedMedium(int a0) {
		return this.parent.getUnsignedMedium(a0);
	}

	@Override
	public int getUnsignedMediumLE(int a0) {
		return this.parent.getUnsignedMediumLE(a0);
	}

	@Override
	public int getIntLE(int a0) {
		return this.parent.getIntLE(a0);
	}

	@Override
	public long getUnsignedInt(int a0) {
		return this.parent.getUnsignedInt(a0);
	}

	@Override
	public long getUnsignedIntLE(int a0) {
		return this.parent.getUnsignedIntLE(a0);
	}

	@Override
	public long getLongLE(int a0) {
		return this.parent.getLongLE(a0);
	}

	@Override
	public java.lang.CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) {
		return this.parent.getCharSequence(a0, a1, a2);
	}

	@Override
	public io.netty.buffer.ByteBuf setShortLE(int a0, int a1) {
		this.parent.setShortLE(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setMedium(int a0, int a1) {
		this.parent.setMedium(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setMediumLE(int a0, int a1) {
		this.parent.setMediumLE(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setIntLE(int a0, int a1) {
		this.parent.setIntLE(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setLongLE(int a0, long a1) {
		this.parent.setLongLE(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1) {
		this.parent.setBytes(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) {
		this.parent.setBytes(a0, a1, a2, a3);
		return this;
	}

	@Override
	public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException {
		return this.parent.setBytes(a0, a1, a2);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) {
		this.parent.setBytes(a0, a1, a2, a3);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) {
		this.parent.setBytes(a0, a1, a2);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1) {
		this.parent.setBytes(a0, a1);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) {
		this.parent.setBytes(a0, a1);
		return this;
	}

	@Override
	public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException {
		return this.parent.setBytes(a0, a1, a2);
	}

	@Override
	public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
		return this.parent.setBytes(a0, a1, a2, a3);
	}

	@Override
	public io.netty.buffer.ByteBuf setZero(int a0, int a1) {
		this.parent.setZero(a0, a1);
		return this;
	}

	@Override
	public int setCharSequence(int a0, java.lang.CharSequence a1, java.nio.charset.Charset a2) {
		return this.parent.setCharSequence(a0, a1, a2);
	}

	@Override
	public short readShortLE() {
		return this.parent.readShortLE();
	}

	@Override
	public int readUnsignedShortLE() {
		return this.parent.readUnsignedShortLE();
	}

	@Override
	public int readMedium() {
		return this.parent.readMedium();
	}

	@Override
	public int readMediumLE() {
		return this.parent.readMediumLE();
	}

	@Override
	public int readUnsignedMedium() {
		return this.parent.readUnsignedMedium();
	}

	@Override
	public int readUnsignedMediumLE() {
		return this.parent.readUnsignedMediumLE();
	}

	@Override
	public int readIntLE() {
		return this.parent.readIntLE();
	}

	@Override
	public long readUnsignedInt() {
		return this.parent.readUnsignedInt();
	}

	@Override
	public long readUnsignedIntLE() {
		return this.parent.readUnsignedIntLE();
	}

	@Override
	public long readLongLE() {
		return this.parent.readLongLE();
	}

	@Override
	public io.netty.buffer.ByteBuf readSlice(int a0) {
		return this.parent.readSlice(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf readRetainedSlice(int a0) {
		return this.parent.readRetainedSlice(a0);
	}

	@Override
	public java.lang.CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) {
		return this.parent.readCharSequence(a0, a1);
	}

	@Override
	public io.netty.buffer.ByteBuf writeShortLE(int a0) {
		this.parent.writeShortLE(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeMedium(int a0) {
		this.parent.writeMedium(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeMediumLE(int a0) {
		this.parent.writeMediumLE(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeIntLE(int a0) {
		this.parent.writeIntLE(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeLongLE(long a0) {
		this.parent.writeLongLE(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf writeZero(int a0) {
		this.parent.writeZero(a0);
		return this;
	}

	@Override
	public int writeCharSequence(java.lang.CharSequence a0, java.nio.charset.Charset a1) {
		return this.parent.writeCharSequence(a0, a1);
	}

	@Override
	public int bytesBefore(byte a0) {
		return this.parent.bytesBefore(a0);
	}

	@Override
	public int bytesBefore(int a0, byte a1) {
		return this.parent.bytesBefore(a0, a1);
	}

	@Override
	public int bytesBefore(int a0, int a1, byte a2) {
		return this.parent.bytesBefore(a0, a1, a2);
	}

	@Override
	public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) {
		return this.parent.forEachByte(a0, a1, a2);
	}

	@Override
	public int forEachByte(io.netty.util.ByteProcessor a0) {
		return this.parent.forEachByte(a0);
	}

	@Override
	public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) {
		return this.parent.forEachByteDesc(a0, a1, a2);
	}

	@Override
	public int forEachByteDesc(io.netty.util.ByteProcessor a0) {
		return this.parent.forEachByteDesc(a0);
	}

	@Override
	public io.netty.buffer.ByteBuf retainedSlice(int a0, int a1) {
		return this.parent.retainedSlice(a0, a1);
	}

	@Override
	public io.netty.buffer.ByteBuf retainedSlice() {
		return this.parent.retainedSlice();
	}

	@Override
	public io.netty.buffer.ByteBuf retainedDuplicate() {
		return this.parent.retainedDuplicate();
	}

	@Override
	public int nioBufferCount() {
		return this.parent.nioBufferCount();
	}

	@Override
	public java.nio.ByteBuffer nioBuffer() {
		return this.parent.nioBuffer();
	}

	@Override
	public java.nio.ByteBuffer nioBuffer(int a0, int a1) {
		return this.parent.nioBuffer(a0, a1);
	}

	@Override
	public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) {
		return this.parent.internalNioBuffer(a0, a1);
	}

	@Override
	public java.nio.ByteBuffer[] nioBuffers() {
		return this.parent.nioBuffers();
	}

	@Override
	public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) {
		return this.parent.nioBuffers(a0, a1);
	}

	@Override
	public boolean hasMemoryAddress() {
		return this.parent.hasMemoryAddress();
	}

	@Override
	public long memoryAddress() {
		return this.parent.memoryAddress();
	}

	@Override
	public io.netty.buffer.ByteBuf retain(int a0) {
		this.parent.retain(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf retain() {
		this.parent.retain();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf touch() {
		this.parent.touch();
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf touch(java.lang.Object a0) {
		this.parent.touch(a0);
		return this;
	}

	@Override
	public io.netty.buffer.ByteBuf asReadOnly() {
		return this.parent.asReadOnly();
	}

	@Override
	public int maxCapacity() {
		return this.parent.maxCapacity();
	}

	@Override
	public boolean release(int a0) {
		return this.parent.release(a0);
	}

	@Override
	public boolean release() {
		return this.parent.release();
	}

	@Override
	public int refCnt() {
		return this.parent.refCnt();
	}
	/** getBytes(index, dst): copies without moving the reader index */
	public class_2540 method_52952(int index, byte[] dst) { this.parent.getBytes(index, dst); return this; }
}
