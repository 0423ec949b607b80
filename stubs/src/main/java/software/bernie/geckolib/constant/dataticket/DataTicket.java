// Stand-in for GeckoLib: software.bernie.geckolib.constant.dataticket.DataTicket.
package software.bernie.geckolib.constant.dataticket;

/**
 * Compares by identity here, unlike GeckoLib's, by id.
 */
public class DataTicket<A> {
	private final String id;
	private final Class<? extends A> objectType;

	public DataTicket(String id, Class<? extends A> objectType) {
		this.id = id;
		this.objectType = objectType;
	}

	public String id() { return id; }
	public Class<? extends A> objectType() { return objectType; }
}
