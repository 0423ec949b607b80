// Stand-in for Jade: snownee.jade.api.EntityAccessor.
package snownee.jade.api;

public class EntityAccessor {
}
