/*
 * Shows queued reward items one at a time, 40 ticks apart, each with the "rewards.animation"
 * sound. enqueue adds each non-null, non-empty stack through method_7972 and tries to start at
 * once. tick counts the cooldown down and starts the next item once it reaches zero and a player
 * and world exist.
 */
package fr.ralrovio.mod.client.trainer;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_310;

public final class TrainerRewardAnimation {
    private static final int ANIMATION_DURATION_TICKS = 40;
    private static final ArrayDeque<class_1799> PENDING_REWARDS = new ArrayDeque<>();

    private static int animationTicksRemaining;

    private TrainerRewardAnimation() {
    }

    public static void enqueue(class_310 client, List<class_1799> rewards) {
        if (rewards == null || rewards.isEmpty()) {
            return;
        }
        for (class_1799 reward : rewards) {
            if (reward != null && !reward.method_7960()) {
                PENDING_REWARDS.addLast(reward.method_7972());
            }
        }
        showNextIfReady(client);
    }

    public static void tick(class_310 client) {
        if (animationTicksRemaining > 0) {
            animationTicksRemaining--;
        }
        showNextIfReady(client);
    }

    public static void clear() {
        PENDING_REWARDS.clear();
        animationTicksRemaining = 0;
    }

    private static void showNextIfReady(class_310 client) {
        if (animationTicksRemaining > 0 || PENDING_REWARDS.isEmpty() || client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        client.field_1773.method_3189(PENDING_REWARDS.removeFirst());
        TrainerGuiSounds.play("rewards.animation");
        // Setting the cooldown after each item spaces them out; clear resets it, so the next
        // enqueue shows immediately.
        animationTicksRemaining = ANIMATION_DURATION_TICKS;
    }
}
