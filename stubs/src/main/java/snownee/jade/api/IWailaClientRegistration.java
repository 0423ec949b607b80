// Stand-in for Jade: snownee.jade.api.IWailaClientRegistration.
package snownee.jade.api;

public class IWailaClientRegistration {
}
