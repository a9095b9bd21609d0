/*
 * A numeric Excel format that also gives its percent sign.
 */
package com.qualara.ae.excelparser2.formats.traits;

public interface ExcelPercentFormat
  extends ExcelNumberFormat
{
  String getPercentSign();
}
