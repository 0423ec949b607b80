// Stand-in for Jade: snownee.jade.api.IWailaPlugin.
package snownee.jade.api;

/** A Jade plugin: Jade calls register on both sides, then registerClient on the client. */
public interface IWailaPlugin {
	default void register(IWailaCommonRegistration registration) {
	}

	default void registerClient(IWailaClientRegistration registration) {
	}
}
