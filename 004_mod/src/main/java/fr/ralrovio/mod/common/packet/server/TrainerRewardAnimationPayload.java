/*
 * Sends a list of item stacks for a reward animation. The constructor filters and copies the
 * stacks, and CODEC reuses a stack-list codec from class_1799, mapping its list to this record
 * through the constructor and back through rewards().
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerRewardAnimationPayload(List<class_1799> rewards) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_reward_animation");
    public static final class_8710.class_9154<TrainerRewardAnimationPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerRewardAnimationPayload> CODEC = class_1799.field_48350
            .method_56432(TrainerRewardAnimationPayload::new, TrainerRewardAnimationPayload::rewards);

    public TrainerRewardAnimationPayload {
        // Null stacks and stacks for which method_7960 returns true are dropped, each kept stack
        // goes through method_7972, and toList gives an unmodifiable list; a null argument gives
        // an empty list. decode also builds through this constructor, so received lists are
        // filtered the same way.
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
