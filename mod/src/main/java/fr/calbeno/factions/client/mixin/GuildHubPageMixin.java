/*
 * Replaces how the guild hub page builds the text for a journal entry's action, rendering the
 * details as MiniMessage-formatted text. The injection always sets a return value, so the page's
 * own method body never runs. A null entry or null fields are treated as empty strings.
 */
package fr.calbeno.factions.client.mixin;

import fr.ralrovio.mod.client.guild.GuildHubPage;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GuildHubPage.class, remap = false)
public abstract class GuildHubPageMixin {

    @Inject(method = "journalActionText", at = @At("HEAD"), cancellable = true, remap = false)
    private void guilds$parseJournalMiniMessage(GuildUiIntegration.JournalEntry entry, CallbackInfoReturnable<class_2561> cir) {
        String action = entry != null && entry.action() != null ? entry.action() : "";
        String details = entry != null && entry.details() != null ? entry.details() : "";
        class_2561 formattedDetails = ClientMiniMessageUtils.toNative(details);

        // Plain message entries show only the formatted details, with no action label.
        if ("message".equalsIgnoreCase(action)) {
            cir.setReturnValue(formattedDetails);
            return;
        }

        // Action names are matched case-insensitively to a translation suffix. Ally and neutral
        // share diplomacy, purchase_claims maps to purchase, and any action not listed uses other.
        String actionKey = switch (action.toLowerCase(Locale.ROOT)) {
            case "create" -> "create";
            case "join" -> "join";
            case "leave" -> "leave";
            case "invite" -> "invite";
            case "kick" -> "kick";
            case "rank" -> "rank";
            case "modify" -> "modify";
            case "permissions", "rolepermission", "memberpermission" -> "permissions";
            case "ally", "neutral" -> "diplomacy";
            case "claim" -> "claim";
            case "unclaim" -> "unclaim";
            case "access" -> "access";
            case "home" -> "home";
            case "sethome" -> "sethome";
            case "purchase_claims" -> "purchase";
            case "purchase_banner" -> "purchase_banner";
            default -> "other";
        };

        class_5250 result = class_2561.method_43471("screen.ralrovio.guilds.journal_action." + actionKey);
        // Blank details add no separator, so the label stands alone.
        if (!details.isBlank()) {
            result.method_27693(" · ").method_10852(formattedDetails);
        }
        cir.setReturnValue(result);
    }
}
