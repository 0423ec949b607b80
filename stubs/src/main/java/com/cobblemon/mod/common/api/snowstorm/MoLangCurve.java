// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.MoLangCurve.
package com.cobblemon.mod.common.api.snowstorm;

import com.bedrockk.molang.runtime.MoLangRuntime;

/** A curve that writes its value into a runtime variable. */
public interface MoLangCurve {
	void apply(MoLangRuntime runtime);
}
