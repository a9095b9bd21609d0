/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.LinkInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served): a link between two terms.
 */
package com.ibm.spss.textanalytics.catbuilder;

public class LinkInfo {
}
