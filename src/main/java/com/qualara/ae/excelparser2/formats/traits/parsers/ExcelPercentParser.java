/*
 * Percent format parser: all parsing comes from the number support class, and this class only
 * reports the PERCENT category and a fixed "%" sign.
 */
package com.qualara.ae.excelparser2.formats.traits.parsers;

import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser2.formats.traits.ExcelPercentFormat;

/**
 * Parses the Excel Percent Format
 * 
 * @see ExcelPercentFormat
 * 
 *
 */
public class ExcelPercentParser
  extends ExcelNumberParserSupport
  implements ExcelPercentFormat
{
  private static final String PERCENT = "%";

  @Override
  public Category getCategory()
  {
    return Category.PERCENT;
  }

  @Override
  public String getPercentSign()
  {
    return PERCENT;
  }
}
