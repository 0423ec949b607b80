// Stand-in for GeckoLib: software.bernie.geckolib.util.Color.
package software.bernie.geckolib.util;

public class Color {
	public static final Color WHITE = new Color(0xFFFFFFFF);

	private final int argb;

	public Color(int argb) {
		this.argb = argb;
	}

	public int argbInt() { return argb; }
}
