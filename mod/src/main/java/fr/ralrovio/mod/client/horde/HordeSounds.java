/*
 * Turns named horde clips into played sounds and keeps all the client-side state that limits them.
 * clip() looks a name up in the static table, which HordeSoundClips fills on the first call, and
 * each Clip carries its gain, ring and restart gap. voice() gates starts by the clip's gap and a
 * pool of twelve voice slots, then start() picks a plain sound or a fading Voice. event() plays at
 * once, while later() queues a delayed copy that plays only when flush() is called. allow() and
 * candy() are separate throttles that share only the clock.
 */
package fr.ralrovio.mod.client.horde;

/**
 * Client-side horde sounds: the clip table, a small voice pool, per-key
 * throttles and a short queue of delayed sounds.
 */
final class HordeSounds {
    /** Throttle keys for {@link #allow}. */
    static final int KEY_FALL = 48;
    static final int KEY_CRY = 56;
    static final int KEY_ELITE = 57;
    static final int KEY_COIN = 58;
    private static final int KEYS = 64;
    /**
     * Last permitted time per slot in ms; starting at 0 means the first call on a slot passes for
     * any realistic gap.
     */
    private static final long[] lastMove = new long[KEYS];

    /** Capacity of the delayed-sound queue. */
    private static final int PENDING = 12;
    /**
     * Parallel arrays. Only indices below pendingCount are live, and flush() reorders them, so the
     * queue keeps no order.
     */
    private static final net.minecraft.class_3414[] pendingSound = new net.minecraft.class_3414[PENDING];
    private static final float[] pendingVolume = new float[PENDING];
    private static final float[] pendingPitch = new float[PENDING];
    private static final long[] pendingAt = new long[PENDING];
    private static int pendingCount;

    /** Candy ticks: pitch rises with quick successive calls, resets after a pause. */
    private static long lastCandy;
    /**
     * Number of consecutive quick ticks, from 0 to 12; it sets the pitch in candy().
     */
    private static int candyStreak;

    /** Reference level in dB for event() and later() plays. */
    private static final float LEVEL_EVENT = -21f;
    /**
     * MAX_RING caps how long a voice slot is held. When a clip rings longer, it also makes start()
     * use the fading Voice.
     */
    private static final float MAX_RING = 1.8f;
    private static final int FADE_TICKS = 6;
    private static final int VOICES = 12;
    /** Ringing voices up to this count play at full level; each extra one
     *  ducks the new voice by DUCK. */
    private static final int DUCK_FROM = 3;
    private static final float DUCK = 0.1f;
    /**
     * Per-slot time in ms when the slot frees again; all start at 0, so every slot is free at
     * first.
     */
    private static final long[] voiceEnd = new long[VOICES];

    /** One clip: its id and sound event, linear unit gain from its level,
     *  ring length and minimum gap between starts. */
    static final class Clip {
        final net.minecraft.class_2960 id;
        final net.minecraft.class_3414 event;
        final float unit;
        final float ring;
        final long gap;
        /** System time in ms when this clip was last started through voice(). */
        long last;

        Clip(net.minecraft.class_2960 id, float level, float ring) {
            this.id = id;
            this.event = net.minecraft.class_3414.method_47908(id);
            // Negated level as gain: a clip at -21 dB gets unit ≈ 11.2, which linear(LEVEL_EVENT)
            // exactly cancels, so event() at db 0 plays such a clip at volume 1.
            this.unit = linear(-level);
            this.ring = ring;
            // Half the ring length, clamped to 0.16–1.2 s.
            this.gap = java.lang.Math.round(java.lang.Math.max(0.16f, java.lang.Math.min(1.2f, ring * 0.5f)) * 1000f);
        }
    }

    /** Names with a namespace are parsed as-is; others go under "cobblemon". */
    private static net.minecraft.class_2960 id(String path) {
        return path.indexOf(':') >= 0 ? net.minecraft.class_2960.method_60654(path)
                : net.minecraft.class_2960.method_60655("cobblemon", path);
    }

    static void define(String path, float level, float ring) {
        // put overwrites, so redefining a path replaces its Clip and resets its last-start time to
        // 0.
        CLIPS.put(path, new Clip(id(path), level, ring));
    }

    /** Clips by name. Unknown names get a default clip at -18 dB with a 1 s ring. */
    private static final java.util.Map<String, Clip> CLIPS = new java.util.HashMap<>();

