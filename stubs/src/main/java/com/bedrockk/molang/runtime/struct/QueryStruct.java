// Stand-in for MoLang: com.bedrockk.molang.runtime.struct.QueryStruct.
package com.bedrockk.molang.runtime.struct;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.bedrockk.molang.runtime.MoParams;

/** The query functions. */
public class QueryStruct {
	private final Map<String, Function<MoParams, Object>> functions = new HashMap<>();

	public Map<String, Function<MoParams, Object>> getFunctions() {
		return functions;
	}
}
