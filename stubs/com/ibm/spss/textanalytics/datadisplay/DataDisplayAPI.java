/*
 * Stand-in for com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI of the text-analytics engine (com.ibm.spss.textanalytics, not served): the data-display API; its config selects what is shown.
 */
package com.ibm.spss.textanalytics.datadisplay;

public interface DataDisplayAPI {

	class DataDisplayConfig {
	}
}
