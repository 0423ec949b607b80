/*
 * Speaks Discord's local IPC protocol: connect walks this platform's candidate pipes, opens each
 * through a Transport and keeps the first whose handshake comes back READY. setActivity then
 * writes one framed command and reads frames until one carries its nonce, while poll drains
 * whatever Discord sent unasked. All reading goes through read and readFully, which poll the
 * non-blocking transport every 10 ms against a deadline, answer pings and turn a close frame into
 * EOFException. The transport is the only state the calls share, and nothing here reconnects, so
 * after close a new connect is needed.
 */
package fr.ralrovio.mod.client.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The Discord wire protocol. A frame is an opcode (int, little endian), a
 * length (int, little endian), then that many bytes of UTF-8 JSON.
 * <p>Everything here waits with a deadline so the game can never hang on it:
 * while Discord is closed, the pipe does not even exist yet.</p>
 */
final class DiscordIpc implements Closeable {

    /** What {@link #connect} throws when no Discord is running. */
    static final String NOT_RUNNING = "Discord is not running";

    /**
     * Opcodes are the first int of each header; only FRAME and unknown opcodes reach callers,
     * because read answers PING with a PONG and throws on CLOSE.
     */
    private static final int OP_HANDSHAKE = 0;
    private static final int OP_FRAME = 1;
    private static final int OP_CLOSE = 2;
    private static final int OP_PING = 3;
    private static final int OP_PONG = 4;

    /** The largest frame accepted from Discord. */
    private static final int MAX_FRAME = 1 << 20;

    /** How long Discord has to answer the handshake. */
    private static final long HANDSHAKE_MS = 5_000L;

    /** How long Discord has to answer a SET_ACTIVITY before we move on. */
    private static final long ANSWER_MS = 3_000L;

    /** How long a frame, once started, may take to arrive whole. */
    private static final long FRAME_REST_MS = 2_000L;

    /**
     * Where a Discord socket can hide on Linux, relative to the runtime
     * directory: the classic place, then each sandbox Discord may run in.
     */
    private static final List<String> UNIX_SUBFOLDERS = List.of(
        "",
        "app/com.discordapp.Discord/",
        "app/com.discordapp.DiscordCanary/",
        "app/dev.vencord.Vesktop/",
        "snap.discord/",
        "snap.discord-canary/",
        ".flatpak/dev.vencord.Vesktop/xdg-run/"
    );

    final String applicationId;
    private final Transport transport;

    /**
     * Private, so callers only ever get an instance whose handshake connect has already seen
     * succeed.
     */
    private DiscordIpc(String applicationId, Transport transport) {
        this.applicationId = applicationId;
        this.transport = transport;
    }

    /** Find a pipe that answers the handshake, or say why not. */
    static DiscordIpc connect(String applicationId) throws IOException {
        // If every pipe is absent the caller gets NOT_RUNNING, but if pipes 0 and 1 both open and
        // refuse, the refusal from pipe 1 is thrown.
        IOException failure = null;
        for (Candidate candidate : candidates()) {
            Transport transport;
            try {
                transport = candidate.open();
            } catch (IOException missing) {
                continue;
            }
            DiscordIpc ipc = new DiscordIpc(applicationId, transport);
            try {
                ipc.handshake();
                return ipc;
            } catch (IOException refused) {
                // Something holds the socket but is not Discord (a stale file,
                // another app). Try the next one.
                failure = refused;
                // The transport is already open, and nothing else holds it once this candidate is
                // dropped.
                ipc.close();
            }
        }
        throw failure != null ? failure : new IOException(NOT_RUNNING);
    }

    private void handshake() throws IOException {
        JsonObject hello = new JsonObject();
        hello.addProperty("v", 1);
        hello.addProperty("client_id", applicationId);
        write(OP_HANDSHAKE, hello);

        // The header may take up to five seconds, then the body gets its own FRAME_REST_MS, so one
        // answer can take about seven seconds.
        Frame answer = read(System.currentTimeMillis() + HANDSHAKE_MS);
        if (answer == null) {
            throw new IOException("Discord did not answer the handshake");
        }
        // A non-frame opcode, or any evt other than READY, including a missing one, counts as a
        // refusal.
        if (answer.op() != OP_FRAME || !"READY".equals(string(answer.json(), "evt"))) {
            throw new IOException("Discord refused the handshake: " + answer.json());
        }
    }

