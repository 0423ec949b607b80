package fr.ralrovio.mod.mixins.client.cobblemon;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangRuntime;
import com.bedrockk.molang.runtime.value.MoValue;

import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reuses one immutable empty context for MoLangRuntime.execute(List).
 *
 * The call is redirected to execute(List, Map) with the shared empty map
 * instead of letting the original method build a fresh one on every call.
 */
@Mixin(value = MoLangRuntime.class, remap = false)
public abstract class MoLangRuntimeAllocationMixin {

    /**
     * Cancelling at HEAD means the original single-argument body never runs.
     */
    @Inject(
            method = "execute(Ljava/util/List;)Lcom/bedrockk/molang/runtime/value/MoValue;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void ralrovio$reuseEmptyContext(List<Expression> expressions, CallbackInfoReturnable<MoValue> cir) {
        MoLangRuntime runtime = (MoLangRuntime) (Object) this;
        // The shared map comes from Collections.emptyMap and is immutable, so any write into the
        // context throws rather than leaking into later calls.
        cir.setReturnValue(runtime.execute(expressions, Collections.emptyMap()));
    }
}
