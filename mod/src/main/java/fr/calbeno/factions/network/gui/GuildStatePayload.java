/*
 * Server-to-client packet for the guild GUI state string. Encoding converts the text to UTF-8,
 * refuses more than 16,777,216 bytes, GZIP-compresses it and refuses a result over 1,000,000 bytes
 * before writing. Decoding passes that same 1,000,000 bound to the read, then inflates the bytes
 * and stops once they pass 16,777,216. Failures surface as IllegalArgumentException or
 * UncheckedIOException, never as checked exceptions.
 */
package fr.calbeno.factions.network.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildStatePayload(String json) implements class_8710 {
	private static final int MAX_COMPRESSED_SIZE = 1_000_000;
	private static final int MAX_STATE_SIZE = 16_777_216;
	public static final class_8710.class_9154<GuildStatePayload> ID =
			new class_8710.class_9154(class_2960.method_60655("factions", "guild_gui_state"));
	public static final class_9139<class_9129, GuildStatePayload> CODEC = class_9139.method_56438(
			GuildStatePayload::encode,
			GuildStatePayload::decode);

	public GuildStatePayload {
		json = json == null ? "{}" : json;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	// The state JSON is sent GZIP-compressed as a byte array.
	private static void encode(GuildStatePayload payload, class_9129 buffer) {
		byte[] compressed = compress(payload.json);
		if (compressed.length > MAX_COMPRESSED_SIZE) {
			throw new IllegalArgumentException("Compressed guild GUI state is too large: " + compressed.length + " bytes");
		}
		buffer.method_10813(compressed);
	}

	private static GuildStatePayload decode(class_9129 buffer) {
		return new GuildStatePayload(decompress(buffer.method_10803(MAX_COMPRESSED_SIZE)));
	}

	private static byte[] compress(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > MAX_STATE_SIZE) {
			throw new IllegalArgumentException("Guild GUI state is too large: " + bytes.length + " bytes");
		}
		try {
			// The initial capacity is capped at 65,536 so a large state does not preallocate its
			// full uncompressed size; the buffer still grows as needed.
			ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(bytes.length, 65_536));
			try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
				gzip.write(bytes);
			}
			// This runs only after try-with-resources has closed the GZIP stream, because closing
			// flushes the remaining deflated data and writes the GZIP trailer; reading earlier
			// would give an incomplete stream.
			return output.toByteArray();
		} catch (IOException exception) {
			throw new UncheckedIOException("Unable to compress guild GUI state", exception);
		}
	}

	private static String decompress(byte[] compressed) {
		try (
				GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
				ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			byte[] chunk = new byte[8192];
			int total = 0;
			int read;
			// Inflated bytes are counted as they arrive, so a small compressed array cannot expand
			// past MAX_STATE_SIZE in memory: a total of 16,777,216 bytes is accepted, one more
			// throws.
			while ((read = gzip.read(chunk)) >= 0) {
				total += read;
				if (total > MAX_STATE_SIZE) {
					// This IllegalArgumentException is not an IOException, so the catch below lets
					// it propagate unchanged.
					throw new IllegalArgumentException("Guild GUI state exceeds decompressed size limit");
				}
				output.write(chunk, 0, read);
			}
			return output.toString(StandardCharsets.UTF_8);
		} catch (IOException exception) {
			throw new UncheckedIOException("Unable to decompress guild GUI state", exception);
		}
	}
}
