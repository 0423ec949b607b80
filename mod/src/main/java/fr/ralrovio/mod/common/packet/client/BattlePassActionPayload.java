/*
 * Carries one battle pass request from client to server: a request id, an action with a level,
 * reward, scope and search text, and a levels token. The writer and the reader handle the seven
 * fields in the same order. The reader builds through the compact constructor, so incoming values
 * are normalized just like locally made ones.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattlePassActionPayload(long requestId, String action, int level, String reward, String scope,
                                      String search, long levelsToken)
        implements class_8710 {
    public static final class_8710.class_9154<BattlePassActionPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("battlepass_action"));
    public static final class_9139<class_9129, BattlePassActionPayload> CODEC = class_9139.method_56438(
            (v, b) -> {
                b.method_52974(v.requestId);
                b.method_10788(v.action, 16);
                b.method_10804(v.level);
                b.method_10788(v.reward, 16);
                b.method_10788(v.scope, 16);
                b.method_10788(v.search, 32);
                b.method_52974(v.levelsToken);
            },
            b -> new BattlePassActionPayload(b.readLong(), b.method_10800(16), b.method_10816(), b.method_10800(16), b.method_10800(16), b.method_10800(32), b.readLong())
    );

    public BattlePassActionPayload {
        action = action == null ? "" : action;
        reward = reward == null ? "" : reward;
        scope = scope == null ? "" : scope;
        // Null strings become empty so the writer never meets null. Search is cut to 32 chars, the
        // same bound the writer uses for it, so a 40-char query is sent as its first 32 chars.
        search = search == null ? "" : (search.length() > 32 ? search.substring(0, 32) : search);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
