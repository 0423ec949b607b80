// Stand-in for Jade: snownee.jade.api.EntityAccessor.
package snownee.jade.api;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3966;

/** An entity the player looks at. */
public class EntityAccessor extends Accessor<class_3966> {
	private final class_1297 entity;

	public EntityAccessor(class_1657 player, class_1297 entity, class_3966 hitResult, class_2487 serverData) {
		super(player, hitResult, serverData);
		this.entity = entity;
	}

	public class_1297 getEntity() { return entity; }
}
