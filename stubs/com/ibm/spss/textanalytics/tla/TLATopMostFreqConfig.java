/*
 * Stand-in for com.ibm.spss.textanalytics.tla.TLATopMostFreqConfig of the text-analytics engine (com.ibm.spss.textanalytics, not served): what top patterns to read.
 */
package com.ibm.spss.textanalytics.tla;

public class TLATopMostFreqConfig {
}
