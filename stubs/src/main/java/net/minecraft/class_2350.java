// Stand-in for Minecraft: net.minecraft.class_2350.
package net.minecraft;

public enum class_2350 {
	/** DOWN */ field_11033(0, 1, -1, "down", class_2351.field_11052, 0, -1, 0),
	/** UP */ field_11036(1, 0, -1, "up", class_2351.field_11052, 0, 1, 0),
	/** NORTH */ field_11043(2, 3, 2, "north", class_2351.field_11051, 0, 0, -1),
	/** SOUTH */ field_11035(3, 2, 0, "south", class_2351.field_11051, 0, 0, 1),
	/** WEST */ field_11039(4, 5, 1, "west", class_2351.field_11048, -1, 0, 0),
	/** EAST */ field_11034(5, 4, 3, "east", class_2351.field_11048, 1, 0, 0);

	private final int id;
	private final int idOpposite;
	private final int idHorizontal;
	private final String name;
	private final class_2351 axis;
	private final int offsetX, offsetY, offsetZ;

	class_2350(int id, int idOpposite, int idHorizontal, String name, class_2351 axis, int offsetX, int offsetY, int offsetZ) {
		this.id = id; this.idOpposite = idOpposite; this.idHorizontal = idHorizontal; this.name = name; this.axis = axis;
		this.offsetX = offsetX; this.offsetY = offsetY; this.offsetZ = offsetZ;
	}

	/** byId */
	public static class_2350 method_10143(int id) { return values()[Math.floorMod(id, 6)]; }
	/** getId */
	public int method_10146() { return id; }
	/** getHorizontal */
	public int method_10161() { return idHorizontal; }
	/** asRotation */
	public float method_10144() { return (idHorizontal & 3) * 90.0F; }
	/** getOpposite */
	public class_2350 method_10153() { return values()[idOpposite]; }
	/** getAxis */
	public class_2351 method_10166() { return axis; }
	/** getOffsetX */
	public int method_10148() { return offsetX; }
	/** getOffsetY */
	public int method_10164() { return offsetY; }
	/** getOffsetZ */
	public int method_10165() { return offsetZ; }
	/** getName */
	public String method_10151() { return name; }

	@Override
	public String toString() { return name; }

	/** Axis */
	public enum class_2351 {
		/** X */ field_11048,
		/** Y */ field_11052,
		/** Z */ field_11051;
	}
	/** Type */
	public enum class_2353 implements Iterable<class_2350>, java.util.function.Predicate<class_2350> {
		/** HORIZONTAL */ field_11062,
		/** VERTICAL */ field_11064;

		/** The directions of this type: north, east, south, west; or down, up. */
		private java.util.List<class_2350> directions() {
			// Vertical gives down then up here. Minecraft's Direction.Type.VERTICAL lists up
			// before down.
			return this == field_11062 ? java.util.List.of(field_11043, field_11034, field_11035, field_11039) : java.util.List.of(field_11033, field_11036);
		}

		@Override
		public java.util.Iterator<class_2350> iterator() { return directions().iterator(); }

		/** test */
		@Override
		public boolean test(class_2350 direction) { return direction != null && directions().contains(direction); }

		/** stream */
		public java.util.stream.Stream<class_2350> method_29716() { return directions().stream(); }
	}
}
