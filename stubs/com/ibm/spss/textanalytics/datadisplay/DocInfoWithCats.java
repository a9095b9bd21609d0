/*
 * Stand-in for com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats of the text-analytics engine (com.ibm.spss.textanalytics, not served): a document with its categories.
 */
package com.ibm.spss.textanalytics.datadisplay;

public class DocInfoWithCats {
}
