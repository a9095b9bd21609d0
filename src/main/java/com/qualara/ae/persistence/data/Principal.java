/*
 * Holds a user or group name with two attribute maps, and bases ordering, equality and hashing on
 * name and type together, so principals sort and deduplicate the same way in sorted and hashed
 * collections.
 */
package com.qualara.ae.persistence.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A user or group known to a consumer's store, with its attributes. Principals are ordered and
 * equal by name, then type.
 */
public class Principal implements Comparable<Principal> {

	public enum Type {
		USER, GROUP
	}

	private final String name;
	private final Type type;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final Map<String, String> systemAttributes = new HashMap<String, String>();

	public Principal(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public boolean isUser() {
		return type == Type.USER;
	}

	public boolean isGroup() {
		return type == Type.GROUP;
	}

	/**
	 * The live map is returned, so changes made by callers alter this principal.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public Map<String, String> getSystemAttributes() {
		return systemAttributes;
	}

	/**
	 * Merges into the existing attributes; a key already present takes the new value.
	 */
	public void addAttributes(Map<String, String> attrs) {
		attributes.putAll(attrs);
	}

	public void addSystemAttributes(Map<String, String> attrs) {
		systemAttributes.putAll(attrs);
	}

	/**
	 * Names compare first; for equal names the enum order puts USER before GROUP, so USER:ann
	 * sorts before GROUP:ann, and both sort before USER:bob.
	 */
	@Override
	public int compareTo(Principal o) {
		int c = name.compareTo(o.name);
		return c != 0 ? c : type.compareTo(o.type);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Principal && name.equals(((Principal) o).name) && type == ((Principal) o).type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}

	@Override
	public String toString() {
		return type + ":" + name;
	}
}
