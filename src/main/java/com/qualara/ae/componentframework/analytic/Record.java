package com.qualara.ae.componentframework.analytic;

/**
 * A record exchanged with a component: values by position, null when missing.
 */
public interface Record {

	Double getDoubleValue(int position);

	Long getLongValue(int position);

	String getStringValue(int position);

	String asString(int position);

	int getFieldsNumber();
}
