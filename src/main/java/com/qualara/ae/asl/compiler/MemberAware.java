package com.qualara.ae.asl.compiler;

/**
 * A value with named members, read with "value.member".
 */
public interface MemberAware {
	boolean hasMember(String name);

	Object getMember(String name);
}
