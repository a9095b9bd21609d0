package com.qualara.ae.asl.compiler.trace;

import com.qualara.json.JsonWriter;

/**
 * A part of an execution plan that writes itself as JSON, for tracing.
 */
public interface ExecutionDumpAware {
	void dump(JsonWriter writer);
}
