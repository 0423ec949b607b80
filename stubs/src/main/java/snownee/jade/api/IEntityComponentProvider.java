// Stand-in for Jade: snownee.jade.api.IEntityComponentProvider.
package snownee.jade.api;

public interface IEntityComponentProvider extends IComponentProvider<EntityAccessor> {
}
