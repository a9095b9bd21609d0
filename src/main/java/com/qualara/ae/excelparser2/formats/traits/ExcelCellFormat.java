package com.qualara.ae.excelparser2.formats.traits;

import com.qualara.ae.excelparser2.SSCellStyle;

/**
 * An Excel cell format, as the format parser reads it from the cell style.
 */
public interface ExcelCellFormat
{
  /**
   * The kinds of Excel formats the parsers recognise.
   */
  enum Category
  {
    CURRENCY, PERCENT
  }

  Category getCategory();

  SSCellStyle.Alignment getHorizontalAlignment();
}
