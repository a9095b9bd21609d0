/*
 * Stand-in for com.ibm.spss.textanalytics.LinkType of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * the kinds of link between terms; the stand-in finds co-occurrences.
 */
package com.ibm.spss.textanalytics;

public enum LinkType {
	COOCCURRENCE, INCLUSION, GENERALIZE, SEMANTIC
}
