package fr.ralrovio.mod.mixins.client;

import java.io.File;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the Ralrovio resource pack to the resource pack list and reorders
 * the "mod_resources" and "vanilla" packs at the start of the list.
 */

@Mixin(class_315.class)
public class GameOptionsMixin {

    @Shadow
    public List<String> field_1887;

    /**
     * Runs once the options are loaded, so these changes apply to the saved pack list.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/MinecraftClient;Ljava/io/File;)V", at = @At("TAIL"))
    private void init(class_310 client, File optionsFile, CallbackInfo ci) {
        // Adds the pack only once, so it is not duplicated on every start.
        if (!field_1887.contains("file/RalroVio-RP.zip")) {
            field_1887.add("file/RalroVio-RP.zip");
        }

        // Move "mod_resources" to the start of the list.
        if (field_1887.contains("mod_resources")) {
            // Removed before being reinserted so it appears just once, at index 0.
            field_1887.remove("mod_resources");
            field_1887.add(0, "mod_resources");
        }

        // Place "vanilla" right after "mod_resources".
        if (field_1887.contains("vanilla")) {
            // Removed first so the index looked up next is not affected by where "vanilla" used to
            // sit.
            field_1887.remove("vanilla");
            int modResourcesIndex = field_1887.indexOf("mod_resources");
            if (modResourcesIndex != -1) {
                field_1887.add(modResourcesIndex + 1, "vanilla");
            } else {
                // Fallback if mod_resources isn't found
                field_1887.add(0, "vanilla");
            }
        }
    }
}
