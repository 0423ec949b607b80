// Stand-in for MoLang: com.bedrockk.molang.runtime.struct.ContextStruct.
package com.bedrockk.molang.runtime.struct;

import java.util.HashMap;
import java.util.Map;

import com.bedrockk.molang.runtime.value.MoValue;

/** The context values. */
public class ContextStruct {
	private final Map<String, MoValue> map = new HashMap<>();

	public Map<String, MoValue> getMap() {
		return map;
	}
}
