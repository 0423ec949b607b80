/*
 * Sends reward item stacks and a closeBoutique flag to the client. The stack list is encoded first
 * and the flag after it. Every instance, including decoded ones, passes through the compact
 * constructor, which filters and copies the stacks.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerRewardAnimationPayload(List<class_1799> rewards, boolean closeBoutique)
        implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_reward_animation");
    public static final class_8710.class_9154<TrainerRewardAnimationPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerRewardAnimationPayload> CODEC = new class_9139<>() {
        @Override
        public TrainerRewardAnimationPayload decode(class_9129 buffer) {
            // The decoded list goes through the compact constructor as well, so empty or null
            // stacks never reach the receiver.
            List<class_1799> rewards = class_1799.field_48350.decode(buffer);
            return new TrainerRewardAnimationPayload(rewards, buffer.readBoolean());
        }

        @Override
        public void encode(class_9129 buffer, TrainerRewardAnimationPayload payload) {
            class_1799.field_48350.encode(buffer, payload.rewards());
            buffer.method_52964(payload.closeBoutique());
        }
    };

    /**
     * Defaults closeBoutique to false.
     */
    public TrainerRewardAnimationPayload(List<class_1799> rewards) {
        this(rewards, false);
    }

    public TrainerRewardAnimationPayload {
        // A null list becomes empty. Otherwise null and empty stacks are dropped and each
        // remaining stack is replaced by its copy. For example, [sword, empty, null] keeps only a
        // copy of sword. Stream.toList yields an unmodifiable list.
        rewards = rewards == null
                ? List.of()
                : rewards.stream()
                        .filter(stack -> stack != null && !stack.method_7960())
                        .map(class_1799::method_7972)
                        .toList();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
