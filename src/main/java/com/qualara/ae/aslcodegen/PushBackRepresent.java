package com.qualara.ae.aslcodegen;

/**
 * A part of an execution plan that can be handed back to the data source; it throws when it
 * cannot.
 */
public interface PushBackRepresent {
	PushBackCode getPushBackCode();
}
