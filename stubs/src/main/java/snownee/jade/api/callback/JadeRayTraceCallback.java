// Stand-in for Jade: snownee.jade.api.callback.JadeRayTraceCallback.
package snownee.jade.api.callback;

import net.minecraft.class_239;
import snownee.jade.api.Accessor;

/** Can replace, or hide (null), what the player is found to look at. */
@FunctionalInterface
public interface JadeRayTraceCallback {
	Accessor<?> onRayTrace(class_239 hitResult, Accessor<?> accessor, Accessor<?> originalAccessor);
}
