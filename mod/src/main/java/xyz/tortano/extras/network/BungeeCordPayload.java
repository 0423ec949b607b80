/*
 * Wraps an opaque byte array as a custom payload under the identifier built in ID and encodes it
 * with no length prefix. Encoding writes the array as is, and decoding takes every remaining
 * readable byte, so the payload must be the last thing in its buffer.
 */
package xyz.tortano.extras.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record BungeeCordPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<BungeeCordPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("bungeecord", "main"));

    public static final class_9139<ByteBuf, BungeeCordPayload> PACKET_CODEC = class_9139.method_56438(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(ByteBuf buf) {
        // No length is written, and read relies on that by consuming everything left.
        buf.writeBytes(this.data);
    }

    @Override
    public class_8710.class_9154<BungeeCordPayload> method_56479() {
        return ID;
    }

    private static BungeeCordPayload read(ByteBuf buf) {
        // Example: with readerIndex 3 and writerIndex 10, the array holds 7 bytes and the reader
        // index ends at 10.
        var data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return new BungeeCordPayload(data);
    }

    // Copies the readable bytes without advancing the reader index.
    public static BungeeCordPayload fromPacketByteBuf(class_2540 buf) {
        // Example: readerIndex 2 with 5 readable bytes copies indexes 2 to 6 into a 5-byte array,
        // and later reads still start at 2.
        byte[] data = new byte[buf.readableBytes()];
        buf.method_52952(buf.readerIndex(), data);
        return new BungeeCordPayload(data);
    }
}
