// Stand-in for Jade: snownee.jade.api.IComponentProvider.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Adds lines to the tooltip of what the player looks at. */
public interface IComponentProvider<T extends Accessor<?>> extends IToggleableProvider {
	void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}
