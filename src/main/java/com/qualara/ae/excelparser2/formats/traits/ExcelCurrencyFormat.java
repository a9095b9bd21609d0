/*
 * A numeric Excel format that also gives its currency symbol.
 */
package com.qualara.ae.excelparser2.formats.traits;

public interface ExcelCurrencyFormat
  extends ExcelNumberFormat
{
  String getCurrencySymbol();
}
