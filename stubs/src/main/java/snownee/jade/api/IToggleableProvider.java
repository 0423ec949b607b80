// Stand-in for Jade: snownee.jade.api.IToggleableProvider.
package snownee.jade.api;

public interface IToggleableProvider extends IJadeProvider {
	/** A required provider cannot be turned off in the config. */
	default boolean isRequired() { return false; }

	default boolean enabledByDefault() { return true; }
}
