// Stand-in for Brigadier: com.mojang.brigadier.tree.CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private Command<S> command;

	protected CommandNode(Command<S> command) {
		this.command = command;
	}

	public Command<S> getCommand() {
		return command;
	}

	public Collection<CommandNode<S>> getChildren() {
		return children.values();
	}

	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	public abstract String getName();

	/** addChild: a child of the same name is merged into the existing one. */
	public void addChild(CommandNode<S> node) {
		// No RootCommandNode check here; Brigadier throws UnsupportedOperationException when one
		// is added as a child.
		CommandNode<S> existing = children.get(node.getName());
		if (existing != null) {
			if (node.getCommand() != null) existing.command = node.getCommand();
			for (CommandNode<S> grandChild : node.getChildren()) existing.addChild(grandChild);
		} else {
			children.put(node.getName(), node);
		}
	}
}
