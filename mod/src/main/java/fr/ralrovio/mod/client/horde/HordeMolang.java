/*
 * Compiles short Molang-style expression text into a tree of Expr nodes and evaluates it against a
 * float array of variable slots. parse lowercases and tokenizes the text, then a recursive-descent
 * Parser builds nodes from the loosest to the tightest operator, folding each node into a Const as
 * soon as all of its operands are constant. Variable names resolve through a caller-supplied
 * Scope, and the array passed to get must have at least scope.size() elements because Var and
 * Assign index it directly. The random, random_integer and die_roll functions draw from one static
 * xorshift state shared by every expression. parse never throws on bad input: it yields a constant
 * 0, or a tree that ignores trailing tokens.
 */
package fr.ralrovio.mod.client.horde;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_3532;

/**
 * Minimal Molang evaluator for particle effects.
 *
 * <ul>
 *   <li>expressions are parsed once and compiled to an object tree;</li>
 *   <li>evaluation reads and writes a flat {@code float[]} indexed by pre-resolved slot, so
 *       no string is touched while evaluating;</li>
 *   <li>a constant-folding pass collapses everything that does not depend on a variable.</li>
 * </ul>
 *
 * <p>The supported subset covers the arithmetic, comparison and logical operators, ternaries,
 * assignments, the {@code math.*} functions and the random/dice functions. Variables are flat
 * slots; {@code v./variable./q./query./t./temp./c./context.} all map to the same slot space.</p>
 */
final class HordeMolang
{
	/** Slot table for variables. Built-in names map to fixed slots so the hot path can index
	 *  them directly; other names get new slots starting at {@link #FIRST_FREE}. */
	static final class Scope
	{
		/**
		 * Custom names, already stripped of their prefix, mapped to slots; because every prefix is
		 * stripped, v.x and t.x share one slot.
		 */
		private final java.util.Map<String, Integer> named = new java.util.HashMap<>();
		/**
		 * Next unused slot: the first custom name gets 21, the second 22, and so on, so this also
		 * counts the slots in use.
		 */
		private int next = FIRST_FREE;

		/** Resolves a variable name to a slot, allocating one if it is not built in. */
		int slot(final String name)
		{
			// Built-ins are checked first, so a built-in name never takes a fresh slot, whatever
			// prefix was used.
			final Integer builtin = BUILT_IN.get(name);
			if (builtin != null)
				return builtin;
			// computeIfAbsent returns the existing slot for a repeated name; next++ only runs when
			// the name is new.
			return this.named.computeIfAbsent(name, ignored -> this.next++);
		}

		/**
		 * Always at least FIRST_FREE; the vars array given to Expr.get needs this many elements,
		 * or Var and Assign index past its end.
		 */
		int size()
		{
			return this.next;
		}
	}

	/** Fixed slots of the built-in variables. */
	static final int PARTICLE_AGE = 0;
	static final int PARTICLE_LIFETIME = 1;
	static final int PARTICLE_RANDOM = 2; // ..5 for random_1..4
	static final int EMITTER_AGE = 6;
	static final int EMITTER_LIFETIME = 7;
	static final int EMITTER_RANDOM = 8; // ..11 for random_1..4
	static final int TARGET_X = 12;
	static final int TARGET_Y = 13;
	static final int TARGET_Z = 14;
	static final int TARGET_DISTANCE = 15;
	static final int ENTITY_WIDTH = 16;
	static final int ENTITY_HEIGHT = 17;
	static final int ENTITY_SIZE = 18;
	static final int ENTITY_RADIUS = 19;
	static final int ENTITY_SCALE = 20;
	/**
	 * One past the highest fixed slot, so custom names never overlap a built-in.
	 */
	static final int FIRST_FREE = 21;

