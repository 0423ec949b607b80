// Stand-in for the Discord desktop client: the local IPC socket (discord-ipc-N) that Rich Presence talks to.
package stubs.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on a Unix socket file and speaks Discord's IPC framing: an opcode and a length (both int,
 * little endian), then UTF-8 JSON. A handshake (op 0) is answered with a READY dispatch, a command
 * frame (op 1) with a reply carrying the command and its nonce and the activity as data, a ping
 * (op 3) with a pong, a close (op 2) ends the connection. Every frame received is kept in
 * {@link #frames()} for a run to print. Start it at {@code /tmp/discord-ipc-N} (one of the places
 * the client looks) with {@link #start(Path)}.
 */
public final class DiscordIpcPeer implements Closeable {

	/** One frame the client sent. */
	public record Frame(int op, JsonObject json) {
	}

	private final Path path;
	private final ServerSocketChannel server;
	private final List<Frame> frames = new CopyOnWriteArrayList<>();
	private final Thread thread;

	private DiscordIpcPeer(Path path, ServerSocketChannel server) {
		this.path = path;
		this.server = server;
		this.thread = new Thread(this::serve, "Discord IPC stand-in");
		this.thread.setDaemon(true);
	}

	/** Binds the socket file (replacing a stale one) and serves connections one after another. */
	public static DiscordIpcPeer start(Path path) throws IOException {
		Files.deleteIfExists(path);
		ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(path));
		DiscordIpcPeer peer = new DiscordIpcPeer(path, server);
		peer.thread.start();
		return peer;
	}

	public Path path() {
		return path;
	}

	/** Frames received so far, in order. */
	public List<Frame> frames() {
		return frames;
	}

	private void serve() {
		while (server.isOpen()) {
			try (SocketChannel client = server.accept()) {
				talk(client);
			} catch (IOException closed) {
				// The client went away or the peer was closed: wait for the next connection.
			}
		}
	}

	private void talk(SocketChannel client) throws IOException {
		for (;;) {
			ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			readFully(client, header);
			int op = header.getInt(0);
			int length = header.getInt(4);
			if (length < 0 || length > 1 << 20) {
				throw new IOException("frame of " + length + " bytes");
			}
			ByteBuffer body = ByteBuffer.allocate(length);
			readFully(client, body);
			JsonElement parsed = JsonParser.parseString(new String(body.array(), StandardCharsets.UTF_8));
			JsonObject json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
			frames.add(new Frame(op, json));
			switch (op) {
				case 0 -> {
					JsonObject user = new JsonObject();
					user.addProperty("id", "0");
					user.addProperty("username", "stand-in");
					JsonObject data = new JsonObject();
					data.addProperty("v", 1);
					data.add("user", user);
					JsonObject ready = new JsonObject();
					ready.addProperty("cmd", "DISPATCH");
					ready.addProperty("evt", "READY");
					ready.add("data", data);
					write(client, 1, ready);
				}
				case 1 -> {
					JsonObject reply = new JsonObject();
					reply.add("cmd", json.get("cmd"));
					reply.add("nonce", json.get("nonce"));
					JsonObject args = json.get("args") instanceof JsonObject a ? a : new JsonObject();
					reply.add("data", args.get("activity"));
					write(client, 1, reply);
				}
				case 2 -> {
					return;
				}
				case 3 -> write(client, 4, json);
				default -> {
				}
			}
		}
	}

	private static void readFully(SocketChannel client, ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			if (client.read(buffer) < 0) {
				throw new EOFException();
			}
		}
	}

	private static void write(SocketChannel client, int op, JsonObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(op).putInt(body.length).put(body).flip();
		while (frame.hasRemaining()) {
			client.write(frame);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		Files.deleteIfExists(path);
	}
}
