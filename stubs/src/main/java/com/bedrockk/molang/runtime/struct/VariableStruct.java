// Stand-in for MoLang: com.bedrockk.molang.runtime.struct.VariableStruct.
package com.bedrockk.molang.runtime.struct;

import java.util.HashMap;
import java.util.Map;

import com.bedrockk.molang.runtime.value.MoValue;

/** Named values. */
public class VariableStruct {
	private final Map<String, MoValue> map;

	public VariableStruct() {
		this(new HashMap<>());
	}

	public VariableStruct(Map<String, MoValue> map) {
		this.map = map;
	}

	public Map<String, MoValue> getMap() {
		return map;
	}
}
