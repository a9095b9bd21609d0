/*
 * Stand-in for com.ibm.spss.textanalytics.TLAInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served): a result the TA client API hands back.
 */
package com.ibm.spss.textanalytics;

public class TLAInfo {
}
