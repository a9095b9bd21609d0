/*
 * Stand-in for com.ibm.spss.textanalytics.extractor.XtrTopMostFreqConfig of the text-analytics engine (com.ibm.spss.textanalytics, not served): what top terms to read.
 */
package com.ibm.spss.textanalytics.extractor;

public class XtrTopMostFreqConfig {
}
