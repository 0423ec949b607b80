// Stand-in for MixinSquared: com.bawnorton.mixinsquared.TargetHandler.
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Targets a handler method that another mod's mixin merged into the class. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TargetHandler {
	String mixin();

	String name();

	String prefix() default "handler";
}
