// Stand-in for Jade: snownee.jade.api.IServerDataProvider.
package snownee.jade.api;

public interface IServerDataProvider<A> {
}