    static Clip clip(String path) {
        // The table is filled on first lookup.
        if (CLIPS.isEmpty()) HordeSoundClips.load();
        // Unknown names are stored, not rebuilt per call. The default gets unit linear(18) ≈ 7.94
        // and a 500 ms gap, and later lookups share that one Clip.
        return CLIPS.computeIfAbsent(path, key -> new Clip(id(key), -18f, 1f));
    }

    /** dB (20·log10) to linear gain: 0 dB = unity, -21 dB ≈ 0.089. */
    static float linear(float db) {
        return (float) java.lang.Math.pow(10.0, db / 20.0f);
    }

    static void play(net.minecraft.class_3414 event, float volume, float pitch) {
        // Passes pitch before volume, the reverse of this method's own parameter order.
        net.minecraft.class_310.method_1551().method_1483()
                .method_4873(net.minecraft.class_1109.method_4757(event, pitch, volume));
    }

    static void play(net.minecraft.class_6880<net.minecraft.class_3414> event, float volume, float pitch) {
        play(event.comp_349(), volume, pitch);
    }

    /**
     * Voice for clips longer than MAX_RING: plays without distance attenuation
     * and fades linearly to silence over FADE_TICKS ticks starting at tick cut.
     */
    static final class Voice extends net.minecraft.class_1101 {
        final int cut;
        private final float full;
        private int age;
        Voice(net.minecraft.class_3414 event, float volume, float pitch, int cut) {
            super(event, net.minecraft.class_3419.field_15250, net.minecraft.class_1113.method_43221());
            this.field_18936 = true;
            // No distance attenuation.
            this.field_5440 = net.minecraft.class_1113.class_1114.field_5478;
            this.full = volume;
            this.field_5442 = volume;
            this.field_5441 = pitch;
            this.cut = cut;
        }

        /**
         * age counts ticks. With cut 30 the volume holds to tick 29, is 5/6 of full at tick 30,
         * falls by 1/6 each tick and reaches 0 at tick 35, when the sound is stopped.
         */
        @Override
        public void method_16896() {
            if (++age < cut) return;
            field_5442 = full * java.lang.Math.max(0f, 1f - ((age - cut) + 1f) / FADE_TICKS);
            if (field_5442 <= 0f) method_24876();
        }
    }

    private static void start(Clip clip, float volume, float pitch) {
        if (clip.ring > MAX_RING) {
            net.minecraft.class_310.method_1551().method_1483()
                    .method_4873(new Voice(clip.event, volume, pitch,
                            java.lang.Math.round(MAX_RING * 20f) - FADE_TICKS));
        } else
            net.minecraft.class_310.method_1551().method_1483()
                    .method_4873(net.minecraft.class_1109.method_4757(clip.event, pitch, volume));
    }

    /**
     * Starts a clip on a free voice slot if its gap since the last start has
     * passed and fewer than limit voices are ringing. Beyond DUCK_FROM ringing
     * voices the new one is ducked. Returns whether the clip was started.
     */
    static boolean voice(Clip clip, float db, float pitch, int limit) {
        long now = System.currentTimeMillis();
        // The gap check comes first, so a call that is too soon returns false without touching the
        // slots or last.
        if (now - clip.last < clip.gap) return false;
        int free = -1;
        int ringing = 0;
        // free ends as the highest non-ringing slot, and ringing counts slots whose end lies in
        // the future.
        for (int i = 0; i < VOICES; i++) {
            if (voiceEnd[i] > now) ringing++;
            else free = i;
        }
        if (free < 0 || ringing >= limit) return false;
        clip.last = now;
        voiceEnd[free] = now + java.lang.Math.round(java.lang.Math.min(clip.ring, MAX_RING) * 1000f);
        // Up to three ringing voices leave the level at full; with 5 ringing the factor is 1 / (1
        // + 0.1 × 2) ≈ 0.83.
        float duck = ringing <= DUCK_FROM ? 1f : 1f / (1f + DUCK * (ringing - DUCK_FROM));
        start(clip, clip.unit * linear(db) * duck, pitch);
        return true;
    }

    /** Plays a clip at the reference level and normal pitch. */
    static void event(String path) {
        event(path, 0f, 1f);
    }

    /** Plays a clip at LEVEL_EVENT plus db. */
    static void event(String name, float db, float pitch) {
        Clip clip = clip(name);
        // Bypasses the voice pool and the clip's gap, so these calls are never refused.
        play(clip.event, clip.unit * linear(LEVEL_EVENT + db), pitch);
    }

