// Stand-in for Minecraft: net.minecraft.class_8080 (LimbAnimator).
package net.minecraft;

public class class_8080 {
	private float prevSpeed;
	private float speed;
	private float pos;

	/** updateLimbs */
	public void method_48568(float speed, float multiplier) {
		this.prevSpeed = this.speed;
		this.speed += (speed - this.speed) * multiplier;
		this.pos += this.speed;
	}

	/** getSpeed(tickDelta) */
	public float method_48570(float tickDelta) {
		return prevSpeed + (speed - prevSpeed) * tickDelta;
	}

	/** getPos(tickDelta) */
	public float method_48572(float tickDelta) {
		return pos - speed * (1.0F - tickDelta);
	}
}