	private static final Map<String, Integer> BUILT_IN = new HashMap<>();
	static
	{
		BUILT_IN.put("particle_age", PARTICLE_AGE);
		BUILT_IN.put("particle_lifetime", PARTICLE_LIFETIME);
		// The index 0..3 maps the suffixes _1.._4, e.g. particle_random_3 goes to 2 + 2 = 4 and
		// emitter_random_3 to 10.
		for (int index = 0; index < 4; index++)
		{
			BUILT_IN.put("particle_random_" + (index + 1), PARTICLE_RANDOM + index);
			BUILT_IN.put("emitter_random_" + (index + 1), EMITTER_RANDOM + index);
		}
		BUILT_IN.put("emitter_age", EMITTER_AGE);
		BUILT_IN.put("emitter_lifetime", EMITTER_LIFETIME);
		BUILT_IN.put("target_deltax", TARGET_X);
		BUILT_IN.put("target_deltay", TARGET_Y);
		BUILT_IN.put("target_deltaz", TARGET_Z);
		BUILT_IN.put("target_distance", TARGET_DISTANCE);
		BUILT_IN.put("entity_width", ENTITY_WIDTH);
		BUILT_IN.put("entity_height", ENTITY_HEIGHT);
		BUILT_IN.put("entity_size", ENTITY_SIZE);
		BUILT_IN.put("entity_radius", ENTITY_RADIUS);
		BUILT_IN.put("entity_scale", ENTITY_SCALE);
	}

	/** xorshift64 state for the random and dice functions. */
	private static long randomState = 0x2545F4914F6CDD1DL;

	/** Returns a value in [0, 1). */
	static float random()
	{
		// Three xorshift steps on a static field, so every expression shares one sequence and
		// results depend on the order of calls across all of them.
		randomState ^= randomState << 13;
		randomState ^= randomState >>> 7;
		randomState ^= randomState << 17;

		// Keeps the top 24 bits (0..16777215) and divides by 2^24, so the result stays below 1 and
		// is exact in float; e.g. bits 8388608 give 0.5.
		return (randomState >>> 40) / (float) (1 << 24);
	}

	/** Returns a whole number from low to high, both included; the bounds may come in either order. */
	static float randomInt(final float low, final float high)
	{
		return class_3532.method_15375(Math.min(low, high) + HordeMolang.random() * (Math.abs(high - low) + 1.0F));
	}

	private HordeMolang()
	{
	}

	/** A compiled expression; {@link #get} allocates nothing. */
	abstract static class Expr
	{
		/**
		 * May also write slots through Assign and advance the shared random state.
		 */
		abstract float get(float[] vars);

		/** Non-NaN when the value is known at compile time. */
		float constant()
		{
			// A constant whose own value is NaN, such as math.asin(2), is therefore treated as
			// non-constant and not folded further.
			return Float.NaN;
		}
	}

	/** Parses {@code text} into a compiled expression, or a constant 0 when it is empty or
	 *  unparseable. */
	static Expr parse(final String text, final Scope scope)
	{
		if (text == null || text.isBlank())
			return constant(0.0F);

		try
		{
			// The Parser constructor tokenizes the whole text, then program() builds the tree.
			return new Parser(text, scope).program();
		}
		catch (final RuntimeException ignored)
		{
			// Catches failures such as NumberFormatException from a token like "1.2.3", which the
			// tokenizer accepts as one number.
			return constant(0.0F);
		}
	}

	static Expr constant(final float value)
	{
		return new Const(value);
	}

	private static final class Const extends Expr
	{
		final float value;

		Const(final float value)
		{
			this.value = value;
		}

		@Override
		float get(final float[] vars)
		{
			return this.value;
		}

		@Override
		float constant()
		{
			return this.value;
		}
	}

	/**
	 * Never constant, which keeps every node above it from being folded.
	 */
	private static final class Var extends Expr
	{
		final int slot;

		Var(final int slot)
		{
			this.slot = slot;
		}

		@Override
		float get(final float[] vars)
		{
			return vars[this.slot];
		}
	}

