// Stand-in for MoLang: com.bedrockk.molang.runtime.MoLangRuntime.
package com.bedrockk.molang.runtime;

import java.util.List;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

/** Evaluates expressions against its environment. */
public class MoLangRuntime {
	private final MoLangEnvironment environment = new MoLangEnvironment();

	public MoLangEnvironment getEnvironment() {
		return environment;
	}

	public MoValue execute(Expression expression) {
		return expression == null ? DoubleValue.ZERO : expression.evaluate(environment);
	}

	/** Runs each expression in turn; answers the last value (0 for none). */
	public MoValue execute(List<Expression> expressions) {
		MoValue result = DoubleValue.ZERO;
		for (Expression expression : expressions) result = execute(expression);
		return result;
	}
	/** Runs the expressions with the given context values in scope (read as context.name); answers the last value. */
	public MoValue execute(List<Expression> expressions, java.util.Map<String, MoValue> context) {
		java.util.Map<String, MoValue> previous = this.context;
		this.context = context;
		try {
			return execute(expressions);
		} finally {
			this.context = previous;
		}
	}
	private java.util.Map<String, MoValue> context = java.util.Map.of();
	/** The context values of the running execute call. */
	public java.util.Map<String, MoValue> getContext() { return context; }
}
