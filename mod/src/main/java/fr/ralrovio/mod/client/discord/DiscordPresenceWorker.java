/*
 * A single daemon thread loops: it reads the latest Wanted under the lock, does one step, then
 * sleeps on the lock until the step's delay passes or want or stop notifies it. Other threads call
 * only want and stop, which share wanted and running with the loop; the connection fields are
 * touched only from run and its helpers. step connects, reconnects when the application id
 * changes, spaces out sends, or polls; any failure goes to drop, which closes the connection and
 * sets a doubling retry delay. stop waits up to a second for the loop to close the connection.
 */
package fr.ralrovio.mod.client.discord;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Sends the wanted status to Discord on its own thread, so the game thread never waits on
 * Discord, and reconnects with a growing delay when Discord cannot be reached.
 */
final class DiscordPresenceWorker implements Runnable {

    /**
     * Record equality compares the id and the activity JSON by content, which lets want skip
     * repeats.
     */
    record Wanted(String applicationId, JsonObject activity) {
    }

    /** Minimum time between two activity updates. */
    private static final long SEND_INTERVAL_MS = 5_000L;
    /** First retry delay after failing to reach Discord. */
    private static final long RETRY_MIN_MS = 10_000L;
    /** Upper bound of the doubling retry delay. */
    private static final long RETRY_MAX_MS = 60_000L;
    /**
     * Caps most waits so the loop wakes at least once a second to poll and to recheck retryAt.
     */
    private static final long IDLE_MS = 1_000L;

    private final Object lock = new Object();
    private final Logger logger;
    private Wanted wanted;
    private volatile boolean running = true;
    private Thread thread;

    private DiscordIpc ipc;
    private JsonObject shown;
    private long shownAt;
    private long retryAt;
    private long retryDelay = RETRY_MIN_MS;
    /** The last refusal heard, to log it once rather than on every update. */
    private String lastRefusal;
    /** The last reason we failed to reach Discord, to warn only when it changes. */
    private String lastProblem;

    DiscordPresenceWorker(Logger logger) {
        this.logger = logger;
    }

    void start() {
        thread = new Thread(this, "RalroVio Discord status");
        // A daemon thread cannot keep the game process alive if stop is never reached.
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (thread != null) {
            try {
                // Bounded so shutdown does not hang on a stuck Discord call.
                thread.join(1_000L);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Tells the worker what to show; does nothing when that is already wanted. */
    void want(Wanted next) {
        synchronized (lock) {
            if (Objects.equals(wanted, next)) {
                return;
            }
            wanted = next;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            Wanted current;
            synchronized (lock) {
                current = wanted;
            }
            long wait;
            try {
                wait = step(current);
            } catch (IOException | RuntimeException failure) {
                wait = drop(failure);
            }
            synchronized (lock) {
                // Sleeps only if wanted is unchanged since it was read; a want that arrived during
                // step makes the loop run again at once, so no notify is lost. The 50 ms floor
                // keeps a zero or negative wait from becoming wait(0), which would block until
                // notified.
                if (running && wanted == current) {
                    try {
                        lock.wait(Math.max(50L, wait));
                    } catch (InterruptedException interrupted) {
                        // Leaving the loop still reaches disconnect.
                        break;
                    }
                }
            }
        }
        disconnect();
    }

    /** Does one step towards showing {@code current} and returns how long to wait before the next. */
    private long step(Wanted current) throws IOException {
        long now = System.currentTimeMillis();
        if (current == null) {
            // Nothing to show: close the connection.
            disconnect();
            return IDLE_MS;
        }
        // A connection belongs to one application id, so a different id needs a new one.
        if (ipc != null && !ipc.applicationId.equals(current.applicationId())) {
            disconnect();
        }
        if (ipc == null) {
            if (now < retryAt) {
                // While backing off, e.g. retryAt 8 s away, the loop sleeps 1 s and checks again.
                return Math.min(retryAt - now, IDLE_MS);
            }
            ipc = DiscordIpc.connect(current.applicationId());
            // A new connection shows nothing yet.
            shown = null;
            // A successful connect resets the backoff to its 10 s start.
            retryDelay = RETRY_MIN_MS;
            logger.info("Connected to Discord: the RalroVio status is on");
        }
        if (!current.activity().equals(shown)) {
            // If the last send was 3 s ago this waits 2 s; shownAt starts at 0, so the first send
            // goes at once.
            long wait = shownAt + SEND_INTERVAL_MS - now;
            if (wait > 0L) {
                return wait;
            }
            // A refusal keeps the connection open; each new refusal is logged once.
            var refusal = ipc.setActivity(current.activity());
            // Recorded even when refused, so the same refused activity is not resent each loop.
            shown = current.activity();
            shownAt = System.currentTimeMillis();
            if (refusal != null && !refusal.equals(lastRefusal)) {
                logger.warn("Discord refused the RalroVio status: {}", refusal);
            }
            lastRefusal = refusal;
            return IDLE_MS;
        }
        // Nothing to send: poll the connection.
        ipc.poll();
        return IDLE_MS;
    }

    private long drop(Exception failure) {
        // Counts as connected only if this connection had already shown something, so failed
        // connects use the quieter branches.
        boolean wasConnected = ipc != null && shown != null;
        disconnect();
        String problem = failure.getMessage();
        if (wasConnected) {
            logger.info("Lost Discord ({}); retrying when it is back", failure.toString());
        } else if ("Discord is not running".equals(problem)) {
            // The common case when Discord is closed: log it quietly.
            logger.debug("Discord not reachable: {}", problem);
        } else if (!Objects.equals(problem, lastProblem)) {
            logger.warn("Discord did not take the RalroVio status: {}", failure.toString());
        }
        lastProblem = problem;
        long delay = retryDelay;
        // Successive failures wait 10, 20, 40, then 60 s each time.
        retryDelay = Math.min(retryDelay * 2L, RETRY_MAX_MS);
        retryAt = System.currentTimeMillis() + delay;
        // The loop wakes within a second and step keeps it waiting until retryAt.
        return Math.min(delay, IDLE_MS);
    }

    private void disconnect() {
        if (ipc == null) {
            return;
        }
        ipc.close();
        ipc = null;
        shown = null;
    }
}