    /**
     * Send a SET_ACTIVITY and wait for *its* answer.
     *
     * @return {@code null} on success or when no answer came in time, else
     *         Discord's reason
     */
    String setActivity(JsonObject activity) throws IOException {
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        // A null activity leaves the activity key out instead of sending a JSON null.
        if (activity != null) {
            args.add("activity", activity);
        }

        // A fresh random nonce for each call lets the loop tell this command's reply from late
        // replies to earlier calls and from dispatches.
        String nonce = UUID.randomUUID().toString();
        JsonObject command = new JsonObject();
        command.addProperty("cmd", "SET_ACTIVITY");
        command.add("args", args);
        command.addProperty("nonce", nonce);
        write(OP_FRAME, command);

        long deadline = System.currentTimeMillis() + ANSWER_MS;
        Frame answer;
        while ((answer = read(deadline)) != null) {
            if (answer.op() != OP_FRAME || !nonce.equals(string(answer.json(), "nonce"))) {
                continue; // a dispatch, not our answer
            }
            // An ERROR reply yields its data field as JSON text, or the whole reply when data is
            // absent; a matching reply with any other evt is success.
            if ("ERROR".equals(string(answer.json(), "evt"))) {
                JsonElement data = answer.json().get("data");
                return data == null ? answer.json().toString() : data.toString();
            }
            return null;
        }
        return null; // no answer in time counts as success
    }

    /** Read and discard every frame that has already arrived. */
    void poll() throws IOException {
        // A deadline of now makes readFully give up on its first empty poll, so this returns once
        // the pipe is empty. A header split across arrivals throws here, while a body still gets
        // its full FRAME_REST_MS.
        while (read(System.currentTimeMillis()) != null) {
            // discard
        }
    }

    @Override
    public void close() {
        // Close errors are swallowed, so connect can close a refused pipe without hiding the
        // refusal it is about to keep.
        try {
            transport.close();
        } catch (IOException ignored) {
        }
    }

    private void write(int op, JsonObject json) throws IOException {
        // The length is the UTF-8 byte count: {"v":1} is 7 bytes, making a 15-byte frame with the
        // header.
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(op).putInt(body.length).put(body);
        transport.write(frame.array());
    }

    /**
     * Read one frame, or wait for it until {@code deadline}. The header may
     * legitimately not be here yet (Discord is quiet while still); the body,
     * once the header is in, must follow promptly.
     *
     * @return {@code null} when nothing arrives by then
     */
    private Frame read(long deadline) throws IOException {
        // Loops only to skip pings; every other opcode returns or throws.
        for (;;) {
            byte[] header = new byte[8];
            if (!readFully(header, deadline, true)) {
                return null;
            }
            ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int op = fields.getInt();
            int length = fields.getInt();
            // Checked before allocating, so a corrupt header can never cost more than 1 << 20 =
            // 1,048,576 bytes; a length of -1 or 2,000,000 ends the connection.
            if (length < 0 || length > MAX_FRAME) {
                throw new IOException("Discord sent a frame of " + length + " bytes");
            }

            byte[] body = new byte[length];
            // The result is ignored because, with mayBeEmpty false, readFully either fills the
            // body or throws; a zero-length body returns at once.
            readFully(body, System.currentTimeMillis() + FRAME_REST_MS, false);

            JsonObject json;
            try {
                // Bad or non-object JSON becomes an empty object rather than an error, because the
                // body is already consumed and the stream stays lined up on the next header.
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException malformed) {
                json = new JsonObject();
            }

            switch (op) {
                case OP_CLOSE -> throw new EOFException("Discord closed the connection: " + json);
                case OP_PING -> {
                    // The ping's body is echoed as the pong, then reading resumes with the same
                    // deadline.
                    write(OP_PONG, json);
                    continue;
                }
                default -> {
                }
            }
            return new Frame(op, json);
        }
    }

