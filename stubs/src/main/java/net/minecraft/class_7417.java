// Stand-in for Minecraft: net.minecraft.class_7417 (TextContent).
package net.minecraft;

import java.util.Optional;

public interface class_7417 {
	/** visit(Visitor) */
	<T> Optional<T> method_27659(class_5348.class_5245<T> visitor);

	/** visit(StyledVisitor, Style) */
	<T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style);
}
