// Stand-in for Minecraft: net.minecraft.class_9801 (BuiltBuffer): the vertices a BufferBuilder ended with.
package net.minecraft;

public class class_9801 implements AutoCloseable {
	private final class_293.class_5596 drawMode;
	private final java.util.List<float[]> vertices;

	public class_9801(class_293.class_5596 drawMode, java.util.List<float[]> vertices) {
		this.drawMode = drawMode;
		this.vertices = vertices;
	}

	public class_293.class_5596 drawMode() {
		return drawMode;
	}

	public java.util.List<float[]> vertices() {
		return vertices;
	}

	@Override
	public void close() {
	}
}