    /** Whether the sound manager knows a sound with this name. */
    static boolean exists(String path) {
        return net.minecraft.class_310.method_1551().method_1483()
                .method_4869(id(path)) != null;
    }

    /** Plays a species' cry, <namespace>:pokemon.<path>.cry, with the
     *  minecraft namespace mapped to cobblemon. False if the species is
     *  empty, unparsable or has no cry sound. */
    static boolean cry(String species, float volume, float pitch) {
        net.minecraft.class_2960 dex = species != null && !species.isEmpty()
                ? net.minecraft.class_2960.method_12829(species) : null;
        if (dex == null) return false;
        // So minecraft:x looks for cobblemon:pokemon.x.cry, while other namespaces keep theirs.
        String cryable = dex.method_12836().equals("minecraft") ? "cobblemon" : dex.method_12836();
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655(cryable, "pokemon." + dex.method_12832() + ".cry");
        net.minecraft.class_1144 sounds = net.minecraft.class_310.method_1551().method_1483();
        // Checking the sound manager first lets the caller get false rather than a play of a sound
        // the manager does not know.
        if (sounds.method_4869(id) == null) return false;
        sounds.method_4873(net.minecraft.class_1109.method_4757(net.minecraft.class_3414.method_47908(id), pitch, volume));
        return true;
    }

    /** Per-key throttle checked at the play site. */
    static boolean allow(int key, long gapMs) {
        long now = System.currentTimeMillis();
        // floorMod keeps negative keys in 0..63; for example, -16 maps to 48.
        int k = java.lang.Math.floorMod(key, KEYS);
        if (now - lastMove[k] < gapMs) return false;
        lastMove[k] = now;
        return true;
    }

    /** Queues a clip at LEVEL_EVENT plus db to play after atTick game ticks
     *  (50 ms each). Dropped when PENDING sounds are already queued. */
    static void later(String path, float db, float pitch, float atTick) {
        Clip clip = clip(path);
        // Volume is fixed at queue time, using the same reference level as event().
        later(clip.event, clip.unit * linear(LEVEL_EVENT + db), pitch, atTick);
    }

    private static void later(net.minecraft.class_3414 event, float volume, float pitch, float atTick) {
        // A full queue drops the new sound without any signal to the caller.
        if (pendingCount == PENDING) return;
        pendingSound[pendingCount] = event;
        pendingVolume[pendingCount] = volume;
        pendingPitch[pendingCount] = pitch;
        // atTick 10 is 500 ms away; negative delays clamp to 0 and are due at the next flush.
        pendingAt[pendingCount] = System.currentTimeMillis() + java.lang.Math.max(0, java.lang.Math.round(atTick * 50f));
        pendingCount++;
    }

    /** Plays queued sounds that are due. */
    static void flush() {
        if (pendingCount == 0) return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < pendingCount; i++) {
            if (pendingAt[i] > now) continue;
            play(pendingSound[i], pendingVolume[i], pendingPitch[i]);
            // Move the last entry into the freed slot and recheck this index.
            int end = --pendingCount;
            pendingSound[i] = pendingSound[end];
            pendingVolume[i] = pendingVolume[end];
            pendingPitch[i] = pendingPitch[end];
            pendingAt[i] = pendingAt[end];
            // Clearing the vacated end slot drops the queue's reference to that sound.
            pendingSound[end] = null;
            i--;
        }
    }

    /** Candy tick: calls within 45 ms of the last are ignored; each call within
     *  500 ms raises the pitch one step, up to 12 steps, otherwise it resets. */
    static void candy() {
        long now = System.currentTimeMillis();
        // Ignored calls also leave lastCandy alone, so a burst faster than 45 ms neither plays nor
        // resets the streak.
        if (now - lastCandy < 45) return;
        // For example, calls 100 ms apart play at pitch 0.9, 0.96, 1.02 and so on, up to 0.9 + 12
        // × 0.06 = 1.62. A pause of 500 ms or more restarts at 0.9.
        candyStreak = now - lastCandy < 500 ? java.lang.Math.min(candyStreak + 1, 12) : 0;
        lastCandy = now;
        play(net.minecraft.class_3417.field_14627, 0.18F, 0.9F + candyStreak * 0.06F);
    }
}
