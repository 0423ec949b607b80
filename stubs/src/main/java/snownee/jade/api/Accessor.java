// Stand-in for Jade: snownee.jade.api.Accessor: what the player looks at, and the data the server sent for it.
package snownee.jade.api;

import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_2487;

public abstract class Accessor<T extends class_239> {
	private final class_1657 player;
	private final T hitResult;
	private final class_2487 serverData;

	protected Accessor(class_1657 player, T hitResult, class_2487 serverData) {
		this.player = player;
		this.hitResult = hitResult;
		this.serverData = serverData == null ? new class_2487() : serverData;
	}

	public class_1657 getPlayer() { return player; }

	public T getHitResult() { return hitResult; }

	/** The data the server providers wrote (empty when none came). */
	public class_2487 getServerData() { return serverData; }
}
