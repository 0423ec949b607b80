// Stand-in for Brigadier: com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

/**
 * Matches input by taking, at each level, the first child in insertion order that parses, with no
 * backtracking and no requirement or redirect checks. Brigadier's dispatcher instead tries a
 * matching literal ahead of any argument and compares every branch that parses. So here an
 * argument child registered before a literal sibling can take that literal's word.
 */
public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	/** execute(input, source): walks the tree (literals, then arguments) and runs the last node's command. */
	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new HashMap<>();
		CommandNode<S> node = root;
		while (reader.canRead()) {
			if (node != root) {
				if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
				reader.skip();
			}
			CommandNode<S> next = null;
			int start = reader.getCursor();
			for (CommandNode<S> child : node.getChildren()) {
				reader.setCursor(start);
				if (child instanceof LiteralCommandNode<S> literal) {
					String word = readWord(reader);
					if (word.equals(literal.getLiteral())) {
						next = child;
						break;
					}
				} else if (child instanceof ArgumentCommandNode<S, ?> argument) {
					try {
						Object value = argument.getType().parse(reader);
						arguments.put(argument.getName(), value);
						next = child;
						break;
					} catch (CommandSyntaxException e) {
						// try the next child
					}
				}
			}
			if (next == null) throw new CommandSyntaxException("Unknown or incomplete command", input, start);
			node = next;
		}
		if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
		return node.getCommand().run(new CommandContext<>(source, input, arguments));
	}

	private static String readWord(StringReader reader) {
		int start = reader.getCursor();
		while (reader.canRead() && reader.peek() != ' ') reader.skip();
		return reader.getString().substring(start, reader.getCursor());
	}
}
