/*
 * Stand-in for com.ibm.spss.textanalytics.TermInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served): a result the TA client API hands back.
 */
package com.ibm.spss.textanalytics;

public class TermInfo {
}
