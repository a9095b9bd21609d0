/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI of the text-analytics engine (com.ibm.spss.textanalytics, not served): the category-building parameters, handed on as properties.
 */
package com.ibm.spss.textanalytics.catbuilder.api;

import java.util.Properties;

public class CategoryBuilderAPI {

	public static class CategoryParams {

		private final Properties props = new Properties();

		/** A copy of the parameters, by name. */
		public Properties toProperties() {
			Properties copy = new Properties();
			copy.putAll(props);
			return copy;
		}
	}
}