	/** Stores the value in a variable slot and yields it. */
	private static final class Assign extends Expr
	{
		final int slot;
		final Expr value;

		Assign(final int slot, final Expr value)
		{
			this.slot = slot;
			this.value = value;
		}

		@Override
		float get(final float[] vars)
		{
			// Returns the stored value, so an assignment can serve as an operand, e.g. inside
			// parentheses.
			return vars[this.slot] = this.value.get(vars);
		}
	}

	/** Statements separated by {@code ;}; yields the value of the last one. */
	private static final class Seq extends Expr
	{
		final Expr[] parts;

		Seq(final Expr[] parts)
		{
			this.parts = parts;
		}

		@Override
		float get(final float[] vars)
		{
			float last = 0.0F;
			// Parts run in order, so earlier assignments are visible to later statements: "v.a =
			// 2; v.a * 3" yields 6.
			for (final Expr part : this.parts)
				last = part.get(vars);
			return last;
		}
	}

	private static final class Add extends Expr
	{
		final Expr left, right;

		Add(final Expr left, final Expr right)
		{
			this.left = left;
			this.right = right;
		}

		@Override
		float get(final float[] vars)
		{
			return this.left.get(vars) + this.right.get(vars);
		}
	}

	private static final class Sub extends Expr
	{
		final Expr left, right;

		Sub(final Expr left, final Expr right)
		{
			this.left = left;
			this.right = right;
		}

		@Override
		float get(final float[] vars)
		{
			return this.left.get(vars) - this.right.get(vars);
		}
	}

	private static final class Mul extends Expr
	{
		final Expr left, right;

		Mul(final Expr left, final Expr right)
		{
			this.left = left;
			this.right = right;
		}

		@Override
		float get(final float[] vars)
		{
			return this.left.get(vars) * this.right.get(vars);
		}
	}

	private static final class Div extends Expr
	{
		final Expr left, right;

		Div(final Expr left, final Expr right)
		{
			this.left = left;
			this.right = right;
		}

		@Override
		float get(final float[] vars)
		{
			// The right side is evaluated first; on zero the left side is never evaluated, so
			// assignments or random draws in it are skipped.
			final float denominator = this.right.get(vars);

			// Division by zero yields 0 rather than infinity or NaN, e.g. 5 / 0 gives 0.
			return denominator == 0.0F ? 0.0F : this.left.get(vars) / denominator;
		}
	}

	private static final class Compare extends Expr
	{
		final Expr left, right;
		/**
		 * Code set by equality() and relation(): 0 <, 1 <=, 2 >, 3 >=, 4 ==, any other value !=.
		 */
		final int op;

		Compare(final Expr left, final Expr right, final int op)
		{
			this.left = left;
			this.right = right;
			this.op = op;
		}

		@Override
		float get(final float[] vars)
		{
			final float a = this.left.get(vars);
			final float b = this.right.get(vars);

			final boolean result = switch (this.op)
			{
				case 0 -> a < b;
				case 1 -> a <= b;
				case 2 -> a > b;
				case 3 -> a >= b;
				case 4 -> a == b;
				default -> a != b;
			};

			// Booleans become 1 and 0 so they can feed arithmetic, e.g. (v.a > 1) * 10.
			return result ? 1.0F : 0.0F;
		}
	}

	private static final class Logic extends Expr
	{
		final Expr left, right;
		final boolean and;

		Logic(final Expr left, final Expr right, final boolean and)
		{
			this.left = left;
			this.right = right;
			this.and = and;
		}

		@Override
		float get(final float[] vars)
		{
			final boolean a = this.left.get(vars) != 0.0F;

			// Java's && and || short-circuit, so the right operand is skipped when the left
			// decides; any nonzero value counts as true.
			return (this.and ? a && this.right.get(vars) != 0.0F : a || this.right.get(vars) != 0.0F) ? 1.0F : 0.0F;
		}
	}

