// Stand-in for Brigadier: com.mojang.brigadier.StringReader.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public char read() {
		return string.charAt(cursor++);
	}

	public void skip() {
		cursor++;
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	/** readUnquotedString: letters, digits and _-.+ */
	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && isAllowedInUnquotedString(peek())) skip();
		return string.substring(start, cursor);
	}

	/** readString: a quoted string or an unquoted one. */
	public String readString() throws CommandSyntaxException {
		if (!canRead()) return "";
		char next = peek();
		if (next == '"' || next == '\'') {
			skip();
			StringBuilder result = new StringBuilder();
			boolean escaped = false;
			while (canRead()) {
				char c = read();
				// This stub keeps any escaped character as it is, while Brigadier's StringReader
				// accepts only the quote or a backslash after one and throws on any other.
				if (escaped) {
					result.append(c);
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == next) {
					return result.toString();
				} else {
					result.append(c);
				}
			}
			throw new CommandSyntaxException("Unclosed quoted string", string, cursor);
		}
		return readUnquotedString();
	}

	public static boolean isAllowedInUnquotedString(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
	}
}
