/*
 * Reel maths for one shiny reroll in ShinyRerollScreen. Card i of the reel has its centre at
 * position i; the reel runs at a steady speed from the moment the player confirms. When the
 * server's outcome comes in through award, the reel picks a card far enough ahead, puts the
 * outcome there and slows down with a constant deceleration until it stops exactly on it. Times
 * are System.nanoTime values, as the screen passes them.
 */
package fr.ralrovio.mod.client.shinyreroll;

import fr.ralrovio.mod.common.packet.server.ShinyRerollStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class ShinyRerollRoll {
    /**
     * A lost sacrifice; also mixed into the reel between the Pokémon cards.
     */
    public static final Card FAIL = new Card(null);

    /**
     * Steady reel speed in cards per second while the outcome is awaited.
     */
    private static final double SPEED = 9.0;
    /**
     * Fewest cards run after the outcome is known, so the slowdown lasts at least 2 × 14 / 9 s.
     */
    private static final double MIN_RUN_OUT = 14.0;

    /**
     * The cards the reel cycles through: one per reel entry, and FAIL.
     */
    private final List<Card> faces = new ArrayList<>();
    private final long seed = ThreadLocalRandom.current().nextLong();
    private final long startedAt = System.nanoTime();

    private Card awarded;
    /**
     * Set by award: when the slowdown began, where the reel stood then, the card it stops on and
     * how long the slowdown lasts.
     */
    private long awardedAt;
    private double awardedPosition;
    private long target;
    private double runOutSeconds;

    public ShinyRerollRoll(final List<ShinyRerollStatePayload.Reel> reel) {
        if (reel != null) for (final ShinyRerollStatePayload.Reel entry : reel) this.faces.add(new Card(entry));
        this.faces.add(FAIL);
    }

    /**
     * Puts the outcome on a card at least MIN_RUN_OUT ahead of where the reel stands now and starts
     * the slowdown towards it. Only the first outcome counts.
     */
    public void award(final Card card) {
        if (this.awarded != null || card == null) return;
        final long now = System.nanoTime();
        this.awardedPosition = spinning(now);
        this.target = (long) Math.ceil(this.awardedPosition + MIN_RUN_OUT);
        // Constant deceleration from SPEED to 0 over distance d takes 2d / SPEED seconds.
        this.runOutSeconds = 2 * (this.target - this.awardedPosition) / SPEED;
        this.awardedAt = now;
        this.awarded = card;
    }

    public Card awarded() {
        return this.awarded;
    }

    /**
     * Reel position in cards at the given time: card i is centred at i.
     */
    public double position(final long now) {
        if (this.awarded == null) return spinning(now);
        final double s = Math.max(0, (now - this.awardedAt) / 1e9);
        if (s >= this.runOutSeconds) return this.target;
        return this.awardedPosition + SPEED * s - SPEED * s * s / (2 * this.runOutSeconds);
    }

    public boolean landed() {
        return this.awarded != null && landedSeconds(System.nanoTime()) >= 0;
    }

    /**
     * Seconds since the reel stopped; negative while it still runs.
     */
    public double landedSeconds(final long now) {
        if (this.awarded == null) return -1;
        return (now - this.awardedAt) / 1e9 - this.runOutSeconds;
    }

    /**
     * The card at index i: none before the first card, the outcome at the stop card, otherwise a
     * face picked from the reel by a hash of the index.
     */
    public Card card(final long index) {
        if (index < 0) return null;
        if (this.awarded != null && index == this.target) return this.awarded;
        long h = (index + this.seed) * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        return this.faces.get((int) Math.floorMod(h, (long) this.faces.size()));
    }

    private double spinning(final long now) {
        return Math.max(0, (now - this.startedAt) / 1e9) * SPEED;
    }

    /**
     * One card of the reel: a reel entry, or none for FAIL.
     */
    public record Card(ShinyRerollStatePayload.Reel entry) {
        public boolean fail() {
            return this.entry == null;
        }
    }
}