	private static final class Ternary extends Expr
	{
		final Expr test, yes, no;

		Ternary(final Expr test, final Expr yes, final Expr no)
		{
			this.test = test;
			this.yes = yes;
			this.no = no;
		}

		@Override
		float get(final float[] vars)
		{
			// Only the chosen branch is evaluated, so side effects in the other branch never
			// happen.
			return this.test.get(vars) != 0.0F ? this.yes.get(vars) : this.no.get(vars);
		}
	}

	private static final class Neg extends Expr
	{
		final Expr operand;

		Neg(final Expr operand)
		{
			this.operand = operand;
		}

		@Override
		float get(final float[] vars)
		{
			return -this.operand.get(vars);
		}
	}

	private static final class Not extends Expr
	{
		final Expr operand;

		Not(final Expr operand)
		{
			this.operand = operand;
		}

		@Override
		float get(final float[] vars)
		{
			return this.operand.get(vars) == 0.0F ? 1.0F : 0.0F;
		}
	}

	private static final class Call extends Expr
	{
		final int function;
		final Expr[] args;

		Call(final int function, final Expr[] args)
		{
			this.function = function;
			this.args = args;
		}

		private float arg(final float[] vars, final int index)
		{
			// Missing arguments read as 0: math.pow(2) computes 2^0 = 1.
			return index < this.args.length ? this.args[index].get(vars) : 0.0F;
		}

		@Override
		float get(final float[] vars)
		{
			// The first argument is evaluated once up front; later ones only by the cases that use
			// them.
			final float a = this.arg(vars, 0);

			return switch (this.function)
			{
				// Trig inputs are taken in degrees and converted with RAD before the class_3532
				// calls.
				case F_SIN -> class_3532.method_15374(a * RAD);
				case F_COS -> class_3532.method_15362(a * RAD);
				case F_ABS -> Math.abs(a);
				case F_FLOOR -> class_3532.method_15375(a);
				case F_CEIL -> class_3532.method_15386(a);
				// Math.round on a float returns an int, widened back to float: 2.5 gives 3, -2.5
				// gives -2.
				case F_ROUND -> Math.round(a);
				// The int cast truncates toward zero, e.g. -2.7 gives -2.
				case F_TRUNC -> (int) a;
				case F_SQRT -> class_3532.method_15355(a);
				case F_EXP -> (float) Math.exp(a);
				// Non-positive inputs yield 0 instead of NaN or negative infinity.
				case F_LN -> a <= 0.0F ? 0.0F : (float) Math.log(a);
				// Results are turned from radians into degrees with DEG, matching the degree
				// inputs of sin and cos.
				case F_ASIN -> (float) Math.asin(a) * DEG;
				case F_ACOS -> (float) Math.acos(a) * DEG;
				case F_ATAN -> (float) Math.atan(a) * DEG;
				// Computes 3a² − 2a³, e.g. a = 0.25 gives 0.0625 × 2.5 = 0.15625.
				case F_HERMITE -> a * a * (3.0F - 2.0F * a);
				case F_POW -> (float) Math.pow(a, this.arg(vars, 1));
				case F_MOD ->
				{
					final float b = this.arg(vars, 1);
					// Java % keeps the sign of the dividend, so mod(-7, 3) gives -1; a zero
					// divisor yields 0.
					yield b == 0.0F ? 0.0F : a % b;
				}
				case F_ATAN2 -> (float) Math.atan2(a, this.arg(vars, 1)) * DEG;
				// Uniform in [a, b); when b < a the range runs downward from a.
				case F_RANDOM -> a + HordeMolang.random() * (this.arg(vars, 1) - a);
				// random_integer(1, 3) draws 1 + r × 3 in [1, 4) and floors it, so 1, 2 and 3 each
				// get a third of the draws.
				case F_RANDOM_INT -> HordeMolang.randomInt(a, this.arg(vars, 1));
				case F_DIE, F_DIE_INT ->
				{
					float sum = 0.0F;
					final float low = this.arg(vars, 1);
					final float high = this.arg(vars, 2);
					// The dice count is truncated, and a zero or negative count gives 0; each die
					// is uniform in [low, high), so die_roll(2, 1, 6) lies in [2, 12); with
					// die_roll_integer each die is a whole number in [low, high].
					final int dice = (int) a;
					for (int die = 0; die < dice; die++)
						sum += this.function == F_DIE ? low + HordeMolang.random() * (high - low)
								: HordeMolang.randomInt(low, high);
					yield sum;
				}
				case F_CLAMP ->
				{
					final float low = this.arg(vars, 1);
					final float high = this.arg(vars, 2);
					// Low is tested before high, e.g. clamp(5, 0, 3): 5 is not below 0, so min(5,
					// 3) gives 3.
					yield a < low ? low : Math.min(a, high);
				}
				// The third argument is the blend factor: 0 gives a, 1 gives the second argument,
				// and values outside [0, 1] extrapolate.
				case F_LERP -> a + (this.arg(vars, 1) - a) * this.arg(vars, 2);
				case F_LERPROTATE ->
				{
					// Takes the shortest signed angle: a = 350, b = 10 gives (10 − 350) % 360 =
					// −340, which is below −180 and so becomes 20, and the result is 350 + 20 × t.
					float span = (this.arg(vars, 1) - a) % 360.0F;
					if (span > 180.0F)
						span -= 360.0F;
					if (span < -180.0F)
						span += 360.0F;
					yield a + span * this.arg(vars, 2);
				}
				case F_MAX ->
				{
					float result = a;
					// Runs over every argument; with no arguments a is 0, so math.max() yields 0.
					for (int index = 1; index < this.args.length; index++)
						result = Math.max(result, this.args[index].get(vars));
					yield result;
				}
				case F_MIN ->
				{
					float result = a;
					for (int index = 1; index < this.args.length; index++)
						result = Math.min(result, this.args[index].get(vars));
					yield result;
				}
				default -> 0.0F;
			};
		}
	}

