package com.qualara.ae.excelparser2.formats.traits;

/**
 * A numeric Excel format: decimal places and the text shown around positive and negative values.
 */
public interface ExcelNumberFormat
  extends ExcelCellFormat
{
  int getDecimalPlaces();

  ExcelNumberDecorator getPositiveDecorator();

  ExcelNumberDecorator getNegativeDecorator();
}
