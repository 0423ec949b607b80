// Stand-in for MoLang: com.bedrockk.molang.Expression.
package com.bedrockk.molang;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.value.MoValue;

/** A parsed MoLang expression. */
@FunctionalInterface
public interface Expression {
	MoValue evaluate(MoLangEnvironment environment);
}
