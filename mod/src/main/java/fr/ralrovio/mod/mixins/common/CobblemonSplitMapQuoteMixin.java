/*
 * Every String.substring(begin, end) call inside the Kotlin splitMap helper is wrapped, so an
 * inverted range gives an empty string instead of an exception. All other ranges go to the
 * original call unchanged.
 */
package fr.ralrovio.mod.mixins.common;

import com.cobblemon.mod.common.util.StringExtensionsKt;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = StringExtensionsKt.class, remap = false)
public abstract class CobblemonSplitMapQuoteMixin {

    // Returns an empty string instead of throwing when the substring range is inverted.
    @WrapOperation(
        method = "splitMap",
        at = @At(value = "INVOKE", target = "Ljava/lang/String;substring(II)Ljava/lang/String;", remap = false),
        remap = false
    )
    private static String ralrovio$clampQuoteSubstring(
        String string,
        int begin,
        int end,
        Operation<String> original
    ) {
        // Only strictly inverted ranges are caught: begin 5, end 3 returns "". Begin 4, end 4
        // still reaches substring, which returns an empty string on its own, and an ordered but
        // out-of-bounds range still throws there.
        if (end < begin) {
            return "";
        }
        return original.call(string, begin, end);
    }
}
