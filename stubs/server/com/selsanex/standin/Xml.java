// Stand-in for the library's web service: writes its XML answers (no declaration, no whitespace between elements).
package com.selsanex.standin;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

final class Xml {

	private final StringBuilder out = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	Xml open(String name) {
		out.append('<').append(name).append('>');
		open.push(name);
		return this;
	}

	Xml close() {
		out.append("</").append(open.pop()).append('>');
		return this;
	}

	/** An element with text; left out when the value is null. */
	Xml el(String name, Object value) {
		if (value != null) {
			out.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		}
		return this;
	}

	/** A list of values, each in an element named item; an empty list is an empty element, as the service sends it. */
	Xml list(String name, String item, Collection<String> values) {
		if (values != null) {
			open(name);
			for (String v : values) {
				el(item, v);
			}
			close();
		}
		return this;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return out.toString();
	}
}