    /**
     * Fill {@code buffer} before {@code deadline}. An empty start is a normal,
     * quiet Discord if and only if {@code mayBeEmpty}; anything else leaves the
     * stream unrecoverable and must kill the connection.
     */
    private boolean readFully(byte[] buffer, long deadline, boolean mayBeEmpty) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            // readArrived never blocks, so progress is polled here; any bytes skip the pause and
            // are read again at once.
            int count = transport.readArrived(buffer, read, buffer.length - read);
            if (count > 0) {
                read += count;
            } else if (System.currentTimeMillis() < deadline) {
                pause(10);
            } else if (read == 0 && mayBeEmpty) {
                return false;
            } else {
                throw new IOException("Discord stopped in the middle of a frame");
            }
        }
        return true;
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interrupted) {
            // Setting the flag again lets callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while talking to Discord");
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Gives null for a missing key, an object, an array or a JSON null, so callers can compare
        // against a constant with equals.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private record Frame(int op, JsonObject json) {
    }

    /** Opens one pipe to try. Opening fails fast when the pipe is not there. */
    @FunctionalInterface
    private interface Candidate {
        Transport open() throws IOException;
    }

    /** The two ways Discord can be reached are so different that they only share this little. */
    private interface Transport extends Closeable {
        /** Send everything, waiting out a moment if the pipe pushes back. */
        void write(byte[] data) throws IOException;

        /**
         * Take what is there now, up to {@code length} bytes.
         *
         * @return how much was taken; 0 when nothing has arrived
         * @throws EOFException if Discord is gone
         */
        int readArrived(byte[] buffer, int offset, int length) throws IOException;
    }

    /** A Windows named pipe, opened as a file. */
    private static final class WindowsPipe implements Transport {

        private final RandomAccessFile pipe;

        WindowsPipe(String path) throws IOException {
            this.pipe = new RandomAccessFile(path, "rw");
        }

        @Override
        public void write(byte[] data) throws IOException {
            pipe.write(data);
        }

        @Override
        public int readArrived(byte[] buffer, int offset, int length) throws IOException {
            // The pipe's length is taken as the bytes waiting; with none, this returns 0 without
            // calling read.
            long waiting = pipe.length();
            if (waiting <= 0) {
                return 0;
            }
            // Taking the min with the int length keeps the cast in int range.
            int count = pipe.read(buffer, offset, (int) Math.min(length, waiting));
            if (count < 0) {
                // The pipe has gone away
                throw new EOFException("Discord closed the pipe");
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            pipe.close();
        }
    }

    /** The Discord socket file, non blocking, so a wedged Discord cannot freeze the game. */
    private static final class UnixSocket implements Transport {

        private final SocketChannel channel;

        UnixSocket(Path path) throws IOException {
            this.channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            // If connecting or switching modes fails, the channel is closed before rethrowing,
            // since no caller ever gets it to close.
            try {
                channel.connect(UnixDomainSocketAddress.of(path));
                channel.configureBlocking(false);
            } catch (IOException | RuntimeException failure) {
                channel.close();
                throw failure;
            }
        }

        @Override
        public void write(byte[] data) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // The two-second budget covers the whole frame in this call; a write that makes
            // progress goes on without pausing.
            long deadline = System.currentTimeMillis() + FRAME_REST_MS;
            while (buffer.hasRemaining()) {
                if (channel.write(buffer) > 0) {
                    continue;
                }
                if (System.currentTimeMillis() < deadline) {
                    pause(5);
                } else {
                    throw new IOException("Discord is not reading");
                }
            }
        }

        @Override
        public int readArrived(byte[] buffer, int offset, int length) throws IOException {
            int count = channel.read(ByteBuffer.wrap(buffer, offset, length));
            if (count < 0) {
                throw new EOFException("Discord closed the socket");
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }

    /** The pipes this machine may offer, in the order they are tried. */
    private static List<Candidate> candidates() {
        List<Candidate> candidates = new ArrayList<>();
        // Any os.name containing win takes the pipe path; pipes 0 to 9 are listed unchecked, as a
        // missing one fails to open and connect skips it.
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            for (int i = 0; i < 10; i++) {
                String path = "\\\\.\\pipe\\discord-ipc-" + i;
                candidates.add(() -> new WindowsPipe(path));
            }
            return candidates;
        }

        // Unix: discord-ipc-N under each runtime or temp directory, then /tmp.
        Set<String> folders = new LinkedHashSet<>();
        for (String variable : List.of("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP")) {
            String folder = System.getenv(variable);
            if (folder != null && !folder.isBlank()) {
                folders.add(folder);
            }
        }
        folders.add("/tmp");

        // With only XDG_RUNTIME_DIR=/run/user/1000 set, its discord-ipc-0 to -9 come first, then
        // each subfolder's, then /tmp's.
        for (String folder : folders) {
            for (String subfolder : UNIX_SUBFOLDERS) {
                for (int i = 0; i < 10; i++) {
                    Path path = Path.of(folder, subfolder + "discord-ipc-" + i);
                    // Existence is checked now, at most 5 folders × 7 subfolders × 10 numbers =
                    // 350 checks; a socket that vanishes before opening fails and is skipped.
                    if (Files.exists(path)) {
                        candidates.add(() -> new UnixSocket(path));
                    }
                }
            }
        }
        return candidates;
    }
}