	/**
	 * The IDs only need to be distinct and to match both the Call switch and the name switch in
	 * Parser.call.
	 */
	private static final int F_SIN = 0, F_COS = 1, F_ABS = 2, F_FLOOR = 3, F_CEIL = 4, F_ROUND = 5,
			F_TRUNC = 6, F_SQRT = 7, F_EXP = 8, F_LN = 9, F_ASIN = 10, F_ACOS = 11, F_ATAN = 12,
			F_HERMITE = 13, F_POW = 20, F_MOD = 21, F_ATAN2 = 22, F_RANDOM = 23, F_RANDOM_INT = 24,
			F_DIE = 25, F_DIE_INT = 26, F_CLAMP = 30, F_LERP = 31, F_LERPROTATE = 32, F_MAX = 33, F_MIN = 34;

	/**
	 * Degree-to-radian and radian-to-degree factors, pi/180 and 180/pi.
	 */
	private static final float RAD = 0.017453292F, DEG = 57.29578F;

	private static boolean isConst(final Expr expr)
	{
		return !Float.isNaN(expr.constant());
	}

	/**
	 * fold's evaluation never reads a slot, because any Var or Assign below a node makes one of
	 * its parts non-constant.
	 */
	private static final float[] EMPTY = new float[0];

	/** Collapses the node to a constant when all of its parts are constant. */
	private static Expr fold(final Expr expr, final Expr... parts)
	{
		// Any non-constant part leaves the node as built, so v.a + 1 stays an Add.
		for (final Expr part : parts)
			if (!isConst(part))
				return expr;

		// Evaluates once at parse time; a random Call is not constant, so no node containing one
		// is ever folded.
		return new Const(expr.get(EMPTY));
	}

