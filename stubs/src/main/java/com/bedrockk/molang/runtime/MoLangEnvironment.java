// Stand-in for MoLang: com.bedrockk.molang.runtime.MoLangEnvironment.
package com.bedrockk.molang.runtime;

import com.bedrockk.molang.runtime.struct.ContextStruct;
import com.bedrockk.molang.runtime.struct.QueryStruct;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

/** The query, variable, context and temp structs an expression reads. */
public class MoLangEnvironment {
	public QueryStruct query = new QueryStruct();
	public VariableStruct variable = new VariableStruct();
	public ContextStruct context = new ContextStruct();
	public VariableStruct temp = new VariableStruct();

	/** Sets variable.name. */
	public void setSimpleVariable(String name, MoValue value) {
		variable.getMap().put(name, value);
	}

	/** Reads variable.name; 0 when unset. */
	public MoValue getSimpleVariable(String name) {
		return variable.getMap().getOrDefault(name, DoubleValue.ZERO);
	}
}
