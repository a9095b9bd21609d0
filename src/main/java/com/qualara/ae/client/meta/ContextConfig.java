/*
 * Supplies the set of Properties that configures an execution context.
 */
package com.qualara.ae.client.meta;

import java.util.Properties;

public interface ContextConfig {
	public Properties getProperties ();
}