	private static final class Parser
	{
		private final List<String> tokens = new ArrayList<>();
		private final Scope scope;
		private int at;

		Parser(final String text, final Scope scope)
		{
			this.scope = scope;
			// Lowercasing with Locale.ROOT makes names and keywords case-insensitive regardless of
			// the default locale, so V.Foo and v.foo share a slot.
			this.tokenize(text.toLowerCase(Locale.ROOT));
		}

		private void tokenize(final String text)
		{
			int index = 0;
			final int length = text.length();
			while (index < length)
			{
				final char character = text.charAt(index);

				if (Character.isWhitespace(character))
					index++;
				else if (Character.isDigit(character) || character == '.' && index + 1 < length
						&& Character.isDigit(text.charAt(index + 1)))
				{
					// Numbers may hold several dots; a leading dot counts only when a digit
					// follows, so ".5" is a number while "." alone becomes an operator token.
					final int start = index;
					while (index < length && (Character.isDigit(text.charAt(index)) || text.charAt(index) == '.'))
						index++;
					this.tokens.add(text.substring(start, index));
					// A trailing f suffix is dropped, so "1.5f" yields the token "1.5".
					if (index < length && text.charAt(index) == 'f')
						index++;
				}
				else if (Character.isLetter(character) || character == '_')
				{
					final int start = index;
					// Dots belong to identifiers, so v.foo, query.anything and math.sin each form
					// one token.
					while (index < length && (Character.isLetterOrDigit(text.charAt(index))
							|| text.charAt(index) == '_' || text.charAt(index) == '.'))
						index++;
					this.tokens.add(text.substring(start, index));
				}
				else if (character == '\'')
				{
					// A single-quoted string evaluates as 0 here.
					index++;
					// An unterminated string runs to the end of the text, and the index then
					// passes length, which ends the outer loop.
					while (index < length && text.charAt(index) != '\'')
						index++;
					index++;
					this.tokens.add("0");
				}
				else
				{
					// Two-character operators are matched first, so "<=" is never split into "<"
					// and "=".
					final String two = index + 1 < length ? text.substring(index, index + 2) : "";
					if (two.equals("<=") || two.equals(">=") || two.equals("==") || two.equals("!=")
							|| two.equals("&&") || two.equals("||"))
					{
						this.tokens.add(two);
						index += 2;
					}
					else
					{
						this.tokens.add(String.valueOf(character));
						index++;
					}
				}
			}
		}

		private String peek()
		{
			// The empty string at the end of input makes every accept fail and lets primary return
			// 0.
			return this.at < this.tokens.size() ? this.tokens.get(this.at) : "";
		}

		private boolean accept(final String token)
		{
			if (this.peek().equals(token))
			{
				this.at++;
				return true;
			}

			return false;
		}

		Expr program()
		{
			final List<Expr> parts = new ArrayList<>();
			while (this.at < this.tokens.size())
			{
				final int before = this.at;
				// Skips empty statements such as leading or doubled semicolons.
				if (this.accept(";"))
					continue;
				this.accept("return");

				parts.add(this.statement());

				// Stops when a statement consumed nothing, or when it is not followed by ';' while
				// tokens remain; those tokens are ignored, so "1 2" yields 1.
				if (this.at == before || !this.accept(";") && this.at < this.tokens.size())
					break;
			}

			if (parts.isEmpty())
				return constant(0.0F);
			return parts.size() == 1 ? parts.get(0) : new Seq(parts.toArray(new Expr[0]));
		}

		private Expr statement()
		{
			// Needs a variable token directly followed by "="; since "==" is a single token, v.x
			// == 1 parses as a comparison.
			if (this.at + 1 < this.tokens.size() && this.tokens.get(this.at + 1).equals("=")
					&& isVariable(this.tokens.get(this.at)))
			{
				final int slot = this.scope.slot(strip(this.tokens.get(this.at)));
				this.at += 2;
				// The right side is parsed as a ternary, not as a statement.
				return new Assign(slot, this.ternary());
			}

			return this.ternary();
		}

