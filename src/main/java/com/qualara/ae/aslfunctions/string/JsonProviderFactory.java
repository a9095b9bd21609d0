/*
 * Supplies the JsonProvider through a replaceable static factory object, and createProvider
 * delegates to whichever factory is set when it is called. The default creates a
 * JsonSmartJsonProvider.
 */
package com.qualara.ae.aslfunctions.string;

import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.json.JsonSmartJsonProvider;

public abstract class JsonProviderFactory
{
	/**
	 * A public mutable field, so a replacement must be assigned before JsonPath loads, because
	 * JsonPath calls createProvider only once.
	 */
	public static JsonProviderFactory factory = new JsonProviderFactory()
	{
		@Override
		protected JsonProvider create()
		{
			return new JsonSmartJsonProvider();
		}
	};

	public JsonProviderFactory()
	{
	}

	protected abstract JsonProvider create();

	public static JsonProvider createProvider()
	{
	    return factory.create();
	}
}
