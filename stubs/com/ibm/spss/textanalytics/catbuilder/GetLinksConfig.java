/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.GetLinksConfig of the text-analytics engine (com.ibm.spss.textanalytics, not served): what links to read.
 */
package com.ibm.spss.textanalytics.catbuilder;

public class GetLinksConfig {
}