		private Expr ternary()
		{
			final Expr test = this.or();

			if (this.accept("?"))
			{
				// Right-associative: a ? b : c ? d : e groups as a ? b : (c ? d : e).
				final Expr yes = this.ternary();
				// A missing ':' branch yields 0.
				final Expr no = this.accept(":") ? this.ternary() : constant(0.0F);
				return fold(new Ternary(test, yes, no), test, yes, no);
			}

			return test;
		}

		private Expr or()
		{
			// || binds loosest, then &&, equality, relation, sum, product and unary, so a || b &&
			// c groups as a || (b && c).
			Expr result = this.and();
			while (this.accept("||"))
			{
				final Expr right = this.and();
				result = fold(new Logic(result, right, false), result, right);
			}
			return result;
		}

		private Expr and()
		{
			Expr result = this.equality();
			while (this.accept("&&"))
			{
				final Expr right = this.equality();
				result = fold(new Logic(result, right, true), result, right);
			}
			return result;
		}

		private Expr equality()
		{
			Expr result = this.relation();
			while (true)
			{
				// Chains associate to the left: 1 == 1 == 1 folds to (1 == 1) == 1, giving 1.
				final int op = this.accept("==") ? 4 : this.accept("!=") ? 5 : -1;
				if (op < 0)
					return result;
				final Expr right = this.relation();
				result = fold(new Compare(result, right, op), result, right);
			}
		}

		private Expr relation()
		{
			Expr result = this.sum();
			while (true)
			{
				final int op = this.accept("<=") ? 1 : this.accept(">=") ? 3 : this.accept("<") ? 0 : this.accept(">") ? 2 : -1;
				if (op < 0)
					return result;
				final Expr right = this.sum();
				result = fold(new Compare(result, right, op), result, right);
			}
		}

		private Expr sum()
		{
			Expr result = this.product();
			while (true)
			{
				if (this.accept("+"))
				{
					final Expr right = this.product();
					// Left-associative, so 10 − 4 − 3 folds to (10 − 4) − 3 = 3.
					result = fold(new Add(result, right), result, right);
				}
				else if (this.accept("-"))
				{
					final Expr right = this.product();
					result = fold(new Sub(result, right), result, right);
				}
				else
					return result;
			}
		}

		private Expr product()
		{
			Expr result = this.unary();
			while (true)
			{
				if (this.accept("*"))
				{
					final Expr right = this.unary();
					result = fold(new Mul(result, right), result, right);
				}
				else if (this.accept("/"))
				{
					final Expr right = this.unary();
					// Folding runs Div.get, so a constant 1 / 0 folds to 0.
					result = fold(new Div(result, right), result, right);
				}
				else
					return result;
			}
		}

		private Expr unary()
		{
			// Recursion lets --2 become Neg(Neg(2)), which folds to 2; unary binds tighter than *,
			// so -v.a * 2 is (-v.a) * 2.
			if (this.accept("-"))
			{
				final Expr operand = this.unary();
				return fold(new Neg(operand), operand);
			}
			if (this.accept("!"))
			{
				final Expr operand = this.unary();
				return fold(new Not(operand), operand);
			}
			if (this.accept("+"))
				return this.unary();

			return this.primary();
		}

		private Expr primary()
		{
			if (this.accept("("))
			{
				// Parentheses hold a statement, so (v.a = 3) + 1 assigns and yields 4; a missing
				// ')' is tolerated.
				final Expr inner = this.statement();
				this.accept(")");
				return inner;
			}

			final String token = this.peek();
			// End of input reads as 0, e.g. "1 +" yields 1.
			if (token.isEmpty())
				return constant(0.0F);
			// The token is consumed before it is classified, so stray tokens such as ')' or a bare
			// name are skipped and read as 0.
			this.at++;

			final char first = token.charAt(0);
			if (Character.isDigit(first) || first == '.')
				return constant(Float.parseFloat(token));

			if (token.equals("true"))
				return constant(1.0F);
			if (token.equals("false"))
				return constant(0.0F);
			// Checked before the generic math. prefix, so math.pi becomes a constant and is not
			// looked up as a function.
			if (token.equals("math.pi"))
				return constant((float) Math.PI);
			if (token.startsWith("math."))
				return this.call(token.substring(5));

			if (isVariable(token))
			{
				// Prefix removed: v.particle_age and q.particle_age both resolve to slot 0.
				final String name = strip(token);

				// Queries skip their call arguments; any query that is not a built-in slot
				// resolves to a fixed 0.
				if (token.startsWith("q.") || token.startsWith("query."))
				{
					if (this.accept("("))
						this.skipArguments();
					if (!BUILT_IN.containsKey(name))
						return constant(0.0F);
				}

				return new Var(this.scope.slot(name));
			}

			return constant(0.0F);
		}

		private void skipArguments()
		{
			// Starts at depth 1 because the '(' was already accepted; stops after the matching ')'
			// or at the end of the tokens.
			int depth = 1;
			while (depth > 0 && this.at < this.tokens.size())
			{
				final String token = this.tokens.get(this.at++);
				if (token.equals("("))
					depth++;
				else if (token.equals(")"))
					depth--;
			}
		}

		private Expr call(final String name)
		{
			final List<Expr> args = new ArrayList<>();
			// Without '(' the call has no arguments, so math.sin reads as sin(0).
			if (this.accept("("))
			{
				while (!this.peek().equals(")") && this.at < this.tokens.size())
				{
					args.add(this.ternary());
					if (!this.accept(","))
						break;
				}
				this.accept(")");
			}

			final int function = switch (name)
			{
				case "sin" -> F_SIN;
				case "cos" -> F_COS;
				case "abs" -> F_ABS;
				case "floor" -> F_FLOOR;
				case "ceil" -> F_CEIL;
				case "round" -> F_ROUND;
				case "trunc" -> F_TRUNC;
				case "sqrt" -> F_SQRT;
				case "exp" -> F_EXP;
				case "ln" -> F_LN;
				case "asin" -> F_ASIN;
				case "acos" -> F_ACOS;
				case "atan" -> F_ATAN;
				case "hermite_blend" -> F_HERMITE;
				case "pow" -> F_POW;
				case "mod" -> F_MOD;
				case "atan2" -> F_ATAN2;
				case "random" -> F_RANDOM;
				case "random_integer" -> F_RANDOM_INT;
				case "die_roll" -> F_DIE;
				case "die_roll_integer" -> F_DIE_INT;
				case "clamp" -> F_CLAMP;
				case "lerp" -> F_LERP;
				case "lerprotate" -> F_LERPROTATE;
				case "max" -> F_MAX;
				case "min" -> F_MIN;
				default -> -1;
			};

			if (function < 0)
				return constant(0.0F);

			final Expr result = new Call(function, args.toArray(new Expr[0]));

			// Random functions are never folded so each evaluation rolls again.
			return function == F_RANDOM || function == F_RANDOM_INT || function == F_DIE || function == F_DIE_INT
					? result : fold(result, args.toArray(new Expr[0]));
		}

		private static boolean isVariable(final String token)
		{
			// Names with any other prefix, or none, are not variables, and primary reads them as
			// 0.
			return token.startsWith("v.") || token.startsWith("variable.") || token.startsWith("q.")
					|| token.startsWith("query.") || token.startsWith("t.") || token.startsWith("temp.")
					|| token.startsWith("c.") || token.startsWith("context.");
		}

		private static String strip(final String token)
		{
			// Removes everything up to the first dot, so "v.a.b" gives "a.b".
			return token.substring(token.indexOf('.') + 1);
		}
	}
}
